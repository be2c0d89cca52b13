/*
 * Tracks live activities so the app can close them all at once. Activities register in onCreate
 * and unregister in onDestroy. finishAll finishes each one that is still running, then empties the
 * list.
 */
package com.brariria.imjczvat.crash_exception;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的Activity，用于一次性关闭所有页面退出程序
 */
public class CrashApplication extends Application {
    private List<Activity> activityList = new ArrayList<>();

    /**
     * 添加Activity到堆栈（在onCreate中调用）
     */
    public void addActivity(Activity activity) {
        // Duplicates are skipped, so registering an activity twice still leaves one entry and one
        // finish call.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 从堆栈中移除Activity（在onDestroy中调用）
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // 复制一份再遍历：finish过程中可能回调removeActivity
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied here because onDestroy of the finished activities runs later, not
        // during finish().
        activityList.clear();
    }
}
