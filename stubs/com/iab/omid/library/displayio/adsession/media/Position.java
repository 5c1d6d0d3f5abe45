// Stand-in for the Open Measurement SDK (Display.io's build): where a media ad plays.
package com.iab.omid.library.displayio.adsession.media;

public enum Position {
    STANDALONE
}
