/*
 * Maps numeric permission-group ids to arrays of Android permission names, checks which
 * permissions are granted, and builds the dialogs, toasts and settings intents that guide the user
 * to grant missing ones. A typical flow starts with a caller's set of group ids.
 * showDialogAfterRequest keeps only the groups that hasPermanentlyDeniedPermission flags and hands
 * them to buildPermissionDialog. Its positive button turns the ids back into permission names with
 * toPermissionNames and opens a settings screen through startPermissionSettings and
 * buildPermissionIntent. Location dialogs take a similar path, but their button may re-request
 * background location instead. The class holds no mutable state beyond the public constant arrays,
 * so calls need no particular order.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.internal.view.SupportMenu;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.sos.feature.SpecialFunction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oc.IdRes;
import oc.PrefStringRes;

import pg.StyleAttrs;

import app.location.PackageNameHolder;

import vg.DialogThemes;

public class PermissionUtils2 {
    /**
     * The public arrays below are the permission sets that getPermissionsForId returns; callers
     * get the shared array itself, so writing into one changes it for every later lookup. Several
     * pairs hold the same names in the same order, for example locationWithBackgroundPermissions
     * and fullLocationPermissions.
     */
    public static final String[] contactsPermissions = {"android.permission.READ_CONTACTS"};
    public static final String[] smsAndLocationPermissions = {"android.permission.SEND_SMS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] callPhonePermissions = {"android.permission.CALL_PHONE"};
    public static final String[] smsAndCameraPermissions = {"android.permission.SEND_SMS", "android.permission.CAMERA"};
    public static final String[] smsPermissions = {"android.permission.SEND_SMS"};
    public static final String[] cameraPermissions = {"android.permission.CAMERA"};
    public static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    public static final String[] noPermissions = new String[0];
    public static final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] backgroundLocationPermissions = {"android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] smsAndAudioPermissions = {"android.permission.SEND_SMS", "android.permission.RECORD_AUDIO"};
    public static final String[] smsLocationCallPermissions = {"android.permission.SEND_SMS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE"};
    public static final String[] locationWithBackgroundPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] cameraOnlyPermissions = {"android.permission.CAMERA"};
    public static final String[] locationAndSmsPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.SEND_SMS"};
    public static final String[] locationBackgroundSmsPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.SEND_SMS"};
    public static final String[] locationSmsContactsPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.SEND_SMS", "android.permission.READ_CONTACTS"};
    public static final String[] smsContactsPermissions = {"android.permission.SEND_SMS", "android.permission.READ_CONTACTS"};
    public static final String[] fullLocationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] smsLocationCallBackgroundPermissions = {"android.permission.SEND_SMS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.CALL_PHONE"};
    public static final String[] allSensitivePermissions = {"android.permission.SEND_SMS", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO"};
    public static final String[] smsCameraLocationPermissions = {"android.permission.SEND_SMS", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] smsAudioLocationPermissions = {"android.permission.SEND_SMS", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};

    /**
     * A null context gives false, so callers cannot tell a missing context from a denied
     * permission. A result of 0 from checkSelfPermission is PERMISSION_GRANTED.
     */
    public static boolean isBackgroundLocationGranted(Context context) {
        if (context == null) {
            LogUtil.logWarnTagged("PermissionUtils", "isBackgroundLocationGranted: context == null");
            return false;
        }
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
    }

    /**
     * Both coarse and fine location must be granted; coarse is checked first and a miss returns
     * false without checking fine.
     */
    public static boolean isForegroundLocationGranted(Context context) {
        if (context == null) {
            LogUtil.logWarnTagged("PermissionUtils", "isForegroundLocationPermissionGranted: context == null");
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    /**
     * This goes through hasPermission, which checks against the application context and logs the
     * result, unlike the two checks above that call ContextCompat directly.
     */
    public static boolean isCoarseLocationGranted(Context context) {
        if (context == null) {
            LogUtil.logWarnTagged("PermissionUtils", "isCoarseLocationPermissionGranted: context == null");
            return false;
        }
        return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Returns true as soon as one permission of the group is both not granted and has
     * shouldShowRequestPermissionRationale false. That call is also false before the permission
     * has ever been requested, so a never-asked permission counts here too. Groups that map to an
     * empty array, such as id 7 or any unknown id, always give false.
     */
    public static boolean hasPermanentlyDeniedPermission(Activity activity, int id) {
        for (String permission : getPermissionsForId(id)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != 0 && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the permission is not granted and the rationale check returns true.
     * requestBackgroundOrOpenSettings uses this result to pick between a direct request and the
     * settings screen.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != 0 && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static void openPermissionSettings(Activity activity, Set<String> permissions) {
        startPermissionSettings(activity, permissions);
    }

    /**
     * PrefStringRes.permissionHint is a string resource id, so Toast.makeText resolves the text
     * itself.
     */
    private static void showPermissionHintToast(Context context) {
        Toast.makeText(context, PrefStringRes.permissionHint, Toast.LENGTH_LONG).show();
    }

    /**
     * Dialog-listener shape: the id set is expanded to permission names first, because the
     * settings intent carries names, not group ids.
     */
    private static void openSettingsForIds(Activity activity, Set<Integer> ids, DialogInterface dialog, int which) {
        startPermissionSettings(activity, toPermissionNames(ids));
    }

    /**
     * With background location in the set and isPermissionPermanentlyDenied true for it, only that
     * one permission is re-requested with the given request code. In every other case the settings
     * screen opens with a fresh HashSet copy of the whole set.
     */
    private static void requestBackgroundOrOpenSettings(Set<String> permissions, Activity activity, int requestCode, DialogInterface dialog, int which) {
        if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION") && isPermissionPermanentlyDenied(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, requestCode);
        } else {
            startPermissionSettings(activity, new HashSet<>(permissions));
        }
    }

    private static void openSettingsForHashIds(Activity activity, HashSet<Integer> ids, DialogInterface dialog, int which) {
        startPermissionSettings(activity, toPermissionNames(ids));
    }

    /**
     * The settings-opening lambda and the caller's action both go to
     * KeyguardUtil.requestDismissKeyguard. Settings open only when that helper runs the first
     * runnable.
     */
    public static void showPermissionSettingsOrRun(Activity activity, Set<String> permissions, Runnable action) {
        KeyguardUtil.requestDismissKeyguard(activity, () -> openPermissionSettings(activity, permissions), action);
    }

    /**
     * Example: id 6 maps to locationWithBackgroundPermissions, which contains
     * ACCESS_BACKGROUND_LOCATION, so this returns true. Id 10 maps to fine and coarse only and
     * returns false.
     */
    public static boolean needsBackgroundLocation(int id) {
        return Arrays.asList(getPermissionsForId(id)).contains("android.permission.ACCESS_BACKGROUND_LOCATION");
    }

    /**
     * Used by buildPermissionDialog when several groups are shown without the alternate style. The
     * groups become an Integer[] for the list adapter, in the set's iteration order, and the
     * inflated view replaces a text message as the dialog body.
     */
    public static void setPermissionListView(Activity activity, COUIAlertDialogBuilder builder, HashSet<Integer> permissionGroups) {
        View contentView = LayoutInflater.from(activity).inflate(oc.LayoutRes.permissionListDialog, null);
        ResourceListAdapter adapter = new ResourceListAdapter();
        // Arrays.copyOf with Integer[].class is needed because toArray() yields Object[], which
        // cannot be cast to Integer[].
        adapter.setItems(Arrays.copyOf(permissionGroups.toArray(), permissionGroups.size(), Integer[].class));
        COUIRecyclerView recyclerView = contentView.findViewById(IdRes.permissionRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        builder.setView(contentView);
    }

    /**
     * Nothing happens when the summary is null or empty, or when the preference is null. Otherwise
     * a colour span covers the whole text from index 0 to its length.
     */
    public static void setRedSummary(String summary, COUISwitchPreference preference) {
        if (!TextUtils.isEmpty(summary) && preference != null) {
            SpannableString spannableString = new SpannableString(summary);
            spannableString.setSpan(new ForegroundColorSpan(SupportMenu.CATEGORY_MASK), 0, spannableString.length(), 0);
            preference.setSummary(spannableString);
        }
    }

    /**
     * The toast is posted to the handler from ThreadExceptionHandler.getMainHandler() rather than
     * created on the calling thread.
     */
    public static void postPermissionHintToast(Context context) {
        ThreadExceptionHandler.getMainHandler().post(() -> showPermissionHintToast(context));
    }

    /**
     * Returns null for a null activity, an empty set, or when no group is permanently denied.
     * Otherwise it builds a dialog for only the denied groups. Example: groups {8, 11} with only
     * camera blocked give a single-group camera dialog. buildPermissionDialog has already called
     * show(), so the returned dialog is on screen, and it is made non-cancelable again here.
     */
    public static AlertDialog showDialogAfterRequest(Activity activity, Set<Integer> permissionGroups, boolean useAlternateDialog, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        if (activity == null || permissionGroups.isEmpty()) {
            LogUtil.logWarnTagged("PermissionUtils", "showDialogAfterRequest: context == null");
            return null;
        }
        HashSet<Integer> deniedPerms = new HashSet<>();
        for (Integer permissionGroup : permissionGroups) {
            // The filter runs per group, so a group with several permissions is kept if any one of
            // them is blocked.
            if (hasPermanentlyDeniedPermission(activity, permissionGroup)) {
                deniedPerms.add(permissionGroup);
            }
        }
        if (deniedPerms.size() == 0) {
            return null;
        }
        LogUtil.logDebugTagged("PermissionUtils", "need to show dialog");
        AlertDialog dialog = buildPermissionDialog(activity, deniedPerms, useAlternateDialog, cancelListener, okListener);
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean isPermissionDialogShown(Activity activity, Set<Integer> permissionGroups, DialogInterface.OnClickListener cancelListener) {
        // The positive button opens settings for the full set the caller passed in, not just the
        // denied groups that the dialog lists. The boolean is true only when a dialog was built
        // and shown.
        return showDialogAfterRequest(activity, permissionGroups, false, cancelListener, (dialog, which) -> openSettingsForIds(activity, permissionGroups, dialog, which)) != null;
    }

    public static void showSettingsFailedToast(Context context) {
        Toast.makeText(context, PrefStringRes.settingsFailed, Toast.LENGTH_LONG).show();
    }

    /**
     * Note the wiring: cancelListener is attached to the positive button and okListener to the
     * negative one. showLocationDialogWithRequest relies on this by passing its request/settings
     * lambda as cancelListener. The dialog is shown before being returned.
     */
    private static AlertDialog createPermissionDialog(Activity activity, String message, boolean useAlternateDialog, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        CustomAlertDialogBuilder builder;
        // useAlternateDialog picks the builder with an explicit style attribute and theme. Otherwise the
        // default theme is used.
        if (useAlternateDialog) {
            builder = new CustomAlertDialogBuilder(activity, StyleAttrs.dialogStyleAttr, DialogThemes.dialogTheme);
        } else {
            builder = new CustomAlertDialogBuilder(activity);
        }
        builder.setTitle(activity.getString(PrefStringRes.locationRequestTitle));
        builder.setMessage(message);
        builder.setPositiveButton(PrefStringRes.dialogPositiveButton, cancelListener);
        builder.setNegativeButton(PrefStringRes.dialogNegativeButton, okListener);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * A null list or a null activity gives null, and no dialog appears. A list with zero or more
     * than two entries still shows a dialog, but its message is empty; see buildLocationMessage.
     */
    public static AlertDialog showLocationDialog(Activity activity, List<String> locationRequestMessage, boolean useAlternateDialog, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        if (locationRequestMessage == null || activity == null) {
            LogUtil.logWarnTagged("PermissionUtils", "showLocationDialog, locationRequestMessage or activity is null.");
            return null;
        }
        String message = buildLocationMessage(activity, locationRequestMessage);
        return createPermissionDialog(activity, message, useAlternateDialog, cancelListener, okListener);
    }

    /**
     * Fixes the permission set to background location alone. If that permission is marked
     * permanently denied by isPermissionPermanentlyDenied, the positive button requests it with
     * permissionType as the request code; otherwise it opens settings.
     */
    public static void showBackgroundLocationDialog(Activity activity, List<String> locationRequestMessage, int permissionType, DialogInterface.OnClickListener cancelListener) {
        Set<String> permissions = new HashSet<>();
        permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        showLocationDialogWithRequest(activity, locationRequestMessage, permissions, permissionType, cancelListener);
    }

    public static void showLocationDialogWithRequest(Activity activity, List<String> locationRequestMessage, Set<String> permissions, int permissionType, DialogInterface.OnClickListener cancelListener) {
        // The lambda captures permissions and activity, so the set must not be changed before the
        // user taps. requestBackgroundOrOpenSettings copies it only at tap time.
        showLocationDialog(activity, locationRequestMessage, false, (dialog, which) -> requestBackgroundOrOpenSettings(permissions, activity, permissionType, dialog, which), cancelListener);
    }

    public static void showLocationDialogDefault(Activity activity, List<String> locationRequestMessage, Set<String> permissions, DialogInterface.OnClickListener cancelListener) {
        // Same as showLocationDialogWithRequest with request code 19.
        showLocationDialogWithRequest(activity, locationRequestMessage, permissions, 19, cancelListener);
    }

    public static void showPermissionDeniedToast(Context context) {
        Toast.makeText(context, PrefStringRes.permissionDenied, Toast.LENGTH_LONG).show();
    }

    public static AlertDialog createDefaultPermissionDialog(Activity activity, HashSet<Integer> permissionGroups, DialogInterface.OnClickListener cancelListener) {
        // The positive button opens settings for all the given groups. No permanent-denial
        // filtering happens here, unlike showDialogAfterRequest.
        return buildPermissionDialog(activity, permissionGroups, false, cancelListener, (dialog, which) -> openSettingsForHashIds(activity, permissionGroups, dialog, which));
    }

    /**
     * With one group, the title and message come from that id; the loop runs once. With more than
     * one, a generic title is used, plus either a text message (useAlternateDialog) or a list view. An empty
     * set gets neither title nor message. The positive button is added only when okListener is
     * non-null; the negative button is always added.
     */
    public static AlertDialog buildPermissionDialog(Activity activity, HashSet<Integer> permissionGroups, boolean useAlternateDialog, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        CustomAlertDialogBuilder builder;
        // Both strings start empty, so an empty group set produces a dialog with an empty title
        // and no message.
        String title = "";
        String message = "";
        if (useAlternateDialog) {
            builder = new CustomAlertDialogBuilder(activity, StyleAttrs.dialogStyleAttr, DialogThemes.dialogTheme);
        } else {
            builder = new CustomAlertDialogBuilder(activity);
        }
        if (permissionGroups.size() == 1) {
            // The while loop reads the set's only element. A HashSet cannot be indexed, so an
            // iterator is used.
            Iterator<Integer> iterator = permissionGroups.iterator();
            while (iterator.hasNext()) {
                Integer tempPerm = iterator.next();
                title = getPermissionDialogTitle(activity, tempPerm);
                message = getPermissionDialogMessage(activity, tempPerm);
            }
            builder.setTitle(title);
            builder.setMessage(message);
        } else if (permissionGroups.size() > 0) {
            builder.setTitle(activity.getResources().getString(PrefStringRes.multiplePermissionsTitle));
            if (useAlternateDialog) {
                // buildPermissionMessage needs at least one group; this branch only runs for two
                // or more.
                message = buildPermissionMessage(activity, permissionGroups);
                builder.setMessage(message);
            } else {
                setPermissionListView(activity, builder, permissionGroups);
            }
        }
        if (okListener != null) {
            builder.setPositiveButton(PrefStringRes.dialogPositiveButton, okListener);
        }
        builder.setCancelable(false);
        builder.setNegativeButton(PrefStringRes.dialogNegativeButton, cancelListener);
        return builder.show();
    }

    /**
     * Launches an internal action limited to this package on the second display when one exists,
     * else on display 0, the default display. The flag-setting Intent method is found by
     * reflection; if the lookup or the call fails, the exception is logged and the activity is
     * never started, because the launch sits after it in the same try.
     */
    public static void startAppSettingForResult(Activity activity, int messageResId, int requestCode) {
        Intent intent = new Intent("oplus.action.sos.empty");
        intent.setPackage(PackageNameHolder.packageName);
        ActivityOptions options = ActivityOptions.makeBasic();
        Display s = DisplayUtils.getSecondDisplay(activity);
        int secondDisplayId = s != null ? s.getDisplayId() : 0;
        options.setLaunchDisplayId(secondDisplayId);
        LogUtil.logDebugTagged("PermissionUtils", "startAppSettingContinue secondDisplayId=" + secondDisplayId);
        try {
            // setOplusFlags is not part of the public SDK, so it is called via reflection
            Intent.class
                    .getMethod("setOplusFlags", new Class[]{int.class})
                    .invoke(intent, new Object[]{0x30000000});
            // Resource ids are positive, so 0 or a negative value means no description extra is
            // added.
            if (messageResId > 0) {
                intent.putExtra("oplus.intent.extra.DESCRIPTION", activity.getString(messageResId));
            }
            activity.startActivityForResult(intent, requestCode, options.toBundle());
        } catch (IllegalAccessException e) {
            LogUtil.logErrorTagged("PermissionUtils", "IllegalAccessException() ");
        } catch (IllegalArgumentException e2) {
            LogUtil.logErrorTagged("PermissionUtils", "IllegalArgumentException() ");
        } catch (InvocationTargetException e3) {
            LogUtil.logErrorTagged("PermissionUtils", "InvocationTargetException() ");
        } catch (Exception exception) {
            LogUtil.logErrorTagged("PermissionUtils", "Exception: error() ");
        }
    }

    /**
     * A null activity is logged and ignored. When MbaUtils.checkTargetActionEnabled returns true
     * the method returns without launching; only a false result starts the activity, with request
     * code 200.
     */
    public static void startPermissionSettings(Activity activity, Set<String> permissions) {
        if (activity == null) {
            LogUtil.logErrorTagged("PermissionUtils", "startToSetPermission Activity is null.");
            return;
        }
        Intent intent = buildPermissionIntent(activity, permissions);
        LogUtil.logDebugTagged("PermissionUtils", "startToSetPermission: " + intent.getAction() + "," + permissions);
        if (MbaUtils.checkTargetActionEnabled(activity, intent)) {
            return;
        }
        IntentUtil.startActivityForResultSafely(activity, intent, 200, true);
    }

    /**
     * Either the background-start permission or the overlay permission (Settings.canDrawOverlays)
     * is enough for true.
     */
    public static boolean hasBackgroundStartPermission(Context context) {
        if (hasPermission(context, "android.permission.START_ACTIVITIES_FROM_BACKGROUND") || Settings.canDrawOverlays(context)) {
            return true;
        }
        return false;
    }

    public static boolean hasRequiredBackgroundPermissions(Context context) {
        // When OsVersionUtils.isAndroid14Plus() is false this is true with no permission checks.
        // Otherwise both coarse location and background activity start must be held.
        return !OsVersionUtils.isAndroid14Plus() || (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") && hasPermission(context, "android.permission.START_ACTIVITIES_FROM_BACKGROUND"));
    }

    /**
     * Keeps the requested order and any duplicates. Example: {SEND_SMS, CAMERA} with only CAMERA
     * granted gives [SEND_SMS]. A null context returns an empty list, which looks the same as
     * "nothing denied".
     */
    public static List<String> getDeniedPermissions(Context context, String[] requestedPermissions) {
        List<String> mPermissionList = new ArrayList<>();
        if (context == null) {
            Log.d("PermissionUtils", "checkOrRequestPermission context is null");
            return mPermissionList;
        }
        for (String perm : requestedPermissions) {
            // -1 is PERMISSION_DENIED, the only other value checkSelfPermission returns.
            if (ContextCompat.checkSelfPermission(context, perm) == -1) {
                mPermissionList.add(perm);
            }
        }
        return mPermissionList;
    }

    public static Intent getAppDetailsIntent(String packageName) {
        // The "package" scheme URI with a null fragment is the form the app-details settings
        // action expects.
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
    }

    /**
     * The permission names travel as a string ArrayList under "permissionList", next to the
     * package name, in one Bundle added as extras. The order follows the set's iteration order.
     */
    private static Intent buildPermissionDetailIntent(String packageName, Set<String> permissions) {
        Intent intent = new Intent("oplus.intent.action.PERMISSION_APP_DETAIL");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("permissionList", new ArrayList<>(permissions));
        bundle.putString("packageName", packageName);
        intent.putExtras(bundle);
        return intent;
    }

    private static Intent buildPermissionIntent(Context context, Set<String> permissions) {
        // When the feature flag reports support, the intent targets a per-permission detail screen
        // with the names. Otherwise it falls back to the standard app-details screen, which
        // ignores the permission set.
        if (SpecialFunction.INSTANCE.isSupportIntentToPermissionCenter()) {
            return buildPermissionDetailIntent(context.getPackageName(), permissions);
        }
        return getAppDetailsIntent(context.getPackageName());
    }

    /**
     * Only lists of size 1 or 2 have format strings. Example: ["Maps"] fills locationMessageOne
     * with "Maps". An empty list or three or more entries give "".
     */
    private static String buildLocationMessage(Activity activity, List<String> list) {
        if (list.size() == 1) {
            return activity.getString(PrefStringRes.locationMessageOne, list.get(0));
        } else if (list.size() == 2) {
            return activity.getString(PrefStringRes.locationMessageTwo, list.get(0), list.get(1));
        } else {
            return "";
        }
    }

    /**
     * Layout: the header, a blank line, then for each group its label, newline, description and a
     * blank line. The last group has no trailing blank line. Example with groups {8, 11}: header,
     * blank, camera label, camera description, blank, SMS label, SMS description. An empty set
     * makes permsGroups.get(-1) throw IndexOutOfBoundsException.
     */
    public static String buildPermissionMessage(Context context, HashSet<Integer> permissionGroups) {
        int numPerms = permissionGroups.size();
        String permissionMessage = context.getResources().getString(PrefStringRes.permissionMessageHeader);
        // Copied into a list so groups can be read by index; their order is the HashSet's
        // iteration order.
        List<Integer> permsGroups = new ArrayList<>(permissionGroups);
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(permissionMessage);
        messageBuilder.append("\n");
        messageBuilder.append("\n");
        for (int i = 0; i < numPerms - 1; i++) {
            messageBuilder.append(getPermissionLabel(context, permsGroups.get(i)));
            messageBuilder.append("\n");
            messageBuilder.append(getPermissionDescription(context, permsGroups.get(i)));
            messageBuilder.append("\n");
            messageBuilder.append("\n");
        }
        messageBuilder.append(getPermissionLabel(context, permsGroups.get(numPerms - 1)));
        messageBuilder.append("\n");
        messageBuilder.append(getPermissionDescription(context, permsGroups.get(numPerms - 1)));
        messageBuilder.append("\n");
        return messageBuilder.toString();
    }

    /**
     * Several ids share one array; for example, 1, 22 and 27 all return contactsPermissions. Id 7
     * and unmapped ids such as 12, 13, 19 or 34 return empty arrays. Unmapped ids get a new array
     * each call, while mapped ids get the shared static one.
     */
    public static String[] getPermissionsForId(int id) {
        switch (id) {
            case 1:
            case 22:
            case 27:
                return contactsPermissions;
            case 2:
                return smsAndCameraPermissions;
            case 3:
                return callPhonePermissions;
            case 4:
                return smsAndAudioPermissions;
            case 5:
            case 30:
            case 38:
                return smsAndLocationPermissions;
            case 6:
                return locationWithBackgroundPermissions;
            case 7:
                return noPermissions;
            case 8:
                return cameraPermissions;
            case 9:
                return audioPermissions;
            case 10:
                return locationPermissions;
            case 11:
            case 16:
            case 20:
            case 24:
            case 29:
                return smsPermissions;
            case 14:
                return locationAndSmsPermissions;
            case 15:
                return backgroundLocationPermissions;
            case 17:
            case 23:
            case 26:
            case 28:
            case 35:
                return locationBackgroundSmsPermissions;
            case 18:
            case 21:
            case 25:
                return fullLocationPermissions;
            case 31:
                return smsCameraLocationPermissions;
            case 32:
                return smsAudioLocationPermissions;
            case 33:
                return allSensitivePermissions;
            case 36:
                return smsContactsPermissions;
            case 37:
                return locationSmsContactsPermissions;
            default:
                return new String[0];
        }
    }

    /**
     * Text exists only for ids 1, 3, 7, 8, 9, 10, 11, 15 and 18; 15 and 18 reuse the location
     * description. Every other id, including multi-permission groups like 5, gives "".
     */
    public static String getPermissionDescription(Context context, int id) {
        if (id == 1) {
            return context.getResources().getString(PrefStringRes.contactsDescription);
        }
        if (id == 3) {
            return context.getResources().getString(PrefStringRes.callPhoneDescription);
        }
        if (id == 15 || id == 18) {
            return context.getResources().getString(PrefStringRes.locationDescription);
        }
        switch (id) {
            case 7:
                return context.getResources().getString(PrefStringRes.emptyGroupDescription);
            case 8:
                return context.getResources().getString(PrefStringRes.cameraDescription);
            case 9:
                return context.getResources().getString(PrefStringRes.audioDescription);
            case 10:
                return context.getResources().getString(PrefStringRes.locationDescription);
            case 11:
                return context.getResources().getString(PrefStringRes.smsDescription);
            default:
                return "";
        }
    }

    /**
     * Reverses the single-permission groups: fine and coarse location both collapse to 10, and
     * background location maps to 15. Any other name gives -1.
     */
    public static Integer getPermissionId(String perm) {
        switch (perm) {
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return 10;
            case "android.permission.SEND_SMS":
                return 11;
            case "android.permission.CALL_PHONE":
                return 3;
            case "android.permission.CAMERA":
                return 8;
            case "android.permission.RECORD_AUDIO":
                return 9;
            case "android.permission.READ_CONTACTS":
                return 1;
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return 15;
            default:
                return -1;
        }
    }

    /**
     * Example: id 6 gives {FINE, COARSE, BACKGROUND}, which maps to {10, 15} because fine and
     * coarse share id 10.
     */
    public static Set<Integer> getPermissionIdSet(int id) {
        HashSet<String> idSet = new HashSet<>();
        Collections.addAll(idSet, getPermissionsForId(id));
        return toPermissionIds(idSet);
    }

    /**
     * Duplicates collapse in the result set, and any unknown name adds a single -1 entry.
     */
    public static HashSet<Integer> toPermissionIds(Set<String> permissions) {
        HashSet<Integer> permissionIds = new HashSet<>();
        for (String permission : permissions) {
            permissionIds.add(getPermissionId(permission));
        }
        return permissionIds;
    }

    /**
     * Unlike the description, title and message lookups, id 15 has no label here and returns "".
     * Only 18 and 10 give the location label.
     */
    public static String getPermissionLabel(Context context, int id) {
        if (id == 1) {
            return context.getResources().getString(PrefStringRes.contactsLabel);
        }
        if (id == 3) {
            return context.getResources().getString(PrefStringRes.callPhoneLabel);
        }
        if (id == 18) {
            return context.getResources().getString(PrefStringRes.locationLabel);
        }
        switch (id) {
            case 7:
                return context.getResources().getString(PrefStringRes.emptyGroupLabel);
            case 8:
                return context.getResources().getString(PrefStringRes.cameraLabel);
            case 9:
                return context.getResources().getString(PrefStringRes.audioLabel);
            case 10:
                return context.getResources().getString(PrefStringRes.locationLabel);
            case 11:
                return context.getResources().getString(PrefStringRes.smsLabel);
            default:
                return "";
        }
    }

    /**
     * Names are merged into one set, so overlapping groups such as 5 and 10 contribute fine and
     * coarse location only once. An empty input gives an empty set.
     */
    public static Set<String> toPermissionNames(Set<Integer> permissionGroups) {
        HashSet<String> permissionsNamed = new HashSet<>();
        for (Integer permissionGroup : permissionGroups) {
            Collections.addAll(permissionsNamed, getPermissionsForId(permissionGroup));
        }
        return permissionsNamed;
    }

    public static String[] toStringArray(Collection<String> strings) {
        // The presized array is filled in place, so the result has exactly the collection's size
        // and iteration order.
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Covers the same ids as getPermissionDialogTitle. buildPermissionDialog pairs the two for
     * single-group dialogs, and any other id leaves an empty message.
     */
    public static String getPermissionDialogMessage(Context context, int id) {
        if (id == 1) {
            return context.getResources().getString(PrefStringRes.contactsDialogMessage);
        }
        if (id == 3) {
            return context.getResources().getString(PrefStringRes.callPhoneDialogMessage);
        }
        if (id == 15 || id == 18) {
            return context.getResources().getString(PrefStringRes.locationDialogMessage);
        }
        switch (id) {
            case 7:
                return context.getResources().getString(PrefStringRes.emptyGroupDialogMessage);
            case 8:
                return context.getResources().getString(PrefStringRes.cameraDialogMessage);
            case 9:
                return context.getResources().getString(PrefStringRes.audioDialogMessage);
            case 10:
                return context.getResources().getString(PrefStringRes.locationDialogMessage);
            case 11:
                return context.getResources().getString(PrefStringRes.smsDialogMessage);
            default:
                return "";
        }
    }

    /**
     * Ids 15 and 18 share the location title with 10. Unlisted ids return "", which gives an empty
     * title in buildPermissionDialog.
     */
    public static String getPermissionDialogTitle(Context context, int id) {
        if (id == 1) {
            return context.getResources().getString(PrefStringRes.contactsDialogTitle);
        }
        if (id == 3) {
            return context.getResources().getString(PrefStringRes.callPhoneDialogTitle);
        }
        if (id == 15 || id == 18) {
            return context.getResources().getString(PrefStringRes.locationDialogTitle);
        }
        switch (id) {
            case 7:
                return context.getResources().getString(PrefStringRes.emptyGroupDialogTitle);
            case 8:
                return context.getResources().getString(PrefStringRes.cameraDialogTitle);
            case 9:
                return context.getResources().getString(PrefStringRes.audioDialogTitle);
            case 10:
                return context.getResources().getString(PrefStringRes.locationDialogTitle);
            case 11:
                return context.getResources().getString(PrefStringRes.smsDialogTitle);
            default:
                return "";
        }
    }

    /**
     * The check runs on the application context, so context must be non-null; unlike the
     * null-checked helpers above, a null context throws here. Each call writes an info log,
     * whether the permission is held or not.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context.getApplicationContext().checkSelfPermission(permission) != 0) {
            LogUtil.logInfoTagged("PermissionUtils", "No permission, permission = " + permission);
            return false;
        }
        LogUtil.logInfoTagged("PermissionUtils", "hasPermission permission = true");
        return true;
    }
}
