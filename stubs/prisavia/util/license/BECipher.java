package prisavia.util.license;

import prisavia.exception.license.LicenseInvalidException;

/**
 * Stand-in for the vendor's licence cipher, which is not part of these sources. It refuses every
 * call, so no licence key can be read or made and the licence check stays in force.
 */
public class BECipher
{
	public String decode(String value) throws LicenseInvalidException
	{
		throw new LicenseInvalidException("licence cipher not available");
	}

	public String encode(String value) throws LicenseInvalidException
	{
		throw new LicenseInvalidException("licence cipher not available");
	}
}
