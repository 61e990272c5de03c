/*
 * Sends HTTP requests through HttpURLConnection. The GET and POST entry points turn params into a
 * query string or a form body, then requestAsync queues the call on a shared cached thread pool.
 * On the worker thread, request opens the connection, writes any body, and reads the whole answer
 * into an HttpResponse. For status 400 and above it reads the error stream, so error bodies are
 * kept. doGetForInputStream shares only the connection setup in open.
 */
package com.dalrafen.sdk.util.http;

import com.dalrafen.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the cloud over HttpURLConnection. The async calls run on a worker thread, and the
 * callback runs on that same thread: onRequestComplete for every answer, whatever its status, and
 * onError when no answer came. A null callback is allowed.
 */
public class HttpUtils {

    /**
     * Milliseconds, used for both the connect and the read timeout. A stalled server fails the
     * request with an exception that reaches onError.
     */
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface CallBack {
        void onRequestComplete(HttpResponse result);

        void onError(Exception e);
    }

    public static void doGetAsync(String url, CallBack callBack) {
        doGetAsync(url, null, callBack);
    }

    /**
     * The params are URL-encoded into the query, after "?" or, when the URL has a query, "&".
     */
    public static void doGetAsync(String url, Map<String, String> params, CallBack callBack) {
        String query = encode(params);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        requestAsync("GET", url, null, null, callBack);
    }

    public static void doPostAsync(String url, Map<String, String> params, CallBack callBack) {
        // encode returns "" rather than null for a null or empty map, so such a POST still writes
        // a zero-length form body with its Content-Type.
        requestAsync("POST", url, "application/x-www-form-urlencoded", encode(params), callBack);
    }

    public static void doPostAsync(String url, String json, CallBack callBack) {
        // A null json means no body is written and no Content-Type is set.
        requestAsync("POST", url, "application/json; charset=UTF-8", json, callBack);
    }

    /**
     * Synchronous GET. The caller reads and closes the stream.
     */
    public static InputStream doGetForInputStream(String url) throws Exception {
        // The status is not checked here. HttpURLConnection's getInputStream throws an IOException
        // for error statuses, and that exception propagates to the caller.
        return open("GET", url).getInputStream();
    }

    private static void requestAsync(final String method, final String url, final String contentType,
                                     final String body, final CallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = request(method, url, contentType, body);
                } catch (Exception e) {
                    LogUtils.d(method + " " + url + " failed: " + e);
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                    // Returning here keeps a failed request from also reaching onRequestComplete.
                    return;
                }
                if (callBack != null) {
                    callBack.onRequestComplete(response);
                }
            }
        });
    }

    private static HttpResponse request(String method, String url, String contentType, String body) throws IOException {
        LogUtils.d(method + " " + url);
        HttpURLConnection conn = open(method, url);
        try {
            if (body != null) {
                // The body is encoded once so that its exact byte length can be declared to
                // setFixedLengthStreamingMode, which streams it without buffering. "é", for
                // example, counts as two bytes.
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            // getInputStream throws for status 400 and up, so the error stream is read instead to
            // keep the server's error body. That stream may be null, which readAll turns into an
            // empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(code, readAll(in));
        } finally {
            // The connection is disconnected on every path, including when writing or reading
            // throws.
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, such as an error status with no body, yields an empty array instead of
        // failing.
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Keys with a null value are left out.
     */
    private static String encode(Map<String, String> params) {
        // The builder's length decides whether an '&' separator is needed. For example, {a: "1",
        // b: null, c: "x y"} gives "a=1&c=x+y", in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this UnsupportedEncodingException is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
