/*
 * Tests IQSDK's static setup under Robolectric: init reads the appId and appSecret from the app's
 * manifest meta-data, and registerDevice gets a token from /1/token and then registers at
 * /2/device. The cloud requests go to a CloudStandIn, which records them so their fields can be
 * checked in the order they were sent. The listener puts either the device id or the exception on
 * one queue, and the test polls it with a timeout. IQSDK keeps its values in static fields shared
 * by every test, so tearDown clears them after each one.
 */
package com.dalrafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.dalrafen.sdk.cloud.task.RegisterTask;
import com.dalrafen.sdk.util.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IQSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds a String device id on success or an Exception on failure; polling with a 10 s timeout
     * lets the test wait for a callback that may arrive from another thread.
     */
    private final BlockingQueue<Object> registered = new LinkedBlockingQueue<>();
    private final RegisterTask.OnRegisterListener listener = new RegisterTask.OnRegisterListener() {
        public void onRegisterSuccess(String device_id) { registered.add(device_id); }
        public void onError(Exception e) { registered.add(e); }
    };

    /** The app's manifest meta-data, as Android's package manager would give it. */
    public static void setMetaData(Application app, String appId, String appSecret) {
        Bundle metaData = new Bundle();
        metaData.putString("appId", appId);
        metaData.putString("appSecret", appSecret);
        // Replaces the whole meta-data bundle, so a second call drops any earlier keys; a null
        // secret is still stored, as a key whose value is null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        // These fields are static and outlive a test, so without this a token or device id from
        // one test could satisfy the asserts of the next.
        IQSDK.AppId = IQSDK.AppSecret = IQSDK.AccessToken = IQSDK.Device_Id = null;
    }

    @Test
    public void initReadsTheManifestMetaData() {
        // With appSecret null, init must throw the NullPointerException whose message is checked
        // below.
        setMetaData(app, "app-id", null);
        try {
            IQSDK.init(app);
            fail();
        } catch (NullPointerException e) {
            assertEquals("AppId or AppSecret is null", e.getMessage());
        }
        setMetaData(app, "app-id", "app-secret");
        // The second argument turns on debug logging, which shows up as LogUtils.isDebug.
        IQSDK.init(app, true);
        assertEquals("app-id", IQSDK.AppId);
        assertEquals("app-secret", IQSDK.AppSecret);
        assertTrue(LogUtils.isDebug);
    }

    @Test
    public void registerDeviceKeepsTheCloudsTokenAndDeviceId() throws Exception {
        CloudStandIn cloud = new CloudStandIn()
                .answer("/1/token", 200, "{\"access_token\":\"tok-1\",\"expires_in\":7200}")
                .answer("/2/device", 200, "{\"device_id\":\"dev-9\"}");
        try {
            setMetaData(app, "app-id", "app-secret");
            IQSDK.init(app);
            IQSDK.registerDevice(listener);
            assertEquals("dev-9", registered.poll(10, TimeUnit.SECONDS));
            // The first recorded request must be the token call and the second the device call,
            // which proves the token is fetched before registering.
            HttpUrl token = CloudStandIn.fields(cloud.take());
            assertEquals("app-id", token.queryParameter("appid"));
            assertEquals("app-secret", token.queryParameter("secret"));
            assertEquals("client_credential", token.queryParameter("grant_type"));
            HttpUrl device = CloudStandIn.fields(cloud.take());
            assertEquals("tok-1", device.queryParameter("access_token"));
            assertEquals(Build.SERIAL, device.queryParameter("serial"));
            assertEquals(app.getPackageName(), device.queryParameter("package"));
            // Only the presence of mac is checked, because its value depends on the test machine.
            assertTrue(device.queryParameterNames().contains("mac"));
            assertEquals("tok-1", IQSDK.AccessToken);
            assertEquals("dev-9", IQSDK.Device_Id);

            // Clearing both fields makes the next registerDevice fetch a new token, so the two
            // failing token answers below are actually used: a 401, and a 200 whose body has an
            // errcode but no access_token. Both must reach onError and leave both fields null.
            IQSDK.AccessToken = IQSDK.Device_Id = null;
            cloud.answer("/1/token", 401, "{\"access_token\":\"refused\"}");
            IQSDK.registerDevice(listener);
            assertTrue(registered.poll(10, TimeUnit.SECONDS) instanceof Exception);
            cloud.answer("/1/token", 200, "{\"errcode\":40001}");
            IQSDK.registerDevice(listener);
            assertTrue(registered.poll(10, TimeUnit.SECONDS) instanceof Exception);
            assertNull(IQSDK.AccessToken);
            assertNull(IQSDK.Device_Id);
        } finally {
            cloud.close();
        }
    }
}
