/*
 * Tests the shop product screen and the checkout screens it opens. Type "0" must lead to the
 * points checkout and type "1" to the cash checkout. The older ShopPayActivity is opened directly
 * with a nested bundle. signIn points the user field at the server's live record and adds a
 * delivery address, so assertions read points, orders and addresses from that record after the
 * screens act. Address changes reach a checkout as a DefultAddresAction posted on EventBus, the
 * way the address list sends them.
 */
package com.selratia.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.activity.user.Screens;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** A product, and buying it with points or with cash, from the product screen the shop lists open. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    /**
     * The server-side record of the user signIn set up. lastOrder and the point and order checks
     * read it.
     */
    private JSONObject user;

    /** A signed-in user with a default delivery address: the certified account through the sign-in screen, else a new sign-up. */
    private void signIn(String phone) {
        // Only the certified account goes through the sign-in screen. The first test relies on it
        // starting with 5000 points.
        if (Backend.CERTIFIED_PHONE.equals(phone)) {
            Screens.awaitSignIn(phone, Backend.CERTIFIED_PASSWORD);
        } else {
            Backend.signIn(phone, "abc123");
        }
        String token = DiskUser.getString(Backend.context(), "token");
        user = Backend.start().users.get(DiskUser.getString(Backend.context(), "userId"));
        // The added address is what the checkouts then show as 收货人:张三 13600000001. Tests wait for
        // that text before acting.
        Backend.post("/my/address/add.json", token, "name", "张三", "phone", "13600000001", "province", "北京市",
                "city", "北京市", "region", "朝阳区", "address", "建国路1号");
    }

    /** Opens the product as a shop list row does (ID, TYPE), waits for it and taps its button. */
    private static <T extends Activity> T buy(String id, String type, Class<T> payScreen) {
        Intent intent = new Intent(Backend.context(), ShopDetailActivity.class).putExtra("ID", id).putExtra("TYPE", type);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        // text gives "" until the title view exists and is filled, so this waits for the product
        // to load.
        Backend.await(() -> text(detail, R.id.txtTitle).length() > 0);
        detail.findViewById(R.id.btnExchange).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The tap must have started exactly payScreen. That screen is then built from the same
        // intent, so it receives the product's extras.
        assertEquals(payScreen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(payScreen, next).setup().get();
    }

    /** The view's text; "" while the screen does not show it yet. */
    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private JSONObject lastOrder() {
        JSONArray orders = user.getJSONArray("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    /** An emptied quantity field, then minus or plus: one piece. */
    private static void emptiedQuantityCountsAsNone(Activity pay) {
        EditText quantity = (EditText) pay.findViewById(R.id.editTextNum);
        // Each case starts from an empty field, so plus gives 1 rather than 2. The field is left
        // at "1" for the caller.
        quantity.setText("");
        pay.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", quantity.getText().toString());
        quantity.setText("");
        pay.findViewById(R.id.btnAdd).performClick();
        assertEquals("1", quantity.getText().toString());
    }

    @Test
    public void showsAProductAndExchangesItForPoints() {
        signIn(Backend.CERTIFIED_PHONE);
        ShopPayPointActivity pay = buy("p1", "0", ShopPayPointActivity.class);
        assertEquals("观影抱枕", text(pay, R.id.txt_pay_title));
        // p1 costs 500 points. The certified user's 5000 leaves 4500 after the exchange.
        assertEquals("-500积分", text(pay, R.id.txt_cost_point));
        Backend.await(() -> text(pay, R.id.txt_point_surplus).equals("剩余积分5000")
                && text(pay, R.id.pay_user_name).equals("收货人:张三 13600000001"));

        pay.findViewById(R.id.pay_user_info).performClick();
        ShadowActivity.IntentForResult address = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(UserAddressListActivity.class.getName(), address.intent.getComponent().getClassName());
        // The checkout must ask the address list for a result with request code 100. The change
        // itself comes through the event posted next.
        assertEquals(100, address.requestCode);
        EventBus.getDefault().post(new DefultAddresAction("李四", "13600000002", "广东省 深圳市 南山区 科技园1号"));
        // The address line updates straight from the event, with no wait.
        assertEquals("收获地址:广东省 深圳市 南山区 科技园1号", text(pay, R.id.pay_user_addres));

        pay.findViewById(R.id.btnExchange).performClick();
        // A successful exchange finishes the checkout and opens the order list.
        Backend.await(pay::isFinishing);
        assertEquals(UserOrderListActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4500, user.getIntValue("point"));
        assertEquals("POINT_PAY_SUCCESS", lastOrder().getString("status"));
    }

    @Test
    public void tooFewPointsAreRefused() {
        signIn("13900001002");
        ShopPayPointActivity pay = buy("p1", "0", ShopPayPointActivity.class);
        // A new user has 0 points. Exchanging is refused with a 积分不足 dialog, the points stay at 0
        // and no orders array is ever created.
        Backend.await(() -> text(pay, R.id.txt_point_surplus).equals("剩余积分0"));
        pay.findViewById(R.id.btnExchange).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "积分不足".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertFalse(pay.isFinishing());
        assertEquals(0, user.getIntValue("point"));
        assertEquals(null, user.getJSONArray("orders"));
    }

    @Test
    public void buysWithCashThroughAlipayWhichAnswersUnpaid() {
        signIn("13900001003");
        ShopPayPriceActivity pay = buy("p2", "1", ShopPayPriceActivity.class);
        Backend.await(() -> text(pay, R.id.pay_user_name).equals("收货人:张三 13600000001"));
        emptiedQuantityCountsAsNone(pay);
        // From 1, plus gives 2. At 59.9 each that shows 共计 119.8元, and the order stores payMoney
        // 11980 with num 2.
        pay.findViewById(R.id.btnAdd).performClick();
        assertEquals("共计 119.8元", text(pay, R.id.all_cost));

        pay.findViewById(R.id.btnBuy).performClick();
        // With no answer set on the payment, it comes back unpaid. The screen toasts 支付失败, the
        // order stays WAIT and no next screen starts.
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("WAIT", lastOrder().getString("status"));
        assertEquals(11980, lastOrder().getIntValue("payMoney"));
        assertEquals(2, lastOrder().getIntValue("num"));
        assertTrue(shadowOf(pay).getNextStartedActivity() == null);
    }

    @Test
    public void theOlderCheckoutOrdersToTheAddressChosenInTheList() {
        signIn("13900001004");
        Backend.post("/my/address/add.json", DiskUser.getString(Backend.context(), "token"), "name", "李四", "phone", "13600000002",
                "province", "广东省", "city", "深圳市", "region", "南山区", "address", "科技园1号");
        // The price travels as a bundle stored under PRICE inside the EXTRA_DATA bundle, next to
        // ID and TYPE.
        Bundle price = new Bundle();
        price.putString("PRICE", "59.9");
        price.putString("POINT", "0");
        Bundle data = new Bundle();
        data.putString("ID", "p2");
        data.putString("TYPE", "1");
        data.putBundle("PRICE", price);
        Intent intent = new Intent(Backend.context(), ShopPayActivity.class).putExtra("EXTRA_DATA", data);
        ShopPayActivity pay = Robolectric.buildActivity(ShopPayActivity.class, intent).setup().get();
        Backend.await(() -> text(pay, R.id.pay_user_name).equals("收货人:张三 13600000001"));
        emptiedQuantityCountsAsNone(pay);

        // the address list makes the tapped row the default, then posts it
        Backend.post("/my/address/setDefault.json", DiskUser.getString(Backend.context(), "token"),
                "addressId", user.getJSONArray("addresses").getJSONObject(1).getString("id"));
        // The second address was added after 张三's, so it is index 1 in the record's addresses. It
        // is made the default on the server before the event is posted.
        EventBus.getDefault().post(new DefultAddresAction("李四", "13600000002", "广东省 深圳市 南山区 科技园1号"));
        // Waits until the latest dialog has closed, so the buy tap lands after the screen has
        // handled the address change.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        pay.findViewById(R.id.btnBuy).performClick();
        Backend.await(() -> user.getJSONArray("orders") != null);
        // The order must carry the newly chosen address, not the first one.
        assertEquals("广东省 深圳市 南山区 科技园1号", lastOrder().getString("productAddress"));
    }
}
