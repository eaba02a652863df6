package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A text view that shows a date, with an optional arrow at its right edge (shown unless
 * setHasArrow(false) is called).
 */
public class CtripDateTextView extends CtripTextView {
    /** Month, day and weekday, such as "5月1日 周三". */
    private static final int STYLE_MONTH_DAY_WEEK = 2;

    private boolean hasArrow = true;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();

    public CtripDateTextView(Context context) {
        this(context, null);
    }

    public CtripDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        invalidate();
    }

    /**
     * Style 2 shows month, day and weekday; any other style shows "yyyy-MM-dd". A
     * null date clears the text.
     */
    public void setDateText(int style, Calendar date) {
        if (date == null) {
            setText("");
            return;
        }
        if (style == STYLE_MONTH_DAY_WEEK) {
            SimpleDateFormat format = new SimpleDateFormat("M月d日 E", Locale.CHINA);
            setText(format.format(date.getTime()).replace("星期", "周"));
        } else {
            setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date.getTime()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasArrow) {
            return;
        }
        // A ">" in the text colour, a third of the text size high, near the right edge.
        float size = getTextSize() / 3;
        float right = getWidth() - size;
        float centerY = getHeight() / 2f;
        arrowPaint.setColor(getCurrentTextColor());
        arrowPath.reset();
        arrowPath.moveTo(right - size / 2, centerY - size / 2);
        arrowPath.lineTo(right, centerY);
        arrowPath.lineTo(right - size / 2, centerY + size / 2);
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
