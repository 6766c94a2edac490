/*
 * Lists the languages in the shared static TranslateFragment.languageItems, each with a checkbox,
 * and writes a tap on a checkbox back into that same list. The list is both the data source and
 * the store for the choices, and no copy is held: size and contents are read from the static list
 * on every call.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.activities.settings.TranslateFragment;
import com.town.chat.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the checkbox state after the tap into the item at the position captured when the row
     * was bound.
     */
    private static void onCheckedChanged(int position, LanguageHolder holder, View view) {

        TranslateFragment.languageItems.get(position).setChecked(holder.checkBox.isChecked());
    }

    @Override
    public int getItemCount() {
        return TranslateFragment.languageItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {

        holder.languageName.setText(TranslateFragment.languageItems.get(position).getName());
        holder.checkBox.setChecked(TranslateFragment.languageItems.get(position).isChecked());

        // A click listener fires only on user taps, so the setChecked call during binding writes
        // nothing back. The listener is replaced on each bind, so a recycled row writes to its
        // current position.
        holder.checkBox.setOnClickListener((view) -> onCheckedChanged(position, holder, view));
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.item_selected, parent, false));
    }

    class LanguageHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final TextView languageName;


        public LanguageHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cbLangeuageCheck);
            languageName = itemView.findViewById(R.id.txtLanguageName);
        }
    }
}
