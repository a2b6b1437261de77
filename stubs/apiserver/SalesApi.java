/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): film activities: lists, detail, comments, joining and paying, publishing and managing.
 */
package apiserver;

public class SalesApi {

    public static void register(ApiServer server) {
    }
}
