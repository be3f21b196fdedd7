/*
 * Reads a license key file whose path comes from the ib.license-path property. Its first line is
 * kept raw as the key and also decoded into partner id, serial number, license form and user
 * count; its second line, if present, is decoded into a trial-limit string. The constructor runs
 * the whole load, so every public method works on the data set up there. updateLicenseKey and
 * createTrialLimit rewrite the file. Every failure is logged and rethrown as a RuntimeException
 * around a license exception, which License unwraps.
 */
package prisavia.util.license;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import prisavia.exception.license.LicenseInvalidException;
import prisavia.exception.license.LicenseNotFoundException;
import prisavia.util.PropertyManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BECipherUtil implements BECipherIface
{
	private static Log log = LogFactory.getLog(BECipherUtil.class);
	private BECipher cipher;
	/**
	 * Default path only; the constructor replaces it with the property value before the file is
	 * opened.
	 */
	private String LICENSE_FILE_PATH = "./license.key";
	
	private BECipherData data;
	private String licenseKey;
	/**
	 * Decoded second line of the file, in year/month/day form; it stays null when the file has
	 * only one line, and trialLimitToDate then returns null.
	 */
	private String trialLimit;
	/**
	 * The four encodeItem fields hold consecutive 8-character slices of the raw first line, for
	 * callers that read the key in groups.
	 */
	private String encodeItemA;
	private String encodeItemB;
	private String encodeItemC;
	private String encodeItemD;
	
	private void setLicenseFilePath() 
	{
    	try 
    	{
    		Properties prop = PropertyManager.getProperties();
    		LICENSE_FILE_PATH = prop.getProperty("ib.license-path");
       		log.debug("LICENSE_FILE_PATH---"+LICENSE_FILE_PATH);
    		
    	} catch (Exception ex) {
    		log.error(ex.getMessage(), ex.getCause());
    		throw new RuntimeException(ex);
    	}
	}
	
	/**
	 * The key must be at least 32 characters; anything past index 31 is ignored. A shorter key
	 * throws StringIndexOutOfBoundsException, which is rethrown wrapped as
	 * LicenseInvalidException.
	 */
	private void setEncodeItems(String s)
	{
		try
		{
			encodeItemA = s.substring(0, 8);
			encodeItemB = s.substring(8, 16);
			encodeItemC = s.substring(16, 24);
			encodeItemD = s.substring(24, 32);
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
	}
	
	private void setEncodeString() 
	{
		try 
		{
			File licenseFile = new File(LICENSE_FILE_PATH);
			FileReader fileReader = new FileReader(licenseFile);
			BufferedReader reader = new BufferedReader(fileReader);
			String value = null;
			int count = 0;
			while ((value=reader.readLine()) != null)
			{
				count++;
				if (count == 1) 
				{
					licenseKey = value;
					setEncodeItems(licenseKey);
				}
				else if (count == 2)
				{
					trialLimit = cipher.decode(value);
				}
			}
			reader.close();
			fileReader.close();
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseNotFoundException(ex.getMessage()));
		}
	}
	
	/**
	 * Expects at least 15 characters laid out as 4 partner, 5 serial, 1 form and 5 count. For
	 * example, P001000421 00010 without the space gives partner P001, serial 00042, form 1 and
	 * count 10. A non-digit in the form or count slice throws NumberFormatException.
	 */
	private void setData(String decString) throws NumberFormatException 
	{
		String partnerId = decString.substring(0, 4);
		String serialNo = decString.substring(4, 9);
		Integer licenseForm = new Integer(decString.substring(9, 10));
		Integer licenseUserCount = new Integer(decString.substring(10, 15)); 
		data = new BECipherData(partnerId, serialNo, licenseForm, licenseUserCount);
	}
	
	/**
	 * Writes only the key line, so any trial-limit line is dropped and the next load sees no trial
	 * limit.
	 */
	private void overWriteLicenseFile(String value) 
	{
		try 
		{
			File licenseFile = new File(LICENSE_FILE_PATH);
			FileWriter fileWriter = new FileWriter(licenseFile);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(value);
			writer.close();
			fileWriter.close();
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseNotFoundException(ex.getMessage()));
		}
	}

	/**
	 * Writes the same two-line layout that setEncodeString reads back: key, then encoded trial
	 * limit.
	 */
	private void overWriteLicenseFile(String key, String trialLimit) 
	{
		try 
		{
			File licenseFile = new File(LICENSE_FILE_PATH);
			FileWriter fileWriter = new FileWriter(licenseFile);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(key);
			writer.newLine();
			writer.write(trialLimit);
			writer.close();
			fileWriter.close();
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseNotFoundException(ex.getMessage()));
		}
	}
	
	/**
	 * The input is decoded twice; the first result is only logged. setData replaces this.data with
	 * the candidate's values before validation, so after a rejected key getData returns the
	 * rejected values, not the loaded ones.
	 */
	private boolean matches(String userInputKeys, String partnerId) 
	{
		boolean match = false;
		try 
		{
			log.info("partnerId:"+partnerId);
			String decValue = cipher.decode(userInputKeys);
			log.info("decValue:"+decValue);
			setData(cipher.decode(userInputKeys));
			log.info("data.getPartnerId():"+data.getPartnerId());
			log.info("data.getSerialNo():"+data.getSerialNo());
			log.info("data.getLicenseForm():"+data.getLicenseForm());
			log.info("data.getLicenseUserCount():"+data.getLicenseUserCount());
			if (validatePartnerId(data.getPartnerId(), partnerId)
				&& validateSerialNo(data.getSerialNo())
				&& validateLicenseForm(data.getLicenseForm())
				&& validateLicenseUserCount(data.getLicenseUserCount()))
			{
				match = true;
			}
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
		return match;
	}
	
	/**
	 * Exact, case-sensitive comparison with the expected partner id.
	 */
	private boolean validatePartnerId(String value, String partnerId) 
	{
		boolean ok = false;
		if (value != null)
		{
			if (value.equals(partnerId))
			{
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * The serial slice is 5 characters, so 99999 is its widest value; all zeros fails the lower
	 * bound.
	 */
	private boolean validateSerialNo(String value) 
	{
		boolean ok = false;
		if (value != null)
		{
			try 
			{
				Integer serialNo = new Integer(value);
				if (serialNo.intValue() >= 1 && serialNo.intValue() <= 99999)
				{
					ok = true;
				}
			}
			catch (NumberFormatException nfe)
			{
				log.error(nfe.getMessage(), nfe.getCause());
			}
		}
		return ok;
	}
	
	/**
	 * Only form 1 passes, so updateLicenseKey accepts only full licenses and never trial (0) or
	 * form-2 keys.
	 */
	private boolean validateLicenseForm(Integer value) 
	{
		boolean ok = false;
		if (value != null)
		{
			if (value.intValue() == 1)
			{
				ok = true;
			}
		}
		return ok;
	}
	
	private boolean validateLicenseUserCount(Integer value) 
	{
		boolean ok = false;
		if (value != null)
		{
			if (value.intValue() >= 1 && value.intValue() <= 99999)
			{
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * The file must be read first, because licenseKey is null until setEncodeString has run.
	 */
	private void init() 
	{
		try 
		{
			setEncodeString();
			setData(cipher.decode(licenseKey));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
	}
	
	public BECipherUtil() 
	{
		try 
		{
			cipher = new BECipher();
			setLicenseFilePath();
			init();
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Only license form 2 is converted; for any other form this does nothing. The data is switched
	 * to form 0, a key is encoded from the new data's seed, and the file is rewritten with that
	 * key and an encoded limit 60 days ahead.
	 */
	public void createTrialLimit() 
	{
		try 
		{
			// license form 2 is turned into a 60 day trial (form 0)
			if (data.getLicenseForm().intValue() == 2)
			{
				Calendar calendar = Calendar.getInstance(); 
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				// Adding 60 can give a day such as 75; Calendar.set rolls it over into the right
				// later month and year.
				int day = calendar.get(Calendar.DATE)+60;
				calendar.set(year, month, day, 0, 0, 0);
				year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so 1 is added for the written string. Month and
				// day are written without zero padding, which trialLimitToDate parses back with
				// Integer.
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DATE);
				// This local shadows the field, so getTrialLimit and trialLimitToDate keep the
				// value loaded at construction until a new instance reads the rewritten file.
				String trialLimit = new String(year + "/" + month + "/" + day);
				data.setLicenseForm(new Integer(0));
				data = 
					new BECipherData(
						data.getPartnerId(), 
						data.getSerialNo(), 
						data.getLicenseForm(), 
						data.getLicenseUserCount());
				String key = cipher.encode(data.getSeed());
				trialLimit = cipher.encode(trialLimit);
				overWriteLicenseFile(key, trialLimit);
			}
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
	}
	
	public void logDump() 
	{
		try 
		{
			log.info("partner id:"+data.getPartnerId());
			log.info("serial no:"+data.getSerialNo());
			log.info("license form:"+data.getLicenseForm());
			log.info("license user count:"+data.getLicenseUserCount());
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * On a match only the key line is written. A mismatch throws inside the try, so it comes out
	 * rewrapped as LicenseInvalidException carrying the message input keys not matches.
	 */
	public void updateLicenseKey(String userInputKeys, String partnerId) 
	{
		try 
		{
			if (matches(userInputKeys, partnerId)) 
			{
				overWriteLicenseFile(userInputKeys);
			} else {
				throw new RuntimeException("input keys not matches");
			}
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
	}
	
	/**
	 * Form 0 marks a trial, which is the form createTrialLimit writes.
	 */
	public boolean isTrial() 
	{
		boolean trial = false;
		if (data.getLicenseForm().intValue() == 0)
		{
			trial = true;
		}
		return trial;
	}
	
	/**
	 * Parses year/month/day and subtracts 1 from the month for Calendar. Hours, minutes and
	 * seconds are set to zero. Fewer or more than three parts, or a non-numeric part, ends as
	 * LicenseInvalidException.
	 */
	public Date trialLimitToDate() 
	{
		Date trial = null;
		try 
		{
			if (trialLimit != null)
			{
				String[] strArray = trialLimit.split("/");
				if (strArray == null || strArray.length != 3)
				{
					throw new RuntimeException(new LicenseInvalidException());
				}
				int year = new Integer(strArray[0]).intValue();
				int month = new Integer(strArray[1]).intValue();
				int day = new Integer(strArray[2]).intValue();
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month-1, day, 0, 0, 0);
				trial = calendar.getTime();
			}
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex.getCause());
			throw new RuntimeException(new LicenseInvalidException(ex.getMessage()));
		}
		return trial;
	}
	
	public String getLicenseKey() 
	{
		return licenseKey;
	}
	
	public BECipherData getData() 
	{
		return data;
	}
	
	public String getEncodeItemA() 
	{
		return encodeItemA;
	}
	
	public String getEncodeItemB() 
	{
		return encodeItemB;
	}
	
	public String getEncodeItemC() 
	{
		return encodeItemC;
	}
	
	public String getEncodeItemD() 
	{
		return encodeItemD;
	}
	
	public String getTrialLimit() 
	{
		return trialLimit;
	}
}
