/*
 * Carries one page of user records: an array of TQQUserInfo entries plus paging fields for the
 * next start position, a timestamp and a string hasnext flag. Accessors store and return values
 * unchanged, and the array is shared by reference.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

public class TQQUserData implements Serializable {
	private int nextstartpos;
	private String timestamp;
	private String hasnext;

	private TQQUserInfo[] info;

	public int getNextstartpos() {
		return nextstartpos;
	}

	public void setNextstartpos(int nextstartpos) {
		this.nextstartpos = nextstartpos;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getHasnext() {
		return hasnext;
	}

	public void setHasnext(String hasnext) {
		this.hasnext = hasnext;
	}

	public TQQUserInfo[] getInfo() {
		return info;
	}

	public void setInfo(TQQUserInfo[] info) {
		this.info = info;
	}
}
