/*
 * Passes a loaded image or an error straight to the target, with no animation, through one shared
 * instance. apply returns Unit at once without suspending, and a result of any other type never
 * reaches the target.
 */
package app.transition;

import kotlin.coroutines.Continuation;

import image.ConsentVersion;
import image.ErrorResult;
import image.LoaderDelegate;

import kotlin.Unit;

public final class NoneTransition implements Transition {
    public static final NoneTransition INSTANCE = new NoneTransition();

    private NoneTransition() { }

    @Override
    public Object apply(TransitionTarget target, ConsentVersion image, Continuation continuation) {
        if (image instanceof LoaderDelegate) {
            target.onSuccess(((LoaderDelegate) image).getImage());
        } else if (image instanceof ErrorResult) {
            target.onError(image.getImage());
        }
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "tv.melsadex.coil.transition.NoneTransition";
    }
}
