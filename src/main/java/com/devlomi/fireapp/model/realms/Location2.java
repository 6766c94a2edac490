/*
 * Represents a place with coordinates, an address and a name. It is stored in Realm, passed
 * between components as a Parcelable, and turned into a map or a Maps LatLng. Coordinates exist in
 * two forms, numeric latitude/longitude and text latitudeText/longitudeText, and each form is set
 * by its own constructor. The parcel carries only the numeric pair with the address and name, and
 * toMap uses its flag to pick one form.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_Location2RealmProxyInterface;

import java.util.HashMap;

public class Location2 extends RealmObject implements Parcelable, com_devlomi_fireapp_model_realms_Location2RealmProxyInterface {

    public static final Creator<Location2> CREATOR = new Creator<Location2>() {
        @Override
        public Location2 createFromParcel(Parcel parcel) {
            return new Location2(parcel);
        }

        @Override
        public Location2[] newArray(int i) {
            return new Location2[i];
        }
    };

    /**
     * Reads the doubles and then the strings, in writeToParcel's order. The text coordinates are
     * not in the parcel, so they come back null.
     */
    protected Location2(Parcel parcel) {
        realmSet$latitude(parcel.readDouble());
        realmSet$longitude(parcel.readDouble());
        realmSet$address(parcel.readString());
        realmSet$name(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private double latitude;
    private double longitude;
    private String address;
    private String name;

    /**
     * Text forms of the coordinates. The four-string constructor fills them, and toMap uses them
     * when its flag is true.
     */
    private String latitudeText;
    private String longitudeText;

    public Location2() {
    }

    /**
     * Sets only the numeric coordinates, so latitudeText and longitudeText stay null.
     */
    public Location2(double latitude, double longitude, String address, String name) {
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$address(address);
        realmSet$name(name);
    }

    /**
     * Leaves latitude and longitude at their default 0.0, so toLatLng and the parcel give 0,0 for
     * a location built this way.
     */
    public Location2(String address, String name, String latitudeText, String longitudeText) {
        realmSet$address(address);
        realmSet$name(name);
        realmSet$latitudeText(latitudeText);
        realmSet$longitudeText(longitudeText);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public String getLatitudeText() {
        return realmGet$latitudeText();
    }

    @Exclude
    public LatLng toLatLng() {
        // Uses only the numeric fields, so the text coordinates play no part here.
        LatLng latLng = new LatLng(realmGet$latitude(), realmGet$longitude());
        return latLng;
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public String getLongitudeText() {
        return realmGet$longitudeText();
    }


    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public void setLatitudeText(String latitude) {
        realmSet$latitudeText(latitude);
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public void setLongitudeText(String longitudeText) {
        realmSet$longitudeText(longitudeText);
    }


    /**
     * Builds a map with the keys lat, lng, address and name. With isLoaded false and latitude
     * 24.7, lat maps to the boxed Double 24.7. With isLoaded true, lat maps to latitudeText, which
     * stays null on an object made with the numeric constructor.
     */
    public HashMap<String, Object> toMap(boolean isLoaded) {

        HashMap<String, Object> map = new HashMap<>();
        //when true, the coordinates are written as text instead of numbers
        Object lat = isLoaded ? realmGet$latitudeText() : realmGet$latitude();
        Object lng = isLoaded ? realmGet$longitudeText() : realmGet$longitude();

        map.put("lat", lat);
        map.put("lng", lng);
        map.put("address", realmGet$address());
        map.put("name", realmGet$name());
        return map;

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The order here must match the Parcel constructor: latitude, longitude, address, name.
        parcel.writeDouble(realmGet$latitude());
        parcel.writeDouble(realmGet$longitude());
        parcel.writeString(realmGet$address());
        parcel.writeString(realmGet$name());
    }

    @Override
    public void realmSet$longitudeText(String longitudeText) {
        this.longitudeText = longitudeText;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$latitudeText(String latitudeText) {
        this.latitudeText = latitudeText;
    }

    @Override
    public String realmGet$latitudeText() {
        return latitudeText;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$longitudeText() {
        return longitudeText;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }
}
