// Part of the stand-in for the school's backend (stubs/backend): Req.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request as the handlers see it: path variables, query/form/multipart params, JSON body, user. */
public class Req {

    /** An uploaded file part. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String type;
        public final byte[] bytes;

        Part(String name, String fileName, String type, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String method;
    final String base;
    final Store store;
    private final Map<String, String> vars;
    private final Map<String, String> params = new HashMap<>();
    final List<Part> files = new ArrayList<>();
    private JsonElement json;
    private final String token;

    Req(HttpExchange ex, Map<String, String> vars, String base, Store store) throws IOException {
        this.method = ex.getRequestMethod();
        this.vars = vars;
        this.base = base;
        this.store = store;
        this.token = ex.getRequestHeaders().getFirst("API-User-Token");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = Backend.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type != null && type.contains("json")) {
                json = Backend.parse(new String(body, StandardCharsets.UTF_8));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    private void parseForm(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                }
                files.add(new Part(name, fileName, ct, content));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    /** A path variable ({name} in the route). */
    String path(String name) {
        return vars.get(name);
    }

    int pathInt(String name) {
        try {
            return Integer.parseInt(vars.get(name));
        } catch (NumberFormatException e) {
            throw new Backend.Fail("参数错误: " + name);
        }
    }

    /** A query/form/multipart parameter, "" when absent. */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    String need(String name, String label) {
        String v = str(name);
        if (v.isEmpty()) throw new Backend.Fail("请输入" + label);
        return v;
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    JsonElement json() {
        if (json == null) throw new Backend.Fail("请求体不是JSON");
        return json;
    }

    /** The user the token names, or null. */
    JsonObject user() {
        return token == null ? null : store.userByToken(token);
    }

    String uid() {
        return Backend.s(user(), "uid");
    }
}
