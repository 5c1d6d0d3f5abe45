/*
 * Checks when ForegroundTracker reports the app hiding or coming back. Lifecycle steps come from
 * Robolectric activity controllers, and screen broadcasts are sent through the host. Each reported
 * change is appended to changes (false for hidden, true for visible), so the list holds
 * transitions only and never repeats a state.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.zalnovik.heartsfree.AdExample;

/** The foreground tracker: the app is visible while an activity is started and the screen is on. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {
    private final List<Boolean> changes = new ArrayList<>();
    /**
     * setup() leaves the host started and resumed before any tracker is created.
     */
    private final ActivityController<AdExample.Host> app = Robolectric.buildActivity(AdExample.Host.class).setup();

    private void track() {
        // The tracker and its screen monitor are both built on the same host activity.
        new ForegroundTracker(app.get(), new ScreenStateMonitor(app.get())).addListener(changes::add);
    }

    private void screen(String action) {
        app.get().sendBroadcast(new Intent(action));
        // Gives the broadcast 50 ms to reach the monitor before the next step.
        AdExample.waitMs(50);
    }

    @Test
    public void activityStopAndStart() {
        track();
        app.pause().stop();
        app.restart().start().resume();
        assertEquals(List.of(false, true), changes);
    }

    @Test
    public void screenOffHidesTheAppUntilTheUserIsBack() {
        track();
        screen(Intent.ACTION_SCREEN_OFF);
        app.pause().stop();
        app.restart().start().resume();
        screen(Intent.ACTION_SCREEN_OFF);
        // Screen-off hides the app once. The stop, the restart and the second screen-off then add
        // nothing.
        assertEquals("nothing changes while the screen is off", List.of(false), changes);
        screen(Intent.ACTION_USER_PRESENT);
        // The second USER_PRESENT adds nothing because the app is already visible.
        screen(Intent.ACTION_USER_PRESENT);
        assertEquals(List.of(false, true), changes);
    }

    @Test
    public void onlyTheStartedActivityStoppingHidesTheApp() {
        track();
        // A second activity is started, so the first one stopping does not hide the app.
        ActivityController<AdExample.Host> other = Robolectric.buildActivity(AdExample.Host.class).setup();
        app.pause().stop();
        assertEquals("another activity is started", List.of(), changes);
        other.pause().stop();
        assertEquals(List.of(false), changes);
    }
}
