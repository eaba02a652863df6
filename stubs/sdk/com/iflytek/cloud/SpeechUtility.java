/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
 * The utility is made once, from the app's parameters ("appid=..."); synthesizers need it.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
