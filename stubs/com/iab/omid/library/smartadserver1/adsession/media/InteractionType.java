// Stand-in for the Open Measurement SDK (the IAB OM SDK build the display SDK bundles, com.iab.omid.library.smartadserver1):
// how the user acted on the ad.
package com.iab.omid.library.smartadserver1.adsession.media;

public enum InteractionType { CLICK, INVITATION_ACCEPTED }
