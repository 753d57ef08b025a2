/*
 * Shows a list of SOS contacts, one row per entry, with a name, a number and a photo on each row.
 * getView looks up a display name for the stored contact name through SOSUtils.getContactData.
 * When that lookup is empty, the row shows only the number. Each row starts its own PhotoLoadTask,
 * which looks up the contact photo by phone number on a background thread and sets the image, or a
 * default drawable, back on the UI thread. setContacts must be called before the list queries the
 * adapter, because the count, item and view methods read the list directly.
 */
package com.oplus.sos.lowbattery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.sos.utils.SOSUtils;

import app.location.SosContact;

import satellite.DrawableRes;
import satellite.IdRes;
import satellite.LayoutRes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
    /**
     * Stays null until setContacts runs; getCount dereferences it without a check.
     */
    private ArrayList<SosContact> contacts;
    private Context context;
    private final LayoutInflater inflater;
    private final String contentUriPrefix = "content://com.android.contacts/data/phones/filter/";

    ContactListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list itself and notifies no observers, so a shown list only picks up
     * changes when the caller triggers a refresh.
     */
    void setContacts(ArrayList<SosContact> arrayList) {
        this.contacts = arrayList;
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return this.contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions, not contacts, when the list
        // changes.
        return i;
    }

    @Override
    public View getView( int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the passed-in view is not reused, so each call
        // also starts a fresh photo lookup.
        View inflate = this.inflater.inflate(LayoutRes.contact_item, viewGroup, false);
        // A null entry yields a row with the layout's default contents and no photo task.
        if (this.contacts.get(i) == null) {
            return inflate;
        }
        TextView textView = inflate.findViewById(IdRes.contact_name);
        TextView textView2 = inflate.findViewById(IdRes.contact_number);
        String contactData = SOSUtils.getContactData(contacts.get(i).getName(), 1);
        String number = contacts.get(i).getNumber();
        // The number is the task's only parameter; the photo lookup matches on it, not on the
        // name.
        new PhotoLoadTask((ImageView) inflate.findViewById(IdRes.contact_photo)).execute(
                new String[]{number});

        // An empty display name moves the number onto the name line and collapses the second line;
        // otherwise the name and number take one line each.
        if (TextUtils.isEmpty(contactData)) {
            textView.setText(number);
            textView2.setVisibility(View.GONE);
        } else {
            textView.setText(contactData);
            textView2.setText(number);
            textView2.setVisibility(View.VISIBLE);
        }
        return inflate;
    }

    /**
     * Runs one contacts query per row; the result stream travels from doInBackground to
     * onPostExecute, which decodes it and owns closing it.
     */
    private class PhotoLoadTask extends AsyncTask<String, Void, InputStream> {
        private ImageView photoView;

        PhotoLoadTask(ImageView imageView) {
            this.photoView = imageView;
        }

        @Override
        protected InputStream doInBackground(String... strArr) {
            InputStream inputStream = null;
            Cursor cursor = null;
            try {
                // The raw number is appended to the phone filter URI. Only the contact_id column
                // is requested, and only the first matching row is used.
                Uri parse = Uri.parse("content://com.android.contacts/data/phones/filter/" + strArr[0]);
                String[] strArr2 = {"contact_id"};
                cursor = ContactListAdapter.this.context.getContentResolver().query(parse, strArr2, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    parse = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                    ContentResolver contentResolver = ContactListAdapter.this.context.getContentResolver();
                    // Can yield null when the contact has no photo; onPostExecute then shows the
                    // default image.
                    inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, parse);
                }
            } catch (Exception e) {
                // Any failure in the lookup is logged and leaves the stream null, so the row falls
                // back to the default photo.
                String str = "AddContactsAdapter";
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("doInBackground has an error!");
                stringBuilder.append(e);
                Log.e(str, stringBuilder.toString());
            } finally {
                // Closed on every path, including after an exception, while the photo stream stays
                // open for onPostExecute.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // Runs on the UI thread. The stream is closed in finally even if decoding throws, and
            // a close failure is only logged.
            if (inputStream != null) {
                try {
                    this.photoView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("AddContactsAdapter", "onPostExecute close error " + e);
                    }
                }
            } else {
                this.photoView.setImageResource(DrawableRes.contact_default_photo);
            }
        }
    }
}
