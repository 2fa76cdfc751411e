/*
 * Keeps a process-wide list of activities in the order they were created, used to finish them by
 * class, all but one class, or all at once. The bulk methods loop over a copy, because
 * finishActivity removes entries from the list during the loop.
 */
package com.solmedex.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first: each base activity pushes itself in onCreate and removes
 * itself in onDestroy.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Holds strong references; an entry leaves only through removeActivity.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    /** Takes the activity off the stack, finishing it too when finish is true. */
    public void removeActivity(Activity activity, boolean finish) {
        // An activity not in the list leaves it unchanged.
        activities.remove(activity);
        // Skips activities already finishing, so finish() is not called twice.
        if (finish && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Activity activity) {
        removeActivity(activity, true);
    }

    public void finishActivitiesOf(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class comparison: subclasses of cls do not match.
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllExcept(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class comparison, so instances of subclasses of cls are finished too.
            if (activity.getClass() != cls) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    public boolean hasActivity(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }
}
