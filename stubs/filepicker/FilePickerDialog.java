/*
 * Stand-in for the file-picker dialog library the chat screen uses before Android Q (its real
 * name is hidden in the code), written from its callers: a dialog that lists a folder of the
 * device's storage, opens sub-folders ("..", the parent) and hands the chosen file's path to the
 * listener.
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

public class FilePickerDialog {

    public interface OnFileSelectedListener {
        void onFileSelected(String filePath);
    }

    private final Activity activity;
    private final boolean showFiles;
    private final String title;
    private OnFileSelectedListener listener;

    private FilePickerDialog(Builder builder) {
        activity = builder.activity;
        showFiles = builder.showFiles;
        title = builder.title;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        File[] children = folder.listFiles();
        List<File> entries = new ArrayList<>();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (!child.isHidden() && (child.isDirectory() || showFiles)) entries.add(child);
            }
        }
        File parent = folder.getParentFile();
        if (parent != null) entries.add(0, parent);
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            File entry = entries.get(i);
            names[i] = entry.equals(parent) ? ".." : entry.isDirectory() ? entry.getName() + "/" : entry.getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    File chosen = entries.get(which);
                    if (chosen.isDirectory()) {
                        showFolder(chosen);
                    } else if (listener != null) {
                        listener.onFileSelected(chosen.getPath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private Activity activity;
        private boolean showFiles;
        private String title;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The dialog is shown as a plain dialog of the activity; the manager is not needed. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder setShowFiles(boolean showFiles) {
            this.showFiles = showFiles;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Files are listed, under the title "Select a file" unless one is given. */
        public Builder withDefaults() {
            showFiles = true;
            if (title == null) title = "Select a file";
            return this;
        }

        public FilePickerDialog build() {
            return new FilePickerDialog(this);
        }
    }
}
