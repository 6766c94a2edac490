/*
 * Location conversions of the places picker: a device fix as a map LatLng, and a LatLng as the
 * "lat,lng" text of the venues search.
 */
package extensions

import android.location.Location
import com.google.android.gms.maps.model.LatLng

fun Location.toLatLng() = LatLng(latitude, longitude)

fun LatLng.toLl() = "$latitude,$longitude"
