package ctrip.android.basebusiness.utils;

import ctrip.foundation.util.DeviceUtil;

/**
 * Resource helpers of the base-business layer.
 */
public class ResoucesUtils {

    /**
     * Pixels for dip at the screen's density, the same as DeviceUtil.getPixelFromDip.
     */
    public static int getPixelFromDip(float dip) {
        return DeviceUtil.getPixelFromDip(dip);
    }
}
