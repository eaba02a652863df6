/*
 * Routes named bus actions to the React Native container: `doDataJob` matches the action string
 * and launches a `CRNBaseActivity` (or `CRNBaseActivityChanges`) from a `CRNURL` or from a
 * component name plus init params. It also warms up a shared instance, reports whether a context
 * hosts a `CRNBaseFragment`, forwards page events to that fragment's JS side, and hands log
 * messages to `CRNLogClient`. `initPlugins` installs the FLog delegate and registers the core
 * plugins. The URL-based and async job methods have empty bodies.
 */
package ctrip.android.reactnative.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseActivityChanges;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.android.reactnative.tools.CRNLoggingDelegate;
import ctrip.foundation.FoundationContextHolder;

public class CRNBusObject extends BusObject
{

    public CRNBusObject(String name)
    {
        super(name);
    }

    @Override
    public void onBundleCreate()
    {
    }

    /**
     * Sets the logging delegate before registering plugins, so any FLog output after this point,
     * including during registration, goes through `CRNLoggingDelegate`.
     */
    public static void initPlugins()
    {
        FLog.setLoggingDelegate(new CRNLoggingDelegate());
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());
    }

    /**
     * Returns `true` once an activity launch action is handled, and the fragment check result for
     * `isRNContainer`. Every other path returns `false`, including successful page events, log
     * printing and instance preparation.
     */
    @Override
    public Object doDataJob(Context context, String action, Object... args)
    {
        // A null context falls back to the application context. That is not an `Activity`, so the
        // new-task flag is added and transitions and `finish` are skipped.
        if (context == null) {
            context = FoundationContextHolder.context;
        }
        // Only this action is matched case-sensitively; the others use `equalsIgnoreCase`.
        if ("reactnative/START_CRN_ACTIVITY".equals(action)) {
            if (args[0] instanceof CRNURL) {
                CRNURL url = (CRNURL) args[0];
                Intent intent = new Intent(context, CRNBaseActivity.class);
                // A URL that asks to restart on size change is launched in
                // `CRNBaseActivityChanges` instead of `CRNBaseActivity`.
                if (url.restartWhenSizeChange())
                    intent = new Intent(context, CRNBaseActivityChanges.class);
                intent.putExtra("ComponentName", url);
                if (!(context instanceof Activity)) {
                    // Android requires `FLAG_ACTIVITY_NEW_TASK` when starting an activity from a
                    // non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // `overridePendingTransition` must come right after `startActivity`.
                // Slide-from-bottom wins over `disableAnimation` when both are set.
                if (context instanceof Activity) {
                    if (url.isSlidingFromBottom()) {
                        ((Activity) context).overridePendingTransition(R.anim.common_push_up_in, R.anim.common_anim_splash_out);

                    } else if (url.disableAnimation()) {
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                    // Finishing after the launch makes the new page replace the caller.
                    if (url.closeCurrentPage()) {
                        ((Activity) context).finish();
                    }
                }
            }
            // Reports the action as handled even when `args[0]` was not a `CRNURL` and nothing was
            // started.
            return true;
        } else if ("reactnative/START_CRN_CONTAINER".equalsIgnoreCase(action)) {
            String componentName = null;
            // Arguments are read by position and type. For example, `("Home", "{...}")` gives a
            // component name and init params, a single `"Home"` leaves `initParams` null, and a
            // non-String first argument makes the action return `false`.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                componentName = (String) args[0];
            }
            String initParams = null;
            if (args != null && args.length > 1 && args[1] instanceof String) {
                initParams = (String) args[1];
            }
            if (componentName == null) {
                return false;
            }

            CRNURL url = new CRNURL(componentName);
            url.initParams = initParams;

            Intent intent = new Intent(context, CRNBaseActivity.class);
            if (url.restartWhenSizeChange())
                intent = new Intent(context, CRNBaseActivityChanges.class);
            intent.putExtra("ComponentName", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Up to API 21 the transition is overridden after starting. Above that, slide-up is
            // passed as a custom animation options bundle, which also works when the context is
            // not an `Activity`.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent);
                if (context instanceof Activity && url.isSlidingFromBottom()) {
                    ((Activity) context).overridePendingTransition(R.anim.common_push_up_in, R.anim.common_anim_splash_out);
                } else if (context instanceof Activity && url.disableAnimation()) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            } else {
                if (url.isSlidingFromBottom()) {
                    ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.common_push_up_in, R.anim.common_anim_splash_out).toBundle());
                } else if (url.disableAnimation()) {
                    // Disabling the animation still needs an `Activity` to call
                    // `overridePendingTransition` on; from other contexts the default animation
                    // plays.
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                } else {
                    context.startActivity(intent);
                }
            }

            if (context instanceof Activity && url.closeCurrentPage()) {
                ((Activity) context).finish();
            }
            return true;
        } else if ("reactnative/PREPARE_COMMON_INSTANCE".equalsIgnoreCase(action)) {
            // Starts the preparation but still returns `false` to the caller.
            CRNInstanceManager.prepareReactInstanceIfNeed();
            return false;
        } else if ("reactnative/isRNContainer".equalsIgnoreCase(action)) {
            CRNBaseFragment fragment = null;
            // `true` only when `args[0]` is a `Context` whose `CRNBaseFragment` lookup succeeds.
            if (args != null && args.length > 0 && args[0] instanceof Context) {
                fragment = CRNBaseFragment.getCRNBaseFragment((Context) args[0]);
            }
            return fragment != null;
        } else if ("reactnative/crnPageEvent".equalsIgnoreCase(action)) {
            // 入参
            CRNBaseFragment fragment = null;
            if (args != null && args.length > 0 && args[0] instanceof Context) {
                fragment = CRNBaseFragment.getCRNBaseFragment((Context) args[0]);
            }
            WritableNativeMap writableNativeMap = null;
            if (args != null && args.length > 1 && args[1] instanceof WritableNativeMap) {
                writableNativeMap = (WritableNativeMap) args[1];
            }
            // 通知内部事件
            if (fragment != null) {
                // The event map may be null when `args[1]` is missing or not a
                // `WritableNativeMap`; it is sent under the event name `crn_inner_page_event`.
                CRNInstanceManager.emitDeviceEventMessage(fragment.getReactInstanceManager(), "crn_inner_page_event", writableNativeMap);
            }
        } else if ("reactnative/print_hybrid3_log_message".equalsIgnoreCase(action)) {
            CRNLogClient.instance();
            // `String.valueOf` turns a null first argument into the text `"null"`; the second
            // argument is passed unchanged.
            CRNLogClient.wsUBTLog(String.valueOf(args[0]), args[1]);
        }
        return false;
    }

    /**
     * URL jobs and async data jobs do nothing here; `doURLJob` always returns `null`.
     */
    @Override
    public void doAsyncURLJob(Context context, String key, BusObject.AsyncCallResultListener listener)
    {
    }

    @Override
    public Object doURLJob(Context context, String key)
    {
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String key, BusObject.AsyncCallResultListener listener, Object... objects)
    {
    }
}
