/*
 * View binding for the image_text layout. bind finds logo_image and title_text under the root
 * ConstraintLayout and keeps them, with the root, in final fields. If either child is absent, bind
 * throws a NullPointerException naming it. inflate creates the layout unattached, adds it to the
 * parent if asked, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding implements ViewBinding {
    /**
     * rootLayout and rootView are set from the same root view. getRoot returns rootLayout.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView titleText;

    private ImageTextBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView logoImage,
            @NonNull TextView titleText
    ) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.logoImage = logoImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View view) {
        int id;
        // A root that is not a ConstraintLayout fails with ClassCastException before the children
        // are looked up.
        ConstraintLayout root = (ConstraintLayout) view;
        // id tracks the child currently being looked up, so the error message can name the one
        // that is missing.
        id = R.id.logo_image;
        ImageView logoImage = ViewBindings.findChildViewById(view, id);
        if (logoImage != null) {
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                return new ImageTextBinding(root, root, logoImage, titleText);
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id))
        );
    }

    @NonNull
    public static ImageTextBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The false flag keeps inflate from returning the parent, while parent still supplies the
        // layout params.
        View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }

        return bind(root);
    }
}
