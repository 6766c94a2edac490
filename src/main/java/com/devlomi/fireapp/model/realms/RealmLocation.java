/*
 * Holds a place as a Realm object with a name, an address and coordinates in two forms: numeric
 * latitude and longitude, and text versions of them. Each filling constructor sets one form and
 * leaves the other at 0.0 or null. toMap picks one form for the "lat" and "lng" keys, and
 * getLatLng always uses the numeric pair. Parceling carries the numeric pair, the address and the
 * name, but not the text fields.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmLocationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;

public class RealmLocation extends RealmObject implements Parcelable, com_devlomi_fireapp_model_realms_RealmLocationRealmProxyInterface {

    /**
     * Numeric coordinates; they stay 0.0 when the text constructor is used.
     */
    private double latitude;
    private double longitude;


    /**
     * Text coordinates. Only the text constructor and the setters fill them, and neither parceling
     * nor getLatLng uses them.
     */
    private String longitudeText;
    private String latitudeText;
    private String address;

    @Exclude
    public LatLng getLatLng() {
        return new LatLng(realmGet$latitude(), realmGet$longitude());
    }

    private String name;

    public RealmLocation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmLocation(double latitude, double longitude, String address, String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$address(address);
        realmSet$name(name);
    }

    /**
     * The argument order differs from the numeric constructor: address and name come first, then
     * latitudeText and longitudeText.
     */
    public RealmLocation(String address, String name, String latitudeText, String longitudeText) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$address(address);
        realmSet$name(name);
        realmSet$latitudeText(latitudeText);
        realmSet$longitudeText(longitudeText);
    }

    public String getLatitudeText() {
        return realmGet$latitudeText();
    }

    public void setLatitudeText(String latitudeText) {
        realmSet$latitudeText(latitudeText);
    }

    public String getLongitudeText() {
        return realmGet$longitudeText();
    }

    public void setLongitudeText(String longitudeText) {
        realmSet$longitudeText(longitudeText);
    }


    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    /**
     * Reads latitude, longitude, address and name in exactly the order writeToParcel wrote them;
     * the text coordinates come back null.
     */
    protected RealmLocation(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$latitude(in.readDouble());
        realmSet$longitude(in.readDouble());
        realmSet$address(in.readString());
        realmSet$name(in.readString());
    }

    public static final Creator<RealmLocation> CREATOR = new Creator<RealmLocation>() {
        @Override
        public RealmLocation createFromParcel(Parcel in) {
            return new RealmLocation(in);
        }

        @Override
        public RealmLocation[] newArray(int size) {
            return new RealmLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Must stay in step with RealmLocation(Parcel); writing values in a different order would make
     * the reader assign, for example, the longitude into latitude.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(realmGet$latitude());
        dest.writeDouble(realmGet$longitude());
        dest.writeString(realmGet$address());
        dest.writeString(realmGet$name());
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * Builds a map with the keys lat, lng, address and name. With isTextValue true the coordinates
     * are the text fields; otherwise they are the doubles boxed as Double. Example: new
     * RealmLocation("A", "B", "1.5", "2.5").toMap(false) gives lat 0.0 and lng 0.0 because the
     * numeric fields were never set, while toMap(true) gives "1.5" and "2.5".
     */
    public HashMap<String, Object> toMap(boolean isTextValue) {
        HashMap<String, Object> hashMap = new HashMap<>();

        // Typed as Object so that the same keys can hold either a String or a Double, depending on
        // the branch taken.
        Object latValue;
        Object longValue;
        if (isTextValue) {
            latValue = realmGet$latitudeText();
            longValue = realmGet$longitudeText();

        } else {
            latValue = realmGet$latitude();
            longValue = realmGet$longitude();

        }

        hashMap.put("lat", latValue);
        hashMap.put("lng", longValue);
        hashMap.put("address", realmGet$address());
        hashMap.put("name", realmGet$name());
        return hashMap;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }


    @Override
    public String realmGet$latitudeText() {
        return latitudeText;
    }

    @Override
    public void realmSet$latitudeText(String latitudeText) {
        this.latitudeText = latitudeText;
    }

    @Override
    public String realmGet$longitudeText() {
        return longitudeText;
    }

    @Override
    public void realmSet$longitudeText(String longitudeText) {
        this.longitudeText = longitudeText;
    }


}
