/*
 * Shows the stored low-battery contacts as a preference whose list is sized to fit all rows, with
 * a header and a footer holding an add button. setActivity, setFromPanel and setListener must be
 * called before the first bind, because loading, coloring and refreshList use them without null
 * checks. On first bind, bindListView inflates the header and footer, sets up the adapter, and
 * refreshList resizes the list, shows or hides the add button, reports the contacts to the
 * callback and colors the header and footer from the low-battery switch. Deleting a row updates
 * storage and reloads; adding goes through a contacts permission check, then the contacts app or
 * AddContactsActivity.
 */
package com.oplus.sos.lowbattery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.list.COUIListView;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.sos.ui.EmergencyContactsAdapter;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.SOSUtils;

import app.location.SosContact;
import res.ColorRes;
import satellite.DrawableRes;
import satellite.IdRes;
import satellite.LayoutRes;
import satellite.StringRes;
import uires.CommonDrawableRes;

import java.util.ArrayList;
import java.util.List;

public class ContactsListPreference extends COUIPreference implements SosContact.ContactListener {
    private static final String TAG = "ContactsListPreference";
    private EmergencyContactsAdapter adapter;
    private RelativeLayout addButton;
    private View backgroundView;
    private Activity activity;
    private ArrayList<SosContact> contacts = new ArrayList<>();
    private Context context;
    private COUIListView listView;
    private boolean fromPanel = false;
    private ContactsCallback listener;
    /**
     * Set from outside; when the list is attached to a window again, the adapter is notified once
     * and the flag cleared, but only outside panel mode.
     */
    private boolean pendingRefresh = false;
    private View footerView;
    private View headerView;
    /**
     * Measured once in bindListView and added to the list height in updateListHeight.
     */
    private int headerHeight;
    private int footerHeight;
    /**
     * Removes the row from the in-memory list, the SosContact cache and storage, then
     * reloadContacts reads storage again so the list matches what was saved.
     */
    private EmergencyContactsAdapter.OnDeleteListener deleteListener = new EmergencyContactsAdapter.OnDeleteListener() {
        @Override
        public void onDelete(int i) {
            SosContact contact = contacts.remove(i);
            SosContact.removeFromCache(contact.getNumber());
            LowBatteryUtils.removeLowBatteryContact(activity, contact, fromPanel);
            reloadContacts();
        }
    };

    private static String buildMaxSizeMessage(int maxSizeContacts, int limitNewContactsSize) {
        String str = "maxSizeContacts= " + maxSizeContacts + " ,";
        return str + "limitNewContactsSize: " + limitNewContactsSize;
    }

    /**
     * Before binding, header and footer are null and skipped; when disabled, the add button also
     * stops taking clicks and focus and gets the disabled background.
     */
    private void updateHeadFootView(boolean enabled) {
        LogUtil.logDebugTagged(TAG, "updateHeadFootView");
        if (this.headerView != null) {
            TextView headerText = this.headerView.findViewById(IdRes.header_title);
            if (enabled) {
                headerText.setTextColor(ContextCompat.getColor(this.activity, ColorRes.title_text_enabled));
            } else {
                headerText.setTextColor(ContextCompat.getColor(this.activity, ColorRes.text_disabled));
            }
        }
        if (this.footerView != null) {
            TextView footerText = this.footerView.findViewById(IdRes.footer_title);
            if (enabled) {
                footerText.setTextColor(SOSCommonUtil.getThemeColor(this.context));
            } else {
                footerText.setTextColor(ContextCompat.getColor(this.activity, ColorRes.text_disabled));
            }
            if (this.addButton != null) {
                this.addButton.setClickable(enabled);
                this.addButton.setFocusable(enabled);
                this.addButton.setEnabled(enabled);
                if (enabled) {
                    this.addButton.setBackground(this.context.getDrawable(DrawableRes.add_contact_background));
                } else {
                    this.addButton.setBackground(this.context.getDrawable(CommonDrawableRes.add_contact_background_disabled));
                }
            }
        }
    }

