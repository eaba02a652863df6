/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
 * The device's speaker is not there: the synthesizer records each text it is asked to speak
 * (getSpoken) and tells its listener at once that it is done. It can be created only after
 * SpeechUtility.createUtility. Since each text is done at once, there is nothing to stop.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

    private static SpeechSynthesizer synthesizer;
    private static final List<String> spoken = new ArrayList<>();

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    public static synchronized List<String> getSpoken() {
        return new ArrayList<>(spoken);
    }

    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        spoken.add(text);
        if (listener != null) {
            listener.onCompleted(null);
        }
        return 0;
    }

    public void stopSpeaking() {
    }

    public synchronized boolean destroy() {
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }
}
