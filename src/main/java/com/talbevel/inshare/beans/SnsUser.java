package com.talbevel.inshare.beans;

/**
 * A Sina Weibo user as its friends API gives it (also used for Tencent Weibo friends and the
 * InShare users found among them).
 */
public class SnsUser {
	/**
	 * id is a long, unlike the int ids of InShare's own users (Users.userid).
	 */
	private long id;
	private String screen_name;
	private String name;
	private String profile_image_url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	/**
	 * The setters let Tencent Weibo friends and InShare users be filled into this one type for
	 * SnsUserListAdapter.
	 */
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

}
