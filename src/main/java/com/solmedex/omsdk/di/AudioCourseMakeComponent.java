package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.audiocourse.activity.AudioCourseMakeActivity;
import com.solmedex.omsdk.modules.audiocourse.presenter.CoursewareDraftPresenter;

/**
 * Component contract that injects the audio course activity and hands out the draft presenter it
 * holds.
 */
public interface AudioCourseMakeComponent {
    void inject(AudioCourseMakeActivity activity);
    CoursewareDraftPresenter getAudioCourse();
}
