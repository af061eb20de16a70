/*
 * Stand-in for the host SDK's extension utilities.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExtensionUtils {
    /** Set by the host on the intent that opens the configuration screen. */
    public static final String EXTRA_SUPPORTS_HISTORY = "supports_history";

    /** The android.resource URI of one of the extension's resources. */
    public static String getUriString(Context context, int resourceId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(Integer.toString(resourceId))
                .toString();
    }

    public static boolean supportsHistory(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_SUPPORTS_HISTORY, false);
    }
}
