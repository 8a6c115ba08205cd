package com.talbevel.inshare.http.request;

/**
 * Request body collecting (or un-collecting) image imageid of album albumsid.
 */
public class CollectionImageReques extends CollectionUsersRequest {
}
