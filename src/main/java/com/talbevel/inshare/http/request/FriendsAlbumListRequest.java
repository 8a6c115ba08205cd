package com.talbevel.inshare.http.request;

/**
 * Request body for one page of the friends' albums list.
 */
public class FriendsAlbumListRequest extends PageRequest {
}
