package com.talbevel.inshare.contactlist;

/**
 * One row of the friend and contact lists: a nickname, gender, avatar and user id, with the
 * section key it is sorted under. The key is the upper-case first letter of the pinyin given;
 * "!" marks users of the app and anything that is not a letter goes under "#".
 */
public class ExampleContactItem implements ContactItemInterface {

	private String nickName;
	private int gender;
	private String itemForIndex;
	private int userid;
	private String avatar;
	private String phone;
	private boolean isFriend;

	public ExampleContactItem(String nickName, int gender, String indexOrPinyin, int userid, String avatar) {
		// A null nickname becomes "", so getNickName never returns null.
		this.nickName = nickName == null ? "" : nickName;
		this.gender = gender;
		this.userid = userid;
		this.avatar = avatar;
		// For example, "zhang" gives "Z", "!" stays "!", "3abc" gives "3", and a null or empty
		// value gives "#".
		String key = indexOrPinyin == null || indexOrPinyin.length() == 0 ? "#"
				: indexOrPinyin.substring(0, 1).toUpperCase();
		// Only A–Z and "!" survive. A digit, or a letter that is still outside A–Z after
		// upper-casing, falls under "#".
		if (!key.equals("!") && (key.charAt(0) < 'A' || key.charAt(0) > 'Z')) {
			key = "#";
		}
		// 列表用 == 比较 "!"，这里交回同一个字符串实例
		this.itemForIndex = key.intern();
	}

	@Override
	public String getItemForIndex() {
		return itemForIndex;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
