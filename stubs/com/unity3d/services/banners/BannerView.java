// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): an empty grey strip that
// holds the banner's place below the camera screen.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Shows a dark grey strip at the given dp size, never an ad, unlike the SDK banner.
 */
public class BannerView extends View {

	final int width, height;

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		width = (int) (size.width * density);
		height = (int) (size.height * density);
		setBackgroundColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** No ad service: the strip stays empty. */
	public void load() {
	}
}
