/*
 * Hands out one shared instance whose addActivity pushes each started activity onto a single
 * static stack.
 */
package com.mellabex.pump.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of the app's started activities.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	/**
	 * Private, so the eagerly created instance is the only one.
	 */
	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
