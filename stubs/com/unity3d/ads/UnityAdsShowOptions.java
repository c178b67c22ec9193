// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): show options, none used.
package com.unity3d.ads;

/**
 * Holds no options, unlike the SDK class.
 */
public class UnityAdsShowOptions {
}
