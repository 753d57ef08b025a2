/*
 * Opens the statement activity on page_sos_policy and collects every text in its window. It checks
 * that the privacy notice title is shown, and that a body starting with the notice's opening
 * sentence and containing the download line is shown too.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NatureDisasterStatementActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void thePrivacyNoticeShowsTheStatementOfTheLanguage() {
        Activity notice = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NatureDisasterStatementActivity.class)
                .putExtra("key_page", "page_sos_policy"));
        List<String> texts = Screens.texts(notice.getWindow().getDecorView());
        // The whole text list is the failure message, so a missing title shows what the window did
        // render instead.
        assertTrue(texts.toString(), texts.contains("Earthquake Warning Privacy Notice"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("This notice explains what the earthquake warning feature")
                && t.contains("Download this notice")));
    }
}
