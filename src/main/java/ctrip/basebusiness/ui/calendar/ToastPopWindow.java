package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up of the given view at its own size, measured up front so callers can place it
 * (popWidth, popHeight).
 */
public class ToastPopWindow extends PopupWindow {
    public int popWidth;
    public int popHeight;

    public ToastPopWindow(Context context, View contentView) {
        super(context);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popWidth = contentView.getMeasuredWidth();
        popHeight = contentView.getMeasuredHeight();
    }
}
