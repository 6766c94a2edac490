/*
 * Binds a location message: it shows the place address, an optional place name, and a map with a
 * marker at the message's coordinates. The map arrives asynchronously, so bind and map readiness
 * can happen in either order. Both the location and the GoogleMap are stored in fields, and
 * whichever of setLocation or onMapReady runs second calls updateMap.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import app.chat.holder2.MessageStatusViewHolder
import app.chat.support.DurationFormatter
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.town.chat.R

class LocationViewHolder(context: Context, itemView: View) :
    MessageStatusViewHolder(context, itemView), OnMapReadyCallback {
    private val nameText: TextView = itemView.findViewById(R.id.place_name)
    private val addressText: TextView = itemView.findViewById(R.id.place_address)
    private val mapView: MapView = itemView.findViewById(R.id.map_view)
    private var googleMap: GoogleMap? = null
    private var location: LatLng? = null

    /**
     * Runs once per holder, so recycled rows reuse the same map rather than requesting a new one
     * on every bind.
     */
    init {
        mapView.b(null)
        mapView.getMapAsync(this)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        val latLng = message.location.latLng

        addressText.text = message.location.address

        // An empty name hides the name row, so an address-only place takes no extra space.
        if (!DurationFormatter.isEmpty(message.location.name)) {
            nameText.text = message.location.name
            nameText.visibility = View.VISIBLE
        } else {
            nameText.visibility = View.GONE
        }

        setLocation(latLng)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        MapsInitializer.initialize(context)
        googleMap.e().a(false)
        // A bind that came before the map was ready left its location here, and it is drawn now.
        if (location != null) {
            updateMap()
        }
    }

    fun setLocation(latLng: LatLng?) {
        location = latLng
        if (googleMap != null) {
            updateMap()
        }
    }

    /**
     * Does its work once both a map and a location exist. A marker is placed at the location, and
     * a camera update at zoom level 17 is built for it.
     */
    protected fun updateMap() {
        googleMap?.c()
        location?.let {
            googleMap?.addMarker(MarkerOptions().position(it))
        }
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17f)
        googleMap?.f(cameraUpdate)
    }
}
