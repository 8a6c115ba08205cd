package com.talbevel.inshare.http.request;

/**
 * Request body removing user userid from album albumsid.
 */
public class DelAlbumUserRequest extends ApprovedJoinAlbumRequest {
}
