/*
 * Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker, not served): hands the pick
 * to the system's contact picker and reads the picked contact's name and phone numbers back from
 * the device's contacts.
 */
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class MultiContactPicker {

    private static Context resolverContext;

    private MultiContactPicker() {
    }

    public static List<ContactResult> obtainResult(Intent data) {
        List<ContactResult> results = new ArrayList<>();
        Uri contact = data == null ? null : data.getData();
        if (contact == null || resolverContext == null) return results;
        String id = null;
        String name = null;
        try (Cursor cursor = resolverContext.getContentResolver().query(contact,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(0);
                name = cursor.getString(1);
            }
        }
        if (id == null) return results;
        List<ContactResult.PhoneNumber> numbers = new ArrayList<>();
        try (Cursor cursor = resolverContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                numbers.add(new ContactResult.PhoneNumber(cursor.getString(0)));
            }
        }
        results.add(new ContactResult(name, numbers));
        return results;
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder handleColor(int color) {
            return this;
        }

        public Builder bubbleColor(int color) {
            return this;
        }

        public void showPickerForResult(int requestCode) {
            resolverContext = activity.getApplicationContext();
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
        }
    }
}
