package com.swmansion.gesturehandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Pan handler. It tracks how far the pointer centroid has moved from its start point. When
 * shouldActivate() reports a crossed threshold it calls activate(); when shouldFail() reports leaving
 * the fail window it calls fail().
 */
public class PanGestureHandler extends GestureHandler<PanGestureHandler> {

  // Thresholds left at these values are treated as unset
  private static float MAX_VALUE_IGNORE = Float.MIN_VALUE;
  private static float MIN_VALUE_IGNORE = Float.MAX_VALUE;

  private float mMinDistSq = MAX_VALUE_IGNORE;

  private float mStartX;
  private float mStartY;

  private float mLastX;
  private float mLastY;

  private float mOffsetX;
  private float mOffsetY;

  private float mLastVelocityX;
  private float mLastVelocityY;

  private VelocityTracker mVelocityTracker;

  private float mActiveOffsetXStart = MIN_VALUE_IGNORE;
  private float mActiveOffsetXEnd = MAX_VALUE_IGNORE;
  private float mFailOffsetXStart = MAX_VALUE_IGNORE;
  private float mFailOffsetXEnd = MIN_VALUE_IGNORE;

  private float mActiveOffsetYStart = MIN_VALUE_IGNORE;
  private float mActiveOffsetYEnd = MAX_VALUE_IGNORE;
  private float mFailOffsetYStart = MAX_VALUE_IGNORE;
  private float mFailOffsetYEnd = MIN_VALUE_IGNORE;

  private float mMinVelocityX = MIN_VALUE_IGNORE;
  private float mMinVelocityY = MIN_VALUE_IGNORE;
  private float mMinVelocitySq = MIN_VALUE_IGNORE;

  private static int DEFAULT_MIN_POINTERS = 1;
  private static int DEFAULT_MAX_POINTERS = 10;

  private int mMinPointers = DEFAULT_MIN_POINTERS;
  private int mMaxPointers = DEFAULT_MAX_POINTERS;

  private boolean mAverageTouches;

  public PanGestureHandler(Context context) {
    super();

    int scaledDistance = ViewConfiguration.get(context).getScaledTouchSlop();
    // The slop is stored squared so it can be compared with dx*dx + dy*dy without a square root; a
    // slop of 8 px gives 64.
    mMinDistSq = scaledDistance * scaledDistance;
  }

  public PanGestureHandler setActiveOffsetXStart(float activeOffsetXStart) {
    this.mActiveOffsetXStart = activeOffsetXStart;
    return this;
  }

  public PanGestureHandler setActiveOffsetXEnd(float activeOffsetXEnd) {
    this.mActiveOffsetXEnd = activeOffsetXEnd;
    return this;
  }

  public PanGestureHandler setFailOffsetXStart(float failOffsetXStart) {
    this.mFailOffsetXStart = failOffsetXStart;
    return this;
  }

  public PanGestureHandler setFailOffsetXEnd(float failOffsetXEnd) {
    this.mFailOffsetXEnd = failOffsetXEnd;
    return this;
  }

  public PanGestureHandler setActiveOffsetYStart(float activeOffsetYStart) {
    this.mActiveOffsetYStart = activeOffsetYStart;
    return this;
  }

  public PanGestureHandler setActiveOffsetYEnd(float activeOffsetYEnd) {
    this.mActiveOffsetYEnd = activeOffsetYEnd;
    return this;
  }

  public PanGestureHandler setFailOffsetYStart(float failOffsetYStart) {
    this.mFailOffsetYStart = failOffsetYStart;
    return this;
  }

  public PanGestureHandler setFailOffsetYEnd(float failOffsetYEnd) {
    this.mFailOffsetYEnd = failOffsetYEnd;
    return this;
  }

  public PanGestureHandler setMinDist(float minDistance) {
    // Squared for the same reason as the slop in the constructor: 10 becomes 100.
    this.mMinDistSq = minDistance * minDistance;
    return this;
  }

  public PanGestureHandler setMinPointers(int minPointers) {
    this.mMinPointers = minPointers;
    return this;
  }

  public PanGestureHandler setMaxPointers(int maxPointers) {
    this.mMaxPointers = maxPointers;
    return this;
  }

  public PanGestureHandler setAverageTouches(boolean averageTouches) {
    this.mAverageTouches = averageTouches;
    return this;
  }

  public PanGestureHandler setMinVelocity(float minVelocity) {
    // Squared so it can be compared with vx*vx + vy*vy; 100 becomes 10000.
    this.mMinVelocitySq = minVelocity * minVelocity;
    return this;
  }

  public PanGestureHandler setMinVelocityX(float minVelocityX) {
    this.mMinVelocityX = minVelocityX;
    return this;
  }

  public PanGestureHandler setMinVelocityY(float minVelocityY) {
    this.mMinVelocityY = minVelocityY;
    return this;
  }

