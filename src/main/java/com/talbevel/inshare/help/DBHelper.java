/*
 * Keeps a single db4o object database file in the app's private "data" directory and offers typed
 * load and save helpers over it. One shared static container is opened lazily by db() and reopened
 * whenever it has been closed, so close(), deleteDatabase() and restore() can run between other
 * calls. initContext must be called before getInstance, because both the instance and the file
 * path use the static Context. Each save method replaces every stored object of its class and
 * commits, while addChatHistory only appends.
 */
package com.talbevel.inshare.help;

import android.content.Context;

import com.db4o.Db4o;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.Configuration;
import com.db4o.query.Query;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.socket.ChatMessage;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.util.FileUtil;

import java.io.File;

public class DBHelper {

	private static ObjectContainer oc = null;

	private static DBHelper instance = null;
	
	// 上下文环境
	private static Context context;

	private static final String DATABASE_NAME = "inshare.db";

	// 私有化构造
	private DBHelper(Context context) {
		DBHelper.context = context;
	}

	/**
	 * Opens the file on first use or after close(); if opening throws, the stack trace is printed
	 * and null is returned.
	 */
	private ObjectContainer db() {
		ObjectContainer container;
		try {
			if (oc == null || oc.ext().isClosed()) {
				oc = Db4o.openFile(dbConfig(), db4oDBFullPath(context));
			}
			container = oc;
		} catch (Exception e) {
			e.printStackTrace();
			container = null;
		}
		return container;
	}

	private Configuration dbConfig() {
		return Db4o.newConfiguration();
	}

	/*
	 * 由于连接到Android设备需要appContext,创建该方法来获取已存在DBHelper实例, 在程序中首先调用此方法获取实例
	 */
	public static DBHelper getInstance() {
		// Locking on the class stops two threads from both creating an instance; the stored
		// Context must already have been set by initContext.
		synchronized (DBHelper.class) {
			if (instance == null) {
				instance = new DBHelper(context);
			}
			return instance;
		}
	}

	/* 初始化上下文,这个方法需要在创建DBHelper实例前先调用 */
	public static void initContext(Context context) {
		DBHelper.context = context;
	}

	public void backup(String path) {
		db().ext().backup(path);
	}

	public void close() {
		if (oc != null) {
			oc.close();
			oc = null;
		}
	}

	public void commit() {
		db().commit();
	}

	/* 获取应用的数据库文件路径 */
	public String db4oDBFullPath(Context ctx) {
		// The path is the private directory from getDir("data") plus "/inshare.db"; getDir creates
		// that directory if it is missing.
		return ctx.getDir("data", Context.MODE_PRIVATE) + "/" + DATABASE_NAME;
	}

	public void deleteDatabase() {
		// Closing first makes the container release the file before it is deleted; the next db()
		// call then starts a fresh, empty database.
		close();
		new File(db4oDBFullPath(context)).delete();
	}

	public void restore(String fileName) {
		deleteDatabase();
		// 备份在另一个存储卷上时不能改名, 改为复制; 复制失败时保留备份
		if (!new File(fileName).renameTo(new File(db4oDBFullPath(context)))) {
			try {
				FileUtil.getInstance().copyFile(fileName, db4oDBFullPath(context));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// Removes the source file once it has been copied; after a successful rename that path no
		// longer exists, so the delete has nothing to remove.
		new File(fileName).delete();
	}

	public void rollback() {
		db().rollback();
	}

	// 获取用户信息
	public UserInfo getUserInfo() {
		// Returns the first stored UserInfo, or null when none exists; saveUserInfo keeps at most
		// one.
		Query query = db().query();
		query.constrain(UserInfo.class);
		ObjectSet objectSet = query.execute();
		if (objectSet.hasNext())
			return (UserInfo) objectSet.next();
		else
			return null;
	}

	// 保存用户信息
	public void saveUserInfo(UserInfo userinfo) {
		// Deletes every existing UserInfo before storing the new one, then commits so the
		// replacement is durable; SocketConfig and InitResponseData are saved the same way.
		Query query = db().query();
		query.constrain(UserInfo.class);
		ObjectSet objectSet = query.execute();
		while (objectSet.hasNext()) {
			Object o = objectSet.next();
			db().delete(o);
		}
		db().store(userinfo);
		db().commit();
	}

	// 获取配置信息
	public SocketConfig getSocket_config() {
		Query query = db().query();
		query.constrain(SocketConfig.class);
		ObjectSet objectSet = query.execute();
		if (objectSet.hasNext()) {
			return (SocketConfig) objectSet.next();
		} else {
			return null;
		}
	}

	// 保存配置信息
	public void saveSocketConfig(SocketConfig socket_config) {
		Query query = db().query();
		query.constrain(SocketConfig.class);
		ObjectSet objectSet = query.execute();
		while (objectSet.hasNext()) {
			Object o = objectSet.next();
			db().delete(o);
		}

		db().store(socket_config);
		db().commit();
	}

	// 获取APP初始化信息
	public InitResponseData getAppInitData() {
		Query query = db().query();
		query.constrain(InitResponseData.class);
		ObjectSet objectSet = query.execute();
		if (objectSet.hasNext()) {
			return (InitResponseData) objectSet.next();
		} else {
			return null;
		}
	}

	// 保存APP初始化信息
	public void saveAppInitData(InitResponseData initData) {
		Query query = db().query();
		query.constrain(InitResponseData.class);
		ObjectSet objectSet = query.execute();
		while (objectSet.hasNext()) {
			Object o = objectSet.next();
			db().delete(o);
		}
		db().store(initData);
		db().commit();
	}

	// 保存最新Socket聊天记录
	public void addChatHistory(ChatMessage message) {
		// Unlike the save methods, nothing is deleted first, so every message passed here adds one
		// more stored record.
		db().store(message);
		db().commit();
	}

}
