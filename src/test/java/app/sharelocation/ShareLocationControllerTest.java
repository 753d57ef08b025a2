/*
 * Drives the share-now flow of location sharing from start to send. A controller set to the MMS
 * type opens its panel in a dialog fragment over a plain activity. The test lays the dialog out at
 * 1080 px wide and finds the preference page through two nested child fragment managers. It then
 * edits the message, unchecks the second contact and sends from the toolbar menu. Once a location
 * fix is supplied, exactly one SMS must go to the first contact, holding the edited text and a map
 * link with the fix's coordinates.
 */
package app.sharelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;

import com.garberex.appcompat.edittext.COUICardMultiInputView;
import com.oplus.sos.R;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.mms.panel.ShareLocationPanelFragment;
import com.oplus.sos.mms.panel.ShareLocationPreferenceFragment;
import com.oplus.sos.service.SharingSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class ShareLocationControllerTest {

    @Before
    public void setUp() {
        // The setup leaves two contacts, both checked by default, which the assertions on the
        // second contact rely on.
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void shareNowSendsTheEditedTextWithTheLocationToTheChosenContacts() {
        AppCompatActivity settings = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragments = settings.getSupportFragmentManager();
        // What the emergency-messages screen's "share now" does.
        LocationShareMessages.setContacts(null);
        ShareLocationController controller = new ShareLocationController(fragments);
        controller.setType(ShareLocationSession.TYPE_SHARE_MMS);
        // startShare runs before showLocationPanel; the panel is then looked up by the
        // controller's TAG.
        controller.startShare(settings);
        controller.showLocationPanel();
        HostPhone.settle();

        DialogFragment sheet = (DialogFragment) fragments.findFragmentByTag(ShareLocationController.TAG);
        View panelView = sheet.getDialog().getWindow().getDecorView();
        // Gives the decor view a size, 1080 wide and at most 2000 tall, before views in it are
        // looked up and clicked.
        panelView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        panelView.layout(0, 0, 1080, panelView.getMeasuredHeight());
        // The dialog holds the panel and the panel holds the preference page; get(0) takes the
        // first fragment at each level.
        ShareLocationPanelFragment panel = (ShareLocationPanelFragment) sheet.getChildFragmentManager().getFragments().get(0);
        ShareLocationPreferenceFragment page = (ShareLocationPreferenceFragment) panel.getChildFragmentManager().getFragments().get(0);
        PreferenceCategory contacts = page.findPreference("pref_category_contacts");
        assertEquals(2, contacts.getPreferenceCount());
        CheckBoxPreference second = (CheckBoxPreference) contacts.getPreference(1);
        assertEquals(SharingSetup.SECOND, second.getTitle().toString());
        assertTrue(second.isChecked());

        EditText message = ((COUICardMultiInputView) panelView.findViewById(R.id.message_input)).getEditText();
        assertEquals("I need help.", message.getText().toString());
        message.setText("I am at the north gate of the park.");
        // The second contact starts checked, so the click unchecks it and only the first contact
        // is left.
        second.performClick();
        panel.getToolbar().getMenu().performIdentifierAction(R.id.menu_send, 0);
        HostPhone.settle();

        // The fix comes after the send, so the message is sent only once a location is known
        // (latitude 31.2304, longitude 121.4737).
        HostPhone.fix(31.2304, 121.4737);
        assertTrue(HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 1, 10000));
        // The predicate is never true, so this just waits 300 ms, giving any second SMS time to
        // appear before the count is checked.
        HostPhone.waitFor(() -> false, 300);
        assertEquals(1, HostSmsManager.sent().size());
        HostSmsManager.Sent sent = HostSmsManager.sent().get(0);
        assertEquals(SharingSetup.FIRST, sent.destination);
        // The link gives longitude first, then latitude (121.4737 matches "121.4", 31.2304 matches
        // "31.2"), and the trailing digits are left open, so small shifts in the coordinates still
        // match.
        assertTrue(sent.text, sent.text.matches("\\[Emergency SOS] I am at the north gate of the park\\.\\n"
                + " My location: https://uri\\.amap\\.com/marker\\?position=121\\.4[0-9]+,31\\.2[0-9]+"));
    }
}
