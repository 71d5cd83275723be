package com.valvilio.rmp.mobile;

import android.database.DataSetObserver;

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
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }

}
