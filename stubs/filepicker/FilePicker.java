/*
 * Stand-in for the file picker dialog library that the status viewer opens to reply with a
 * document, written from its callers: a dialog that lists the folders and files of the device's
 * shared storage, opens a folder when it is tapped and reports a tapped file's path.
 */
package filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePicker {

    /** Receives the path of the file the user tapped. */
    public interface FileListener {
        void onFilePicked(String filePath);
    }

    private final Activity activity;
    private final boolean cancelable;
    private final boolean showFiles;
    private final File root;
    /** The dialog's title; null shows the folder's path. */
    private final String title;
    private FileListener listener;

    private FilePicker(Builder builder) {
        this(builder.activity, builder.cancelable, "file".equals(builder.type), builder.root, null);
    }

    /** The same dialog under FilePickerDialog's builder. */
    FilePicker(Activity activity, boolean cancelable, boolean showFiles, File root, String title) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.showFiles = showFiles;
        this.root = root;
        this.title = title;
    }

    public void setOnFilePickedListener(FileListener listener) {
        this.listener = listener;
    }

    public void show() {
        open(root);
    }

    /** Lists one folder: its parent first (except at the root), then folders, then files, by name. */
    private void open(File folder) {
        List<File> entries = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (!child.isHidden() && (showFiles || child.isDirectory())) entries.add(child);
            }
        }
        boolean atRoot = folder.equals(root) || folder.getParentFile() == null;
        if (!atRoot) entries.add(0, folder.getParentFile());
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            File entry = entries.get(i);
            labels[i] = !atRoot && i == 0 ? ".." : entry.isDirectory() ? entry.getName() + "/" : entry.getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : folder.getPath())
                .setCancelable(cancelable)
                .setItems(labels, (dialog, which) -> {
                    File picked = entries.get(which);
                    if (picked.isDirectory()) {
                        open(picked);
                    } else if (listener != null) {
                        listener.onFilePicked(picked.getPath());
                    }
                })
                .show();
    }

    public static class Builder {
        private Activity activity;
        private boolean cancelable = true;
        private String type;
        private File root;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The list is shown as a dialog on the activity's own window, so no manager is kept. */
        public Builder setFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** "file" lists files to pick beside the folders; any other type lists folders only. */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** Starts at the shared storage root and picks files unless a type was set. */
        public Builder withDefaults() {
            root = Environment.getExternalStorageDirectory();
            if (type == null) type = "file";
            return this;
        }

        public FilePicker build() {
            if (root == null) withDefaults();
            return new FilePicker(this);
        }
    }
}
