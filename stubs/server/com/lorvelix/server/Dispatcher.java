// Stand-in for the game's server: routes each HTTP request to the handler registered for its method and path.
package com.lorvelix.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes are "METHOD path" with {name} segments, e.g. "GET api/members/user/detail/{jid}", and a final "**"
 * for any rest. Handlers return
 * the JSON to send (Exchange.ok / Exchange.error build the app's envelope) or write raw bytes themselves.
 */
public class Dispatcher {
    public interface Route {
        Object handle(Exchange ex) throws Exception;
    }

    private static class Entry {
        final String method;
        final String[] parts;
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.parts = path.split("/");
            this.route = route;
        }
    }

    private final ServerState state;
    private final List<Entry> routes = new ArrayList<>();

    Dispatcher(ServerState state) {
        this.state = state;
    }

    public void add(String method, String path, Route route) {
        routes.add(new Entry(method, path, route));
    }

    void dispatch(HttpExchange http) throws IOException {
        try {
            Exchange ex = new Exchange(http, state);
            String[] parts = ex.path.split("/");
            for (Entry entry : routes) {
                if (entry.method.equals(ex.method) && ex.match(entry.parts, parts)) {
                    Object answer;
                    synchronized (state) {
                        answer = entry.route.handle(ex);
                    }
                    if (answer != null) {
                        ex.sendJson(200, answer.toString());
                    }
                    return;
                }
            }
            ex.sendJson(404, Exchange.error(40401, "no such api: " + ex.method + " " + ex.path).toString());
        } catch (Exception e) {
            JsonObject error = Exchange.error(50001, String.valueOf(e));
            byte[] bytes = error.toString().getBytes("UTF-8");
            http.sendResponseHeaders(500, bytes.length);
            http.getResponseBody().write(bytes);
        } finally {
            http.close();
        }
    }
}
