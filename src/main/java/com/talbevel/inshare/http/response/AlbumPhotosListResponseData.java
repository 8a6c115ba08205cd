package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.beans.User;
import java.util.List;

/**
 * The photos one uploader (user, with the day) added to an album.
 */
public class AlbumPhotosListResponseData {
	/**
	 * All photos of one uploader and day; user says whose.
	 */
	private List<Photos> photos;
	private User user;

	public List<Photos> getPhotos() {
		return photos;
	}

	public User getUser() {
		return user;
	}

}
