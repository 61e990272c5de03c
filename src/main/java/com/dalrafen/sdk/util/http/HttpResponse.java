package com.dalrafen.sdk.util.http;

import java.nio.charset.Charset;

/**
 * One HTTP answer: its status code and its body, error answers included.
 */
public class HttpResponse {

    private final int httpCode;
    private final byte[] body;

    public HttpResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyToString() {
        return new String(body, Charset.forName("UTF-8"));
    }
}
