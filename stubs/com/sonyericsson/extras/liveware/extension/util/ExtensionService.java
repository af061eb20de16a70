/*
 * Stand-in for the host SDK's extension service. It takes the host's intents in onStartCommand:
 * a registration request registers the extension and its sources with the host's notification
 * provider, a view event and a refresh request go to their callbacks.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public abstract class ExtensionService extends Service {
    private final String mExtensionKey;

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (Notification.ACTION_REGISTER_REQUEST.equals(action)) {
            // Registration runs here, on the thread that delivers the start command, before
            // onStartCommand returns, while the SDK runs it on a background task and reports the
            // result later.
            onRegisterResult(register());
        } else if (Notification.ACTION_VIEW_EVENT.equals(action)) {
            onViewEvent(intent);
        } else if (Notification.ACTION_REFRESH_REQUEST.equals(action)) {
            onRefreshRequest();
        }
        return START_NOT_STICKY;
    }

    /** Writes the extension's row and its sources' rows, replacing earlier ones. */
    private boolean register() {
        RegistrationInformation information = getRegistrationInformation();
        ContentResolver resolver = getContentResolver();
        String[] packageArg = {getPackageName()};
        try {
            ContentValues extension = information.getExtensionRegistrationConfiguration();
            extension.put("packageName", getPackageName());
            extension.put("extension_key", mExtensionKey);
            if (resolver.update(Notification.Extension.URI, extension, "packageName = ?",
                    packageArg) == 0) {
                resolver.insert(Notification.Extension.URI, extension);
            }
            for (ContentValues source : information.getSourceRegistrationConfigurations()) {
                source.put("packageName", getPackageName());
                if (resolver.update(Notification.Source.URI, source,
                        "packageName = ? AND extension_specific_id = ?", new String[] {
                        getPackageName(), source.getAsString("extension_specific_id")}) == 0) {
                    resolver.insert(Notification.Source.URI, source);
                }
            }
            return true;
        } catch (SQLException | SecurityException | IllegalArgumentException e) {
            Log.e("ExtensionService", "Registration failed", e);
            return false;
        }
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    public void onRegisterResult(boolean result) {
    }

    protected void onViewEvent(Intent intent) {
    }

    protected void onRefreshRequest() {
    }

    /** Stops the service unless it is to keep running. */
    protected void stopSelfCheck() {
        if (!keepRunningWhenConnected()) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
