/*
 * BaseRequest subclass carrying a String acounts and an int from_type, with the fields declared
 * after their accessors.
 */
package com.talbevel.inshare.http.request;

public class CheckThirdpartUserRequest extends BaseRequest {

	public String getAcounts() {
		return acounts;
	}

	public void setAcounts(String acounts) {
		this.acounts = acounts;
	}

	public int getFrom_type() {
		return from_type;
	}

	public void setFrom_type(int from_type) {
		this.from_type = from_type;
	}

	/**
	 * acounts stays null until set, while from_type defaults to 0.
	 */
	private String acounts;
	private int from_type;
}
