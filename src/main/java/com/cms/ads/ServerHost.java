/*
 * Static holder that the first resume sets through AdConfig; until then both getters return the
 * empty string. Host name and authority are the same value.
 */
package com.cms.ads;

import android.content.Context;

import com.privacylockapp.applocker.hidefileszone.R;

/**
 * Host and port of the CMS server, from the string resource cms_server.
 */
public class ServerHost {

    private static String host = "";

    public static void init(Context context) {
        host = context.getString(R.string.cms_server);
    }

    public static String getHostName() {
        return host;
    }

    public static String getAuthority() {
        return host;
    }
}
