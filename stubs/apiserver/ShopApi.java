/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): points shop, products, orders, payment configuration.
 * Products come from data.json ("type" 0 points, 1 cash, 2 cash and points; the sold count campNum grows with orders).
 * A user's points are the user record's "point"; orders are kept in the user record's list "orders" with the
 * field names of com.selratia.data.entity.ItemOrder / OrderDetail (money in hundredths, createDate in ms).
 * Other areas that sell (film activities) add their orders through addOrder and answer with payAnswer.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ShopApi {
    private static final int PAGE_SIZE = 10;
    private static final Random random = new Random();
    /** The merchant's Alipay configuration; the private key (Base64 PKCS8) is a real RSA key made at start. */
    static final String PARTNER_ID = "2088000000000001";
    static final String SELLER = "pay@movieapp.example";
    static final String PRIVATE_KEY = newPrivateKey();

    public static void register(ApiServer server) {
        server.route("/prod/list.json", ShopApi::productList);
        server.route("/prod/detail.json", ShopApi::productDetail);
        server.route("/my/point.json", call -> new JSONObject().fluentPut("point", call.user().getIntValue("point")));
        server.route("/my/prod/placeOrder.json", ShopApi::placeOrder);
        server.route("/my/prod/orderList.json", ShopApi::orderList);
        server.route("/my/prod/orderDetail.json", ShopApi::orderDetail);
        server.route("/sys/payConfig.json", call -> {
            call.user();
            return new JSONObject().fluentPut("alipayPartnerId", PARTNER_ID)
                    .fluentPut("alipayPrivateKey", PRIVATE_KEY).fluentPut("alipaySeller", SELLER);
        });
    }

    private static String newPrivateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject product(Call call, String id) {
        JSONArray products = call.server.data.getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) return products.getJSONObject(i);
        }
        throw new ApiServer.ApiError(400, "商品不存在");
    }

    static JSONObject withUrl(Call call, JSONObject product) {
        JSONObject copy = (JSONObject) product.clone();
        copy.put("pic", call.url(product.getString("pic")));
        return copy;
    }

    /** type ("0" points goods; "1" goods paid in cash, with or without points), pageNo from 1 -> {pageNo, pageCount, prodList}. */
    static Object productList(Call call) {
        String type = call.param("type");
        List<Object> found = new ArrayList<>();
        JSONArray products = call.server.data.getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            String productType = products.getJSONObject(i).getString("type");
            if (type.equals(productType) || ("1".equals(type) && "2".equals(productType))) {
                found.add(withUrl(call, products.getJSONObject(i)));
            }
        }
        int pageNo = Math.max(1, parseInt(call.param("pageNo"), 1));
        int pageCount = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<Object> page = found.subList(Math.min(found.size(), (pageNo - 1) * PAGE_SIZE), Math.min(found.size(), pageNo * PAGE_SIZE));
        return new JSONObject().fluentPut("pageNo", pageNo).fluentPut("pageCount", pageCount).fluentPut("prodList", page);
    }

    /** productId -> {product}. */
    static Object productDetail(Call call) {
        return new JSONObject().fluentPut("product", withUrl(call, product(call, call.param("productId"))));
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The user's address with this id, else the default one (status "1"), else null. */
    static JSONObject address(JSONObject user, String id) {
        JSONArray addresses = user.getJSONArray("addresses");
        JSONObject chosen = null;
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            if (address.getString("id").equals(id)) return address;
            if ("1".equals(address.getString("status"))) chosen = address;
        }
        return chosen;
    }

    /**
     * num, productId, addressId, payType: the points part is paid from the user's points at once (too few are
     * refused); an order with a money part waits for payment and is answered with what the Alipay payment needs.
     */
    static Object placeOrder(Call call) {
        JSONObject user = call.user();
        JSONObject product = product(call, call.param("productId"));
        int num = parseInt(call.param("num"), 0);
        call.check(num > 0, "请输入购买数量");
        call.check(product.getIntValue("num") - product.getIntValue("campNum") >= num, "库存不足");
        int points = product.getIntValue("point") * num;
        call.check(user.getIntValue("point") >= points, "积分不足");
        long unitMoney = Math.round(product.getDoubleValue("price") * 100);
        JSONObject address = address(user, call.param("addressId"));
        JSONObject order = new JSONObject().fluentPut("type", "MALL").fluentPut("title", product.getString("name"))
                .fluentPut("num", num).fluentPut("productNum", num).fluentPut("unitMoney", unitMoney)
                .fluentPut("productMoney", unitMoney).fluentPut("originalMoney", unitMoney * num).fluentPut("payMoney", unitMoney * num)
                .fluentPut("point", points).fluentPut("productPoint", product.getIntValue("point"))
                .fluentPut("productId", product.getString("id")).fluentPut("productName", product.getString("name"))
                .fluentPut("productType", product.getString("type")).fluentPut("productSendType", product.getString("sendType"))
                .fluentPut("productDesc", product.getString("content"))
                .fluentPut("productAddress", address == null ? product.getString("address") : address.getString("province") + " "
                        + address.getString("city") + " " + address.getString("region") + " " + address.getString("address"))
                .fluentPut("phone", address == null ? user.getString("phone") : address.getString("phone"))
                .fluentPut("payChannel", unitMoney > 0 ? call.param("payType") : "point")
                .fluentPut("status", unitMoney > 0 ? "WAIT" : "POINT_PAY_SUCCESS");
        user.put("point", user.getIntValue("point") - points);
        product.put("campNum", product.getIntValue("campNum") + num);
        addOrder(user, order);
        return payAnswer(order).fluentPutAll(ApiServer.result(unitMoney > 0 ? "订单已生成" : "兑换成功"));
    }

    /** Gives the order its code (orderId, 16 digits), owner and time and keeps it in the user's "orders". */
    static JSONObject addOrder(JSONObject user, JSONObject order) {
        String code = String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000));
        order.fluentPut("orderId", code).fluentPut("id", code).fluentPut("userId", user.getString("userId"))
                .fluentPut("createDate", System.currentTimeMillis());
        JSONArray orders = user.getJSONArray("orders");
        if (orders == null) user.put("orders", orders = new JSONArray());
        orders.add(order);
        return order;
    }

    /** What the pay screens read from a placed order: orderId, title, paymoney (hundredths) and the Alipay configuration. */
    static JSONObject payAnswer(JSONObject order) {
        return new JSONObject().fluentPut("orderId", order.getString("orderId")).fluentPut("title", order.getString("title"))
                .fluentPut("paymoney", order.getLongValue("payMoney")).fluentPut("partnerId", PARTNER_ID)
                .fluentPut("partnerIdKey", PRIVATE_KEY).fluentPut("seller", SELLER);
    }

    static JSONObject order(Call call, String orderId) {
        JSONArray orders = call.user().getJSONArray("orders");
        for (int i = 0; orders != null && i < orders.size(); i++) {
            if (orders.getJSONObject(i).getString("orderId").equals(orderId)) return orders.getJSONObject(i);
        }
        throw new ApiServer.ApiError(400, "订单不存在");
    }

    /** pageNo from 0 -> {pageNo, pageCount, list}: the newest first, createDate as "yyyy-MM-dd HH:mm". */
    static Object orderList(Call call) {
        JSONArray orders = call.user().getJSONArray("orders");
        List<Object> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = orders == null ? -1 : orders.size() - 1; i >= 0; i--) {
            JSONObject item = (JSONObject) orders.getJSONObject(i).clone();
            list.add(item.fluentPut("createDate", format.format(new Date(item.getLongValue("createDate")))));
        }
        int pageNo = Math.max(0, parseInt(call.param("pageNo"), 0));
        int pageCount = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return new JSONObject().fluentPut("pageNo", pageNo).fluentPut("pageCount", pageCount)
                .fluentPut("list", list.subList(Math.min(list.size(), pageNo * PAGE_SIZE), Math.min(list.size(), (pageNo + 1) * PAGE_SIZE)));
    }

    /** orderId -> {order}. */
    static Object orderDetail(Call call) {
        return new JSONObject().fluentPut("order", order(call, call.param("orderId")));
    }
}
