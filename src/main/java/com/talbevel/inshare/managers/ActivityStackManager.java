/*
 * Process-wide singleton that holds activities in a Stack. Push and pop are synchronized on the
 * instance, so calls from any thread see one consistent stack.
 */
package com.talbevel.inshare.managers;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈: BaseActivity创建时入栈, 销毁时出栈
 */
public class ActivityStackManager {

	private static final ActivityStackManager instance = new ActivityStackManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityStackManager() {
	}

	public static ActivityStackManager getInstance() {
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public synchronized void popActivity(Activity activity) {
		// remove rather than pop takes out the given activity wherever it sits, even if it is not
		// on top. Nothing happens if it is absent.
		activityStack.remove(activity);
	}
}
