package com.valvilio.rmp.mobile;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * Relays data set change and invalidation events to the ListViewAdapter
 * so that the list view is refreshed.
 */

class ListViewAdapterObserver extends DataSetObserver {

    final ListViewAdapter adapter;

    ListViewAdapterObserver(ListViewAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        ((BaseAdapter) adapter).notifyDataSetInvalidated();
    }

}
