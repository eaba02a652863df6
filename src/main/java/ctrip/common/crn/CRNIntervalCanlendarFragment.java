/*
 * Backs an interval (two-date) calendar page. `loadData` reads the serialized `CtripCalendarModel`
 * from the fragment arguments, keeps its id, tips and labels, and decorates the base grid through
 * `CRNSingleCanlendarFragment.parseCalendarModel`. The left and right selection callbacks each
 * store their date and then call `createTitleView`. That method posts an `IntervalSelectEvent` and
 * finishes the host activity only once both dates are set, which `onActivityCreated` clears first.
 */
package ctrip.common.crn;

import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.basebusiness.ui.calendar.CtripCalendarModel;
import ctrip.basebusiness.ui.calendar.CtripCalendarViewForInterval;
import ctrip.basebusiness.ui.calendar.HolidayInfo;

import java.util.Calendar;

public class CRNIntervalCanlendarFragment extends CtripCalendarViewForInterval {

    private String modelId;
    private String leftTips;
    private String rightTips;
    private String leftLabel;
    private String rightLabel;
    private Calendar leftDate;
    private Calendar rightDate;
    private CtripCalendarModel calendarModel;

    /**
     * Bus payload for a finished interval selection; it carries the model id and the model itself
     * so a subscriber can match the event to the calendar it opened.
     */
    public static class IntervalSelectEvent{
        public String modelId;
        public Calendar leftDate;
        public Calendar rightDate;
        public CtripCalendarModel calendarModel;
    }

    @Override
    protected void loadData() {
        super.loadData();
        Bundle b = getArguments();
        // Same argument key as the single-date fragment, so one model type drives both calendars.
        calendarModel = (CtripCalendarModel) b.getSerializable("key_CtripCalendarModel");

        if(calendarModel != null){
            modelId = calendarModel.getId();
            leftTips = calendarModel.getLeftTips();
            rightTips = calendarModel.getRightTips();
            leftLabel = calendarModel.getLeftLabel();
            rightLabel = calendarModel.getRightLabel();
            if(!TextUtils.isEmpty(calendarModel.getTipsMessage())){
                setTipText(calendarModel.getTipsMessage());
            }
            // Applies subtitles, colours and disabled days to the base class's `allDates` grid
            // before it is shown.
            CRNSingleCanlendarFragment.parseCalendarModel(calendarModel,allDates);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts each new view with no endpoints, so the event can fire only after both ends are
        // picked again.
        leftDate = null;
        rightDate = null;
    }

    @Override
    public void onLeftDateSelected(HolidayInfo leftHolidayInfo) {
        super.onLeftDateSelected(leftHolidayInfo);
        leftDate = leftHolidayInfo.leftDate;
        // A tip is shown only when both the tip text and its label were supplied by the model.
        if (!TextUtils.isEmpty(leftTips) && leftLabel != null) {
            setSelectTips(mLeftLable, leftTips, true);
        }
        createTitleView();
    }

    @Override
    public void onRightDataSelected(HolidayInfo rightHolidayInfo) {
        super.onRightDataSelected(rightHolidayInfo);
        rightDate = rightHolidayInfo.rightDate;
        if (!TextUtils.isEmpty(rightTips) && rightLabel != null) {
            setSelectTips(rightLabel, rightTips, false);
        }
        createTitleView();
    }

    // Once both ends of the interval are chosen, publish the selection and close the page
    private void createTitleView(){
        // Picking only the left date leaves `rightDate` null, so nothing is posted until the
        // second pick.
        if (leftDate != null && rightDate != null) {
            IntervalSelectEvent event = new IntervalSelectEvent();

            event.modelId = modelId;
            event.leftDate = leftDate;
            event.rightDate = rightDate;
            event.calendarModel = calendarModel;
            CtripEventBus.post(event);
            // Closing happens after posting, so subscribers receive the dates even when no
            // activity is attached.
            if(getActivity() != null)
                getActivity().finish();
        }
    }
}
