// Stand-in for the Tappx SDK's extras of an HTML ad (not in this build): its label.
package com.tappx.ads;

public class HtmlAdExtras {

    private final TextLabel label;

    public HtmlAdExtras(TextLabel label) {
        this.label = label;
    }

    public TextLabel getLabel() {
        return label;
    }
}
