/*
 * Stand-in for the com.elvatra mail library's mail: the members that Imap and Pop call, read
 * from a jakarta.mail message (Angus Mail).
 */
package com.elvatra;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;

import java.io.IOException;

public class CkEmail {
    final Message message;
    private final int imapUid;
    private final String uidl;

    CkEmail(Message message, int imapUid, String uidl) {
        this.message = message;
        this.imapUid = imapUid;
        this.uidl = uidl;
    }

    public int GetImapUid() {
        return imapUid;
    }

    public String uidl() {
        return uidl;
    }

    private InternetAddress from() {
        try {
            Address[] from = message.getFrom();
            return from != null && from.length > 0 && from[0] instanceof InternetAddress
                    ? (InternetAddress) from[0] : null;
        } catch (MessagingException e) {
            return null;
        }
    }

    /** The sender's address alone. */
    public String fromAddress() {
        InternetAddress from = from();
        return from == null ? "" : from.getAddress();
    }

    /** The whole From, name and address. */
    public String ck_from() {
        InternetAddress from = from();
        return from == null ? "" : from.toUnicodeString();
    }

    public String subject() {
        try {
            String subject = message.getSubject();
            return subject == null ? "" : subject;
        } catch (MessagingException e) {
            return "";
        }
    }

    long sentTime() {
        try {
            return message.getSentDate() == null ? 0 : message.getSentDate().getTime();
        } catch (MessagingException e) {
            return 0;
        }
    }

    /** The first part of the MIME type that is not an attachment, or null. */
    private static String body(Part part, String mimeType) throws MessagingException, IOException {
        if (part.isMimeType(mimeType) && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return part.getContent().toString();
        }
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String body = body(multipart.getBodyPart(i), mimeType);
                if (body != null) {
                    return body;
                }
            }
        }
        return null;
    }

    private String body(String mimeType) {
        try {
            return body(message, mimeType);
        } catch (MessagingException | IOException e) {
            return null;
        }
    }

    public boolean HasPlainTextBody() {
        return body("text/plain") != null;
    }

    public String getPlainTextBody() {
        return body("text/plain");
    }

    public boolean HasHtmlBody() {
        return body("text/html") != null;
    }

    public String getHtmlBody() {
        return body("text/html");
    }
}
