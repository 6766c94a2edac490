/*
 * Stand-in for thoughtbot's CheckableChildViewHolder (expandable-check-recycler-view, not served):
 * a child row with a checkable view; a click flips it and reports the new state.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder {

    public interface OnChildCheckedListener {
        void onChildCheckChanged(View view, boolean checked, int flatPosition);
    }

    private OnChildCheckedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            Checkable checkable = getCheckable();
            checkable.toggle();
            if (listener != null) listener.onChildCheckChanged(v, checkable.isChecked(), getAdapterPosition());
        });
    }

    public abstract Checkable getCheckable();

    public void onBindViewHolder(boolean checked, OnChildCheckedListener listener) {
        getCheckable().setChecked(checked);
        this.listener = listener;
    }
}
