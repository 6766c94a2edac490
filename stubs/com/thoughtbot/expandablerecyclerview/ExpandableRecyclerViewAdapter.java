/*
 * Stand-in for thoughtbot's ExpandableRecyclerViewAdapter (expandable-recycler-view, not served):
 * a RecyclerView adapter over groups, each a header row followed by its children while expanded.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this::toggleGroup);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(at[0]);
        if (at[1] < 0) onBindGroupViewHolder((GVH) holder, position, group);
        else onBindChildViewHolder((CVH) holder, position, group, at[1]);
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    /** Expands or collapses the group whose header is at the flat position. */
    public boolean toggleGroup(int flatPosition) {
        int group = expandableList.getUnflattenedPosition(flatPosition)[0];
        expandableList.expandedGroupIndexes[group] = !expandableList.expandedGroupIndexes[group];
        notifyDataSetChanged();
        return expandableList.expandedGroupIndexes[group];
    }

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }
}
