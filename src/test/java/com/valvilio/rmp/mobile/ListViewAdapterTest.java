/*
 * Tests ListViewAdapter, which wraps an ArrayAdapter and places native ad rows at positions set by
 * ClientPositions. Counts, item ids and getItem are checked across wrapped items and ad rows, with
 * an item id of -1 marking an ad row. The first test also loads ads from the server and checks
 * that an ad row's view is reused. The other two tests check how out-of-order, negative and
 * duplicate positions, and positions past the end of the data, change the count.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvilio.rmp.mobile.adpositions.ClientPositions;
import com.valvilio.rmp.mobile.test.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers ListViewAdapter: native ads inserted at ClientPositions into a wrapped list adapter, and
 * the position rules they rest on.
 */
public class ListViewAdapterTest extends AuctionTestBase {

    /**
     * Wraps ten items named item 0 to item 9 in a simple_list_item_1 ArrayAdapter, whose rows are
     * TextViews.
     */
    private ListViewAdapter adapter(String id, ClientPositions positions) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            items.add("item " + i);
        }
        return new ListViewAdapter(context, new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items),
                id, positions);
    }

    @Test
    public void insertsNativeAdsAtClientPositions() {
        ListViewAdapter adapter = adapter("list-test-ads", new ClientPositions().addFixedPosition(1)
                .enableRepeatingPositions(5));
        adapter.setNativeAdRequest(NativeAdTest.request());
        adapter.registerViewBinder(NativeAdViewBinder.Builder(R.layout.native_ad));
        adapter.loadAds();
        // Ten items plus three ad rows, at 1, 4 and 9 as the loop below checks, give 13.
        assertEquals(13, adapter.getCount());

        FrameLayout parent = new FrameLayout(context);
        View[] rows = new View[13];
        List<String> items = new ArrayList<>();
        int types = adapter.getViewTypeCount();
        // An ad row and an item row must use different view types, and every type must lie in 0 to
        // getViewTypeCount() - 1.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        for (int i = 0; i < 13; i++) {
            rows[i] = adapter.getView(i, null, parent);
            int type = adapter.getItemViewType(i);
            assertTrue("view type " + type + " of " + types, type >= 0 && type < types);
            if (i == 1 || i == 4 || i == 9) {
                // Ad rows report an item id of -1; every other row is a TextView whose text is
                // collected in order.
                assertEquals(-1L, adapter.getItemId(i));
            } else {
                items.add(((TextView) rows[i]).getText().toString());
            }
        }
        // All ten items appear once each and in order, so no item is hidden or repeated by an ad
        // row.
        assertEquals(List.of("item 0", "item 1", "item 2", "item 3", "item 4", "item 5", "item 6", "item 7",
                "item 8", "item 9"), items);
        for (int i : new int[] {1, 4, 9}) {
            TextView title = rows[i].findViewById(R.id.native_title);
            // Native assets arrive asynchronously, so the title is awaited. A second getView for
            // the row must return the same view, not a new one.
            await(() -> NativeAdTest.TITLE.equals(title.getText().toString()));
            assertSame(rows[i], adapter.getView(i, null, parent));
        }
        // One server request per ad row: three.
        assertEquals(3, server.requests().size());
    }

    @Test
    public void positionRulesSkipNegativeAndDuplicateEntries() {
        // Added out of order, with a negative and two repeated positions; the negative interval
        // turns the earlier repeating interval off.
        ClientPositions positions = new ClientPositions().addFixedPosition(5).addFixedPosition(-1)
                .addFixedPosition(2).addFixedPosition(7).addFixedPosition(5).addFixedPosition(2)
                .enableRepeatingPositions(4).enableRepeatingPositions(-3);
        ListViewAdapter adapter = adapter("list-test-rules", positions);
        // The position rules give three ad rows among the ten items, 13 rows in all.
        assertEquals(13, adapter.getCount());
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // An id of -1 marks an ad row, so only wrapped items are collected.
            if (adapter.getItemId(i) != -1L) {
                items.add(adapter.getItem(i));
            }
        }
        assertEquals(List.of("item 0", "item 1", "item 2", "item 3", "item 4", "item 5", "item 6", "item 7",
                "item 8", "item 9"), items);
    }

    @Test
    public void countFollowsTheWrappedDataAndLeavesOutFixedPositionsPastTheEnd() {
        ArrayAdapter<String> data = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(List.of("a", "b")));
        ListViewAdapter adapter = new ListViewAdapter(context, data, "list-test-count",
                new ClientPositions().addFixedPosition(1).addFixedPosition(4));
        // With two items, the ad at 1 fits between a and b (a, ad, b = 3), while 4 is past the end
        // and is left out, so b is at 2.
        assertEquals(3, adapter.getCount());
        assertEquals("b", adapter.getItem(2));

        data.add("c");
        data.add("d");
        // After adding c and d, the rows are a, ad, b, c, ad, d = 6, so position 4 is now an ad
        // row and d moves to 5.
        assertEquals(6, adapter.getCount());
        assertEquals(-1L, adapter.getItemId(4));
        assertEquals("d", adapter.getItem(5));
    }
}
