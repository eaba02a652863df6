package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Baidu Navi SDK's BaiduNaviManagerFactory. Its navigation manager starts at once
 * (there is no licence server to ask) and fails with code 1 when the root folder it is given is
 * missing; its TTS manager only keeps the app id it was started with.
 */
public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI = new NaviManager();
    private static final TTSManager TTS = new TTSManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }

    static class NaviManager implements IBaiduNaviManager {
        private boolean inited;

        @Override
        public void init(Activity activity, String sdcardRootPath, String appFolderName, INaviInitListener listener) {
            listener.initStart();
            if (sdcardRootPath == null || !new java.io.File(sdcardRootPath).isDirectory()) {
                listener.initFailed(1);
                return;
            }
            listener.onAuthResult(0, "authorized");
            inited = true;
            listener.initSuccess();
        }

        @Override
        public boolean isInited() {
            return inited;
        }
    }

    static class TTSManager implements IBNTTSManager {
        String appId;

        @Override
        public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
            this.appId = appId;
        }
    }
}
