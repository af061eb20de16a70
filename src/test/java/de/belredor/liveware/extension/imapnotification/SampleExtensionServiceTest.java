/*
 * Drives SampleExtensionService through the entry points the host and the alarm use. These are
 * start commands carrying an action, and host broadcasts that reach the service through
 * ExtensionReceiver. Each test installs the host's notification provider and makes AsyncTask work
 * run inline, so a mail check finishes within the start call. Results are read back as event rows
 * from the provider, as scheduled alarms, and as toasts.
 */
package de.belredor.liveware.extension.imapnotification;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.sonyericsson.extras.liveware.aef.notification.HostNotificationProvider;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service as the host and the alarm start it, against the host stand-in and a mail server. */
@RunWith(RobolectricTestRunner.class)
public class SampleExtensionServiceTest {
    /**
     * The action of the intent the check alarm fires. Starting the service with it runs one mail
     * check.
     */
    private static final String ADD = "de.belredor.liveware.extension.imapnotificationpro.action.add";

    @Rule
    public MailServer server = new MailServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(SampleExtensionService.PREFS_SETTINGS_NAME, Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(HostNotificationProvider.class, Notification.AUTHORITY);
        // Runs each AsyncTask body on the calling thread. A mail check started by the service has
        // therefore written its events once the looper idle that follows returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the service, calls onCreate and a single start with start id 1, then drains the main
     * looper so anything the start posted also runs.
     */
    private static SampleExtensionService run(Intent intent) {
        SampleExtensionService service = Robolectric.buildService(SampleExtensionService.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Sends the host's intent to the extension's receiver and runs the service start it makes. */
    private void host(Intent intent) {
        // The package restriction limits delivery to this app's receivers, which forward the
        // intent to the service.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        run(shadowOf(app).getNextStartedService());
    }

    private SampleExtensionService start(String action) {
        return run(new Intent(app, SampleExtensionService.class).setAction(action));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Returns rows in insertion order by _id, each as title|message|display_name|sourceId. The
     * message is trimmed, so trailing line breaks in mail bodies do not matter.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Notification.Event.URI,
                new String[] {"title", "message", "display_name", "sourceId"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0) + "|" + cursor.getString(1).trim() + "|"
                        + cursor.getString(2) + "|" + cursor.getLong(3));
            }
        }
        return events;
    }

    private long register() {
        host(new Intent(Notification.ACTION_REGISTER_REQUEST));
        // Finds the source by the id used at registration; -1 means no source was registered.
        return NotificationUtil.getSourceId(app, SampleExtensionService.EXTENSION_SPECIFIC_ID);
    }

    @Test
    public void registrationRegistersTheSourceAndSchedulesTheCheckWhenActive() {
        assertNotEquals(-1, register());
        // With is_active unset, registering schedules no alarm. After it is set, the same
        // registration schedules the check alarm.
        assertNull(alarms().peekNextScheduledAlarm());
        prefs.edit().putBoolean("is_active", true).commit();
        register();
        assertEquals(ADD, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void startSchedulesTheRepeatingCheckAndStopCancelsIt() {
        prefs.edit().putString("interval", "5").commit();
        SampleExtensionService service = start(SampleExtensionService.INTENT_ACTION_START);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The interval is read in minutes: "5" gives 5 * 60000 = 300000 ms between checks.
        assertEquals(5 * 60000, alarm.getIntervalMs());
        assertEquals(ADD, shadowOf(alarm.operation).getSavedIntent().getAction());
        // After resetRefreshing, exactly one alarm must be scheduled, so rescheduling must not add
        // a second one.
        service.resetRefreshing();
        assertEquals(1, alarms().getScheduledAlarms().size());
        start(SampleExtensionService.INTENT_ACTION_STOP);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void mailCheckPostsNewMailOutsideTheQuietHours() throws Exception {
        long sourceId = register();
        MailServer.saveAccount(app, "imaps", 3143);
        server.send("Hello", "Mail body");
        // The quiet hours span the current hour. At hour 14 they run from 13 to 15, and at hour 0
        // the modulo gives 23 to 1.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.edit().putString("quietfrom", Integer.toString((hour + 23) % 24))
                .putString("quietuntil", Integer.toString((hour + 1) % 24)).commit();
        start(ADD);
        // Inside the quiet hours, the check posts nothing.
        assertEquals(List.of(), events());
        // From "0" until "0" is expected to mean no quiet time. The mail held back above is still
        // posted, so the quiet check must not have used it up.
        prefs.edit().putString("quietfrom", "0").putString("quietuntil", "0").commit();
        start(ADD);
        // The title joins sender and subject with ": ", and display_name carries the account's
        // user name.
        assertEquals(List.of("sender@localhost: Hello|Mail body|" + MailServer.USER + "|" + sourceId), events());
    }

    @Test
    public void viewEventActionsDeleteOneDeleteAllAndCheckMail() throws Exception {
        register();
        MailServer.saveAccount(app, "pop3", 3110);
        server.put("first", "1");
        Intent view = new Intent(Notification.ACTION_VIEW_EVENT);
        // action_3 runs a mail check. On a new POP3 account the first check gives the
        // "Information: New" event, and the second posts only "second".
        host(view.putExtra("action", "action_3"));
        server.put("second", "2");
        // The same intent is reused; putExtra replaces "action" each time, and from the delete
        // step on, event_id stays set.
        host(view.putExtra("action", "action_3"));
        assertEquals(List.of("Information: New", "sender@localhost: second"),
                List.of(events().get(0).split("\\|")[0], events().get(1).split("\\|")[0]));
        // action_1 removes the event with the given event_id, one of the two rows in the new
        // provider.
        host(view.putExtra("action", "action_1").putExtra("event_id", 1));
        assertEquals(1, events().size());
        // action_2 removes every remaining event.
        host(view.putExtra("action", "action_2"));
        assertEquals(List.of(), events());
    }

    @Test
    public void doAction1ToastsTheEventFromTheHost() {
        long sourceId = register();
        ContentValues event = new ContentValues();
        event.put("sourceId", sourceId);
        event.put("display_name", "Ann");
        event.put("message", "Hi there");
        long id = ContentUris.parseId(app.getContentResolver().insert(Notification.Event.URI, event));
        // The service object is only needed to call doAction1, so it is started with the stop
        // action. The toast text is built from the host's stored row for that id.
        start(SampleExtensionService.INTENT_ACTION_STOP).doAction1((int) id);
        assertEquals("Delete, Event: " + id + ", Name: Ann, Message: Hi there", ShadowToast.getTextOfLatestToast());
    }
}
