package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Request body uploading one photo, image, to album albumsid. is_cover marks the album's cover,
 * status 1 the last photo of a batch of image_count; lat, lng and shoot_time come from its EXIF.
 */
public class UploadRequest extends BaseRequest {
	private int albumsid;
	/**
	 * Sent as a file part, so this request always goes out multipart once the image is set.
	 */
	private File image;
	private int is_cover;
	/**
	 * 1 only on the last photo of a batch; 0, the default, on every other.
	 */
	private int status;
	/**
	 * Always sent; "0" when unset.
	 */
	private int image_count;
	private String description;
	/**
	 * lat and lng are never left out; unset, they go out as "0.0".
	 */
	private float lat;
	private float lng;
	private String shoot_time;

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	/**
	 * Throws, and keeps no file, when the file is not there.
	 */
	public void setImage(File image) throws FileNotFoundException {
		if (!image.exists()) {
			throw new FileNotFoundException(image.getPath());
		}
		this.image = image;
	}

	public void setIs_cover(int is_cover) {
		this.is_cover = is_cover;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setImage_count(int image_count) {
		this.image_count = image_count;
	}

	public void setDescription(String description) {
		this.description = description;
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
