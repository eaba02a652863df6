package ctrip.foundation.util;

import java.util.Calendar;

/**
 * The app's clock: "now" as a fresh Calendar that callers may change.
 */
public class CtripTime {

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
