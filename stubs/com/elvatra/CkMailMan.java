/*
 * Stand-in for the com.elvatra mail library's POP3 client (the library's native part can't be
 * had): the members that Pop calls, doing the POP3 work through Angus Mail. Each call opens its
 * own session. SSL sessions accept the server's certificate.
 */
package com.elvatra;

import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.MimeMessage;

import org.eclipse.angus.mail.pop3.POP3Folder;
import org.eclipse.angus.mail.util.SocketFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class CkMailMan {
    private String host;
    private int port = 110;
    private boolean ssl;
    private boolean stls;
    private String username;
    private String password;
    private String lastErrorText = "";

    /**
     * Always returns false, whatever code is passed, while the library's call returns true once
     * the component is unlocked.
     */
    public boolean UnlockComponent(String unlockCode) {
        return false;
    }

    public void put_MailHost(String host) {
        this.host = host;
    }

    public void put_MailPort(int port) {
        this.port = port;
    }

    public void put_PopSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public void put_Pop3Stls(boolean stls) {
        this.stls = stls;
    }

    public void put_PopUsername(String username) {
        this.username = username;
    }

    public void put_PopPassword(String password) {
        this.password = password;
    }

    public String lastErrorText() {
        return lastErrorText;
    }

    /** Session properties of a protocol ("imap" or "pop3"). */
    static Properties properties(String protocol, boolean ssl, boolean startTls) {
        Properties props = new Properties();
        props.put("mail." + protocol + ".ssl.enable", Boolean.toString(ssl));
        props.put("mail." + protocol + ".ssl.trust", "*");
        props.put("mail." + protocol + ".ssl.checkserveridentity", "false");
        props.put("mail." + protocol + ".starttls.enable", Boolean.toString(startTls));
        return props;
    }

    /** Opens a connection, reads the server's greeting and closes it again. */
    static String greeting(String host, int port, Properties props, String protocol, boolean ssl)
            throws IOException {
        try (Socket socket = SocketFetcher.getSocket(host, port, props, "mail." + protocol, ssl)) {
            String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.US_ASCII)).readLine();
            if (greeting == null) {
                throw new IOException("No greeting from " + host);
            }
            return greeting;
        }
    }

    /** The exception's message, else its cause's, else "". */
    static String message(Exception e) {
        String text = e.getMessage();
        if (text == null && e.getCause() != null) {
            text = e.getCause().getMessage();
        }
        return text == null ? "" : text;
    }

    public boolean VerifyPopConnection() {
        try {
            lastErrorText = greeting(host, port, properties("pop3", ssl, stls), "pop3", ssl);
            return true;
        } catch (IOException e) {
            lastErrorText = message(e);
            return false;
        }
    }

    private interface InboxWork<T> {
        T run(POP3Folder inbox, Message[] messages) throws Exception;
    }

    /** Logs in, opens the inbox with the messages' UIDLs fetched, and runs the work; null on failure. */
    private <T> T withInbox(InboxWork<T> work) {
        Store store = null;
        try {
            store = Session.getInstance(properties("pop3", ssl, stls)).getStore("pop3");
            store.connect(host, port, username, password);
            POP3Folder inbox = (POP3Folder) store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            try {
                Message[] messages = inbox.getMessages();
                FetchProfile profile = new FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                inbox.fetch(messages, profile);
                return work.run(inbox, messages);
            } finally {
                inbox.close(false);
            }
        } catch (Exception e) {
            lastErrorText = message(e);
            return null;
        } finally {
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                // already closed
            }
        }
    }

    public boolean VerifyPopLogin() {
        return withInbox((inbox, messages) -> true) != null;
    }

    public CkStringArray GetUidls() {
        return withInbox((inbox, messages) -> {
            CkStringArray uidls = new CkStringArray();
            for (Message message : messages) {
                uidls.Append(inbox.getUID(message));
            }
            return uidls;
        });
    }

    /** The whole mails of the given UIDLs, or of all when uidls is null. */
    private CkEmailBundle fetch(CkStringArray uidls) {
        return withInbox((inbox, messages) -> {
            CkEmailBundle bundle = new CkEmailBundle();
            for (Message message : messages) {
                String uidl = inbox.getUID(message);
                if (uidls == null || uidls.Contains(uidl)) {
                    bundle.AddEmail(new CkEmail(new MimeMessage((MimeMessage) message), 0, uidl));
                }
            }
            return bundle;
        });
    }

    public CkEmailBundle FetchMultiple(CkStringArray uidls) {
        return fetch(uidls);
    }

    public CkEmailBundle GetAllHeaders(int numBodyLines) {
        // numBodyLines is ignored and every mail is fetched whole, while the library fetches the
        // headers with only that many lines of each body.
        return fetch(null);
    }
}
