/*
 * Binds a location message into a MapView with a marker and place labels. The map arrives
 * asynchronously. The holder registers itself with getMapAsync when it is constructed, and bind
 * stores the location. Whichever of bind or onMapReady happens second draws the location through
 * updateMap. Until the map is ready, setLocation only records the value.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.TextView
import app.chat.viewholder.GroupMessageHolder
import app.util.TextUtils2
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
import io.realm.OrderedRealmCollection

class LocationViewHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView), OnMapReadyCallback {
    private val mapView: MapView = itemView.findViewById(R.id.map_view)
    private val nameView: TextView = itemView.findViewById(R.id.place_name)
    private val addressView: TextView = itemView.findViewById(R.id.place_address)
    private var location: LatLng? = null

    private var map: GoogleMap? = null

    init {
        // b is called on the MapView before getMapAsync. Both calls run once per holder, not once
        // per bind.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    fun setLocation(location: LatLng?) {
        this.location = location
        if (map != null) {
            updateMap()
        }
    }

    protected fun updateMap() {
        if (map != null) {
            // clear runs on the map before the new marker is added, every time the map is redrawn.
            map!!.clear()
        }

        if (location != null) {
            map?.addMarker(MarkerOptions().position(location!!))

            // The camera update targets the location at zoom level 17.
            val updateFactory = CameraUpdateFactory.newLatLngZoom(location!!, 17f)
            map?.moveCamera(updateFactory)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        MapsInitializer.initialize(context)

        val uiSettings = googleMap.uiSettings
        uiSettings.setMapToolbarEnabled(false)

        if (location != null) {
            updateMap()
        }
    }

    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        // A message without a location returns right after base binding, leaving the previous
        // location and labels in place.
        val location = message.location ?: return
        val latLng = location.latLng
        addressView.text = location.address
        if (!TextUtils2.isEmpty(location.name)) {
            nameView.text =location.name
            nameView.visibility = View.VISIBLE
        } else {
            nameView.visibility = View.GONE
        }
        setLocation(latLng)
    }
}
