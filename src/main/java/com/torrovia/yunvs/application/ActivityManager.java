package com.torrovia.yunvs.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's registered activities so that exit can close them all together.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Created on first call, with no locking.
	 */
	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Activities are only added, never removed one by one. Every one registered since the last
	 * exit is finished here, then the list is emptied.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
