/*
 * Exposes DateTimePicker to React Native under the name "DatePickerAndroid". The mode prop picks
 * the Type, installs a listener that sends each selected time as an OnDateChangeEvent tagged with
 * the view's id, and then calls show(). The date, bound and interval props are passed to the
 * matching setters; string dates go through RNUtils.parseLong. The exported constants map the
 * onDateChange event to the onDateChange prop on the JS side.
 */
package ctrip.common.crn.view.picker;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.events.OnDateChangeEvent;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

public class DateTimePickerManager extends SimpleViewManager<DateTimePicker> {

    @Override
    public String getName() {
        return "DatePickerAndroid";
    }

    @Override
    protected DateTimePicker createViewInstance(ThemedReactContext reactContext) {
        DateTimePicker picker = new DateTimePicker(reactContext);
        return picker;
    }

    @ReactProp(name = "mode")
    public void setMode(final DateTimePicker picker, String mode) {
        // "date" and "time" select their types; any other value, including null, falls back to
        // DATE_TIME. Each call replaces the listener and re-inflates the picker through show().
        if (StringUtil.equals("date", mode)){
            picker.setType(DateTimePicker.Type.DATE);
        } else if (StringUtil.equals("time", mode)){
            picker.setType(DateTimePicker.Type.TIME);
        } else {
            picker.setType(DateTimePicker.Type.DATE_TIME);
        }
        picker.setOnDateChangeListener(new DateTimePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(long time) {
                ((ThemedReactContext)picker.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new OnDateChangeEvent(picker.getId(), time));
            }
        });

        picker.show();
    }

    @ReactProp(name = "date")
    public void setDate(DateTimePicker picker, String date) {
        // Clamped only against the bounds already applied, so the order in which the props arrive
        // affects the result.
        picker.setCurrentDate(RNUtils.parseLong(date));
    }

    @ReactProp(name = "maximumDate")
    public void setMaximumDate(DateTimePicker picker, String date) {
        picker.setMaxDate(RNUtils.parseLong(date));
    }

    @ReactProp(name = "minimumDate")
    public void setMinimumDate(DateTimePicker picker, String date) {
        picker.setMinDate(RNUtils.parseLong(date));
    }

    @ReactProp(name = "minuteInterval")
    public void setMinimumDate(DateTimePicker picker, int minuteInterval) {
        picker.setMinuteInterval(minuteInterval);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of("onDateChange", MapBuilder.of("registrationName", "onDateChange"));
    }
}
