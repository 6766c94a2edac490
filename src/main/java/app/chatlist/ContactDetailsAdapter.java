/*
 * Lists a contact's phone numbers from a RealmList, one number per row. Taps and long presses
 * report the view and the row's adapter position to a listener set with setListener, and they are
 * ignored while no listener is set. It is a plain RecyclerView adapter, so changes to the list
 * show only when the caller notifies the adapter.
 */
package app.chatlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.PhoneNumber;
import com.town.chat.R;

import io.realm.RealmList;

/**
 * A raw adapter type, so onBindViewHolder has to cast the holder to ContactDetailsViewHolder.
 */
public class ContactDetailsAdapter extends RecyclerView.Adapter {

    private RealmList<PhoneNumber> items;
    /**
     * Null until setListener is called. Until then, taps and long presses do nothing.
     */
    ContactDetailsListener listener;

    public ContactDetailsAdapter(RealmList<PhoneNumber> data) {
        items = data;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ContactDetailsViewHolder viewHolder = (ContactDetailsViewHolder) holder;

        final PhoneNumber phoneNumber = items.get(position);

        viewHolder.numberView.setText(phoneNumber.numberValue());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is read when the tap happens, not captured at bind time, so it
                    // reflects later moves. RecyclerView reports NO_POSITION (-1) if the row has
                    // been removed before layout.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_details, parent, false);
        return new ContactDetailsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ContactDetailsViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;

        public ContactDetailsViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_number_details);
        }
    }
    public void setListener(ContactDetailsListener listener){
        this.listener = listener;
    }

    public interface ContactDetailsListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
