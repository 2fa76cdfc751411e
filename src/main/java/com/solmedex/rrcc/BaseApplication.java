package com.solmedex.rrcc;

import com.solmedex.omsdk.base.Dagger2Application;

/**
 * The app's Application, named in the manifest. instance is set in onCreate, before any screen
 * starts.
 */
public class BaseApplication extends Dagger2Application {
    public static BaseApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
