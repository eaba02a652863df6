package ctrip.android.common.sotp;

import java.util.Calendar;

/**
 * Keeps the time of the last successful login ticket.
 */
public class LoadSender {

    private static Calendar localTicketTime;

    public static void setLocalTicketTime(Calendar time) {
        localTicketTime = time;
    }
}
