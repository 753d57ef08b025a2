package com.oplus.sos.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of opening a screen as Android would: the intent resolves through the manifest
 * to its activity, which is created, started and shown; the app's background work is waited for
 * with short real sleeps and the main looper.
 */
public final class Screens {
    private Screens() {
    }

    /** Resolves the intent as the package manager does and shows the activity it names. */
    public static ActivityController<? extends Activity> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            intent.setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("nothing in the manifest handles " + intent);
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's background work and the main looper run for a moment. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            pause();
        }
    }

    /** Waits until the condition holds (at most about two seconds). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            pause();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the screen did not reach the expected state");
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The titles of the visible preferences, in order. */
    public static List<String> titles(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            if (preference.getTitle() != null) {
                titles.add(preference.getTitle().toString());
            }
            if (preference instanceof PreferenceGroup) {
                titles.addAll(titles((PreferenceGroup) preference));
            }
        }
        return titles;
    }

    /** The row of the list that shows the preference, once the list has laid it out. */
    public static View row(PreferenceFragmentCompat fragment, CharSequence title) {
        fragment.getListView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        fragment.getListView().layout(0, 0, 1080, 2400);
        ViewGroup list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.toString().contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row titled " + title);
    }
}
