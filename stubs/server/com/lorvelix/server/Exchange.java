// Stand-in for the game's server: one HTTP request, its parameters, and the app's answer envelope.
package com.lorvelix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The request (method, path without the leading slash, query, body, path parameters, the caller's jid from
 * X-Qudian-Jid) and helpers for the flat envelope {ret, error_code, error_message, ...payload}.
 */
public class Exchange {
    static final Gson GSON = new Gson();

    public final String method;
    public final String path;
    public final String jid;
    public final byte[] rawBody;
    public final ServerState state;
    private final HttpExchange http;
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> pathParams = new HashMap<>();
    private JsonElement body;

    Exchange(HttpExchange http, ServerState state) throws IOException {
        this.http = http;
        this.state = state;
        method = http.getRequestMethod();
        String p = http.getRequestURI().getRawPath();
        path = p.startsWith("/") ? p.substring(1) : p;
        jid = http.getRequestHeaders().getFirst("X-Qudian-Jid");
        addPairs(http.getRequestURI().getRawQuery());
        rawBody = readAll(http.getRequestBody());
        // a web page's form posts its fields as a query
        if (String.valueOf(http.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            addPairs(new String(rawBody, "UTF-8"));
        }
    }

    private void addPairs(String q) throws IOException {
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
    }

    boolean match(String[] pattern, String[] parts) {
        pathParams.clear();
        boolean rest = pattern[pattern.length - 1].equals("**");
        if (rest ? parts.length < pattern.length - 1 : pattern.length != parts.length) {
            return false;
        }
        for (int i = 0; i < parts.length && !(rest && i == pattern.length - 1); i++) {
            if (pattern[i].startsWith("{")) {
                pathParams.put(pattern[i].substring(1, pattern[i].length() - 1), decode(parts[i]));
            } else if (!pattern[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    private static String decode(String part) {
        try {
            return URLDecoder.decode(part, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return part;
        }
    }

    /** The JSON body (object or array); an empty object when there is none. */
    public JsonElement body() {
        if (body == null) {
            try {
                body = new JsonParser().parse(new String(rawBody, "UTF-8"));
            } catch (Exception e) {
                body = null;
            }
            if (body == null || body.isJsonNull()) {
                body = new JsonObject();
            }
        }
        return body;
    }

    /** A parameter from the path, the query or the JSON body, in that order; null when absent. */
    public String param(String key) {
        if (pathParams.containsKey(key)) {
            return pathParams.get(key);
        }
        if (query.containsKey(key)) {
            return query.get(key);
        }
        JsonElement b = body();
        if (b.isJsonObject() && b.getAsJsonObject().has(key) && !b.getAsJsonObject().get(key).isJsonNull()) {
            JsonElement v = b.getAsJsonObject().get(key);
            return v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }
        return null;
    }

    public long longParam(String key, long def) {
        String v = param(key);
        try {
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("error_code", 0);
        o.addProperty("error_message", "");
        return o;
    }

    /** ok() with payload keys: ok("info", value, "list", value...); values are turned into JSON. */
    public static JsonObject ok(Object... pairs) {
        JsonObject o = ok();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    public static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return o;
    }

    void sendJson(int status, String json) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
