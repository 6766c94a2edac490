// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmLocation (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_RealmLocationRealmProxyInterface {
    String realmGet$name();
    void realmSet$name(String name);
    double realmGet$latitude();
    void realmSet$latitude(double latitude);
    double realmGet$longitude();
    void realmSet$longitude(double longitude);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$latitudeText();
    void realmSet$latitudeText(String latitudeText);
    String realmGet$longitudeText();
    void realmSet$longitudeText(String longitudeText);
}
