/*
 * Posted on the event bus when this user joins a group again (active) or is removed from it.
 */
package events;

public class GroupActiveEvent {

    private final String groupId;
    private final boolean active;

    public GroupActiveEvent(String groupId, boolean active) {
        this.groupId = groupId;
        this.active = active;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isActive() {
        return active;
    }
}
