/*
 * Drives the first-aid card flow end to end under Robolectric. The test opens the display screen
 * and follows each intent it starts into the editor, then fills the form through the editor's
 * preference fragment and saves with the toolbar menu. It then checks what EldeTorPrefs stored,
 * what the card shows and what the editor shows when reopened. The helpers find rows by preference
 * key, type into input rows, pick entries from the latest dialog and tap toolbar items, and every
 * step that posts work is followed by waitForBackgroundWork before its outcome is read. A second
 * test checks the EldeTorUtil helpers that join a blood type with its Rh sign and split it again.
 */
package com.oplus.sos.eldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.picker.COUIDatePicker;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.sos.R;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import app.firstaid.FirstAidInfoBinding;
import sos.ui.EldeTorUtil;

@RunWith(RobolectricTestRunner.class)
public class EldeTorEditActivityTest {
    /**
     * The Robolectric application, used for the package name of the first intent and as the
     * context of each EldeTorPrefs that reads back the saved card.
     */
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
    }

    private static void waitForBackgroundWork() {
        // Ten rounds of a real 20 ms sleep followed by idling the main looper give work on other
        // threads about 200 ms to post its results, and each idle runs whatever was posted.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and the loop still goes on
                // idling.
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        // Taps further apart than the screen's double-tap guard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static PreferenceFragmentCompat form(EldeTorEditActivity editor) {
        // Every row helper goes through this fragment, so it can only be used once the activity
        // has been set up by open.
        return (PreferenceFragmentCompat) editor.getSupportFragmentManager().findFragmentById(R.id.first_aid_edit_fragment);
    }

    private static COUIPreference field(EldeTorEditActivity editor, String key) {
        return form(editor).findPreference(key);
    }

    /**
     * Sets the EditText of the input row directly, the way typing would end up, without opening
     * any dialog.
     */
    private static void type(EldeTorEditActivity editor, String key, String text) {
        ((COUIInputPreference) field(editor, key)).getEditText().setText(text);
    }

    /** Taps a menu row and picks the entry with this title. */
    private static void pick(EldeTorEditActivity editor, String key, String entry) {
        // The click opens a list dialog, and the most recently shown dialog is taken to be that
        // menu.
        field(editor, key).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        // Entries are matched on their adapter item's toString, and the matching view is clicked
        // with the position also used as its id; if nothing matches, an AssertionError names the
        // missing entry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitForBackgroundWork();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static void tapMenu(EldeTorEditActivity editor, int id) {
        COUIToolbar toolbar = editor.findViewById(R.id.toolbar);
        // Runs the item's action by id as a tap would, then lets the save or other work settle.
        toolbar.getMenu().performIdentifierAction(id, 0);
        waitForBackgroundWork();
    }

    private static FirstAidInfoBinding card(EldeTorDisplayActivity display) {
        ViewGroup content = display.findViewById(android.R.id.content);
        // The display layout is data-bound, so its root is the first child of android.R.id.content
        // and the binding is read back from that view.
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible, and the wait
        // afterwards lets its loading finish before the caller reads views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        waitForBackgroundWork();
        return controller.get();
    }

    @Test
    public void aNewUserFillsInTheCardSavesItAndSeesItOnTheCardAndWhenEditingAgain() {
        // The empty card offers to add the information.
        EldeTorDisplayActivity empty = open(EldeTorDisplayActivity.class,
                new Intent("oplus.intent.action.FIRST_AID_INFORMATION_DISPLAY").setPackage(app.getPackageName()));
        // Tapping edit_text starts the editor, and the editor is then opened with that same
        // recorded intent, so it sees whatever extras the display screen put on it.
        empty.findViewById(R.id.edit_text).performClick();
        Intent toEditor = shadowOf(empty).getNextStartedActivity();
        EldeTorEditActivity editor = open(EldeTorEditActivity.class, toEditor);
        assertEquals("Add medical information", ((COUIToolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());

        // Saving without a name is refused with the code's hint.
        type(editor, "pref_first_aid_info_allergies", "Penicillin");
        tapMenu(editor, R.id.save_menu_item);
        // The refusal shows the toast and leaves no card in the prefs, although allergies were
        // already typed.
        assertEquals("Enter your name to save the medical information", ShadowToast.getTextOfLatestToast());
        assertFalse(new EldeTorPrefs(app).hasEldeTor());

        // Name, birth date, sex and blood type as the user enters them.
        type(editor, "pref_first_aid_info_name", "Alex Chen");
        field(editor, "pref_first_aid_info_year_of_birth").performClick();
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        COUIDatePicker picker = dateDialog.findViewById(R.id.date_picker);
        // With no birth date saved, the picker opens at 1990; asking for next year then reads back
        // as the current year, so a future birth date cannot be picked.
        assertEquals("the picker starts at the fallback date", 1990, picker.getYear());
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MARCH, 14);
        assertEquals("no birth date after today", Calendar.getInstance().get(Calendar.YEAR), picker.getYear());
        picker.updateDate(1985, Calendar.MARCH, 14);
        dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForBackgroundWork();
        // The expected text comes from the default-locale DateFormat, so it matches the row in
        // whatever locale the test runs.
        String shownDate = DateFormat.getDateInstance().format(new GregorianCalendar(1985, Calendar.MARCH, 14).getTime());
        assertEquals(shownDate, field(editor, "pref_first_aid_info_year_of_birth").getAssignment().toString());
        pick(editor, "pref_first_aid_info_sex", "Male");
        // The Rh row stays hidden until a blood type is chosen, and picking "O" makes it visible.
        assertFalse("the Rh row waits for a blood type", field(editor, "pref_first_aid_info_blood_rh_type").isVisible());
        pick(editor, "pref_first_aid_info_blood_type", "O");
        assertTrue(field(editor, "pref_first_aid_info_blood_rh_type").isVisible());
        // The menu shows the Rh sign with the minus character "−", while the stored value uses an
        // ASCII "-": "O" plus "Rh−" is stored as "O-" and shown as "O Rh−".
        pick(editor, "pref_first_aid_info_blood_rh_type", "Rh−");
        type(editor, "pref_first_aid_info_height", "182");

        // Saving stores the card and shows it.
        tapMenu(editor, R.id.save_menu_item);
        assertEquals("Medical information saved. First responders can see it from the emergency screen.",
                ShadowToast.getTextOfLatestToast());
        EldeTorBean stored = new EldeTorPrefs(app).getFreshEldeTor();
        assertEquals("Alex Chen", stored.getName());
        // The birth date is stored as yyyyMMdd: 1985, Calendar.MARCH (the zero-based month 2) and
        // day 14 give "19850314".
        assertEquals("19850314", stored.getBirthDate());
        assertEquals("male", stored.getSex());
        assertEquals("O-", stored.getBloodType());
        assertEquals("182", stored.getHeight());
        assertEquals("Penicillin", stored.getAllergies());
        Intent toCard = shadowOf(editor).getNextStartedActivity();
        assertEquals(EldeTorDisplayActivity.class.getName(), toCard.getComponent().getClassName());
        EldeTorDisplayActivity display = open(EldeTorDisplayActivity.class, toCard);
        FirstAidInfoBinding shown = card(display);
        assertEquals("Alex Chen", shown.titleText.getText().toString());
        assertEquals("O Rh−", shown.bloodTypeText.getText().toString());
        // The stored height "182" is shown with a " cm" suffix.
        assertEquals("182 cm", shown.heightText.getText().toString());
        assertEquals("Penicillin", shown.allergiesText.getText().toString());

        // Editing again shows what was saved.
        display.findViewById(R.id.edit_btn).performClick();
        EldeTorEditActivity again = open(EldeTorEditActivity.class, shadowOf(display).getNextStartedActivity());
        assertEquals("Edit medical information", ((COUIToolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Alex Chen", ((COUIInputPreference) field(again, "pref_first_aid_info_name")).getContent().toString());
        assertEquals("Male", field(again, "pref_first_aid_info_sex").getAssignment().toString());
        assertEquals("O", field(again, "pref_first_aid_info_blood_type").getAssignment().toString());
        assertEquals("Rh−", field(again, "pref_first_aid_info_blood_rh_type").getAssignment().toString());
        assertEquals(shownDate, field(again, "pref_first_aid_info_year_of_birth").getAssignment().toString());

        // Leaving with a change asks first; discarding keeps the saved card.
        type(again, "pref_first_aid_info_name", "Sam Lee");
        // Back with an unsaved change opens a confirm dialog and keeps the activity open; only its
        // negative button finishes the activity without saving.
        again.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(again.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForBackgroundWork();
        assertTrue(again.isFinishing());
        // The discarded change to "Sam Lee" never reaches the prefs.
        assertEquals("Alex Chen", new EldeTorPrefs(app).getFreshEldeTor().getName());
    }

    @Test
    public void aBloodTypeIsStoredWithItsRhSignOnlyWhereOneApplies() {
        // The Rh sign is appended as "+" or "-" only for a base type that takes one: "O" with
        // not_set, "H/H" and an empty type come back unchanged.
        assertEquals("A+", EldeTorUtil.getSaveBloodTypeValue("A", "positive"));
        assertEquals("AB-", EldeTorUtil.getSaveBloodTypeValue("AB", "negative"));
        assertEquals("O", EldeTorUtil.getSaveBloodTypeValue("O", "not_set"));
        assertEquals("H/H", EldeTorUtil.getSaveBloodTypeValue("H/H", "positive"));
        assertEquals("", EldeTorUtil.getSaveBloodTypeValue("", "negative"));
        // Read back, the stored value splits into the two menus.
        assertEquals("AB", EldeTorUtil.toBaseBloodType("AB-"));
        assertEquals("negative", EldeTorUtil.toRhTypeValue("AB-"));
        assertEquals("not_set", EldeTorUtil.toRhTypeValue("O"));
        assertFalse(EldeTorUtil.isNeedShowBloodTypeRhPref("H/H"));
        assertFalse(EldeTorUtil.isNeedShowBloodTypeRhPref("not_set"));
        assertTrue(EldeTorUtil.isNeedShowBloodTypeRhPref("B"));
    }
}
