/*
 * Caches the app context's package name once, when the class first initializes.
 */
package app.location;

import satellite.AppContextHolder;

public class PackageNameHolder {
    public static final String packageName = AppContextHolder.getContext().getPackageName();
}
