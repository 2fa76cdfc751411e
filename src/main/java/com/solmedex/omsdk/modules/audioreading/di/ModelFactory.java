package com.solmedex.omsdk.modules.audioreading.di;

import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;

import dagger.internal.b;
import dagger.internal.c;

public final class ModelFactory implements b<AudioCropPresenter> {
    private final AudioReadingModule module;

    public ModelFactory(AudioReadingModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AudioCropPresenter b() {
        return provideModel();
    }

    /**
     * Returns whatever presenter the module holds. The message marks null as not allowed, so the
     * module must be built with a real presenter.
     */
    public AudioCropPresenter provideModel() {
        return c.a(module.getModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b<AudioCropPresenter> create(AudioReadingModule module) {
        return new ModelFactory(module);
    }

}
