/*
 * Adds a WXshareResponseData payload, kept in datas, to the fields BaseResponse already has.
 */
package com.talbevel.inshare.http.response;

public class WXshareResponse extends BaseResponse{
	private WXshareResponseData datas;

	public WXshareResponseData getDatas() {
		return datas;
	}

	public void setDatas(WXshareResponseData datas) {
		this.datas = datas;
	}
	
}
