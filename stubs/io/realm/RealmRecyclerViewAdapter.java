// Stand-in for io.realm.RealmRecyclerViewAdapter from Realm's android-adapters library (not served
// by the registry), part of the in-memory Realm replacement: a RecyclerView adapter over a Realm
// collection that, with autoUpdate, redraws after each commit that changes it (on the main looper,
// as Realm delivers a change to the looper thread that listens, whichever thread committed).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean autoUpdate;
    private OrderedRealmCollection<T> adapterData;
    private final RealmChangeListener<RealmResults<T>> listener = results -> {
        if (Looper.myLooper() == Looper.getMainLooper()) notifyDataSetChanged();
        else new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        updateData(data);
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    public T getItem(int index) {
        return adapterData == null || index < 0 || index >= adapterData.size() ? null : adapterData.get(index);
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (autoUpdate && adapterData instanceof RealmResults)
            ((RealmResults<T>) adapterData).removeChangeListener(listener);
        adapterData = data;
        if (autoUpdate && data instanceof RealmResults)
            ((RealmResults<T>) data).addChangeListener(listener);
        notifyDataSetChanged();
    }
}
