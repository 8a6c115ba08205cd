// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (not served by any
// registry). It calls no outside address: a reverse geocoding answers, later on the main thread and
// with code 0 (success), an address written from the coordinates it is given.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

	/** Coordinates in AMap's own (GCJ-02) system. */
	public static final String AMAP = "autonavi";
	/** Coordinates straight from GPS (WGS-84). */
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(new RegeocodeResult(
							new RegeocodeAddress(describe(query.getPoint()))), 0);
				}
			}
		});
	}

	/** e.g. "北纬31.2304度 东经121.4737度" */
	static String describe(LatLonPoint p) {
		return String.format(Locale.US, "%s%.4f度 %s%.4f度",
				p.getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(p.getLatitude()),
				p.getLongitude() >= 0 ? "东经" : "西经", Math.abs(p.getLongitude()));
	}
}
