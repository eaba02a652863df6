package com.swmansion.gesturehandler;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Tap handler. It counts completed taps within time and movement limits. u() calls l() and n()
 * once j taps are reached and at least k pointers were seen.
 */
public class n extends GestureHandler<n> {

  // Thresholds left at this value are treated as unset
  private static float d = Float.MIN_VALUE;
  private long h = 500;
  private long i = 500;
  private float e = d;
  private float f_4 = d;
  private float g = d;
  private int j = 1;
  private int k = 1;

  private int t;
  private int l = 1;

  private Handler s;

  private float m;
  private float n;
  private float o;
  private float p;
  private float q;
  private float r;

  public n() {
    a(true);
  }

  public n a(int numberOfTaps) {
    this.j = numberOfTaps;
    return this;
  }

  public n a(long maxDelayBetweenTaps) {
    this.i = maxDelayBetweenTaps;
    return this;
  }

  public n b(long maxDuration) {
    this.h = maxDuration;
    return this;
  }

  public n a(float maxDx) {
    this.e = maxDx;
    return this;
  }

  public n b(float maxDy) {
    this.f_4 = maxDy;
    return this;
  }

  public n c(float maxDistance) {
    // Squared so it can be compared with dx*dx + dy*dy; 20 becomes 400.
    this.g = maxDistance * maxDistance;
    return this;
  }

  public n b(int requiredPointers) {
    this.k = requiredPointers;
    return this;
  }

  private final Runnable u = new Runnable() {
    @Override
    public void run() {
      k();
    }
  };

  /**
   * Only one timer is ever pending: earlier posts of u are dropped before it is re-posted with
   * delay h.
   */
  private void t() {
    if (s == null) {
      s = new Handler();
    } else {
      s.removeCallbacksAndMessages(null);
    }
    s.postDelayed(u, h);
  }

  /**
   * Counts a finished tap. Between taps the timer waits i instead of h.
   */
  private void u() {
    if (s == null) {
      s = new Handler();
    } else {
      s.removeCallbacksAndMessages(null);
    }
    t++;
    // With j = 2, the first up sets t to 1 and waits up to i ms; the second up reaches 2.
    if (t == j && l >= k) {
      l();
      n();
    } else {
      s.postDelayed(u, i);
    }
  }

  private boolean v() {
    float dx = q - m + o;
    if (e != d && Math.abs(dx) > e) {
      return true;
    }
    float dy = r - n + p;
    if (f_4 != d && Math.abs(dy) > f_4) {
      return true;
    }
    float dist2 = dx * dx + dy * dy;
    return g != d && dist2 > g;
  }

  @Override
  protected void a(MotionEvent event) {
    int state = i();

    int action = event.getActionMasked();

    if (state == STATE_UNDETERMINED) {
      o = 0f;
      p = 0f;
      m = event.getRawX();
      n = event.getRawY();
    }

    switch (action) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Keep the measured movement continuous when the pointer set changes
        o += q - m;
        p += r - n;
        q = GestureUtils.a(event, true);
        r = GestureUtils.b(event, true);
        m = q;
        n = r;
        break;
      default:
        q = GestureUtils.a(event, true);
        r = GestureUtils.b(event, true);
    }

    // l keeps the highest pointer count seen, which is checked against k when the taps complete.
    if (l < event.getPointerCount()) {
      l = event.getPointerCount();
    }

    if (v()) {
      k();
    } else if (state == STATE_UNDETERMINED) {
      if (action == MotionEvent.ACTION_DOWN) {
        m();
      }
      t();
    } else if (state == STATE_BEGAN) {
      if (action == MotionEvent.ACTION_UP) {
        u();
      } else if (action == MotionEvent.ACTION_DOWN) {
        t();
      }
    }
  }

  @Override
  protected void a() {
    if (s != null) {
      s.removeCallbacksAndMessages(null);
    }
  }

  @Override
  protected void b() {
    // The next gesture starts from zero taps. l is raised again by the next event.
    t = 0;
    l = 0;
    if (s != null) {
      s.removeCallbacksAndMessages(null);
    }
  }
}
