/*
 * Stand-in for the file-picker dialog library the chat screen uses before Android Q (its real
 * name is hidden in the code), written from its callers: a dialog that lists a folder of the
 * device's storage, opens sub-folders ("..", the parent) and hands the chosen file's path to the
 * listener.
 */
package filepicker;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Environment;

public class FilePickerDialog {

    public interface OnFileSelectedListener {
        void onFileSelected(String filePath);
    }

    /** The folder browsing is FilePicker's, the same library under the status viewer's name. */
    private final FilePicker picker;

    private FilePickerDialog(Builder builder) {
        picker = new FilePicker(builder.activity, true, builder.showFiles, Environment.getExternalStorageDirectory(), builder.title);
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        picker.setOnFilePickedListener(listener::onFileSelected);
    }

    public void show() {
        picker.show();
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
