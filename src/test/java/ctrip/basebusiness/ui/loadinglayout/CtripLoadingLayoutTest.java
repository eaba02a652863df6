/*
 * These tests run CtripLoadingLayout as inflated from the calendar layout XML. The layout starts
 * in the loading state, and sendFail shows an error layout chosen by error code. showProcess
 * returns to loading, sendSuccess shows the content, and the callback records each outcome in
 * order. The second test covers construction in code and updataErrorPic on the error view that is
 * shown.
 */
package ctrip.basebusiness.ui.loadinglayout;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.base.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtripLoadingLayoutTest {

    /**
     * The returned model carries only an error code and error text.
     */
    private static ResponseModel error(int code, String info) {
        ResponseModel model = new ResponseModel();
        model.setErrorCode(code);
        model.setErrorInfo(info);
        return model;
    }

    /** The loading layout of the calendar screen, with the error layouts its XML names. */
    @Test
    public void errorCodesPickTheirLayoutsAndSuccessGoesBackToContent() {
        final List<String> calls = new ArrayList<>();
        View calendar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(ctrip.base.business.res.R.layout.common_calendar_layout_v2, null);
        CtripLoadingLayout layout = calendar.findViewById(ctrip.base.business.res.R.id.calendar_partlayout);
        layout.setCallBackListener(new LoadingCallback() {
            public void onSuccess(String tag, ResponseModel model, boolean isCache) { calls.add("success " + tag); }
            public void onFail(String tag, ResponseModel model, boolean isCache) { calls.add("fail " + model.getErrorCode()); }
            public void onCancel(String tag, ResponseModel model) { calls.add("cancel"); }
        });
        assertTrue(layout.getLoadingViewVisible());

        // Code 90001 gives the error layout with a refresh button and shows the given text.
        layout.sendFail("list", error(90001, "没有网络"), false);
        assertFalse(layout.getLoadingViewVisible());
        assertTrue(layout.getErrorViewVisible());
        View shown = layout.getNoDataView();
        assertNotNull(shown.findViewById(R.id.load_layout_refreash_btn));
        assertEquals("没有网络", ((TextView) shown.findViewById(R.id.load_layout_error_text)).getText().toString());

        // Code 90004 with empty text gives a layout without the refresh button, and its text is
        // 暂无数据.
        layout.sendFail("list", error(90004, ""), false);
        shown = layout.getNoDataView();
        assertNull(shown.findViewById(R.id.load_layout_refreash_btn));
        assertEquals("暂无数据", ((TextView) shown.findViewById(R.id.load_layout_error_text)).getText().toString());
        // The second failure replaced the first error view rather than adding a second one.
        assertEquals(4, layout.getChildCount()); // loading, list, month title and one error view

        layout.showProcess();
        assertTrue(layout.getLoadingViewVisible());
        assertFalse(layout.getErrorViewVisible());

        layout.sendSuccess("list", null, false);
        assertFalse(layout.getLoadingViewVisible());
        assertFalse(layout.getErrorViewVisible());
        assertEquals(1, layout.getSuccessCount());
        // The calls are recorded in order, and showProcess produced no callback.
        assertEquals("[fail 90001, fail 90004, success list]", calls.toString());
    }

    /** Built in code it loads with the default view; a picture update reaches the error view shown after the no-data one. */
    @Test
    public void builtInCodeItLoadsAndThePictureUpdateReachesTheShownErrorView() {
        // A layout built in code starts in the loading state, just as the inflated one does.
        assertTrue(new CtripLoadingLayout(RuntimeEnvironment.getApplication()).getLoadingViewVisible());

        View calendar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(ctrip.base.business.res.R.layout.common_calendar_layout_v2, null);
        CtripLoadingLayout layout = calendar.findViewById(ctrip.base.business.res.R.id.calendar_partlayout);
        // After showNoDataError, the later 90001 failure is the view that getNoDataView returns,
        // and updataErrorPic changes that view's picture.
        layout.showNoDataError();
        layout.sendFail("list", error(90001, ""), false);
        ImageView pic = layout.getNoDataView().findViewById(R.id.listview_error_pic);
        Drawable before = pic.getDrawable();
        layout.updataErrorPic(R.drawable.common_loading_back);
        assertNotSame(before, pic.getDrawable());
    }
}
