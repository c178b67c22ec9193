// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): no ad is ever loaded or shown.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

	public enum UnityAdsLoadError { NO_FILL }

	/** Answers every load with no fill, as a service without ads would. */
	public static void load(String placementId, IUnityAdsLoadListener listener) {
		// Every load fails here with NO_FILL and show does nothing, whereas the real SDK fetches
		// an ad and can show it.
		if (listener != null)
			listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad service in this build");
	}

	/** Nothing is loaded, so nothing is shown. */
	public static void show(Activity activity, String placementId, UnityAdsShowOptions options, Object showListener) {
	}
}
