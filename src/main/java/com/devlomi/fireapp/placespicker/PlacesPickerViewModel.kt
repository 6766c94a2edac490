/*
 * Finds the device's location and loads places near a location the screen submits.
 * requestCurrentLocation asks the fused location client for one high-accuracy fix and posts it to
 * currentLocation. submitLocation pushes a LatLng into a subject that is throttled and
 * deduplicated; getCurrentPlace then queries the places API in a coroutine and posts the mapped
 * list to places. Both entry points check the GPS provider first and post gpsDisabledEvent instead
 * when it is off. The lifecycle owner drives setup on ON_CREATE and teardown on ON_DESTROY.
 */
package com.devlomi.fireapp.placespicker

import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import api.PlacesApi
import extensions.toLatLng
import extensions.toLl
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

//tracks the device location and publishes the places near a submitted location
class PlacesPickerViewModel(context: Context, lifecycleOwner: LifecycleOwner) : ViewModel(),
    LifecycleObserver, CoroutineScope {
    /**
     * Posted with Unit each time a request is refused because the GPS provider is disabled.
     */
    val gpsDisabledEvent = MutableLiveData<Unit>()

    val currentLocation = MutableLiveData<LatLng>()
    val places = MutableLiveData<List<Place>>()
    /**
     * Submitted locations reach getCurrentPlace only through the throttled, distinct chain built
     * in init.
     */
    private val locationSubject = PublishSubject.create<LatLng>()
    private val locationDisposable: Disposable


    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationClient = LocationServices.getFusedLocationProviderClient(context)
    private val api = PlacesApi.create()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(availability: LocationAvailability) {
            super.onLocationAvailability(availability)
        }

        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            // Only the most recent fix in the batch is used; currentLocation is left unchanged
            // when there is none.
            val myLocation = result?.lastLocation?.toLatLng()

            myLocation?.let {
                currentLocation.postValue(it)
            }

        }
    }


    /**
     * Reading this before ON_CREATE assigns job throws UninitializedPropertyAccessException,
     * because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    private lateinit var job: Job

    private var locationRequest: LocationRequest? = null


    init {
        lifecycleOwner.lifecycle.addObserver(this)

        // throttleLast keeps only the latest value in each two-second window. For example,
        // submitting A, B and C within one window queries C only, and distinctUntilChanged then
        // skips C if it equals the previously queried location.
        locationDisposable = locationSubject.throttleLast(2, TimeUnit.SECONDS)
                .distinctUntilChanged()
                .subscribe {
                    getCurrentPlace(it)
                }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        job = SupervisorJob()
        createLocationRequest()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Cancelling the parent job stops in-flight searches, and disposing the subscription stops
        // new ones. Removing the callback ends any pending location request.
        job.cancel()
        locationDisposable.dispose()
        locationClient.removeLocationUpdates(locationCallback)
    }


    private fun getCurrentPlace(latLng: LatLng) {
        // Each search is a child of job, so it is cancelled with it.
        launch(job) {

            try {
                val response = api.searchVenues(latLng.toLl()).await()
                val venues = response.response.venues
                val placesList = venues.map {
                    val category = it.categories
                    val formattedAddress = it.location.formattedAddress


                    // A venue gets its first formatted address line or an empty string, and its
                    // first category's icon or null.
                    Place(
                        it.name, if (formattedAddress.isEmpty()) "" else formattedAddress[0],
                        if (category.isEmpty()) null else category[0].icon.getIcon(44),
                        LatLng(it.location.lat, it.location.lng)
                    )
                }.toMutableList()

                // postValue is used because this runs on the Default dispatcher, not the main
                // thread.
                places.postValue(placesList)


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Each call to requestCurrentLocation therefore delivers a single fix and then
                // stops.
                numUpdates = 1
            }
        }
    }

    private fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    }

    private fun emitGpsDisabled() {
        gpsDisabledEvent.postValue(Unit)

    }

    fun requestCurrentLocation() {
        if (!isGpsEnabled()) {
            emitGpsDisabled()
            return
        } else {
            // locationRequest is created in onCreate, so ON_CREATE must have been dispatched
            // before this call.
            locationClient.requestLocationUpdates(
                locationRequest!!,
                locationCallback,
                null
            )
        }
    }

    fun submitLocation(latLng: LatLng) {
        // When GPS is off, the location is dropped rather than queued.
        if (isGpsEnabled()) {
            locationSubject.onNext(latLng)

        } else {
            emitGpsDisabled()
        }

    }

    // The names the picker screen calls these members by.
    @JvmName("currentLocationData")
    fun getCurrentLocation() = currentLocation

    /**
     * These accessors and the two fetch methods are aliases; they return the same LiveData objects
     * or delegate to the public methods above.
     */
    fun getNearbyPlaces() = places

    fun getLocationSettingsEvent() = gpsDisabledEvent

    fun fetchCurrentLocation() = requestCurrentLocation()

    fun fetchNearbyPlaces(latLng: LatLng) = submitLocation(latLng)

}
