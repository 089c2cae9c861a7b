/*
 * Keeps one process-wide tracker that, once its lifecycleCallbacks object is registered for
 * activity events, remembers the last created activity and the currently resumed one through weak
 * references. It also forwards every lifecycle event to each non-null entry of its callbacks set.
 * resumedActivity is null between a pause and the next resume. Because the references are weak, a
 * non-null reference can still return null from get() once the activity has been collected.
 */
package com.elterio.carp;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public enum ActivityTracker {
    instance;

    /**
     * Set by PkxAudience.init once lifecycleCallbacks is registered. While it is false,
     * getInstance only logs and still returns the instance.
     */
    public static boolean initialized = false;
    public static final String TAG = ActivityTracker.class.getSimpleName();

    public static ActivityTracker getInstance() {
        if (!initialized) {
            Log.e(TAG, "no life cycle callbacks available, malfunction of some mediation SDK may be found");
        }
        return instance;
    }

    /**
     * Listeners that receive each forwarded event. As a HashSet, adding the same listener twice
     * forwards to it once, and iteration order need not match insertion order.
     */
    private final Set<ActivityLifecycleCallbacks> callbacks = new HashSet<>();

    private WeakReference<Activity> createdActivity = null;
    /**
     * Public and mutable: it points at an activity only from onActivityResumed until the next
     * onActivityPaused, and is null otherwise.
     */
    public WeakReference<Activity> resumedActivity = null;

    public final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The old reference object is cleared before it is replaced, so any code still holding
            // it gets null from get() instead of a stale activity.
            if (createdActivity != null) {
                createdActivity.clear();
                createdActivity = null;
            }
            createdActivity = new WeakReference<Activity>(activity);
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (resumedActivity != null) {
                resumedActivity.clear();
                resumedActivity = null;
            }
            resumedActivity = new WeakReference<Activity>(activity);
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // It clears on any pause without checking which activity paused, so a pause that
            // arrives after another activity's resume also drops that newer reference.
            if (resumedActivity != null) {
                resumedActivity.clear();
            }
            resumedActivity = null;
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityStopped(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleCallbacks cb : callbacks) {
                if (cb != null) {
                    cb.onActivityDestroyed(activity);
                }
            }
        }
    };
}
