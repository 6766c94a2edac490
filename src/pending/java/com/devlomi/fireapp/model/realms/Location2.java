package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.u1_2;

import java.util.HashMap;

/**
 * Realm location holding coordinates both as doubles and as text. The Parcel carries only the
 * doubles, the address and the name.
 */
public class Location2 extends RealmObject implements Parcelable, u1_2 {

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
     * Order must match writeToParcel: latitude, longitude, address, name. The text coordinates are
     * not parcelled and come back null.
     */
    protected Location2(Parcel parcel) {
        R1(parcel.readDouble());
        r1(parcel.readDouble());
        u0(parcel.readString());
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

    private String latitudeText;
    private String longitudeText;

    public Location2() {
    }

    public Location2(double latitude, double longitude, String address, String name) {
        R1(latitude);
        r1(longitude);
        u0(address);
        realmSet$name(name);
    }

    /**
     * Sets only the text coordinates. Latitude and longitude stay 0.0, so toLatLng and
     * toMap(false) report 0, 0 for such an object.
     */
    public Location2(String address, String name, String latitudeText, String longitudeText) {
        u0(address);
        realmSet$name(name);
        t1(latitudeText);
        p1(longitudeText);
    }

    public String getAddress() {
        return l1();
    }

    public double getLatitude() {
        return c1();
    }

    public String getLatitudeText() {
        return D1();
    }

    /**
     * Exclude keeps this derived value out of Firebase Database serialization. LatLng clamps
     * latitude to -90..90 and wraps longitude, so 190 becomes -170.
     */
    @Exclude
    public LatLng toLatLng() {
        LatLng latLng = new LatLng(c1(), z1());
        return latLng;
    }

    public double getLongitude() {
        return z1();
    }

    public String getLongitudeText() {
        return X1();
    }


    public void setAddress(String address) {
        u0(address);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setLatitude(double latitude) {
        R1(latitude);
    }

    public void setLatitudeText(String latitude) {
        t1(latitude);
    }

    public void setLongitude(double longitude) {
        r1(longitude);
    }

    public void setLongitudeText(String longitudeText) {
        p1(longitudeText);
    }


    /**
     * The same "lat" and "lng" keys hold either a String or a boxed Double depending on isLoaded,
     * e.g. "51.5" versus 51.5. A text field that was never set comes out as null.
     */
    public HashMap<String, Object> toMap(boolean isLoaded) {

        HashMap<String, Object> map = new HashMap<>();
        //when true, the coordinates are written as text instead of numbers
        Object lat = isLoaded ? D1() : c1();
        Object lng = isLoaded ? X1() : z1();

        map.put("lat", lat);
        map.put("lng", lng);
        map.put("address", l1());
        map.put("name", realmGet$name());
        return map;

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeDouble(c1());
        parcel.writeDouble(z1());
        parcel.writeString(l1());
        parcel.writeString(realmGet$name());
    }

    @Override
    public void p1(String longitudeText) {
        this.longitudeText = longitudeText;
    }

    @Override
    public void r1(double longitude) {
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
    public void t1(String latitudeText) {
        this.latitudeText = latitudeText;
    }

    @Override
    public String D1() {
        return latitudeText;
    }

    @Override
    public void R1(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double c1() {
        return latitude;
    }

    @Override
    public double z1() {
        return longitude;
    }

    @Override
    public String X1() {
        return longitudeText;
    }

    @Override
    public String l1() {
        return address;
    }

    @Override
    public void u0(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }
}
