/*
 * Stand-in for thoughtbot's CheckedExpandableGroup (expandable-check-recycler-view, not served): a
 * group whose children can be checked.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup<T> extends ExpandableGroup<T> {

    public boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List<T> items) {
        super(title, items);
        selectedChildren = new boolean[getItemCount()];
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        selectedChildren[childIndex] = false;
    }

    public abstract void onChildClicked(int childIndex, boolean checked);
}
