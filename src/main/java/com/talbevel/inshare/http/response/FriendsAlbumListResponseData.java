package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;
import java.util.List;

/**
 * A friend's album in the friends' albums list, with its members (purview 2 marks a public one).
 */
public class FriendsAlbumListResponseData extends AlbumListResponseData {
	/**
	 * Never assigned in this class, so it holds only what the reply filled in.
	 */
	private List<Users> users;

	public List<Users> getUsers() {
		return users;
	}

}
