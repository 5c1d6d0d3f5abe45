package com.calsavex.ads.ads;

import com.calsavex.ads.mediation.MediatedBanner;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's banner unit: an infeed HTML ad of the banner type. */
public class Banner extends Infeed.InfeedHtml {
    public Banner(JSONObject adObj) {
        super(adObj);
        this.adUnitType = AdUnitType.BANNER;
    }

    public static AdUnit factory(JSONObject adObj) {
        return AdUnitFactory.createWithMediationCheck(adObj, MediatedBanner::new,
                obj -> obj.optString("subtype").equals("html") ? new Banner(obj) : null);
    }
}
