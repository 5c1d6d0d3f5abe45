/*
 * Supplies the fixed log tag VideoAdProcessor through a per-instance LogTag method reference to
 * getTag.
 */
package ad;

import logging.LogTag;

public final class VideoProcessorLogger {

    public final LogTag tagProvider;

    {
        tagProvider = VideoProcessorLogger::getTag;
    }

    public static final String getTag() {
        return "VideoAdProcessor";
    }
}
