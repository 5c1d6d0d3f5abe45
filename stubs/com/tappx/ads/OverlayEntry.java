// Stand-in for the Tappx SDK's overlay entry (not in this build): its label.
package com.tappx.ads;

public class OverlayEntry {

    private final TextLabel label;

    public OverlayEntry(TextLabel label) {
        this.label = label;
    }

    public TextLabel getLabel() {
        return label;
    }
}
