// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings (not served by any registry).
package com.amap.api.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
