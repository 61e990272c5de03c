/*
 * Checks that startZhangChuApp starts nothing while com.gold.palm.kitchen is absent. Once the
 * shadow package manager knows an activity of that package with a MAIN/LAUNCHER filter, the call
 * must launch exactly that activity.
 */
package com.dalrafen.baseframe.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class JsApiTest {

    @Test
    public void startsTheKitchenAppOnlyWhenInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        new JsApi(app).startZhangChuApp();
        // With the package missing, no activity is recorded as started and the call does not
        // throw.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName main = new ComponentName("com.gold.palm.kitchen", "com.gold.palm.kitchen.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter marks the activity as the package's launcher entry. The
        // started intent must then name exactly this component.
        pm.addIntentFilterForActivity(main, launcher);

        new JsApi(app).startZhangChuApp();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
