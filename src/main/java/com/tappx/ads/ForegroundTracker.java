/*
 * Combines two signals into one visibility flag: whether the app has a started activity, and
 * whether the screen is on as reported by the screen monitor. Visibility is their logical AND, all
 * three flags start true, and listeners hear only when the combined value flips. The constructor
 * registers activity callbacks on the Application; the screen listener is kept in a field so it
 * stays reachable, since the monitor holds listeners only weakly.
 */
package com.tappx.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.lang.ref.WeakReference;
import java.util.Set;

public class ForegroundTracker {

  private final Set<VisibilityListener> visibilityListeners = new HashSet<VisibilityListener>();
  private boolean appVisible = true;
  private boolean screenOn = true;
  private boolean visible = true;

  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {

        // Weak, so a remembered activity is not kept alive here; only the most recently started
        // one is remembered.
        private WeakReference currentActivity = null;
        private boolean neverStarted = true;

        private void updateActivity(Activity activity) {
          currentActivity = activity != null ? new WeakReference(activity) : null;
          setAppVisible(currentActivity != null);
        }

        @Override
        public void onActivityStarted(Activity activity) {
          neverStarted = false;
          updateActivity(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
          if (currentActivity == null) {
            // A stop seen before any start, as when tracking began after that activity had
            // started, still marks the app hidden.
            if (neverStarted) {
              updateActivity(null);
            }
            return;
          }
          // Only stopping the remembered activity hides the app: A started, B started, then A
          // stopped leaves B current and the app visible.
          if (((Activity) currentActivity.get()) == activity) {
            updateActivity(null);
          }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
      };

  private final ScreenStateMonitor monitor;
  private final ScreenStateMonitor.ScreenStateListener screenListener =
      new ScreenStateMonitor.ScreenStateListener() {
        @Override
        public void onDeviceScreenStateChanged(boolean isScreenOn) {
          setScreenOn(isScreenOn);
        }
      };

  public ForegroundTracker(Context context, ScreenStateMonitor monitor) {
    Application application = (Application) context.getApplicationContext();
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    this.monitor = monitor;
    this.monitor.addListener(screenListener);
  }

  public void setScreenOn(boolean screenOn) {
    if (this.screenOn == screenOn) {
      return;
    }
    this.screenOn = screenOn;
    updateVisibility();
  }

  public void addListener(VisibilityListener listener) {
    synchronized (visibilityListeners) {
      visibilityListeners.add(listener);
    }
  }

  private void notifyListeners() {
    synchronized (visibilityListeners) {
      // Callbacks run while the set is being iterated under its lock, so a listener must not add
      // listeners from inside onVisibilityChanged.
      for (VisibilityListener listener : visibilityListeners) {
        listener.onVisibilityChanged(visible);
      }
    }
  }

  private void setAppVisible(boolean appVisible) {
    if (this.appVisible == appVisible) {
      return;
    }
    this.appVisible = appVisible;
    updateVisibility();
  }

  private void updateVisibility() {
    // Example: app visible with the screen off gives false; turning the screen on flips it to true
    // and notifies once.
    boolean newVisible = appVisible && screenOn;
    if (newVisible != visible) {
      visible = newVisible;
      notifyListeners();
    }
  }

  interface VisibilityListener {

    void onVisibilityChanged(boolean visible);
  }
}
