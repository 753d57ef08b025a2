/*
 * Adjusts the status bar and navigation bar look of an activity window, using legacy system UI
 * visibility flags or the AndroidX insets controller. setLightStatusBarMode toggles the light-bar
 * flags. applyImmersiveStatusBar makes the status bar transparent and picks flags based on night
 * mode and two boolean resources.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;

import res.BoolRes;

public class StatusBarUtil {
    protected static void setLightStatusBarMode(Activity activity, boolean light) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // 8208: light status bar and light navigation bar flags
        int visibility = light ? systemUiVisibility | 8208 : systemUiVisibility & (-8209);
        decorView.setSystemUiVisibility(visibility);
    }

    public static void setTransparentStatusBar(Window window, View view) {
        if (window == null || view == null) {
            LogUtil.logWarnTagged("StatusBarUtil", "setStatusBarColorTrancparent, window or mainContainer is null.");
            return;
        }
        // Color 0 is fully transparent. With decor no longer fitting system windows, content draws
        // behind the bar, and false for light status bars asks for light icons.
        window.setStatusBarColor(0);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        new WindowInsetsControllerCompat(window, view).setAppearanceLightStatusBars(false);
    }

    public static void applyImmersiveStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(0);
        // The transparent color above applies for every version code, but the flags below are
        // applied only for code 6 or higher, or exactly 0.
        int romVersionCode = RomVersionUtil.getRomVersionCode();
        boolean z = activity.getResources().getBoolean(BoolRes.sos_status_bar_light_mode_special);
        boolean z2 = activity.getResources().getBoolean(BoolRes.sos_status_bar_light_mode);
        if (romVersionCode >= 6 || romVersionCode == 0) {
            View decorView = activity.getWindow().getDecorView();
            // Integer.MIN_VALUE: draw system bar backgrounds
            window.addFlags(Integer.MIN_VALUE);
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (COUIDarkModeUtil.isNightMode(activity)) {
                // Night mode clears the light flags. The visibility is then re-read because
                // setLightStatusBarMode wrote to the decor view directly.
                setLightStatusBarMode(activity, false);
                systemUiVisibility = decorView.getSystemUiVisibility();
            } else {
                // 8192: light status bar, 256: stable layout
                systemUiVisibility = !z ? systemUiVisibility | 8192 : systemUiVisibility | 256;
                if (z2) {
                    // 16: light navigation bar
                    systemUiVisibility |= 16;
                }
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }
}
