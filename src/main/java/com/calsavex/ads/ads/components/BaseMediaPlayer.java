/*
 * Base for ad media players: it holds the expected ad duration, start, completion and error
 * listener lists, and a map from event names to beacon URL lists set through setEvents. Playback
 * milestones go through signalEventOnce, which sends each event's beacons at most once until stop
 * clears the record. Progress comes from the inner Timer, a countdown that on each 20 ms tick
 * reads the subclass's playback position and passes elapsed whole seconds to its listeners.
 * initTimer must run before addProgressEventsHandler, which uses the timer it creates.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.exceptions.DIOError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMediaPlayer {
    protected Timer timer;
    protected double duration;

    protected final ArrayList<OnCompletionListener> onCompletionListeners = new ArrayList<>();
    protected final ArrayList<OnStartListener> onStartListeners = new ArrayList<>();
    protected final ArrayList<OnErrorListener> onErrorListeners = new ArrayList<>();
    private HashMap events = new HashMap();
    protected final HashMap<String, Boolean> signaledOnce = new HashMap<>();
    protected boolean isStarted = false;

    public BaseMediaPlayer(double duration) {
        this.duration = duration;
    }

    public void addOnCompleteListener(OnCompletionListener listener) {
        onCompletionListeners.add(listener);
    }
    public void addOnErrorListener(OnErrorListener listener) {
        onErrorListeners.add(listener);
    }
    public void addOnStartListener(OnStartListener listener) {
        onStartListeners.add(listener);
    }

    /**
     * Marks are whole seconds, compared with the elapsed seconds the Timer passes to onTick; for a
     * 30.0 s ad, midpoint is 15, firstQuartile 7 and thirdQuartile 21 (7 times 3). Ticks arrive
     * every 20 ms, so one second matches about fifty times, and signalEventOnce keeps each beacon
     * to a single send. Under 4 s, firstQuartile is 0 and matches on the first tick.
     */
    protected void addProgressEventsHandler() {
        int midpoint = (int) Math.floor(duration / 2);
        int firstQuartile = (int) Math.floor(duration / 4);
        int thirdQuartile = firstQuartile * 3;

        this.timer.addListener(
                new TimerListener() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onTick(int millisUntilFinished) {
                        if (millisUntilFinished == midpoint) {
                            signalEventOnce("midpoint");
                        }
                        if (millisUntilFinished == firstQuartile) {
                            signalEventOnce("firstQuartile");
                        }
                        if (millisUntilFinished == thirdQuartile) {
                            signalEventOnce("thirdQuartile");
                        }
                    }
                }
        );
    }

    /**
     * Sent once per player until stop clears the record.
     */
    public void impressed() {
        this.signalEventOnce("impressionEvent");
    }

    public abstract boolean isPlaying();

    protected abstract boolean isViewable();

    /**
     * Any old timer is cancelled and emptied so its progress handlers stop firing next to the new
     * ones. The new timer is built but not started; 30.5 s becomes 30500 ms.
     */
    protected void initTimer(double duration) {
        this.duration = duration;
        if (timer != null) {
            timer.cancel();
            timer.removeListeners();
        }
        timer = new Timer((long) (duration * 1000));
    }

    /**
     * The start beacon goes out once, but the start listeners run on every call.
     */
    protected void notifyStarted() {
        signalEventOnce("start");

        for (OnStartListener listener : onStartListeners) {
           listener.onStart();
        }
    }
    /**
     * As with start, the beacon is sent once while the listeners run on every call.
     */
    protected void onPlayerComplete() {
        signalEventOnce("complete");

        // A copy is walked, as listeners remove themselves (or stop the player) inside onComplete.
        for (OnCompletionListener listener : new ArrayList<>(onCompletionListeners)) {
            listener.onComplete();
        }
    }
    public void removeOnCompleteListener(OnCompletionListener listener) {
        onCompletionListeners.remove(listener);
    }
    public void setEvents(HashMap<String, ArrayList<String>> events) {
        this.events = events;
    }

    /**
     * Unlike signalEventOnce, this sends on every call and skips unknown event names. Only URLs
     * that contain Controller.uri, for events in VideoEvents.IN_VIEW_EVENTS, get an in_view flag
     * of 1 or 0 from isViewable. Only the local copy of each URL changes; the stored list does
     * not.
     */
    public void signalEvent(String event) {
        List<String> signals = (List<String>) events.get(event);

        if (signals != null) {
            for (String signal : signals) {
                if (signal.contains(Controller.uri) && VideoEvents.IN_VIEW_EVENTS.contains(event)) {
                    signal += "&in_view=" + (this.isViewable() ? 1 : 0);
                }
                AdUnit.callBeacon(signal);
            }
        }
    }

    /**
     * Synchronized so the check, the put and the send run as one step; the first call for a name
     * wins.
     */
    protected synchronized void signalEventOnce(String event) {
        if (!signaledOnce.containsKey(event)) {
            signaledOnce.put(event, true);
            signalEvent(event);
        }
    }

    /**
     * events.clear empties the map object handed to setEvents, so the caller's map is emptied as
     * well. With timer null, initTimer must run again before progress handlers can be added.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        onStartListeners.clear();
        onCompletionListeners.clear();
        onErrorListeners.clear();
        events.clear();
        signaledOnce.clear();
    }
    public abstract void pause();
    public abstract void resume();
    public abstract void prepareMediaPlayer(Context context, Uri uri, OnMediaPlayerPreparedListener listener);
    public abstract double getMediaDuration();
    public abstract int getCurrentPosition();

    public static abstract class OnCompletionListener {
        public abstract void onComplete();
    }

    public static abstract class OnStartListener {
        public abstract void onStart();
    }

    public static abstract class OnErrorListener {
        public abstract void onError(DIOError error);
    }

    public static abstract class OnMediaPlayerPreparedListener {
        public abstract void onMediaPlayerPrepared();
        public abstract void onMediaPlayerPreparedError(DIOError error);
    }
    /**
     * Inner class so its ticks can use the outer player's isPlaying and getCurrentPosition;
     * remainingTime is where resume restarts counting.
     */
    public class Timer {
        ArrayList listeners = new ArrayList();
        private CountDownTimer countDownTimer;
        long totalDuration;
        long remainingTime;

        public Timer(long duration) {
            totalDuration  = duration;
            remainingTime = totalDuration;
            createCountDownTimer();
        }

        void createCountDownTimer() {
            countDownTimer = new CountDownTimer(remainingTime, 20) {
                @Override
                public void onFinish() {
                    for (Object listener: listeners) {
                        ((TimerListener) listener).onFinish();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // pause here resolves to Timer.pause, which cancels this countdown while the
                    // player is not playing; the current tick still runs to its end.
                    if (!isPlaying()) {
                        pause();
                    }
                    try {
                        // Remaining time follows the player position rather than the countdown: a
                        // total of 30000 and a position of 12480 give 17520. If getCurrentPosition
                        // throws, the countdown's own value is kept.
                        Long delta = (long)getCurrentPosition();
                        millisUntilFinished = totalDuration - delta;
                    } catch (Exception e) {}

                    remainingTime = millisUntilFinished;

                    // (30000 - 17520) / 1000 is 12.48, floored to 12; this elapsed-seconds value
                    // is what listeners receive as millisUntilFinished.
                    int elapsedTime = (int) Math.floor((totalDuration - millisUntilFinished) / 1000.0);

                    for (Object listener: listeners) {
                        ((TimerListener) listener).onTick(elapsedTime);
                    }

                }
            };
        }

        public void addListener(TimerListener listener) {
            listeners.add(listener);
        }
        public void cancel() {
            countDownTimer.cancel();
        }
        public void pause() {
            countDownTimer.cancel();
        }

        public void removeListeners() {
            listeners.clear();
        }

        /**
         * A fresh countdown is built from remainingTime, because restarting a cancelled
         * CountDownTimer would count the full original span again.
         */
        public void resume() {
            if (countDownTimer!=null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            createCountDownTimer();
            start();
        }

        public void start() {
            countDownTimer.start();
        }

    }
    /**
     * onTick receives the elapsed whole seconds computed by Timer.
     */
    public static abstract class TimerListener {
        public abstract void onFinish();
        public abstract void onTick(int millisUntilFinished);
    }

}
