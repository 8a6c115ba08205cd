// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptorFactory (not served by
// any registry).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
