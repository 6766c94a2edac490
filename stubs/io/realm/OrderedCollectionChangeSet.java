// Stand-in for io.realm.OrderedCollectionChangeSet (in-memory Realm replacement): the index ranges
// deleted, inserted and changed in a collection by one commit.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class OrderedCollectionChangeSet {
    public static class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }

    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    OrderedCollectionChangeSet(int[] deleted, int[] inserted, int[] changed) {
        deletions = ranges(deleted);
        insertions = ranges(inserted);
        changes = ranges(changed);
    }

    private static Range[] ranges(int[] indexes) {
        List<Range> ranges = new ArrayList<>();
        for (int i = 0; i < indexes.length; ) {
            int j = i;
            while (j + 1 < indexes.length && indexes[j + 1] == indexes[j] + 1) j++;
            ranges.add(new Range(indexes[i], j - i + 1));
            i = j + 1;
        }
        return ranges.toArray(new Range[0]);
    }

    public Range[] getDeletionRanges() {
        return deletions;
    }

    public Range[] getInsertionRanges() {
        return insertions;
    }

    public Range[] getChangeRanges() {
        return changes;
    }
}
