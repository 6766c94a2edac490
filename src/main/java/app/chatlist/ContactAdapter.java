/*
 * Shows contact users from a Realm collection as rows with name, description, status, business,
 * location and a formatted distance. Taps on a row and on its photo go to a listener, which is the
 * Context passed in, cast to ContactClickListener. The context must therefore implement that
 * interface, or the constructor throws ClassCastException. Thumbnails are loaded with Glide, and a
 * contact with no thumbnail has its image cleared.
 */
package app.chatlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.devlomi.fireapp.model.realms.ContactUser;
import com.town.chat.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ContactAdapter extends RealmRecyclerViewAdapter<ContactUser,RecyclerView.ViewHolder>{

    /**
     * The same collection the base adapter holds. Binding and the row count read it directly.
     */
    List<ContactUser> contacts;
    private ContactClickListener listener;
    Context context;
    /**
     * One static format shared by every instance, giving two decimal places. onBindViewHolder sets
     * its rounding mode to UP on every bind.
     */
    private final static DecimalFormat distanceFormat = new DecimalFormat("0.00");

    public ContactAdapter(OrderedRealmCollection<ContactUser> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.contacts = data;
        this.context = context;
        // The listener is always the context, so the listener != null checks below only matter if
        // a null context is passed.
        listener= (ContactClickListener) context;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ContactUser contact = contacts.get(position);
        DecimalFormat distanceFormat = ContactAdapter.distanceFormat;
        // UP rounds away from zero at the last digit. For example, 1.231 formats as "1.24" and 2.5
        // formats as "2.50".
        distanceFormat.setRoundingMode(RoundingMode.UP);

        Log.d("User All Details", "onBindViewHolder: " + position);
        Log.e("445745", "onBindViewHolder: " + contact.getDistance());
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        contactViewHolder.nameView.setText(contact.getUserName());
        contactViewHolder.descriptionView.setText(contact.getUserDescription());
        // The description row is hidden when the text is null or empty. Any text of at least one
        // character makes it visible.
        contactViewHolder.descriptionView.setVisibility(contact.getUserDescription() != null && contact.getUserDescription().length()>=1?View.VISIBLE:View.GONE);
        contactViewHolder.statusView.setText(contact.getStatus());
        contactViewHolder.professionView.setText(contact.getUserBusiness());
        contactViewHolder.locationView.setText(contact.getUserLocation());
        // The distance is cut to an int before comparing, so any value from 999999.0 up to
        // 999999.99… shows "0 Km".
        if ((int) contact.getDistance() == 999999) {
            contactViewHolder.distanceView.setText("0 Km");
        } else {

            // For example, a distance of 3.141 is shown as "3.15 Km".
            contactViewHolder.distanceView.setText(String.valueOf(distanceFormat.format(contact.getDistance())) + " Km");
        }



        contactViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onContactClick(contact);
            }
        });

        contactViewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onContactDetails(contact);
            }
        });

        // Runs on every bind, so the image is replaced or cleared whenever a recycled row gets a
        // new contact.
        loadThumbnail(contact, contactViewHolder.userPhoto);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }



    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusView;
        private TextView professionView;
        private TextView distanceView;
        private TextView locationView;
        private TextView descriptionView;
        private ImageView userPhoto;
        private ConstraintLayout containerLayout;


        public ContactViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.container_layout);
            userPhoto = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            professionView = itemView.findViewById(R.id.tv_profession);
            locationView = itemView.findViewById(R.id.tv_location);
            distanceView = itemView.findViewById(R.id.tvDistance);
            descriptionView = itemView.findViewById(R.id.tvDescription);
        }
    }

    public interface ContactClickListener {
        void onContactClick(ContactUser user);
        void onContactDetails(ContactUser user);

    }

    /**
     * Returns without touching the view when the contact or its uid is null. Otherwise it loads
     * the thumbnail, or clears any pending Glide load when there is no thumbnail.
     */
    private void loadThumbnail(ContactUser contact, ImageView imageView) {
        if (contact == null) return;
        if (contact.getUid() == null) return;
        if(contact.getThumbImg()!=null)
        Glide.with(context).load(contact.getThumbImg()).into(imageView);
        else
        Glide.with(context).clear(imageView);
    }
}
