/*
 * Declares how an image result is delivered to a target. NONE refers to the singleton that
 * delivers it immediately, and HOLDER exposes a shared InstanceHolder.
 */
package app.transition;

import kotlin.coroutines.Continuation;

import image.ConsentVersion;

public interface Transition {
    // Shared holder instance exposed on the interface.
    final class InstanceHolder {
        static final InstanceHolder INSTANCE = new InstanceHolder();

        private InstanceHolder() { }
    }

    InstanceHolder HOLDER = InstanceHolder.INSTANCE;

    Transition NONE = NoneTransition.INSTANCE;

    Object apply(TransitionTarget transitionTarget, ConsentVersion image, Continuation continuation);
}
