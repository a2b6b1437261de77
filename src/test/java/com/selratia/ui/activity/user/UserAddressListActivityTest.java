/*
 * Tests of the delivery-address list as opened from a points pay screen. `open` signs a user in,
 * adds one address through the API and opens the pay screen until it shows that address. It then
 * taps the address area and opens the list from the intent sent for result 100. The tests act
 * through the list, its swipe menu and the add/edit screen with its three-column area picker, and
 * read the results from the server's own address array.
 */
package com.selratia.ui.activity.user;

import static com.selratia.ui.activity.user.Screens.awaitToast;
import static com.selratia.ui.activity.user.Screens.click;
import static com.selratia.ui.activity.user.Screens.dialogText;
import static com.selratia.ui.activity.user.Screens.next;
import static com.selratia.ui.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.shop.ShopPayPointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/** The delivery addresses, from a pay screen: add, choose (the default), remove, edit. */
@RunWith(RobolectricTestRunner.class)
public class UserAddressListActivityTest {

    /**
     * The server's live address array for the signed-in user, so removals and edits made by the
     * app show up here directly.
     */
    private JSONArray addresses;
    private ShopPayPointActivity pay;
    private UserAddressListActivity list;

    /** A signed-in user with one address (the default), a points pay screen showing it, and the list it opens. */
    private void open(String phone) {
        ApiServer server = Backend.start();
        String token = Backend.signIn(phone, "abc123");
        // The only address at this point, added with status "0"; the first test later expects
        // status "1" on it after it is chosen.
        Backend.post("/my/address/add.json", token, "name", "张三", "phone", "13600000001", "province", "北京市",
                "city", "北京市", "region", "朝阳区", "address", "建国路1号", "status", "0");
        addresses = server.users.get(DiskUser.getString(Backend.context(), "userId")).getJSONArray("addresses");
        Bundle product = new Bundle();
        product.putString("ID", "p1");
        product.putString("TYPE", "0");
        product.putString("POINT", "500");
        pay = Robolectric.buildActivity(ShopPayPointActivity.class, new Intent().putExtra("EXTRA_DATA", product)).setup().get();
        // The pay screen loads the address asynchronously, so this waits until it shows the
        // address's name and phone.
        Backend.await(() -> shown(R.id.pay_user_name).equals("收货人:张三 13600000001"));
        click(pay, R.id.pay_user_info);
        // Peeked so the intent stays queued for `next` on the following line.
        assertEquals(100, shadowOf(pay).peekNextStartedActivityForResult().requestCode);
        list = next(pay, UserAddressListActivity.class);
        // The list's adapter is created by the load, so it is null until the single address
        // arrives.
        Backend.await(() -> list.adapter != null && list.adapter.getCount() == 1);
    }

