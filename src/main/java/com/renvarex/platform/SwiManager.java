/*
 * Keeps one process-wide stack of the SDK's open activities so that swiExit can close them
 * together. SWIAsynBaseActivity pushes each screen in onCreate and removes it in onDestroy.
 */
package com.renvarex.platform;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the SDK's open screens.
 */
public class SwiManager {
	private static final SwiManager instance = new SwiManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static SwiManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Pops from the newest down. The later removeActivity call from each onDestroy then finds
		// nothing to remove and does nothing.
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
