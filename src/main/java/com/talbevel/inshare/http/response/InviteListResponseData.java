package com.talbevel.inshare.http.response;

/**
 * One entry of the invite list; nothing reads its contents.
 */
public class InviteListResponseData {
}
