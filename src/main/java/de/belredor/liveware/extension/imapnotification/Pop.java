package de.belredor.liveware.extension.imapnotification;

import android.content.Context;
import android.util.Log;

import com.elvatra.CkEmail;
import com.elvatra.CkEmailBundle;
import com.elvatra.CkMailMan;
import com.elvatra.CkStringArray;

import java.io.File;
import java.util.ArrayList;

/**
 * POP3 access. New mail is found by comparing the server's UIDLs with those saved in a file for
 * each lookup key.
 */
public class Pop extends AbstractProtocol {

    private String errorMessage="";
	CkMailMan mailman;

	static {
		try {
			System.loadLibrary("chilkatemail");
		}
		catch
		(UnsatisfiedLinkError e) {
		  System.err.println("Native code library failed to load.\n" + e);
		  System.exit(1);
		}
	}
	
    /**
     * No connection is opened here. The verify and fetch calls contact the server.
     */
    public Pop(String host_par, String port_par,
            String user_par, String pass_par,boolean ssl_par, boolean tls_par)
    {
        this.errorMessage="";
    	mailman=new CkMailMan();
    	mailman.UnlockComponent("MAIL_UNLOCK_CODE_PLACEHOLDER"); 

    	mailman.put_MailHost( host_par);
    	// parseInt throws on a null or non-numeric port.
    	mailman.put_MailPort(Integer.parseInt(port_par)); 
    	mailman.put_PopSsl( ssl_par);
    	mailman.put_Pop3Stls( tls_par);
    	mailman.put_PopUsername( user_par);
    	mailman.put_PopPassword( pass_par);
        
    	
    	
    }

    public String getErrorMessage() 
    { 
    	// The message is rebuilt on each call by contacting the server. Login is checked only if
    	// the connection check passes.
    	this.errorMessage="";
    	
    	if (mailman!=null){
		    if (!mailman.VerifyPopConnection())
		    {
		    	this.errorMessage+="Connect failed"+"\n";
		        Log.d("pop3", "connect failed " + mailman.lastErrorText() );
		    }
		    else if (!mailman.VerifyPopLogin())
		    { 	   this.errorMessage+="Login failed."+"\n";
		        Log.d("pop3", "login failed " + mailman.lastErrorText() );
		
		    }
    	}
    	else
    	{
    		this.errorMessage="Unknown Error";
    	}
		    
    	return this.errorMessage; 
    }

    public boolean isLoggedIn() { 
    	return mailman.VerifyPopLogin();
    }
    public boolean isConnected() { 
    	return mailman.VerifyPopConnection();
    }

	private String[] getMessageFromMail(CkEmail email) 
    {
        String messageid = "";
        String from = "";
        String subject = "";
        String bodytextmessage="";
		String[]  returnarr = new String[4];

        if (email != null) {
            // Field 3 holds the UIDL string here, whereas Imap puts a numeric UID there.
            messageid = email.uidl();
            from = email.ck_from();
            subject = email.subject();
            if (email.HasPlainTextBody())
            {bodytextmessage = email.getPlainTextBody();}
            else if (email.HasHtmlBody())
            {bodytextmessage = cleanTextFromHtml(email.getHtmlBody());}
            
        }

		returnarr[0]=from;
		returnarr[1]=subject;
		returnarr[2]=bodytextmessage;
		returnarr[3]=messageid;

        return returnarr;
    }

