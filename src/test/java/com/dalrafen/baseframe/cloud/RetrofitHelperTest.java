/*
 * Checks that RetrofitService returns raw response bodies as strings and builds the expected paths
 * and encodings. It runs against two MockWebServer instances: one serves as the helper's base URL,
 * and the other is reached through get with a full URL.
 */
package com.dalrafen.baseframe.cloud;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHelperTest {

    private final MockWebServer base = new MockWebServer();
    private final MockWebServer other = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The helper is a singleton whose base URL is fixed when first built.
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "retrofitHelper", null);
        base.shutdown();
        other.shutdown();
    }

    @Test
    public void callsGiveTheRawBodyFromTheBaseUrlOrTheirOwnHost() throws Exception {
        base.enqueue(new MockResponse().setBody("{\"access_token\":\"t\"}"));
        base.enqueue(new MockResponse().setBody("ok"));
        other.enqueue(new MockResponse().setBody("[1,2]"));
        // Clearing the field before getInstance keeps a helper left over from another test from
        // carrying an old base URL.
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "retrofitHelper", null);
        RetrofitService service = RetrofitHelper.getInstance(base.url("/").toString()).getRetrofitService();
        Map<String, String> params = Collections.singletonMap("appid", "a b");

        assertEquals("{\"access_token\":\"t\"}", service.getToken(params).blockingFirst());
        // Query params are percent-encoded, so the space in "a b" is sent as %20.
        assertEquals("/1/token?appid=a%20b", base.takeRequest().getPath());

        assertEquals("ok", service.postControlStatus("d1", Collections.singletonMap("status", "1|0")).blockingFirst());
        RecordedRequest post = base.takeRequest();
        assertEquals("POST /1/device/d1/status/callback", post.getMethod() + " " + post.getPath());
        // postControlStatus puts the device id "d1" into the path and sends its params as a form
        // body, where "|" becomes %7C.
        assertEquals("status=1%7C0", post.getBody().readUtf8());

        // A full URL bypasses the base URL, so this request lands on the other server with the
        // same query encoding.
        assertEquals("[1,2]", service.get(other.url("/any/endpoint").toString(), params).blockingFirst());
        assertEquals("/any/endpoint?appid=a%20b", other.takeRequest().getPath());
    }
}
