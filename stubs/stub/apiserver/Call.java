/*
 * Stand-in for the company's API server: one request as its handlers see it (path variables,
 * query and form parameters, the JSON body, the caller and its location headers).
 */
package stub.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {

    final String method;
    final String rawPath;
    final String rawQuery;
    /** decoded path segments, from the root */
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query;
    final Map<String, String> form;
    final String body;
    final Headers headers;
    /** "http://host:port/", as the caller reached the server */
    final String base;
    final Map<String, String> vars = new HashMap<>();
    State.User user;
    private final Gson gson;

    Call(String method, String rawPath, String rawQuery, Headers headers, String body, String base, Gson gson) {
        this.method = method;
        this.rawPath = rawPath;
        this.rawQuery = rawQuery;
        this.headers = headers;
        this.body = body;
        this.base = base;
        this.gson = gson;
        for (String segment : rawSegments(rawPath)) {
            segments.add(decode(segment));
        }
        query = pairs(rawQuery);
        form = isForm() ? pairs(body) : new LinkedHashMap<String, String>();
    }

    boolean isForm() {
        String type = headers.getFirst("Content-Type");
        return type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** The access token of the Authorization header ("Bearer <token>"), or "" without one. */
    String token() {
        String header = header("Authorization");
        String token = header == null ? "" : header.trim();
        return token.startsWith("Bearer ") ? token.substring("Bearer ".length()).trim() : token;
    }

    /** A path variable, query parameter or form field; null when absent. */
    String param(String name) {
        if (vars.containsKey(name)) {
            return vars.get(name);
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        return form.get(name);
    }

    /** A parameter that must be present and not blank. */
    String need(String name, String label) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.invalid(name, label + "不能为空");
        }
        return value.trim();
    }

    int intParam(String name, int fallback) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name, name + "应为整数");
        }
    }

    int page() {
        return Math.max(1, intParam("page", 1));
    }

    int size() {
        int size = intParam("size", 20);
        return size < 1 ? 20 : Math.min(size, 100);
    }

    /** The requested page of list, by page() and size(). */
    <T> ArrayList<T> slice(List<T> list) {
        ArrayList<T> result = new ArrayList<>();
        int size = size();
        int from = (page() - 1) * size;
        for (int i = from; i < list.size() && i < from + size; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    <T> T json(Class<T> type) {
        T value;
        try {
            value = gson.fromJson(body, type);
        } catch (JsonParseException e) {
            throw ApiError.invalid("body", "请求内容格式不正确");
        }
        if (value == null) {
            throw ApiError.invalid("body", "请求内容不能为空");
        }
        return value;
    }

    /** The caller's latitude and longitude from its headers, or null. */
    double[] location() {
        try {
            String lat = header("latitude");
            String lng = header("longitude");
            if (lat == null || lng == null) {
                return null;
            }
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> rawSegments(String rawPath) {
        List<String> list = new ArrayList<>();
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) {
                list.add(part);
            }
        }
        return list;
    }

    /** "a=1&b=2" → decoded pairs in order; a name without "=" gets "". */
    static Map<String, String> pairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
