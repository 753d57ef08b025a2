/*
 * Holds two fixed content-provider URIs for an update_list table, parsed once at class load.
 */
package app.config;

import android.net.Uri;

public class RomUpdateUris {
	public static final Uri primaryUpdateListUri = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
	public static final Uri secondaryUpdateListUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
}
