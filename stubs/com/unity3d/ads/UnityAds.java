// Stand-in for the ads SDK, which is not served: only the members that the app calls.
package com.unity3d.ads;

import com.unity3d.services.monetization.UnityMonetization;

public class UnityAds {

	/**
	 * The SDK also has ERROR and SKIPPED.
	 */
	public enum FinishState {
		COMPLETED
	}

	public static boolean isReady(String placementId) {
		return UnityMonetization.isReady(placementId);
	}
}
