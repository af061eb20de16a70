/*
 * Provides the settings screen for a mail notification extension, storing every option in one
 * shared preferences file that is opened in multi-process mode. On create it stops the background
 * service, loads the preference layout and wires click and change listeners, and on destroy it
 * starts or stops that service depending on the "is active" checkbox. The folder list and the
 * connection test build Pop or Imap objects from the current settings, and host or folder changes
 * reset the stored last-message state. While the screen is resumed, every stored change is sent to
 * updatePrefSummary, and choosing a preset fills in the server fields through updatePresets.
 */
package de.belredor.liveware.extension.imapnotification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import java.io.File;

/**
 * Sample Extension Preferences.
 */
public class SamplePreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Fills the folder list each time it is clicked, using the stored connection settings. For
	 * "pop3" no folders are fetched, so the list stays empty unless an error occurred. For any
	 * other protocol the Imap folder names serve as both labels and values.
	 */
	private DynamicListPreference.DynamicListPreferenceOnClickListener onClickListener_mylist = new DynamicListPreference.DynamicListPreferenceOnClickListener() {

	    @Override
	    public void onClick(DynamicListPreference preference) {
	    	// DynamicListPreference can be assigned to ListPreference here, so the entry setters
	    	// below act on the clicked preference itself.
	    	ListPreference pref = preference;
	    	
	    	String protocol = getPreference().getString(getString(R.string.preference_key_protocol), "");
	    	String host = getPreference().getString(getString(R.string.preference_key_host), "");
	    	String port = getPreference().getString(getString(R.string.preference_key_port), "");
	    	String user = getPreference().getString(getString(R.string.preference_key_username), "");
	    	String pass = getPreference().getString(getString(R.string.preference_key_pw), "");
	    	boolean ssl = getPreference().getBoolean(getString(R.string.preference_key_ssl), false);
	    	boolean tls = getPreference().getBoolean(getString(R.string.preference_key_tls), false);
	    	String errormessage = "";
	    	try {
	    		String[] folderlist = new String[0];
		    	// matches() requires the whole string to fit the pattern, so only the exact
		    	// lowercase "pop3" takes this branch; "POP3" would go to Imap.
		    	if(protocol.matches("pop3")) {
					Pop pop = new Pop(host, port, user, pass, ssl, tls);
					pop.disconnect();
					errormessage = pop.getErrorMessage();
				} else {
					Imap imap = new Imap(host, port, user, pass, ssl, tls);
					folderlist = imap.getFolders();
					
					imap.disconnect();
					errormessage = imap.getErrorMessage();
				}
		    	
		    	
		    	// A failure is shown only when no folders came back: the single entry is labelled
		    	// with the error text but stores the value "INBOX". For example, pop3 with a login
		    	// error gives entries ["<error text>"] and values ["INBOX"].
		    	if(!errormessage.isEmpty() && folderlist.length == 0) {
		    		pref.setEntryValues(new String[] {"INBOX"});
		    		pref.setEntries(new String[] {errormessage});
		    	}
		    	else {
		    		pref.setEntries(folderlist);
		    		pref.setEntryValues(folderlist);
		    	}
			
			} catch (Exception e) {
				// Any exception from connecting or listing falls back to a single "INBOX" entry,
				// so the list is never left without entries.
				pref.setEntryValues(new String[] {"INBOX"});
				pref.setEntries(new String[] {"INBOX"});
			}
		}
	};

    @Override
    protected void onDestroy() {
    	Log.d("Settings", "onDestroy Settings");
        // The checkbox is read from the screen at teardown, so the service state follows whatever
        // the user left it at when leaving the settings.
        CheckBoxPreference isActive = (CheckBoxPreference)findPreference(getText(
                R.string.preference_key_is_active));
        if (isActive.isChecked()) {
            startSampleExtensionService();
        } else {
            stopSampleExtensionService();
        }

        super.onDestroy();
    }
    /**
     * Uses the same file name and mode that onCreate gives the PreferenceManager, so values read
     * here are the ones the screen writes.
     */
    private SharedPreferences getPreference() {
        return getSharedPreferences(
                "imapnotification.preferences",
                Context.MODE_MULTI_PROCESS);
    }
    
    /**
     * Clears the per-account progress so the next check treats messages as unseen. With accountId
     * "" the key becomes "imapnotifier.lastmessage.messageid" and the file "seenUidls.txt".
     */
    private void resetLastMessageId(String accountId) {
    	SharedPreferences settings = getApplicationContext().getSharedPreferences("imapnotificationtemp.preferences",
    			Context.MODE_MULTI_PROCESS);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("imapnotifier.lastmessage" + accountId + ".messageid", 0);
	    Log.d("imap", "reset last messageid " + accountId);
	    // apply() writes asynchronously; the reset is visible in memory at once but may reach disk
	    // later.
	    editor.apply();
	    
	    // delete stored UIDLs of the account
		File uidlsfile = new File(this.getFilesDir().getAbsolutePath()
				+ File.separator + "seenUidls" + accountId + ".txt");
		// Removing the stored UIDL file drops the list of already-seen message ids for this
		// account.
		if (uidlsfile.exists()) {
			uidlsfile.delete();
		}
    }

    /** Dialog id of the read me dialog. */
    private final static int DIALOG_READ_ME = 1;
    /** Dialog id of the dialog to clear all Live Ware events. */
    private final static int DIALOG_CLEAR = 2;
    /** Dialog id of the connection test dialog. */
    private final static int DIALOG_TEST = 3;
    
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is stopped while settings are edited and restarted in onDestroy if the
        // extension is active.
        stopSampleExtensionService();

        PreferenceManager manager = getPreferenceManager();
        // Mode and file name must be set before addPreferencesFromResource so the inflated
        // preferences read and write this file.
        manager.setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        manager.setSharedPreferencesName("imapnotification.preferences");
        addPreferencesFromResource(R.xml.preferences);
        // With readAgain false, defaults from the XML are applied only once and never overwrite
        // values the user has already set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        DynamicListPreference pref = (DynamicListPreference) findPreference(getString(R.string.preference_key_folders));
        
        // The folder list is filled on demand by onClickListener_mylist rather than from static
        // XML entries.
        pref.setOnClickListner(onClickListener_mylist);
        
        // Sets initial summaries for every preference, descending into categories through
        // initSummary.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(getPreferenceScreen().getPreference(i));
        }
        
        						
		Preference preference = findPreference(getText(R.string.preference_key_read_me));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_READ_ME);
			    return true;
			}
		});
		
		preference = findPreference(getText(R.string.preference_key_getpro));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the store entry for the separate pro package through a market URI.
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri.parse("market://details?id=de.belredor.liveware.extension.imapnotificationpro"));
				startActivity(browseIntent);
				return true;
			}
		});
		
		Preference preferenceDeinstall = findPreference(getText(R.string.preference_key_deinstall));
		preferenceDeinstall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		@Override
			public boolean onPreferenceClick(Preference preference) {
			// ACTION_DELETE with a package URI asks the system to uninstall this app; the user
			// still confirms in the system dialog.
			Uri packageURI = Uri.parse("package:de.belredor.liveware.extension.imapnotification");
			Intent uninstallIntent =
			new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(uninstallIntent);
		    return true;
		}});
		
		preference = findPreference(getText(R.string.preference_key_test));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The test reads the values from the preference widgets instead of from the file,
				// so it checks what the screen currently shows.
				String protocol = "";
		    	String host = "";
		    	String port = "";
		    	String user = "";
		    	String pass = "";
		    	boolean ssl = false;
		    	boolean tls = false;
		    	
		    	String dialog_test_title = "Info";
		    	String dialog_test_text = "Everything seems to work";
		    	
		    	ListPreference listPref = (ListPreference) findPreference(getText(R.string.preference_key_protocol));
				protocol = listPref.getValue();
				EditTextPreference editTextPref = (EditTextPreference) findPreference(getText(R.string.preference_key_host));
				host = editTextPref.getText();
				EditTextPreference editTextPref1 = (EditTextPreference) findPreference(getText(R.string.preference_key_port));
				port = editTextPref1.getText();
				EditTextPreference editTextPref2 = (EditTextPreference) findPreference(getText(R.string.preference_key_username));
				user = editTextPref2.getText();
				EditTextPreference editTextPref3 = (EditTextPreference) findPreference(getText(R.string.preference_key_pw));
				pass = editTextPref3.getText();
				CheckBoxPreference checkPref = (CheckBoxPreference) findPreference(getText(R.string.preference_key_ssl));
				ssl = checkPref.isChecked();
				CheckBoxPreference checkPref1 = (CheckBoxPreference) findPreference(getText(R.string.preference_key_tls));
				tls = checkPref1.isChecked();
				
				// The connection is made inside the Pop or Imap constructor; a non-empty error
				// message switches the dialog to the "Error" title and that message.
				if(protocol.matches("pop3")) {
					Pop pop = new Pop(host, port, user, pass, ssl, tls);
					if(pop != null && !pop.getErrorMessage().isEmpty()) {
						dialog_test_title = "Error";
						dialog_test_text = pop.getErrorMessage();
					}
					if(pop == null) { 
						dialog_test_title = "Error";
						dialog_test_text = "Unknown Error";
					} else
					{
						pop.disconnect();
					}
				} else {
					Imap imap = new Imap(host, port, user, pass, ssl, tls);
					if(imap != null && !imap.getErrorMessage().isEmpty()) {
						dialog_test_title = "Error";
						dialog_test_text = imap.getErrorMessage();
					}
					if(imap == null) { 
						dialog_test_title = "Error";
						dialog_test_text = "Unknown Error";
					} else
					{
						imap.disconnect();
					}
				}
								
				// The dialog is built directly instead of through showDialog, because
				// onCreateDialog returns nothing for DIALOG_TEST.
				Dialog dialog = SamplePreferenceActivity.this.createTestDialog(dialog_test_title, dialog_test_text);
	            dialog.show();
				
			    return true;
			}
		});
		
		Preference prefIsActive = findPreference(getText(R.string.preference_key_is_active));
		// Returning true accepts every new value unchanged; the service state is applied only in
		// onDestroy.
		prefIsActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		
				return true;
			}
		});
		
		Preference prefProtocol = findPreference(getText(R.string.preference_key_protocol));
		prefProtocol.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return true;
			}
		});
		
		Preference prefhost = findPreference(getText(R.string.preference_key_host));
		prefhost.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A new host means the old message ids no longer apply, so the stored progress for
				// the default account ("") is reset.
				resetLastMessageId("");
				return true;
			}
		});
        
        preference = findPreference(getString(R.string.preference_key_clear));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SamplePreferenceActivity.this.showDialog(DIALOG_CLEAR);
			    return true;
			}
		});
		
		Preference prefFolders = findPreference(getText(R.string.preference_key_folders));
		// Switching folders also resets the stored progress, so message ids from the previous
		// folder are not compared with the new one.
		prefFolders.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			
				resetLastMessageId("");
				return true;
			}
		});
        
        // When the host does not support event history, the clear option is removed from the
        // screen.
        if (!ExtensionUtils.supportsHistory(getIntent())) {
        	preference = findPreference(getString(R.string.preference_key_clear));
            getPreferenceScreen().removePreference(preference);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed keeps onSharedPreferenceChanged from touching the screen
        // while it is not in the foreground; onPause removes it again.
        getPreference().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreference().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case DIALOG_READ_ME:
                dialog = createReadMeDialog();
                break;
            case DIALOG_CLEAR:
                dialog = createClearDialog();
                break;
            // The test dialog needs runtime title and text, so it is built by createTestDialog
            // instead of here.
            case DIALOG_TEST:
                break;

            default:
                Log.w("ImapNotificationExtensionPro", "Not a valid dialog id: " + id);
                break;
        }

        return dialog;
    }

    /**
     * Create read me dialog.
     *
     * @return The dialog.
     */
    private Dialog createReadMeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(R.string.preference_option_read_me_txt)
                .setTitle(R.string.preference_option_read_me)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() only closes the dialog; the read-me dialog has no other
                                // action.
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Create clear dialog.
     *
     * @return The dialog.
     */
    @SuppressWarnings("deprecation")
	private Dialog createClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(R.string.preference_option_clear_txt)
                .setTitle(R.string.preference_option_clear)
                .setIcon(android.R.drawable.ic_input_delete)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming clears the stored progress first, then deletes all
                                // events on a background thread.
                                resetLastMessageId("");
                                new ClearEventsTask().execute();
                            }
                        }).setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Create test dialog.
     *
     * @return The dialog.
     */
    @SuppressWarnings("deprecation")
	private Dialog createTestDialog(String msgtitle, String msgtext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Integer icon;
        
        // Only a title exactly equal to "Error" gets the alert icon; any other title, such as
        // "Info", gets the info icon.
        if(msgtitle.contentEquals("Error")) { 
        	icon = android.R.drawable.ic_dialog_alert;
        } else {
        	icon = android.R.drawable.ic_dialog_info;
        }
        builder
                .setMessage(msgtext)
                .setTitle(msgtitle)
                .setIcon(icon)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Start SampleExtensionService
     */
    private void startSampleExtensionService() {
        // Start and stop both go through startService and differ only in the action string, which
        // the service reads to decide what to do.
        Intent intent = new Intent(this, SampleExtensionService.class);
        intent.setAction("de.belredor.liveware.extension.imapnotificationpro.action.start");
        startService(intent);
    }

    /**
     * Stop SampleExtensionService
     */
    private void stopSampleExtensionService() {
        Intent intent = new Intent(this, SampleExtensionService.class);
        intent.setAction("de.belredor.liveware.extension.imapnotificationpro.action.stop");
        startService(intent);
    }
    
    /**
     * Fills server settings for a named preset. The account string is appended to each key, and
     * the only call passes "", so the plain keys are used. A name that matches no preset changes
     * no values and only refreshes the summaries.
     */
    public void updatePresets(String presetValue, String account) {
    	ListPreference prefProtocol = (ListPreference) findPreference(getText(R.string.preference_key_protocol) + account);
    	EditTextPreference prefHost = (EditTextPreference) findPreference(getText(R.string.preference_key_host) + account);
    	EditTextPreference prefPort = (EditTextPreference) findPreference(getText(R.string.preference_key_port) + account);
    	CheckBoxPreference prefSSL = (CheckBoxPreference) findPreference(getText(R.string.preference_key_ssl) + account);
    	CheckBoxPreference prefTLS = (CheckBoxPreference) findPreference(getText(R.string.preference_key_tls) + account);
    	ListPreference prefFolder = (ListPreference) findPreference(getText(R.string.preference_key_folders) + account);
    	
    	Log.d("presetSL:", presetValue);
    	
    	// matches() with a plain word tests for exact equality, so "gmail" matches but "Gmail"
    	// does not.
    	if(presetValue.matches("gmail")) {
    		prefProtocol.setValue("imaps");
	    	prefHost.setText("imap.gmail.com");
	    	prefPort.setText("993");
	    	prefSSL.setChecked(true);
	    	prefTLS.setChecked(false);
	    	prefFolder.setValue("INBOX");
	    } else if(presetValue.matches("yahoo")) {
	    	prefProtocol.setValue("imaps");
			prefHost.setText("imap.mail.yahoo.com");
			prefPort.setText("993");
			prefSSL.setChecked(true);
			prefTLS.setChecked(false);
			prefFolder.setValue("Inbox");
	    } else if(presetValue.matches("hotmail")) {
	    	prefProtocol.setValue("imaps");
			prefHost.setText("imap-mail.outlook.com");
			prefPort.setText("993");
			prefSSL.setChecked(true);
			prefTLS.setChecked(false);
			prefFolder.setValue("INBOX");
	    } else if(presetValue.matches("gmx")) {
	    	prefProtocol.setValue("imaps");
			prefHost.setText("imap.gmx.net");
			prefPort.setText("993");
			prefSSL.setChecked(true);
			prefTLS.setChecked(false);
			prefFolder.setValue("INBOX");
	    } else if(presetValue.matches("webde")) {
	    	prefProtocol.setValue("imaps");
			prefHost.setText("imap.web.de");
			prefPort.setText("993");
			prefSSL.setChecked(true);
			prefTLS.setChecked(false);
			prefFolder.setValue("INBOX");
	    }
    	
    	
    	// These preferences were changed in code, so their summaries are set here directly to show
    	// the new values.
    	findPreference(getText(R.string.preference_key_protocol) + account)
                .setSummary(prefProtocol.getValue());
    	findPreference(getText(R.string.preference_key_host) + account)
                .setSummary(prefHost.getText());
    	
    	findPreference(getText(R.string.preference_key_port) + account)
    	        .setSummary(prefPort.getText());
    	
    	//Reset preset preference
    	((ListPreference) findPreference(getText(R.string.preference_key_presets) + account)).setValue("");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, and null passes none of the
        // instanceof checks, so such keys are ignored.
        updatePrefSummary(findPreference(key));
        
        if(getText(R.string.preference_key_presets).toString().equals(key)) {
        	ListPreference prefPreset = (ListPreference) findPreference(key);
        	// Before any preset is chosen the value is null, and passing it to updatePresets would
        	// fail on the first matches() call.
        	if(prefPreset.getValue() != null) {
        		updatePresets(prefPreset.getValue(), "");
        	}
        }
    }

    /**
     * Init preference summary.
     *
     * @param preference The preference.
     */
    private void initSummary(Preference preference) {
        // Categories hold no value of their own, so the walk descends until it reaches leaf
        // preferences.
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) preference;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else {
            updatePrefSummary(preference);
        }
    }

    /**
     * Updates a single summary
     *
     * @param preference The preference.
     */
    private void updatePrefSummary(Preference preference) {
    	if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            
			// For list preferences the summary shows the entry label rather than the stored value.
			preference.setSummary(listPref.getEntry());
			String key = preference.getKey();
			
			if(getText(R.string.preference_key_protocol).toString().equals(key)) {
				getPreference().edit().putString(preference.getKey(), listPref.getEntry().toString());
			}
			
			if(getText(R.string.preference_key_protocol).toString().equals(preference.getKey())) {
				// POP3 has no folders and no seen flag, so those two options are disabled; any
				// other protocol enables them. Here the comparison ignores case, unlike the
				// matches("pop3") checks elsewhere.
				if(listPref.getValue().equalsIgnoreCase("pop3")) {
					findPreference(getText(R.string.preference_key_folders)).setEnabled(false);
					findPreference(getText(R.string.preference_key_filter_seen)).setEnabled(false);
				} else {
					findPreference(getText(R.string.preference_key_folders)).setEnabled(true);
					findPreference(getText(R.string.preference_key_filter_seen)).setEnabled(true);
				}
		    }
		}
        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) preference;
            // getText() can be null before a value is set; any exception is swallowed so the
            // summary update does not stop there.
            try {
            	preference.setSummary(editTextPref.getText());
            } catch(Exception ex) {}
            
            getPreference().edit().putString(preference.getKey(), editTextPref.getText());
            if(preference.getKey() == getText(R.string.preference_key_host)) {
            }
            
            if(preference.getKey() == getText(R.string.preference_key_port)) {
            }
            
            // mask the password in the summary
            if(getText(R.string.preference_key_pw).toString().equals(preference.getKey())) {
            	// Builds one asterisk per password character, for example "abc" gives "***". A
            	// null password leaves the length at 0, which gives an empty summary.
            	String pwSum = "";
            	Integer length = 0;
            	try {
            		length = editTextPref.getText().length();
            	} catch(Exception ex) {}
            	for (int i = 0; i < length; i++){
            		pwSum = pwSum + "*";
                }
        		
            	preference.setSummary(pwSum);
            }
            
        }
        if (preference instanceof CheckBoxPreference) {
        	CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
            
            getPreference().edit().putBoolean(preference.getKey(), checkBoxPref.isChecked());
            if(preference.getKey() == getText(R.string.preference_key_ssl)) {
            }
            if(preference.getKey() == getText(R.string.preference_key_tls)) {
            }
		}
        // DynamicListPreference is also a ListPreference, so it passes the first branch too; this
        // block then replaces the entry label in the summary with the raw value.
        if(preference instanceof DynamicListPreference) {
        	DynamicListPreference dynamicListPref = (DynamicListPreference) preference;
        	dynamicListPref.setSummary(dynamicListPref.getValue());
		}
    }

    /**
     * Internal task to clear all events.
     */
    private class ClearEventsTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Deletes every event this extension stored with the host; the result is passed on to
            // onPostExecute on the UI thread.
            return NotificationUtil.deleteAllEvents(SamplePreferenceActivity.this);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The code treats -1 as failure; any other count, including 0, shows the success
            // message.
            if (result != -1) {
                Toast.makeText(SamplePreferenceActivity.this, R.string.clear_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SamplePreferenceActivity.this, R.string.clear_failure,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
}
