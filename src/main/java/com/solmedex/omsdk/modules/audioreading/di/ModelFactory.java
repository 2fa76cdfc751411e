/*
 * Adapts AudioReadingModule to Dagger's Factory interface. Each get calls the module's getModel
 * and returns that presenter, and throws NullPointerException with the quoted message if the
 * module holds null.
 */
package com.solmedex.omsdk.modules.audioreading.di;

import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelFactory implements Factory<AudioCropPresenter> {
    private final AudioReadingModule module;

    public ModelFactory(AudioReadingModule module) {
        // This check runs only when assertions are enabled; otherwise a null module surfaces later
        // as a NullPointerException in provideModel.
        assert module != null;
        this.module = module;
    }

    @Override
    public AudioCropPresenter get() {
        return provideModel();
    }

    public AudioCropPresenter provideModel() {
        return Preconditions.checkNotNull(module.getModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AudioCropPresenter> create(AudioReadingModule module) {
        return new ModelFactory(module);
    }

}
