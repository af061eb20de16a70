/*
 * Drives the Imap and Pop wrappers directly against GreenMail on local test ports, and checks
 * which mails a check would post. The first check only sets a baseline; later checks return mails
 * newer than the saved position. A failing check must post nothing and keep that position, so the
 * next working check still reports what was missed. Two tests replace the wrapper's library
 * session with an anonymous subclass that fails one call, then put the real session back.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.Context;

import com.elvatra.CkEmail;
import com.elvatra.CkEmailBundle;
import com.elvatra.CkImap;
import com.elvatra.CkMailMan;
import com.elvatra.CkStringArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Imap and Pop as DownloadMailsTask uses them, against a local mail server. */
@RunWith(RobolectricTestRunner.class)
public class MailProtocolTest {
    /**
     * The rule starts a new GreenMail before each test and stops it afterwards, so accounts and
     * mails do not carry over between tests.
     */
    @Rule
    public MailServer server = new MailServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new Imap, so the saved position that later calls rely on has to persist
     * outside the Imap object between checks.
     */
    private List<String> imapCheck(String folder, String filter) {
        // 3143 is the IMAP port of GreenMail's ServerSetupTest, which MailServer uses.
        Imap imap = new Imap("localhost", "3143", MailServer.USER, MailServer.PASSWORD, false, false);
        imap.openMailbox(folder);
        assertTrue(imap.isConnected() && imap.isLoggedIn());
        List<String> subjects = posted(imap.getMail("", context, filter));
        imap.disconnect();
        return subjects;
    }

    /** The subjects of the entries that DownloadMailsTask posts. */
    private static List<String> posted(ArrayList<String[]> mails) {
        List<String> subjects = new ArrayList<>();
        for (String[] mail : mails) {
            // An entry counts as posted only when its fourth field is neither "" nor "0". For
            // example, an entry whose fourth field is "0" is returned but left out of the list.
            if (!"".equals(mail[3]) && !"0".equals(mail[3])) {
                subjects.add(mail[1]);
            }
        }
        return subjects;
    }

    @Test
    public void imapPostsNewestFirstThenOnlyNewerMails() throws Exception {
        server.put("one", "first");
        server.put("two", "second");
        // The first check posts only the newer of the two mails, then records it. The repeat check
        // right after finds nothing newer.
        assertEquals(List.of("two"), imapCheck("INBOX", ""));
        assertEquals(List.of(), imapCheck("INBOX", ""));
        server.put("three", "third");
        server.put("four", "fourth");
        // Both mails added after the saved position come back, oldest first. Here "" as the folder
        // reads the same inbox.
        assertEquals(List.of("three", "four"), imapCheck("", ""));
    }

    @Test
    public void imapSeenFilterLeavesOutSeenMails() throws Exception {
        server.put("old", "baseline");
        imapCheck("INBOX", "");
        server.put("INBOX", "read", "seen already", "text/plain", true);
        server.put("unread", "new");
        // With "\\Seen" as the filter, the mail stored with the SEEN flag is left out while the
        // unread one is posted.
        assertEquals(List.of("unread"), imapCheck("INBOX", "\\Seen"));
        server.put("INBOX", "read too", "seen already", "text/plain", true);
        // Only "read too" is expected. The filtered check above must therefore have moved the
        // saved position past "read" even though it did not post it.
        assertEquals(List.of("read too"), imapCheck("INBOX", ""));
    }

    @Test
    public void imapOverFiftyNewMailsPostsOnlyTheNewest() throws Exception {
        server.put("baseline", "0");
        imapCheck("INBOX", "");
        // 51 new mails after the baseline are more than fifty, so the check is expected to post
        // only the newest one, "mail 51".
        for (int i = 1; i <= 51; i++) {
            server.put("mail " + i, "body");
        }
        assertEquals(List.of("mail 51"), imapCheck("INBOX", ""));
    }

