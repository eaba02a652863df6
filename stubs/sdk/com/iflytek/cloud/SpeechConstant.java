/*
 * Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud), which no registry serves: the
 * parameter names the app uses.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
}
