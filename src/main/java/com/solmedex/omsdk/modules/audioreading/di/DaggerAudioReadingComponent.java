/*
 * Implements the audio reading component. A Builder collects a module and an application
 * component, build checks that both were given, and initialization wraps the module's presenter in
 * a provider. The three inject methods delegate to no-op member injectors, so calling them sets no
 * fields on the activity.
 */
package com.solmedex.omsdk.modules.audioreading.di;

import com.solmedex.omsdk.di.ApplicationComponent;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingCropActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingTryActivity;
import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;

import dagger.internal.MembersInjectors;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAudioReadingComponent implements AudioReadingComponent {

    /**
     * DoubleCheck memoizes this provider, so the module's getModel is called at most once, on the
     * first get, and that result is reused after.
     */
    private Provider<AudioCropPresenter> modelProvider;


    public static Builder builder() {
        return new Builder();
    }

    private DaggerAudioReadingComponent(Builder builder) {
        // The private constructor is reachable only through Builder.build, which has already
        // rejected missing inputs.
        assert builder != null;
        initialize(builder);
    }

    private void initialize(final Builder builder) {

        this.modelProvider = DoubleCheck.provider(ModelFactory.create(builder.audioReadingModule));
    }

    @Override
    public void inject(AudioReadingActivity activity) {
        MembersInjectors.<AudioReadingActivity>noOp().injectMembers(activity);
    }

    @Override
    public void inject(AudioReadingTryActivity activity) {
        MembersInjectors.<AudioReadingTryActivity>noOp().injectMembers(activity);
    }

    @Override
    public void inject(AudioReadingCropActivity activity) {
        MembersInjectors.<AudioReadingCropActivity>noOp().injectMembers(activity);
    }


    public static final class Builder {
        private AudioReadingModule audioReadingModule;
        private ApplicationComponent appComponent;

        private Builder() {
        }

        public AudioReadingComponent build() {
            // Both inputs are required. Each missing one throws IllegalStateException naming its
            // class, and the module is checked first.
            if (audioReadingModule == null) {
                throw new IllegalStateException(AudioReadingModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerAudioReadingComponent(this);
        }

        public Builder audioReadingModule(AudioReadingModule audioReadingModule) {
            // The setter rejects null with a NullPointerException, so the null check in build only
            // catches a setter that was never called.
            this.audioReadingModule = Preconditions.checkNotNull(audioReadingModule);
            return this;
        }

        public Builder appComponent(ApplicationComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
