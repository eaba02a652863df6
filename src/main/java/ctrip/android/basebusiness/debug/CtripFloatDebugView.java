/*
 * Turns touches on a 44 dp icon into either a drag or an open. onImageTouch records the raw touch
 * point and the icon's margins on down, then moves the icon through setImageMargin once the finger
 * passes the touch slop. On up it calls the OnOpenListener only if no drag began.
 */
package ctrip.android.basebusiness.debug;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.foundation.util.DeviceUtil;

/**
 * A floating icon over an activity's content that opens the debug tools. It is laid over the whole
 * content but takes only the touches on the icon: a tap opens, a drag moves the icon.
 */
public class CtripFloatDebugView extends FrameLayout {

    private final ImageView imageView;
    private final LayoutParams imageParams;
    private final int touchSlop;
    private OnOpenListener onOpenListener;

    /**
     * Raw screen point and icon margins at ACTION_DOWN; each move places the icon at these margins
     * plus the finger's offset from this point.
     */
    private float downX;
    private float downY;
    private int downLeftMargin;
    private int downTopMargin;
    /**
     * Set once movement passes touchSlop and kept until the next down, so later small moves still
     * drag and the up does not open.
     */
    private boolean dragging;

    public CtripFloatDebugView(Activity activity, int imageResId) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        int size = DeviceUtil.getPixelFromDip(44);
        imageView = new ImageView(activity);
        imageView.setImageResource(imageResId);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageParams = new LayoutParams(size, size);
        addView(imageView, imageParams);
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onImageTouch(event);
            }
        });
    }

    /**
     * Places the icon at top and left pixels from the view's top-left corner.
     */
    public void setImageMargin(int top, int left) {
        imageParams.topMargin = top;
        imageParams.leftMargin = left;
        imageView.setLayoutParams(imageParams);
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    private boolean onImageTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates stay fixed on screen, while coordinates relative to the icon
                // would shift as the icon moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                downLeftMargin = imageParams.leftMargin;
                downTopMargin = imageParams.topMargin;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // With a slop of 8 px, down at (100, 200) with margins left 10 and top 20, then a
                // move to (130, 205): dx 30 passes the slop, so left becomes 40 and top becomes
                // 25.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    setImageMargin(downTopMargin + (int) dy, downLeftMargin + (int) dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && onOpenListener != null) {
                    onOpenListener.onOpen();
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what lets the icon receive the later moves and the up; other
        // actions, such as cancel, change nothing.
        return true;
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
