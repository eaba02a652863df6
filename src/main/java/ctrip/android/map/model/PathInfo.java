package ctrip.android.map.model;

/** A planned route's length in metres and duration in seconds. */
public class PathInfo {
    public final float distance;
    public final float duration;

    public PathInfo(float distance, float duration) {
        this.distance = distance;
        this.duration = duration;
    }
}
