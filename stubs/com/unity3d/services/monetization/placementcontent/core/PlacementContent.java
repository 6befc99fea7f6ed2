// Stand-in for the ads SDK, which is not served: a placement's content and its type.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {

	protected final String placementId;
	private final String type;

	public PlacementContent(String placementId, String type) {
		this.placementId = placementId;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
