/*
 * Tests the info activity, which picks its page from the key_page extra. The disclaimer page must
 * carry a clickable span that starts the application-area page. That page must show the region
 * notice the earthquake server publishes, and once the server is closed it must show its load
 * error instead. Both server-backed checks wait on the views, so the text may arrive after the
 * page has opened.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.EarthquakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class)
public class SOSHelperShowInfoActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Opens the info activity on the page named by key, passed as the key_page extra.
     */
    private static Activity page(String key) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SOSHelperShowInfoActivity.class).putExtra("key_page", key));
    }

    @Test
    public void theDisclaimerLinksToTheAreasWhichTheWarningServerNames() {
        EarthquakeServer server = EarthquakeTestEnvironment.server();
        server.publishNotice("Sichuan, Yunnan and Chongqing");

        // The disclaimer: its link to the regions opens the application-area page.
        Activity disclaimer = page("page_earthquake_disclaimer");
        TextView description = disclaimer.findViewById(com.oplus.earthquake.R.id.description);
        assertTrue(description.getText().toString().startsWith("Earthquake warnings come from official earthquake monitoring networks"));
        Spanned text = (Spanned) description.getText();
        // The first clickable span in the description is clicked directly with the description as
        // its view, and the activity it starts is read just below.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        Intent areaIntent = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals("page_application_area", areaIntent.getStringExtra("key_page"));

        // The application-area page shows the notice the warning server gives.
        Activity area = Screens.open(areaIntent);
        // The wait ends as soon as the notice text is non-empty; only then are the title and text
        // compared.
        Screens.waitFor(() -> ((TextView) area.findViewById(com.oplus.earthquake.R.id.common_setting_tv)).getText().length() > 0);
        assertEquals("Regions where the service is available", ((TextView) area.findViewById(com.oplus.earthquake.R.id.common_title_sw)).getText().toString());
        assertEquals("Sichuan, Yunnan and Chongqing", ((TextView) area.findViewById(com.oplus.earthquake.R.id.common_setting_tv)).getText().toString());

        // Without the server the page says it could not load.
        server.close();
        // The page is opened after the server has closed, so loading the notice cannot succeed and
        // the error view must turn visible.
        Activity offline = page("page_application_area");
        Screens.waitFor(() -> offline.findViewById(com.oplus.earthquake.R.id.error_text).getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(offline.getWindow().getDecorView()).contains("Couldn't load the page. Check your network and try again."));
    }
}
