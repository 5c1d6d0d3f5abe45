package ad;

import ad.delivery.ErrorLogger;
import ads.timer.AnimationCallback;
import errors.ErrorType;

public final class TimeoutCallback implements AnimationCallback {

    public final ActivityHolder processor;

    public TimeoutCallback(ActivityHolder processor) {
        this.processor = processor;
    }

    /**
     * Cleanup runs before the timeout is reported and the processor fails. Ticks are ignored.
     */
    @Override
    public final void onTimeout() {
        processor.cleanup();
        ErrorLogger.instance.reportError(ErrorType.TIMEOUT);
        processor.fail(new VideoCloseController("Ad processing timeout"));
    }

    @Override
    public final void onTick(long time) {
    }
}
