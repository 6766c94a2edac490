// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmUser (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_RealmUserRealmProxyInterface {
    String realmGet$uid();
    void realmSet$uid(String phone);
    String realmGet$status();
    void realmSet$status(String status);
    String realmGet$photo();
    void realmSet$photo(String photo);
    String realmGet$userName();
    void realmSet$userName(String userName);
}
