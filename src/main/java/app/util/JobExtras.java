/*
 * Immutable set of job parameters, assembled with the nested Builder and turned by toBundle into a
 * PersistableBundle, the extras type used by platform scheduled jobs. The Builder requires an id
 * and its setters return the builder for chaining. build copies every field, so later setter calls
 * do not affect an instance already built. toBundle writes id and action type every time and adds
 * each optional value only when it is set; a group event becomes a nested bundle.
 */
package app.util;

import android.os.PersistableBundle;

import com.devlomi.fireapp.model.realms.GroupEvent;

public class JobExtras {
    private final String id;
    private final String actionType;
    private final String messageId;
    private final String myUid;
    private final int stat;
    private final String groupId;
    private final GroupEvent groupEvent;
    private final String chatId;

    private JobExtras(Builder builder) {
        actionType = builder.actionType;
        messageId = builder.messageId;
        myUid = builder.myUid;
        stat = builder.stat;
        groupId = builder.groupId;
        groupEvent = builder.groupEvent;
        id = builder.id;
        chatId = builder.chatId;
    }

    /**
     * Nests the event as its own bundle with three keys, since a PersistableBundle cannot hold a
     * GroupEvent object directly.
     */
    private PersistableBundle eventToBundle(GroupEvent groupEvent) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("extra-context-start", groupEvent.getContextStart());
        bundle.putInt("extra-event-type", groupEvent.getEventType());
        bundle.putString("extra-context-end", groupEvent.getContextEnd());

        return bundle;

    }

    public PersistableBundle toBundle() {
        PersistableBundle persistableBundle = new PersistableBundle();

        // These two keys are written even when the value is null.
        persistableBundle.putString("action-type", actionType);
        persistableBundle.putString("id", id);

        if (messageId != null)
            persistableBundle.putString("messageId", messageId);
        if (myUid != null)
            persistableBundle.putString("my_uid", myUid);

        // Zero is treated as unset and omitted, so a stat of 0 cannot be told apart from one never
        // set; a stat of 3 is stored under "stat".
        if (stat != 0)
            persistableBundle.putInt("stat", stat);


        if (groupId != null)
            persistableBundle.putString("extra-group-id", groupId);

        if (groupEvent != null) {
            persistableBundle.putPersistableBundle("extra-group-event", eventToBundle(groupEvent));
        }

        if (chatId != null)
            persistableBundle.putString("extra-chat-id", chatId);

        return persistableBundle;
    }


    public static class Builder {
        private String id;
        private String actionType;
        private String messageId;
        private String myUid;
        private int stat;
        private String groupId;
        private GroupEvent groupEvent;
        private String chatId;

        /**
         * The id is the one required value; all others default to null or 0.
         */
        public Builder(String id) {
            this.id = id;
        }

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public JobExtras build() {
            return new JobExtras(this);
        }

        public Builder setChatId(String chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder setGroupEvent(GroupEvent groupEvent) {
            this.groupEvent = groupEvent;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }


        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMyUid(String myUid) {
            this.myUid = myUid;
            return this;
        }

        public Builder setStat(int stat) {
            this.stat = stat;
            return this;
        }

    }
}
