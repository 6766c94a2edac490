/*
 * Shows one row per category string with a checkbox that starts checked when the user's group
 * already holds that category. Each bind sets the label and checked state, then attaches a change
 * listener that reports every toggle by row position to the caller's listener. Unchecking is
 * refused when the group holds exactly one category, by checking the box again. The adapter only
 * reports changes; updating the group's categories is left to the listener.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

public class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectAdapter.CategoryViewHolder> {

    /**
     * Incremented by isCategorySelected each time a bound row's category is found in the group.
     */
    private int selectedCount = 0;
    io.realm.RealmList<String> categories;
    OnCategoryCheckedListener listener;
    User user;
    private Context context;

    public CategorySelectAdapter(Context context, io.realm.RealmList<String> categories, User user, OnCategoryCheckedListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        this.user = user;
    }

    /**
     * Returns false when the group's category list is null or empty, so such a group shows every
     * box unchecked; otherwise the row's string is looked up in that list.
     */
    private boolean isCategorySelected(int position) {
        if (user.getGroup().getCategories() == null || user.getGroup().getCategories().isEmpty())
            return false;
        if (user.getGroup().getCategories().contains(categories.get(position))) {
            selectedCount++;
            return true;
        }
        return false;
    }

    private void onCategoryToggled(int position, CategoryViewHolder holder, CompoundButton compoundButton, boolean selected) {
        if (selected) {
            listener.onCategoryChecked(true, position);
        } else {
            // the last selected category can't be unchecked
            if (user.getGroup().getCategories().size() == 1) {
                // Checking the box again fires the change listener with selected true, so the
                // caller is told the category is checked rather than left unchanged.
                holder.checkBox.setChecked(true);
                return;
            }
            listener.onCategoryChecked(false, position);

        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.titleView.setText(categories.get(position));
        // The state is set before this row's listener is attached, so setting it during bind does
        // not trigger this row's toggle handling.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isCategorySelected(position));
        holder.checkBox.setOnCheckedChangeListener(((compoundButton, selected) -> onCategoryToggled(position, holder, compoundButton, selected)));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_category, viewGroup, false));
    }


    /**
     * Receives the new checked state and the adapter position of the toggled row, which indexes
     * the categories collection.
     */
    public interface OnCategoryCheckedListener {
        void onCategoryChecked(Boolean isChecked, int position);

    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvCategory);
            checkBox = itemView.findViewById(R.id.chkCategorySelector);
        }


    }
}
