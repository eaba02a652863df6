// Stand-in for react-native-gesture-handler's touch helpers (com.swmansion.gesturehandler): the x or y
// of the last pointer, or the mean of all pointers, in screen coordinates, leaving out the pointer
// that is going up.
package com.swmansion.gesturehandler;

import android.view.MotionEvent;

public class GestureUtils {
    public static float getLastPointerX(MotionEvent event, boolean average) {
        return position(event, average, true);
    }

    public static float getLastPointerY(MotionEvent event, boolean average) {
        return position(event, average, false);
    }

    private static float position(MotionEvent event, boolean average, boolean x) {
        float offset = x ? event.getRawX() - event.getX() : event.getRawY() - event.getY();
        int excluded = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        if (!average) {
            int last = event.getPointerCount() - 1;
            if (last == excluded) {
                last--;
            }
            return (x ? event.getX(last) : event.getY(last)) + offset;
        }
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != excluded) {
                sum += (x ? event.getX(i) : event.getY(i)) + offset;
                count++;
            }
        }
        return sum / count;
    }
}
