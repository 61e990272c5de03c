package com.dalrafen.sdk.util;

import java.lang.reflect.Method;

public class YunOs {

    /**
     * The YunOS version from the system properties. Empty, or null when they can't be read, on a
     * device that does not run YunOS.
     */
    public static String getYunOSVersion() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, "ro.yunos.version");
        } catch (Exception e) {
            LogUtils.d("getYunOSVersion: " + e);
            return null;
        }
    }
}
