package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Request body for a WeChat share page: its title and the picture shown, sent as a file.
 */
public class WXshareRequest extends BaseRequest {
	private String title;
	/**
	 * The only file field. A file deleted after setImage_file is dropped from the request without
	 * error.
	 */
	private File image_file;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Throws, and keeps no file, when the file is not there.
	 */
	public void setImage_file(File image_file) throws FileNotFoundException {
		if (!image_file.exists()) {
			throw new FileNotFoundException(image_file.getPath());
		}
		this.image_file = image_file;
	}

}
