/*
 * Wraps a native IMAP client. The constructor connects and logs in straight away and records each
 * failure in errorMessage. After that, callers select a folder, call getMail and then disconnect.
 * For each lookup key, the last UID that was notified is kept in shared preferences, and each
 * check searches from that UID onward. If no UID is stored yet, a check fetches only the newest
 * message's header. Each row holds sender, subject, plain-text body and UID as strings; the row
 * {"","","","0"} stands for no newer mail.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvatra.CkEmail;
import com.elvatra.CkEmailBundle;
import com.elvatra.CkImap;
import com.elvatra.CkMailboxes;
import com.elvatra.CkMessageSet;

import java.util.ArrayList;

/**
 * Implementation of the IMAP protocol
 */
public class Imap  extends AbstractProtocol 
{
	
	 /**
	  * This preferences file holds the last notified UID for each lookup key. It is opened in
	  * multi-process mode.
	  */
	 public static final String PREFS_NAME = "imapnotificationtemp.preferences";

	    private String host;
	    private String port;
	    private String user;
	    private String pass;
	    private String ssl;
	    
	    private String protocol;
	    
	    private String errorMessage="";

		CkImap imap;
		/**
		 * Holds the result of the most recent connect, login or select call. The constructor and
		 * openMailbox both overwrite it.
		 */
		boolean success;
		
		

		static {
		// Loads the native library when the class is first used. If loading fails, the whole
		// process exits.
		try {
		
			
			System.loadLibrary("chilkatemail");	
		
		}
		catch
		(UnsatisfiedLinkError e) {	
		  System.err.println("Native code library failed to load.\n" + e);  
		  System.exit(1);	
		}
				}    
		
		public Imap(String host_par,  String port_par,
				String user_par, String pass_par , boolean ssl_par, boolean tls_par)
		{
			this.errorMessage="";

			imap = new CkImap();
			imap.UnlockComponent("IMAP_UNLOCK_CODE_PLACEHOLDER");

			// The port must parse as an int, or NumberFormatException is thrown before any
			// connection is tried.
			imap.put_Port(Integer.parseInt(port_par));
			imap.put_Ssl(ssl_par);
			imap.put_StartTls(tls_par);
			imap.put_PeekMode(true);
			try
			{
				success = imap.Connect(host_par);
			}catch (Exception e) {success = false;}
			if(success) {
			   Log.d("imap", "connect successful");
			} else {
			   this.errorMessage+="Connect failed" +"\n";
			if ((imap!=null)&&(!imap.lastResponse().isEmpty())){   this.errorMessage+= "Server reports: "+imap.lastResponse()+"\n";}
			   Log.d("imap", "connect failed " + imap.lastResponse() );
			  
			}
			
			
			// Login is tried only after a successful connect. Messages from a failed step are
			// appended to errorMessage, one per line, with the server's last response when it has
			// one.
			if(success)
			{
				try {
					success = imap.Login(user_par, pass_par);
				}catch (Exception e) {success = false;}
				
			    if(success) {
			       Log.d("imap", "login successful");
			    } else {
			 	   this.errorMessage+="Login failed." +"\n";
					if ((imap!=null)&&(!imap.lastResponse().isEmpty())){   this.errorMessage+= "Server reports: "+imap.lastResponse()+"\n";}

			    Log.d("imap", "login failed " + imap.lastResponse() );
			    }
			}
		   this.host = host_par;
		   this.port = port_par;
		   this.user = user_par;
		   this.pass = pass_par;
		   
		   if (ssl_par){this.ssl="true";} else{this.ssl="false";}
	   
	   
		
			
		}
		
	
		public String getErrorMessage() 
		{
		   
			return errorMessage;

		}
		
			public boolean openMailbox(String mailbox_par)
			{
				
				String mailboxname;
				// An empty name selects Inbox, and a null name throws.
				if(mailbox_par.isEmpty())
					{ mailboxname="Inbox";}
					else
					{ mailboxname=mailbox_par;}

				
				success=imap.SelectMailbox(mailboxname);
				return success;
			}
			
