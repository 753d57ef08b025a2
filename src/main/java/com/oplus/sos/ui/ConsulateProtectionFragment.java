/*
 * Preference screen offering a global consular hotline and, when one exists for the country, local
 * embassy numbers. initPreferences fills the summaries and decides whether the embassy row stays.
 * A tap on either row opens a list dialog from showOptionsDialog, whose handler dials or copies a
 * number and logs hotline actions. The last dialog is kept so onDestroy can dismiss it.
 */
package com.oplus.sos.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.sos.utils.CustomAlertDialogBuilder;
import com.oplus.sos.utils.SOSUtils;

import satellite.ResXml;
import satellite.StringRes;
import themes.DialogThemes;
import sos.statistics.SosStatistics;

public class ConsulateProtectionFragment extends SettingsHighlightableFragment {

    /**
     * Set only when the embassy row is kept; the click handlers index into it.
     */
    private String[] embassyNumbers;

    /**
     * Labels ordered call then copy, matching the which values 0 and 1 in the dialog handler.
     */
    private String[] hotlineOptions = new String[2];
    private AlertDialog dialog = null;

    private COUIPreferenceCategory protectionCategory;

    private COUIPreference hotlinePreference;
    private COUIPreference embassyPreference;

    /**
     * Runs right after the XML is inflated. The embassy row is removed when there are no numbers
     * for the country or the local label is not to be shown. Otherwise a single number becomes the
     * summary itself; three numbers give localEmbassyNumberCount formatted with "3".
     */
    private void initPreferences() {
        protectionCategory = (COUIPreferenceCategory) findPreference("pref_key_consulate_protection_category");
        hotlinePreference = (COUIPreference) findPreference("pref_key_consular_protection_global_hotline");
        embassyPreference = (COUIPreference) findPreference("pref_key_consular_protection_number_of_the_local_embassy");
        hotlinePreference.setSummary(SOSUtils.getSOSHotLineNumbers(getActivity()));
        hotlineOptions[0] = getString(StringRes.optionCall);
        hotlineOptions[1] = getString(StringRes.optionCopy);
        if (SOSUtils.getEmbassyNumbersOfCountryIso(getActivity()) == null) {
            protectionCategory.removePreference(embassyPreference);
        } else if (SOSUtils.isShowLocalConsulateProtectionLabel(getActivity())) {
            String[] numbers = SOSUtils.getEmbassyNumbersOfCountryIso(getActivity()).getCountryCodes();
            embassyNumbers = numbers;
            if (numbers.length == 1) {
                embassyPreference.setSummary(numbers[0]);
            } else {
                String numbersFormat = getString(StringRes.localEmbassyNumberCount, String.valueOf(numbers.length));
                embassyPreference.setSummary(numbersFormat);
            }
        } else {
            protectionCategory.removePreference(embassyPreference);
        }
    }

    /**
     * For the hotline key, item 0 dials, item 1 copies, and the choice is logged. For the embassy
     * key with singleItem, the same call/copy choice applies to embassyNumbers[0]. Without
     * singleItem the items are the numbers themselves, so tapping the second entry dials
     * embassyNumbers[1]. Any choice dismisses the dialog.
     */
    private AlertDialog showOptionsDialog(final Context context, String[] options, boolean singleItem, final String key) {
        COUIAlertDialogBuilder builder = new CustomAlertDialogBuilder(context, DialogThemes.listDialog);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String functionName = "";
                String action = "";
                if ("pref_key_consular_protection_global_hotline".equals(key)) {
                    functionName = "global_hotline";
                    if (which == 0) {
                        SOSUtils.jumpToDial(context, SOSUtils.getSOSHotLineNumbers(getActivity()));
                        action = "Call";
                    } else if (which == 1) {
                        SOSUtils.copyToClipboard(context, SOSUtils.getSOSHotLineNumbers(getActivity()));
                        action = "Copy";
                    } else {
                        functionName = "";
                        action = "";
                    }
                }
                if ("pref_key_consular_protection_number_of_the_local_embassy".equals(key)) {
                    if (singleItem) {
                        if (which == 0) {
                            SOSUtils.jumpToDial(context, embassyNumbers[0]);
                        } else if (which == 1) {
                            SOSUtils.copyToClipboard(context, embassyNumbers[0]);
                        }
                    } else {
                        SOSUtils.jumpToDial(context, embassyNumbers[which]);
                    }
                }
                // functionName is only set for the hotline key, so embassy actions are not logged.
                if (!TextUtils.isEmpty(functionName)) {
                    SosStatistics.trackEventWithIds(getActivity(), "01", "1013", functionName, action);
                }
                dialog.dismiss();
            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(StringRes.cancel, null);
        return builder.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(ResXml.consulateProtectionPreferences);
        initPreferences();
    }

    public void onDestroy() {
        super.onDestroy();
        Dialog dialog2 = this.dialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * The hotline row always gets call/copy options. The embassy row reuses the call/copy labels
     * when there is one number and lists the numbers when there are several. The method returns
     * false once a dialog is shown and otherwise defers to super.
     */
    public boolean onPreferenceTreeClick(Preference preference) {
        Log.d("ConsulateProtectionFragment", "onPreferenceChange key:" + preference.getKey());
        if ("pref_key_consular_protection_global_hotline".equals(preference.getKey())) {
            this.dialog = showOptionsDialog(getActivity(), hotlineOptions, true, preference.getKey());
            if (this.dialog != null) {
            return false;
        }
        } else if ("pref_key_consular_protection_number_of_the_local_embassy".equals(preference.getKey())) {

            if (embassyNumbers.length == 1) {
                this.dialog = showOptionsDialog(getActivity(), hotlineOptions, true, preference.getKey());
            } else if (embassyNumbers.length > 1) {
                this.dialog = showOptionsDialog(getActivity(), embassyNumbers, false, preference.getKey());
            }
            if (this.dialog != null) {
            return false;
        }
        }
        return super.onPreferenceTreeClick(preference);
    }

}
