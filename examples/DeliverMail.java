import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;

import prisavia.mailet.PassingMailet;

/**
 * The mail server's part for PassingMailet: reads one stored message (RFC 822) and hands it, with
 * its envelope sender and recipients, to the mailet, which passes it to the started server.
 * Usage: DeliverMail MESSAGE_FILE SENDER RECIPIENT...
 */
public class DeliverMail {

	public static void main(String[] args) throws Exception {
		MimeMessage msg;
		// MimeMessage reads the whole stream while it is built, so closing the file after this
		// block leaves msg complete. Empty properties are enough because the session is only used
		// for parsing.
		try (InputStream in = new FileInputStream(args[0])) {
			msg = new MimeMessage(Session.getInstance(new Properties()), in);
		}
		MailAddress sender = new MailAddress(args[1]);
		// Every argument after the sender is a recipient; with none, the list stays empty.
		Collection recipients = new ArrayList();
		for (int i = 2; i < args.length; i++) {
			recipients.add(new MailAddress(args[i]));
		}
		// the few Mail methods the mailet calls
		Mail mail = (Mail) java.lang.reflect.Proxy.newProxyInstance(Mail.class.getClassLoader(), new Class[] {Mail.class}, (proxy, method, a) -> {
			switch (method.getName()) {
			case "getMessage": return msg;
			case "getRecipients": return recipients;
			case "getSender": return sender;
			default: throw new UnsupportedOperationException(method.getName());
			}
		});
		new PassingMailet().service(mail);
	}
}
