/*
 * Looks a phone number up in the device's contacts (ContactsContract.PhoneLookup): the name it is
 * stored under, and whether it is stored at all. ContactSync holds the same two look-ups
 * (getContactName, hasPhoneContact) for the contact sync.
 */
package app.chat.support;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.devlomi.fireapp.utils.MyApp;

class ContactUtils {

    /** The stored contact's display name, or the number itself when none is stored. */
    static String getContactName(String phone) {
        String name = lookUp(MyApp.context(), phone);
        return name != null ? name : phone;
    }

    static boolean isStoredInContacts(Context context, String phone) {
        return lookUp(context, phone) != null;
    }

    private static String lookUp(Context context, String phone) {
        if (phone == null) return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
