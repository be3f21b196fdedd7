/*
 * Keeps a customer number stored as the first line of a file whose path comes from the
 * ib.customer-number-path property. The constructor reads the number. updateCustomerNumber writes
 * the file and then the field, so the field and the file stay in step.
 */
package prisavia.util.license;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import prisavia.util.PropertyManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BECustomerNumberUtil 
{
	private static Log log = LogFactory.getLog(BECustomerNumberUtil.class);
	private String CUSTOMER_NUMBER_FILE_PATH; 
	/**
	 * Stays empty when the file exists but has no lines.
	 */
	private String customerNumber = new String("");
	
	private void read() throws IOException 
	{
		File customerNumberFile = new File(CUSTOMER_NUMBER_FILE_PATH);
		FileReader fileReader = new FileReader(customerNumberFile);
		BufferedReader reader = new BufferedReader(fileReader);
		String value = reader.readLine();
		if (value != null)
		{
			customerNumber = value;
		}
		reader.close();
		fileReader.close();
	}
	
	/**
	 * FileWriter truncates the file, so the value replaces the whole content.
	 */
	private void overWrite(String value) throws IOException 
	{
		File licenseFile = new File(CUSTOMER_NUMBER_FILE_PATH);
		FileWriter fileWriter = new FileWriter(licenseFile);
		BufferedWriter writer = new BufferedWriter(fileWriter);
		writer.write(value);
		writer.close();
		fileWriter.close();
	}
	
	private void init() 
	{
        try 
        {
          Properties prop = PropertyManager.getProperties();
          CUSTOMER_NUMBER_FILE_PATH = prop.getProperty("ib.customer-number-path");
       		log.debug("CUSTOMER_NUMBER_FILE_PATH---"+CUSTOMER_NUMBER_FILE_PATH);
             
             read();
        } catch (Exception ex) {
             log.error(ex.getMessage(), ex.getCause());
             throw new RuntimeException(ex);
        }
	}
	
	/**
	 * Failures from init are rethrown as NullPointerException carrying only the message, so
	 * callers see that type, not the original exception.
	 */
	public BECustomerNumberUtil() 
	{
		try 
		{
			init();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex.getCause());
			throw new NullPointerException(ex.getMessage());
		}
	}
	
	/**
	 * The file is written first, so if the write throws IOException the field keeps its old value.
	 */
	public void updateCustomerNumber(String userInputNumber) 
		throws IOException 
	{
		overWrite(userInputNumber);
		customerNumber = userInputNumber;
	}
	
	public String getCustomerNumber() 
	{
		return customerNumber;
	}
}
