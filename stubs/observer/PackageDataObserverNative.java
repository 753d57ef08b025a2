package observer;

/**
 * Stand-in for the vendor compat library's callback for the removal of a package's data.
 */
public interface PackageDataObserverNative {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
