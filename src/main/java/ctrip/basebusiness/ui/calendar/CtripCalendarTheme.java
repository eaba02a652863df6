package ctrip.basebusiness.ui.calendar;

import java.io.Serializable;

/**
 * The calendar's colour theme, chosen by type: 1 is the holiday theme (red), any other type the
 * default blue. Weekends, selections and the title bar accents use the primary colour.
 */
public class CtripCalendarTheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int primaryColor;

    public CtripCalendarTheme(int type) {
        primaryColor = type == 1 ? 0xFFFF3513 : 0xFF19A0F0;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }
}
