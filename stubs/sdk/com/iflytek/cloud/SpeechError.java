/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: the error
 * a synthesizer listener is told of (none here, since nothing fails).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
