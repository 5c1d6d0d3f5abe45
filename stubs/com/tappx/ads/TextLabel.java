// Stand-in for the Tappx SDK's text label of an ad (not in this build); null text is no text yet.
package com.tappx.ads;

public class TextLabel {

    private String text;

    public TextLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
