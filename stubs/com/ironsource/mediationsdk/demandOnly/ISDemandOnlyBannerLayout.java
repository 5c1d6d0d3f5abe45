// Stand-in for the ironSource SDK's demand-only banner layout: the view a banner loads into, with its listener.
package com.ironsource.mediationsdk.demandOnly;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout
{
	public final ISBannerSize size;
	private ISDemandOnlyBannerListener listener;

	public ISDemandOnlyBannerLayout(Context context, ISBannerSize size)
	{
		super(context);
		this.size = size;
	}

	public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }
	public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener value) { listener = value; }
}
