// Stand-in for the ads SDK, which is not served: nothing is ready before initialize, and after it
// every placement holds an ad that shows at once.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {

	private static boolean initialized;

	/**
	 * The listener is never called here, unlike the SDK, which reports to it.
	 */
	public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
		initialized = true;
	}

	public static boolean isReady(String placementId) {
		return initialized;
	}

	public static PlacementContent getPlacementContent(String placementId) {
		return initialized ? new ShowAdPlacementContent(placementId) : null;
	}
}
