package com.weltatro.locationdetector.lib.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every registered activity until it is destroyed, so all can be finished together. An
 * activity added twice is finished twice.
 */
public class ActivitiesManager {

	private List<Activity> activitiesStack;

	private static ActivitiesManager instance;

	private ActivitiesManager() {
		activitiesStack = new CopyOnWriteArrayList<Activity>();
	}

	public static ActivitiesManager getInstance() {
		if (instance == null) {
			instance = new ActivitiesManager();
		}
		return instance;
	}

	public void addActivityToStack(Activity activity) {
		activitiesStack.add(activity);
	}

	public void removeActivityFromStack(Activity activity) {
		activitiesStack.remove(activity);
	}

	/**
	 * Finishes each activity first, then clears the list.
	 */
	public void finishAllActivities() {
		for (Activity activity : activitiesStack) {
			activity.finish();
		}
		activitiesStack.clear();
	}
}
