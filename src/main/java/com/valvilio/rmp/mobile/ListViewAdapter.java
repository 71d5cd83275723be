/*
 * Wraps another list Adapter and inserts native ads at client-chosen positions. Each list position
 * maps either to an ad slot or to the wrapped adapter's index minus the ads before it. Ad
 * positions come from fixed indexes plus an optional repeating interval. Each ad slot fetches its
 * own bid through the one shared NativeAd, binds the result into a freshly inflated view, and
 * caches that view by position once the fetch succeeds. A view binder must be registered before
 * the list asks for views, because getView inflates its layout.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.adpositions.ClientPositions;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;

import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
    /**
     * Holds ad views by list position once their fetch succeeded. A failed slot has no entry and
     * fetches again on the next getView.
     */
    private final HashMap<Integer, View> viewCache;
    private final Adapter adapter;
    private final DataSetObserver observer;
    private int count;
    private LayoutInflater inflater;
    private ClientPositions positions;
    private Native nativeRequest;
    private NativeAd nativeAd;
    private NativeAdViewBinder viewBinder;

    public ListViewAdapter(Context context,
                           Adapter baseAdapter,
                           String adspotId,
                           ClientPositions positions) {
        viewCache = new HashMap<>();
        this.adapter = baseAdapter;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        nativeAd = new NativeAd(context, adspotId);
        this.positions = positions;
        // count is computed here, and again by the observer below whenever the wrapped data
        // changes, before the change is passed on.
        count = computeCount();

        observer = new DataSetObserver() {
            public void onChanged() {
                count = computeCount();
                ListViewAdapter.this.notifyDataSetChanged();
            }

            public void onInvalidated() {
                count = computeCount();
                ListViewAdapter.this.notifyDataSetInvalidated();
            }
        };
        adapter.registerDataSetObserver(observer);
    }

    private boolean isAdPosition(int index) {
        if (positions.getFixedPositions().contains(index)) {
            return true;
        }

        // With interval 5, positions 4, 9, 14 and so on are ads, i.e. every fifth row counting
        // from one.
        return positions.getRepeatingInterval() != null &&
                (index + 1) % positions.getRepeatingInterval() == 0;
    }

    private int countAdsBefore(int index) {
        int count = 0;
        if (positions.getRepeatingInterval() != null) {
            // Integer division gives the repeating ads strictly before index. Interval 5 and index
            // 7 give 1 (the ad at 4), so row 7 shows wrapped item 6.
            count += index / positions.getRepeatingInterval();
        }

        // The loop stops at the first fixed position above index, so it relies on
        // getFixedPositions iterating in ascending order. A fixed position equal to index is not
        // counted.
        for (int fixed : positions.getFixedPositions()) {
            if (fixed > index) {
                break;
            }

            if (fixed < index) {
                count++;
            }
        }

        return count;
    }

    private int computeCount() {
        int count = adapter.getCount();

        if (positions.getRepeatingInterval() != null) {
            // Each interval-sized block holds interval minus one content rows. For example, 8
            // items with interval 5 give 8 / 4 = 2 ads, for 10 rows with ads at 4 and 9.
            count += adapter.getCount() / (positions.getRepeatingInterval() - 1);
        }

        // A fixed position counts only when the rows before it reach it. The positions come in
        // ascending order, so each one counted moves the end on for the next.
        for (int fixed : positions.getFixedPositions()) {
            if (fixed <= count) {
                count++;
            }
        }

        return count;
    }

    public void setAdListener(AdListener adListener) {
        nativeAd.setAdListener(adListener);
    }

    public void setNativeAdRequest(Native nativeAdRequest) {
        this.nativeRequest = nativeAdRequest;
    }

    public void loadAds() {
        // Only a call made while inactive resets anything. It drops cached ad views and impression
        // recorders and asks the list to redraw, which calls getView again and starts fresh
        // fetches for ad slots.
        if (!nativeAd.isActive()) {
            nativeAd.activate();

            viewCache.clear();
            nativeAd.impressionRecorders.clear();
            notifyDataSetChanged();
        }
    }

    final public void registerViewBinder(NativeAdViewBinder viewBinder) {
        if (viewBinder != null) {
            nativeAd.registerViewBinder(viewBinder);
            this.viewBinder = viewBinder;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated on every call, but only returned for ad slots; content rows come from the
        // wrapped adapter.
        final View adView = inflater.inflate(viewBinder.getLayoutId(), null);

        // Without a native request, ad positions are handed to the wrapped adapter like content
        // rows.
        if (isAdPosition(position) && nativeRequest != null) {
            if (viewCache.containsKey(position)) {
                return viewCache.get(position);
            }

            // The view is returned empty at once and this callback fills it in when the bid
            // arrives. Only a success is cached.
            final OnCompleteListener listener = new OnCompleteListener() {
                @Override
                public void onComplete(ResultCode resultCode, JsonObject response, HashMap<String, String> returnedAlternatives) {
                    if (resultCode != ResultCode.SUCCESS) {
                        nativeAd.notifyAdFailed("Failed Fetching Demand - Result Code: " + resultCode.toString(), AdModel.ERROR_CODE_INTERNAL_ERROR);
                    } else {
                        nativeAd.parseAdMarkup(response);
                        nativeAd.attachViewForInteraction(adView);
                        nativeAd.viewBinder.bindView(adView, (NativeAdUnit) nativeAd.adUnit);
                    }

                    if (resultCode == ResultCode.SUCCESS) {
                        viewCache.put(position, adView);
                    }
                }
            };

            ((NativeAdUnit) nativeAd.adUnit).reset();
            ((NativeAdUnit) nativeAd.adUnit).setNativeRequest(nativeRequest);
            ((NativeAdUnit) nativeAd.adUnit).fetchBids(listener);

            // The tag keyed by the layout id marks this view as an ad, so it is never passed to
            // the wrapped adapter as a convertView below.
            adView.setTag(Math.abs(viewBinder.getLayoutId()), viewBinder.getLayoutId());
            return adView;
        }

        View recycledView = null;
        // Only views without the ad tag are recycled; otherwise null is passed and the wrapped
        // adapter inflates its own.
        if (convertView != null
                && convertView.getTag(Math.abs(viewBinder.getLayoutId())) == null) {
            recycledView = convertView;
        }

        return adapter.getView(position - countAdsBefore(position), recycledView, parent);
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        if (isAdPosition(position)) {
            // An ad slot returns the shared NativeAd only after its view is cached, and null
            // before that.
            return viewCache.containsKey(position) ? nativeAd : null;
        }

        return adapter.getItem(position - countAdsBefore(position));
    }

    public long getItemId(int position) {
        // Ad rows report -1 as their id.
        return isAdPosition(position)
                ? -1L : adapter.getItemId(position - countAdsBefore(position));
    }

    public int getItemViewType(int position) {
        return isAdPosition(position) && nativeRequest != null
                ? adapter.getViewTypeCount()
                : adapter.getItemViewType(position - countAdsBefore(position));
    }

    public int getViewTypeCount() {
        // The wrapped adapter's types plus one for ad rows.
        return adapter.getViewTypeCount() + 1;
    }

    public void pauseAdLoading() {
        nativeAd.pauseAdLoading();
    }

    public void destroy() {
        // viewBinder is dereferenced below, so registerViewBinder must have been called before
        // destroy.
        nativeAd.destroy();
        nativeAd = null;
        adapter.unregisterDataSetObserver(observer);

        viewBinder.destroy();
        viewBinder = null;

        inflater = null;
    }
}
