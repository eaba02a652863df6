package com.weltarex.bus.business.constacts;

/**
 * App-wide flags of the running process.
 */
public class Constacts {
    /** Set once the push token has reached the bus server; push v1 registration is then skipped. */
    public static boolean isUploadToken = false;
}
