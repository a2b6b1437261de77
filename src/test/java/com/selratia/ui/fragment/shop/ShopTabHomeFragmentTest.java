/*
 * Drives the shop tab of MainActivity under Robolectric against the test backend. openTab starts
 * the backend, builds the activity, taps the shop tab and returns fragment "tab3". page reaches a
 * goods list through the view pager's adapter, and names flattens that list's rows to "name type"
 * strings for the assertions. The first test walks both goods pages, a product click and the
 * earn-points menu; the other two use twoPagesOfPointsGoods to check paging and pull-to-refresh.
 * Started activities are read from the activity's shadow, so they are checked in the order they
 * were launched.
 */
package com.selratia.ui.fragment.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.http.ConstantUrl;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.data.entity.ShopItem;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.activity.shop.ShopDetailActivity;
import com.selratia.ui.adpter.CommonViewPageAdapter;

import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The shop tab: the points goods and the cash goods page by page, a product, and the earn-points page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabHomeFragmentTest {

    /**
     * Kept so the tests can read the activities that the tab starts from this activity's shadow.
     */
    private MainActivity main;

    private ShopTabHomeFragment openTab() {
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_shop).performClick();
        // The fragment is not there right after the click, so the tag lookup is waited on before
        // the fragment is taken and cast.
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("tab3") != null);
        return (ShopTabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    private static ShopClassifyFragment page(ShopTabHomeFragment tab, int position) {
        // getItem returns the adapter's fragment for that position: the tests use 0 as the points
        // goods list and 1 as the cash goods list.
        return (ShopClassifyFragment) ((CommonViewPageAdapter) tab.viewPager.getAdapter()).getItem(position);
    }

    private static List<String> names(ShopClassifyFragment list) {
        List<String> names = new ArrayList<>();
        // Each row becomes its name and type joined by a space, so a points good of type 0 named X
        // gives "X 0". One string then checks both the order and the kind.
        for (ShopItem item : list.adapter.getItems()) names.add(item.name + " " + item.type);
        return names;
    }

    @Test
    public void pagesPointsAndCashGoodsOpensAProductAndTheEarnPointsPage() {
        ShopTabHomeFragment tab = openTab();
        ShopClassifyFragment points = page(tab, 0);
        // The list loads after the fragment appears, so the test waits for a non-empty adapter
        // before it reads the rows.
        Backend.await(() -> points.adapter != null && points.adapter.getItems().size() > 0);
        assertEquals("[观影抱枕 0]", names(points).toString());

        // Checking the second segment must move the pager to page 1, and this is asserted before
        // the cash list is read.
        tab.segmentedGroup.check(R.id.btnTwo);
        assertEquals(1, tab.viewPager.getCurrentItem());
        ShopClassifyFragment cash = page(tab, 1);
        Backend.await(() -> cash.adapter != null && cash.adapter.getItems().size() > 0);
        assertEquals("[双人观影券 1, 爆米花套餐 2]", names(cash).toString());

        // RecyclerView makes view holders only once it is measured and laid out; without these two
        // calls, findViewHolderForAdapterPosition would return null.
        cash.recyclerView.measure(0, 0);
        cash.recyclerView.layout(0, 0, 720, 1280);
        // Position 1 is the second cash row, of type 2, so the detail intent carries ID "p3" and
        // TYPE "2", both as strings.
        cash.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so the menu tap below reads its
        // own intent and not this one.
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p3", product.getStringExtra("ID"));
        assertEquals("2", product.getStringExtra("TYPE"));

        ((Toolbar) tab.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.txtMenu, 0);
        // The toolbar item must open the web screen with the constant custom page URL and the
        // title in its extras.
        Intent earn = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), earn.getComponent().getClassName());
        assertEquals(ConstantUrl.CUSTOM_PAGE_URL, earn.getStringExtra("WEBURL"));
        assertEquals("赚积分", earn.getStringExtra("TITLE"));
    }

    /** Eleven points goods on the server: the list shows its first page of ten, then the next. */
    private ShopClassifyFragment twoPagesOfPointsGoods() {
        // Adds ten type-0 products, t1 to t10, behind the points good already on the server. That
        // makes eleven, one more than the first page holds.
        JSONArray products = Backend.start().data.getJSONArray("products");
        for (int i = 1; i <= 10; i++) {
            products.add(new JSONObject().fluentPut("id", "t" + i).fluentPut("type", "0").fluentPut("name", "测试" + i)
                    .fluentPut("point", i).fluentPut("num", 1));
        }
        ShopClassifyFragment points = page(openTab(), 0);
        // Waiting for exactly ten shows that the first page stops at ten and that all eleven did
        // not arrive at once.
        Backend.await(() -> points.adapter != null && points.adapter.getItems().size() == 10);
        points.recyclerView.measure(0, 0);
        // A layout 100000 pixels tall puts every row on screen, the last one too, and that is what
        // makes the list ask for the next page. The wait that follows expects the eleventh item.
        points.recyclerView.layout(0, 0, 720, 100000);
        Backend.await(() -> points.adapter.getItems().size() == 11);
        return points;
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() {
        ShopClassifyFragment points = twoPagesOfPointsGoods();
        // settle lets any further loading finish, so an extra or repeated page would show up as a
        // size above 11.
        Backend.settle();
        assertEquals(11, points.adapter.getItems().size());
        // Index 10 is the last row. With the original good first and t1 to t10 after it, 测试10
        // lands there only if the second page was appended after the first.
        assertEquals("测试10 0", names(points).get(10));
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgainInPlaceOfTheList() {
        ShopClassifyFragment points = twoPagesOfPointsGoods();

        // Renames the first product on the server, so the reloaded first page can be told apart
        // from the one already on screen.
        Backend.start().data.getJSONArray("products").getJSONObject(0).put("name", "新款抱枕");
        // What a pull does on release (PtrFrameLayout's own scrolling never ends under Robolectric).
        ReflectionHelpers.<PtrHandler>getField(points.ptrFrameLayout, "mPtrHandler").onRefreshBegin(points.ptrFrameLayout);
        // The refresh is done once the renamed good appears. settle then lets any late append
        // happen before the list is checked.
        Backend.await(() -> names(points).contains("新款抱枕 0"));
        Backend.settle();
        // The renamed good must be at the top. Turning the names into a set must not shrink the
        // list, so the refreshed page replaced the eleven rows instead of being added to them.
        assertEquals("新款抱枕 0", names(points).get(0));
        assertEquals(new HashSet<>(names(points)).size(), names(points).size());
    }
}
