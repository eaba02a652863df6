/*
 * Abstract Application base that sets up shared services at process start and keeps static
 * references to itself and to the last resumed activity. attachBaseContext installs MultiDex
 * before anything else runs. onCreate then stores the instance, registers the context with the
 * foundation helpers and runs the initializers in a fixed order. It then starts requests for a
 * client ID, a package update and a device profile upload. AB-test models, mobile configs and UBT
 * setup wait for the client ID request to succeed; a failure only writes a log line. Subclasses
 * supply their CRN plugins.
 */
package ctrip.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import ctrip.android.pkg.PackageManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.orm.DbManage;
import ctrip.common.startup.StartupInitializer;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.util.List;

public abstract class MainApplication extends Application {
    static Activity currentActivity;
    static MainApplication instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    /**
     * 提供独立模块CRNPlugin
     */
    @NonNull
    public abstract List<CRNPlugin> provideModuleCRNPlugins();

    public void onCreate() {
        super.onCreate();
        // Set before the initializers run, so getInstance returns this application from then on.
        instance = this;
        FoundationContextHolder.setContext(this);
        FoundationContextHolder.setApplication(this);
        EncodeUtil.setInfo(ctrip.android.basebusiness.env.Package.isDEVPackage(), this);
        AppInitializer.initialize(MainApplication.this);
        DbManage.setContext(this);
        StartupInitializer.init(this);
        ClientIDManager.sendCreateClientID(this, "5133", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("clientId success");
                // The new client ID is saved first. The AB-test request, the config fetch and UBT
                // setup run after it, and only on success.
                ClientID.saveClientID(s);
                CtripABTestingManager.getInstance().sendGetABTestModels();
                CtripMobileConfigManager.sendGetMobileConfigs(new CtripMobileConfigManager.CtripMobileConfigCallBack() {
                    @Override
                    public void mobileConfigCallback(boolean b) {
                    }
                });
                AppInitializer.initUbt(MainApplication.this);
            }

            @Override
            public void onFailed() {
                LogUtil.d("clientId failed");
            }
        }, false);

        PackageManager.requestAndDownloadNewestPackagesIfNeed();
        // The upload's outcome is only logged either way; nothing else depends on it here.
        DeviceProfileManager.uploadDeviceProfile(this, "5133", null, new DeviceProfileManager.OnSendDeviceInfoResult() {
            @Override
            public void onSuccess() {
                LogUtil.d("device profile success");
            }

            @Override
            public void onFailed() {
                LogUtil.d("device profile failed");
            }
        });
    }
}
