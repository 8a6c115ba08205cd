package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Photos;

/**
 * One photo's page data (avatar, nickname, description, image, collections): a photo's keys.
 */
public class AlbumPhotosInfoResponseData extends Photos {
}
