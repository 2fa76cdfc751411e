/*
 * Component contract with one injection target, the application.
 */
package com.solmedex.omsdk.di;

import com.solmedex.omsdk.base.Dagger2Application;

public interface ApplicationComponent {
    void inject(Dagger2Application application);
}
