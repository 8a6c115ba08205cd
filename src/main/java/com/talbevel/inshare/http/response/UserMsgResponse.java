/*
 * Adds a UserMsgResponseData payload, kept in datas, to the fields BaseResponse already has.
 */
package com.talbevel.inshare.http.response;

public class UserMsgResponse extends BaseResponse {
	private UserMsgResponseData datas;

	public UserMsgResponseData getDatas() {
		return datas;
	}

	public void setDatas(UserMsgResponseData datas) {
		this.datas = datas;
	}

}
