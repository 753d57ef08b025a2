/*
 * Backs a ListView of emergency contacts. getView inflates a row and bindItemView fills it from
 * the SosContact at that position, wiring the row's delete icon to a one-item popup. Choosing that
 * item flags the row's ViewHolder and reports the position to the OnDeleteListener. The list,
 * listener and ListView come from setContacts, setDeleteListener and attachListView, and
 * attachListView must run before the first getView because binding reads the ListView's enabled
 * state.
 */
package com.oplus.sos.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;

import app.location.SosContact;

import satellite.LayoutRes;
import satellite.StringRes;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactsAdapter extends BaseAdapter {

    private Context context;
    private List<SosContact> contacts = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnDeleteListener deleteListener;
    private Drawable selectorDrawable;
    private Drawable transparentDrawable;
    private ListView listView;
    private boolean hasPendingDelete = false;

    /**
     * Set as each row's tag in getView; markDeleteSelected reads it back to flag the row picked
     * for deletion.
     */
    static class ViewHolder {
        int position;
        boolean selected;
    }

    public EmergencyContactsAdapter(Context context2) {
        this.inflater = LayoutInflater.from(context2);
        this.context = context2;
    }

    /**
     * anchor is the tapped delete icon where the popup appears; parent is the row view, passed on
     * so its tag can be updated. Touching outside dismisses the popup without deleting.
     */
    private void showDeletePopup(final View anchor, final View parent, final int position) {
        final COUIPopupListWindow popupListWindow = new COUIPopupListWindow(this.context);
        List<PopupListItem> list = new ArrayList<>();
        PopupListItem.Builder builder = new PopupListItem.Builder();
        builder.setTitle(this.context.getString(StringRes.deleteContact));
        list.add(builder.build());
        popupListWindow.setItemList(list);
        popupListWindow.setDismissTouchOutside(true);
        popupListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                EmergencyContactsAdapter.this.onDeleteItemSelected(parent, position, popupListWindow, adapterView, view, i, j);
            }
        });
        popupListWindow.show(anchor);
    }

    /**
     * The anchor argument here is the row view, not the icon. The selection is recorded first, and
     * dismiss is skipped if the popup has already closed.
     */
    private void onDeleteItemSelected(View anchor, int position, COUIPopupListWindow popupListWindow, AdapterView<?> parent, View view, int i, long j) {
        markDeleteSelected(anchor, position);
        if (popupListWindow.isShowing()) {
            popupListWindow.dismiss();
        }
    }

    private void markDeleteSelected(View parent, int position) {
        // Rejects a missing row and a stale position: with three contacts only 0 to 2 pass, so a
        // row bound before the list shrank cannot report an out-of-range index.
        if (parent != null && position >= 0 && position < this.contacts.size()) {
            ((ViewHolder) parent.getTag()).selected = true;
            this.deleteListener.onDelete(position);
        }
    }

    private void bindItemView(final View convertView, final int position) {
        if (position >= this.contacts.size()) {
            return;
        }
        SosContact contactInfo = this.contacts.get(position);
        // The row layout's root must be an EmergencyContactsItem, whose onFinishInflate has
        // already looked up the three child views.
        EmergencyContactsItem item = (EmergencyContactsItem) convertView;
        item.setEnabled(this.listView.isEnabled());
        View deleteView = item.getDeleteView();
        TextView contactNameView = item.getContactNameView();
        TextView contactNumberView = item.getContactNumberView();
        String contactName = contactInfo.resolveDisplayName(this.context.getApplicationContext());
        String contactNum = contactInfo.resolveNumber(this.context.getApplicationContext());
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) contactNameView.getLayoutParams();
        LinearLayout.LayoutParams numParams = (LinearLayout.LayoutParams) contactNumberView.getLayoutParams();
        // With no display name, the name view shows the number and takes all the weight while the
        // number view is removed. With a name, the two split extra width 2 to 3, so the number
        // gets three fifths.
        if (TextUtils.isEmpty(contactName)) {
            nameParams.weight = 1.0f;
            numParams.weight = 0.0f;
            contactNameView.setVisibility(View.VISIBLE);
            contactNumberView.setVisibility(View.GONE);
            contactNameView.setText(contactNum);
        } else {
            nameParams.weight = 2.0f;
            numParams.weight = 3.0f;
            contactNameView.setVisibility(View.VISIBLE);
            contactNumberView.setVisibility(View.VISIBLE);
            contactNameView.setText(contactName);
            contactNumberView.setText(contactNum);
        }
        // Reapplied so the new weights take effect; the casts above require both text views to sit
        // in a LinearLayout.
        contactNameView.setLayoutParams(nameParams);
        contactNumberView.setLayoutParams(numParams);
        // The listener captures this row and its bound position, so a popup opened later reports
        // that position.
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EmergencyContactsAdapter.this.showDeletePopup(v, convertView, position);
            }
        });
    }

    public int getCount() {
        return this.contacts.size();
    }

    public SosContact getItem(int position) {
        return this.contacts.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup container) {
        // A new row is inflated on every call and convertView is not reused. The tag is set after
        // binding but before any click can read it.
        View convertView2 = this.inflater.inflate(LayoutRes.emergencyContactsItem, container, false);
        ViewHolder holder = new ViewHolder();
        bindItemView(convertView2, position);
        holder.position = position;
        convertView2.setTag(holder);
        return convertView2;
    }

    public void setContacts(List<SosContact> contacts2) {
        // Keeps the caller's list itself; getCount and getView read it on each call.
        this.contacts = contacts2;
    }

    public void setDeleteListener(OnDeleteListener deleteListener2) {
        this.deleteListener = deleteListener2;
    }

    public void attachListView(ListView listView2) {
        this.listView = listView2;
        this.selectorDrawable = this.listView.getSelector();
        this.transparentDrawable = new ColorDrawable(0);
    }

    /**
     * Receives the position the user confirmed for deletion; the adapter does not remove the
     * contact from its own list.
     */
    public interface OnDeleteListener {
        void onDelete(int i);
    }
}
