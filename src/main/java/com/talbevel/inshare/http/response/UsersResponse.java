package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;
import java.util.List;

/**
 * A list of users (a user search).
 */
public class UsersResponse extends BaseResponse {
	/**
	 * Here datas is a list, unlike the string in GetNewInviteCodeResponse.
	 */
	private List<Users> datas;

	public List<Users> getDatas() {
		return datas;
	}

}
