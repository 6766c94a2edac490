/*
 * The places picker's nearby-venues search: venues near a "lat,lng" point, in the venues/search
 * response shape that PlacesPickerViewModel reads. Served by the app's REST base (chat.network.ApiClient,
 * setting chat.api.url), here the replacement server stubs/chat/server/ChatServer (venues_search.php).
 */
package api

import chat.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import retrofit2.http.GET
import retrofit2.http.Query

class PlacesApi private constructor(private val service: Service) {

    fun searchVenues(ll: String): Deferred<VenuesResponse> =
        CoroutineScope(Dispatchers.IO).async { service.searchVenues(ll) }

    private interface Service {
        @GET("venues_search.php")
        suspend fun searchVenues(@Query("ll") ll: String): VenuesResponse
    }

    companion object {
        fun create(): PlacesApi = PlacesApi(ApiClient.getClient().create(Service::class.java))
    }
}

class VenuesResponse(val response: Venues)

class Venues(val venues: List<Venue>)

class Venue(val name: String, val categories: List<VenueCategory>, val location: VenueLocation)

class VenueLocation(val formattedAddress: List<String>, val lat: Double, val lng: Double)

class VenueCategory(val icon: VenueIcon)

/** An icon URL in parts: prefix + size + suffix. */
class VenueIcon(val prefix: String, val suffix: String) {
    fun getIcon(size: Int) = prefix + size + suffix
}
