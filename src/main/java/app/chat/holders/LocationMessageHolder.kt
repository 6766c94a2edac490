/*
 * Binds a location message: it fills in the place name and address, shows the pay button for paid
 * groups, and puts a marker on an embedded MapView. The map arrives asynchronously, so the holder
 * keeps map and location as shared state. setLocation draws at once only if the map is ready, and
 * onMapReady draws if a location is already stored, so either order ends with the marker shown.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.chat.viewholder.MessageStatusHolder
import app.util.TextUtils2
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.town.chat.R
import io.realm.OrderedRealmCollection

class LocationMessageHolder(
    context: Context,
    itemView: View,
) : MessageStatusHolder(context, itemView),
    OnMapReadyCallback {
    private var map: GoogleMap? = null
    private var location: LatLng? = null
    private val nameText: TextView = itemView.findViewById(R.id.place_name)
    private val addressText: TextView = itemView.findViewById(R.id.place_address)
    private val mapView: MapView = itemView.findViewById(R.id.map_view)
    private val payButton: Button = itemView.findViewById(R.id.llPayLayout)

    /**
     * Runs once per holder, so the map is requested a single time and the same map serves every
     * later bind of this row.
     */
    init {
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    private fun onPayClicked(
        holder: LocationMessageHolder,
        user: User,
        message: Message,
        view: View,
    ) {
        holder.interaction!!.onPaymentClick(holder.adapterPosition,user, message)
    }

    fun setLocation(location: LatLng) {
        this.location = location
        if (map != null) showLocation()
    }

    /**
     * Adds a marker at the stored location and builds a camera update centred on it at zoom level
     * 17.
     */
    protected fun showLocation() {
        if (map != null) {
            map!!.clear()
        }
        if (location != null) {
            map?.addMarker(MarkerOptions().position(location!!))
        }
        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17f)
        map?.moveCamera(update)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The maps SDK is initialised with the holder's context before any stored location is
        // drawn.
        MapsInitializer.initialize(context)
        googleMap.uiSettings.setMapToolbarEnabled(false)
        if (location != null) showLocation()
    }

    override fun bind(
        message: Message,
        user: User,
        position: Int,
        realmResults: OrderedRealmCollection<Message>,
    ) {
        super.bind(message, user, position, realmResults)
        val latLng: LatLng = message.getLocation().latLng
        addressText.text = message.getLocation().address

        // A null or empty place name hides the name line; the address is always set.
        if (!TextUtils2.isEmpty(message.getLocation().name)) {
            nameText.text = message.getLocation().name
            nameText.visibility = View.VISIBLE
        } else {
            nameText.visibility = View.GONE
        }

        if (user.isGroupBool && user.group.isPay){
            payButton.visibility = View.VISIBLE
            payButton.text ="Pay ${user.group.payAmount} ₹"
        }else{
            payButton.visibility = View.GONE
        }

        // If onMapReady has already run, this draws immediately; otherwise the location waits for
        // onMapReady.
        setLocation(latLng)

        payButton.setOnClickListener {
            onPayClicked(this,user,message,it)
        }
    }
}
