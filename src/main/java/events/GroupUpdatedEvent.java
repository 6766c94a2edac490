/*
 * Posted on the event bus when a group's name or members change.
 */
package events;

public class GroupUpdatedEvent {

    private final String groupId;

    public GroupUpdatedEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
