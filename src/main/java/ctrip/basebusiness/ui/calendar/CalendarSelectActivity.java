/*
 * Creates the calendar fragment once and adds it over the content view. The model in the intent
 * picks the fragment class, which must have a public no-argument constructor.
 */
package ctrip.basebusiness.ui.calendar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts a calendar screen: the model's fragment class (the single-date picker when it names none)
 * with the intent's extras as its arguments.
 */
public class CalendarSelectActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        CtripCalendarModel model = (CtripCalendarModel) getIntent().getSerializableExtra("key_CtripCalendarModel");
        Class<? extends CtripCalendarViewBase> fragmentClass = model.getCalendarFragment();
        CtripCalendarViewBase fragment;
        try {
            fragment = fragmentClass != null ? fragmentClass.newInstance() : new CtripCalendarViewForSingle();
        } catch (Exception e) {
            // A class that cannot be instantiated ends the activity with an exception instead of
            // showing an empty screen.
            throw new IllegalStateException("cannot create " + fragmentClass, e);
        }
        // The same extras, model included, become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        fragment.setOpenViewCalendar(getIntent().getBooleanExtra("key_calendar_open_type", false));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
