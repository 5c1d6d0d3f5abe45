/*
 * Base for ad units served through a mediation network. It keeps the placement JSON and a provider
 * chosen from its "displaymanager" field. It reports itself as not video and not rewarded, ignores
 * sound toggles and fires the impression beacon directly.
 */
package com.calsavex.ads.mediation;

import com.calsavex.ads.ads.AdUnit;

import org.json.JSONObject;

public abstract class MediatedAd extends AdUnit {
    protected JSONObject adData;
    protected MediatedAdProvider mediatedAdProvider;
    public MediatedAd(JSONObject placementDataObject) {
        super(placementDataObject);
        adData = placementDataObject;
        // The provider is null for unsupported display managers or when instantiation fails;
        // MediatedInlineAd.preload checks for that.
        mediatedAdProvider = MediatedAdProvider.factory(DisplayManager.fromValue(placementDataObject.optString("displaymanager")));
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    protected void callImpBeacons() {
        AdUnit.callBeacon(this.dioImpBeacon());
    }

    @Override
    public void toggleSound(boolean state) {}

    public boolean isRewarded() {
        return false;
    }
}
