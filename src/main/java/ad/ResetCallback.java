/*
 * Timer callback that, when the timer finishes, sets the processor's timer field to null and then
 * runs its cleanup; ticks do nothing.
 */
package ad;

import ads.timer.AnimationCallback;

public final class ResetCallback implements AnimationCallback {

    public final ActivityHolder processor;

    public ResetCallback(ActivityHolder processor) {
        this.processor = processor;
    }

    @Override
    public final void onFinished() {
        processor.timer = null;
        processor.cleanup();
    }

    @Override
    public final void onTick(long time) {
    }
}
