/*
 * Checks whether adding allocUser members would exceed the licensed user limit. It counts current
 * members through MemberDao, adds the requested number and passes the total to
 * License.checkUserLimit.
 */
package prisavia.util.license;

import javax.ejb.EJBException;

import prisavia.ejb.dao.MemberDao;
import prisavia.exception.license.LicenseException;

import org.apache.log4j.Category;

public class LicenseCriteriaAddUser implements LicenseCriteria
{

	private static final Category log = Category.getInstance(LicenseCriteriaAddUser.class);

	private int allocUser = 0;

	public LicenseCriteriaAddUser(int aAllocUser)
	{
		allocUser = aAllocUser;
	}

	public void checkLicense(License license) throws LicenseException
	{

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
			// A DAO failure becomes EJBException, not a LicenseException, so callers catching only
			// license exceptions will not see it.
			throw new EJBException(e);
		}
		
		// For example, 8 current members plus 3 requested gives 11, which fails against a limit of
		// 10 but passes against 11.
		int requestUserNumber = currentUserNumber + allocUser; 

		license.checkUserLimit(requestUserNumber);
	}

}
