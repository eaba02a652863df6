/*
 * Loads the native libraries behind the JavaScript engine and exposes its native calls: create a
 * context, evaluate a script, release a context. The static block loads four libraries in a fixed
 * order. A failure of the last one falls back to injectSOLib. fireContextSend hands two strings to
 * the callback currently held by JSCExcuteManager.
 */
package ctrip.android.jscore;

import android.util.Log;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;

/**
 * SO loading; native callback (js-[JSCoreWrapper]-java)
 *
 */
public class JSCoreWrapper {

    private static boolean isHold;

    /**
     * Set once the first three libraries load. A ctripjsc failure is handled inside, so it does
     * not stop this being set. JSCExcuteManager refuses to run scripts while it is false.
     */
    public static boolean isJsSoLoaded;

    static {
        try {
            // An UnsatisfiedLinkError from any of these three skips the remaining loads and leaves
            // isJsSoLoaded false.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("icu_common");
            System.loadLibrary("jsc");
            try {
                // Caught on its own and retried from the app work directory, so a failure here
                // still lets isJsSoLoaded become true.
                System.loadLibrary("ctripjsc");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                injectSOLib();
            }
            isJsSoLoaded = true;
        } catch (UnsatisfiedLinkError error) {
            Log.e("JSCoreWrapper" , error.getMessage());
        } catch (Exception e) {
            if (isHold) {
                fireContextSend("", "");
            }
            Log.e("JSCoreWrapper" , e.getMessage());
        }
    }

    /**
     * Acts only on x86 devices. It loads libctripjsc.so from the so_x86_reactnative folder under
     * the web app work directory when that file exists, and otherwise does nothing.
     */
    public static void injectSOLib() {
        if (DeviceUtil.isX86CPU(FoundationContextHolder.context)) {
            String trainLib = PackageUtil.webappWorkDir.getPath()+"/so_x86_reactnative/libctripjsc.so";
            File trainFile = new File(trainLib);
            if(trainFile.exists()){
                System.load(trainLib);
            }
        }
    }

    /***
     * 创建一个JSC上下文，并返回该对象，必须要求该方法中返回的对象不能为空
     *
     * @return JSContext
     */
    public native long createTrainJSC();


    /***
     * 释放一个JSC上下文
     *
     * @param jsContext JSContext上下文对象
     */
    public native void releaseJSC(long jsContext);

    /***
     * 执行指定的Js脚本
     * @param jsContext JSContext上下文对象
     * @param jsScript  需要执行的js脚本
     * @return 执行结果
     */

    public native String evalScript(long jsContext, String jsScript);

    /**
     * Self-check: runs a script that calls __ContextSend with two strings and logs the script's
     * return value. It then releases the context, and is skipped when the handle is 0.
     */
    public void testJSC() {
        long ctx = createTrainJSC();
        if (ctx != 0) {
            String retval = evalScript(ctx, "function factorial() { "
                    + "__ContextSend(\"arg1\",\"arg2\");\n"
                    + " return \"Train Test\"; }\n"
                    + "factorial();");
            Log.e("ReactNative" , ""+retval);
            releaseJSC(ctx);
        }
    }

    /**
     * Passes both strings as a two-element array to the callback last stored by JSCExcuteManager,
     * if any, and logs them either way.
     */
    private static void fireContextSend(String arg1, String arg2) {
        JSCExcuteManager jscExcuteManager = JSCExcuteManager.getInstance();
        InjectFunctionCallBack injectFunctionCallBack = jscExcuteManager.getInjectFunctionCallBack();
        if (injectFunctionCallBack != null) {
            injectFunctionCallBack.callBack(new String[]{arg1, arg2});
        }
        LogUtil.e("JSCoreWrapper", "arg1:" + arg1 + ";arg2:" + arg2);
    }
}
