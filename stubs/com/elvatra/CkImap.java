/*
 * Stand-in for the com.elvatra mail library's IMAP client (the library's native part can't be
 * had): the members that Imap calls, doing the IMAP work through Angus Mail. Connect checks that
 * the server answers; Login opens the session. SSL sessions accept the server's certificate.
 */
package com.elvatra;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.eclipse.angus.mail.iap.Response;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPStore;
import org.eclipse.angus.mail.imap.protocol.IMAPResponse;

import java.io.IOException;
import java.util.Properties;

public class CkImap {
    private String host;
    private int port = 143;
    private boolean ssl;
    private boolean startTls;
    private boolean peekMode;
    private boolean connected;
    private String lastResponse = "";
    private IMAPStore store;
    private IMAPFolder folder;

    /**
     * Always returns false, whatever code is passed, while the library's call returns true once
     * the component is unlocked.
     */
    public boolean UnlockComponent(String unlockCode) {
        return false;
    }

    public void put_Port(int port) {
        this.port = port;
    }

    public void put_Ssl(boolean ssl) {
        this.ssl = ssl;
    }

    public void put_StartTls(boolean startTls) {
        this.startTls = startTls;
    }

    /** With peek mode on, reading a mail leaves its \Seen flag as it was. */
    public void put_PeekMode(boolean peekMode) {
        this.peekMode = peekMode;
    }

    public String lastResponse() {
        return lastResponse;
    }

    private Properties properties() {
        Properties props = CkMailMan.properties("imap", ssl, startTls);
        props.put("mail.imap.peek", Boolean.toString(peekMode));
        return props;
    }

    private void fail(Exception e) {
        lastResponse = CkMailMan.message(e);
    }

    public boolean Connect(String host) {
        this.host = host;
        try {
            // Only opens a socket, reads the greeting line and closes it again, so unlike the
            // library's Connect no connection stays open; Login then opens its own session to the
            // host and port kept here.
            lastResponse = CkMailMan.greeting(host, port, properties(), "imap", ssl);
            connected = true;
        } catch (IOException e) {
            fail(e);
            connected = false;
        }
        return connected;
    }

    public boolean Login(String user, String password) {
        try {
            store = (IMAPStore) Session.getInstance(properties()).getStore("imap");
            store.connect(host, port, user, password);
            return true;
        } catch (MessagingException e) {
            fail(e);
            store = null;
            return false;
        }
    }

    public boolean IsConnected() {
        return connected;
    }

    public boolean IsLoggedIn() {
        return store != null && store.isConnected();
    }

    public boolean Logout() {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
            store.close();
            return true;
        } catch (MessagingException e) {
            fail(e);
            return false;
        } finally {
            folder = null;
            store = null;
        }
    }

    public boolean Disconnect() {
        // Only clears the flag and closes nothing, unlike the library's Disconnect, which closes
        // the connection; a session opened by Login stays open until Logout.
        connected = false;
        return true;
    }

    public boolean SelectMailbox(String mailbox) {
        if (!IsLoggedIn()) {
            lastResponse = "Not logged in";
            return false;
        }
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
            folder = (IMAPFolder) store.getFolder(mailbox);
            folder.open(Folder.READ_WRITE);
            return true;
        } catch (MessagingException e) {
            fail(e);
            folder = null;
            return false;
        }
    }

    public int get_NumMessages() {
        try {
            return folder == null ? 0 : folder.getMessageCount();
        } catch (MessagingException e) {
            fail(e);
            return 0;
        }
    }

    /** Every folder name that matches the wildcard, or null when not logged in. */
    public CkMailboxes ListMailboxes(String reference, String wildcardedMailbox) {
        if (!IsLoggedIn()) {
            return null;
        }
        try {
            Folder parent = reference.isEmpty() ? store.getDefaultFolder() : store.getFolder(reference);
            CkMailboxes mailboxes = new CkMailboxes();
            for (Folder listed : parent.list(wildcardedMailbox)) {
                mailboxes.names.add(listed.getFullName());
            }
            return mailboxes;
        } catch (MessagingException e) {
            fail(e);
            return null;
        }
    }

    /** Sends the criteria to the server as they are; the ids found, or null on failure. */
    public CkMessageSet Search(String criteria, boolean bUid) {
        try {
            Response[] responses = (Response[]) folder.doCommand(protocol -> {
                Response[] r = protocol.command((bUid ? "UID SEARCH " : "SEARCH ") + criteria, null);
                protocol.handleResult(r[r.length - 1]);
                return r;
            });
            CkMessageSet set = new CkMessageSet(bUid);
            for (Response response : responses) {
                if (response instanceof IMAPResponse && ((IMAPResponse) response).keyEquals("SEARCH")) {
                    for (int id = response.readNumber(); id != -1; id = response.readNumber()) {
                        set.ids.add(id);
                    }
                }
            }
            return set;
        } catch (MessagingException | RuntimeException e) {
            fail(e);
            return null;
        }
    }

    private Message message(int id, boolean bUid) throws MessagingException {
        return bUid ? folder.getMessageByUID(id) : folder.getMessage(id);
    }

    /** The mail as it is on the server, read when its parts are asked for; null when none. */
    public CkEmail FetchSingleHeader(int id, boolean bUid) {
        try {
            Message message = message(id, bUid);
            // Unlike the library's header fetch, which downloads only the header, this mail also
            // gives its bodies, loading them from the server when they are asked for, so the
            // selected folder must still be open then.
            return message == null ? null : new CkEmail(message, (int) folder.getUID(message), "");
        } catch (MessagingException | RuntimeException e) {
            fail(e);
            return null;
        }
    }

    /** The whole mail, read at once; null when none. */
    public CkEmail FetchSingle(int id, boolean bUid) {
        CkEmail email = FetchSingleHeader(id, bUid);
        try {
            return email == null ? null
                    : new CkEmail(new MimeMessage((MimeMessage) email.message), email.GetImapUid(), "");
        } catch (MessagingException e) {
            fail(e);
            return null;
        }
    }

    public CkEmailBundle FetchHeaders(CkMessageSet messageSet) {
        CkEmailBundle bundle = new CkEmailBundle();
        for (int id : messageSet.ids) {
            CkEmail email = FetchSingleHeader(id, messageSet.hasUids);
            if (email == null) {
                return null;
            }
            bundle.AddEmail(email);
        }
        return bundle;
    }

    /** 1 when the mail has the flag, else 0. */
    public int GetMailFlag(CkEmail email, String flagName) {
        try {
            Flags flags = email.message.getFlags();
            boolean set = "\\Seen".equalsIgnoreCase(flagName) ? flags.contains(Flags.Flag.SEEN)
                    : flags.contains(flagName);
            return set ? 1 : 0;
        } catch (MessagingException e) {
            fail(e);
            return 0;
        }
    }
}
