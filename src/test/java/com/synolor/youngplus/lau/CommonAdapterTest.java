/*
 * Fills a 480 by 800 RecyclerView from a CommonAdapter over three strings plus a header view. The
 * test checks which children are laid out and which positions the click and long-click listeners
 * report. It also checks that removeOne and addAll change the caller's list. convert installs an
 * empty click listener on each holder, yet clicks are still expected to reach the adapter's
 * listener.
 */
package com.synolor.youngplus.lau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    /**
     * RecyclerView creates and binds its children only during layout, so a fixed measure and
     * layout is needed before any child can be read.
     */
    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    @Test
    public void rowClicksGiveDataPositionsBelowTheHeader() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // Like HomeServicesAdapter: convert installs an empty click listener on the holder.
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, list, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(Context context, CommonHolder holder, String item, int position) {
                // setText returns the holder, so the click listener is chained onto the same
                // holder.
                holder.setText(android.R.id.text1, item).setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        final List<Integer> clicks = new ArrayList<>();
        // Positions reported are data positions, below the one header: row "b", child 2, reports
        // 1.
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }
        });
        adapter.setOnItemLongClickListener(new CommonAdapter.setOnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Long clicks are stored negated so both kinds share one list and stay apart.
                clicks.add(-position);
            }
        });
        // A second setHeaderView replaces the first, and only one header row is expected.
        adapter.setHeaderView(new TextView(context));
        TextView header = new TextView(context);
        adapter.setHeaderView(header);
        layout(recyclerView);

        // One header, the second one set; the rows follow it.
        assertEquals(4, recyclerView.getChildCount());
        // The header is wrapped in another view group, so it is the first child of child 0, not
        // child 0 itself.
        assertSame(header, ((ViewGroup) recyclerView.getChildAt(0)).getChildAt(0));
        assertEquals("b", ((TextView) recyclerView.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());

        // Child 2 is "b", data position 1. Child 3 is "c", position 2, stored as -2. The click on
        // the header, child 0, must report nothing.
        recyclerView.getChildAt(2).performClick();
        recyclerView.getChildAt(3).performLongClick();
        recyclerView.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1, -2), clicks);

        // The adapter works on the caller's list.
        adapter.removeOne(0);
        // removeOne(0) drops "a" and addAll appends "d". Both show in the original list, so the
        // adapter works on it and not on a copy.
        adapter.addAll(Arrays.asList("d"));
        assertEquals(Arrays.asList("b", "c", "d"), list);
    }
}
