/*
 * Ends ad processing when its timer finishes. It cleans up the processor, reports
 * VastError.TIMEOUT through ErrorLogger, then fails the processor with a VideoCloseController
 * carrying a timeout message; ticks are ignored.
 */
package ad;

import ad.delivery.ErrorLogger;
import ads.timer.AnimationCallback;
import vast.VastError;

public final class TimeoutCallback implements AnimationCallback {

    public final ActivityHolder processor;

    public TimeoutCallback(ActivityHolder processor) {
        this.processor = processor;
    }

    @Override
    public final void onFinished() {
        processor.cleanup();
        ErrorLogger.INSTANCE.reportError(VastError.TIMEOUT);
        processor.fail(new VideoCloseController("Ad processing timeout"));
    }

    @Override
    public final void onTick(long time) {
    }
}
