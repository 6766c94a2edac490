/*
 * Stand-in for thoughtbot's MultiCheckExpandableGroup (expandable-check-recycler-view, not served):
 * any number of its children may be checked.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

public class MultiCheckExpandableGroup<T> extends CheckedExpandableGroup<T> {

    public MultiCheckExpandableGroup(String title, List<T> items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        if (checked) checkChild(childIndex);
        else unCheckChild(childIndex);
    }
}
