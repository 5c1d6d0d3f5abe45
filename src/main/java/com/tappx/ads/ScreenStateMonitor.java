/*
 * Tracks screen state from system broadcasts and tells weakly held listeners when it changes. The
 * receiver is registered when a listener is added and unregistered once removeListener leaves the
 * list empty; unlocking (user present) counts as on and screen off as off. State starts at -1,
 * which is neither stored value, yet isScreenOn reports it as on, so the first broadcast of either
 * kind always notifies.
 */
package com.tappx.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenStateMonitor {

  private final Context context;
  private final BroadcastReceiver receiver;
  private int state = -1;

  /**
   * Callers must keep their own strong reference to a listener; cleared entries are pruned during
   * notify and remove.
   */
  private final List<WeakReference<ScreenStateListener>> listeners =
      new ArrayList<WeakReference<ScreenStateListener>>();

  private boolean registered = false;

  public ScreenStateMonitor(Context context) {
    this.context = context.getApplicationContext();

    receiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            if (intent == null) {
              return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
              setScreenOn(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
              setScreenOn(false);
            }
          }
        };
  }

  private void unregister() {
    if (!registered) {
      return;
    }
    registered = false;
    context.unregisterReceiver(receiver);
  }

  private void notifyListeners() {
    synchronized (this) {
      Iterator<WeakReference<ScreenStateListener>> i = listeners.iterator();
      while (i.hasNext()) {
        ScreenStateListener listener = i.next().get();
        if (listener == null) {
          i.remove();
          continue;
        }
        listener.onDeviceScreenStateChanged(isScreenOn());
      }
    }
  }

  public boolean isScreenOn() {
    return state != 0;
  }

  private void setScreenOn(boolean screenOn) {
    int newState = screenOn ? 1 : 0;
    if (newState == state) {
      return;
    }
    this.state = newState;
    notifyListeners();
  }

  public void removeListener(ScreenStateListener listener) {
    synchronized (this) {
      Iterator<WeakReference<ScreenStateListener>> i = listeners.iterator();
      while (i.hasNext()) {
        ScreenStateListener l = i.next().get();
        // Every matching entry is removed, so a listener added twice goes in one call.
        if (l == null || l.equals(listener)) {
          i.remove();
        }
      }
      // Cleared entries were pruned in the loop above, so garbage-collected listeners do not keep
      // the receiver registered past this point.
      if (listeners.isEmpty()) {
        unregister();
      }
    }
  }

  public void addListener(ScreenStateListener listener) {
    synchronized (this) {
      listeners.add(new WeakReference<ScreenStateListener>(listener));
      register();
    }
  }

  private void register() {
    if (registered) {
      return;
    }
    registered = true;

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);

    // API level 33 and above use the registerReceiver overload that takes an export flag.
    if (Build.VERSION.SDK_INT >= 33) {
      int RECEIVER_EXPORTED = 2;
      context.registerReceiver(receiver, filter, RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }

  public interface ScreenStateListener {
    public void onDeviceScreenStateChanged(boolean isScreenOn);
  }
}
