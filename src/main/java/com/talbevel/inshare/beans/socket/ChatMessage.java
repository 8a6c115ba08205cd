package com.talbevel.inshare.beans.socket;

/**
 * socket聊天记录, 由DBHelper.addChatHistory存入数据库 (目前没有地方产生聊天记录)
 */
public class ChatMessage {
}
