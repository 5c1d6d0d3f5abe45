/*
 * View binding for the seek_bar layout, whose root is a LinearLayout. bind finds first_text,
 * second_text and seek_bar under the root in that order and stores them in final fields. The first
 * missing child makes bind throw a NullPointerException with its resource name. inflate creates
 * the layout unattached, adds it to the parent if asked, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SeekBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final SeekBar seekBar;

    private SeekBarBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull TextView firstText,
            @NonNull TextView secondText,
            @NonNull SeekBar seekBar
    ) {
        this.rootLayout = rootLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SeekBarBinding bind(@NonNull View view) {
        int id;
        // id holds each child's resource as it is looked up, so the error message names the first
        // one that is absent.
        id = R.id.first_text;
        TextView firstText = ViewBindings.findChildViewById(view, id);
        if (firstText != null) {
            id = R.id.second_text;
            TextView secondText = ViewBindings.findChildViewById(view, id);
            if (secondText != null) {
                id = R.id.seek_bar;
                SeekBar seekBar = ViewBindings.findChildViewById(view, id);
                if (seekBar != null) {
                    // The root is cast only after all three lookups succeed. A root of another
                    // type therefore fails with ClassCastException here rather than earlier.
                    return new SeekBarBinding((LinearLayout) view, firstText, secondText, seekBar);
                }
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id))
        );
    }

    @NonNull
    public static SeekBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The root is inflated against parent for its layout params but not attached, so bind
        // receives the inflated root itself.
        View root = inflater.inflate(R.layout.seek_bar, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }

        return bind(root);
    }
}
