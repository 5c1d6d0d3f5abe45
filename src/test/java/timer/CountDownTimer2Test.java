/*
 * Checks the pausable countdown timer. It reports the time left at each interval on its own
 * thread, calls a finish callback, keeps its remaining time across pause and start, and reaches
 * CANCELED on cancel. Ticks go to a CopyOnWriteArrayList because the timer thread writes while the
 * test thread reads, and a latch waits for the finish.
 */
package timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Test;

/** The pausable countdown: ticks on its timer thread, finishes, pauses and resumes where it stopped. */
public class CountDownTimer2Test {
    final List<Long> ticks = new CopyOnWriteArrayList<>();
    final CountDownLatch finished = new CountDownLatch(1);

    CountDownTimer2 timer(long millis, long interval) {
        return new CountDownTimer2(millis, interval, left -> {
            ticks.add(left);
            // The callbacks are Kotlin function types, so these Java lambdas must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        }, () -> {
            finished.countDown();
            return Unit.INSTANCE;
        });
    }

    @Test
    public void ticksThenFinishes() throws Exception {
        CountDownTimer2 timer = timer(200, 50);
        timer.start();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // 200 ms at 50 ms gives ticks at 150, 100 and 50 left: none at the start, and the finish
        // takes the place of a tick at 0.
        assertEquals(List.of(150L, 100L, 50L), ticks);
        assertEquals(CountDownTimer2.State.ENDED, timer.getState());
    }

    @Test
    public void pausesAndResumesWhereItStopped() throws Exception {
        CountDownTimer2 timer = timer(300, 50);
        timer.start();
        while (ticks.isEmpty()) Thread.sleep(5);
        timer.pause();
        assertEquals(CountDownTimer2.State.PAUSED, timer.getState());
        int seen = ticks.size();
        Thread.sleep(300);
        assertEquals(seen, ticks.size());
        timer.start();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // The full list, with no repeats or gaps, shows that start after pause resumed from the
        // remaining time rather than restarting at 300.
        assertEquals(List.of(250L, 200L, 150L, 100L, 50L), ticks);

        CountDownTimer2 cancelled = timer(300, 50);
        cancelled.start();
        cancelled.cancel();
        assertEquals(CountDownTimer2.State.CANCELED, cancelled.getState());
    }
}
