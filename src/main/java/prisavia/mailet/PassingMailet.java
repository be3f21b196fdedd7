/*
 * Hands each incoming mail to a remote MailManager bean, with the action chosen by each
 * recipient's address. service passes the mail to ejbCall. ejbCall gets a bean through
 * getMailManager, writes the whole MIME message into one string, and then dispatches once per
 * recipient. A failure for one recipient is logged, and the loop goes on with the next.
 */
package prisavia.mailet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import prisavia.ejb.MailManager;
import prisavia.ejb.MailManagerHome;

import org.apache.log4j.Category;
import org.apache.mailet.GenericMailet;
import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;

public class PassingMailet extends GenericMailet {
    private static final Category log =
    Category.getInstance(PassingMailet.class);

    public void service(Mail mail) throws MessagingException{
        System.out.println("call Mailet Service !!");
        ejbCall(mail);
    }

    /**
     * Returns false early if the message cannot be written out. Otherwise it returns the value of
     * result.
     */
    private boolean ejbCall(Mail mail) {
        boolean result = false;
        MailManager mm = null;
        MimeMessage mmsg = null;
        ByteArrayOutputStream baos = null;
        Collection rcptToC = null;
        Iterator rcptToIt = null;
        MailAddress sender = null;
        String sender_str = null;
        String mail_str = null; 

        mm = getMailManager();
        if (mm == null) {
            System.out.println("Can't get MailManager RemoteInstance . . .");
            return false;
        }
        
        try {
            baos = new ByteArrayOutputStream();
            mmsg = mail.getMessage();
            mmsg.writeTo(baos);
        }catch (IOException e){
            log.fatal("PassingMailet.ejbCall ERROR",e);
            return false;
        }catch (javax.mail.MessagingException me){
            log.fatal("PassingMailet.ejbCall ERROR",me);
            return false;
        }

        rcptToC = mail.getRecipients();
        rcptToIt = rcptToC.iterator();

        // The sender can be null, and then sender_str stays null and is passed to the bean as it
        // is.
        sender = mail.getSender();
        if ( sender != null ) {
                sender_str = sender.toString();
                System.out.println("sender : " + sender_str);
        }
        
        // Converts the raw message bytes with the platform default charset, and every
        // message-based call gets this same text.
        mail_str = baos.toString();
        
        while (rcptToIt.hasNext()){
            MailAddress mailAddress = (MailAddress) rcptToIt.next();
            String maddr_str = null;
            String maddr_lstr = null;

            maddr_str = mailAddress.toString();
            // Matching is done on the address exactly as given, so it is case-sensitive.
            maddr_lstr = maddr_str;

            try {
                // The first pattern that matches wins, and indexOf > 0 needs at least one
                // character before the suffix. For example, "a-en@host" and "\"a b-en\"@host" go
                // to setBlogEntry, while "-en@host" has the suffix at index 0 and matches no
                // pattern.
                if ( maddr_lstr.indexOf("-en@") > 0 || maddr_lstr.indexOf("-en\"@") > 0) {
                    mm.setBlogEntry(maddr_str, sender_str, mail_str);
                    
                }else if ( maddr_lstr.indexOf("-pr@") > 0 || maddr_lstr.indexOf("-pr\"@") > 0 ) {
                    mm.setProfileImage(maddr_str, sender_str, mail_str);
               
                }else if ( maddr_lstr.startsWith("reg@")) {
                    // Registration uses only the sender, and the message body is not passed on.
                    mm.memberRegistMail( sender_str );
            
                } else if ( maddr_lstr.startsWith("test@")) {
                    mm.mailTest(maddr_str, sender_str, mail_str);
                   
                } else {
                    System.out.println("No Support MailAddress");
                }
            }catch(Exception e1) {
                log.fatal("PassingMailet.ejbCall ERROR",e1);
                e1.printStackTrace();
            }
        }

        return result;
    }

    public MailManager getMailManager()
       throws EJBException {
        MailManagerHome h = null;
        MailManager r = null;
        try {
            Properties pl = new Properties();
            pl.put(Context.INITIAL_CONTEXT_FACTORY,
              "org.jnp.interfaces.NamingContextFactory");
            pl.put(Context.PROVIDER_URL,
              "127.0.0.1:1099");

            Context ctx = new InitialContext(pl);

            h = (MailManagerHome) javax.rmi.PortableRemoteObject.narrow(
                ctx.lookup("ejb/MailManager"),
                    MailManagerHome.class);

            return (MailManager) PortableRemoteObject.narrow(h.create(),
                MailManager.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EJBException(e);
        }
    }
}
