/*
 * Holds two unread counters, unread_msg and unread_notice, as ints that read 0 until set; the
 * setters accept any int, negatives included.
 */
package com.talbevel.inshare.http.response;

public class UnreadNoticeMsgResponseData {
    private int unread_msg;
    private int unread_notice;

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
    }

    public int getUnread_notice() {
        return unread_notice;
    }

    public void setUnread_notice(int unread_notice) {
        this.unread_notice = unread_notice;
    }
}
