/*
 * Groups static dispatch methods for ad start, ad completion and sound toggle events, each taking
 * an AdEventListener with an ad or a sound flag.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public abstract class AdEventDispatcher {

    public static void dispatchAdStarted(AdEventListener eventListener, Ad ad) {}

    public static void dispatchAdCompleted(AdEventListener eventListener, Ad ad) {}

    public static void dispatchSoundToggle(AdEventListener eventListener, boolean active) {}
}
