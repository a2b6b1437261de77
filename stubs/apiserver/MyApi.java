/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): the me tab: follows, messages, tags, feedback, settings, update.
 */
package apiserver;

public class MyApi {

    public static void register(ApiServer server) {
    }
}
