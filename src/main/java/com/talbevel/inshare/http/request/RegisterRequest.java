package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Request body registering account with its verification code; origin_image is the optional
 * avatar, sent as a file.
 */
public class RegisterRequest extends CheckVerCodeRequest {
	private String nickname;
	private String password;
	private String repassword;
	/**
	 * Once set, the request goes out multipart. If the file is gone when toRequestParams runs, it
	 * is dropped.
	 */
	private File origin_image;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRepassword(String repassword) {
		this.repassword = repassword;
	}

	/**
	 * Throws, and keeps no file, when the file is not there.
	 */
	public void setOrigin_image(File origin_image) throws FileNotFoundException {
		// Checked here so a missing file reaches the caller instead of being skipped without error
		// later.
		if (!origin_image.exists()) {
			throw new FileNotFoundException(origin_image.getPath());
		}
		this.origin_image = origin_image;
	}

}
