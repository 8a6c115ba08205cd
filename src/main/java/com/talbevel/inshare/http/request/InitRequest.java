package com.talbevel.inshare.http.request;

/**
 * Request body for the app's start data and update check: the app's version and the OS's.
 */
public class InitRequest extends BaseRequest {
	/**
	 * A float, so 1.2f goes out as "1.2", and 1.10f as "1.1".
	 */
	private float app_version;
	private String os_version;

	public void setApp_version(float app_version) {
		this.app_version = app_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

}
