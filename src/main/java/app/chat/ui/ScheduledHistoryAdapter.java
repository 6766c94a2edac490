/*
 * Lists scheduled entries held as Contact records, showing a message text, a type and a formatted
 * time, with a delete icon on each row. Nothing is removed here: a tap only passes the row
 * position to the DeleteListener given to the constructor, which decides what to remove and when
 * to refresh.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.Contact;
import com.town.chat.R;

import io.realm.RealmResults;

import java.util.List;

public class ScheduledHistoryAdapter extends RecyclerView.Adapter<ScheduledHistoryAdapter.ScheduledHolder> {

    List<Contact> messages;
    Context context;
    ScheduledHistoryAdapter.DeleteListener listener;

    /**
     * The RealmResults collection is kept by reference as a List, so later changes show only after the
     * adapter is notified.
     */
    public ScheduledHistoryAdapter(Context context, RealmResults<Contact> messages, DeleteListener listener) {

        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    private void onDeleteClick(int position, View view) {

        // Passes the position captured when the row was bound.
        listener.onDelete(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledHolder holder, int position) {

        holder.message.setText("Message : " + messages.get(position).getStatusTextValue());

        // The name value is shown as the type; concatenating with an empty string turns a null
        // value into the text "null".
        holder.type.setText(""+messages.get(position).getNameValue());

       // The photo URL value is parsed as a long and formatted once as a date and once as a time.
       // A value containing anything other than digits and a leading sign throws
       // NumberFormatException.
       String date =  app.util.TimeFormatter.formatDate(Long.parseLong(messages.get(position).getPhotoUrlValue()));
       String time =  app.util.TimeFormatter.formatTime(Long.parseLong(messages.get(position).getPhotoUrlValue()));

        if ("once".equalsIgnoreCase(messages.get(position).getNameValue())){

            holder.time.setText("Time : " + time + " "+ date + " ");
        }else
        {
            holder.time.setText("Time : " + time + " "+ date + " ");
        }

        // The lambda captures the position at bind time, which is the value later handed to the
        // listener.
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));

    }

    @NonNull
    @Override
    public ScheduledHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return new ScheduledHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scheduled_history, parent, false));
    }


    class ScheduledHolder extends RecyclerView.ViewHolder {

        private final TextView message;
        private final TextView type;
        private final TextView time;
        private final ImageView deleteButton;

        public ScheduledHolder(@NonNull View itemView) {
            super(itemView);

            message = itemView.findViewById(R.id.txtMessage);
            type = itemView.findViewById(R.id.txtScheduledType);
            time = itemView.findViewById(R.id.txtTime);
            deleteButton = itemView.findViewById(R.id.ivDelete);

        }
    }


    public interface DeleteListener {
        void onDelete(int position);
    }
}
