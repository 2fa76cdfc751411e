/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: a highlight overlay
 * over the activity, shown once per label, one page per tap.
 */
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
