/*
 * Polls a mail account on a repeating alarm and hands the account settings to DownloadMailsTask. A
 * START intent schedules an alarm that keeps sending ADD intents back to this same service, and a
 * STOP intent cancels it. Each ADD first checks the quiet hours stored in the settings file and
 * then reads the account settings for a fetch. Successful registration also starts the alarm when
 * the is-active setting is on. View events from the notification can delete events or ask for an
 * immediate fetch. The settings are reloaded on each entry point, while the alarm interval is read
 * only once, in onCreate.
 */
package de.belredor.liveware.extension.imapnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleExtensionService extends ExtensionService {
    public static final String EXTENSION_KEY = "de.belredor.liveware.extension.imapnotificationpro.key";
    public static final String EXTENSION_SPECIFIC_ID = "EXTENSION_SPECIFIC_ID_IMAP_NOTIFICATION";
    public static final String INTENT_ACTION_START = "de.belredor.liveware.extension.imapnotificationpro.action.start";
    public static final String INTENT_ACTION_STOP = "de.belredor.liveware.extension.imapnotificationpro.action.stop";
    public static final String LOG_TAG = "ImapNotificationExtensionPro";
    public static final String PREFS_NAME = "imapnotificationtemp.preferences";
    public static final String PREFS_SETTINGS_NAME = "imapnotification.preferences";
    private static final String INTENT_ACTION_ADD = "de.belredor.liveware.extension.imapnotificationpro.action.add";
    static final int notificationID = 1988;
    /**
     * Repeat interval of the alarm in milliseconds. It is set only in onCreate, so startAddData
     * and resetRefreshing use the value read when the service was created.
     */
    private long intervalcust;
    /**
     * Set by the START and STOP intents and read by resetRefreshing. It lives only as long as this
     * service instance.
     */
    private boolean isRefreshStarted;
    private SharedPreferences prefs;
    private PreferenceManager prefsManager;

    /**
     * Create SampleExtensionService
     */
    public SampleExtensionService() {
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        // MODE_MULTI_PROCESS reloads the file from disk here instead of taking a cached copy.
        this.prefs = getSharedPreferences(PREFS_SETTINGS_NAME, MODE_MULTI_PROCESS);

        //Get custom interval duration
        intervalcust = Long.parseLong(prefs.getString(getString(R.string.preference_key_interval), "15"));
        // The setting holds minutes, so the default "15" becomes 15 * 60000 = 900000 ms. A value
        // that is not a number makes Long.parseLong throw, and the service fails in onCreate.
        intervalcust *= (1000*60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reload the settings before handling any intent, so changes written by the preference
        // screen in another process are seen.
        this.prefs = getSharedPreferences(PREFS_SETTINGS_NAME, MODE_MULTI_PROCESS);

        // The base class handles the intent first, and its return value is passed back unchanged
        // whatever branch runs below.
        int retVal = super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            if (INTENT_ACTION_START.equals(intent.getAction())) {
                Log.d(LOG_TAG, "onStart action: INTENT_ACTION_START");
                startAddData();
                stopSelfCheck();
                isRefreshStarted = true;
            } else if (INTENT_ACTION_STOP.equals(intent.getAction())) {
                Log.d(LOG_TAG, "onStart action: INTENT_ACTION_STOP");
                stopAddData();
                stopSelfCheck();
                isRefreshStarted = false;
            } else if (INTENT_ACTION_ADD.equals(intent.getAction())) {
                Log.d(LOG_TAG, "onStart action: INTENT_ACTION_ADD");

                //Check quiet intervals
                String currentTimeString = new SimpleDateFormat("H").format(new Date());
                // The "H" pattern gives the local hour of the day as 0 to 23, with no leading
                // zero, so it parses as an int.
                boolean isquiet = false;
                String quietfrom = prefs.getString(getString(R.string.preference_key_quietfrom), "0");
                String quietuntil = prefs.getString(getString(R.string.preference_key_quietuntil), "0");
                // Equal bounds, including both defaults "0", mean no quiet time at all.
                if (Integer.parseInt(quietfrom) != Integer.parseInt(quietuntil)) {
                    //Not quiet if quiet from equals quiet until, but enter only if differing values
                    if (Integer.parseInt(quietfrom) < Integer.parseInt(quietuntil)) { //Normal case, d.h. quiet von 3-5
                        // Both bounds are exclusive. Worked example: with 3 to 5, only hour 4
                        // counts as quiet, and hours 3 and 5 still fetch.
                        if (Integer.parseInt(currentTimeString) > Integer.parseInt(quietfrom) && Integer.parseInt(currentTimeString) < Integer.parseInt(quietuntil)) {
                            isquiet = true;
                        }
                    } else { //Krasser Fall, d.h. quiet von 22-3
                        // The window wraps past midnight. Worked example: with 22 to 3, hours 23,
                        // 0, 1 and 2 are quiet. The <= 23 and >= 0 checks always hold for an "H"
                        // hour.
                        if ((Integer.parseInt(currentTimeString) > Integer.parseInt(quietfrom) && Integer.parseInt(currentTimeString) <= 23) || (Integer.parseInt(currentTimeString) < Integer.parseInt(quietuntil) && Integer.parseInt(currentTimeString) >= 0)) {
                            isquiet = true;
                        }
                    }
                }

                // During quiet hours no fetch starts, but the alarm keeps firing, and
                // stopSelfCheck still runs below.
                if (!isquiet) {

                    //Test for account 1
                    String host = prefs.getString(getString(R.string.preference_key_host), "");
                    String user = prefs.getString(getString(R.string.preference_key_username), "");
                    Log.d(LOG_TAG, "before RUNNING THREAD FOR ACCOUNT 1 - host:" + host + " user:" + user);
                    // Only the account stored under the unsuffixed keys is checked, and only when
                    // both host and user are set.
                    if (!host.isEmpty() && !user.isEmpty()) {
                        Log.d(LOG_TAG, "RUNNING THREAD FOR ACCOUNT 1");
                        //Run thread to check for new mail
                        // An empty AccountId makes addData read the unsuffixed preference keys.
                        addData("");
                    }
                }
                stopSelfCheck();
            }
        }

        return retVal;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new SampleRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    public void resetRefreshing() {
        // Cancels the alarm and schedules it again, so the next firing happens at once. It does
        // nothing unless a START intent was handled by this instance.
        if (isRefreshStarted) {
            stopAddData();
            stopSelfCheck();

            startAddData();
            stopSelfCheck();
        }
    }

    private void startAddData() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, SampleExtensionService.class);
        i.setAction(INTENT_ACTION_ADD);
        // Request code 0, flags 0 and the same explicit ADD intent match the PendingIntent built
        // in stopAddData, so that cancel finds this alarm. Calling setRepeating again with a
        // matching PendingIntent replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        // The first firing is now, then one every intervalcust ms. The elapsed-realtime wakeup
        // type wakes the device and ignores changes to the wall clock.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                intervalcust,
                pi);
    }

    private void stopAddData() {
        stopForeground(true);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent i = new Intent(this, SampleExtensionService.class);
        i.setAction(INTENT_ACTION_ADD);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        // Cancel matches by intent equality (action and component), so a fresh PendingIntent built
        // the same way is enough.
        am.cancel(pi);

    }

    /**
     * AccountId is added to the end of every preference key, so "" reads the base keys and another
     * suffix would read a second set of keys.
     */
    private void addData(String AccountId) {
        Log.d(LOG_TAG, "addData: " + AccountId);


        //Fetch Data
        boolean ssl = prefs.getBoolean(getString(R.string.preference_key_ssl) + AccountId, false);
        boolean tls = prefs.getBoolean(getString(R.string.preference_key_tls) + AccountId, false);
        String protocol = prefs.getString(getString(R.string.preference_key_protocol) + AccountId, "");
        String host = prefs.getString(getString(R.string.preference_key_host) + AccountId, "");
        String port = prefs.getString(getString(R.string.preference_key_port) + AccountId, "");

        String user = prefs.getString(getString(R.string.preference_key_username) + AccountId, "");
        String pass = prefs.getString(getString(R.string.preference_key_pw) + AccountId, "");

        // When no folder is stored, the fetch uses "INBOX".
        String folder = prefs.getString(getString(R.string.preference_key_folders) + AccountId, "INBOX");

        boolean filterUnseenFlag = prefs.getBoolean(getString(R.string.preference_key_filter_seen) + AccountId, false);

        // The empty string means no filter. When filtering is on, the IMAP system flag \Seen is
        // passed.
        String filterFlag = "";
        if (filterUnseenFlag) {
            filterFlag = "\\Seen";
        }

        //Start new fetch task
        DownloadMailsTask fetchMailTask = new DownloadMailsTask(this);
        // All ten values are passed as strings in this fixed order, and the booleans become "true"
        // or "false".
        fetchMailTask.execute(AccountId, Boolean.toString(ssl), Boolean.toString(tls), protocol, host, port, user, pass, folder, filterFlag /* Filter */);

    }

    @Override
    protected void onViewEvent(Intent intent) {
        String action = intent.getStringExtra("action");
        // -1 stands in when the event_id extra is missing, and it is then used in the delete
        // selection as it is.
        int eventId = intent.getIntExtra("event_id", -1);
        if ("action_1".equals(action)) {
            NotificationUtil.deleteEvents(this, "_id = "
                    + eventId, null);
        }
        if ("action_2".equals(action)) {
            NotificationUtil.deleteAllEvents(this);
        }
        // Unlike the alarm path, this fetch ignores quiet hours.
        if ("action_3".equals(action)) {
            //Refresh when clicking on reply
            this.prefs = getSharedPreferences(PREFS_SETTINGS_NAME, MODE_MULTI_PROCESS);

            String host = prefs.getString(getString(R.string.preference_key_host), "");
            String user = prefs.getString(getString(R.string.preference_key_username), "");
            if (!host.isEmpty() && !user.isEmpty()) {
                addData("");
            }
        }
    }

    @Override
    protected void onRefreshRequest() {
    }

    public void doAction1(int eventId) {
        // Looks up one notification event by its _id and shows its display name and message in a
        // toast. When no row matches, the toast shows empty name and message. Query failures of
        // the three caught kinds are only logged, and the finally block closes the cursor on every
        // path.
        Log.d(LOG_TAG, "doAction1 event id: " + eventId);
        Cursor cursor = null;
        try {
            String name = "";
            String message = "";
            cursor = getContentResolver().query(Notification.Event.URI, null,
                    "_id = " + eventId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor
                        .getColumnIndex("display_name");
                int messageIndex = cursor
                        .getColumnIndex("message");
                name = cursor.getString(nameIndex);
                message = cursor.getString(messageIndex);
            }
            String toastMessage = getText(R.string.action_event_1) + ", Event: "
                    + eventId + ", Name: " + name + ", Message: " + message;
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG)
                    .show();
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed to query event", e);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Failed to query event", e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Failed to query event", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onRegisterResult(boolean result) {
        super.onRegisterResult(result);
        Log.d(LOG_TAG, "onRegisterResult");
        if (result) {
            this.prefs = getSharedPreferences(PREFS_SETTINGS_NAME, MODE_MULTI_PROCESS);
            boolean isActive = prefs.getBoolean(getString(R.string.preference_key_is_active),false);
            if(isActive){
                startAddData();
            }
        }
    }
}
