// Stand-in for the accessor interface Realm's annotation processor generates for the model
// Contact2 (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_Contact2RealmProxyInterface {
    String realmGet$label();
    void realmSet$phones(RealmList phones);
    void realmSet$label(String label);
    RealmList realmGet$phones();
    String realmGet$name();
    void realmSet$name(String name);
}
