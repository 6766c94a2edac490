package app.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's address book, as the OS's contacts provider serves it: contacts, their numbers, a number's lookup. */
public class AddressBook extends ContentProvider {
    private static String[][] contacts = {};

    /** The address book holds these contacts, each a {name, number}. */
    public static void holds(String[]... namesAndNumbers) {
        contacts = namesAndNumbers;
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        MatrixCursor cursor = new MatrixCursor(path.startsWith("/data/phones") ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                : path.startsWith("/phone_lookup") ? new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}
                : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        for (int id = 0; id < contacts.length; id++) {
            String name = contacts[id][0], number = contacts[id][1];
            if (path.startsWith("/data/phones")) {
                if (args[0].equals(String.valueOf(id))) cursor.addRow(new Object[]{number});
            } else if (path.startsWith("/phone_lookup")) {
                if (number.equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{name});
            } else cursor.addRow(new Object[]{String.valueOf(id), name});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
