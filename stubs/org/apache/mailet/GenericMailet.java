package org.apache.mailet;

import javax.mail.MessagingException;

/**
 * Stand-in for the mail server's mailet base class (James 2.x), which no served package holds.
 * Only what PassingMailet needs: it keeps the config the server hands in; the subclass does the
 * work in service(Mail).
 */
public abstract class GenericMailet implements Mailet {

	private MailetConfig config;

	/**
	 * Unlike the real GenericMailet, this does not go on to call a no-argument init(), so subclass
	 * setup there never runs.
	 */
	public void init(MailetConfig config) throws MessagingException {
		this.config = config;
	}

	public MailetConfig getMailetConfig() {
		return config;
	}

	public String getMailetInfo() {
		return "";
	}

	public void destroy() {
	}

	public abstract void service(Mail mail) throws MessagingException;
}
