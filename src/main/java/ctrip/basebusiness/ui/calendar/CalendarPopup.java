package ctrip.basebusiness.ui.calendar;

import android.widget.PopupWindow;

/**
 * The pop-up over a pressed day; the week adapter closes it when the touch ends.
 */
public class CalendarPopup extends PopupWindow {
}
