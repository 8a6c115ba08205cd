package com.talbevel.inshare.http.response;

/**
 * The reply data of an invite-code sign-in; nothing reads its contents.
 */
public class InviteCodeLoginResponseData {
}
