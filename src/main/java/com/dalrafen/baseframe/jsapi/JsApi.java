/*
 * Lets a web page's JavaScript launch another installed app through that app's launch intent, and
 * destroy releases the held Context.
 */
package com.dalrafen.baseframe.jsapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class JsApi {

    private Context context;

    public JsApi(Context context) {
        this.context = context;
    }

    /**
     * 启动掌厨App
     */
    @JavascriptInterface
    public void startZhangChuApp() {
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage("com.gold.palm.kitchen");
            // If the package has no launch intent, the intent is null, and whatever startActivity
            // throws is swallowed so the JavaScript call returns quietly.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        this.context = null;
    }
}
