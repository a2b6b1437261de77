/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): points shop, products, orders, payment configuration.
 */
package apiserver;

public class ShopApi {

    public static void register(ApiServer server) {
    }
}
