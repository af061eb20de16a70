/*
 * Runs one mail check on a background thread. It unpacks ten positional string parameters, opens a
 * POP3 or IMAP session, collects rows of sender, subject, body and id, and then disconnects. It
 * then inserts one notification event for each row that stands for a real mail. If there is no
 * notification source, the task cancels itself and returns false. Otherwise it returns true, even
 * if nothing was fetched or inserted.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import java.util.ArrayList;

public class DownloadMailsTask extends AsyncTask<String,Void,Boolean>  {

    private Context mContext;
    
    public DownloadMailsTask(Context context) {
        mContext = context;
    }
    
	
	@Override
	protected Boolean doInBackground(String... mailData) {
	    
        // mailData: lookup key, SSL, TLS, protocol, host, port, user, password, IMAP folder, filter flag
	    
	    String lookup_key=mailData[0];
	    // Only the exact string "true" turns a flag on; null or any other value leaves it off. The
	    // same rule holds for the TLS flag below.
	    boolean ssl=false;
	    if ((mailData[1]!=null) &&(mailData[1].equals("true"))){ssl = true;  }
	    boolean ssl_tls=false;
	    if ((mailData[2]!=null) &&(mailData[2].equals("true"))){ssl_tls = true;  }

	    String protocol=mailData[3];
	    String host = mailData[4];
	    final String port = mailData[5];
		final String username = mailData[6];
		final String password = mailData[7];
		final String imap_folder = mailData[8];
		final String filtered_flag = mailData[9];
	    
	    ArrayList<String[]> mailList=new ArrayList<String[]>();

		// Any protocol other than pop3, ignoring case, takes the IMAP path. A null protocol throws
		// here.
		if (protocol.equalsIgnoreCase("pop3"))
		{
            Pop pop = new Pop(host, port, username, password,ssl,ssl_tls);
            if (pop.isConnected())
            {
                if (pop.isLoggedIn())
                {
                	mailList=pop.getMail(lookup_key,mContext);
                 }
                        	 
            }

            pop.disconnect();
        }
        else
        {
            Imap imap = new Imap(host, port, username, password,ssl,ssl_tls);
            // An empty folder name selects Inbox.
            imap.openMailbox(imap_folder);
            try {
            if (imap.isConnected())
            {
                if (imap.isLoggedIn())
                {
                	mailList=imap.getMail(lookup_key,mContext,filtered_flag);
                	}

            }
            } finally {
            imap.disconnect();
            }
        }
		
		// write mailList to the notification event table
		final long sourceId = NotificationUtil.getSourceId(mContext, "EXTENSION_SPECIFIC_ID_IMAP_NOTIFICATION");		
				// A value of -1 means no source exists for this extension id. The task then stops
				// before writing any event.
				if (sourceId == -1L) {
					Log.e("ImapNotificationExtensionPro", "Failed to insert data");
					cancel(true);
					return false;
				}

		String profileImage = ExtensionUtils.getUriString(mContext,
R.drawable.widget_default_userpic_bg);


		if  (lookup_key.equals("2")){
		}
		else
		if (lookup_key.equals("3"))
		{
		}


        // If the first row has the sender "Error", the whole list is dropped.
        if ((mailList.size()>0) && (!"Error".equals(mailList.get(0)[0])))
        {
		for (int s=0;s<mailList.size();s++) {
	        	
	               
	        	String[] singleMail=mailList.get(s);
	        	        	        	

				// Rows with the id "", "0" or "null" are placeholders and get no event. For
				// example, Imap's no-newer-mail row {"","","","0"} is skipped here.
				if ((!"".equals(singleMail[3])) && (!"0".equals(singleMail[3])) && (!"null".equals(singleMail[3])))
				{
		        long publishedTime = System.currentTimeMillis();
	        		String message = singleMail[2];
		        	String title = singleMail[0] + ": " + singleMail[1];
		
					final ContentValues eventValues = new ContentValues();
					eventValues.put("readStatus", false);
					eventValues.put("display_name",	username);
					eventValues.put("message", message);
					eventValues.put("personal", 1);
					eventValues.put("profile_image_uri",
							profileImage);
					eventValues.put("publishedTime",
							publishedTime);
					eventValues.put("sourceId", sourceId);
					eventValues.put("title", title);
		
		
					// A failed insert is logged and the loop goes on to the next row, so one bad
					// row does not stop the others.
					try {
						mContext.getContentResolver().insert(Notification.Event.URI, eventValues);
					} catch (IllegalArgumentException e) {
						// Nothing to do
						Log.e("ImapNotificationExtensionPro", "Failed to insert event", e);
					} catch (SecurityException e) {
						// The source is no longer available, i.e. was uninstalled
						Log.e("ImapNotificationExtensionPro",
								"Failed to insert event, is Live Ware Manager installed?",
								e);
					} catch (SQLException e) {
						Log.e("ImapNotificationExtensionPro",
								"Failed to insert event", e);
					}
				}

	        }	
             }	
			return true;
		
		
		
	}


}
