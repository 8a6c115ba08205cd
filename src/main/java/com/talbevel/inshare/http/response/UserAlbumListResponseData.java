package com.talbevel.inshare.http.response;

/**
 * A member of an album: status 0 a member, 1 asked to join and awaits the owner's approval;
 * gender 1 male, 2 female.
 */
public class UserAlbumListResponseData extends UserContactResponseData {
	private int gender;
	/**
	 * Pending requests (1) arrive in the same list as members (0).
	 */
	private int status;

	public int getGender() {
		return gender;
	}

	public int getStatus() {
		return status;
	}

}
