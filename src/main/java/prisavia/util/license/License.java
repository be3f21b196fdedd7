/*
 * Builds a snapshot of the license from BECipherUtil: user count, trial-limit date and license
 * form as the type. getInstance rereads the key file on every call. Callers, such as the
 * LicenseCriteria classes, then call checkExpireDate, which applies only to trials, and
 * checkUserLimit.
 */
package prisavia.util.license;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseInvalidException;
import prisavia.exception.license.LicenseNotFoundException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.PropertyManager;

import org.apache.log4j.Category;

/**
 * This class represents a user limit and an expire date.
 */
public final class License implements Serializable
{

	private static final long serialVersionUID = 1L;

	public static final int TYPE_TRIAL = 0;
	public static final int TYPE_LICENSE = 1;

	private static final Category log = Category.getInstance(License.class);

	/**
	 * Reassigned on each getInstance call; it is never returned as a cached instance.
	 */
	private static License license = null;

	private int userNum;

	private Date expireDate;

	/**
	 * license type. 0=trial, 1=license
	 */
	private int type;

	/**
	 * Integer values from BECipherData are auto-unboxed into the int fields. expireDate is null
	 * when the key file has no trial line.
	 */
	private License() throws LicenseNotFoundException, LicenseInvalidException
	{
		try
		{
			BECipherUtil util = new BECipherUtil();
			userNum = util.getData().getLicenseUserCount();
			expireDate = util.trialLimitToDate();
			type = util.getData().getLicenseForm();
		}
		catch(RuntimeException e)
		{
			// BECipherUtil wraps the license exception in RuntimeException; throw it as declared.
			for(Throwable t = e; t != null; t = t.getCause())
			{
				if(t instanceof LicenseNotFoundException) { throw (LicenseNotFoundException)t; }
				if(t instanceof LicenseInvalidException) { throw (LicenseInvalidException)t; }
			}
			throw e;
		}
		
		dump();
	}

	/**
	 * 
	 * @return license instance
	 * @throws LicenseNotFoundException
	 * @throws LicenseInvalidException
	 */
	public static final synchronized License getInstance() throws LicenseNotFoundException, LicenseInvalidException
	{
		// Each call constructs a new License, so changes to the key file are picked up on the next
		// call.
		license = new License();

		if(license == null)
		{
			throw new LicenseInvalidException("Null Object!");
		}

		return license;
	}

	/**
	 * 
	 * @return number of users allowed
	 */
	public int getUserNum() { return userNum; }

	/**
	 * 
	 * @return expiration date
	 */
	public Date getExpireDate() { return expireDate; }

	/**
	 * 
	 * @return type
	 */
	public int getType() { return type; }

	/**
	 * 
	 * @return true if this license expired.
	 */
	public boolean isExpired()
	{

		// A full license loaded without a trial line has no date, so this throws. checkExpireDate
		// avoids the call for non-trial types through its short-circuit check.
		if(expireDate == null)
		{
			throw new NullPointerException("expireDate is null!");
		}

		Date now = new Date();

		Calendar expire = Calendar.getInstance();
		expire.setTime(expireDate);
		// The stored date is at midnight; moving it to 23:59:59 lets the license stay valid
		// through the whole last day.
		expire.set(Calendar.HOUR_OF_DAY, 23);
		expire.set(Calendar.MINUTE, 59);
		expire.set(Calendar.SECOND, 59);

		if(now.compareTo(expire.getTime()) <= 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Checks an expire date.
	 * @throws LicenseExpiredException
	 */
	public void checkExpireDate() throws LicenseExpiredException
	{
		log.info("type---"+type);
		if(type == TYPE_TRIAL && isExpired())
		{
			throw new LicenseExpiredException("Your license expired on " + expireDate);
		}
	}

	/**
	 * 
	 * @param currentUserNumber
	 * @throws LicenseUserLimitExceededException
	 */
	public void checkUserLimit(int currentUserNumber) throws LicenseUserLimitExceededException
	{
		log.info("userNum---"+userNum);
		log.info("currentUserNumber---"+currentUserNumber);
		// A limit of 0 means no limit. Otherwise only a count strictly above the limit fails: with
		// userNum 10, a count of 10 passes and 11 throws.
		if(userNum != 0 && userNum < currentUserNumber)
		{
			throw new LicenseUserLimitExceededException("Exceeded the licensed number of users: "
					+ userNum);
		}
	}

	/**
	 * Falls back to ./license.key when the property is absent or reading the properties throws,
	 * the same default BECipherUtil starts with.
	 */
	private static String getLicenseKeyPath()
	{
		String path = null;
		
	  try
	  {
    	Properties prop = PropertyManager.getProperties();
    	path = prop.getProperty("ib.license-path");
    	
	  } catch (Exception e)
	  {
	  } 
	  finally
	  {
		  if (path == null) { path = "./license.key"; }
	  }

		return path;
	}

	/**
	 * Reads only the first line of the key file; failing to open or read it becomes
	 * LicenseNotFoundException naming the path.
	 */
	private String loadLicenseKey() throws LicenseNotFoundException
	{
		StringBuffer key = new StringBuffer();
		
		String file = null;

		file = getLicenseKeyPath();

		try
		{
			if(file != null)
			{
				FileReader fileReader = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileReader);
				
	   		key.append(reader.readLine());
	   		
	   		log.debug("key.toString()---"+key.toString());
			}
		}
		catch(Exception e)
		{
			throw new LicenseNotFoundException("Failed to load a license key : " + file);
		}

		return key.toString();
	}

	/**
	 * Writes the same three values both to standard output and to the log; the expire line is
	 * skipped when there is no date.
	 */
	public void dump()
	{
		System.out.println("LicenseData(): user = " + getUserNum());

		if(getExpireDate() != null)
		{
			System.out.println("LicenseData(): expire = "
				+ new SimpleDateFormat("yyyy/MM/dd").format(getExpireDate()));
		}

		System.out.println("LicenseData(): type = " + getType());

		log.info("LicenseData(): user = " + getUserNum());

		if(getExpireDate() != null)
		{
			log.info("LicenseData(): expire = "
				+ new SimpleDateFormat("yyyy/MM/dd").format(getExpireDate()));
		}

		log.info("LicenseData(): type = " + getType());
	}

}
