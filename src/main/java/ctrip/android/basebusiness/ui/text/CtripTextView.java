package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The framework's plain text view, used in layouts by its full name.
 */
public class CtripTextView extends TextView {

    public CtripTextView(Context context) {
        super(context);
    }

    public CtripTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
