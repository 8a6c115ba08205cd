package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;

/**
 * A user who liked a photo (userid, avatar).
 */
public class CollectionUsersResponseData extends Users {
}
