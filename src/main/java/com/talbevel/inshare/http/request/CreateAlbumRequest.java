package com.talbevel.inshare.http.request;

/**
 * Request body for a new album. status: 0 open to friends, 1 private, 2 public; lat and lng
 * are the place's coordinates; shoot_time the photos' shooting date.
 */
public class CreateAlbumRequest extends BaseRequest {
	private String title;
	private String location;
	/**
	 * Unset means 0, open to friends.
	 */
	private int status;
	/**
	 * lat and lng are always sent; unset, they go out as "0.0".
	 */
	private float lat;
	private float lng;
	/**
	 * Left out of the request while null.
	 */
	private String shoot_time;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public void setShoot_time(String shoot_time) {
		this.shoot_time = shoot_time;
	}

}
