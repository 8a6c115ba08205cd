package com.talbevel.inshare.beans;

/**
 * A Tencent Weibo friends reply; the friends are in data.
 */
public class TQQUserList {
	/**
	 * The friends sit one level down in data, unlike SnsUserList, which holds its users directly.
	 */
	private TQQUserData data;

	public TQQUserData getData() {
		return data;
	}

}
