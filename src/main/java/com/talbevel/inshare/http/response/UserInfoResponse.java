/*
 * Adds a UserInfoResponseData payload, kept in datas, to whatever BaseResponse already carries.
 */
package com.talbevel.inshare.http.response;

public class UserInfoResponse extends BaseResponse {
	private UserInfoResponseData datas;

	public UserInfoResponseData getDatas() {
		return datas;
	}

	public void setDatas(UserInfoResponseData datas) {
		this.datas = datas;
	}

}
