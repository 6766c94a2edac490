/*
 * Binds an expandable list of groups: each group gets a header row showing the text from the
 * group's getTitle(). Each child gets a checkable row showing the message id value of a MessageReference.
 * The two bind methods and two create methods are overrides invoked by the base adapter, so this
 * class only inflates and fills views. getRow and getRowCount turn a group index into the flat row
 * of its header. refreshAllItems uses that to call toggleGroup once per header row.
 */
package app.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.devlomi.fireapp.model.realms.MessageReference;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.town.chat.R;

import java.util.List;

public class ContactPickerAdapter extends CheckableChildRecyclerViewAdapter<ContactPickerAdapter.ContactNameViewHolder, ContactPickerAdapter.PhoneNumberViewHolder> {



    public ContactPickerAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    //returns the row position of the group's header rather than its group position
    private int getRow(int flatPosotionGroup) {

        // Sums getRowCount over every earlier group. For example, if group 0 spans 4 rows and
        // group 1 spans 1, getRow(2) is 5, and getRow(0) is always 0.
        int rows = 0;

        for (int i = 0; i < flatPosotionGroup; i++) {
            rows += getRowCount(i);
        }

        return rows;
    }

    private int getRowCount(int flatPositionGroup) {

        int rows = 0;
        int group = flatPositionGroup;
        ExpandableList expandableList = this.expandableList;


        // A group whose flag in expandedGroupIndexes is false spans exactly one row. When the flag is true, the group
        // spans the getItemCount() of its entry in groups, plus one; 3 gives 4.
        if (expandableList.expandedGroupIndexes[group]) {
            rows += expandableList.groups.get(group).getItemCount();
            //add 1 for the group row it self
            rows++;
        } else {
            rows++;
        }


        return rows;
    }

    @Override
    public void onBindCheckChildViewHolder(final PhoneNumberViewHolder phoneNumberViewHolder, int flatPosition, CheckedExpandableGroup group, final int childIndex) {
        // Every child in the group must be a MessageReference, or this cast throws
        // ClassCastException.
        final MessageReference reference = (MessageReference) group.getItems().get(childIndex);
        phoneNumberViewHolder.bindNumber(reference.getMessageIdValue());
    }

    @Override
    public void onBindGroupViewHolder(ContactNameViewHolder contactNameViewHolder, int flatPosition, ExpandableGroup group) {
        contactNameViewHolder.bindContact(group);
    }

    @Override
    public PhoneNumberViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_phone_number, parent, false);
        return new PhoneNumberViewHolder(view);
    }

    @Override
    public ContactNameViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_picker, parent, false);
        return new ContactNameViewHolder(view);
    }


    class ContactNameViewHolder extends GroupViewHolder {
        private TextView nameText;

        public ContactNameViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_contact_name_pick);
        }

        public void bindContact(ExpandableGroup group) {
            nameText.setText(group.getTitle());
        }
    }

    class PhoneNumberViewHolder extends CheckableChildViewHolder {
        private CheckedTextView checkedText;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            checkedText = (CheckedTextView) itemView.findViewById(R.id.check_text_view_number);
        }

        public void bindNumber(String phoneNumber) {
            checkedText.setText(phoneNumber);
        }

        /**
         * Returns the same CheckedTextView that bindNumber writes into, typed as Checkable.
         */
        @Override
        public Checkable getCheckable() {
            return checkedText;
        }

    }

    public void refreshAllItems() {
        // The group count is the length of expandedGroupIndexes. Because getRow loops over all earlier groups, the
        // total work grows with the square of the group count.
        int groupCount = this.expandableList.expandedGroupIndexes.length;
        for (int i = 0; i < groupCount; i++) {
            final int row = getRow(i);
            toggleGroup(row);
        }
    }

    /** Expands every group, as SelectContactNumbersActivity shows each contact's numbers at once. */
    public void initialize() {
        refreshAllItems();
    }
}
