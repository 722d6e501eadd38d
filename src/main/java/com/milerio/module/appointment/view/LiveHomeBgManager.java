/*
 * Exposes HomeLiveBgView to React Native as a native component: getName supplies the component
 * name, and createViewInstance builds a new view each time one is requested.
 */
package com.milerio.module.appointment.view;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class LiveHomeBgManager extends SimpleViewManager<HomeLiveBgView> {

  private final String TAG= "LiveHomeBgManager";
  private HomeLiveBgView homeLiveBgView;

  @Override
  protected HomeLiveBgView createViewInstance(ThemedReactContext reactContext) {
    // The field holds only the most recently created view.
    homeLiveBgView = new HomeLiveBgView(reactContext);
    return homeLiveBgView;
  }

  @Override
  public String getName() {
    return this.TAG;
  }
}
