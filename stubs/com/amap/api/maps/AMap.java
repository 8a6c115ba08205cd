// Stand-in for the AMap 3D map SDK's com.amap.api.maps.AMap (not served by any registry): keeps the
// camera position and the settings it is given; nothing is drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;

	AMap() {
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	/**
	 * Only stored; the real map shows location.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
