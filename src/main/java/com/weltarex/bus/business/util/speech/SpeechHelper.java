package com.weltarex.bus.business.util.speech;

import com.iflytek.cloud.SpeechSynthesizer;

import ctrip.foundation.FoundationContextHolder;

/**
 * Speaks texts aloud (announcements, check results, push messages) with the iFlytek synthesizer
 * that the app set up with SpeechUtility at its start.
 */
public class SpeechHelper {

    private static SpeechHelper instance;
    private SpeechSynthesizer synthesizer;

    public static synchronized SpeechHelper getInstance() {
        if (instance == null) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    public synchronized void initSynthesizer() {
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(FoundationContextHolder.getContext(), null);
        }
    }

    /** Speaks the text, replacing what is being spoken. */
    public synchronized void speak(String text) {
        initSynthesizer();
        if (synthesizer != null && text != null) {
            synthesizer.startSpeaking(text, null);
        }
    }

    public synchronized void release() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }
}