    @Override
    public void disconnect() 
    {
    }

    
    @Override
    public  ArrayList<String[]> getMail(String Lookup_key,Context maincontext) 		
	   {
		   ArrayList<String[]> mailList=new ArrayList<String[]>();   
		   String[]  newMessageContent = new String[4];

		
			String filePath = maincontext.getFilesDir().getAbsolutePath() + File.separator  +"seenUidls"+Lookup_key+".txt";
			File uidlsFile=new File(filePath);
			filePath = uidlsFile.getPath();
			
			
			boolean success=false;
			boolean fileuidslsConfigured=true;

			CkStringArray saSeenUidls = new CkStringArray();

			// Load the UIDLs from the previous run into
			// your saSeenUidls instance.
			success = saSeenUidls.LoadFromFile(filePath);
			// A missing or unreadable file counts as a first run. Nothing is fetched, an
			// information entry is returned instead, and a baseline file is written.
			if (success != true) {
			    fileuidslsConfigured=false;
			    
			    Log.d("pop3","failed to load "+filePath);
			}
			
			
			// The null checks below cover a null result.
			CkStringArray saUidls = mailman.GetUidls();
			
			if (fileuidslsConfigured) 
			{
			if ((saUidls != null) && (saUidls.get_Count() > 0)) { 

			int n = saUidls.get_Count();  // n = total number of emails on server.


			    // Now we'll iterate over the list of UIDLs on the mail server.
			    // If an email's UIDL is not in the saSeenUidls list,
			    // then we should download and process it.

				// Instantiate a list to hold UIDLs for new email to be downloaded.
				CkStringArray saUidlsForFetch = new CkStringArray();

			int i;
			for (i = 0; i <= n-1; i++) {
			    String singleUidl = saUidls.getString(i);


			    boolean mailAlreadyFetched = saSeenUidls.Contains(singleUidl);
			    // Any UIDL not in the saved list counts as new. All such mails are fetched, with
			    // no limit on their number.
			    if (mailAlreadyFetched != true) {
			        saUidlsForFetch.Append(singleUidl);
				    Log.d("pop3","uidl "+singleUidl+" appended");
			    }
			}

			// After downloading all emails, we'll save the complete list of UIDLs.

			CkEmailBundle bundle;
			bundle = mailman.FetchMultiple(saUidlsForFetch);
			// A failed or short fetch posts nothing and saves nothing, so the next check fetches
			// these mails again.
			if ((bundle == null) || (bundle.get_MessageCount() < saUidlsForFetch.get_Count())) {
			    return mailList;
			}

			// Iterate over the emails in the bundle.
			for (i = 0; i <= bundle.get_MessageCount()-1; i++) {

			        newMessageContent =this.getMessageFromMail(bundle.GetEmail(i));
			        Log.d("pop3","mail uidl"+newMessageContent[3]+" fetched");
				    mailList.add(newMessageContent);
			}
			
			}
			
			}
			else
			{
				
				newMessageContent[0]="Information";
				newMessageContent[1]="New";
				newMessageContent[2]="From now on new mails will be notified. This notification can be deleted.";
				// The id "1" passes the placeholder test in DownloadMailsTask, so this notice is
				// posted.
				newMessageContent[3]="1";
				mailList.add(newMessageContent);
			}
			
				success=false;
				// The full server list overwrites the file. UIDLs of deleted mails drop out, and
				// mails still on the server stay marked as seen.
				if ((saUidls != null) && (saUidls.get_Count() > 0)) 
				{
					// Save the list of UIDLs for the next run.
					success = saUidls.SaveToFile(filePath);
				}
				else
					if (fileuidslsConfigured==false)
					{
					    // On a first run against an empty server, a file holding only "1" is
					    // written, so the next run counts as configured.
					    saUidls = new CkStringArray();

						saUidls.Append("1");

						success = saUidls.SaveToFile(filePath);
					}
				
				if (success != true) {
				    Log.d("pop3","failed to save "+filePath);
				}
				

			return mailList;
	   }
    		
    
    @Deprecated
    public  ArrayList<String[]> __getMail(String Lookup_key,Context maincontext) 		
	   {

		   ArrayList<String[]> mailList=new ArrayList<String[]>();   
		   String[]  newMessageContent = new String[4];

		
			
			// Only the last 10 UIDLs on the server are considered and saved. For example, 25 mails
			// gives indices 15 to 24.
			int maxFetchMails = 10;  // maximum number of mails to fetch

			// This stores the files in the "uidls" directory, not under getFilesDir() as getMail
			// does.
			String filePath = maincontext.getDir("uidls",Context.MODE_PRIVATE).getPath();

			
			boolean success=false;

			CkStringArray saSeenUidls = new CkStringArray();

			// Load the UIDLs from the previous run into
			// your saSeenUidls instance.
			success = saSeenUidls.LoadFromFile(filePath+"/seenUidls"+Lookup_key+".txt");
			if (success != true) {
			    Log.d("pop3","failed to load "+filePath+"/seenUidls"+Lookup_key+".txt");
			    
			}


				// Get the list of UIDLs available on the email server.
				CkStringArray saUidls = new CkStringArray();

				saUidls = mailman.GetUidls();

				// n = Num of emails on the server.
				int n = saUidls.get_Count();
				
				
			
				 CkStringArray saNewestUidls = new CkStringArray();
				 CkStringArray saUidlsForFetch = new CkStringArray();
			int i=0;
			if (n>maxFetchMails){
				i=n-maxFetchMails;}

		    for (; i <= n-1; i++) {
			    String singleUidl = saUidls.getString(i);
			    saNewestUidls.Append(singleUidl);

			    boolean mailAlreadyFetched = saSeenUidls.Contains(singleUidl);
			    if (mailAlreadyFetched != true) {
			        saUidlsForFetch.Append(singleUidl);
			    }
			}

			// Save the list of UIDLs for the next run.
			success = saNewestUidls.SaveToFile(filePath+"/seenUidls"+Lookup_key+".txt");
			if (success != true) {
			      Log.d("pop3","failed to save "+filePath+"/seenUidls"+Lookup_key+".txt");
			    }

			CkEmailBundle bundle;
			bundle = mailman.FetchMultiple(saUidlsForFetch);

			// Iterate over the emails in the bundle.
			for (i = 0; i <= bundle.get_MessageCount()-1; i++) {
		        newMessageContent =this.getMessageFromMail(bundle.GetEmail(i));
		        Log.d("pop3","mail uidl"+newMessageContent[3] +" with subj:"+newMessageContent[1]+" fetched");
			    mailList.add(newMessageContent);
			}

			return mailList;
	   }

    
    
