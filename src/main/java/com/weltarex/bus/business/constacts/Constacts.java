package com.weltarex.bus.business.constacts;

/**
 * App-wide flags.
 */
public class Constacts {
    /** Whether this run has uploaded the push token for the signed-in driver. */
    public static boolean isUploadToken = false;
}
