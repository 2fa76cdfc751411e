/*
 * Declares the injection entry points this component offers, one inject overload per audio reading
 * activity; the caller's static type of the activity selects the overload.
 */
package com.solmedex.omsdk.modules.audioreading.di;

import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingCropActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingTryActivity;

public interface AudioReadingComponent {
    void inject(AudioReadingActivity activity);

    void inject(AudioReadingTryActivity activity);

    void inject(AudioReadingCropActivity activity);
}
