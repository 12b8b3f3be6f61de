/*
 * Keeps the application Context in a static field at start-up and follows activity lifecycles to
 * remember the simple class name of the last resumed activity. Both values are read through static
 * getters.
 */
package com.welritec.mojie.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用入口（清单中的 Application）：保存全局 Context，并记录当前位于最上层的 Activity
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context context;

    /**
     * 最近一次 onResume 的 Activity 类名（simpleName），供 Utils.getTopActivity 使用
     */
    private static volatile String topActivityName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on every resume, so it follows the foreground activity as screens change.
                topActivityName = activity.getClass().getSimpleName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the recorded one: if A resumes, then
                // B resumes and A is destroyed, the name stays B. Activities that share a simple
                // name are not told apart.
                if (activity.getClass().getSimpleName().equals(topActivityName)) {
                    topActivityName = "";
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static String getTopActivityName() {
        return topActivityName;
    }
}
