/*
 * Finds the system's preferred HTTP proxy for a URL by calling a hidden platform method through
 * reflection.
 */
package com.drateria.diii.notify.download;

import android.content.Context;

import com.drateria.diii.dxbase.DeviceUtils;

import java.lang.reflect.Method;

import org.apache.http.HttpHost;

public class ProxyHelper {

    private static Method preferredHostMethod = null;

    static {
        // Runs once at class load; on any failure the method stays null.
        try {
            Class<?> proxyCls = ClassLoader.getSystemClassLoader().loadClass("android.net.Proxy");
            preferredHostMethod =
                    proxyCls.getDeclaredMethod("getPreferredHttpHost", Context.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final HttpHost getPreferredProxy(Context context, String url) {
        if (!DeviceUtils.isProxySupported()) {
            return null;
        }
        // Without the method, or when the call throws, the result falls through to null.
        if (preferredHostMethod != null) {
            try {
                // The method is static, so it is invoked with a null receiver.
                return ((HttpHost) preferredHostMethod.invoke(null, context, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