  /**
   * True once the translation passes an active offset, the distance reaches mMinDistSq, or a
   * velocity limit is reached. A bound still holding its initial sentinel is skipped, so each check
   * compares against the sentinel that bound starts with.
   */
  private boolean shouldActivate() {
    float dx = mLastX - mStartX + mOffsetX;
    if (mActiveOffsetXStart != MIN_VALUE_IGNORE && dx < mActiveOffsetXStart) {
      return true;
    }
    if (mActiveOffsetXEnd != MAX_VALUE_IGNORE && dx > mActiveOffsetXEnd) {
      return true;
    }
    float dy = mLastY - mStartY + mOffsetY;
    if (mActiveOffsetYStart != MIN_VALUE_IGNORE && dy < mActiveOffsetYStart) {
      return true;
    }
    if (mActiveOffsetYEnd != MAX_VALUE_IGNORE && dy > mActiveOffsetYEnd) {
      return true;
    }
    if (mMinDistSq != MIN_VALUE_IGNORE && dx * dx + dy * dy >= mMinDistSq) {
      return true;
    }
    // The sign of mMinVelocityX picks the direction: a negative limit is reached at or below it, a
    // non-negative one at or above it.
    float vx = mLastVelocityX;
    if (mMinVelocityX != MIN_VALUE_IGNORE &&
        ((mMinVelocityX < 0 && vx <= mMinVelocityX) ||
        (mMinVelocityX >= 0 && vx >= mMinVelocityX))) {
      return true;
    }
    float vy = mLastVelocityY;
    if (mMinVelocityY != MIN_VALUE_IGNORE &&
        ((mMinVelocityY < 0 && vy <= mMinVelocityY) ||
        (mMinVelocityY >= 0 && vy >= mMinVelocityY))) {
      return true;
    }
    // With vx = 60 and vy = 80 the squared speed is 10000, which reaches mMinVelocitySq when it was
    // set from 100.
    return mMinVelocitySq != MIN_VALUE_IGNORE && vx * vx + vy * vy >= mMinVelocitySq;
  }

  /**
   * True when the translation leaves the fail offset window on x or on y. Unset bounds
   * are skipped.
   */
  private boolean shouldFail() {
    float dx = mLastX - mStartX + mOffsetX;
    if (mFailOffsetXStart != MAX_VALUE_IGNORE && dx < mFailOffsetXStart) {
      return true;
    }
    if (mFailOffsetXEnd != MIN_VALUE_IGNORE && dx > mFailOffsetXEnd) {
      return true;
    }
    float dy = mLastY - mStartY + mOffsetY;
    if (mFailOffsetYStart != MAX_VALUE_IGNORE && dy < mFailOffsetYStart) {
      return true;
    }
    return mFailOffsetYEnd != MIN_VALUE_IGNORE && dy > mFailOffsetYEnd;
  }

  @Override
  protected void onHandle(MotionEvent event) {
    int state = getState();

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Keep the translation continuous when the pointer set changes
        mOffsetX += mLastX - mStartX;
        mOffsetY += mLastY - mStartY;

        // The start restarts at the new centroid, so mLastX - mStartX starts again at zero while the
        // offsets keep what was moved so far. If the centroid moved from 100 to 130 and an added
        // pointer shifts it to 200, getTranslationX() still reports 30.
        mLastX = GestureUtils.getLastPointerX(event, mAverageTouches);
        mLastY = GestureUtils.getLastPointerY(event, mAverageTouches);
        mStartX = mLastX;
        mStartY = mLastY;
        break;
      default:
        mLastX = GestureUtils.getLastPointerX(event, mAverageTouches);
        mLastY = GestureUtils.getLastPointerY(event, mAverageTouches);
    }

    // The start point is taken only once at least mMinPointers pointers are down. The offsets are
    // cleared so the translation starts at zero.
    if (state == GestureHandler.STATE_UNDETERMINED &&
        event.getPointerCount() >= mMinPointers) {
      mStartX = mLastX;
      mStartY = mLastY;
      mOffsetX = 0;
      mOffsetY = 0;

      // A new tracker is obtained for each gesture; onReset() recycles it.
      mVelocityTracker = VelocityTracker.obtain();
      addVelocityMovement(mVelocityTracker, event);

      begin();
    } else if (mVelocityTracker != null) {
      addVelocityMovement(mVelocityTracker, event);
      // 1000 makes the velocities pixels per second.
      mVelocityTracker.computeCurrentVelocity(1000);
      mLastVelocityX = mVelocityTracker.getXVelocity();
      mLastVelocityY = mVelocityTracker.getYVelocity();
    }

    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP) {
      if (state == GestureHandler.STATE_ACTIVE) {
        end();
      } else {
        fail();
      }
    } else if (action == MotionEvent.ACTION_POINTER_DOWN &&
        event.getPointerCount() > mMaxPointers) {
      if (state == GestureHandler.STATE_ACTIVE) {
        cancel();
      } else {
        fail();
      }
    } else if (action == MotionEvent.ACTION_POINTER_UP &&
        state == GestureHandler.STATE_ACTIVE &&
        event.getPointerCount() < mMinPointers) {
      fail();
    } else if (state == GestureHandler.STATE_BEGAN) {
      if (shouldFail()) {
        fail();
      } else if (shouldActivate()) {
        // The start point moves to the current centroid before activate(), so later translation
        // counts from here plus what the offsets carried.
        mStartX = mLastX;
        mStartY = mLastY;
        activate();
      }
    }
  }

  @Override
  protected void onReset() {
    // Clearing the field keeps a second onReset() from recycling the same tracker twice.
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  public float getTranslationX() {
    return mLastX - mStartX + mOffsetX;
  }

  public float getTranslationY() {
    return mLastY - mStartY + mOffsetY;
  }

  public float getVelocityX() {
    return mLastVelocityX;
  }

  public float getVelocityY() {
    return mLastVelocityY;
  }

  // Feeds the tracker with screen coordinates, then restores the event's own offset
  private static void addVelocityMovement(VelocityTracker tracker, MotionEvent event) {
    float deltaX = event.getRawX() - event.getX();
    float deltaY = event.getRawY() - event.getY();
    event.offsetLocation(deltaX, deltaY);
    tracker.addMovement(event);
    // Undone so the event keeps its own coordinates after the tracker has read it.
    event.offsetLocation(-deltaX, -deltaY);
  }
}
