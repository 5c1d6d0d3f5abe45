/*
 * Callback contract an ad reports to: shown, failed to show, clicked, closed, playback started and
 * completed, and sound toggled on or off.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public interface AdEventListener {
    void onShown(Ad ad);
    void onFailedToShow(Ad ad);
    void onClicked(Ad ad);
    void onClosed(Ad ad);
    void onAdCompleted(Ad ad);
    void onAdStarted(Ad ad);
    void onSoundToggle(boolean enabled);
}
