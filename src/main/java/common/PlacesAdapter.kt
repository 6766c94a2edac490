/*
 * The places picker's list of nearby places: a row per place with its icon, name and address; a tap
 * hands the place to the OnPlaceClickListener. Reads the list it is given, which the screen changes
 * in place.
 */
package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.devlomi.fireapp.placespicker.Place
import com.town.chat.R

class PlacesAdapter(private val context: Context, private val places: List<Place>) :
    RecyclerView.Adapter<PlacesAdapter.PlaceHolder>() {

    interface OnPlaceClickListener {
        fun onPlaceClick(view: View, place: Place)
    }

    private var listener: OnPlaceClickListener? = null

    fun setOnPlaceClickListener(listener: OnPlaceClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlaceHolder(LayoutInflater.from(context).inflate(R.layout.row_place, parent, false))

    override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
        val place = places[position]
        holder.name.text = place.name
        holder.address.text = place.address
        Glide.with(context).load(place.iconUrl).into(holder.icon)
        holder.itemView.setOnClickListener { listener?.onPlaceClick(it, place) }
    }

    override fun getItemCount() = places.size

    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.img_place_icon)
        val name: TextView = view.findViewById(R.id.tv_place_name)
        val address: TextView = view.findViewById(R.id.tv_place_address)
    }
}
