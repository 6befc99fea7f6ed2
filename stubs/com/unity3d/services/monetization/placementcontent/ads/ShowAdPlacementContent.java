// Stand-in for the ads SDK, which is not served: show() logs the ad instead of showing one, and
// tells the listener that it started and finished.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {

	public ShowAdPlacementContent(String placementId) {
		super(placementId, "SHOW_AD");
	}

	/**
	 * Both callbacks run before show returns; the SDK reports them after the ad closes.
	 */
	public void show(Activity activity, IShowAdListener listener) {
		listener.onAdStarted(placementId);
		Log.i("UnityAds", "showed ad " + placementId);
		listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
	}
}
