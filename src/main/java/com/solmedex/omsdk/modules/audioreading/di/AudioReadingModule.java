/*
 * Holds an AudioCropPresenter that the caller has already built and returns that same instance
 * from getModel.
 */
package com.solmedex.omsdk.modules.audioreading.di;

import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;

public class AudioReadingModule {

    AudioCropPresenter model;

    public AudioReadingModule(AudioCropPresenter model) {
        this.model = model;
    }

    AudioCropPresenter getModel() {
        return model;
    }

}
