/*
 * Binds the demo alarm layout to typed fields. inflate builds the view tree and passes it to bind,
 * which looks up the required button and wraps the root and the button in an immutable holder.
 * Callers then read actionButton and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.sos.R;

/**
 * View binding of layout activity_earthquake_warning_demo (the demo alarm screen): its root and the
 * button that plays the demo.
 */
public final class ActivityEarthquakeWarningDemoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button actionButton;

    private ActivityEarthquakeWarningDemoBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEarthquakeWarningDemoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEarthquakeWarningDemoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the root itself, so the result is always the
        // layout's root. parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_earthquake_warning_demo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEarthquakeWarningDemoBinding bind(@NonNull View rootView) {
        Button actionButton = rootView.findViewById(R.id.action_button);
        // A layout without action_button is rejected here, with the id's resource name in the
        // message, instead of leaving the field null.
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.action_button));
        }
        // The cast requires the layout's root to be a LinearLayout.
        return new ActivityEarthquakeWarningDemoBinding((LinearLayout) rootView, actionButton);
    }
}
