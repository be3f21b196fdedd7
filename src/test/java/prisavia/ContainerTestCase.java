package prisavia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import prisavia.ejb.Atom;
import prisavia.ejb.AtomHome;
import prisavia.ejb.Backend;
import prisavia.ejb.BackendHome;
import prisavia.ejb.MBUser;
import prisavia.ejb.MBUserHome;
import prisavia.ejb.MailManager;
import prisavia.ejb.MailManagerHome;
import prisavia.ejb.PCUser;
import prisavia.ejb.PCUserHome;
import prisavia.ejb.Util;
import prisavia.ejb.UtilHome;

/**
 * Boots the beans from META-INF/ejb-jar.xml in an embedded OpenEJB, on a fresh schema in the
 * test database, with an SMTP server on loopback; tests reach the beans through their remote
 * homes only. Surefire gives each test class its own JVM, so each class boots once.
 */
public abstract class ContainerTestCase {

	public static final String DB_URL = System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/prisavia_test?stringtype=unspecified");
	public static final int SMTP_PORT = Integer.getInteger("smtp.port", 3025).intValue();

	protected static Context context;
	protected static GreenMail smtp;

	@BeforeClass
	public static void boot() throws Exception {
		if (context != null) {
			return;
		}
		try (Connection con = jdbc(); Statement st = con.createStatement()) {
			st.execute("drop schema public cascade; create schema public");
			st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/sql/schema.sql")), StandardCharsets.UTF_8));
		}
		System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		smtp = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();

		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		p.put("openejb.jndiname.format", "ejb/{ejbName}{interfaceType.openejbLegacyName}");
		p.put("openejb.deployments.classpath.include", ".*/target[^/]*/classes.*");
		p.put("PostgresDS", "new://Resource?type=DataSource");
		p.put("PostgresDS.JdbcDriver", "org.postgresql.Driver");
		p.put("PostgresDS.JdbcUrl", DB_URL);
		p.put("PostgresDS.UserName", "postgres");
		p.put("PostgresDS.Password", "");
		if (Boolean.getBoolean("test.remotable")) {
			p.put("openejb.embedded.remotable", "true");
			p.put("ejbd.port", System.getProperty("ejbd.port", "1099"));
			p.put("ejbd.bind", "127.0.0.1");
			p.put("ejbds.disabled", "true");
		}
		context = new InitialContext(p);
	}

	protected static Connection jdbc() throws Exception {
		return DriverManager.getConnection(DB_URL, "postgres", "");
	}

	/** Runs SQL on the test database directly, for rows that an outside batch would write. */
	protected static void sql(String sql) throws Exception {
		try (Connection con = jdbc(); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	private static Object home(String name, Class type) throws Exception {
		return PortableRemoteObject.narrow(context.lookup(name), type);
	}

	protected static Backend backend() throws Exception {
		return ((BackendHome) home("ejb/Backend", BackendHome.class)).create();
	}

	protected static PCUser pcUser() throws Exception {
		return ((PCUserHome) home("ejb/PCUser", PCUserHome.class)).create();
	}

	protected static MBUser mbUser() throws Exception {
		return ((MBUserHome) home("ejb/MBUser", MBUserHome.class)).create();
	}

	protected static Atom atom() throws Exception {
		return ((AtomHome) home("ejb/Atom", AtomHome.class)).create();
	}

	protected static Util util() throws Exception {
		return ((UtilHome) home("ejb/Util", UtilHome.class)).create();
	}

	protected static MailManager mailManager() throws Exception {
		return ((MailManagerHome) home("ejb/MailManager", MailManagerHome.class)).create();
	}
}