    @Test
    public void imapFailedSearchOrFetchPostsNothingAndKeepsTheSavedUid() throws Exception {
        server.put("one", "first");
        imapCheck("INBOX", "");
        server.put("two", "second");
        // Opening a folder that does not exist makes the check post nothing. It must also leave
        // the position at "one", which is why the next inbox check still reports "two".
        assertEquals(List.of(), imapCheck("Missing", ""));
        assertEquals(List.of("two"), imapCheck("INBOX", ""));
        Imap imap = new Imap("localhost", "3143", MailServer.USER, MailServer.PASSWORD, false, false);
        imap.openMailbox("");
        CkImap session = imap.imap;
        // Keeps the real message count but makes every header fetch return null, so the check sees
        // mails it cannot read.
        imap.imap = new CkImap() {
            @Override
            public int get_NumMessages() {
                return session.get_NumMessages();
            }

            @Override
            public CkEmail FetchSingleHeader(int id, boolean bUid) {
                return null;
            }
        };
        assertEquals(List.of(), posted(imap.getMail("2", context, "")));
        // The real session is restored before destroy, so the real connection is the one that gets
        // logged out.
        imap.imap = session;
        imap.destroy();
        assertFalse(imap.isLoggedIn());
    }

    @Test
    public void imapReadsTheChosenFolderAndTurnsHtmlIntoText() throws Exception {
        server.put("inbox mail", "in the inbox");
        server.put("Work", "report", "<p>Line one</p><p>Line&nbsp;two<br>end</p>", "text/html", false);
        Imap imap = new Imap("localhost", "3143", MailServer.USER, MailServer.PASSWORD, false, false);
        // The folder list comes from the server, so it must include the Work folder that put
        // created as well as INBOX.
        assertTrue(List.of(imap.getFolders()).containsAll(List.of("INBOX", "Work")));
        imap.openMailbox("Work");
        ArrayList<String[]> mails = imap.getMail("", context, "");
        imap.disconnect();
        assertEquals(1, mails.size());
        assertArrayEquals(new String[] {"sender@localhost", "report", "\nLine one\nLine\u00a0two\nend"},
                new String[] {mails.get(0)[0], mails.get(0)[1], mails.get(0)[2]});
    }

    @Test
    public void popPostsAnInformationFirstThenEachNewMail() throws Exception {
        server.put("old", "already there");
        Pop pop = new Pop("localhost", "3110", MailServer.USER, MailServer.PASSWORD, false, false);
        assertEquals("", pop.getErrorMessage());
        ArrayList<String[]> first = pop.getMail("", context);
        // The first POP3 check returns one "Information" entry instead of the mail already on the
        // server, which sets the baseline. The following check posts nothing.
        assertEquals("Information", first.get(0)[0]);
        assertEquals(1, first.size());
        assertEquals(List.of(), posted(pop.getMail("", context)));
        server.put("new", "just arrived");
        ArrayList<String[]> later = pop.getMail("", context);
        assertEquals(List.of("new"), posted(later));
        assertEquals("sender@localhost", later.get(0)[0]);
        assertEquals("just arrived", later.get(0)[2].trim());
    }

    @Test
    public void popFailedFetchPostsNothingAndKeepsTheMailsNew() throws Exception {
        server.put("old", "already there");
        Pop pop = new Pop("localhost", "3110", MailServer.USER, MailServer.PASSWORD, false, false);
        pop.getMail("", context);
        server.put("new", "just arrived");
        CkMailMan session = pop.mailman;
        // Listing uidls still works, but fetching returns null. The new mail must stay unseen, so
        // the restored session posts it on the next check.
        pop.mailman = new CkMailMan() {
            @Override
            public CkStringArray GetUidls() {
                return session.GetUidls();
            }

            @Override
            public CkEmailBundle FetchMultiple(CkStringArray uidls) {
                return null;
            }
        };
        assertEquals(List.of(), posted(pop.getMail("", context)));
        pop.mailman = session;
        assertEquals(List.of("new"), posted(pop.getMail("", context)));
    }
}
