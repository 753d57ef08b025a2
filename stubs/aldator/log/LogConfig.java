package aldator.log;

/** Stand-in for the sync SDK's console log sink an app may give in its configuration. */
public interface LogConfig {
    void log(int level, String tag, String msg);
}
