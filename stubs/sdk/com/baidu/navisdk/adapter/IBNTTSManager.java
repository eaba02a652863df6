package com.baidu.navisdk.adapter;

import android.content.Context;

/** Stand-in for the Baidu Navi SDK's IBNTTSManager: the navigation voice's start. */
public interface IBNTTSManager {
    void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId);
}
