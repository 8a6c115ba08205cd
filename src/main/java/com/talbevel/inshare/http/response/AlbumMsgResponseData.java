package com.talbevel.inshare.http.response;

/**
 * One album message. message_type: 0 a time line, 1 text, 2 an upload (image, image1, image2 with
 * their ids), 3 a comment, 4 a comment reply; message_type_v2 5 opens the photo pager. content marks
 * nicknames as |nickname|...|/nickname|; apply_join 1 on a request to join.
 */
public class AlbumMsgResponseData {
	private int userid;
	private int albumsid;
	private int message_type;
	/**
	 * Checked separately from message_type.
	 */
	private int message_type_v2;
	/**
	 * Nicknames inside are wrapped in |nickname| and |/nickname| markers, so the raw text still
	 * contains them.
	 */
	private String content;
	private int apply_join;
	private String avatar;
	private String image;
	/**
	 * Paired by position: image with imageid, image1 with image1id, image2 with image2id.
	 */
	private int imageid;
	private String image1;
	private int image1id;
	private String image2;
	private int image2id;

	public int getUserid() {
		return userid;
	}

	public int getAlbumsid() {
		return albumsid;
	}

	public int getMessage_type() {
		return message_type;
	}

	public int getMessage_type_v2() {
		return message_type_v2;
	}

	public String getContent() {
		return content;
	}

	public int getApply_join() {
		return apply_join;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImage() {
		return image;
	}

	public int getImageid() {
		return imageid;
	}

	public String getImage1() {
		return image1;
	}

	public int getImage1id() {
		return image1id;
	}

	public String getImage2() {
		return image2;
	}

	public int getImage2id() {
		return image2id;
	}

}
