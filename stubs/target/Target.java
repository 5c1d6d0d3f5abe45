// Stand-in for the image library's target, which a transition hands the result image to.
package target;

import android.graphics.drawable.Drawable;

public interface Target {
    void onSuccess(Drawable result);

    void onError(Drawable error);
}
