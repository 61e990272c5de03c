/*
 * Shared fixture for the update-check tests. Its MockWebServer answers each request whose path
 * starts with /app.apk with downloadCode and a fixed body. Every other request counts as an update
 * check: it adds one to checks and gets the current descriptor, which is a 500 until offer or
 * answer replaces it. The constructor initialises IQSDK from meta-data, mounts external storage
 * and binds FileDownloadService's SeparateProcessService in-process, so downloads run without a
 * real service start. Tests then drive everything from the main looper through await, idle and
 * click.
 */
package com.dalrafen.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Host of the update-check tests: a plain-http MockWebServer that serves the update descriptor
 * and the APK, FileDownloader's own service bound the way Android would bind it, and the main
 * looper pumped until what a test waits for has happened. As both parts' OnNewAppVersion it
 * writes what it hears to events.
 */
public class UpdateHost extends Dispatcher implements com.dalrafen.baseframe.task.CheckUpdateTask.OnNewAppVersion,
        com.dalrafen.sdk.cloud.task.CheckUpdateTask.OnNewAppVersion {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts descriptor requests only, never APK downloads, so repeated-check tests can see how
     * often a task ran.
     */
    public final AtomicInteger checks = new AtomicInteger();
    /**
     * A StringBuffer, because its appends are synchronized and the callbacks may come from threads
     * other than the test's.
     */
    public final StringBuffer events = new StringBuffer();
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the test thread writes it while the server's dispatcher thread reads it;
     * the 500 default makes any check before offer fail.
     */
    private volatile MockResponse descriptor = new MockResponse().setResponseCode(500);
    public volatile int downloadCode = 200;

    public UpdateHost() throws IOException {
        server.setDispatcher(this);
        server.start();
        IQSDKTest.setMetaData(app, "app-id", "app-secret");
        IQSDK.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric does not start services by itself, so bindService for this component is
        // answered with the binder of a service it sets up here.
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                Robolectric.setupService(type).onBind(new Intent(app, type)));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    public String url() {
        return server.url("/update.json").toString();
    }

    /** The descriptor of a version on offer. */
    public void offer(int versionCode, String must, String notify) {
        // versionCode, must and notify are all sent as JSON strings, and url points back at this
        // server's /app.apk so the download is answered by dispatch.
        descriptor = new MockResponse().setBody("{\"alias\":\"新厨房\",\"versionCode\":\"" + versionCode
                + "\",\"icon\":\"i.png\",\"url\":\"" + server.url("/app.apk") + "\",\"updateContent\":\"修复问题\",\"must\":\""
                + must + "\",\"notify\":\"" + notify + "\"}");
    }

    public void answer(MockResponse response) {
        descriptor = response;
    }

    /** Where the download is saved. */
    public File apk() {
        // For a package com.example.app this gives com_example_app.apk in the external storage
        // root.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName().replace('.', '_') + ".apk");
    }

    /** Pumps the main looper until probe gives something other than null or false. */
    public <T> T await(Callable<T> probe) throws Exception {
        // Each round advances the main looper by 50 ms of its clock, then sleeps 10 ms of real
        // time so the server and download threads can progress; the loop gives up after 10 s of
        // real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.call();
            // A Boolean probe therefore returns on TRUE, and any other object returns as soon as
            // it is non-null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("nothing came");
        return null;
    }

    /** Pumps the main looper for a while, for what must not happen. */
    public void idle() throws InterruptedException {
        // 20 rounds advance the looper by 1 s in all and sleep about 200 ms, long enough for an
        // unwanted event to show up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click only posts work, and idling the looper runs it before the caller checks
        // dialogs or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast, then clears it. */
    public void toast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Without the reset, a later call waiting for the same text would match this toast at
        // once.
        ShadowToast.reset();
    }

    public Intent installer() throws Exception {
        // Each call consumes one started intent and is null until an activity starts, so await
        // keeps pumping until the installer is launched.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    public void close() throws IOException {
        server.shutdown();
    }

    public void haveNewVersion() { events.append("new "); }

    public void haveDownLoadComplete() { events.append("downloaded "); }

    public void isInstalling() { events.append("installing "); }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // startsWith rather than equals, so a query string after the path still gets the APK.
        if (request.getPath().startsWith("/app.apk")) {
            return new MockResponse().setResponseCode(downloadCode).setBody("APK-BYTES-OF-THE-NEW-VERSION");
        }
        checks.incrementAndGet();
        return descriptor;
    }
}
