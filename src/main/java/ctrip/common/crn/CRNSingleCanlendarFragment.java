/*
 * Backs a single-date calendar page. `loadData` reads the serialized model from the arguments,
 * sets its tip text and decorates the day grid with the static `parseCalendarModel`, which the
 * interval fragment also uses. Day settings are looked up by the date formatted as `yyyyMMdd`.
 * `onActivityCreated` installs a selection listener that ignores days marked disabled in the
 * model's day config. For any other day it posts a `SingleSelectEvent` and finishes the host
 * activity.
 */
package ctrip.common.crn;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.basebusiness.ui.calendar.CalendarDataManager;
import ctrip.basebusiness.ui.calendar.CtripCalendarModel;
import ctrip.basebusiness.ui.calendar.CtripCalendarViewBase;
import ctrip.basebusiness.ui.calendar.CtripCalendarViewForSingle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CRNSingleCanlendarFragment extends CtripCalendarViewForSingle {


    private String modelId;

    private CtripCalendarModel calendarModel;

    /**
     * Bus payload for a chosen day; the model id and model let the subscriber tell which calendar
     * request it answers.
     */
    public static class SingleSelectEvent {
        public String modelId;
        public Calendar selectedDate;
        public CtripCalendarModel calendarModel;
    }

    @Override
    protected void loadData() {
        super.loadData();
        Bundle b = getArguments();
        calendarModel = (CtripCalendarModel) b.getSerializable("key_CtripCalendarModel");

        if(calendarModel != null){
            modelId = calendarModel.getId();
            if(!TextUtils.isEmpty(calendarModel.getTipsMessage())){
                setTipText(calendarModel.getTipsMessage());
            }
           // Decorates the base class's `allDates` grid using the model's per-date maps.
           parseCalendarModel(calendarModel,allDates);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCalendarSingleSelectListener(new CtripCalendarViewBase.CalendarSingleSelectListener() {
            // Built once per listener; it uses the default time zone, while `parseCalendarModel`
            // switches its formatter to each day's own zone.
            private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onSingleDateSelected(Calendar date) {
                if (calendarModel != null) {
                    // A null or empty day config means no day can be disabled, so the selection
                    // goes straight through.
                    Map<String, Object> config = calendarModel.getDayConfig();
                    if (null!=config&&!config.isEmpty())
                    {
                        Object configObj = config.get(sdf.format(date.getTime()));
                        if (configObj instanceof CRNCalendarPlugin.CalendarDayConfig) {
                            // A disabled day returns before posting or closing, so the tap has no
                            // effect and the page stays open.
                            if (((CRNCalendarPlugin.CalendarDayConfig) configObj).disable) {
                                return;
                            }
                        }
                    }
                }


                SingleSelectEvent evenet = new SingleSelectEvent();
                evenet.selectedDate = date;
                evenet.modelId = modelId;
                evenet.calendarModel = calendarModel;
                CtripEventBus.post(evenet);
                // Posting comes before `finish`, and the activity is finished only if the fragment
                // is still attached.
                if(getActivity() != null)
                    getActivity().finish();
            }
        });
    }

    /**
     * Static so both calendar fragments share it; it returns at once if either the model or the
     * grid is null. Later steps overwrite the title colour set by earlier ones. The order is:
     * subtitle grey, then the per-date first-subtitle colour, then `dateColors`, then the day
     * config's highlight.
     */
    public static void parseCalendarModel(CtripCalendarModel calendarModel, ArrayList<ArrayList<CalendarDataManager.CalendarDay>> allDates){
        if(calendarModel == null || allDates == null ){
            return;
        }
        // An unknown or null colour type keeps this default, which is the same value that `red`
        // selects.
        int subTitleColor = 0xFFFF3513;
        if("blue".equalsIgnoreCase(calendarModel.getSubTitleColorType())){
            subTitleColor = 0xFF19A0F0;
        }else if("green".equalsIgnoreCase(calendarModel.getSubTitleColorType())){
            subTitleColor = 0xFF2EB02C;
        }else if("red".equalsIgnoreCase(calendarModel.getSubTitleColorType())){
            subTitleColor = 0xFFFF3513;
        }
        Map<String,String> subTitlesForDates = calendarModel.getFirstSubTitlesForDates();
        // Null maps become empty so the per-day lookups below return null instead of throwing.
        if(subTitlesForDates == null){
            subTitlesForDates = new HashMap<>();
        }
        Map<String,String> firstSubTitlesColorForDates = calendarModel.getFirstSubTitlesColorForDates();
        if(firstSubTitlesColorForDates == null) {
            firstSubTitlesColorForDates = new HashMap<>();
        }
        Map<String, Object> config = calendarModel.getDayConfig();
        Map<String,String> dateColors = calendarModel.getDateColors();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (ArrayList<CalendarDataManager.CalendarDay> days : allDates) {
            if(days == null || days.isEmpty()){
                continue;
            }
            for (CalendarDataManager.CalendarDay day : days) {
                if (day == null || day.getCalendar() == null)
                    continue;
                Calendar date = day.getCalendar();
                if (date.getTimeZone() != null)
                    sdf.setTimeZone(date.getTimeZone());
                String subTitle = subTitlesForDates.get(sdf.format(date.getTime()));
                if (!TextUtils.isEmpty(subTitle)) {
                    day.setTitle(subTitle);
                    // A plain subtitle replaces the day title and turns it grey; the colour steps
                    // below may override the grey.
                    day.setTitleColor(0XFF999999);
                }
                if (!TextUtils.isEmpty(firstSubTitlesColorForDates.get(sdf.format(date.getTime())))) {
                    // `Color.parseColor` throws on an unrecognised colour string; the exception is
                    // swallowed and the earlier colour stays.
                    try {
                        day.setTitleColor(Color.parseColor(firstSubTitlesColorForDates.get(sdf.format(date.getTime()))));
                    } catch (Exception e) {
                    }
                }
                if(dateColors != null && !dateColors.isEmpty()){
                    if(!TextUtils.isEmpty(dateColors.get(sdf.format(date.getTime())))){
                        try {
                            day.setTitleColor(Color.parseColor(dateColors.get(sdf.format(date.getTime()))));
                        } catch (Exception e) {
                        }
                    }
                }
                // Without a day config the remaining settings are skipped for this day, but the
                // colours applied above remain.
                if(config == null || config.isEmpty())
                    continue;
                Object configObj = config.get(sdf.format(date.getTime()));
                // Only `CalendarDayConfig` values are used; an entry of any other type is ignored.
                if(configObj instanceof CRNCalendarPlugin.CalendarDayConfig){
                    //日历注入数据不包含禁用
                    if(((CRNCalendarPlugin.CalendarDayConfig) configObj).disable){
                        day.disable();
                        // A disabled day skips the title and subtitle overrides below.
                        continue;
                    }
                    // The config title replaces any title taken from the subtitle map.
                    if(!TextUtils.isEmpty(((CRNCalendarPlugin.CalendarDayConfig) configObj).title)){
                        day.setTitle(((CRNCalendarPlugin.CalendarDayConfig) configObj).title);
                    }
                    if(((CRNCalendarPlugin.CalendarDayConfig) configObj).highligtTitle){
                        day.setTitleColor(0xFFFF3513);
                    }

                    // Subtitle colour comes from the model-wide colour type chosen above, not from
                    // the per-date colour maps.
                    if(!TextUtils.isEmpty(((CRNCalendarPlugin.CalendarDayConfig) configObj).subTitle)){
                        day.setSubTitle(((CRNCalendarPlugin.CalendarDayConfig) configObj).subTitle);
                        day.setSubTitleColor(subTitleColor);
                    }

                }

            }
        }
    }


}
