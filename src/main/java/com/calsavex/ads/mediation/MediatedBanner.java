/*
 * Renders a mediated in-feed ad as a banner. It uses MediatedInfeed's loading, but its own render
 * sizes the layout to 320 by 50 and skips full-width scaling.
 */
package com.calsavex.ads.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.AdEventListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MediatedBanner extends MediatedInfeed {

    public MediatedBanner(JSONObject placementDataObject) {
        super(placementDataObject);
        this.adUnitType = AdUnitType.BANNER;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void render(Context context) throws DioSdkInternalException {
        // adLayout exists only after a successful preload and is cleared by close, so rendering at
        // any other time reports onFailedToShow instead.
        if (adLayout == null) {
            AdEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
            return;
        }
        // Held weakly so the ad does not keep the caller's context alive.
        this.context = new WeakReference<>(context);

        beenRendered = true;

        RelativeLayout.LayoutParams adLayoutParams;
        try {
            // Preload gives the layout RelativeLayout params; params of another type fail the
            // cast, and fresh match-parent params are used instead.
            adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        } catch (Exception e) {
            adLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        adLayoutParams.setMargins(0,0,0,0);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 320 and 50 pass through AdUnit.getPxToDp before being applied, replacing any size
        // set during preload.
        adLayoutParams.width = AdUnit.getPxToDp(320);
        adLayoutParams.height = AdUnit.getPxToDp(50);
        adLayout.setLayoutParams(adLayoutParams);
    }

}
