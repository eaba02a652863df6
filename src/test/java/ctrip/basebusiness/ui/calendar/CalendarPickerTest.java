/*
 * These tests drive the calendar picker screens end to end under Robolectric. A CtripCalendarModel
 * is launched through CalendarLauncher, CalendarSelectActivity is built from the recorded intent,
 * and the tests reach the picker fragment it hosts. Day cells are tapped with synthesized down and
 * up touch events on the week row that shows them, and the dates the single, double and interval
 * listeners receive are checked. Drawn text is captured through a recording Canvas to check
 * holiday labels and the week title. Before each test, setUp writes a holiday cache file for 2030,
 * and all test dates fall in that year.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ctrip.base.business.res.R;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {

    /**
     * This list collects what the single-date listener reports. Each date is stored as a clone, so
     * the kept value does not depend on the object passed in.
     */
    private final List<Calendar> picked = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // a holiday in the kept cache, read when CtripHolidayUtil first starts
        CtripHolidayUtil.HolidayInfo info = new CtripHolidayUtil.HolidayInfo();
        // The holiday falls on 22 March 2030, with 23 March marked as a working day. The picker
        // test checks these as day types 2 and 1.
        info.HolidayName = "春分节";
        info.StartDay = "0322";
        info.HolidayCount = 1;
        info.HolidayDay = "0322";
        info.WorkDay = "0323";
        CtripHolidayUtil.HolidayCell cell = new CtripHolidayUtil.HolidayCell();
        cell.Year = "2030";
        cell.HolidayList = new ArrayList<>(Collections.singletonList(info));
        // CtripHolidayUtilTest reads the same file name in the files directory.
        HolidayCache.write(new ArrayList<>(Collections.singletonList(cell)), app.getFilesDir() + "/holiday_local.serl");
    }

    private static Calendar day(int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time of day and every other field, so two calls for the same day give
        // equal instants. Months are zero-based, so day(3, 18) becomes month index 2, which is 18
        // March 2030.
        c.clear();
        c.set(2030, month - 1, dayOfMonth);
        return c;
    }

    private static CtripCalendarModel.CalendarSelectExchangeModelBuilder builder(Class<? extends CtripCalendarViewBase> fragment) {
        // The default range is 18 March to 31 May, with the current date 1 March. Individual tests
        // override these through the same builder.
        return new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setCalendarFragment(fragment).setmMinDate(day(3, 18)).setmMaxDate(day(5, 31)).setCurrentDate(day(3, 1));
    }

    /** Opens the model through CalendarLauncher, as the CRN plug-in does. */
    private static <T extends CtripCalendarViewBase> T open(CtripCalendarModel model) {
        // launchCalendarSelect only records the started intent on the caller's shadow. The picker
        // activity is then built from that intent in show.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.launchCalendarSelect(caller, model);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CalendarSelectActivity.class.getName(), intent.getComponent().getClassName());
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CtripCalendarViewBase> T show(Intent intent) {
        CalendarSelectActivity activity = Robolectric.buildActivity(CalendarSelectActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during activity setup before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fragment is the one placed in android.R.id.content. The cast is unchecked, so
        // the caller's type argument must match the fragment class in the model.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static CtripWeekViewBase rowOf(CtripCalendarViewBase fragment, Calendar date) {
        ListView list = fragment.getView().findViewById(R.id.calendar_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The loop looks only at week rows among the list's current children whose bottom edge
            // is below the top. It returns null when the date's row is not shown, which is how the
            // single-picker test sees where the list opened.
            if (child instanceof CtripWeekViewBase && child.getBottom() > 0) {
                for (CalendarDay d : ((CtripWeekViewBase) child).getmDayNumbers()) {
                    if (CalendarUtil.isSameDate(d.getDate(), date)) {
                        return (CtripWeekViewBase) child;
                    }
                }
            }
        }
        return null;
    }

    public static void tap(CtripCalendarViewBase fragment, Calendar date) {
        CtripWeekViewBase row = rowOf(fragment, date);
        assertNotNull("row shown for " + date.getTime(), row);
        int index = 0;
        // No bounds check is needed because rowOf already found this date in the row. For example,
        // a Wednesday in a row that starts on Sunday gives index 3.
        while (!CalendarUtil.isSameDate(row.getmDayNumbers().get(index).getDate(), date)) {
            index++;
        }
        // The touch lands at the centre of the cell. With an item width of 100, index 2 gives x =
        // 2 * 100 + 50 = 250, and y is half the item height.
        float x = index * row.getItemWidth() + row.getItemWidth() / 2f;
        float y = row.getItemHeight() / 2f;
        // A down at time 0 and an up 10 ms later at the same point form a tap, and the final idle
        // runs anything the tap posted.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the view draws as text: text, x and colour of each call. */
    private static List<Object[]> drawnTexts(View view) {
        final List<Object[]> texts = new ArrayList<>();
        // Bitmap.createBitmap rejects a width or height of zero, so each is raised to at least 1
        // for a view that has not been laid out.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the drawText(String, float, float, Paint) overload is recorded. Text drawn
                // through other overloads is not captured.
                texts.add(new Object[]{text, x, paint.getColor()});
            }
        });
        return texts;
    }

    @Test
    public void singlePickerOpensOnTheSelectedDateAndReportsATapInRange() {
        // The maximum is 25 April, so 26 April is out of range, and the list opens on the row of
        // 24 April.
        CtripCalendarViewForSingle fragment = open(builder(CtripCalendarViewForSingle.class)
                .setmMaxDate(day(4, 25)).setmSelectedDate(day(4, 24)).creat());
        fragment.setCalendarSingleSelectListener(new CtripCalendarViewBase.CalendarSingleSelectListener() {
            public void onSingleDateSelected(Calendar date) {
                picked.add((Calendar) date.clone());
            }
        });
        assertNotNull(rowOf(fragment, day(4, 24)));
        // The row holding 20 March is not among the shown rows, which confirms the list opened on
        // the selected date's row.
        assertNull(rowOf(fragment, day(3, 20)));

        // A tap past the maximum date reports nothing.
        tap(fragment, day(4, 26));
        assertTrue(picked.isEmpty());
        tap(fragment, day(4, 23));
        assertEquals(1, picked.size());
        assertTrue(CalendarUtil.isSameDate(day(4, 23), picked.get(0)));
    }

    @Test
    public void doublePickerReportsBothDatesOnTheReturnTap() {
        final List<Calendar[]> ranges = new ArrayList<>();
        CtripCalendarViewForDouble fragment = open(builder(CtripCalendarViewForDouble.class)
                .setmSelectedDate(day(3, 20)).setmReturnSelectedDate(day(3, 22)).creat());
        fragment.setCalendarDoubleSelectListener(new CtripCalendarViewBase.CalendarDoubleSelectListener() {
            public void onDateRangeSelected(Calendar first, Calendar second) {
                ranges.add(new Calendar[]{first, second});
            }
        });

        // The first tap starts a new range at 21 March, over the preselected 20–22, and reports
        // nothing until the return date is chosen.
        tap(fragment, day(3, 21));
        assertTrue(ranges.isEmpty());
        tap(fragment, day(3, 21)); // the same day is not allowed on the return side
        assertTrue(ranges.isEmpty());
        // The second date completes the range, and one callback carries both 21 and 24 March.
        tap(fragment, day(3, 24));
        assertEquals(1, ranges.size());
        assertTrue(CalendarUtil.isSameDate(day(3, 21), ranges.get(0)[0]));
        assertTrue(CalendarUtil.isSameDate(day(3, 24), ranges.get(0)[1]));
    }

    @Test
    public void intervalPickerReportsTheStartThenTheInterval() {
        final List<HolidayInfo> left = new ArrayList<>();
        final List<HolidayInfo> right = new ArrayList<>();
        CtripCalendarViewForInterval fragment = open(builder(CtripCalendarViewForInterval.class).creat());
        fragment.setCalendarIntervalSelectListener(new CtripCalendarViewBase.CalendarIntervalSelectListener() {
            public void onLeftDateSelected2(HolidayInfo info) {
                left.add(info);
            }

            public void onRightDateSelected(HolidayInfo info) {
                right.add(info);
            }
        });

        // 17 March lies before the 18 March minimum, so the tap reports nothing.
        tap(fragment, day(3, 17));
        assertTrue(left.isEmpty());
        // The left date is reported as soon as it is tapped.
        tap(fragment, day(3, 19));
        assertEquals(1, left.size());
        assertTrue(CalendarUtil.isSameDate(day(3, 19), left.get(0).leftDate));
        tap(fragment, day(3, 25));
        assertEquals(1, right.size());
        // The right-side report carries the earlier left date as well as the new right date.
        assertTrue(CalendarUtil.isSameDate(day(3, 19), right.get(0).leftDate));
        assertTrue(CalendarUtil.isSameDate(day(3, 25), right.get(0).rightDate));
    }

    @Test
    public void jumpFirstWaitsInTheLoadingLayoutUntilSendSuccess() {
        // The intent is built directly instead of through CalendarLauncher so the jump-first extra
        // can be added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectActivity.class);
        intent.putExtra("key_CtripCalendarModel", builder(CtripCalendarViewForSingle.class).creat());
        intent.putExtra("key_calendar_jumpfirst", true);
        CtripCalendarViewForSingle fragment = show(intent);
        // While loading, the week adapter holds no rows.
        assertTrue(fragment.mPartProcessLayout.getLoadingViewVisible());
        assertEquals(0, fragment.weeksAdapter.getCount());

        // sendSuccess with the tag "calendar" hides the loading view and fills the adapter.
        fragment.mPartProcessLayout.sendSuccess("calendar", null, false);
        assertFalse(fragment.mPartProcessLayout.getLoadingViewVisible());
        assertTrue(fragment.weeksAdapter.getCount() > 0);
    }

    @Test
    public void holidaysFromTheCacheNameTheDayAndFillTheHolidayBar() {
        CtripCalendarViewForSingle fragment = open(builder(CtripCalendarViewForSingle.class).setShowHolidayBar(true).creat());
        // The first holiday is the cached 22 March entry with day type 2. Day type 1 is the
        // working day on 23 March.
        List<CalendarDay> holidays = CalendarDataManager.getInstance().getHolidays();
        assertEquals("春分节", holidays.get(0).holidayName);
        assertEquals(2, holidays.get(0).dayType);
        assertEquals(View.VISIBLE, fragment.mHolidayContainer.getVisibility());
        assertEquals(1, CtripHolidayUtil.getInstance().getDayType(day(3, 23)));
        String row = "";
        // These are the texts drawn in the row that holds 22 March, joined with spaces. The
        // holiday cell draws its name followed by 休, and the 23rd draws 23 followed by 班.
        for (Object[] text : drawnTexts(rowOf(fragment, day(3, 22)))) {
            row += text[0] + " ";
        }
        assertTrue(row, row.contains("春分节 休 ") && row.contains("23 班 "));
    }

    @Test
    public void weekTitleDrawsSundayToSaturdayWithTheWeekendInTheThemeColour() {
        CtripCalendarViewForSingle fragment = open(builder(CtripCalendarViewForSingle.class).setCalendarTheme(1).creat());
        CtripWeekTitleView title = fragment.getView().findViewById(R.id.calendar_week_title_view);
        List<Object[]> drawn = drawnTexts(title);
        String names = "";
        for (Object[] text : drawn) {
            names += text[0];
        }
        // The seven labels are drawn in order from Sunday to Saturday.
        assertEquals("日一二三四五六", names);
        int primary = new CtripCalendarTheme(1).getPrimaryColor();
        // Index 0 (Sunday) and index 6 (Saturday) use the theme's primary colour, while index 3
        // (Wednesday) uses 0xff333333.
        assertEquals(primary, drawn.get(0)[2]);
        assertEquals(primary, drawn.get(6)[2]);
        assertEquals(0xff333333, drawn.get(3)[2]);
        // The first label sits at the centre of the first of seven equal columns, width / 14. A
        // 700-pixel title gives 50, with a tolerance of 1.
        assertEquals(title.getWidth() / 14, (float) drawn.get(0)[1], 1f);
    }
}
