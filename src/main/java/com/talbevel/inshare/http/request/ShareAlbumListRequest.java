package com.talbevel.inshare.http.request;

/**
 * Request body for one page of the albums shared with the user.
 */
public class ShareAlbumListRequest extends PageRequest {
}
