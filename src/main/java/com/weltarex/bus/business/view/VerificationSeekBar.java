package com.weltarex.bus.business.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A slide-to-confirm bar: only a drag that starts on the thumb moves it, so a tap on the track
 * cannot jump to the end.
 */
public class VerificationSeekBar extends SeekBar {

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            Rect thumb = new Rect(getThumb().getBounds());
            thumb.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            if (!thumb.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
