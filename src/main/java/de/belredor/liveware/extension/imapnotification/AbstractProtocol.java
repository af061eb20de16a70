/*
 * Base for the mail protocol clients. Each subclass turns the mail for a lookup key into rows and
 * closes its session. They share one helper that reduces an HTML body to plain text.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.Context;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public abstract class AbstractProtocol {

	public abstract ArrayList<String[]> getMail(String Lookup_key,Context maincontext);

	public abstract void disconnect();
	
	protected String cleanTextFromHtml(String bodytext)
	{
		String cleaned_bodytext;

		// Jsoup keeps only br, li and p tags, so the replaces below can turn exactly those into
		// line breaks before entities are unescaped.
		cleaned_bodytext = Jsoup.clean(bodytext, Whitelist.none().addTags("br").addTags("li").addTags("p"));
		String lf="\n";
		cleaned_bodytext = StringEscapeUtils.unescapeHtml4(cleaned_bodytext.replace("<p>", lf).replace("<P>", lf).replace("<br>", lf).replace("<BR>",lf).replace("</p>", "").replace("</P>","").replace("<br />", lf).replace("<BR />",lf).
									replace("<li>", lf).replace("</li>",""));
		// This is a single pass over the text, so three newlines in a row become two, not one.
		cleaned_bodytext=cleaned_bodytext.replace(lf+lf, lf);
		
		// String.replace already removes every '=' in one call, so the loop body runs at most once
		// and the result holds no '=' at all.
		while (cleaned_bodytext.contains("=")){cleaned_bodytext=cleaned_bodytext.replace("=", "");}
		
		
		return cleaned_bodytext;
		
		
	}


}
