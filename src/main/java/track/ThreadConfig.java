package track;

import model.ExtraInfo;

/**
 * Which uncaught exceptions an app id's crash catcher (TaskScheduler) records, with the version
 * and extra facts a crash report of it carries.
 */
public interface ThreadConfig {
    boolean shouldCatch(Thread thread, Throwable e);

    ExtraInfo getExtraInfo();

    String getVersion();
}