    private String shown(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** The list's rows, laid out. */
    private ListView findList() {
        // Runs 100 ms of main-looper work so the list's rows are laid out before their positions
        // are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return firstList(list.getContentContainer());
    }

    /**
     * Depth-first search that returns the first `ListView` under the view, or null if there is
     * none.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Swipes the row open and taps its menu's first item (remove). */
    private void swipeAndTapRemove(int position) {
        ListView rows = findList();
        View row = rows.getChildAt(position);
        // Touches go through the vertical middle of the row, e.g. a row with top 100 and height 80
        // gives y 140.
        float y = row.getTop() + row.getHeight() / 2f, right = row.getRight();
        // Drags 180 px from near the right edge to the left to swipe the row's menu open.
        touch(rows, MotionEvent.ACTION_DOWN, right - 20, y);
        touch(rows, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(rows, MotionEvent.ACTION_UP, right - 200, y);
        // A second tap 10 px from the right edge lands on the opened menu's first item.
        touch(rows, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(rows, MotionEvent.ACTION_UP, right - 10, y);
    }

    /** Taps a row of a column of the area menu. */
    private static void pick(View areas, int listId, int position) {
        ListView column = (ListView) areas.findViewById(listId);
        // Builds the row view through the adapter with no recycled view and clicks it, which needs
        // the click handling to be set on the row view itself.
        column.getAdapter().getView(position, null, column).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; the event is recycled after being
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void fromThePayScreenAddsChoosesRemovesAndEdits() {
        open("13900000021");
        shadowOf(list).clickMenuItem(R.id.txtMenu);
        UserAddresAddActivity add = next(list, UserAddresAddActivity.class);
        type(add, R.id.editName, "李四");
        type(add, R.id.editPhone, "13600000002");
        click(add, R.id.txtProvince);
        // The area picker opens as a popup window, and the latest one is taken as the picker.
        View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Indices 2, 1 and 1 of the province, city and district columns give "广东省深圳市南山区", as
        // asserted below.
        pick(areas, R.id.listView, 2);
        pick(areas, R.id.listView2, 1);
        pick(areas, R.id.listView3, 1);
        assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.txtProvince)).getText().toString());
        type(add, R.id.eidtAddres, "科技园1号");
        shadowOf(add).clickMenuItem(R.id.txtMenu);
        // Saving returns to the list, which must reload to two addresses.
        Backend.await(() -> list.adapter.getCount() == 2);
        // After the add, the pay screen shows the new address in both its name line and its
        // address line.
        assertEquals("收货人:李四 13600000002", shown(R.id.pay_user_name));
        assertEquals("收获地址:广东省 深圳市 南山区 科技园1号", shown(R.id.pay_user_addres));

        // Choosing the first address must update its status on the server and switch the pay
        // screen back to it.
        shadowOf(findList()).performItemClick(0);
        Backend.await(() -> "1".equals(addresses.getJSONObject(0).getString("status"))
                && shown(R.id.pay_user_addres).equals("收获地址:北京市 北京市 朝阳区 建国路1号"));

        // Removes row 1, the address added above, so only the original remains on screen and on
        // the server.
        swipeAndTapRemove(1);
        Backend.await(() -> list.adapter.getCount() == 1);
        assertEquals(1, addresses.size());

        // The edit icon opens the same add screen for that row; the renamed address is saved over
        // the existing one, with no new entry.
        findList().getChildAt(0).findViewById(R.id.imaEdit).performClick();
        UserAddresAddActivity edit = next(list, UserAddresAddActivity.class);
        type(edit, R.id.editName, "张三丰");
        shadowOf(edit).clickMenuItem(R.id.txtMenu);
        Backend.await(edit::isFinishing);
        assertEquals("张三丰", addresses.getJSONObject(0).getString("name"));
    }

    @Test
    public void refusesAnEmptyNameABadPhoneAndRemovingTheDefault() {
        open("13900000022");
        // Row 0 is the default address, and trying to remove it only produces a refusal toast.
        swipeAndTapRemove(0);
        assertEquals("无法删除默认地址", awaitToast());

        shadowOf(list).clickMenuItem(R.id.txtMenu);
        UserAddresAddActivity add = next(list, UserAddresAddActivity.class);
        // Saving an empty form puts the empty-name error on the name field.
        shadowOf(add).clickMenuItem(R.id.txtMenu);
        assertEquals(add.getString(R.string.error_not_empty_name), ((TextView) add.findViewById(R.id.editName)).getError().toString());
        type(add, R.id.editName, "李四");
        type(add, R.id.editPhone, "12345");
        click(add, R.id.txtProvince);
        View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only the district column is picked here; the other columns keep their initial selection.
        pick(areas, R.id.listView3, 0);
        type(add, R.id.eidtAddres, "东单1号");
        shadowOf(add).clickMenuItem(R.id.txtMenu);
        // The phone "12345" is refused with a dialog, and the address count on the server stays 1.
        Backend.await(() -> "手机号码格式不正确".equals(dialogText()));
        assertEquals(1, addresses.size());
    }
}
