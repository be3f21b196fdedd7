/*
 * Checks that PropertyManager loads the shipped properties and puts the ib.home directory in front
 * of path keys, leaving other keys as written. The test JVM must have ib.home set, which the first
 * test asserts before reading.
 */
package prisavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Properties;

import org.junit.Test;

/** Reads the shipped ${ib.home}/conf/ib-system.properties (surefire sets ib.home). */
public class PropertyManagerTest {

    @Test
    public void keysEndingInPathGetIbHomePrepended() throws Exception {
        String home = System.getProperty("ib.home");
        assertNotNull("surefire must pass -Dib.home", home);
        Properties p = PropertyManager.getProperties();
        // For example, ib.index-path becomes the ib.home value followed by /data/index.
        assertEquals(home + "/data/index", p.getProperty("ib.index-path"));
        assertEquals(home + "/conf/license.key", p.getProperty("ib.license-path"));
    }

    @Test
    public void otherKeysAreUnchanged() throws Exception {
        Properties p = PropertyManager.getProperties();
        assertEquals("localhost", p.getProperty("ib.service-domain"));
        assertEquals("/blog-img", p.getProperty("ib.blog-img-docroot"));
    }
}
