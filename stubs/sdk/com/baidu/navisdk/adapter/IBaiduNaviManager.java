package com.baidu.navisdk.adapter;

import android.app.Activity;

/** Stand-in for the Baidu Navi SDK's IBaiduNaviManager: the navigation engine's start. */
public interface IBaiduNaviManager {
    void init(Activity activity, String sdcardRootPath, String appFolderName, INaviInitListener listener);

    boolean isInited();

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int errorCode);
    }
}
