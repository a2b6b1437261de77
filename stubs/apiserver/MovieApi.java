/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): price comparison, films, places and tickets (movie tab, city, search).
 */
package apiserver;

public class MovieApi {

    public static void register(ApiServer server) {
    }
}
