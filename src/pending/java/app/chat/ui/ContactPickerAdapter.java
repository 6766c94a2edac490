/*
 * Binds an expandable list of groups: each group gets a header row showing the text from the
 * group's c(). Each child gets a checkable row showing the message id value of a MessageReference.
 * The two bind methods and two create methods are overrides invoked by the base adapter, so this
 * class only inflates and fills views. getRow and getRowCount turn a group index into the flat row
 * of its header. refreshAllItems uses that to call A once per header row.
 */
package app.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.devlomi.fireapp.model.realms.MessageReference;
import com.town.chat.R;

import java.util.List;

public class ContactPickerAdapter extends ja.a_2<ContactPickerAdapter.ContactNameViewHolder, ContactPickerAdapter.PhoneNumberViewHolder> {



    public ContactPickerAdapter(List<? extends la.a_2> groups) {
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
        pa.b_2 expandableList = this.a;


        // A group whose flag in b is false spans exactly one row. When the flag is true, the group
        // spans the value of a() on its entry in a, plus one; a() of 3 gives 4.
        if (expandableList.b[group]) {
            rows += expandableList.a.get(group).a();
            //add 1 for the group row it self
            rows++;
        } else {
            rows++;
        }


        return rows;
    }

    @Override
    public void B(final PhoneNumberViewHolder phoneNumberViewHolder, int flatPosition, la.a_2 group, final int childIndex) {
        // Every child in the group must be a MessageReference, or this cast throws
        // ClassCastException.
        final MessageReference reference = (MessageReference) group.b().get(childIndex);
        phoneNumberViewHolder.bindNumber(reference.getMessageIdValue());
    }

    @Override
    public void x(ContactNameViewHolder contactNameViewHolder, int flatPosition, pa.a_2 group) {
        contactNameViewHolder.bindContact(group);
    }

    @Override
    public PhoneNumberViewHolder D(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_phone_number, parent, false);
        return new PhoneNumberViewHolder(view);
    }

    @Override
    public ContactNameViewHolder z(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_picker, parent, false);
        return new ContactNameViewHolder(view);
    }


    class ContactNameViewHolder extends qa.b_2 {
        private TextView nameText;

        public ContactNameViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_contact_name_pick);
        }

        public void bindContact(pa.a_2 group) {
            nameText.setText(group.c());
        }
    }

    class PhoneNumberViewHolder extends ma.a_2 {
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
        public Checkable e() {
            return checkedText;
        }

    }

    public void refreshAllItems() {
        // The group count is the length of b. Because getRow loops over all earlier groups, the
        // total work grows with the square of the group count.
        int groupCount = this.a.b.length;
        for (int i = 0; i < groupCount; i++) {
            final int row = getRow(i);
            A(row);
        }
    }
}
