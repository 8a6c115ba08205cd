package com.talbevel.inshare.sockets;

import com.talbevel.inshare.packets.IParser;
import com.talbevel.inshare.packets.OutPacket;

/**
 * 一条连接: 收到的数据交给parser解析, 发出的包按顺序写出
 */
public interface IConnection {

	/**
	 * The key the pool registers this connection under.
	 */
	String getId();

	void setParser(IParser parser);

	/** 开始连接并收发 */
	void start();

	/** 放入发送队列 */
	void send(OutPacket packet);

	/** 写完已排队的包后关闭, 不再报错 */
	void close();
}
