// Stand-in for the Open Measurement SDK (Display.io's build): the user interactions of a media ad.
package com.iab.omid.library.displayio.adsession.media;

public enum InteractionType {
    CLICK
}