     public void destroy() 
     {
         this.disconnect();
     }
 
     @Override
     public void disconnect() 
     {
			// Logs out first and then disconnects, each step only if the client reports that
			// state.
			if ((imap != null)&&(imap.IsLoggedIn()) ){		
				imap.Logout();}

				if ((imap != null)&&(imap.IsConnected())){
				imap.Disconnect(); }
     }

     public String[] getFolders() 
     {
    	 
    	String[] folderlistname;
    	String refName = "";
    	String wildcardedMailbox = "*";

    	// Lists every mailbox under an empty reference with the wildcard *. The returned array
    	// holds one name per mailbox, in listing order.
    	CkMailboxes mboxes = imap.ListMailboxes(refName,wildcardedMailbox);
	    int folderListCount = mboxes.get_Count();
		folderlistname=new String[folderListCount];

		for (int i_mailboxes = 0; i_mailboxes <= folderListCount-1; i_mailboxes++) {						
						folderlistname[i_mailboxes]=mboxes.getName(i_mailboxes);
		        }	
			
         return folderlistname;
     }

    
	 protected String[] getMessageFromId(int messageId)
	   {			
		    String subject="";
		    String from="";
		    
			int messageid=0;
			String bodytextmessage="";
		    
			String[]  returnarr = new String[4];

			boolean isUid = true;
			// The id is a UID, not a sequence number. If the fetch returns null, the row has an
			// empty sender, subject and body, and the id "0".
			CkEmail email = imap.FetchSingle(messageId, isUid);
			if (email != null) { 
			        
					messageid=email.GetImapUid();		
			        from = email.fromAddress();
			        subject = email.subject();
			        
			        // A plain-text body is used first; only when there is none is the HTML body
			        // cleaned and used instead.
			        if (email.HasPlainTextBody())
			        { bodytextmessage = email.getPlainTextBody();}
			        else if (email.HasHtmlBody())
			        {bodytextmessage = cleanTextFromHtml(email.getHtmlBody());}
			        
						
					}
				
			
			// Removes every '=' from the subject and sender, the same way the body cleaner does.
			while (subject.contains("=")){subject=subject.replace("=", "");}
			while (from.contains("=")){from=from.replace("=", "");}


			returnarr[0]=from;
			returnarr[1]=subject;
			returnarr[2]=bodytextmessage;

			returnarr[3]=Integer.toString(messageid);
			
			return  returnarr;
	   }	
		
	   public boolean isLoggedIn() { return imap.IsLoggedIn();}

	   public boolean isConnected() { return imap.IsConnected();}
		
