/*
 * Returns a fixed package name string when BuildFlags.isSupported() is true; otherwise each getter
 * falls back to a private resolver that returns null, which getAppPlatformPackage turns into an
 * empty string while the two binder getters return the null.
 */
package platform.service;

import satellite.BuildFlags;

public class ServiceNames {

	public static String getAppPlatformPackage() {
		if (BuildFlags.isSupported()) {
			return "com.oplus.appplatform";
		}
		Object resolved = resolveAppPlatformPackageFallback();
		return resolved != null ? (String) resolved : "";
	}

	private static Object resolveAppPlatformPackageFallback() {
		return null;
	}

	public static String getPrinodorBinderPackage() {
		if (BuildFlags.isSupported()) {
			return "com.oplus.prinodor.binder";
		}
		return (String) resolvePrinodorBinderFallback();
	}

	private static Object resolvePrinodorBinderFallback() {
		return null;
	}

	public static String getPrinodorExtBinderPackage() {
		if (BuildFlags.isSupported()) {
			return "com.oplus.prinodor.ext_binder";
		}
		return (String) resolvePrinodorExtBinderFallback();
	}

	private static Object resolvePrinodorExtBinderFallback() {
		return null;
	}
}
