/*
 * View binding for the constraint_image layout. inflate builds the layout without attaching it,
 * adds it to the parent if asked, then calls bind. bind looks up content_layout, primary_image and
 * secondary_image under the root and stores them in final fields. If any of those children is
 * missing, bind throws a NullPointerException that names the missing resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConstraintImageBinding implements ViewBinding {
    /**
     * rootLayout and rootView hold the same root view passed to bind. getRoot returns the private
     * copy.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    private ConstraintImageBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage
    ) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ConstraintImageBinding bind(@NonNull View view) {
        int id;
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException.
        ConstraintLayout root = (ConstraintLayout) view;
        // id is set before each lookup so that the error message names the first child that was
        // not found.
        id = R.id.content_layout;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = R.id.primary_image;
            ImageView firstImage = ViewBindings.findChildViewById(view, id);
            if (firstImage != null) {
                id = R.id.secondary_image;
                ImageView secondImage = ViewBindings.findChildViewById(view, id);
                if (secondImage != null) {
                    return new ConstraintImageBinding(root, root, contentLayout, firstImage, secondImage);
                }
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id))
        );
    }

    @NonNull
    public static ConstraintImageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent with attachToParent false still lets the root take layout params from
        // parent, and the root itself is returned rather than the parent.
        View root = inflater.inflate(R.layout.constraint_image, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }

        return bind(root);
    }
}
