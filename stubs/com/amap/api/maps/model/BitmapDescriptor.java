// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptor (not served by any
// registry): a marker picture, named by its drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
