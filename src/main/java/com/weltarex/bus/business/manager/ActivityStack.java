/*
 * Keeps weak references to open activities so they can all be finished at once without this list
 * keeping them alive. All three methods synchronize on the class. Entries whose activity has
 * already been collected are skipped, and these methods never remove them.
 */
package com.weltarex.bus.business.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * activity栈，用于统一关闭activity
 */
public class ActivityStack {
    public static List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // Comparison is by identity, so registering the same activity twice keeps one entry.
        boolean isTheSame = false;
        for (WeakReference<Activity> w : activities) {
            if (w != null) {
                Activity a = w.get();
                if (a != null) {
                    if (a == activity) {
                        isTheSame = true;
                    }
                }
            }
        }
        if (!isTheSame) {
            activities.add(new WeakReference<Activity>(activity));
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> activityIter = activities.iterator();
        while (activityIter.hasNext()) {
            WeakReference<Activity> w = activityIter.next();
            if (w != null) {
                Activity a = w.get();
                if (a != null) {
                    if (a == activity) {
                        // Only live entries matching the activity are removed; cleared references
                        // stay in the list.
                        activityIter.remove();
                    }
                }
            }
        }
    }

    public static synchronized void finishAllActivities() {
        Iterator<WeakReference<Activity>> activityIter = activities.iterator();
        while (activityIter.hasNext()) {
            WeakReference<Activity> w = activityIter.next();
            if (w != null) {
                Activity a = w.get();
                if (a != null) {
                    // Removal goes through the iterator, since changing the list directly during
                    // the loop would throw ConcurrentModificationException.
                    activityIter.remove();
                    a.finish();
                }
            }
        }
    }
}
