/*
 * A GreenMail JUnit rule that runs SMTP, POP3 and IMAP servers around each test, with helpers that
 * fill a single account. send delivers through SMTP. put writes straight into an IMAP folder, so
 * it can create folders, choose the content type and mark a mail as seen. saveAccount writes the
 * matching connection settings where the service and settings screen read them.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.Context;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;

/**
 * GreenMail's SMTP, IMAP and POP3 servers on loopback (ports of ServerSetupTest) with one account, and
 * the settings screen's values for it.
 */
public class MailServer extends GreenMailRule {
    public static final String USER = "user@localhost";
    public static final String PASSWORD = "secret";

    public MailServer() {
        super(ServerSetupTest.SMTP_POP3_IMAP);
    }

    /**
     * Creates the account on first use, with USER as both login and address; later calls return
     * the same user.
     */
    private GreenMailUser account() {
        GreenMailUser user = getUserManager().getUser(USER);
        return user != null ? user : setUser(USER, USER, PASSWORD);
    }

    /** Sends a mail from sender@localhost to the account over SMTP. */
    public void send(String subject, String body) {
        account();
        GreenMailUtil.sendTextEmailTest(USER, "sender@localhost", subject, body);
    }

    /** Puts a mail from sender@localhost into the account's folder. */
    public void put(String folder, String subject, String body, String type, boolean seen)
            throws Exception {
        GreenMailUser user = account();
        // A null session is enough, because the message is only built in memory and appended to a
        // folder, never sent.
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom("sender@localhost");
        message.setSubject(subject);
        message.setContent(body, type);
        // saveChanges fills in headers such as Content-Type from the content just set, before the
        // folder stores the message.
        message.saveChanges();
        ImapHostManager manager = getManagers().getImapHostManager();
        // An unknown folder is created on demand, so put("Work", ...) makes a Work folder next to
        // INBOX.
        MailFolder target = manager.getFolder(user, folder);
        (target != null ? target : manager.createMailbox(user, folder)).appendMessage(
                message, seen ? new Flags(Flags.Flag.SEEN) : new Flags(), new Date());
    }

    public void put(String subject, String body) throws Exception {
        put("INBOX", subject, body, "text/plain", false);
    }

    /** Saves the account as the settings screen does. */
    public static void saveAccount(Context context, String protocol, int port) {
        // The port is stored as a string, so 3143 becomes "3143". commit writes synchronously, so
        // the values are in place before the test continues.
        context.getSharedPreferences(SampleExtensionService.PREFS_SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString("protocol", protocol).putString("host", "localhost")
                .putString("port", Integer.toString(port)).putString("username", USER)
                .putString("pw", PASSWORD).putBoolean("ssl", false).putString("folders", "INBOX")
                .commit();
    }
}
