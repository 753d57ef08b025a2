package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.satellite.SatelliteModule;

import com.oplus.sos.R;

/**
 * Binding of layout first_aid_card: the card of the emergency call detail screen that shows an
 * entry (icon, title, summary) such as the satellite tip.
 */
public final class FirstAidCard {
    private final View root;
    private final ImageView icon;
    private final TextView title;
    private final TextView summary;

    private FirstAidCard(View root) {
        this.root = root;
        this.icon = root.findViewById(R.id.card_icon);
        this.title = root.findViewById(R.id.card_title);
        this.summary = root.findViewById(R.id.card_summary);
    }

    public static FirstAidCard inflate(LayoutInflater inflater) {
        return new FirstAidCard(inflater.inflate(R.layout.first_aid_card, null, false));
    }

    public void bind(SatelliteModule entry) {
        icon.setImageResource(entry.getIconRes());
        title.setText(entry.getTitleRes());
        summary.setText(entry.getSummaryRes());
    }

    public View getView() {
        return root;
    }
}
