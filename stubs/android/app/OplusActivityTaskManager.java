package android.app;

import android.content.ComponentName;

import java.util.List;

/**
 * Stand-in for the vendor framework's activity task service. It answers from the platform's
 * ActivityManager: the top activity of the most recent task that this process can see, or null.
 */
public class OplusActivityTaskManager {
    private static final OplusActivityTaskManager INSTANCE = new OplusActivityTaskManager();

    public static OplusActivityTaskManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public ComponentName getTopActivityComponentName() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }
}
