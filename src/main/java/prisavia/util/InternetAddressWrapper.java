/*
 * Extends JavaMail's InternetAddress so that display names are held as MIME encoded-words in
 * ISO-2022-JP with base64 ('B') encoding, and adds helpers that split the address at '@' and
 * classify its domain. Each constructor and setPersonal rewrites the inherited personal and
 * encodedPersonal fields after the superclass has set them, and the parse methods wrap each parsed
 * address the same way.
 */
package prisavia.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class InternetAddressWrapper extends InternetAddress
{
	private static final String DEFAULT_CHARSET = "ISO-2022-JP";
	private static final String DEFAULT_ENCODING = "B";

	public InternetAddressWrapper()
	{
		super();
	}

	public InternetAddressWrapper(String address) throws AddressException
	{
		super(address);
		// Re-encodes the personal name that the superclass parsed from the string; if the charset
		// is unsupported, the parsed value is kept.
		if (encodedPersonal != null)
		{
			try
			{
				encodedPersonal = MimeUtility.encodeWord(encodedPersonal, DEFAULT_CHARSET,
				                                         DEFAULT_ENCODING);
			}
			catch (UnsupportedEncodingException ue) {}
		}
	}

	public InternetAddressWrapper(String address, String personal) throws UnsupportedEncodingException
	{
		super(address, personal);
		if (null != this.personal)
		{
			try
			{
				// decodeWord turns an existing encoded-word into plain text so it is not encoded
				// twice; text that is not an encoded-word throws ParseException and stays as
				// given.
				this.personal = MimeUtility.decodeWord(this.personal);
			}
			catch (ParseException pe) {}
			// Unlike the single-argument constructor, an UnsupportedEncodingException here reaches
			// the caller.
			encodedPersonal = MimeUtility.encodeWord(this.personal, DEFAULT_CHARSET,
			                                         DEFAULT_ENCODING);
		}
	}

	@Override
	public void setPersonal(String name) throws UnsupportedEncodingException
	{
		super.setPersonal(name);
		try
		{
			personal = MimeUtility.decodeWord(personal);
		}
		catch (ParseException pe) {}
		encodedPersonal = MimeUtility.encodeWord(personal, DEFAULT_CHARSET,
			                                     DEFAULT_ENCODING);
	}

 	public static InternetAddress[] parse(String addresslist) throws AddressException
 	{
		InternetAddress[] addresses = InternetAddress.parse(addresslist);

		for(int i=0;i<addresses.length;i++){
			InternetAddress address = addresses[i];

			try {
				// On failure the original InternetAddress stays in the array, so entries may be of
				// either class.
				addresses[i] = new InternetAddressWrapper(address.getAddress(),address.getPersonal());
			} catch (UnsupportedEncodingException ue) {
				// use original address
			}
		}

		return addresses;
	}

	public static InternetAddress[] parse(String addresslist,boolean strict) throws AddressException
	{
		InternetAddress[] addresses = InternetAddress.parse(addresslist,strict);

		for(int i=0;i<addresses.length;i++){
			InternetAddress address = addresses[i];

			try {
				addresses[i] = new InternetAddressWrapper(address.getAddress(),address.getPersonal());
			} catch (UnsupportedEncodingException ue) {
				// use original address
			}
		}

		return addresses;
	}

	public String getAddressLocalPart() {
		String address = getAddress();
		String localPart = null;

		if(address != null) {
			int i = address.indexOf('@');
			// With no '@' the whole address is the local part; a null address gives null.
			if(i == -1) {
				localPart = address;
			} else {
				localPart = address.substring(0,i);
			}
		}
		return localPart;
	}

	public String getAddressDomain() {
		String address = getAddress();
		String domain = null;

		if(address != null) {
			int i = address.indexOf('@');
			// Takes the text after the first '@'; "user@" gives an empty string, and an address
			// with no '@' gives null.
			if(i != -1 && address.length() > i ) {
				domain = address.substring(i+1);
			}
		}
		return domain;
	}

	// 2 for mobile carrier domains, 1 otherwise
	public int hasType() {
		// The domain is lower-cased so that the suffix match ignores case.
		String domainPart = getAddressDomain().toLowerCase();
		if( domainPart.endsWith("docomo.ne.jp") ||
			domainPart.endsWith("ezweb.ne.jp") ||
			domainPart.endsWith("softbank.ne.jp") ||
			domainPart.endsWith(".vodafone.ne.jp")) {
			return 2;
		} else {
			return 1;
		}
	}

}
