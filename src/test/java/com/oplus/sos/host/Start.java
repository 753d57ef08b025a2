/*
 * Picks one entry point from the manifest and drives it through Robolectric: the intent from
 * intentFor is tried as an activity, then as a service, then as broadcast receivers, and only the
 * first kind that resolves is run. An activity is measured, printed and drawn through show and
 * print, while a service or receivers get just a line naming them. Every path idles the main
 * looper once, so work the component posted runs before the test ends.
 */
package com.oplus.sos.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The host's part of the app's start: Robolectric creates the application as Android would, then
 * this launches the launcher activity, or the activity, service, receiver or intent action named
 * by -Dstart, prints what the screen shows (texts with their enabled and checked state) and saves
 * a PNG of it (-Dpng, default target/start.png). Run by the README's start command; left out of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    @Test
    public void start() throws Exception {
        HostKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // An unset -Dstart gives the empty string, which intentFor turns into the launcher intent.
        Intent intent = intentFor(app, System.getProperty("start", ""));
        PackageManager pm = app.getPackageManager();
        // Activity resolution comes first, so an intent that both an activity and a receiver match
        // only opens the activity.
        ResolveInfo activity = pm.resolveActivity(intent, 0);
        if (activity != null && activity.activityInfo != null) {
            ComponentName component = new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name);
            intent.setComponent(component);
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its window exists when show draws it.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the activity posted while starting, so the printed tree and the picture
            // include it.
            ShadowLooper.idleMainLooper();
            show(screen);
            return;
        }
        ResolveInfo service = pm.resolveService(intent, 0);
        if (service != null && service.serviceInfo != null) {
            Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
            // The service is built directly instead of through startService, which Robolectric
            // only records; startCommand passes flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            System.out.println("service started: " + type.getName());
            return;
        }
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        if (!receivers.isEmpty()) {
            for (ResolveInfo receiver : receivers) {
                // Each receiver is made with its no-argument constructor and called on this
                // thread, with the application as context, in the order the package manager lists
                // them; a receiver without such a constructor fails the run.
                Class<? extends BroadcastReceiver> type = Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class);
                type.getDeclaredConstructor().newInstance().onReceive(app, intent);
                System.out.println("broadcast delivered to " + type.getName());
            }
            // Idled once after all receivers, so work they posted runs only after the last
            // onReceive.
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new IllegalArgumentException("nothing in the manifest handles " + intent);
    }

    /** The launcher intent, a component of the app by class name, or an intent action. */
    private static Intent intentFor(Application app, String start) {
        if (start.isEmpty()) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest has no launcher activity");
            }
            return launcher;
        }
        try {
            // Only a name that loads as a class on the test class path counts as a component, and
            // setClassName pairs it with the app's own package; any other string, such as an
            // action name, falls through to the catch.
            Class.forName(start);
            return new Intent().setClassName(app, start);
        } catch (ClassNotFoundException notAClass) {
            // setPackage keeps resolution to this app's manifest, so another package's handler of
            // the same action is not picked.
            return new Intent(start).setPackage(app.getPackageName());
        }
    }

    private static void show(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        // The display metrics follow the qualifiers in @Config, 411 by 891 dp, converted to pixels
        // at the configured density.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Exact specs force the decor view to the full screen size; without measure and layout it
        // would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in native graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped with all its descendants, because the return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        }
        // A view that is both text and checkable, such as a check box, prints as one line, for
        // example "Alerts" [on].
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
        }
        if (line.length() > 0) {
            // The disabled mark is added only to a line that already has text or a check state; a
            // view with neither prints nothing, but its children are still visited.
            if (!view.isEnabled()) {
                line.append(" (disabled)");
            }
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so the nesting in the output mirrors the view tree.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
