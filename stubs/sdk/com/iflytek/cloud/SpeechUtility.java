/*
 * Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud), which no registry serves: the
 * engine's set-up, kept with the parameters ("key=value,...") it was created with.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
