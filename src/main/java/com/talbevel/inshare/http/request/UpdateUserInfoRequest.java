package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Request body saving the user's profile; gender is "1" or "2", avatar a new picture sent as a file,
 * openshake and openvoice "1"/"0" switches. Fields left null are not sent.
 */
public class UpdateUserInfoRequest extends BaseRequest {
	private String address;
	private String nickname;
	/**
	 * A String rather than an int, so null can leave the key out; an int field could not.
	 */
	private String gender;
	/**
	 * Setting a file makes the request multipart. A file deleted before sending is dropped without
	 * error.
	 */
	private File avatar;
	private String openshake;
	private String openvoice;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Throws, and keeps no file, when the file is not there.
	 */
	public void setAvatar(File avatar) throws FileNotFoundException {
		if (!avatar.exists()) {
			throw new FileNotFoundException(avatar.getPath());
		}
		this.avatar = avatar;
	}

	public void setOpenshake(String openshake) {
		this.openshake = openshake;
	}

	public void setOpenvoice(String openvoice) {
		this.openvoice = openvoice;
	}

}
