/*
 * Holds a route between two points with its distance, duration, extra values, type, animation
 * time, and drawing color and width.
 */
package ctrip.android.map;

import java.io.Serializable;

public class CtripMapRouterModel implements Serializable {
    public CtripMapLatLng mStartLatLng;
    public CtripMapLatLng mEndLatLng;
    public double mDistance;
    public double mDuration;
    public double mExtraDistance;
    public double mExtraDuration;
    public RouterType mRouterType;
    public int mAnimateDuration;  //动画展示时间长
    public int color;
    public int width;

    public enum RouterType {
        DRIVING("DRIVING"),
        WALKING("WALKING");
        /**
         * Equals the constant's own name; CtripMapNavBarView passes it as the string to its RN
         * selection listener.
         */
        public String mName;

        RouterType(String name) {
            mName = name;
        }
    }
}
