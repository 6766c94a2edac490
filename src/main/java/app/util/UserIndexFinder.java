/*
 * Finds chat members by uid in a member list, and compares two lists of member ids.
 */
package app.util;

import com.devlomi.fireapp.model.realms.User;

import java.util.ArrayList;
import java.util.List;

public class UserIndexFinder {

    /**
     * -1 when no member has the uid.
     */
    public static int findUserIndex(String uid, List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    public static User findUser(String uid, List<User> users) {
        int index = findUserIndex(uid, users);
        return index == -1 ? null : users.get(index);
    }

    /**
     * The ids that are in exactly one of the two lists.
     */
    public static List<String> symmetricDifference(List<String> first, List<String> second) {
        List<String> difference = new ArrayList<>();
        for (String id : first) {
            if (!second.contains(id)) difference.add(id);
        }
        for (String id : second) {
            if (!first.contains(id)) difference.add(id);
        }
        return difference;
    }
}
