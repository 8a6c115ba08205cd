package com.talbevel.inshare.http.response;

/**
 * An album as discovery, search, shared-album and profile replies list it (albumsid, title, cover,
 * views, collections): the same keys as an album list entry.
 */
public class Album extends AlbumListResponseData {
}
