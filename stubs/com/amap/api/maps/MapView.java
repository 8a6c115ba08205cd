// Stand-in for the AMap 3D map SDK's com.amap.api.maps.MapView (not served by any registry): a view
// that draws no map and loads no tiles; its AMap only keeps what the app sets on it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new AMap();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map = null;
	}

	/** Null before onCreate, as with a map not yet created. */
	public AMap getMap() {
		return map;
	}
}
