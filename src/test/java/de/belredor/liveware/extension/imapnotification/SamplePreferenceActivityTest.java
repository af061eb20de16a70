/*
 * Builds the settings screen with Robolectric and uses it the way a person would: clicking
 * entries, picking list items and typing into text dialogs. The main looper is drained after each
 * step so that dialogs and posted results appear. Assertions read entry summaries, values and
 * enabled states, the latest dialog or toast, and the intents the screen starts. Some tests
 * connect to the GreenMail server to check the connection test and the folder list. Two run
 * AsyncTasks inline to see the saved mail position being reset.
 */
package de.belredor.liveware.extension.imapnotification;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.sonyericsson.extras.liveware.aef.notification.HostNotificationProvider;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as Robolectric builds it, used through its entries and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SamplePreferenceActivityTest {
    @Rule
    public MailServer server = new MailServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SamplePreferenceActivity> controller;
    private SamplePreferenceActivity screen;

    /**
     * The history extra decides whether the clear entry exists: with false it is absent, with true
     * it is present.
     */
    private void open(boolean history) {
        controller = Robolectric.buildActivity(SamplePreferenceActivity.class, new Intent(app,
                SamplePreferenceActivity.class).putExtra(ExtensionUtils.EXTRA_SUPPORTS_HISTORY, history)).setup();
        screen = controller.get();
    }

    private Preference pref(String key) {
        return screen.findPreference(key);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick needs the preference screen as its parent. idle() runs before the latest dialog
     * is read, so any work the click posted has had its turn.
     */
    private AlertDialog click(String key) {
        pref(key).performClick(screen.getPreferenceScreen());
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks one row of the list dialog the entry opens. For protocol, index 0 enables the
     * IMAP-only entries and index 1 disables them.
     */
    private void choose(String key, int index) {
        shadowOf(click(key)).clickOnItem(index);
        idle();
    }

    /**
     * The text goes into the preference's own edit field while its dialog is open, and the
     * positive button then saves it as a person would.
     */
    private void enter(String key, String text) {
        AlertDialog dialog = click(key);
        ((EditTextPreference) pref(key)).getEditText().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String shown(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    private String nextServiceAction() {
        return shadowOf(app).getNextStartedService().getAction();
    }

    @Test
    public void opensWithSummariesAndStopsTheService() {
        MailServer.saveAccount(app, "imaps", 3143);
        open(false);
        // Opening the screen first sends the stop action to the service.
        assertEquals(SampleExtensionService.INTENT_ACTION_STOP, nextServiceAction());
        assertEquals("imaps", pref("protocol").getSummary());
        assertEquals("localhost", pref("host").getSummary());
        // "15" and "00:00" appear although saveAccount stored neither an interval nor quiet hours,
        // so they are the screen's defaults.
        assertEquals("15", pref("interval").getSummary());
        assertEquals("00:00", pref("quietfrom").getSummary());
        // The password summary is asterisks rather than the saved "secret".
        assertEquals("******", pref("pw").getSummary());
        assertNull(pref("clear"));
        open(true);
        assertNotNull(pref("clear"));
    }

    @Test
    public void presetFillsTheAccountAndIsReset() {
        open(false);
        // Picking preset 0 must overwrite every account field at once, and the presets value
        // returns to "" afterwards.
        choose("presets", 0);
        assertEquals("imaps", ((ListPreference) pref("protocol")).getValue());
        assertEquals("imap.gmail.com", pref("host").getSummary());
        assertEquals("993", pref("port").getSummary());
        assertTrue(((CheckBoxPreference) pref("ssl")).isChecked());
        assertFalse(((CheckBoxPreference) pref("tls")).isChecked());
        assertEquals("INBOX", ((ListPreference) pref("folders")).getValue());
        assertEquals("", ((ListPreference) pref("presets")).getValue());
    }

    @Test
    public void testConnectionShowsWhetherEachStepWorked() throws Exception {
        server.put("x", "y");
        MailServer.saveAccount(app, "imaps", 3143);
        open(false);
        assertEquals("Info: Everything seems to work", shown(click("test")));
        enter("pw", "wrong");
        // A wrong password fails at login, and the IMAP message adds the server's reply after
        // "Server reports: ".
        assertTrue(shown(click("test")).startsWith("Error: Login failed.\nServer reports: "));
        enter("port", "3999");
        String refused = shown(click("test"));
        // Nothing listens on 3999, so connecting fails. The message must not contain the word
        // "null" anywhere.
        assertTrue(refused, refused.startsWith("Error: Connect failed\n") && !refused.contains("null"));
        // Item 1 is POP3, moved here to GreenMail's POP3 port. The password is still "wrong", and
        // this login failure carries no server text after the newline.
        choose("protocol", 1);
        enter("port", "3110");
        assertEquals("Error: Login failed.\n", shown(click("test")));
        enter("pw", MailServer.PASSWORD);
        assertEquals("Info: Everything seems to work", shown(click("test")));
    }

    @Test
    public void folderListOffersTheServersFoldersOrInbox() throws Exception {
        server.put("Work", "report", "text", "text/plain", false);
        MailServer.saveAccount(app, "imaps", 3143);
        open(false);
        click("folders");
        // Opening the list fills its entries from the server's folders. When the port reaches no
        // server, only INBOX is offered.
        assertEquals(List.of("INBOX", "Work"), List.of(((ListPreference) pref("folders")).getEntries()));
        enter("port", "3999");
        click("folders");
        assertEquals(List.of("INBOX"), List.of(((ListPreference) pref("folders")).getEntries()));
    }

    @Test
    public void pop3DisablesFolderAndSeenFilter() {
        open(false);
        choose("protocol", 1);
        // POP3 has no folders and no seen flags, so both entries are disabled; choosing IMAP again
        // enables them.
        assertFalse(pref("folders").isEnabled() || pref("filter_seen").isEnabled());
        choose("protocol", 0);
        assertTrue(pref("folders").isEnabled() && pref("filter_seen").isEnabled());
    }

    @Test
    public void hostFolderAndClearResetTheAccountState() throws Exception {
        server.put("Work", "report", "text", "text/plain", false);
        MailServer.saveAccount(app, "imaps", 3143);
        SharedPreferences state = app.getSharedPreferences(Imap.PREFS_NAME, Context.MODE_PRIVATE);
        File uidls = new File(app.getFilesDir(), "seenUidls.txt");
        open(true);
        // From here on, AsyncTasks run inline, so the reset each change starts is finished before
        // the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each change must reset the saved IMAP message id from 7 to 0 and delete seenUidls.txt: a
        // host entry (even with the same "localhost"), picking folder 1, and confirming clear.
        for (Runnable change : new Runnable[] {() -> enter("host", "localhost"), () -> choose("folders", 1),
                () -> click("clear").getButton(DialogInterface.BUTTON_POSITIVE).performClick()}) {
            state.edit().putInt("imapnotifier.lastmessage.messageid", 7).commit();
            assertTrue(uidls.createNewFile());
            change.run();
            idle();
            assertEquals(0, state.getInt("imapnotifier.lastmessage.messageid", -1));
            assertFalse(uidls.exists());
        }
    }

    @Test
    public void readMeShowsItsText() {
        open(false);
        // The dialog's title is "Read me", and its message is the resource text for that entry.
        assertEquals("Read me: " + app.getString(R.string.preference_option_read_me_txt), shown(click("read_me")));
    }

    @Test
    public void clearDeletesTheEventsAtTheHost() {
        // Registers this extension's source with the host's provider first, so the clear action
        // has an event of its own to delete.
        Robolectric.setupContentProvider(HostNotificationProvider.class, Notification.AUTHORITY);
        Robolectric.buildService(SampleExtensionService.class,
                new Intent(Notification.ACTION_REGISTER_REQUEST)).create().startCommand(0, 1);
        ContentValues event = new ContentValues();
        event.put("sourceId", NotificationUtil.getSourceId(app, SampleExtensionService.EXTENSION_SPECIFIC_ID));
        app.getContentResolver().insert(Notification.Event.URI, event);
        open(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click("clear").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Events cleared", ShadowToast.getTextOfLatestToast());
        // deleteAllEvents returns the number of rows it removed; 0 shows the clear had already
        // deleted the inserted event.
        assertEquals(0, NotificationUtil.deleteAllEvents(app));
    }

    @Test
    public void getProAndUninstallSendTheirIntents() {
        open(false);
        click("getpro");
        Intent market = shadowOf(screen).getNextStartedActivity();
        // The market link names the pro package, while uninstall targets this app's own package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=de.belredor.liveware.extension.imapnotificationpro",
                market.getAction() + " " + market.getData());
        click("deinstall");
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:de.belredor.liveware.extension.imapnotification",
                delete.getAction() + " " + delete.getData());
    }

    @Test
    public void leavingTheScreenStartsTheServiceWhenActive() {
        open(false);
        // Consumes the stop action sent on opening, so the next started service is the one sent on
        // leaving.
        nextServiceAction();
        // The click turns is_active on, so destroying the screen must then start the service with
        // the start action.
        click("is_active");
        controller.pause().stop().destroy();
        assertEquals(SampleExtensionService.INTENT_ACTION_START, nextServiceAction());
    }
}
