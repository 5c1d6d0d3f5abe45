// Stand-in for the Open Measurement SDK (Display.io's build): the properties of a loaded media ad.
package com.iab.omid.library.displayio.adsession.media;

public class VastProperties {
    private final boolean skippable;
    private final float skipOffset;
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean autoPlay, Position position) {
        return new VastProperties(true, skipOffset, autoPlay, position);
    }

    /**
     * This stub accepts a null position. The OM SDK throws IllegalArgumentException ("Position is
     * null").
     */
    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(false, 0, autoPlay, position);
    }

    @Override
    public String toString() {
        return "skippable=" + skippable + (skippable ? " after " + skipOffset + " s" : "") + " autoPlay=" + autoPlay + " " + position;
    }
}
