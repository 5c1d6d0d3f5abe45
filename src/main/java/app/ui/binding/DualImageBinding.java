/*
 * View binding for the dual_image layout. bind checks first_image, then second_image, then
 * content_layout under the root ConstraintLayout and returns a binding holding all three. It stops
 * at the first missing child and throws a NullPointerException with that child's resource name.
 * inflate creates the layout unattached, adds it to the parent if asked, and binds it.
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

public final class DualImageBinding implements ViewBinding {
    /**
     * Both root fields refer to the same view. getRoot returns the private one.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ConstraintLayout contentLayout;

    private DualImageBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull ConstraintLayout contentLayout
    ) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DualImageBinding bind(@NonNull View view) {
        int id;
        // The root is cast before the lookups, so a root of the wrong type fails with
        // ClassCastException before any child is checked.
        ConstraintLayout root = (ConstraintLayout) view;
        // Lookups run in a fixed order, and id always holds the resource being checked, so the
        // error names the first failure.
        id = R.id.first_image;
        ImageView firstImage = ViewBindings.findChildViewById(view, id);
        if (firstImage != null) {
            id = R.id.second_image;
            ImageView secondImage = ViewBindings.findChildViewById(view, id);
            if (secondImage != null) {
                id = R.id.content_layout;
                ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
                if (contentLayout != null) {
                    return new DualImageBinding(root, root, firstImage, secondImage, contentLayout);
                }
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id))
        );
    }

    @NonNull
    public static DualImageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The root is inflated against parent for its layout params, but attaching happens
        // separately so that bind receives the inflated root.
        View root = inflater.inflate(R.layout.dual_image, parent, false);
        if (attachToParent) {
            // A null parent together with attachToParent true fails here.
            parent.addView(root);
        }

        return bind(root);
    }
}
