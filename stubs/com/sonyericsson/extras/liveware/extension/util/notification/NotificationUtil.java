/*
 * Stand-in for the host SDK's notification utilities: reads and deletes the extension's own
 * sources and events at the host's notification provider.
 */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

public class NotificationUtil {

    /** The host's id of the extension's source, or -1 when it is not registered. */
    public static long getSourceId(Context context, String extensionSpecificId) {
        try (Cursor cursor = context.getContentResolver().query(Notification.Source.URI,
                new String[] {"_id"}, "packageName = ? AND extension_specific_id = ?",
                new String[] {context.getPackageName(), extensionSpecificId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } catch (SQLException | SecurityException | IllegalArgumentException e) {
            return -1;
        }
    }

    /** Deletes the extension's events that match where; returns their count, -1 on failure. */
    public static int deleteEvents(Context context, String where, String[] selectionArgs) {
        String selection = "sourceId IN (SELECT _id FROM source WHERE packageName = ?)"
                + (where == null ? "" : " AND (" + where + ")");
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = context.getPackageName();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        try {
            return context.getContentResolver().delete(Notification.Event.URI, selection, args);
        } catch (SQLException | SecurityException | IllegalArgumentException e) {
            return -1;
        }
    }

    public static int deleteAllEvents(Context context) {
        return deleteEvents(context, null, null);
    }
}
