// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): an empty grey strip that
// holds the banner's place below the camera screen.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class BannerView extends View {

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setBackgroundColor(Color.DKGRAY);
	}

	/** No ad service: the strip stays empty. */
	public void load() {
	}
}
