/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): cinemas, films, film and cinema detail, comments, ratings, follows.
 */
package apiserver;

public class CinemaApi {

    public static void register(ApiServer server) {
    }
}
