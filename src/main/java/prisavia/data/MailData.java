/*
 * Parses a raw MIME message, given as a string or as bytes, together with envelope recipient and
 * sender addresses, and holds the results for the getters. Each constructor builds a MimeMessage
 * with a bare default Session, reads the subject, then calls create, which walks the part tree
 * recursively to fill the body text and the attachment maps. Any exception during parsing is only
 * logged, so a caller may get an instance whose subject is null or whose body and maps are only
 * partly filled.
 */
package prisavia.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import prisavia.util.HtmlUtil;
import prisavia.util.MailUtility;

import org.apache.log4j.Category;

public class MailData extends DataObject {
    
    /** for Log4j */
	private static final Category log = Category.getInstance(MailData.class);
    
    private String env_from;
    private String rcpt_to;
    private String subject;
    private String text_plain = "";
    /**
     * Attachment streams keyed by decoded file name; app_size uses the same keys, so one name maps
     * to its stream here and its size there, and a repeated or null file name replaces the earlier
     * entry in both.
     */
    private HashMap app_data = new HashMap();
    private HashMap app_size;
    
    /** construct instance **/
    public MailData(String to, String from, String mail_str) {
        app_size = new HashMap();
        Session session = null;
        byte[] mail_byte = null;
        MimeMessage mmsg = null;
        this.rcpt_to = to;
        log.debug( "rcpt_to : " + this.rcpt_to );
        this.env_from = from;
        log.debug( "env_from : " + this.env_from );
		try {
		    session = Session.getInstance(new Properties(), null);
		    
            mail_byte = mail_str.getBytes();
            
            mmsg = new MimeMessage(session, new ByteArrayInputStream(mail_byte));
            String s = mmsg.getHeader("Subject", null);
            // The raw header value goes through MailUtility.unfold and then decodeText, while the
            // byte constructor relies on getSubject instead; getHeader returns null when there is
            // no Subject header.
            String ss = MailUtility.decodeText(MailUtility.unfold(s));
            this.subject = ss;
		    // The subject is assigned before create runs, so it is kept even if walking the parts
		    // throws.
		    create(mmsg);
            log.debug( "subject : " + this.subject );
		} catch(Exception e) {
			log.fatal(e);
		}
    }
    
    /** construct instance **/
    public MailData(String to, String from, byte[] mail_byte) {
		app_size = new HashMap();
		Session session = null;
		MimeMessage mmsg = null;
		this.rcpt_to = to;
		log.debug( "rcpt_to : " + this.rcpt_to );
		this.env_from = from;
		log.debug( "env_from : " + this.env_from );
		try {
			session = Session.getInstance(new Properties(), null);
			mmsg = new MimeMessage(session, new ByteArrayInputStream(mail_byte));
			this.subject = mmsg.getSubject();
			create(mmsg);
			log.debug( "subject : " + this.subject );
		} catch(Exception e) {
			log.fatal(e);
		}
    }

    public String getRcptTo() {
        return rcpt_to;
    }
    
    public String getRcptToLocalPart() {
    	String result = null;
    	if ( this.rcpt_to != null ) {
    		// Returns the text before the first '@', e.g. "taro@host" gives "taro"; an address
    		// without '@' is returned whole and a null address gives null.
    		int i = this.rcpt_to.indexOf( '@' );
    		if ( i == -1 ) {
    			result = this.rcpt_to;
    		} else {
    			result = this.rcpt_to.substring( 0, i );
    		}
    	}
    	return result;
    }
    
    public String getEnvFrom() {
		return this.env_from;
	}
	
    public String getEnvFromLocalPart() {
    	String result = null;
    	if ( this.env_from != null ) {
    		// Same rule as getRcptToLocalPart, applied to the envelope sender.
    		int i = this.env_from.indexOf( '@' );
    		if ( i == -1 ) {
    			result = this.env_from;
    		} else {
    			result = this.env_from.substring( 0, i );
    		}
    	}
    	return result;
    }
    
    /** get subject **/    
    public String getSubject() {
     return this.subject;
    } 
    
    /** get message body of text/plain  **/
    public String getTextPlain() {
        return this.text_plain;
    }
    
    /** get application data streams keyed by file name **/
    public HashMap getAppData() {
        return this.app_data;
    }
    
    /** get application data size. **/
    public HashMap getAppSize() {
        return this.app_size;
    }   
    
    /** create text/plain and application data maps **/
    private void create(Part p) throws Exception {
        boolean attach = false;
        //text/plainのときは本文としてセットする
        if ( p.isMimeType("text/plain") && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition()) ) {
        	log.debug( "mime type : text/plain" );
        	// Each body part overwrites text_plain, so the last text/plain or text/html part
        	// reached wins; for a multipart holding text/plain then text/html, the HTML branch
        	// sets the final value.
        	this.text_plain = HtmlUtil.textToHtml((String) p.getContent());
        } else if ( p.isMimeType("image/jpeg") ) {
            attach = true;
        } else if ( p.isMimeType("message/rfc822") ) {
            // 添付されたメッセージは無視する
        } else if ( p.isMimeType("text/html") ) {
			log.debug( "mime type : text/html" );
			String entryBody = (String) p.getContent();
			//禁止されたHTMLタグを除去する
			entryBody = HtmlUtil.removeForbiddenHtmlTags(entryBody);
			this.text_plain = HtmlUtil.replaceScriptTag(entryBody);
        } else if ( p.isMimeType("multipart/*") ) {
        	log.debug( "mime type : multipart/*" );
            //各パートを再帰的に処理する
			Multipart mp = (Multipart) p.getContent();
			int count = mp.getCount();
			for ( int i = 0; i < count; i++ ) {
				create( mp.getBodyPart(i) );
			}
        } else {
            attach = true;
        }
        
        if ( attach ) {
            log.debug( "attach mail!!" );
            String disp = p.getDisposition();
            // Only parts with no disposition or an attachment disposition are stored, so inline
            // parts are dropped; getSize can return -1 when the size is unknown.
            if ( disp == null || disp.equalsIgnoreCase( Part.ATTACHMENT ) ) {
              String filename = p.getFileName();
              if ( filename != null ) {
                filename = MimeUtility.decodeText(filename);
              }
              try {
                  InputStream is = p.getInputStream();
                  this.app_data.put(filename, is);
                  Integer size = new Integer(p.getSize());
                  log.debug( "content_size : " + String.valueOf(size));
                  this.app_size.put(filename, size);
              } catch( IOException e ) {
                  log.fatal(e);
              }
            }    
       } 
    }
}
