// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmMediaEntry (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_RealmMediaEntryRealmProxyInterface {
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$path();
    void realmSet$path(String path);
    boolean realmGet$selected();
    void realmSet$selected(boolean selected);
}
