package utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.devlomi.fireapp.utils.MyApp;

import java.io.File;

/** Builds the intent that opens a message's local file in another app, typed by its extension, through a content link. */
public class IntentUtils {
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(MyApp.context(), MyApp.context().getPackageName() + ".fileprovider", file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