    @Deprecated
    public  ArrayList<String[]> _getMail(String Lookup_key,Context maincontext) 		
	   {
    	
		   ArrayList<String[]> mailList=new ArrayList<String[]>();   
   

	    int maxFetchMails = 5;  // maximum number of mails to fetch
	    
	    String[]  newMessageContent = new String[4];


	    	String filePath = maincontext.getDir("uidls",Context.MODE_PRIVATE).getPath();

	    
	    boolean success=false;

		CkEmailBundle bundle;
		bundle = mailman.GetAllHeaders(1);
		bundle.SortByDate(false);
		
		
		CkStringArray saSeenUidls = new CkStringArray();

		// Load the UIDLs from the previous run into
		// your saSeenUidls instance.
		success = saSeenUidls.LoadFromFile(filePath+"/seenUidls"+Lookup_key+".txt");
		if (success != true) {
		    Log.d("pop3","failed to load "+filePath+"/seenUidls"+Lookup_key+".txt");
		    
		}
		CkEmail email;
		String singleUidl;

		boolean mailAlreadyFetched;

		CkStringArray saUidls = new CkStringArray();
		CkStringArray saAllUidls = new CkStringArray();

		
		int i=0;
		int n=bundle.get_MessageCount();
		
		// Only the first five headers in sorted order are checked, and only their UIDLs are saved.
		if (n>maxFetchMails)
		{
			n=maxFetchMails;
		}

		for (i = 0; i <= n-1; i++) {
		email = bundle.GetEmail(i);
		singleUidl = email.uidl();
	    Log.d("pop3","mail uidl :"+singleUidl);

		saAllUidls.Append(singleUidl);
		
		mailAlreadyFetched = saSeenUidls.Contains(singleUidl);
	
		if (mailAlreadyFetched != true) {
	    Log.d("pop3","mail uidl new to fetched");

		    saUidls.Append(singleUidl);
			}
		}
		
		
		// Save the list of UIDLs for the next run.
		success = saAllUidls.SaveToFile(filePath+"/seenUidls"+Lookup_key+".txt");
		if (success != true) {
		      Log.d("pop3","failed to save "+filePath+"/seenUidls"+Lookup_key+".txt");
		    }
		
		//fetch uidls which are not in saSeenUidls
		CkEmailBundle bundle2;
		bundle2 = mailman.FetchMultiple(saUidls);
			

		// Iterate over the emails in the bundle.
		for (i = 0; i <= bundle2.get_MessageCount()-1; i++) {
		        newMessageContent =this.getMessageFromMail(bundle2.GetEmail(i));
		        Log.d("pop3","mail uidl"+newMessageContent[3] +" with subj:"+newMessageContent[1]+" fetched");
			    mailList.add(newMessageContent);
		}
		Log.d("pop3","returning mailList");

			
			

		return mailList;

	   
	   }

}
