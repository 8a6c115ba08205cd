package com.talbevel.inshare.http.response;

import java.util.List;

/**
 * An album's messages; each element of datas is an AlbumMsgResponseData written as a JSON string.
 */
public class AlbumMsgResponse extends BaseResponse {
	/**
	 * Strings, not objects: each one must be parsed into an AlbumMsgResponseData.
	 */
	private List<String> datas;

	public List<String> getDatas() {
		return datas;
	}

}
