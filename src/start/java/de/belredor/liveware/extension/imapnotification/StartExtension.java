/*
 * Runs the extension once under Robolectric the way the host would start it, and prints the
 * outcome to standard output instead of asserting anything. The host's notification provider is
 * installed first, so the registration has a place to be written. The register broadcast then
 * passes through the extension's receiver, and the service start that the receiver queues is
 * replayed by hand. After that the settings screen is built with history support. Its preference
 * tree is printed, followed by every row of the host's extension and source tables.
 */
package de.belredor.liveware.extension.imapnotification;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.sonyericsson.extras.liveware.aef.notification.HostNotificationProvider;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the extension as the host does, with Robolectric as Android: the host's provider is
 * installed, the host's registration request goes to the extension, and the host opens the
 * configuration screen. Prints what the screen shows and what the host holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExtension {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // This must come before the broadcast; otherwise the rows the service writes would find no
        // provider for Notification.AUTHORITY.
        Robolectric.setupContentProvider(HostNotificationProvider.class, Notification.AUTHORITY);

        app.sendBroadcast(new Intent(Notification.ACTION_REGISTER_REQUEST).setPackage(app.getPackageName()));
        // Broadcasts are queued on the main looper. Idling it lets ExtensionReceiver run, and its
        // startService call is then recorded for the next line to pick up.
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records started services and does not run them, so the service is built
        // with the recorded intent and given one start command here.
        Robolectric.buildService(SampleExtensionService.class, started).create().startCommand(0, 1);

        // With the history extra set to true, the screen also shows its clear entry.
        Intent open = new Intent(app, SamplePreferenceActivity.class)
                .putExtra(ExtensionUtils.EXTRA_SUPPORTS_HISTORY, true);
        ActivityController<SamplePreferenceActivity> screen =
                Robolectric.buildActivity(SamplePreferenceActivity.class, open).setup();
        System.out.println("== " + screen.get().getTitle());
        print(screen.get().getPreferenceScreen(), "");

        for (String table : new String[] {"extension", "source"}) {
            System.out.println("== Host " + table);
            try (Cursor cursor = app.getContentResolver().query(
                    Notification.BASE_URI.buildUpon().appendPath(table).build(), null, null, null, null)) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        System.out.println("  " + cursor.getColumnName(i) + ": " + cursor.getString(i));
                    }
                }
            }
        }
        // Runs the rest of the screen's lifecycle, so the work the screen does on leaving also
        // happens before the test ends.
        screen.pause().stop().destroy();
    }

    /**
     * Walks the tree depth-first and indents each nested group by two more spaces. A summary is
     * printed in brackets only when it is not null. Only leaf entries are marked "(disabled)".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() == null
                    ? "" : " [" + preference.getSummary() + "]"));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            } else if (!preference.isEnabled()) {
                System.out.println(indent + "  (disabled)");
            }
        }
    }
}
