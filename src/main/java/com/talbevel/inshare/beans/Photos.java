package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * One photo of an album. status 1 marks it private (protected); date is only set on the title
 * rows that group photos by uploader. Lists of it are passed between screens, so it stays
 * Serializable.
 */
public class Photos implements Serializable {
	private int albumsid;
	private int imageid;
	private int userid;
	private int status;
	/**
	 * These are counts. With their setters, a screen can change the shown numbers without a new
	 * reply.
	 */
	private int collections;
	private int comments;
	private String image;
	private String avatar;
	private String nickname;
	private String description;
	private String date;
	private String option_nickname;

	public int getAlbumsid() {
		return albumsid;
	}

	public int getImageid() {
		return imageid;
	}

	public int getUserid() {
		return userid;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only status, counts, image, nickname and date have setters. The ids, avatar, description and
	 * option_nickname stay as the reply gave them.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getCollections() {
		return collections;
	}

	public void setCollections(int collections) {
		this.collections = collections;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOption_nickname() {
		return option_nickname;
	}

}
