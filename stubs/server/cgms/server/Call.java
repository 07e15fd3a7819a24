// Stands in for the app's backend (stubs/server): one request as the stand-in server reads it.
package cgms.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, path (slashes collapsed), query, headers and body of one request, with its body readers. */
final class Call {
    final String method;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    final HttpExchange exchange;
    /** The account that the x-token names; set by Backend for the calls that need one. */
    Backend.Account user;
    /** A token to hand out in the x-token response header. */
    String newToken;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        this.path = URLDecoder.decode(rawPath.length() > 1 && rawPath.endsWith("/")
                ? rawPath.substring(0, rawPath.length() - 1) : rawPath, StandardCharsets.UTF_8);
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
        this.body = exchange.getRequestBody().readAllBytes();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The address the client reached this server at, e.g. http://127.0.0.1:18080. */
    String origin() {
        String host = header("Host");
        if (host == null) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return "http://" + host;
    }

    Object json() {
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isBlank()) throw new Backend.Failure(Backend.BAD_REQUEST, "The request has no body");
        try {
            return Json.parse(text);
        } catch (RuntimeException e) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "The request body is not JSON");
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> object() {
        Object json = json();
        if (!(json instanceof Map)) throw new Backend.Failure(Backend.BAD_REQUEST, "A JSON object is expected");
        return (Map<String, Object>) json;
    }

    Map<String, String> form() {
        return decodeForm(new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The parts of a multipart/form-data body. */
    List<Part> parts() {
        String type = header("Content-Type");
        int b = type == null || !type.startsWith("multipart/form-data") ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new Backend.Failure(Backend.BAD_REQUEST, "A multipart/form-data body is expected");
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') break;
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), data));
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
