// Stand-in for the accessor interface Realm's annotation processor generates for the model
// Location2 (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_Location2RealmProxyInterface {
    void realmSet$longitudeText(String longitudeText);
    void realmSet$longitude(double longitude);
    String realmGet$name();
    void realmSet$name(String name);
    void realmSet$latitudeText(String latitudeText);
    String realmGet$latitudeText();
    void realmSet$latitude(double latitude);
    double realmGet$latitude();
    double realmGet$longitude();
    String realmGet$longitudeText();
    String realmGet$address();
    void realmSet$address(String address);
}
