/*
 * A single process-wide stack of open activities. addActivity pushes one onto the top, and
 * removeActivity drops it. Activities stay referenced until they are removed.
 */
package com.welriza.android.common.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开着的 Activity 栈，栈顶是当前 Activity。
 */
public class ActivityMgr {
	private static final ActivityMgr instance = new ActivityMgr();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityMgr getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// The activity is removed before it is pushed, so adding it twice moves it to the top
		// instead of keeping two entries.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 没有时为 null。
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishActivity(Activity activity) {
		removeActivity(activity);
		activity.finish();
	}

	/**
	 * 关闭所有 Activity。
	 */
	public void AppExit() {
		while (!activityStack.isEmpty()) {
			// Each pass removes the top entry before finishing it, so the loop always ends, even
			// if finish never calls back into removeActivity.
			finishActivity(activityStack.lastElement());
		}
	}
}
