package prisavia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogMember;
import prisavia.data.Entry;
import prisavia.data.Member;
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
		// Once the context exists, this JVM has already booted. Returning here keeps a second call
		// from dropping the schema under a running container.
		if (context != null) {
			return;
		}
		// The schema is rebuilt before the container starts, so the beans only ever see the fresh
		// tables. The cascade drop removes every table, so schema.sql must create all of them.
		try (Connection con = jdbc(); Statement st = con.createStatement()) {
			st.execute("drop schema public cascade; create schema public");
			st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/sql/schema.sql")), StandardCharsets.UTF_8));
		}
		// This is set before the container boots. The mail tests wait for messages on this same
		// port.
		System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		smtp = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();

		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		// The lookups below depend on this format giving each remote home a plain name such as
		// "ejb/Backend".
		p.put("openejb.jndiname.format", "ejb/{ejbName}{interfaceType.openejbLegacyName}");
		p.put("openejb.deployments.classpath.include", ".*/target[^/]*/classes.*");
		// The container's DataSource points at the same database and account that jdbc() uses, so
		// rows written by sql() are seen by the beans.
		p.put("PostgresDS", "new://Resource?type=DataSource");
		p.put("PostgresDS.JdbcDriver", "org.postgresql.Driver");
		p.put("PostgresDS.JdbcUrl", DB_URL);
		p.put("PostgresDS.UserName", "postgres");
		p.put("PostgresDS.Password", "");
		// The beans can also be reached over ejbd, but only when test.remotable is true. ejbd then
		// binds to loopback alone, and ejbds stays off.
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

	/**
	 * Narrows the looked-up reference to the requested home interface type.
	 */
	private static Object home(String name, Class type) throws Exception {
		return PortableRemoteObject.narrow(context.lookup(name), type);
	}

	/**
	 * Each call creates a new bean through its home; no bean reference is kept between calls.
	 */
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

	/** A usable member (status 2) signed up on the PC pages; returns the member id. */
	protected static int signUp(String account, String pcEmail, String mbEmail) throws Exception {
		Member m = new Member();
		m.setAccount(account);
		// The stored password is the MD5 hex of "pw-" plus the account. For example, account "bob"
		// stores md5Hex("pw-bob").
		m.setPassword(DigestUtils.md5Hex("pw-" + account));
		m.setPcEmail(pcEmail);
		m.setMbEmail(mbEmail);
		m.setNicName("nic-" + account);
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		pcUser().addMember(m);
		// The new id is read back by account, so the account must not already exist.
		return pcUser().getMemberByAccount(account).getMemberId().intValue();
	}

	protected static int signUp(String account) throws Exception {
		return signUp(account, account + "@example.com", null);
	}

	/**
	 * Zero means the shared category has not been made yet in this JVM.
	 */
	private static int categoryId;

	/**
	 * A public blog in the default design, in a category the back office makes once; its owner
	 * gets entry and comment mails on the PC at once.
	 */
	protected static int publicBlog(int owner, String title) throws Exception {
		if (categoryId == 0) {
			backend().registBlogCategory("category", 0);
			// The first category of list 0 is taken as the one just registered.
			categoryId = ((BlogCategory) backend().getCategoryList(0).get(0)).getCategoryId().intValue();
		}
		Blog b = new Blog();
		b.setCategoryId(new Integer(categoryId));
		b.setPublicStatusId(new Integer(1));
		b.setTitle(title);
		b.setDetail("about " + title);
		b.setTemplateId(new Integer(0));
		b.setCommentAcceptFlag(Boolean.TRUE);
		b.setTrackbackAcceptFlag(Boolean.TRUE);
		BlogMember bm = new BlogMember();
		bm.setMemberId(new Integer(owner));
		bm.setEntryMailPc(Boolean.TRUE);
		bm.setEntryMailMb(Boolean.FALSE);
		bm.setCommentMailPc(Boolean.TRUE);
		bm.setCommentMailMb(Boolean.FALSE);
		// the mail lists send each notice at once to members whose summary flags are true
		bm.setEntrySummaryMailFlag(Boolean.TRUE);
		bm.setCommentSummaryMailFlag(Boolean.TRUE);
		return pcUser().setBlog(b, bm);
	}

	protected static Entry newEntry(int blogId, int writer, String title, String body, Date dispDate, boolean publicFlag) {
		Entry e = new Entry();
		e.setBlogId(new Integer(blogId));
		e.setMemberId(new Integer(writer));
		e.setEntryTitle(title);
		e.setEntryBody(body);
		e.setPicturePositionId(new Integer(0));
		e.setPictureSize(new Integer(0));
		e.setAppendingFlag(Boolean.FALSE);
		e.setCommentAcceptFlag(Boolean.TRUE);
		e.setTrackbackAcceptFlag(Boolean.TRUE);
		e.setPublicFlag(Boolean.valueOf(publicFlag));
		e.setDispDate(dispDate);
		return e;
	}

	/** A public entry posted from the PC pages. */
	protected static int postEntry(int blogId, int writer, String title, String body, Date dispDate) throws Exception {
		return pcUser().setEntry(newEntry(blogId, writer, title, body, dispDate, true));
	}

	/** The values a getter gives for each item of a list. */
	protected static List ids(List list, String getter) throws Exception {
		List out = new ArrayList();
		for (Object o : list) {
			out.add(o.getClass().getMethod(getter).invoke(o));
		}
		return out;
	}

	protected static List list(Object... values) {
		// Returns a growable copy. It equals any List holding the same items in the same order.
		return new ArrayList(Arrays.asList(values));
	}
}
