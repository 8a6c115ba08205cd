package com.talbevel.inshare.http.request;

/**
 * Request body asking whether the user has collected image imageid of album albumsid.
 */
public class CheckCollectRequest extends CollectionUsersRequest {
}
