// Stand-in for the image library's request result (under the name the transitions import): the image it carries.
package image;

import android.graphics.drawable.Drawable;

public abstract class ConsentVersion {
    public abstract Drawable getImage();
}
