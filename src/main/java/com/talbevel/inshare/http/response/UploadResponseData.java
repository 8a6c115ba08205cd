package com.talbevel.inshare.http.response;

/**
 * The reply data of a photo upload; nothing reads its contents.
 */
public class UploadResponseData {
}
