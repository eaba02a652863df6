package ctrip.android.basebusiness.utils;

import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

/**
 * Small UI helpers of the base-business layer.
 */
public class CommonUtil {

    /**
     * Shows msg briefly over whatever is on screen. Call it on the main thread.
     */
    public static void showToast(String msg) {
        Toast.makeText(FoundationContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
