/*
 * View binding for the linear_pair layout, whose root is a RelativeLayout. bind finds
 * first_container and second_container under the root and stores them. Unlike the ConstraintLayout
 * bindings, it keeps no public rootView field. A missing child makes bind throw a
 * NullPointerException naming that resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearPairBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final LinearLayout firstContainer;

    @NonNull
    public final LinearLayout secondContainer;

    private LinearPairBinding(
            @NonNull RelativeLayout rootLayout,
            @NonNull LinearLayout firstContainer,
            @NonNull LinearLayout secondContainer
    ) {
        this.rootLayout = rootLayout;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LinearPairBinding bind(@NonNull View view) {
        int id;
        // id is set before each lookup so that the exception names the first container that was
        // not found.
        id = R.id.first_container;
        LinearLayout firstContainer = ViewBindings.findChildViewById(view, id);
        if (firstContainer != null) {
            id = R.id.second_container;
            LinearLayout secondContainer = ViewBindings.findChildViewById(view, id);
            if (secondContainer != null) {
                // The root is cast only after both lookups succeed. A root that is not a
                // RelativeLayout therefore fails with ClassCastException here, and only when both
                // children exist.
                return new LinearPairBinding((RelativeLayout) view, firstContainer, secondContainer);
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id))
        );
    }

    @NonNull
    public static LinearPairBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating without attaching still lets the root take layout params from parent, and bind
        // receives the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.linear_pair, parent, false);
        if (attachToParent) {
            // parent must be non-null if attachToParent is true.
            parent.addView(root);
        }

        return bind(root);
    }
}
