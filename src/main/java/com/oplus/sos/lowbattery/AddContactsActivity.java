/*
 * Lets the user tick contacts from their emergency contact list and save them as low-battery
 * contacts, or launch a picker to add new ones. onCreate registers a SosContact listener, initView
 * reads the selection limit and panel flag from the launching intent, and setupList loads the
 * contacts and sizes the list to fit them. Row taps toggle a checkbox and update selectedCount and
 * selectedPositions; confirm copies the ticked rows to LowBatteryUtils and finishes with result 2.
 * Picker results come back through onActivityResult, and the listener is removed in onDestroy.
 */
package com.oplus.sos.lowbattery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garberex.appcompat.list.COUIListView;
import com.oplus.sos.ui.MBADealActivity;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.StatusBarUtil;

import app.location.SosContact;
import config.ConfigurationHelper;
import com.oplus.sos.feature.SpecialFunction;
import app.autocall.EmergencyNumberRepository;
import satellite.DrawableRes;
import satellite.IdRes;
import satellite.LayoutRes;
import satellite.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AddContactsActivity extends MBADealActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SosContact.ContactListener {
    private static final String TAG = "AddContactsActivity";
    private ImageView cancelButton;
    private COUIListView contactsListView;
    private ArrayList<SosContact> contacts;
    private ContactListAdapter contactsAdapter;
    /**
     * Largest number of rows that may be confirmed, from the intent extra with 5 as the default.
     */
    private int limitCount;
    private ImageView confirmButton;
    private TextView countText;
    private boolean fromPanel = false;
    /**
     * Maps a row position to its last checkbox state; unticking stores false rather than removing
     * the key.
     */
    private HashMap<Integer, Boolean> selectedPositions;
    /**
     * Running total kept in step with checkbox toggles in onItemClick; drives the count text and
     * the confirm checks.
     */
    private int selectedCount;

    /**
     * Built only inside the lazy debug log call, so the string is made only when that logging
     * runs.
     */
    private static String buildMaxSizeMessage(int maxSizeContacts, int limitNewContactsSize) {
        String str = "maxSizeContacts= " + maxSizeContacts + " ,";
        return str + "limitNewContactsSize: " + limitNewContactsSize;
    }

    private void addNewContacts() {
        int maxSizeContacts = SpecialFunction.INSTANCE.getMaxEmergencyContactsSize();
        // Remaining room for new contacts, e.g. a maximum of 5 with 3 loaded gives 2, passed to
        // the picker as its recipient limit.
        final int limitNewContactsSize = maxSizeContacts - this.contacts.size();
        LogUtil.logDebugLazy(TAG, () -> buildMaxSizeMessage(maxSizeContacts, limitNewContactsSize));
        Intent intent = new Intent("oppo.intent.action.OPPO_FOR_SMS");
        intent.putExtra("recipientLimitNumbers", limitNewContactsSize);
        intent.putExtra("addContactCompose", true);
        intent.putExtra("add_contact_is_from_panel", this.fromPanel);
        Intent intent2 = SOSUtils.getLabelIntent(this, intent, StringRes.contacts_label);
        try {
            startActivityForResult(intent2, 0);
        } catch (Exception e) {
            Log.e(TAG, "addNewContacts has an error" + e);
            Intent intent3 = new Intent();
            intent3.setAction("android.intent.action.PICK");
            intent3.setType("vnd.android.cursor.dir/phone_v2");
            try {
                startActivityForResult(intent3, 1);
            } catch (Exception exception) {
                Log.e(TAG, "addNewContacts has an error1." + exception);
            }
        }
    }

    private void loadContacts() {
        this.contacts = SOSUtils.getMyEmergencyContacts();
    }

    private void setupList() {
        // The adapter must exist before loadContacts fills it and before updateListHeight, which
        // measures its rows.
        this.contactsAdapter = new ContactListAdapter(this);
        loadContacts();
        this.contactsAdapter.setContacts(this.contacts);
        this.contactsListView.setAdapter(this.contactsAdapter);
        this.contactsListView.setOnItemClickListener(this);
        findViewById(IdRes.add_new_contact).setOnClickListener(this);
        updateListHeight();
    }

    private void initView() {
        // Created first so onItemClick can store positions even if reading the intent extras
        // fails.
        this.selectedPositions = new HashMap<>();
        try {
            this.limitCount = IntentUtil.getIntExtraSafely(getIntent(), "recipientLimitNumbers", 5);
            fromPanel = getIntent().getBooleanExtra("add_contact_is_from_panel", false);
        } catch (Exception e) {
            Log.d(TAG, "initView getIntent is Error " + e.getMessage());
        }
        StatusBarUtil.applyImmersiveStatusBar(this);
        this.confirmButton = findViewById(IdRes.confirm_button);
        this.cancelButton = findViewById(IdRes.cancel_button);
        this.countText = findViewById(IdRes.selected_count_text);
        this.contactsListView = findViewById(IdRes.add_contacts_list);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    private void applyWindowStyle() {
        ScreenStateUtil.updateOrientation(this);
    }

    /**
     * Nothing happens with no rows ticked; with too many, e.g. a limit of 2 and 3 ticked, a toast
     * is shown and the screen stays open.
     */
    private void confirmSelection() {
        if (this.selectedCount == 0) {
            return;
        }
        if (this.selectedCount > this.limitCount) {
            Toast.makeText(this, getResources().getString(StringRes.contacts_limit_exceeded), Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<SosContact> selectedContacts = new ArrayList<>();
        // Walks every current position and keeps only those whose stored state is true.
        for (int i = 0; i < this.contacts.size(); i++) {
            if (this.selectedPositions.containsKey(i) && this.selectedPositions.get(i).booleanValue()) {
                selectedContacts.add(this.contacts.get(i));
            }
        }
        // If no stored position is ticked, nothing is saved and the screen stays open.
        if (selectedContacts.size() > 0) {
            LowBatteryUtils.saveLowBatteryContacts(this, selectedContacts, this.fromPanel);
            setResult(2);
            finish();
        }
    }

    /**
     * Measures each row with an unspecified size and sets the list height to their sum, e.g. three
     * 60px rows give 180px, so all rows show at once.
     */
    private void updateListHeight() {
        if (this.contactsListView != null && this.contactsAdapter != null) {
            int itemCount = this.contactsAdapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < itemCount; i++) {
                View item = this.contactsAdapter.getView(i, null, this.contactsListView);
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = this.contactsListView.getLayoutParams();
            layoutParams.height = totalHeight;
            this.contactsListView.setLayoutParams(layoutParams);
            this.contactsAdapter.notifyDataSetChanged();
        }
    }

    private void updateCountText() {
        // With no selection the title text and the disabled confirm icon are shown; otherwise the
        // count text and the enabled icon.
        if (this.selectedCount == 0) {
            this.countText.setText(getResources().getString(StringRes.select_contacts_title));
            this.confirmButton.setImageResource(DrawableRes.ic_confirm_disabled);
            return;
        }
        this.countText.setText(getResources().getString(StringRes.selected_contacts_count, String.valueOf(this.selectedCount)));
        this.confirmButton.setImageResource(DrawableRes.ic_confirm_enabled);
    }

    @Override // app.location.SosContact.ContactListener
    public void onContactChanged(SosContact contact) {
        LogUtil.logDebugTagged(TAG, "onUpdate");
        // The repository is updated and the list reloaded before the adapter is notified.
        EmergencyNumberRepository.getInstance().updateContact(contact);
        this.contacts = SOSUtils.getMyEmergencyContacts();
        this.contactsAdapter.setContacts(this.contacts);
        // runOnUiThread makes the adapter notification run on the UI thread, whatever thread
        // delivers the change.
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AddContactsActivity.this.contactsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Picker results for request codes 0 and 1 are passed back with
        // the same code and data.
        if (result == Activity.RESULT_OK) {
            // Results other than RESULT_OK are ignored and leave this screen open.
            if (requestCode == 0) {
                setResult(0, data);
                finish();
            } else if (requestCode == 1) {
                setResult(1, data);
                finish();
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Dispatches by view id among the cancel, confirm and add-new-contact controls set up in
        // initView and setupList.
        if (v.getId() == IdRes.cancel_button) {
            finish();
        } else if (v.getId() == IdRes.confirm_button) {
            confirmSelection();
        } else if (IdRes.add_new_contact == v.getId()) {
            addNewContacts();
        }
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
        // Orientation is reapplied after the configuration helper has seen the new configuration.
        applyWindowStyle();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initView looks up views, initView must find
        // the list before setupList uses it, and updateCountText needs the count text and confirm
        // button.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_add_contacts);
        SosContact.addListener(this);
        initView();
        setupList();
        updateCountText();
        applyWindowStyle();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onStart() {
        super.onStart();
        LogUtil.logDebugTagged(TAG, "onStart..");
        // contacts was loaded in onCreate, which runs before onStart, so it is set here.
        Iterator<SosContact> it = this.contacts.iterator();
        while (it.hasNext()) {
            // Calls SosContact.getContact for each loaded contact's number every time the screen
            // starts.
            SosContact.getContact(it.next().getNumber(), true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so the shared SosContact registry stops calling
        // into this activity.
        SosContact.removeListener(this);
        super.onDestroy();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = view.findViewById(IdRes.contact_checkbox);
        // Rows without a checkbox are ignored, leaving the count unchanged.
        if (checkBox == null) {
            return;
        }
        // The new state is the inverse of the current one; ticking adds one to selectedCount and
        // unticking takes one away.
        boolean isChecked = !checkBox.isChecked();
        checkBox.setChecked(isChecked);
        if (isChecked) {
            this.selectedCount++;
        } else {
            this.selectedCount--;
        }
        this.selectedPositions.put(position, isChecked);
        updateCountText();
    }
}
