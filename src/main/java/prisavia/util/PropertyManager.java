/*
 * Loads the settings once, at class initialisation, from conf/ib-system.properties under the
 * ib.home directory into one shared Properties object backed by the JVM system properties as
 * defaults. getProperties hands that same object to every caller.
 */
package prisavia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import prisavia.exception.UnrecoverableException;

import org.apache.log4j.Logger;

/**
 * システムプロパティ取得
 */
public class PropertyManager {

  private static final Logger LOGGER = Logger.getLogger(PropertyManager.class);

  /**
   * Built during class initialisation, so an unreadable file fails the first use of the class and
   * leaves it unusable afterwards.
   */
  private static PropertyManager INSTANCE = new PropertyManager();

  private Properties props;

  private PropertyManager() {
    String baseDir = System.getProperty(PrisaviaDefine.PRISAVIA_HOME);
    String propertyFilePath = baseDir +
                              System.getProperty("file.separator") + "conf" +
                              System.getProperty("file.separator") + PrisaviaDefine.PRISAVIA_PROPERTY_FILE;
    LOGGER.info("property file path: " + propertyFilePath);
    FileInputStream fis;
    try {
      fis = new FileInputStream(propertyFilePath);
      if(fis == null) {
	LOGGER.error("failed to read: " + propertyFilePath);
	throw new UnrecoverableException();
      }
      props = new Properties(System.getProperties());
      props.load(fis);
      prependBaseDir(props, baseDir);
    } catch(IOException e) {
      LOGGER.error("failed to read: " + propertyFilePath);
      throw new UnrecoverableException();
    }
  }

  private void prependBaseDir(Properties props, String baseDir) {
    Iterator iter = props.entrySet().iterator();
    while(iter.hasNext()){
      Map.Entry entry = (Map.Entry)iter.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      // Only entries loaded from the file are visited; the system-property defaults lie outside
      // entrySet, so they are neither prefixed nor logged. Base /opt/ib with value /img gives
      // /opt/ib/img.
      if(key.endsWith("path")) {
	// key が path で終わるもののみ値の先頭にベースディレクトリを付加
	entry.setValue(baseDir + value);
      }
      LOGGER.info(key + ": " + (String)entry.getValue());
    }
  }

  /**
   * システムプロパティを返します。
   * @return Properties 
   */
  public static Properties getProperties() throws Exception {
    return INSTANCE.props;
  }
}
