package app.chat.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.Preferences;
import app.util.RealmMigration;

import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Label;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserMonetize;
import com.devlomi.fireapp.model.realms.UserStatuses;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local store's rules as the chat list, the chat screen, the statuses and a restore use them. */
@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {
    private static final long NOW = System.currentTimeMillis();

    @Before
    public void clearStore() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        Preferences.savePhoneNumber("+100");
    }

    private static User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone("+" + uid);
        return user;
    }

    private static Message message(String id, String chatId, String from, long timestamp, int type) {
        Message message = new Message();
        message.assignMessageId(id);
        message.assignChatId(chatId);
        message.assignFromId(from);
        message.setTimestamp(String.valueOf(timestamp));
        message.setType(type);
        return message;
    }

    /** An incoming message as the app stores it: the row, then the sender's chat. */
    private static void receive(Message message, User sender) {
        ChatRepository.getInstance().saveMessageAndUserChat(message, sender);
        ChatRepository.getInstance().addMessageToChat(message.getMessageId(), message.getChatId());
    }

    @Test
    public void savesFindsAndUpdatesByKey() {
        ChatRepository.getInstance().saveObject(user("u1", "Ann"));
        ChatRepository.getInstance().saveObject(user("u1", "Anna"));
        ChatRepository.getInstance().updateUserName("u1", "Annie");

        assertEquals(1, Realm.getDefaultInstance().where(User.class).count());
        assertEquals("Annie", ChatRepository.getInstance().getUserByUid("u1").getUserName());
        assertNull(ChatRepository.getInstance().getUserByUid("u2"));
    }

    @Test
    public void chatListPutsTheNewestChatFirstAndCountsUnread() {
        User ann = user("u1", "Ann");
        User bob = user("u2", "Bob");
        receive(message("m1", "u1", "u1", NOW - 3000, 1), ann);
        receive(message("m2", "u2", "u2", NOW - 2000, 1), bob);
        receive(message("m3", "u1", "u1", NOW - 1000, 1), ann);

        RealmResults<Chat> chats = ChatRepository.getInstance().getAllChats();
        assertEquals("u1", chats.get(0).getChatId());
        assertEquals("u2", chats.get(1).getChatId());
        Chat annChat = chats.get(0);
        assertEquals("m3", annChat.getLastMessage().getMessageId());
        assertEquals(2, annChat.getUnReadCount());
        assertEquals("m1", annChat.getFirstUnreadMessageId());

        ChatRepository.getInstance().setChatMuted("u2", true);
        assertEquals(2, ChatRepository.getInstance().getUnreadMutedSum());
        ChatRepository.getInstance().clearChatMessages("u1");
        assertEquals(0, ChatRepository.getInstance().getUnreadMutedSum());
    }

    @Test
    public void deletingAChatTakesOnlyItsMessages() {
        receive(message("m1", "u1", "u1", NOW - 2000, 1), user("u1", "Ann"));
        receive(message("m2", "u1", "u1", NOW - 1000, 1), user("u1", "Ann"));
        receive(message("m3", "u2", "u2", NOW, 1), user("u2", "Bob"));

        ChatRepository.getInstance().deleteChat("u1");

        assertNull(ChatRepository.getInstance().getChat("u1"));
        assertTrue(ChatRepository.getInstance().getMessagesSorted("u1").isEmpty());
        assertEquals(1, ChatRepository.getInstance().getMessagesSorted("u2").size());
    }

    @Test
    public void aMessageDeletedForEveryoneBecomesADeletedMessage() {
        receive(message("m1", "u1", "u1", NOW, 3), user("u1", "Ann"));
        ChatRepository.getInstance().saveStatusItem("m1");

        ChatRepository.getInstance().markMessagesDeleted("m1");

        Message message = ChatRepository.getInstance().getMessage("m1", "u1");
        assertEquals(31, message.getType());
        Chat chat = ChatRepository.getInstance().getChat("u1");
        assertFalse(chat.getMessages().contains(message));
        assertEquals(0, chat.getUnReadCount());
        assertNull(ChatRepository.getInstance().getStatus("m1"));
        assertEquals(0, Realm.getDefaultInstance().where(Label.class).count());
    }

    @Test
    public void statusesShowOnlyWithinADayAndNotTheUsersOwn() {
        ChatRepository.getInstance().saveObject(user("u1", "Ann"));
        ChatRepository.getInstance().saveObject(user("u2", "Bob"));
        ChatRepository.getInstance().addStatus("u1", new Status("s1", "u1", NOW - 60_000, "a", null, null, 1));
        ChatRepository.getInstance().addStatus("u2", new Status("s2", "u2", NOW - 25 * 3600_000L, "b", null, null, 1));
        ChatRepository.getInstance().addStatus("me", new Status("s3", "me", NOW, "c", null, null, 1));

        RealmResults<UserStatuses> shown = ChatRepository.getInstance().getStatusesOrdered();
        assertEquals(1, shown.size());
        assertEquals("u1", shown.get(0).getUserId());
    }

    @Test
    public void chatListListenerFiresAfterACommit() {
        RealmResults<Chat> chats = ChatRepository.getInstance().getAllChats();
        int[] calls = new int[1];
        chats.addChangeListener(results -> calls[0]++);

        ChatRepository.getInstance().saveEmptyChat(user("u1", "Ann"));

        assertEquals(1, calls[0]);
        assertEquals(1, chats.size());
    }

    @Test
    public void anOldStoreIsMigratedKeepingItsRows() {
        RealmConfiguration old = new RealmConfiguration.Builder().name("old.realm").schemaVersion(13).build();
        Realm.deleteRealm(old);
        DynamicRealm dynamic = DynamicRealm.getInstance(old);
        RealmSchema schema = dynamic.getSchema();
        schema.create("User").addField("uid", String.class, FieldAttribute.PRIMARY_KEY).addField("userName", String.class);
        schema.create("Status").addField("statusId", String.class, FieldAttribute.PRIMARY_KEY);
        schema.create("UserStatuses").addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                .addRealmListField("statuses", schema.get("Status"));
        dynamic.createObject("User", "u1").set("userName", "Ann");

        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("old.realm").schemaVersion(21)
                .migration(new RealmMigration()).build());

        assertEquals(21, realm.getVersion());
        assertTrue(schema.get("User").hasField("momentCount"));
        assertTrue(schema.get("User").hasField("isVerified"));
        assertTrue(schema.get("UserStatuses").hasField("isAdmin"));
        User stored = realm.where(User.class).equalTo("uid", "u1").findFirst();
        assertEquals("Ann", stored.getUserName());
        assertEquals(0, stored.getMomentCount());
        assertEquals(0, realm.where(UserMonetize.class).count());
    }
}
