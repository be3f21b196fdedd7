/*
 * Renders a mail body from a Velocity template and sends it over SMTP as ISO-2022-JP plain text.
 * Settings come from PropertyManager. The Velocity template path and SMTP host are set on that
 * Properties object, which then configures both the template engine and the mail Session. The
 * shorter send overloads build the sender wrapper or a one-element recipient array and pass
 * everything to the six-argument send. A failure while building the body or sending is logged and
 * rethrown as an ApplicationException that carries no cause.
 */
package prisavia.util;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import prisavia.exception.ApplicationException;

import org.apache.log4j.Category;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class MailService {
	private static Category log = Category.getInstance(MailService.class);

    /**
     * Charset used for the sender's personal name, the subject, the body and the Content-Type
     * header.
     */
    private static final String JIS_CHARSET = "ISO-2022-JP";

	/**
	 *
	 * Sends a mail whose body is built from a Velocity template.
	 *
	 * @param String templateName
	 * @param Map params
	 * @param InternetAddressWrapper envelopeFrom
	 * @param String[] envelopeTo
	 * @param String subject
	 * @param boolean enableSpamFilter
	 * @throws ApplicationException
	 */
	public void send(String templateName, Map params, InternetAddressWrapper envelopeFrom, String[] envelopeTo, String subject, boolean enableSpamFilter) throws ApplicationException {

		log.debug("templatName : " + templateName);

	    Properties p = null;
	    VelocityContext context = null;
		String body = null;
	    VelocityEngine ve  = null;

	    try {
	    	p = PropertyManager.getProperties();

	    	String t_path = p.getProperty("ib.mail-template-path");
	    	log.debug("template_path : " + t_path);
	        // Points Velocity's file resource loader at the configured directory, so templateName
	        // is resolved relative to it.
	        p.setProperty("file.resource.loader.path" ,t_path);
			// Template files are decoded as EUC_JP when Velocity reads them.
			p.setProperty( "input.encoding" , "EUC_JP" );
		} catch (Exception e) {
	    	log.error(e);
	    }

		try {
			ve = new VelocityEngine();
			ve.init(p);

			context = new VelocityContext(params);

			Template template = ve.getTemplate(templateName);
			StringWriter writer = new StringWriter();
			template.merge(context, writer);

			// Fullwidth characters are swapped before the body is encoded as ISO-2022-JP by
			// setText below.
			body = this.toJIS(writer.toString());
		} catch(Exception e) {
			log.error("makeing the body of email has failed.", e);
			throw new ApplicationException();
		}

		try {
			String smtp_host = p.getProperty("ib.smtp-host");
			log.debug("smtp_host : " + smtp_host);

		    p.put("mail.smtp.host", smtp_host);
			p.setProperty( "input.encoding" , "EUC_JP" );

		    // getDefaultInstance returns a shared Session built on its first call, so later
		    // changes to the SMTP host may not reach it.
		    Session session = Session.getDefaultInstance(p,null);
		    session.setDebug(true);

		    MimeMessage ml = new MimeMessage(session);

		    List toList = new ArrayList();
		    // A recipient string that fails to parse throws inside this try and becomes an
		    // ApplicationException.
		    for (int i=0; i<envelopeTo.length; i++) {
		    	toList.add(new InternetAddressWrapper(envelopeTo[i]));
		    }
		    // An empty envelopeTo array returns without sending. The template has already been
		    // rendered at this point.
		    if ( toList.size() < 1 ) {
		    	return;
		    }

		    InternetAddress[] toArray = new InternetAddress[toList.size()];
		    toList.toArray(toArray);
			ml.addRecipients(MimeMessage.RecipientType.TO, toArray);

			// The personal name is encoded with the JIS charset so non-ASCII names survive in the
			// From header.
			ml.setFrom(new InternetAddress(envelopeFrom.getAddress(), envelopeFrom.getPersonal(), JIS_CHARSET));
		    ml.setSubject(subject, JIS_CHARSET);
		    ml.setText(body, JIS_CHARSET);
	    	ml.setSentDate(new Date());

	    	// Overrides the Content-Type that setText produced with a quoted charset, and marks
	    	// the body as 7bit.
	    	ml.setHeader( "Content-Type", "text/plain; charset=\"" + JIS_CHARSET + "\"" );
	    	ml.addHeader("Content-Transfer-Encoding", "7bit");

			// The five notify headers are added only when the app-name key is present. Each of the
			// other four keys must then be non-null, or toString throws and the send fails with an
			// ApplicationException.
			if (params.get("X-Cybozu-Notify-App-Name") != null ) {
				ml.addHeader("X-Cybozu-Notify-App-Name",params.get("X-Cybozu-Notify-App-Name").toString());
				ml.addHeader("X-Cybozu-Notify-App-Ver",params.get("X-Cybozu-Notify-App-Ver").toString());
				ml.addHeader("X-Cybozu-Notify-App-URL",params.get("X-Cybozu-Notify-App-URL").toString());
				ml.addHeader("X-Cybozu-Notify-App-UniqueID",params.get("X-Cybozu-Notify-App-UniqueID").toString());
				ml.addHeader("X-Cybozu-Notify-Digest",params.get("X-Cybozu-Notify-Digest").toString());
			}

	    	log.debug("send mail !!");
		    Transport.send(ml);

	    	log.debug("success !!");
		} catch(Exception e) {
			log.error("sending the email has failed.", e);
			throw new ApplicationException();
		}
	}

	/**
	 * Wraps one recipient in an array and passes true as the last flag.
	 */
	public void send(String templateName, Map params, InternetAddressWrapper envelopeFrom, String envelopeTo, String subject) throws ApplicationException {
		send(templateName, params, envelopeFrom, new String[] {envelopeTo}, subject, true);
	}

	public void send(String templateName, Map params, String envelopeFrom, String personal, String[] envelopeTo, String subject) throws ApplicationException {
		InternetAddressWrapper from = null;
		try {
			// An UnsupportedEncodingException from building the sender is logged and turned into
			// an ApplicationException before any template work starts.
			from = new InternetAddressWrapper(envelopeFrom, personal);
		} catch(UnsupportedEncodingException e) {
			log.error("sending the email has failed.", e);
			throw new ApplicationException();
		}
		send(templateName, params, from, envelopeTo, subject, true);
	}

	public void send(String templateName, Map params, String envelopeFrom, String personal, String envelopeTo, String subject, boolean enableSpamFilter) throws ApplicationException {
		InternetAddressWrapper from = null;
		try {
			from = new InternetAddressWrapper(envelopeFrom, personal);
		} catch(UnsupportedEncodingException e) {
			log.error("sending the email has failed.", e);
			throw new ApplicationException();
		}
		send(templateName, params, from, new String[] {envelopeTo}, subject, enableSpamFilter);
	}

	/**
	 * Same as the overload above, with the flag fixed to true.
	 */
	public void send(String templateName, Map params, String envelopeFrom, String personal, String envelopeTo, String subject) throws ApplicationException {
		send(templateName, params, envelopeFrom, personal, envelopeTo, subject, true);
	}

	/**
	 * Copies s one char at a time and remaps seven code points to the forms Java's ISO-2022-JP
	 * encoder accepts; all other chars pass through unchanged. For example, "a～b" (U+FF5E) becomes
	 * "a〜b" (U+301C). A null s throws NullPointerException.
	 */
	public String toJIS(String s) {
	    StringBuffer buf = new StringBuffer();
	    for(int i=0;i<s.length();i++) {
	        char c = s.charAt(i);
	        switch(c) {
	        case '\uff5e': // FULLWIDTH TILDE
	            c = '\u301c'; // WAVE DASH
	            break;
	        case '\uff0d': // FULLWIDTH HYPHEN-MINUS
	            c = '\u2212'; // MINUS SIGN
	            break;
	        case '\uffe0': // FULLWIDTH CENT SIGN
	            c = '\u00a2'; // CENT SIGN
	            break;
	        case '\uffe1': // FULLWIDTH POUND SIGN
	            c = '\u00a3'; // POUND SIGN
	            break;
	        case '\uffe2': // FULLWIDTH NOT SIGN
	            c = '\u00ac'; // NOT SIGN
	            break;
	        case '\u2225': // PARALLEL TO
	            c = '\u2016'; // DOUBLE VERTICAL LINE
	            break;
	        case '\uff3c': // FULLWIDTH REVERSE SOLIDUS
	            c = '\\';// REVERSE SOLIDUS
	            break;
	        }
	        buf.append(c);
	    }
	    return new String(buf);
	}

}
