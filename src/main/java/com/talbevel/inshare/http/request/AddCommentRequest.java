package com.talbevel.inshare.http.request;

/**
 * Request body for a comment on image imageid of album albumsid; reply_userid and
 * reply_nickname name the commenter answered (0 and null for none).
 */
public class AddCommentRequest extends CollectionUsersRequest {
	private String content;
	/**
	 * 0 when the comment answers nobody; an int is always sent, here as "0".
	 */
	private int reply_userid;
	/**
	 * Left null for a plain comment, so the key is not sent.
	 */
	private String reply_nickname;

	public void setContent(String content) {
		this.content = content;
	}

	public void setReply_userid(int reply_userid) {
		this.reply_userid = reply_userid;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

}
