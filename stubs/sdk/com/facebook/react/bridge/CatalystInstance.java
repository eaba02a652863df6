// Stand-in for React Native's bridge (com.facebook.react): the bridge between JS and the native modules.
// It runs no JS: a native method is called by module and method name, as the JS side calls it, and
// the calls that native code makes to JS modules are kept, in order, in jsCalls.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstance {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private boolean destroyed;
    /** Each call to a JS module: module name, method name, then the arguments. */
    public final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();

    public CatalystInstance(NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void addNativeModule(NativeModule module) {
        modules.put(module.getName(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    /** Calls a @ReactMethod as JS does; an exception goes to the instance's exception handler. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterTypes().length == args.length) {
                try {
                    method.invoke(module, args);
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (exceptionHandler == null) {
                        throw new RuntimeException(cause);
                    }
                    exceptionHandler.handleException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
                }
                return;
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                List<Object> call = new ArrayList<>(Arrays.asList(type.getSimpleName(), method.getName()));
                if (args != null) {
                    call.addAll(Arrays.asList(args));
                }
                jsCalls.add(call.toArray());
                return null;
            }
        });
    }

    public void destroy() {
        destroyed = true;
        for (NativeModule module : modules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
