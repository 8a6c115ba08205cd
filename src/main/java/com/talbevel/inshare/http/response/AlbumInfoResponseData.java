package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;
import java.io.Serializable;
import java.util.List;

/**
 * The page data of one album. userid is its owner; status 0 open to friends, 1 private, 2 public;
 * in_album 1 when the user is a member, collection 1 when the user collected it; same_image_json is
 * a JSON string (an ImageJson) hinting at the user's photos shot with the album's. Passed to the
 * settings screen as an extra, so it stays Serializable.
 */
public class AlbumInfoResponseData implements Serializable {
	/**
	 * No serialVersionUID is declared, so adding or changing a field changes the computed one.
	 */
	private int userid;
	private int albumsid;
	private String title;
	private String invite_code;
	private String invite_code_up;
	/**
	 * 1 on, 0 off, as in AlbumSettingsRequest.
	 */
	private int invite_code_status;
	private int collection;
	private String created_time;
	private String location;
	private int location_status;
	private float lat;
	private float lng;
	private int image_count;
	private String cover;
	/**
	 * Serialized with the rest, so Users and every list element must be Serializable, or passing
	 * this as an extra throws.
	 */
	private List<Users> users;
	private int request_count;
	private int update_count;
	private int in_album;
	private int is_friend_album;
	/**
	 * A JSON string, not an object: parse it as an ImageJson before use.
	 */
	private String same_image_json;
	/**
	 * Same codes as the status sent by CreateAlbumRequest and AlbumSettingsRequest.
	 */
	private int status;
	private int shoot_status;
	private String shoot_begin;
	private String shoot_end;

	public int getUserid() {
		return userid;
	}

	public int getAlbumsid() {
		return albumsid;
	}

	public String getTitle() {
		return title;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public String getInvite_code_up() {
		return invite_code_up;
	}

	public int getInvite_code_status() {
		return invite_code_status;
	}

	public int getCollection() {
		return collection;
	}

	public String getCreated_time() {
		return created_time;
	}

	public String getLocation() {
		return location;
	}

	public int getLocation_status() {
		return location_status;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	public int getImage_count() {
		return image_count;
	}

	public String getCover() {
		return cover;
	}

	public List<Users> getUsers() {
		return users;
	}

	public int getRequest_count() {
		return request_count;
	}

	public int getUpdate_count() {
		return update_count;
	}

	public int getIn_album() {
		return in_album;
	}

	public int getIs_friend_album() {
		return is_friend_album;
	}

	public String getSame_image_json() {
		return same_image_json;
	}

	public int getStatus() {
		return status;
	}

	public int getShoot_status() {
		return shoot_status;
	}

	public String getShoot_begin() {
		return shoot_begin;
	}

	public String getShoot_end() {
		return shoot_end;
	}

}
