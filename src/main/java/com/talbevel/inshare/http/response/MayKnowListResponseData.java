package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;

/**
 * A person the user may know, or a user search hit (userid, nickname, avatar, gender).
 */
public class MayKnowListResponseData extends Users {
}
