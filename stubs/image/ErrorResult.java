// Stand-in for the image library's failed result: the error image, if any.
package image;

import android.graphics.drawable.Drawable;

public final class ErrorResult extends ConsentVersion {
    private final Drawable image;

    public ErrorResult(Drawable image) {
        this.image = image;
    }

    @Override
    public Drawable getImage() {
        return image;
    }
}
