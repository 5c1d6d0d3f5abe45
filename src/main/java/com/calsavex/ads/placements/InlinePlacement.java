/*
 * Routes each ad request to a sub-placement chosen by the unit type of the request's ad, once that
 * ad is known. Sub-placements for banner, infeed, medium rectangle and interscroller are created
 * at construction and share this placement's id and name.
 */
package com.calsavex.ads.placements;

import android.util.Log;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InlineContainer;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.request.AdRequest;

import java.util.HashMap;

public class InlinePlacement extends Placement implements InlinePlacementInterface {

    protected final HashMap<AdUnitType, InlinePlacementInterface> subPlacements;

    public InlinePlacement(final String id, final String name) {
        super(id, name);
        this.type = AdUnitType.INLINE;
        this.subPlacements =  new HashMap<>();
        initSubPlacements();
    }

    private void initSubPlacements() {
        subPlacements.put(AdUnitType.BANNER, new BannerPlacement(this.id, this.name));
        subPlacements.put(AdUnitType.INFEED, new InfeedPlacement(this.id, this.name));
        subPlacements.put(AdUnitType.MEDIUMRECTANGLE, new MediumRectanglePlacement(this.id, this.name));
        subPlacements.put(AdUnitType.INTERSCROLLER, new InterscrollerPlacement(this.id, this.name));
    }

    /**
     * Returns null for any unit type other than the four created in initSubPlacements.
     */
    public Placement getSubPlacement(AdUnitType adUnitType) {
        return (Placement) subPlacements.get(adUnitType);
    }

    public void loadInlineFromORTB(String bidResponse, OnORTBLoadListener listener) {
        this.newORTBRequest(bidResponse, listener);
    }

    @Override
    public InlineContainer getContainer(String requestId) {
        try {
            AdRequest adRequest = getAdRequestById(requestId);
            AdUnitType adUnitType = adRequest.getAd().getAdUnitType();
            InlinePlacementInterface placement = subPlacements.get(adUnitType);

            // The request is added to the sub-placement so that its getContainer can find it by
            // id. addAdRequest replaces any earlier entry with the same id.
            if (placement != null) {
                ((Placement) placement).addAdRequest(getAdRequestById(requestId));
                return placement.getContainer(requestId);
            }
            throw new DioSdkException("Unsupported ad unit for placement id: " + this.id);
        } catch (Exception e) {
            Log.e("DIO_SDK", "Error: " + e.getMessage());
            return null;
        }
    }
}