	   @Override
	   public ArrayList<String[]> getMail(String Lookup_key, Context maincontext) 		
	   {

		   // The two-argument form applies no flag filter.
		   return this.getMail(Lookup_key, maincontext,"");
		 		   

	   }
	 
  
     public ArrayList<String[]> getMail(String Lookup_key, Context maincontext,String filtered_flag) 		
	   {

		   ArrayList<String[]> mailList=new ArrayList<String[]>();   
   
		
		 	SharedPreferences settings = maincontext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		    SharedPreferences.Editor editor = settings.edit();
		    
		   	// A value of 0 means no UID is stored yet for this key, which selects the first-run
		   	// branch below.
		   	int messageidcheckSaved = settings.getInt("imapnotifier.lastmessage"+Lookup_key+".messageid",0);


			Log.d("imap","searching for mails starting from UID:"+Integer.toString(messageidcheckSaved));
			CkEmailBundle bundle = new CkEmailBundle();

			if (messageidcheckSaved>0)
			{
				
				String imapSearchCriteria = "";
				boolean fetchUids = true;

				int fetchLimit=50;

				// The range "UID n:*" includes the saved UID itself, so the last notified message
				// comes back again. The loop turns it into a placeholder. For example, saved UID
				// 120 with new mails 121 and 122 gives one placeholder and rows for 121 and 122.
				imapSearchCriteria = "UID " + Integer.toString(messageidcheckSaved) + ":*";

				// Get the UIDs of all messages matching the search criteria.
				CkMessageSet messageSet = imap.Search(imapSearchCriteria, fetchUids);
				
				// A failed search (null) fetches nothing, so the saved UID stays.
				if (messageSet != null)
				{
				int foundMailsCount = messageSet.get_Count();
				// With more than 50 hits, only the header of the last id in the set is fetched, so
				// older new mails get no row. For example, with 60 hits, index 59 is fetched.
				if (foundMailsCount>fetchLimit)
				{
					// too many new mails: only fetch the newest one
					int latesMailId = messageSet.GetId(foundMailsCount-1);
					
					CkEmail newestEmail = imap.FetchSingleHeader(latesMailId,true);
					if (newestEmail != null) {bundle.AddEmail(newestEmail);}
					
					}
				else
				{	
				bundle = imap.FetchHeaders(messageSet);
				// A failed fetch (null) leaves the bundle empty.
				if (bundle == null) {bundle = new CkEmailBundle();}
				}
				}
				Log.d("imap","searching for mails starting from UID:"+Integer.toString(messageidcheckSaved));

			}
			else
			{	
					// On the first run, NumMessages is the sequence number of the newest message,
					// so that message is fetched by sequence number (false), not by UID.
					int firstFetchMailNo = imap.get_NumMessages();
					
					Log.d("imap","checking for first newest message:"+String.valueOf(firstFetchMailNo));
					
					if (firstFetchMailNo>0)
					{
						CkEmail newestEmail = imap.FetchSingleHeader(firstFetchMailNo,false);
						if (newestEmail != null)
						{
						Log.d("imap","fetched first newest message uid:"+String.valueOf(newestEmail.GetImapUid()));
								bundle.AddEmail(newestEmail);
						}
					}
					
	
			}
			
			// A CkEmailBundle contains zero or more CkEmail objects.
			

			// Iterate over the emails in the bundle.
			int setmessageCount = bundle.get_MessageCount();

			Log.d("imap",Integer.toString(setmessageCount)+" new messages found to fetch");
			if (setmessageCount>0) {
			    for (int i = 0; i< setmessageCount; i++) {
			        // get an email
			        CkEmail bundleEmail = bundle.GetEmail(i);
	
					// Each entry's UID is written to the editor as the loop runs, so the UID of
					// the last bundle entry is what gets stored. An entry whose flag filters it
					// out still moves the saved UID forward.
					int lastMailUid=bundleEmail.GetImapUid();
					
					if (lastMailUid!=messageidcheckSaved)
					{
					
					editor.putInt("imapnotifier.lastmessage"+Lookup_key+".messageid", lastMailUid);
			        
			        int mailSeenFlag=0;
			        
			        if (!filtered_flag.isEmpty())
			        {
			        	// When a flag name is given, a non-zero result for that flag means the
			        	// message gets no row.
			        	mailSeenFlag=imap.GetMailFlag(bundleEmail,filtered_flag);
			        }
			        
			        
			        Log.d("imap",Integer.toString(mailSeenFlag)+" mail seen flag");
	
			         if (mailSeenFlag==0)
			         {
				        // The bundle holds headers only, so the body needs a second fetch by UID.
				        String[] newMessageContent = this.getMessageFromId(lastMailUid);
				        // write content to mailList
	
				        mailList.add(newMessageContent);	 
			         }
					}
					else
					{
				        String[] nonewerMessageContent = new String[]{"","","","0"};
				        mailList.add(nonewerMessageContent);
					}
						
				        
				}
			    
				// Saves all the UID writes at once, asynchronously. Nothing is saved when the
				// bundle is empty.
				editor.apply();
				
			}
			else
			{
		        // An empty bundle yields a single placeholder row.
		        String[] nonewerMessageContent = new String[]{"","","","0"};
		        mailList.add(nonewerMessageContent);
			}

			return  mailList;  

   
	   
	   }
	      
}
