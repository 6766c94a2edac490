/*
 * The stickers offered in the emoji panel: one Sticker per file in the app's "stickers" folder,
 * its data the file's path (the sticker senders read it back as a path). The app ships its stickers
 * in assets/stickers; each is copied into the folder where it is missing.
 */
package stickers;

import android.content.Context;

import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.sticker.StickerProvider;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalStickerProvider implements StickerProvider {

    private final File folder;

    public LocalStickerProvider(Context context) {
        folder = new File(context.getFilesDir(), "stickers");
        try {
            folder.mkdirs();
            for (String name : context.getAssets().list("stickers")) {
                File file = new File(folder, name);
                if (file.exists()) continue;
                try (InputStream in = context.getAssets().open("stickers/" + name)) {
                    FileUtils.copy(in, file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Sticker> getStickers() {
        List<Sticker> stickers = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) return stickers;
        Arrays.sort(files);
        for (File file : files) {
            stickers.add(new Sticker(file.getPath()));
        }
        return stickers;
    }
}
