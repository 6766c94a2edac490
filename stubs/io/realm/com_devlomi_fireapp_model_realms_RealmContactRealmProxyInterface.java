// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmContact (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_RealmContactRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    RealmList realmGet$numbers();
    void realmSet$numbers(RealmList numbers);
    String realmGet$name();
    void realmSet$name(String name);
}
