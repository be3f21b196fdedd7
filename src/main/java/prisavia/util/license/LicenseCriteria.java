/*
 * Defines a license check that runs against a License and reports failure by throwing
 * LicenseException.
 */
package prisavia.util.license;

import java.io.Serializable;

import prisavia.exception.license.LicenseException;

public interface LicenseCriteria extends Serializable
{

	/**
	 * 
	 * @param license
	 * @throws LicenseException 
	 */
	void checkLicense(License license) throws LicenseException;

}
