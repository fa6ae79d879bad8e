/*
 * Tracks live activities and whether the app is in the foreground, using lifecycle callbacks. init
 * registers it with the Application. From then on, created and resumed activities move to the end
 * of the list and destroyed ones leave it. The started count rises on start and falls on stop.
 */
package manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理：记录存活的 Activity 和前台状态
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {

	private static final ActivityManager INSTANCE = new ActivityManager();

	/** 未销毁的 Activity，最后一个为栈顶 */
	private final List<Activity> activities = new ArrayList<>();
	/** 处于 started 状态的 Activity 个数 */
	private int startedCount;

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void init(Application application) {
		// Clears any earlier state before registering.
		activities.clear();
		startedCount = 0;
		application.registerActivityLifecycleCallbacks(this);
	}

	public Activity getTopActivity() {
		// Null when no activity is alive.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public boolean isForeground() {
		// Foreground means at least one activity started and not yet stopped. When A starts B
		// before A stops, the count goes to 2, then back to 1, and never touches 0.
		return startedCount > 0;
	}

	public void finishAllActivities() {
		// Iterates over a copy, because a finish may lead to onActivityDestroyed removing entries
		// while the loop runs.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Removing before adding keeps each activity in the list only once.
		activities.remove(activity);
		activities.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// 最近恢复的页面放到栈顶
		activities.remove(activity);
		activities.add(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Removing an activity that is not in the list changes nothing.
		activities.remove(activity);
	}
}
