package com.swmansion.gesturehandler;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Tap handler. It counts completed taps within time and movement limits. endTap() calls activate()
 * and end() once mNumberOfTaps taps are reached and at least mMinNumberOfPointers pointers were seen.
 */
public class TapGestureHandler extends GestureHandler<TapGestureHandler> {

  // Thresholds left at this value are treated as unset
  private static float MAX_VALUE_IGNORE = Float.MIN_VALUE;
  private long mMaxDurationMs = 500;
  private long mMaxDelayMs = 500;
  private float mMaxDeltaX = MAX_VALUE_IGNORE;
  private float mMaxDeltaY = MAX_VALUE_IGNORE;
  private float mMaxDistSq = MAX_VALUE_IGNORE;
  private int mNumberOfTaps = 1;
  private int mMinNumberOfPointers = 1;

  private int mTapsSoFar;
  private int mNumberOfPointers = 1;

  private Handler mHandler;

  private float mStartX;
  private float mStartY;
  private float mOffsetX;
  private float mOffsetY;
  private float mLastX;
  private float mLastY;

  public TapGestureHandler() {
    setShouldCancelWhenOutside(true);
  }

  public TapGestureHandler setNumberOfTaps(int numberOfTaps) {
    this.mNumberOfTaps = numberOfTaps;
    return this;
  }

  public TapGestureHandler setMaxDelayMs(long maxDelayBetweenTaps) {
    this.mMaxDelayMs = maxDelayBetweenTaps;
    return this;
  }

  public TapGestureHandler setMaxDurationMs(long maxDuration) {
    this.mMaxDurationMs = maxDuration;
    return this;
  }

  public TapGestureHandler setMaxDx(float maxDx) {
    this.mMaxDeltaX = maxDx;
    return this;
  }

  public TapGestureHandler setMaxDy(float maxDy) {
    this.mMaxDeltaY = maxDy;
    return this;
  }

  public TapGestureHandler setMaxDist(float maxDistance) {
    // Squared so it can be compared with dx*dx + dy*dy; 20 becomes 400.
    this.mMaxDistSq = maxDistance * maxDistance;
    return this;
  }

  public TapGestureHandler setMinNumberOfPointers(int requiredPointers) {
    this.mMinNumberOfPointers = requiredPointers;
    return this;
  }

  private final Runnable mFailDelayed = new Runnable() {
    @Override
    public void run() {
      fail();
    }
  };

  /**
   * Only one timer is ever pending: earlier posts of mFailDelayed are dropped before it is re-posted
   * with delay mMaxDurationMs.
   */
  private void startTap() {
    if (mHandler == null) {
      mHandler = new Handler();
    } else {
      mHandler.removeCallbacksAndMessages(null);
    }
    mHandler.postDelayed(mFailDelayed, mMaxDurationMs);
  }

  /**
   * Counts a finished tap. Between taps the timer waits mMaxDelayMs instead of mMaxDurationMs.
   */
  private void endTap() {
    if (mHandler == null) {
      mHandler = new Handler();
    } else {
      mHandler.removeCallbacksAndMessages(null);
    }
    mTapsSoFar++;
    // With mNumberOfTaps = 2, the first up sets mTapsSoFar to 1 and waits up to mMaxDelayMs; the
    // second up reaches 2.
    if (mTapsSoFar == mNumberOfTaps && mNumberOfPointers >= mMinNumberOfPointers) {
      activate();
      end();
    } else {
      mHandler.postDelayed(mFailDelayed, mMaxDelayMs);
    }
  }

  private boolean shouldFail() {
    float dx = mLastX - mStartX + mOffsetX;
    if (mMaxDeltaX != MAX_VALUE_IGNORE && Math.abs(dx) > mMaxDeltaX) {
      return true;
    }
    float dy = mLastY - mStartY + mOffsetY;
    if (mMaxDeltaY != MAX_VALUE_IGNORE && Math.abs(dy) > mMaxDeltaY) {
      return true;
    }
    float dist2 = dx * dx + dy * dy;
    return mMaxDistSq != MAX_VALUE_IGNORE && dist2 > mMaxDistSq;
  }

  @Override
  protected void onHandle(MotionEvent event) {
    int state = getState();

    int action = event.getActionMasked();

    if (state == STATE_UNDETERMINED) {
      mOffsetX = 0f;
      mOffsetY = 0f;
      mStartX = event.getRawX();
      mStartY = event.getRawY();
    }

    switch (action) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Keep the measured movement continuous when the pointer set changes
        mOffsetX += mLastX - mStartX;
        mOffsetY += mLastY - mStartY;
        mLastX = GestureUtils.getLastPointerX(event, true);
        mLastY = GestureUtils.getLastPointerY(event, true);
        mStartX = mLastX;
        mStartY = mLastY;
        break;
      default:
        mLastX = GestureUtils.getLastPointerX(event, true);
        mLastY = GestureUtils.getLastPointerY(event, true);
    }

    // mNumberOfPointers keeps the highest pointer count seen, which is checked against
    // mMinNumberOfPointers when the taps complete.
    if (mNumberOfPointers < event.getPointerCount()) {
      mNumberOfPointers = event.getPointerCount();
    }

    if (shouldFail()) {
      fail();
    } else if (state == STATE_UNDETERMINED) {
      if (action == MotionEvent.ACTION_DOWN) {
        begin();
      }
      startTap();
    } else if (state == STATE_BEGAN) {
      if (action == MotionEvent.ACTION_UP) {
        endTap();
      } else if (action == MotionEvent.ACTION_DOWN) {
        startTap();
      }
    }
  }

  @Override
  protected void onCancel() {
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  protected void onReset() {
    // The next gesture starts from zero taps. mNumberOfPointers is raised again by the next event.
    mTapsSoFar = 0;
    mNumberOfPointers = 0;
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
  }
}
