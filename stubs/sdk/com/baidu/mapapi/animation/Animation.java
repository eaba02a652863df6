package com.baidu.mapapi.animation;

/** Stand-in for the Baidu Map SDK's marker Animation: its duration, repeat count and listener. */
public abstract class Animation {
    long duration;
    int repeatCount;
    AnimationListener listener;

    public enum RepeatMode {
        RESTART
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The mode is ignored in this stub, unlike the Baidu Map SDK, which keeps it.
     */
    public void setRepeatMode(RepeatMode mode) {
    }

    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public long getDuration() {
        return duration * (repeatCount + 1);
    }

    public AnimationListener getListener() {
        return listener;
    }
}
