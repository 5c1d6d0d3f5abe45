// Stand-in for the image library's successful result (under the name the transitions import).
package image;

import android.graphics.drawable.Drawable;

public final class LoaderDelegate extends ConsentVersion {
    private final Drawable image;

    public LoaderDelegate(Drawable image) {
        this.image = image;
    }

    @Override
    public Drawable getImage() {
        return image;
    }
}
