/*
 * Implements D but declares no members of its own, so it overrides nothing.
 */
package app.ads;

import com.zalnenor.android.min.D;

public final class NoOpFeedAdCallback implements D {
}
