// Stand-in for the accessor interface Realm's annotation processor generates for the model
// Setting (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

public interface com_devlomi_fireapp_model_realms_SettingRealmProxyInterface {
    boolean realmGet$enabled();
    void realmSet$enabled(boolean enabled);
    void realmSet$value(String value);
    String realmGet$value();
    void realmSet$key(String key);
    String realmGet$key();
}