    /**
     * At 5 contacts or more the add button is hidden, the same cap addNewContacts uses for its
     * limit.
     */
    private void refreshList() {
        updateListHeight();
        if (contacts.size() >= 5) {
            this.addButton.setVisibility(View.GONE);
        } else {
            this.addButton.setVisibility(View.VISIBLE);
        }
        // The callback is called without a null check, so setListener must run before the first
        // bind.
        this.listener.onContactsChanged(contacts);
        updateHeadFoot(LowBatteryUtils.isLowBatterySettingsSwitchOn(activity));
    }

    public interface ContactsCallback {
        void onContactsChanged(ArrayList<SosContact> contacts);
    }

    public ContactsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactsListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ContactsListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setLayoutResource(LayoutRes.preference_contacts_list);
        // The listener is registered at construction and again on attach, and removed on detach.
        // onContactChanged still updates the stored name before binding, but reloads the list only
        // once an adapter exists.
        SosContact.addListener(this);
    }

    /**
     * Reads the stored contacts for the current activity and panel flag, so setActivity and
     * setFromPanel must be called first.
     */
    private void loadContacts() {
        this.contacts = LowBatteryUtils.getContactsFromPreferences(activity, fromPanel);
    }

    /**
     * Contacts load before the adapter is filled, and refreshList runs last because it needs the
     * adapter, the list and the add button.
     */
    private void setupAdapter() {
        loadContacts();
        adapter = new EmergencyContactsAdapter(context);
        adapter.setContacts(contacts);
        listView.setAdapter(adapter);
        adapter.attachListView(listView);
        adapter.setDeleteListener(deleteListener);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewContacts();
            }
        });
        refreshList();
    }

    private void bindListView(PreferenceViewHolder holder) {
        final COUIListView lv;
        // Later binds return here, so the header and footer are added only once and the adapter is
        // not rebuilt.
        if (listView != null) {
            return;
        }
        lv = (COUIListView) holder.findViewById(IdRes.contacts_list);
        listView = lv;
        if (!fromPanel) {
            lv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {}

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (pendingRefresh) {
                        adapter.notifyDataSetChanged();
                        ContactsListPreference.this.setPendingRefresh(false);
                    }
                }
            });
        }
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.headerView = inflater.inflate(LayoutRes.contacts_list_header, null);
        this.footerView = inflater.inflate(LayoutRes.contacts_list_footer, null);
        // Measured before being added so their heights are known to updateListHeight.
        this.headerView.measure(0, 0);
        this.footerView.measure(0, 0);
        this.headerHeight = this.headerView.getMeasuredHeight();
        this.footerHeight = this.footerView.getMeasuredHeight();
        lv.addHeaderView(this.headerView);
        lv.addFooterView(this.footerView);
        this.addButton = this.footerView.findViewById(IdRes.add_contact_layout);
        this.backgroundView = holder.findViewById(IdRes.contacts_list_background);
        // In panel mode the list background is removed.
        if (this.fromPanel) {
            backgroundView.setBackground(null);
        }

        setupAdapter();
    }

    /**
     * Sums each row's unspecified-size height plus the header, and adds the footer only below 5
     * contacts; e.g. three 60px rows, a 40px header and a 50px footer give 270px.
     */
    private void updateListHeight() {
        if (this.listView != null && this.adapter != null) {
            int itemCount = this.adapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < itemCount; i++) {
                View item = this.adapter.getView(i, null, this.listView);
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
            int contentHeight = totalHeight + this.headerHeight;
            if (contacts.size() < 5) {
                contentHeight += this.footerHeight;
            }
            layoutParams.height = contentHeight;
            this.listView.setLayoutParams(layoutParams);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override // app.location.SosContact.ContactListener
    public void onContactChanged(SosContact contact) {
        LogUtil.logDebugTagged(TAG, "onUpdate");
        // The stored name is updated even before binding; the list reload below waits until an
        // adapter exists.
        LowBatteryUtils.updateContactName(activity, contact, fromPanel);
        if (this.adapter != null) {
            this.contacts = LowBatteryUtils.getContactsFromPreferences(activity, this.fromPanel);
            this.adapter.setContacts(this.contacts);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Any denied contacts permission is requested and the method returns, using request code 22,
     * or 27 when it is permanently denied in panel mode, where the panel activity also records it
     * as pending.
     */
    void addNewContacts() {
        LogUtil.logDebugTagged("ContactsListPreferenceaddNewContacts, ", "isFromPanel == " + fromPanel);
        List<String> needRequestPermissions = PermissionUtils2.getDeniedPermissions(getContext(), PermissionUtils2.contactsPermissions);
        if (needRequestPermissions != null && needRequestPermissions.size() != 0) {
            LogUtil.logDebugTagged("ContactsListPreferenceaddNewContacts, ", "need Request READ_CONTACTS permission");
            boolean isContactsPermissionPermanentlyDenied = PermissionUtils2.hasPermanentlyDeniedPermission(activity, 1);
            int requestCode = 22;
            if (isContactsPermissionPermanentlyDenied && fromPanel) {
                if (activity != null && activity instanceof LowbatteryPanelActivity) {
                    ((LowbatteryPanelActivity) activity).addPendingPermission(1);
                }
                requestCode = 27;
            }
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, PermissionUtils2.toStringArray(needRequestPermissions), requestCode);
            }
            return;
        }

        // Remaining room under the cap of 5, e.g. 2 stored contacts give 3.
        final int limitNewContactsSize = 5 - contacts.size();
        // With no emergency contacts at all, the contacts app picker is opened, falling back to
        // the generic phone picker with code 1; otherwise AddContactsActivity opens with code 2 to
        // choose among the emergency contacts.
        if (SOSUtils.getMyEmergencyContacts().size() == 0) {
            LogUtil.logDebugLazy(TAG, () -> buildMaxSizeMessage(5, limitNewContactsSize));
            Intent intent = new Intent("oppo.intent.action.OPPO_FOR_SMS");
            intent.setPackage("com.android.contacts");
            intent.putExtra("recipientLimitNumbers", limitNewContactsSize);
            intent.putExtra("addContactCompose", true);
            intent.putExtra("add_contact_is_from_panel", fromPanel);
            SOSUtils.getLabelIntent(activity, intent, StringRes.contacts_label);
            try {
                activity.startActivityForResult(intent, 0);
            } catch (Exception e) {
                Log.e(TAG, "addNewContacts has an error" + e);
                Intent pickIntent = new Intent();
                pickIntent.setAction("android.intent.action.PICK");
                pickIntent.setType("vnd.android.cursor.dir/phone_v2");
                try {
                    activity.startActivityForResult(pickIntent, 1);
                } catch (Exception exception) {
                    Log.e(TAG, "addNewContacts has an error1." + exception);
                }
            }
        } else {
            Intent intent = new Intent(getContext(), AddContactsActivity.class);
            intent.putExtra("recipientLimitNumbers", limitNewContactsSize);
            intent.putExtra("add_contact_is_from_panel", fromPanel);
            try {
                activity.startActivityForResult(intent, 2);
            } catch (Exception e) {
                Log.e(TAG, "addNewContacts has an error2." + e);
            }
        }
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Called on every bind, but bindListView does its work only the first time.
        super.onBindViewHolder(holder);
        bindListView(holder);
    }

    /**
     * Used for loading, colors, permission requests, starting pickers and posting to the UI
     * thread, so it must be set before binding.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFromPanel(boolean fromPanel) {
        this.fromPanel = fromPanel;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Also called from refreshList with the current switch state; the adapter notification is
     * posted only once the adapter exists.
     */
    public void updateHeadFoot(boolean enabled) {
        updateHeadFootView(enabled);
        if (this.adapter != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setListener(ContactsCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Registered again on attach since onDetached removes it.
        SosContact.addListener(this);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        SosContact.removeListener(this);
    }

    /**
     * Does nothing before the first bind, when no adapter exists.
     */
    void reloadContacts() {
        if (this.adapter != null) {
            loadContacts();
            this.adapter.setContacts(this.contacts);
            refreshList();
        }
    }
}
