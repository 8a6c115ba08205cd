package com.talbevel.inshare.http.response;

/**
 * A new invite code of an album: datas is the code itself.
 */
public class GetNewInviteCodeResponse extends BaseResponse {
	/**
	 * Unlike the list replies, datas here is one plain string.
	 */
	private String datas;

	public String getDatas() {
		return datas;
	}

}
