// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmAttachment (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_RealmAttachmentRealmProxyInterface {
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$path();
    void realmSet$path(String path);
    int realmGet$size();
    void realmSet$size(int size);
}
