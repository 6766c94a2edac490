/*
 * A multi-select preference whose summary names the chosen media kinds in the user's language, or
 * shows a no-media text when nothing is chosen. The summary is rebuilt after construction, in
 * notifyChanged() (which a change of the values calls) and when the initial value is set, so it
 * follows the stored selection.
 */
package com.devlomi.fireapp.activities.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import com.town.chat.R;

import java.util.Set;

import app.util.StringUtils;

public class SettingsMultiSelectPreference extends MultiSelectListPreference {
    /**
     * Kept only so updateSummary can look up the localized labels.
     */
    Context context;
    public SettingsMultiSelectPreference(Context context) {
        super(context);
        storeContext(context);
        updateSummary();
    }

    public SettingsMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
        updateSummary();
    }

    private void storeContext(Context context) {
        this.context = context;
    }

    private void updateSummary() {
        if (getValues().isEmpty()) {
            setSummary(R.string.no_media_summary);
        }else {


            // Values "0" to "3" map to photos, audio, videos and files, and any other value adds
            // nothing. Labels follow the set's iteration order, so {"0","3"} gives photos , files
            // once the trailing separator is cut.
            String sum = "";

            Set<String> values = getValues();


            for (String value : values) {
                if (value.equals("0")) {
                    sum = sum + context.getString(R.string.photos) + " , ";
                }

                if (value.equals("1")) {
                    sum = sum + context.getString(R.string.audio) + " , ";
                }

                if (value.equals("2")) {
                    sum = sum+context.getString(R.string.videos)+ " , " ;
                }

                if (value.equals("3")) {
                    sum = sum + context.getString(R.string.files) + " , ";

                }
            }

            sum = StringUtils.removeSuffix(sum," , ");

            setSummary(sum);

        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        updateSummary();
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        updateSummary();
    }
}
