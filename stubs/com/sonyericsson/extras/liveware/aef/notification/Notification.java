/*
 * Stand-in for the smartwatch host's notification API (the host SDK is not served by any
 * registry): the content URIs of the host's notification provider and the intent actions the
 * host sends to an extension.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

public class Notification {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final String ACTION_REGISTER_REQUEST = "com.sonyericsson.extras.liveware.aef.registration.REGISTER_REQUEST";
    public static final String ACTION_VIEW_EVENT = AUTHORITY + ".VIEW_EVENT";
    public static final String ACTION_REFRESH_REQUEST = AUTHORITY + ".REFRESH_REQUEST";

    public static class Extension {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "extension");
    }

    public static class Source {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "source");
    }

    public static class Event {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "event");
    }
}
