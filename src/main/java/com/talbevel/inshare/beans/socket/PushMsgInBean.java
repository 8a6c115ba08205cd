/*
 * Holder for one push message: its two fields have getters but no setters.
 */
package com.talbevel.inshare.beans.socket;

/**
 * 推送消息内容 {"content":"...","is_msg":0|1}
 */
public class PushMsgInBean {
	private String content;// 提示文字
	private int is_msg;// 1私信, 0通知

	public String getContent() {
		return content;
	}

	public int getIs_msg() {
		return is_msg;
	}
}
