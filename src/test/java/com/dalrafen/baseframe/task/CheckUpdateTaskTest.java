/*
 * Drives CheckUpdateTask against an UpdateHost fixture. The host serves update answers through
 * offer and answer, records events, counts checks, and exposes the downloaded APK and the
 * installer intent. The tests cover the prompt and the remembered ignore, installs gated on
 * matching signatures, downloads that start without a prompt, the toast for each other outcome,
 * and stopping repeated checks. Each test gets a fresh host, which is closed afterwards.
 */
package com.dalrafen.baseframe.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.dalrafen.sdk.UpdateHost;
import com.dalrafen.sdk.util.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTaskTest {

    private UpdateHost host;

    @Before
    public void setUp() throws Exception {
        host = new UpdateHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Gives the installed package the signature 0a0b and registers the APK at host.apk() as an
     * archive of the same package signed with archiveSignature. Passing "0a0b" makes the
     * signatures match; any other value makes them differ.
     */
    private void signApk(String archiveSignature) {
        PackageManager pm = host.app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = host.app.getPackageName();
        archive.signatures = new Signature[]{new Signature(archiveSignature)};
        shadowOf(pm).setPackageArchiveInfo(host.apk().getAbsolutePath(), archive);
    }

    @Test
    public void optionalVersionPromptsAndAnIgnoredOneIsRemembered() throws Exception {
        host.offer(5, "no", "yes");
        new CheckUpdateTask(host.app, host.url(), host).run(true);
        AlertDialog prompt = host.await(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(prompt).getTitle().toString().contains("新厨房"));
        assertEquals("修复问题", shadowOf(prompt).getMessage().toString());
        // The negative button stores the offered version code 5 under versionCode. It reads back
        // as "5" because SPUtils keeps values as strings.
        host.click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("5", SPUtils.get(host.app, "versionCode", "-1"));

        // With 5 remembered, the same offer now ends in a toast instead of a prompt. With
        // canIgnore(false), the next task prompts again.
        new CheckUpdateTask(host.app, host.url(), host).run(true);
        host.toast("你已忽略本次版本升级");
        ShadowAlertDialog.reset();
        new CheckUpdateTask(host.app, host.url(), host).canIgnore(false).run(true);
        AlertDialog again = host.await(ShadowAlertDialog::getLatestAlertDialog);
        // AlertDialog keeps a button that was never set GONE, so this shows that setNegativeButton
        // was skipped.
        assertEquals(View.GONE, again.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The host records "new" once for each of the three checks, including the ignored one.
        assertEquals("new new new ", host.events.toString());
    }

    @Test
    public void updateInstallsOnlyAFileSignedLikeTheInstalledApp() throws Exception {
        signApk("0a0b");
        host.offer(5, "no", "yes");
        new CheckUpdateTask(host.app, host.url(), host).run(true);
        AlertDialog prompt = host.await(ShadowAlertDialog::getLatestAlertDialog);
        // The update button opens a progress dialog. Once the download passes the signature check,
        // the installer intent points at the saved APK with the package-archive type.
        host.click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent installer = host.installer();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(host.apk()), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("new downloaded installing ", host.events.toString());

        // The prompt is reused after the archive is re-signed differently. The mismatch now ends
        // in the download-failed toast, and no installer is started.
        signApk("0c0d");
        host.click(prompt, DialogInterface.BUTTON_POSITIVE);
        host.toast("下载新版本失败");
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // A 404 on the download also ends in that toast, and the progress dialog is no longer
        // showing.
        host.downloadCode = 404;
        host.click(prompt, DialogInterface.BUTTON_POSITIVE);
        host.toast("下载新版本失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedOrUnpromptedVersionsDownloadAtOnce() throws Exception {
        signApk("0a0b");
        host.offer(5, "no", "no");
        // With this offer and the fourth constructor argument true, run(false) downloads and
        // installs without a prompt, still under a progress dialog.
        new CheckUpdateTask(host.app, host.url(), host, true).run(false);
        assertEquals(Uri.fromFile(host.apk()), host.installer().getData());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Resetting clears the latest dialog, so the assertNull below proves that this second path
        // shows no dialog at all.
        ShadowDialog.reset();
        host.offer(5, "yes", "no");
        new CheckUpdateTask(host.app, host.url(), host).setIsAutoInstall(true).run(false);
        assertEquals(Uri.fromFile(host.apk()), host.installer().getData());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachOtherOutcomeToastsOnlyWhenAsked() throws Exception {
        // An offered version code of 0 ends in a toast. So does a body that is not JSON, and so
        // does a 404.
        host.offer(0, "no", "yes");
        new CheckUpdateTask(host.app, host.url()).run(true);
        host.toast("已是最新版本");
        host.answer(new MockResponse().setBody("<html>"));
        new CheckUpdateTask(host.app, host.url()).run(true);
        host.toast("获取服务器更新信息失败");
        host.answer(new MockResponse().setResponseCode(404));
        new CheckUpdateTask(host.app, host.url()).run(true);
        host.toast("获取服务器更新信息失败");
        // run(false) on a failing answer must show no toast. idle first lets its background work
        // finish.
        new CheckUpdateTask(host.app, host.url()).run(false);
        host.idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // With no active network, the check ends in the check-network toast.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new CheckUpdateTask(host.app, host.url()).run(true);
        host.toast("请检查网络");
        CheckUpdateTask repeated = new CheckUpdateTask(host.app, host.url());
        // run(true, 0, 50, ms) checks at once and then every 50 ms, so the network toast appears
        // at least twice before destroy stops it.
        repeated.run(true, 0, 50, TimeUnit.MILLISECONDS);
        host.toast("请检查网络");
        host.toast("请检查网络");
        repeated.destroy();
    }

    @Test
    public void repeatedChecksStopWhenTheTaskIsStopped() throws Exception {
        host.offer(0, "no", "no");
        CheckUpdateTask released = new CheckUpdateTask(host.app, host.url());
        released.run(false, 0, 50, TimeUnit.MILLISECONDS);
        // Waiting for at least three checks shows that the schedule repeats.
        host.await(() -> host.checks.get() >= 3);
        released.checkUpdateTaskRease();
        CheckUpdateTask destroyed = new CheckUpdateTask(host.app, host.url());
        destroyed.run(false, 0, 50, TimeUnit.MILLISECONDS);
        host.await(() -> host.checks.get() >= 6);
        destroyed.destroy();
        host.idle();
        // Once both tasks are stopped, two idle passes see the same count, so neither schedule
        // still fires.
        int checks = host.checks.get();
        host.idle();
        assertEquals(checks, host.checks.get());
    }
}
