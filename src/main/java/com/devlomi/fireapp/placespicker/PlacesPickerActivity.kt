/*
 * Lets the user pick a location on a map and returns it to the caller as a "place" extra with
 * RESULT_OK, either the map's centre or a nearby place chosen from a list. onCreate wires
 * view-model observers, button and switch listeners, and requests the map. onMapReady stores the
 * map and starts the permission check, which on success asks the view model for the current
 * location. The location observer moves the marker and camera. The nearby-places observer refills
 * the list only while the switch is on. A settings event from the view model opens the system
 * settings dialog (code 100), and onActivityResult then fetches again.
 */
package com.devlomi.fireapp.placespicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.devlomi.fireapp.views.TextViewDrawableCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.town.chat.R

import app.base.BaseActivity
import common.PlacesAdapter
import common.ViewModelFactory

import app.util.PermissionUtils

import com.town.chat.R.id as ViewIds

import java.util.Arrays

class PlacesPickerActivity : BaseActivity(), OnMapReadyCallback, PlacesAdapter.OnPlaceClickListener {
    private lateinit var viewModel: PlacesPickerViewModel
    /**
     * Set only in onMapReady; observers and listeners that read it before then throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleMap: GoogleMap

    private var markerOptions: MarkerOptions? = null
    /**
     * Created on the first location update and reused afterwards.
     */
    private var marker: Marker? = null

    private lateinit var adapter: PlacesAdapter
    /**
     * Shared with the adapter by reference, so it is always mutated in place and followed by
     * notifyDataSetChanged.
     */
    private val places = mutableListOf<Place>()

    /**
     * Used for the permission request; the settings resolution uses the separate code 100.
     */
    private val requestCode = 1
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Both paths end in onRequestPermissionsResult. If fine location is already granted,
     * permissionsToAsk is empty, so a faked result of [PERMISSION_GRANTED] is passed straight in
     * and fetchCurrentLocation runs without a prompt.
     */
    private fun checkLocationPermissions() {
        val permissionsToAsk = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }

        if (permissionsToAsk.any()) {
            ActivityCompat.requestPermissions(this, permissionsToAsk.toTypedArray(), requestCode)
        } else {
            val grantResults = IntArray(permissions.size)
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED)

            onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Asks the user to change the location settings when they don't satisfy the request
    private fun requestLocationSettings() {
        val mLocationRequestHighAccuracy = LocationRequest.create()
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // High accuracy is the setting the device must satisfy for the check to pass.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy)

        LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener { task ->
                    try {
                        // Returns normally when settings already satisfy the request, so nothing
                        // further happens.
                        val response = task.getResult(ApiException::class.java)
                    } catch (exception: ApiException) {
                        // Only RESOLUTION_REQUIRED is acted on; other status codes and resolution
                        // failures are swallowed.
                        when (exception.statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                val resolvable = exception as ResolvableApiException
                                // The user's answer returns through onActivityResult with request
                                // code 100.
                                resolvable.startResolutionForResult(this, 100)
                            } catch (e: IntentSender.SendIntentException) {
                            } catch (e: ClassCastException) {
                            }
                        }
                    }
                }
    }

    private fun setupRecyclerView() {
        // The adapter reads the same list that the observers and switch listener change.
        adapter = PlacesAdapter(this, places)

        findViewById<RecyclerView>(ViewIds.rv_places).apply {
            adapter = this@PlacesPickerActivity.adapter
            layoutManager = LinearLayoutManager(this@PlacesPickerActivity)
        }
    }

    private fun showPlaceDialog(placeToSelect: Place?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.user_this_location))
        if (placeToSelect != null)
            builder.setMessage("${placeToSelect.name} \n ${placeToSelect.address}")
        // Button labels are coloured by embedding the colour int in a font tag.
        builder.setNegativeButton(Html.fromHtml("<font color=" + resources.getColor(R.color.colorPrimary) + ">" + resources.getString(R.string.change_location) + "</font>"), null)
        builder.setPositiveButton(Html.fromHtml("<font color=" + resources.getColor(R.color.colorPrimary) + ">" + resources.getString(R.string.select) + "</font>")) { _, _ ->

            val intent = Intent()
            // A null argument means "use the map centre": an empty name, address and third field
            // with the camera target as position.
            val place = placeToSelect ?: Place("", "", "", googleMap.cameraPosition.target)

            intent.putExtra("place", place)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only after the user accepted the settings change; nearby places are refreshed only
        // if the switch is on.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.fetchCurrentLocation()

            val isNearbyPlacesEnabled = findViewById<SwitchCompat>(ViewIds.switch_nearby_places).isChecked
            if (isNearbyPlacesEnabled)
                viewModel.fetchNearbyPlaces(googleMap.cameraPosition.target)

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places_picker)

        viewModel = ViewModelProvider(this, ViewModelFactory(this, this))
                .get(PlacesPickerViewModel::class.java)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        setupRecyclerView()

        // The first emission creates the marker; later ones just move it.
        viewModel.getCurrentLocation().observe(this, Observer { latLng ->
            if (marker == null) {
                markerOptions = MarkerOptions().position(latLng)
                marker = googleMap.addMarker(markerOptions)
            }

            marker?.setPosition(latLng)
            // Zoom 15 with the camera centred on the new location.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        })


        // Results that arrive after the switch was turned off are dropped, so the list stays
        // empty.
        viewModel.getNearbyPlaces().observe(this, Observer { nearByPlaces ->


            val isNearbyPlacesEnabled = findViewById<SwitchCompat>(ViewIds.switch_nearby_places).isChecked
            if (isNearbyPlacesEnabled) {
                places.clear()
                places.addAll(nearByPlaces)
                adapter.notifyDataSetChanged()
            }
        })

        // The view model emits this when location settings must be changed.
        viewModel.getLocationSettingsEvent().observe(this, Observer {
            requestLocationSettings()

        })

        findViewById<FloatingActionButton>(ViewIds.fab_my_location).setOnClickListener {
            checkLocationPermissions()
        }

        findViewById<TextViewDrawableCompat>(ViewIds.tv_select_location).setOnClickListener {
            showPlaceDialog(null)
        }


        // Example: turning the switch on without permission calls toggle, which fires this
        // listener again with isChecked false and clears the list.
        findViewById<SwitchCompat>(ViewIds.switch_nearby_places).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (!PermissionUtils.hasLocationPermission(this)) {
                    buttonView.toggle()
                    Toast.makeText(this, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
                } else {
                    viewModel.fetchNearbyPlaces(googleMap.cameraPosition.target)
                }
            } else {
                places.clear()
                adapter.notifyDataSetChanged()
            }
        }

        // Must follow setupRecyclerView, which creates the adapter.
        adapter.setOnPlaceClickListener(this)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Ignores results for any other request code.
        if (requestCode != this.requestCode) return

        // A single denied permission shows a toast and closes the picker without a result.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED}) {
            Toast.makeText(this, R.string.missing_permissions, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Its result reaches the location observer registered in onCreate.
        viewModel.fetchCurrentLocation()

    }

    override fun onPlaceClick(view: View, place: Place) {
        showPlaceDialog(place)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first because every later map access goes through this field.
        this.googleMap = googleMap

        // The block keeps the marker at the camera target and reloads nearby places for that
        // target while the switch is on.
        googleMap.setOnCameraIdleListener {
            marker?.setPosition(googleMap.cameraPosition.target)
            val isNearbyPlacesEnabled = findViewById<SwitchCompat>(ViewIds.switch_nearby_places).isChecked
            if (isNearbyPlacesEnabled)
                viewModel.fetchNearbyPlaces(googleMap.cameraPosition.target)

        }

        // Started only once the map exists, so the location observer can add its marker.
        checkLocationPermissions()
    }
}
