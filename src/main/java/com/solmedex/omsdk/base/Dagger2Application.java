/*
 * Builds the dependency component once in onCreate after super.onCreate(), injects the application
 * into it, and hands it out through getComponent, which returns null before onCreate has run.
 */
package com.solmedex.omsdk.base;

import android.app.Application;

import com.solmedex.omsdk.di.ApplicationComponent;
import com.solmedex.omsdk.di.DaggerApplicationComponent;

public class Dagger2Application extends Application {
  ApplicationComponent component;

  @Override
  public void onCreate() {
    super.onCreate();

    component = DaggerApplicationComponent.builder()
        .build();

    component.inject(this);
  }

  public ApplicationComponent getComponent() {
    return component;
  }
}
