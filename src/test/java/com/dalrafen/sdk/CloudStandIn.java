package com.dalrafen.sdk;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Test stand-in for the maker's device cloud: an okhttp MockWebServer that
 * the JVM uses as its HTTPS proxy (https.proxyHost/Port) and trusts (the default SSL socket
 * factory), so the code's fixed https URLs stay as they are. Its dispatcher tunnels each CONNECT,
 * records each request and answers by path with what the test set, else 404.
 */
public class CloudStandIn extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public CloudStandIn() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("*.cloud.example")
                .addSubjectAlternativeName("*.sample-cloud.example")
                .addSubjectAlternativeName("api.weixin.qq.com")
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    public CloudStandIn answer(String path, int code, String body) {
        return answer(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    public CloudStandIn answer(String path, MockResponse response) {
        answers.put(path, response);
        return this;
    }

    /** The next request the cloud received, within 10 seconds, or null. */
    public RecordedRequest take() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** The query of a GET or the form body of a POST, as parameters. */
    public static HttpUrl fields(RecordedRequest request) {
        return "GET".equals(request.getMethod()) ? request.getRequestUrl()
                : HttpUrl.get("http://form/?" + request.getBody().readUtf8());
    }

    public void close() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        requests.add(request);
        MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
        return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("no such path");
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }
}
