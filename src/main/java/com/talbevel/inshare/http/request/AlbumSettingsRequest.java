package com.talbevel.inshare.http.request;

/**
 * Request body saving the settings of album albumsid. status: 0 open to friends, 1 private,
 * 2 public; the *_status fields switch the invite code, place and shooting time on (1) or off (0).
 */
public class AlbumSettingsRequest extends BaseRequest {
	private int albumsid;
	private String title;
	private String location;
	private int status;
	/**
	 * Sent even when it is 0, as every int field is; lat and lng are sent either way.
	 */
	private int location_status;
	/**
	 * Floats go out through String.valueOf: 31.2f is sent as "31.2", and an unset coordinate as
	 * "0.0".
	 */
	private float lat;
	private float lng;
	private int invite_code_status;
	private int shoot_status;
	/**
	 * shoot_begin and shoot_end are sent as given; null leaves that key out.
	 */
	private String shoot_begin;
	private String shoot_end;

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLocation_status(int location_status) {
		this.location_status = location_status;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public void setInvite_code_status(int invite_code_status) {
		this.invite_code_status = invite_code_status;
	}

	public void setShoot_status(int shoot_status) {
		this.shoot_status = shoot_status;
	}

	public void setShoot_begin(String shoot_begin) {
		this.shoot_begin = shoot_begin;
	}

	public void setShoot_end(String shoot_end) {
		this.shoot_end = shoot_end;
	}

}
