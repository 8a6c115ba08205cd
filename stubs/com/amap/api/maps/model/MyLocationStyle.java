// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.MyLocationStyle (not served by any
// registry): how the user's own position would be marked.
package com.amap.api.maps.model;

public class MyLocationStyle {

	private BitmapDescriptor myLocationIcon;
	private int strokeColor;
	private float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
