/*
 * Medium-rectangle form of the mediated in-feed ad. render fixes the ad layout at 300 by 250,
 * passed through getPxToDp, and centres it in its parent with no margins. Without an ad layout it
 * reports a failure to show instead.
 */
package com.calsavex.ads.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MediatedMediumRectangle extends MediatedInfeed {

    public MediatedMediumRectangle(JSONObject jsonObject) {
        super(jsonObject);
        adUnitType = AdUnitType.MEDIUMRECTANGLE;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void render(Context context) throws DioSdkInternalException {
        // The failure path returns before context and beenRendered are set.
        if (adLayout == null) {
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }

            return;
        }

        this.context = new WeakReference<Context>(context);

        beenRendered = true;

        RelativeLayout.LayoutParams layoutParams;

        try {
            // Params that are not RelativeLayout params fail the cast and are replaced by
            // full-size params, whose size is then overridden below.
            layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        } catch (Exception e) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layoutParams.width = AdUnit.getPxToDp(300);
        layoutParams.height = AdUnit.getPxToDp(250);

        adLayout.setLayoutParams(layoutParams);
    }
}
