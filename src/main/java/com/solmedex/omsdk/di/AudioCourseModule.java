package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.audiocourse.presenter.CoursewareDraftPresenter;

/**
 * Holds a draft presenter given at construction. The package-private getter is read by the provide
 * factory, so it returns that same instance every time.
 */
public class AudioCourseModule {
    CoursewareDraftPresenter audioCourse;
    public AudioCourseModule(CoursewareDraftPresenter audioCourse) {
        this.audioCourse = audioCourse;
    }
    CoursewareDraftPresenter getAudioCourse() {
        return audioCourse;
    }
}
