// Stand-in for the FeedAd SDK's numbering of serial queues.
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

final class QueueRegistry {
    final AtomicInteger counter = new AtomicInteger();
}
