/*
 * Runs the login checks in order: trial expiry first, then the current member count against the
 * user limit.
 */
package prisavia.util.license;

import javax.ejb.EJBException;

import prisavia.ejb.dao.MemberDao;
import prisavia.exception.license.LicenseException;

import org.apache.log4j.Category;

public class LicenseCriteriaLogin implements LicenseCriteria
{
  private static final Category log = Category.getInstance(LicenseCriteriaLogin.class);

  public void checkLicense(License license) throws LicenseException
  {
    log.debug("Check Expiration ...");

    // An expired trial fails here before the member count is queried.
    license.checkExpireDate();

    log.debug("Check User Limit ...");

    int currentUserNumber = 0;
    try
    {
			MemberDao memberDao = new MemberDao();
			
      currentUserNumber = memberDao.getMemberCountUnderLicense();
    }
    catch(Exception e)
    {
			log.error("getMemberCountUnderLicense : ", e);
			throw new EJBException(e);
    }

    // The current count is checked as is, with nothing added for the user logging in, so exactly
    // reaching the limit still passes.
    license.checkUserLimit(currentUserNumber);
  }
}
