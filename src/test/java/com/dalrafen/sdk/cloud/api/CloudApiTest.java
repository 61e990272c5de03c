/*
 * Tests the static cloud API helpers (TokenApi, DeviceApi, ServiceApi, WeChatApi, WeatherApi,
 * NetWorkUtils, PostApkDownLoadUtils) by making each call against a fresh CloudStandIn. sent()
 * then takes the recorded request, checks its method, Host and path, and returns its fields. One
 * Results object takes the callbacks of all three callback interfaces on a single queue, in the
 * order they arrive. setUp sets IQSDK's AppId, AppSecret and AccessToken, so a call given a null
 * or empty credential can be seen to fall back to them. An unanswered path gets the 404 that
 * CloudStandIn returns by default.
 */
package com.dalrafen.sdk.cloud.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;

import com.dalrafen.baseframe.bean.ControlStatus;
import com.dalrafen.sdk.CloudStandIn;
import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.PostApkDownLoadUtils;
import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At mdpi one dp is one pixel, so the 480dp by 800dp screen reports 480 by 800 pixels, which
 * postDeviceInfo sends as "480*800".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CloudApiTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();
    private CloudStandIn cloud;

    /** Every callback, in the order they came. */
    static class Results implements HttpUtils.CallBack, WeChatApi.QrResult, NetWorkUtils.CheckNetCallBack {
        /**
         * next() returns null if nothing arrives within 10 s, so a missing callback shows up as a
         * failed cast or assert rather than a hang.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        public void onRequestComplete(HttpResponse result) { queue.add(result); }
        public void onError(Exception e) { queue.add(e); }
        public void onBitmapGet(Bitmap bitmap) { queue.add(bitmap); }
        /**
         * The boolean is boxed to Boolean, which is why tests compare it with assertEquals(true,
         * ...).
         */
        public void checkNetWork(boolean available) { queue.add(available); }

        Object next() throws InterruptedException { return queue.poll(10, TimeUnit.SECONDS); }
    }

    @Before
    public void setUp() throws IOException {
        // Each test gets its own proxy and empty request queue; tearDown closes it, which restores
        // the proxy properties and the default SSL factory.
        cloud = new CloudStandIn();
        IQSDK.AppId = "app-id";
        IQSDK.AppSecret = "app-secret";
        IQSDK.AccessToken = "sdk-token";
    }

    @After
    public void tearDown() throws IOException {
        cloud.close();
        IQSDK.AppId = IQSDK.AppSecret = IQSDK.AccessToken = null;
    }

    /** The next request, checked for its method, host and path; its fields. */
    private HttpUrl sent(String request) throws InterruptedException {
        RecordedRequest r = cloud.take();
        // For example "GET iot.cloud.example/1/token": the Host header still carries the name from
        // the code's URL although the request went through the proxy.
        assertEquals(request, r.getMethod() + " " + r.getHeader("Host") + r.getRequestUrl().encodedPath());
        return CloudStandIn.fields(r);
    }

    @Test
    public void tokenFallsBackToTheSdksAppIdAndSecret() throws Exception {
        cloud.answer("/1/token", 200, "{\"access_token\":\"t1\"}");
        // Both a null appId and an empty secret must be replaced by IQSDK's values.
        TokenApi.getToken(null, "", results);
        HttpUrl token = sent("GET iot.cloud.example/1/token");
        assertEquals("app-id", token.queryParameter("appid"));
        assertEquals("app-secret", token.queryParameter("secret"));
        assertEquals("client_credential", token.queryParameter("grant_type"));
        assertEquals("{\"access_token\":\"t1\"}", ((HttpResponse) results.next()).getBodyToString());

        // A null callback still sends the request, which is checked here without expecting any
        // result.
        TokenApi.getToken("id2", "secret2", null);
        token = sent("GET iot.cloud.example/1/token");
        assertEquals("id2", token.queryParameter("appid"));
        assertEquals("secret2", token.queryParameter("secret"));
    }

    @Test
    public void deviceCallsSendTheirFields() throws Exception {
        // A null token falls back to IQSDK.AccessToken; the unanswered path comes back as a 404
        // HttpResponse through onRequestComplete, not onError.
        DeviceApi.registerDevice("00:11:22:33:44:55", "SN1", null, "com.example.hood", results);
        HttpUrl f = sent("POST iot.cloud.example/2/device");
        assertEquals("00:11:22:33:44:55", f.queryParameter("mac"));
        assertEquals("SN1", f.queryParameter("serial"));
        assertEquals("sdk-token", f.queryParameter("access_token"));
        assertEquals("com.example.hood", f.queryParameter("package"));
        assertEquals(404, ((HttpResponse) results.next()).getHttpCode());
        // An empty package name leaves the field out entirely instead of sending it empty.
        DeviceApi.registerDevice("m", "s", "own-token", "", null);
        f = sent("POST iot.cloud.example/2/device");
        assertEquals("own-token", f.queryParameter("access_token"));
        assertFalse(f.queryParameterNames().contains("package"));

        DeviceApi.getDeviceBindInfo("d1", "t", null);
        // The device id goes both into the path and into the device_id field.
        assertEquals("d1", sent("GET iot.cloud.example/1/device/d1/activate").queryParameter("device_id"));
        DeviceApi.postDeviceBindInfo("d1", "t", "o1", "张三", "138", "addr", null);
        f = sent("POST iot.cloud.example/1/device/d1/activate");
        assertEquals("bind", f.queryParameter("types"));
        assertEquals("张三", f.queryParameter("user_name"));
        DeviceApi.postDeviceActivateInfo("d1", "t", "o1", "n", "p", "a", null);
        assertEquals("activate", sent("POST iot.cloud.example/1/device/d1/activate").queryParameter("types"));

        // os_version joins brand and release with no separator; the resolution comes from the
        // @Config screen.
        DeviceApi.postDeviceInfo(app, "d1", "f1", "7", "m", "2.4.3", null, null);
        f = sent("POST iot.cloud.example/1/device/d1");
        assertEquals(Build.BRAND + Build.VERSION.RELEASE, f.queryParameter("os_version"));
        assertEquals("480*800", f.queryParameter("resolution"));
        assertEquals("f1", f.queryParameter("factory_uid"));
        assertEquals("sdk-token", f.queryParameter("access_token"));

        DeviceApi.postOnlineStatus("d1", 1, "t", null);
        assertEquals("1", sent("POST iot.cloud.example/1/device/d1/status/online").queryParameter("online_status"));

        // This call goes to a different host and sends no access_token at all, not even the
        // fallback one.
        DeviceApi.getDeviceDsViewbg("d1", "fac", null);
        f = sent("GET mix.cloud.example/api/query/device_bg");
        assertEquals("fac", f.queryParameter("fac_uid"));
        assertNull(f.queryParameter("access_token"));
    }

    @Test
    public void controlStatusIsSentAsItsPositionalString() throws Exception {
        ControlStatus status = new ControlStatus();
        status.setPower(true);
        DeviceApi.postControlStatus("d1", status, null, null);
        HttpUrl f = sent("POST iot.cloud.example/1/device/d1/status/callback");
        // Ten fields separated by '|', the last two characters wide; with only power on, the first
        // field is 1 and the rest are zero.
        assertEquals("1|0|0|0|0|0|0|0|0|00", f.queryParameter("status"));
        assertEquals("1", f.queryParameter("type"));
        assertEquals("sdk-token", f.queryParameter("access_token"));

        status.setPower(false);
        status.setMiddleWind(true);
        status.setHasError(true);
        status.setElectronic_control_lock(true);
        DeviceApi.postControlStatus("d1", status, "t", null);
        // Turning power off and setting three other flags gives three ones: the eighth and ninth
        // fields and the last character.
        assertEquals("0|0|0|0|0|0|0|1|1|01",
                sent("POST iot.cloud.example/1/device/d1/status/callback").queryParameter("status"));
    }

    @Test
    public void serviceCallsLeaveOutEmptyOptionalFields() throws Exception {
        // The null and empty optional arguments are omitted from the form, as the two assertFalse
        // checks show.
        ServiceApi.postRepair("d1", "fac", 7, "漏油", "E1", null, null, "", null, results);
        HttpUrl f = sent("POST iot.cloud.example/1/device/d1/status/fault_commit");
        assertEquals("fac", f.queryParameter("factory_symbol"));
        assertEquals("7", f.queryParameter("dt_id"));
        assertEquals("漏油", f.queryParameter("fault_desc"));
        assertFalse(f.queryParameterNames().contains("order_time"));
        assertFalse(f.queryParameterNames().contains("address"));
        assertTrue(results.next() instanceof HttpResponse);

        // postError uses the field names symbol and code, not factory_symbol as postRepair does.
        ServiceApi.postError("d1", "fac", 7, "E2", "msg", "2", "t", null);
        f = sent("POST iot.cloud.example/1/device/d1/status/fault_callback");
        assertEquals("fac", f.queryParameter("symbol"));
        assertEquals("E2", f.queryParameter("code"));

        // The author field carries the device id.
        ServiceApi.postSuggestion("d1", "fac", "138", "好用", "5", "hood", null, null);
        f = sent("POST iot.cloud.example/1/component/feedback");
        assertEquals("d1", f.queryParameter("author"));
        assertEquals("好用", f.queryParameter("content"));
        assertEquals("sdk-token", f.queryParameter("access_token"));
    }

    @Test
    public void weChatCalls() throws Exception {
        // The partner id "ab-cd" appears in the path as "abcd", with its hyphen removed.
        WeChatApi.getWeChatToken("ab-cd", "tk", null);
        assertEquals("tk", sent("GET wechat.cloud.example/partner/abcd/access_token").queryParameter("token"));

        WeChatApi.sendWeChatMessage("ab-cd", "voice", "o1", "hi", null);
        // This request has a JSON body, not a form, so it is read directly instead of through
        // sent() and fields().
        RecordedRequest message = cloud.take();
        assertEquals("/partner/abcd/wechat/send", message.getRequestUrl().encodedPath());
        assertTrue(message.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("o1", new org.json.JSONObject(message.getBody().readUtf8()).getString("openid"));

        cloud.answer("/cgi-bin/media/get", 200, "voice-bytes");
        byte[] media = new byte[32];
        // The synchronous call returns a stream; the 11 bytes of the body fit the 32-byte buffer
        // in one read, and only then is the request taken and checked.
        int n = WeChatApi.getWeChatMediaFileSync("m1", "tk").read(media);
        assertEquals("voice-bytes", new String(media, 0, n, "UTF-8"));
        assertEquals("m1", sent("GET api.weixin.qq.com/cgi-bin/media/get").queryParameter("media_id"));

        // A 3 by 2 PNG: the QR call's first GET returns the image URL as text, a second GET
        // fetches it, and the decoded Bitmap's width of 3 proves the image came through.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        cloud.answer("/partner/abcd/qrcode/id_scene", 200, "https://wechat.cloud.example/qr.png")
                .answer("/qr.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        WeChatApi.getWeChatQrCodeUrl("ab-cd", "s1", "tk", results);
        assertEquals("s1", sent("GET wechat.cloud.example/partner/abcd/qrcode/id_scene").queryParameter("scene_id"));
        sent("GET wechat.cloud.example/qr.png");
        assertEquals(3, ((Bitmap) results.next()).getWidth());

        WeChatApi.resetMaster("d1", "tk", null);
        assertEquals("tk", sent("POST iot.cloud.example/1/device/d1/master/reset").queryParameter("access_token"));
    }

    @Test
    public void weatherSendsCityOnlyWhenGiven() throws Exception {
        WeatherApi.getWeather("tk", "北京", null);
        HttpUrl f = sent("GET iot.cloud.example/2/component/weather");
        assertEquals("北京", f.queryParameter("city"));
        assertEquals("tk", f.queryParameter("access_token"));
        // A null city omits the field, as the next line checks.
        WeatherApi.getV3Weather("tk", null, null);
        assertFalse(sent("GET iot.cloud.example/1/component/v3weather").queryParameterNames().contains("city"));
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetworkAndA204() throws Exception {
        // Robolectric's default connectivity has an active network; removing it must make the
        // check false.
        assertTrue(NetWorkUtils.checkNetWork(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtils.checkNetWork(app));

        cloud.answer("/1/generate_204", 204, "");
        // Only a 204 reports available; a 200 with a body, as below, reports false.
        NetWorkUtils.checkNetWorkAvailable(results);
        assertEquals(true, results.next());
        sent("GET api.sample-cloud.example/1/generate_204");
        cloud.answer("/1/generate_204", 200, "portal");
        NetWorkUtils.checkNetWorkAvailable(results);
        assertEquals(false, results.next());
    }

    @Test
    public void progressSendsOnlyItsMilestones() throws Exception {
        // Of these three calls only the last, device d1 at 80, sends anything: 42 is not sent, and
        // neither is a call with an empty device id.
        PostApkDownLoadUtils.postProgress("d1", "tk", 42);
        PostApkDownLoadUtils.postProgress("", "tk", 30);
        PostApkDownLoadUtils.postProgress("d1", "tk", 80);
        HttpUrl f = sent("POST api.sample-cloud.example/1/device/d1/progress");
        assertEquals("80", f.queryParameter("val"));
        assertEquals("update", f.queryParameter("action"));
        // take waits the full 10 s before returning null, so this test takes at least that long.
        assertNull(cloud.take());
    }

    @Test
    public void errorAnswersAndUnreachableHostsReachTheirCallbacks() throws Exception {
        // A 500 still arrives as an HttpResponse through onRequestComplete, with its body intact.
        cloud.answer("/2/component/weather", 500, "{\"error\":\"down\"}");
        WeatherApi.getWeather("tk", null, results);
        HttpResponse answer = (HttpResponse) results.next();
        assertEquals(500, answer.getHttpCode());
        assertEquals("{\"error\":\"down\"}", answer.getBodyToString());

        // Closing clears the proxy properties and stops the server, so the next calls go straight
        // to the URL's own host and are expected to end in IOException and false.
        cloud.close();
        WeatherApi.getWeather("tk", null, results);
        assertTrue(results.next() instanceof IOException);
        NetWorkUtils.checkNetWorkAvailable(results);
        assertEquals(false, results.next());
    }
}
