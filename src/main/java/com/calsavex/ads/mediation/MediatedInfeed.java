/*
 * Mediated ad for in-feed placements. It exposes its container's layout as the view
 * InfeedScrollListener works with and never reports headline mode. render centres the loaded
 * layout at a 300 by 250 size. If the placement is full width, it then scales the layout uniformly
 * to the screen width.
 */
package com.calsavex.ads.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.listeners.AdEventListener;
import com.calsavex.ads.placements.InfeedPlacement;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MediatedInfeed extends MediatedInlineAd implements InfeedAdInterface {

    public MediatedInfeed(JSONObject placementDataObject) {
        super(placementDataObject);
        this.adUnitType = AdUnitType.INFEED;
    }

    @Override
    public View getView() {
        // container is created in the preload's onAdLoaded callback, so calling this earlier
        // throws a NullPointerException.
        return this.container.getLayout();
    }

    @Override
    public boolean isHeadline() {
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void render(Context context) throws DioSdkInternalException {
        float scaleFactor;

        // adLayout exists only after a successful preload and is cleared by close; otherwise
        // listeners get onFailedToShow.
        if (adLayout == null) {
            AdEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
            return;
        }
        this.context = new WeakReference<>(context);

        beenRendered = true;

        RelativeLayout.LayoutParams adLayoutParams;
        try {
            // Params that are not RelativeLayout params fail the cast, and fresh match-parent
            // params are used instead.
            adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        } catch (Exception e) {
            adLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        adLayoutParams.setMargins(0,0,0,0);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adLayoutParams.width = AdUnit.getPxToDp(300);
        adLayoutParams.height = AdUnit.getPxToDp(250);

        adLayout.setLayoutParams(adLayoutParams);

        InfeedPlacement placement;
        try {
            // The sizing above has already been applied, so it stays even if this lookup fails;
            // any failure is rethrown as an internal exception at error level.
            placement = (InfeedPlacement) Controller.getInstance().getInlineSubPlacement(
                    this.getPlacementId(), AdUnitType.INFEED
            );
        } catch (Exception e) {
            throw new DioSdkInternalException(e, ErrorLevel.ErrorLevelError);
        }

        if (placement.isFullWidth()) {
            int screenWidth = Controller.getInstance().deviceDescriptor.getPxWidth();

            // Uses the converted 300 as the base width: with a screen width of 1080 and a
            // converted width of 900, the scale factor is 1.2 on both axes. Scaling keeps the
            // layout size and only changes how it is drawn.
            scaleFactor = screenWidth / (float) AdUnit.getPxToDp(300);

            adLayout.setScaleX(scaleFactor);
            adLayout.setScaleY(scaleFactor);
        }
    }
}
