/*
 * Holds a user-info payload: the user's own Users record, a list of Album entries and a list of
 * friends as Users, each with a plain getter and setter.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;

import java.util.ArrayList;

public class UserInfoResponseData {
	/**
	 * Fields stay null until set, and each setter stores the given list reference as it is.
	 */
	private ArrayList<Album> albums_list;
	private ArrayList<Users> friends_list;
	private Users user_info;
	public ArrayList<Album> getAlbums_list() {
		return albums_list;
	}
	public void setAlbums_list(ArrayList<Album> albums_list) {
		this.albums_list = albums_list;
	}
	public ArrayList<Users> getFriends_list() {
		return friends_list;
	}
	public void setFriends_list(ArrayList<Users> friends_list) {
		this.friends_list = friends_list;
	}
	public Users getUser_info() {
		return user_info;
	}
	public void setUser_info(Users user_info) {
		this.user_info = user_info;
	}
	
	
}
