/*
 * This test shows that CtripHolidayUtil first answers from DateUtil's fixed-date holidays, then
 * switches to the list delivered through the mobile config service. It also checks that the list
 * is written to holiday_local.serl and that CalendarDataManager builds its holidays from it.
 * HttpTestSupport.start runs the local server whose config map answers the request.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CtripHolidayUtilTest {

    @Before
    public void setUp() throws Exception {
        HttpTestSupport.start();
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c;
    }

    @Test
    public void holidaysComeFromTheMobileConfigAndAreKeptOnDisk() throws Exception {
        final CtripHolidayUtil util = CtripHolidayUtil.getInstance();
        // nothing loaded yet: the fixed-date holidays of DateUtil
        assertEquals("元旦", util.getHolidayName("20240101"));
        assertEquals(2, util.getDayType(day(2024, 1, 1)));

        // Under key "5133", the Holiday value describes 2024 rest days from 10 to 17 February,
        // with 4 and 18 February as working days.
        HttpTestSupport.server.configs.put("5133", Collections.singletonMap("Holiday",
                "{\"Holiday\":[{\"Year\":\"2024\",\"HolidayList\":[{\"HolidayName\":\"春节\",\"StartDay\":\"0210\",\"EndDay\":\"0217\","
                        + "\"HolidayCount\":8,\"HolidayDay\":\"0210\",\"WorkDay\":\"0204,0218\",\"NoWorkDay\":\"\"}]}]}"));
        CtripMobileConfigManager.sendGetMobileConfigs(null);
        // The config answer arrives asynchronously, so the test waits until the new name is
        // visible.
        HttpTestSupport.await(() -> "春节".equals(util.getHolidayName("20240210")));

        // Once the config list is loaded, the fixed-date name for 1 January is no longer returned
        // and the result is empty.
        assertEquals("", util.getHolidayName("20240101"));
        // 17 February lies within the rest period (2), 18 February is a listed working day (1),
        // and 19 February is neither (-1).
        assertEquals(2, util.getDayType(day(2024, 2, 17)));
        assertEquals(1, util.getDayType(day(2024, 2, 18)));
        assertEquals(-1, util.getDayType(day(2024, 2, 19)));
        String file = RuntimeEnvironment.getApplication().getFilesDir() + "/holiday_local.serl";
        // the file is written on the answer's thread, after the holidays in memory
        HttpTestSupport.await(() -> HolidayCache.read(file) != null);
        @SuppressWarnings("unchecked")
        List<CtripHolidayUtil.HolidayCell> kept = (List<CtripHolidayUtil.HolidayCell>) HolidayCache.read(file);
        assertEquals("2024", kept.get(0).Year);
        assertEquals("春节", kept.get(0).HolidayList.get(0).HolidayName);

        // The dates are built from 1 February 2024, and the first holiday found is the 10th.
        CalendarDataManager.getInstance().buildAllDates(day(2024, 2, 1));
        CalendarDay holiday = CalendarDataManager.getInstance().getHolidays().get(0);
        assertEquals(10, holiday.getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals("春节", holiday.holidayName);
    }
}
