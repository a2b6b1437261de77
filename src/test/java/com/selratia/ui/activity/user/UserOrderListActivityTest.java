/*
 * Checks the order list, an order's detail screen and its QR code against orders placed through
 * the backend. signIn gives a fresh user exactly enough points for the requested number of p1
 * exchanges, places them, adds one unpaid p2 purchase, and keeps the user's order array for later
 * checks. The list shows the newest order first, so with one exchange row 0 is the unpaid p2 and
 * row 1 is the p1 exchange. The detail test rebuilds the drawn QR image into a black-and-white
 * bitmap and decodes it back to the order id.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.app.utils.DiskUser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The user's orders: the paged list, paying an unpaid one again, an order's detail and code. */
@RunWith(RobolectricTestRunner.class)
public class UserOrderListActivityTest {

    /**
     * The user's orders in the backend, oldest first: index 0 is the first p1 exchange, and the
     * last index is the p2 purchase.
     */
    private JSONArray orders;

    /** A signed-in user with points, who exchanged p1 for points `exchanged` times and bought p2 once (unpaid). */
    private void signIn(String phone, int exchanged) {
        String token = Backend.signIn(phone, "abc123");
        // Each p1 exchange costs 500 points, so exchanged orders need 500 * exchanged points; 11
        // exchanges get 5500.
        Backend.start().users.get(DiskUser.getString(Backend.context(), "userId")).put("point", 500 * exchanged);
        // An empty payType places the exchange as a points order.
        for (int i = 0; i < exchanged; i++) Backend.post("/my/prod/placeOrder.json", token, "num", "1", "productId", "p1", "payType", "");
        Backend.post("/my/prod/placeOrder.json", token, "num", "1", "productId", "p2", "payType", "alipay");
        orders = Backend.start().users.get(DiskUser.getString(Backend.context(), "userId")).getJSONArray("orders");
    }

    /**
     * Waits until the adapter exists and holds exactly rows orders, so a page that is still
     * loading is not read early.
     */
    private static UserOrderListActivity openList(int rows) {
        UserOrderListActivity list = Robolectric.setupActivity(UserOrderListActivity.class);
        Backend.await(() -> list.mAdapter != null && list.mAdapter.getItems().size() == rows);
        return list;
    }

    @Test
    public void listsTheOrdersPaysAnUnpaidOneAgainAndOpensAPaidOne() {
        signIn("13900001101", 1);
        UserOrderListActivity list = openList(2);
        assertEquals("WAIT", list.mAdapter.getItems().get(0).status);
        // Measuring and laying out the list at 720 x 1280 makes it bind holders for the visible
        // rows without a window.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("等待支付", ((TextView) row.itemView.findViewById(R.id.txtStatus)).getText().toString());
        // The trailing space is part of the text the row shows.
        assertEquals("合计  59.9元 ", ((TextView) row.itemView.findViewById(R.id.txtPayCost)).getText().toString());

        // Clicking the unpaid row starts payment again; here it ends in the failure toast and the
        // order stays WAIT.
        row.itemView.performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // With one exchange, index 1 is the p2 purchase shown in row 0.
        assertEquals("WAIT", orders.getJSONObject(1).getString("status"));

        // Row 1 is the oldest order, orders[0], so its orderId must travel as ORDERID.
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UserOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orders.getJSONObject(0).getString("orderId"), detail.getStringExtra("ORDERID"));
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() {
        // 11 exchanges plus one purchase make 12 orders, of which the first page shows 10.
        signIn("13900001102", 11);
        UserOrderListActivity list = openList(10);
        list.recyclerView.measure(0, 0);
        // A 100000 px tall layout shows every row, including the last, which asks for the second
        // page.
        list.recyclerView.layout(0, 0, 720, 100000);
        Backend.await(() -> list.mAdapter.getItems().size() == 12);
        // Settling and counting again catches a repeated page request that would add rows beyond
        // 12.
        Backend.settle();
        assertEquals(12, list.mAdapter.getItems().size());
        // The last row, index 11, is the oldest order, orders[0].
        assertEquals(orders.getJSONObject(0).getString("orderId"), list.mAdapter.getItems().get(11).orderId);
    }

    @Test
    public void theDetailShowsTheOrderCodeAsAQrImage() throws Exception {
        signIn("13900001103", 1);
        String code = orders.getJSONObject(0).getString("orderId");
        UserOrderDetailActivity detail = Robolectric.buildActivity(UserOrderDetailActivity.class,
                new Intent(Backend.context(), UserOrderDetailActivity.class).putExtra("ORDERID", code)).setup().get();
        Backend.await(() -> detail.qrcodeView != null && detail.qrcodeView.getDrawable() != null);
        // The code is shown in groups of four after the label: a 16-character code
        // ABCDEFGHIJKLMNOP reads "兑换码 ABCD EFGH IJKL MNOP", and the last group takes whatever
        // follows index 12.
        assertEquals("兑换码 " + code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " " + code.substring(12),
                ((TextView) detail.findViewById(R.id.txtCode)).getText().toString());
        // The one p1 exchange cost 500 points.
        assertEquals("500积分", ((TextView) detail.findViewById(R.id.txtPayCost)).getText().toString());

        // The QR view must hold a BitmapDrawable; another drawable type fails this cast.
        Bitmap qr = ((BitmapDrawable) detail.qrcodeView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Painted modules read as black on white, and the whole image is the code: the reader's
        // own search for the code in a photo misses about one random code in a hundred.
        for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : 0xff000000;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image is only the code, as the comment above requires.
        assertEquals(code, new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }
}
