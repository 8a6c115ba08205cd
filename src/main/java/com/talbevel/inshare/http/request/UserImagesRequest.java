/*
 * BaseRequest subclass holding images_json as a String; nothing here builds or checks its JSON.
 */
package com.talbevel.inshare.http.request;

public class UserImagesRequest extends BaseRequest {
	private String images_json;

	public String getImages_json() {
		return images_json;
	}

	public void setImages_json(String images_json) {
		this.images_json = images_json;
	}

}
