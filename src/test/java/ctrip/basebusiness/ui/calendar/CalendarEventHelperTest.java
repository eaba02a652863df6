/*
 * These tests drive CalendarEventHelper against an in-memory SQLite content provider that is
 * registered under the "com.android.calendar" authority. The provider turns the last segment of
 * each URI into a table name, so the helper's own URIs and the test's direct resolver queries
 * reach the same three tables. setUp registers a fresh provider before each test, and each
 * provider starts with one calendar row and no events or reminders. The tests cover adding,
 * finding and deleting an event with its reminder, and the refusals for a missing title, a deleted
 * calendar and a provider that answers queries with null.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventHelperTest {

    /** The system calendar provider's three tables, in memory, with one calendar. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * This database is created in onCreate and lives only in memory, so every registered
         * provider starts from the same seeded state.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
            // The deleted column defaults to 0, so an event inserted without that column is stored
            // as not deleted.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id TEXT, title TEXT, description TEXT,"
                    + " eventLocation TEXT, eventTimezone TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            // This is the only calendar row. On the empty table it gets _id 1, and removing it is
            // how the second test produces "No account!".
            db.execSQL("INSERT INTO calendars (name) VALUES ('driver')");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request URI, so the first event inserted comes
            // back as .../events/1. A failed insert returns -1, and that value is appended the
            // same way.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    /** A calendar provider that answers every query with null, as one that is unavailable does. */
    public static class UnavailableCalendarProvider extends CalendarProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns a null cursor while inserts, deletes and updates still reach the
            // inherited tables.
            return null;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering here before each test gives every test freshly seeded tables. A later
        // registration under the same authority replaces this provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    @Test
    public void addsFindsAndDeletesAnEventWithItsReminder() throws Exception {
        CalendarEventHelper helper = new CalendarEventHelper(app);
        // The event spans 1900000000000 to 1900003600000 ms, exactly one hour. The reminder row
        // checked below must carry the 15 passed here.
        JSONObject added = helper.addEvent("早班", "10路", "总站", 1900000000000L, 1900003600000L, true, 15);
        assertEquals(1, added.getInt("result"));
        assertTrue(helper.eventExists("早班", 1900000000000L, 1900003600000L));
        // The same title and start with an end one hour later is not found, so the lookup matches
        // on the end time as well.
        assertFalse(helper.eventExists("早班", 1900000000000L, 1900007200000L));
        // This reads the reminders table through the resolver directly, so it checks what was
        // stored rather than what the helper reports.
        Cursor reminder = app.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
        assertTrue(reminder.moveToFirst());
        assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
        reminder.close();

        assertEquals(1, helper.deleteEvent("早班", 1900000000000L, 1900003600000L).getInt("result"));
        assertFalse(helper.eventExists("早班", 1900000000000L, 1900003600000L));
    }

    @Test
    public void withoutACalendarOrATitleNothingIsAdded() throws Exception {
        CalendarEventHelper helper = new CalendarEventHelper(app);
        // The calendar row still exists here, so this refusal comes from the empty title alone.
        JSONObject noTitle = helper.addEvent("", "", "", 1900000000000L, 1900003600000L, false, -1);
        assertEquals(0, noTitle.getInt("result"));
        assertEquals("Title required!", noTitle.getString("message"));

        // A null selection deletes every row, which leaves no calendar for the helper to find.
        app.getContentResolver().delete(Uri.parse("content://com.android.calendar/calendars"), null, null);
        JSONObject noAccount = helper.addEvent("早班", "", "", 1900000000000L, 1900003600000L, false, -1);
        assertEquals("No account!", noAccount.getString("message"));
        // The refused add left no event behind.
        assertFalse(helper.eventExists("早班", 1900000000000L, 1900003600000L));
    }

    @Test
    public void anUnavailableCalendarMeansNoAccount() throws Exception {
        // This replaces the provider registered in setUp, so the helper's calendar query gets null
        // instead of a cursor.
        Robolectric.setupContentProvider(UnavailableCalendarProvider.class, "com.android.calendar");
        JSONObject added = new CalendarEventHelper(app).addEvent("早班", "10路", "总站", 1900000000000L, 1900003600000L, true, 15);
        assertEquals("No account!", added.getString("message"));
    }
}
