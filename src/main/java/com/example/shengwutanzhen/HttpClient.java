/*
 * Sends a map as a UTF-8 JSON POST body through one shared instance and returns the reply as UTF-8
 * text. sendPostRequest writes the body, checks the status, then reads the body or error stream
 * and disconnects in finally, whether it returns or throws.
 */
package com.example.shengwutanzhen;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a data map to the data server as one JSON object and returns the reply body as text.
 */
public class HttpClient {
    private static HttpClient instance;

    private HttpClient() {}

    /**
     * synchronized so two threads calling first at once still create a single instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Throws on a refused connection or a reply whose status is not 2xx, with the server's
     * message in the exception.
     */
    public String sendPostRequest(String url, Map<String, Object> data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the body before getResponseCode waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 302 or
            // 404 gives 3 or 4 and throws.
            if (code / 100 != 2) {
                // getErrorStream can be null, for example when no body came back, and then the
                // message holds only the code.
                InputStream error = connection.getErrorStream();
                throw new IOException("HTTP " + code + (error == null ? "" : ": " + read(error)));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies chunks of up to 4096 bytes until read returns -1 at end of stream.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding after all bytes are in keeps a multibyte character split across two chunks
            // intact.
            return out.toString("UTF-8");
        }
    }
}
