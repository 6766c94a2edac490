/*
 * Reports whether a file with exactly the given name is listed in the app's fonts asset folder; a
 * listing error yields false.
 */
package app.util;

import com.devlomi.fireapp.utils.MyApp;

import java.io.IOException;
import java.util.Arrays;

public class FontAssets {
    public static boolean hasAsset(String name) {
        try {
            String[] fonts = MyApp.context().getResources().getAssets().list("fonts");
            return Arrays.asList(fonts).contains(name);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
