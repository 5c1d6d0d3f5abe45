/*
 * Places an in-feed ad into a host view group. bindTo fetches the ad for this container's request
 * id, renders it if it has not been rendered, sizes its view by placement and ad type, detaches it
 * from any old parent and makes it the group's only child. For headline ads it then walks up to
 * the nearest RecyclerView, at once if the group is attached or else when the ad view attaches,
 * and registers a scroll listener that holds the ad and its item position. The RecyclerView and
 * listener are kept in fields so that a later attach replaces the earlier listener.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.InfeedScrollListener;
import com.calsavex.ads.placements.InfeedPlacement;
import com.calsavex.ads.placements.Placement;

public class InfeedContainer extends InlineContainer {

	/**
	 * Set only by loadAd; a later bind with no ad keeps the earlier value.
	 */
	private AdUnit ad;

	private RecyclerView scrollRecyclerView;
	private RecyclerView.OnScrollListener scrollListener;

	public InfeedContainer(Placement placement, String requestId) {
		super(placement, requestId);
	}

	@Override
	public void bindTo(ViewGroup viewGroup)
	{
		super.bindTo(viewGroup);

		try {
			// A non-infeed ad throws and is only logged; ad then keeps its previous value.
			this.loadAd(placement.getAdRequestById(requestId).getAd(), viewGroup.getContext());
		} catch (DioSdkException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
		}

		if(this.ad != null && this.adView != null){

			ViewGroup.LayoutParams layoutParams;

			if(((InfeedPlacement)this.placement).isFullWidth()) {
				if (this.ad.isVideo()) {
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else {
					// Full-width non-video ads keep a 300:250 ratio, so a 1080 px wide device
					// gives 1080*250/300 = 900 px.
					int height = Controller.getInstance().deviceDescriptor.getPxWidth() * 250 / 300;
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				}
			} else {
				// Otherwise the fixed 300 by 250 size is converted with AdUnit.getPxToDp.
				layoutParams = new RelativeLayout.LayoutParams(AdUnit.getPxToDp(300), AdUnit.getPxToDp(250));
			}

			((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);

			this.adView.setLayoutParams(layoutParams);

			ViewGroup vp = (ViewGroup) this.adView.getParent();
			// A view can have only one parent, and addView would throw IllegalStateException if it
			// were still attached elsewhere.
			if (vp != null) {
				vp.removeView(this.adView);
			}

			if(viewGroup.getChildCount() > 0){
				viewGroup.removeAllViews();
			}

			viewGroup.addView(this.adView);

			if(((InfeedAdInterface)ad).isHeadline()){
				if (ViewCompat.isAttachedToWindow(viewGroup)) {
					this.attachScrollListener(viewGroup);
				} else {
					// wait until the view is attached before looking for the enclosing RecyclerView
					this.adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View view) {
							// The walk starts from the ad view here instead of the host group; the
							// cast requires the ad view to be a ViewGroup, and the listener
							// removes itself so it runs once.
							attachScrollListener((ViewGroup) view);
							view.removeOnAttachStateChangeListener(this);
						}

						@Override
						public void onViewDetachedFromWindow(View view) {
						}
					});
				}
			}
		}
	}

	/**
	 * A null ad returns silently, and an ad that is not an InfeedAdInterface throws. Rendering
	 * happens once per ad, and render or view failures are only printed.
	 */
	private void loadAd(AdUnit ad, Context context) throws DioSdkException
	{
		if(ad == null) {
			return;
		} else if(!(ad instanceof InfeedAdInterface)) {
			throw new DioSdkException("trying to load a non-infeed ad as infeed");
		}

		this.ad = ad;

		try {
			if(!ad.hasBeenRendered()) {
				this.ad.render(context);
			}

			this.adView = ((InfeedAdInterface)this.ad).getView();
		} catch (DioSdkInternalException | AdViewException e) {
			e.printStackTrace();
		}
	}

	private void attachScrollListener(ViewGroup viewGroup)
	{
		try {
			ViewGroup parent = (ViewGroup) viewGroup.getParent();
			ViewGroup child = viewGroup;

			// child tracks the RecyclerView's direct child, whose layout position the scroll
			// listener needs; reaching the root without a RecyclerView adds no listener.
			while (!(parent instanceof RecyclerView)) {
				if(parent == null) {
					return;
				}

				child = parent;
				parent = (ViewGroup) parent.getParent();
			}

			int position = ((RecyclerView)parent).getChildLayoutPosition(child);

			// A view with no adapter position gets no listener.
			if(position == RecyclerView.NO_POSITION) {
				return;
			}

			// Only one scroll listener is kept per container; the previous one is replaced.
			if (this.scrollRecyclerView != null && this.scrollListener != null) {
				this.scrollRecyclerView.removeOnScrollListener(this.scrollListener);
			}

			this.scrollListener = new InfeedScrollListener((InfeedAdInterface) this.ad, position);
			this.scrollRecyclerView = (RecyclerView) parent;

			(((RecyclerView)parent)).addOnScrollListener(this.scrollListener);
		} catch (Exception e) {

		}
	}
}
