package com.talbevel.inshare.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The same-image hint of an album (AlbumInfoResponseData.same_image_json, a JSON string
 * {"images":[...]}): the paths of the user's own photos, as the photo picker sent them in
 * images_json, that the server matched to the album. The picker is opened with it to offer them.
 * Passed as an extra, so it stays Serializable.
 */
public class ImageJson implements Serializable {
	/**
	 * Declared as ArrayList rather than List so the object stays Serializable when passed as an
	 * extra.
	 */
	private ArrayList<String> images;

	public ArrayList<String> getImages() {
		return images;
	}

}
