/*
 * Holds a user's profile and account state as a Serializable bean: avatar, gender, nickname, id,
 * sign text with an optional Sign object, address, int switches for shake and voice, four int
 * fields for new friend, message, album and notice items, and a list of bound Weibo accounts. Each
 * getter returns the stored field and each setter overwrites it with no checks. Java serialization
 * writes every non-transient field, so a non-null signObject must itself be serializable for that
 * to succeed; WeiboBind already is.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	private String avatar;//头像
	private int gender;//性别,1男0女
	private String nickname;//昵称
	private int userid;//用户ID
	private int openshake;
	private int openvoice;
	/**
	 * sign and signObject are independent fields; setting one never updates the other.
	 */
	private String sign;
	private Sign signObject;
	private String address;
	private int new_friend_msg;
	private int new_msg;
	private int new_album_msg;
	private int new_notice;
	/**
	 * Stored by reference, so later changes the caller makes to this list show through
	 * getWeibo_bind.
	 */
	private List<WeiboBind> weibo_bind;
	public List<WeiboBind> getWeibo_bind() {
		return weibo_bind;
	}
	public void setWeibo_bind(List<WeiboBind> weibo_bind) {
		this.weibo_bind = weibo_bind;
	}
	public int getNew_notice() {
		return new_notice;
	}
	public void setNew_notice(int new_notice) {
		this.new_notice = new_notice;
	}
	public int getNew_album_msg() {
		return new_album_msg;
	}
	public void setNew_album_msg(int new_album_msg) {
		this.new_album_msg = new_album_msg;
	}
	public int getNew_msg() {
		return new_msg;
	}
	public void setNew_msg(int new_msg) {
		this.new_msg = new_msg;
	}
	public int getNew_friend_msg() {
		return new_friend_msg;
	}
	public void setNew_friend_msg(int new_friend_msg) {
		this.new_friend_msg = new_friend_msg;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getOpenshake() {
		return openshake;
	}
	public void setOpenshake(int openshake) {
		this.openshake = openshake;
	}
	public int getOpenvoice() {
		return openvoice;
	}
	public void setOpenvoice(int openvoice) {
		this.openvoice = openvoice;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public Sign getSignObject() {
		return signObject;
	}
	public void setSignObject(Sign signObject) {
		this.signObject = signObject;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	
	
	
}
