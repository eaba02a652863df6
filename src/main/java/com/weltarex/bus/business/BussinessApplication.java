/*
 * Sets up process-wide services and keeps a registry of live activities. onCreate applies a
 * StrictMode VM policy, configures the speech utility, installs the leak watcher and hooks
 * activity lifecycle events. initApp configures the map SDK, crash reporting and the push client.
 * When the push client delivers a token, the token is stored in preferences. If a user with data
 * is logged in, the token is also signed and uploaded, and a shared flag records success.
 * getRefWatcher returns the watcher stored by onCreate, so it yields null if called before
 * onCreate has run.
 */
package com.weltarex.bus.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.constacts.Constacts;
import com.weltarex.bus.business.crn.CRNCommomPlugin;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.manager.ActivityStack;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.reactnative.plugins.CRNPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BussinessApplication extends BaseApplication {

    private Application.ActivityLifecycleCallbacks activityCallbacks;

    /**
     * Assigned once in onCreate and handed out through getRefWatcher.
     */
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();

         /* 设置一个空的 VmPolicy */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // The speech service takes a key=value string whose value is read from a string resource.
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + getString(R.string.speek_id));

        refWatcher = LeakCanary.install(this);

        // Registered after the other services, so activity tracking starts once the process-wide
        // setup above has run.
        registerActivityCallbacks();
    }

    @NonNull
    @Override
    public List<CRNPlugin> provideModuleCRNPlugins() {
        // The annotation promises a non-null list; a new one is built on each call and holds only
        // the common plugin.
        List<CRNPlugin> list = new ArrayList<>();
        list.add(new CRNCommomPlugin());
        return list;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast only succeeds when the running Application is this class; any other Application
        // class throws ClassCastException.
        BussinessApplication application = (BussinessApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void initApp() {
        SDKInitializer.initialize(this);

        // From here on, coordinates passed to and returned by the map SDK use the BD09LL type.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        Context context = getApplicationContext();

        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the process named exactly like the package uploads crash reports, so a process
        // named "pkg:push" does not. A null name, meaning the name could not be read, also enables
        // uploading.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));


        // The third argument switches the crash reporter into debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);


        PushClient.Instance.init(this);

        PushClient.Instance.setPushListener(new PushClient.PushListener() {
            @Override
            public void onToken(String token) {
                // The token is saved before the login check, so it is kept even when no upload
                // follows.
                SpUtil.getInstance(BussinessApplication.this).putString2("save_push_token", token);

                Map<String, String> map = new HashMap<>();
                map.put("token", token);

                String sign = "";

                UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();

                // Without a logged-in user whose data is present, nothing is sent and the stored
                // token is the only effect.
                if (userModel != null && userModel.getData() != null) {
                    map.put("userId", userModel.getData().getUserId() + "");
                    map.put("companyId", userModel.getData().getCompanyId() + "");
                    StringBuffer signStr = new StringBuffer();
                    // The signature input joins the token, user id and company id with no
                    // separators, then adds a fixed key. For example, token "abc", user 7 and
                    // company 3 give "abc73" followed by the key.
                    signStr.append(token).append(userModel.getData().getUserId()).append(userModel.getData().getCompanyId())
                            .append("YOUR_SIGN_KEY");

                    // MD5 is applied twice, the second pass running over the first pass's output.
                    sign = Md5Util.md5(Md5Util.md5(signStr.toString()));

                    map.put("sign", sign);


                    BusApi.uploadToken(map, new RequestCallback<BusinessResponse>() {

                        @Override
                        public void onSuccess(BusinessResponse resp) {
                            // Shared flag showing that the token reached the server; nothing in
                            // this class resets it.
                            Constacts.isUploadToken = true;
                        }


                        // A failed upload leaves the flag unchanged.
                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
                }
            }

            // Only the regular token is handled; this variant does nothing.
            @Override
            public void onGoogleToken(String token) {
            }

        });
    }


    /**
     * Reads the name of the process with the given pid from procfs and returns null on any
     * failure.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-terminated arguments and no newline, so readLine returns the whole
            // content.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes every character at or below a space, which includes the trailing
                // NUL bytes.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, such as an unreadable file, falls through to the null return below.
            throwable.printStackTrace();
        } finally {
            // The reader is closed on both the success and the failure path.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    private void registerActivityCallbacks() {
        // Activity lifecycle callbacks exist only from API 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activityCallbacks = new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Each created activity enters the stack and leaves it in onActivityDestroyed,
                    // so the stack follows activities from creation to destruction.
                    ActivityStack.addActivity(activity);

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityStack.removeActivity(activity);
                }
            };
            registerActivityLifecycleCallbacks(activityCallbacks);
        }
    }

}
