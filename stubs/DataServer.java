/*
 * Stand-in for the app's data server, not the real one. It takes POST /api (credential records
 * from MainActivity) and POST /random (random-string records from RandomActivity), whose body
 * must be a JSON object with a uuid string, appends each record as one line to api.jsonl or
 * random.jsonl in its folder, and only then replies 200 "数据发送成功". Anything else gets an error
 * status and a short message.
 *
 * Run: java stubs/DataServer.java [port] [folder]   (port 10011, folder "data" by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataServer {
    public static final String STORED = "数据发送成功";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10011;
        Path folder = Paths.get(args.length > 1 ? args[1] : "data");
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> reply(exchange, 404, "unknown path"));
        for (String path : new String[] {"/api", "/random"}) {
            Path file = folder.resolve(path.substring(1) + ".jsonl");
            server.createContext(path, exchange -> store(exchange, path, file));
        }
        server.start();
        System.out.println("DataServer on port " + port + ", records in " + folder.toAbsolutePath());
    }

    private static void store(HttpExchange exchange, String path, Path file) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(path)) {
            reply(exchange, 404, "unknown path");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "only POST");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object record;
        try {
            record = new Json(body).document();
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "not JSON: " + e.getMessage());
            return;
        }
        if (!(record instanceof Map) || !(((Map<?, ?>) record).get("uuid") instanceof String)) {
            reply(exchange, 400, "not a JSON object with a uuid");
            return;
        }
        // Whitespace between JSON tokens may go, so each record stays on one line.
        String line = body.replaceAll("[\r\n]+", " ").trim() + "\n";
        synchronized (DataServer.class) {
            Files.write(file, line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        reply(exchange, 200, STORED);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object document() {
            Object value = value();
            skipSpace();
            if (at != text.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (at >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (!take('}')) {
                    do {
                        skipSpace();
                        if (at >= text.length() || text.charAt(at) != '"') {
                            throw error("expected a key");
                        }
                        String key = string();
                        if (!take(':')) {
                            throw error("expected ':'");
                        }
                        map.put(key, value());
                    } while (take(','));
                    if (!take('}')) {
                        throw error("expected '}'");
                    }
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (!take(']')) {
                    do {
                        list.add(value());
                    } while (take(','));
                    if (!take(']')) {
                        throw error("expected ']'");
                    }
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            try {
                return Double.valueOf(text.substring(start, at));
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            at++;
            while (at < text.length()) {
                char c = text.charAt(at++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    if (at >= text.length()) {
                        break;
                    }
                    char e = text.charAt(at++);
                    if (e == 'u') {
                        if (at + 4 > text.length()) {
                            break;
                        }
                        try {
                            sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad escape");
                        }
                        at += 4;
                    } else {
                        int i = "\"\\/bfnrt".indexOf(e);
                        if (i < 0) {
                            throw error("bad escape");
                        }
                        sb.append("\"\\/\b\f\n\r\t".charAt(i));
                    }
                } else {
                    sb.append(c);
                }
            }
            throw error("unterminated string");
        }

        private boolean take(char c) {
            skipSpace();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + at);
        }
    }
}
