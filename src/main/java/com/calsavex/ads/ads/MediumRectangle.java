/*
 * Builds medium rectangle ads as HTML infeed ads typed MEDIUMRECTANGLE; factory hands
 * AdUnitFactory the mediated constructor and createHtml, which returns null unless "subtype" is
 * "html".
 */
package com.calsavex.ads.ads;

import com.calsavex.ads.mediation.MediatedMediumRectangle;

import org.json.JSONObject;

public class MediumRectangle extends Infeed.InfeedHtml {
    public MediumRectangle(JSONObject adObj){
        super(adObj);
        this.adUnitType = AdUnitType.MEDIUMRECTANGLE;
    }

    private static AdUnit createHtml(JSONObject adObj){
        if(adObj.optString("subtype").equals("html")){
            return new MediumRectangle(adObj);
        }
        return null;
    }

    public static AdUnit factory(JSONObject adObj) {
        return AdUnitFactory.createWithMediationCheck(
                adObj,
                MediatedMediumRectangle::new,
                MediumRectangle::createHtml
        );
    }
}
