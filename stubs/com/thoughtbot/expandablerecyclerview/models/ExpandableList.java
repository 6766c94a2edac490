/*
 * Stand-in for thoughtbot's ExpandableList (expandable-recycler-view, not served): the groups and
 * which of them are expanded; maps a flat row to its group and child.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {

    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    int rows(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) count += rows(i);
        return count;
    }

    /** {group, child} of a flat row; child is -1 for the group's own row. */
    public int[] getUnflattenedPosition(int flatPosition) {
        int left = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rows(i);
            if (left < rows) return new int[]{i, left - 1};
            left -= rows;
        }
        throw new IndexOutOfBoundsException("row " + flatPosition);
    }
}
