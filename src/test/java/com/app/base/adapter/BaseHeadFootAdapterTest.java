/*
 * Builds BaseHeadFootAdapter instances whose header, item and footer rows all use the footer
 * layout, and logs every insert and remove notice as "+start,count" or "-start,count". The tests
 * compare that log with the expected row positions, drive the footer's next-page request inside a
 * shown RecyclerView, and check when the footer row exists.
 */
package com.app.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.base.adapter.holder.FooterHolder;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows the list adapters report to RecyclerView, and their header and footer rows in a shown list. */
@RunWith(RobolectricTestRunner.class)
public class BaseHeadFootAdapterTest {

    /**
     * Shared by every adapter built in one test, so a test that builds two adapters reads a single
     * combined log in build order.
     */
    private final List<String> notified = new ArrayList<>();

    /**
     * Header and footer are set before the observer is registered, so setting them adds nothing to
     * the log.
     */
    private BaseHeadFootAdapter<Object> adapter(boolean header) {
        BaseHeadFootAdapter<Object> adapter = new BaseHeadFootAdapter<>(R.layout.recycler_footer, FooterHolder.class);
        if (header) {
            adapter.setHeader(R.layout.recycler_footer, FooterHolder.class);
        }
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("+" + start + "," + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified.add("-" + start + "," + count);
            }
        });
        return adapter;
    }

    /**
     * Attaches the list to a set-up activity and idles the main looper, so layout runs and rows
     * are bound before the caller checks anything.
     */
    private static RecyclerView shown(BaseHeadFootAdapter<Object> adapter) {
        Activity host = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Plain has no header, so a and b go in at 0 and c at 2; headed has a header at row 0, so a
     * lands at 1, b inserted as item 0 is also row 1, c after two items is row 3, and clearing
     * three items removes rows 1 to 3.
     */
    @Test
    public void insertsAndClearsAreNotifiedAtTheirRows() {
        BaseHeadFootAdapter<Object> plain = adapter(false);
        plain.addAll(Arrays.asList("a", "b"));
        plain.addItem("c");
        BaseHeadFootAdapter<Object> headed = adapter(true);
        headed.addAll(Arrays.asList("a"));
        headed.insertItem(0, "b");
        headed.addItem("c");
        headed.clearItems();
        assertEquals(Arrays.asList("+0,2", "+2,1", "+1,1", "+1,1", "+3,1", "-1,3"), notified);
        // Header and footer survive the clear, which leaves two rows.
        assertEquals(2, headed.getItemCount());
    }

    /**
     * After updatePage(3, 1) the footer asks for page 2 once; rebinding it with new data and
     * relaying out the list must not ask again.
     */
    @Test
    public void theFooterAsksOnceForTheNextPageAndSurvivesAChange() {
        BaseHeadFootAdapter<Object> adapter = adapter(true);
        adapter.addAll(Arrays.asList("a"));
        adapter.updatePage(3, 1);
        final List<Integer> asked = new ArrayList<>();
        adapter.setOnLoadMoreListener(page -> asked.add(page));
        RecyclerView list = shown(adapter);

        adapter.setFooterData("film");
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), asked);
        int footer = adapter.getItemViewType(adapter.getItemCount() - 1);
        // Two calls for the footer's view type give two different holders.
        assertNotSame(adapter.onCreateViewHolder(list, footer), adapter.onCreateViewHolder(list, footer));
    }

    @Test
    public void theFooterGoesAndComesBackWithANoticeAndOnlyIfSet() {
        BaseHeadFootAdapter<Object> adapter = adapter(false);
        adapter.addAll(Arrays.asList("a", "b"));
        // Cleared so only the notices from updatePage are compared below.
        notified.clear();
        RecyclerView list = shown(adapter);
        // Two items and no footer row yet: the footer row appears only after updatePage.
        assertEquals(2, list.getChildCount());
        adapter.updatePage(3, 1);
        // The footer row at position 2 is removed and then inserted again.
        assertEquals(Arrays.asList("-2,1", "+2,1"), notified);
        assertEquals(3, adapter.getItemCount());

        // Without setFooter, updatePage adds no row, so one item stays one row.
        BaseHeadFootAdapter<Object> noFooter = new BaseHeadFootAdapter<>(R.layout.recycler_footer, FooterHolder.class);
        noFooter.addAll(Arrays.asList("a"));
        noFooter.updatePage(3, 1);
        assertEquals(1, noFooter.getItemCount());
    }
}
