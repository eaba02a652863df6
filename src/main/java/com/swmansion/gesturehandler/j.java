package com.swmansion.gesturehandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Pan handler. It tracks how far the pointer centroid has moved from its start point. When x()
 * reports a crossed threshold it calls l(); when y() reports leaving the k..l / o..p window it
 * calls k().
 */
public class j extends GestureHandler<j> {

  // Thresholds left at these values are treated as unset
  private static float e = Float.MIN_VALUE;
  private static float d = Float.MAX_VALUE;

  private float h = e;

  private float v;
  private float w;

  private float z;
  private float A;

  private float x;
  private float y;

  private float B;
  private float C;

  private VelocityTracker D;

  private float i = d;
  private float j = e;
  private float k = e;
  private float l = d;

  private float m = d;
  private float n = e;
  private float o = e;
  private float p = d;

  private float q = d;
  private float r = d;
  private float s = d;

  private static int f_4 = 1;
  private static int g = 10;

  private int t = f_4;
  private int u = g;

  private boolean E;

  public j(Context context) {
    super();

    int scaledDistance = ViewConfiguration.get(context).getScaledTouchSlop();
    // The slop is stored squared so it can be compared with dx*dx + dy*dy without a square root; a
    // slop of 8 px gives 64.
    h = scaledDistance * scaledDistance;
  }

  public j a(float failMinX) {
    this.i = failMinX;
    return this;
  }

  public j b(float failMaxX) {
    this.j = failMaxX;
    return this;
  }

  public j c(float activeMinX) {
    this.k = activeMinX;
    return this;
  }

  public j d(float activeMaxX) {
    this.l = activeMaxX;
    return this;
  }

  public j e(float failMinY) {
    this.m = failMinY;
    return this;
  }

  public j f(float failMaxY) {
    this.n = failMaxY;
    return this;
  }

  public j g(float activeMinY) {
    this.o = activeMinY;
    return this;
  }

  public j h(float activeMaxY) {
    this.p = activeMaxY;
    return this;
  }

  public j i(float minDistance) {
    // Squared for the same reason as the slop in the constructor: 10 becomes 100.
    this.h = minDistance * minDistance;
    return this;
  }

  public j a(int minPointers) {
    this.t = minPointers;
    return this;
  }

  public j b(int maxPointers) {
    this.u = maxPointers;
    return this;
  }

  public j c(boolean averageTouches) {
    this.E = averageTouches;
    return this;
  }

  public j j(float failVelocity) {
    // Squared so it can be compared with vx*vx + vy*vy; 100 becomes 10000.
    this.s = failVelocity * failVelocity;
    return this;
  }

  public j k(float failVelocityX) {
    this.q = failVelocityX;
    return this;
  }

  public j l(float failVelocityY) {
    this.r = failVelocityY;
    return this;
  }

  /**
   * True once the translation passes i, j, m or n, the distance reaches h, or a velocity limit is
   * reached. A bound still holding its initial sentinel is skipped, so each check compares against
   * the sentinel that bound starts with.
   */
  private boolean x() {
    float dx = z - v + x;
    if (i != d && dx < i) {
      return true;
    }
    if (j != e && dx > j) {
      return true;
    }
    float dy = A - w + y;
    if (m != d && dy < m) {
      return true;
    }
    if (n != e && dy > n) {
      return true;
    }
    if (h != d && dx * dx + dy * dy >= h) {
      return true;
    }
    // The sign of q picks the direction: a negative limit is reached at or below it, a
    // non-negative one at or above it.
    float vx = B;
    if (q != d &&
        ((q < 0 && vx <= q) ||
        (q >= 0 && vx >= q))) {
      return true;
    }
    float vy = C;
    if (r != d &&
        ((r < 0 && vy <= r) ||
        (r >= 0 && vy >= r))) {
      return true;
    }
    // With vx = 60 and vy = 80 the squared speed is 10000, which reaches s when s was set from
    // 100.
    return s != d && vx * vx + vy * vy >= s;
  }

  /**
   * True when the translation leaves the k..l window on x or the o..p window on y. Unset bounds
   * are skipped.
   */
  private boolean y() {
    float dx = z - v + x;
    if (k != e && dx < k) {
      return true;
    }
    if (l != d && dx > l) {
      return true;
    }
    float dy = A - w + y;
    if (o != e && dy < o) {
      return true;
    }
    return p != d && dy > p;
  }

  @Override
  protected void a(MotionEvent event) {
    int state = i();

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Keep the translation continuous when the pointer set changes
        x += z - v;
        y += A - w;

        // v and w restart at the new centroid, so z - v starts again at zero while x and y keep
        // what was moved so far. If the centroid moved from 100 to 130 and an added pointer shifts
        // it to 200, t() still reports 30.
        z = GestureUtils.a(event, E);
        A = GestureUtils.b(event, E);
        v = z;
        w = A;
        break;
      default:
        z = GestureUtils.a(event, E);
        A = GestureUtils.b(event, E);
    }

    // The start point is taken only once at least t pointers are down. x and y are cleared so the
    // translation starts at zero.
    if (state == GestureHandler.STATE_UNDETERMINED &&
        event.getPointerCount() >= t) {
      v = z;
      w = A;
      x = 0;
      y = 0;

      // A new tracker is obtained for each gesture; b() recycles it.
      D = VelocityTracker.obtain();
      a(D, event);

      m();
    } else if (D != null) {
      a(D, event);
      // 1000 makes the velocities pixels per second.
      D.computeCurrentVelocity(1000);
      B = D.getXVelocity();
      C = D.getYVelocity();
    }

    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP) {
      if (state == GestureHandler.STATE_ACTIVE) {
        n();
      } else {
        k();
      }
    } else if (action == MotionEvent.ACTION_POINTER_DOWN &&
        event.getPointerCount() > u) {
      if (state == GestureHandler.STATE_ACTIVE) {
        j();
      } else {
        k();
      }
    } else if (action == MotionEvent.ACTION_POINTER_UP &&
        state == GestureHandler.STATE_ACTIVE &&
        event.getPointerCount() < t) {
      k();
    } else if (state == GestureHandler.STATE_BEGAN) {
      if (y()) {
        k();
      } else if (x()) {
        // The start point moves to the current centroid before l(), so later translation counts
        // from here plus what x and y carried.
        v = z;
        w = A;
        l();
      }
    }
  }

  @Override
  protected void b() {
    // Clearing the field keeps a second b() from recycling the same tracker twice.
    if (D != null) {
      D.recycle();
      D = null;
    }
  }

  public float t() {
    return z - v + x;
  }

  public float u() {
    return A - w + y;
  }

  public float v() {
    return B;
  }

  public float w() {
    return C;
  }

  // Feeds the tracker with screen coordinates, then restores the event's own offset
  private static void a(VelocityTracker tracker, MotionEvent event) {
    float deltaX = event.getRawX() - event.getX();
    float deltaY = event.getRawY() - event.getY();
    event.offsetLocation(deltaX, deltaY);
    tracker.addMovement(event);
    // Undone so the event keeps its own coordinates after the tracker has read it.
    event.offsetLocation(-deltaX, -deltaY);
  }
}
