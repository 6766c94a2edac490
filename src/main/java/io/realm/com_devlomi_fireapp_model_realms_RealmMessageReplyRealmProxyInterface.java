// Stand-in for the accessor interface Realm's annotation processor generates for the model
// RealmMessageReply (in-memory Realm replacement in stubs/io/realm): the model's realmGet$/realmSet$ pairs.
package io.realm;

import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmLocation;
import com.devlomi.fireapp.model.realms.Status;

public interface com_devlomi_fireapp_model_realms_RealmMessageReplyRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$chatId();
    void realmSet$chatId(String chatId);
    String realmGet$receiverId();
    void realmSet$receiverId(String receiverId);
    RealmContact realmGet$contact();
    void realmSet$contact(RealmContact contact);
    String realmGet$quotedId();
    void realmSet$quotedId(String quotedId);
    String realmGet$text();
    void realmSet$text(String text);
    RealmLocation realmGet$location();
    void realmSet$location(RealmLocation location);
    String realmGet$localPath();
    void realmSet$localPath(String localPath);
    String realmGet$senderName();
    void realmSet$senderName(String senderName);
    String realmGet$caption();
    void realmSet$caption(String caption);
    int realmGet$type();
    void realmSet$type(int type);
    String realmGet$content();
    void realmSet$content(String content);
    boolean realmGet$seen();
    void realmSet$seen(boolean seen);
    String realmGet$timestamp();
    void realmSet$timestamp(String timestamp);
    Status realmGet$status();
    void realmSet$status(Status status);
}
