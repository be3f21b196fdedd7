/*
 * Exercises the Atom bean end to end. The class seeds two members through the back office, and
 * each test then builds its own blogs, entries, tags, comments and files through ejb/Atom. Every
 * call passes an HTTP Basic header and a path array, and the tests check both the returned feed
 * objects and the exceptions raised for blank input, wrong owners and bad logins. Each path is cut
 * from an edit link, a category scheme or a media href that an earlier call returned, so calls
 * depend on the links handed back before them. Some checks go straight to the database, the SMTP
 * mailbox or the file store under ib.home.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;
import com.sun.syndication.io.ParsingFeedException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import prisavia.ContainerTestCase;
import prisavia.data.AtomEntry;
import prisavia.data.Introspection;
import prisavia.data.Member;
import prisavia.exception.AuthorizationException;
import prisavia.exception.FileExistsException;
import prisavia.exception.InvalidLoginException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.LimitTagException;
import prisavia.exception.TagExistsException;
import prisavia.util.AtomUtil;
import prisavia.util.Encoder;

/** The Atom API through ejb/Atom, authenticated by an HTTP Basic header as an Atom client sends it. */
public class AtomApiTest extends ContainerTestCase {

	/**
	 * These headers reuse the plain passwords that members() registers, so the two pairs must stay
	 * in step or every call fails to log in.
	 */
	static final String OWNER = basic("atom-owner", "owner-pw");
	static final String READER = basic("atom-reader", "reader-pw");

	/**
	 * JUnit runs the base class's boot before this method, so the schema and container exist by
	 * now. The on conflict clauses keep the inserts harmless when the rows are already there. Both
	 * members are shared by every test, and each test makes its own blogs.
	 */
	@BeforeClass
	public static void members() throws Exception {
		// the category and the default template (id 0) an Atom-made blog is put in, set up by the back office
		sql("insert into category_master (category_id, category_name, order_num, category_status_id, parent_id) values (1, 'general', 1, 1, 0) on conflict do nothing");
		sql("insert into template_master (template_id, template_name, file_name, template_status_id) values (0, 'default', 'default.css', 1) on conflict do nothing");
		backend().addMember(member("atom-owner", "owner-pw", "owner@localhost"));
		backend().addMember(member("atom-reader", "reader-pw", "reader@localhost"));
	}

	/**
	 * Stores the MD5 hex of the password, while basic() sends the plain one; the wrong-password
	 * case below shows the bean tells the two apart.
	 */
	static Member member(String account, String password, String email) {
		Member m = new Member();
		m.setAccount(account);
		m.setPassword(DigestUtils.md5Hex(password));
		m.setNicName(account);
		m.setPcEmail(email);
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		return m;
	}

	/** the Authorization header of an Atom client using HTTP Basic authentication */
	static String basic(String account, String password) {
		// For example, basic("a", "b") encodes the three bytes of "a:b" and gives "Basic YTpi".
		return "Basic " + Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The entry gets exactly one Content. A null title is allowed, which is how comments are sent.
	 */
	static Entry atomEntry(String title, String body) {
		Entry e = new Entry();
		e.setTitle(title);
		Content c = new Content();
		c.setValue(body);
		e.setContents(new ArrayList(Arrays.asList(c)));
		return e;
	}

	/**
	 * Reads only the first content, which matches the single one atomEntry sets.
	 */
	static String content(Entry e) {
		return ((Content) e.getContents().get(0)).getValue();
	}

	/** the path after /atom/ of the entry's edit link, split as the servlet splits its path info */
	static String[] edit(Entry e) {
		// Returns the first link whose rel is edit. Without one, the AssertionError fails the test
		// instead of passing an empty path on.
		for (Iterator i = e.getOtherLinks().iterator(); i.hasNext();) {
			Link l = (Link) i.next();
			if ("edit".equals(l.getRel())) {
				return path(l.getHref());
			}
		}
		throw new AssertionError("no edit link");
	}

	static String[] path(String href) {
		// Cuts after the six characters of "/atom/" and splits on slashes, so an href ending in
		// /atom/12/entry/34 gives {"12", "entry", "34"}.
		return href.substring(href.indexOf("/atom/") + 6).split("/");
	}

	/**
	 * Posts as OWNER to {blog, "entries"} with the body "body of " plus the title. The tags must
	 * come from postCategory on the same blog.
	 */
	static Entry entry(String blog, String title, Category... tags) throws Exception {
		Entry e = atomEntry(title, "body of " + title);
		e.setCategories(new ArrayList(Arrays.asList(tags)));
		return atom().postEntry(OWNER, new String[] { blog, "entries" }, e);
	}

	/**
	 * Reads column one of the first row, which suits count(*) queries because they always return a
	 * single row.
	 */
	static int count(String sql) throws Exception {
		try (java.sql.Connection con = jdbc(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void blogsArePostedReadUpdatedAndDeletedByTheirOwnerOnly() throws Exception {
		Atom atom = atom();
		Entry first = atom.postBlog(OWNER, atomEntry("First blog", "about one"));
		// The padded title checks that the bean trims it, as the next assertions show.
		Entry second = atom.postBlog(OWNER, atomEntry(" Second blog ", "about two"));
		assertEquals("First blog", first.getTitle());
		assertEquals("Second blog", second.getTitle());
		assertEquals("atom-owner", ((com.sun.syndication.feed.atom.Person) first.getAuthors().get(0)).getName());

		String[] blog = edit(second);
		// A member who does not own the blog can still read it; only writes are checked for
		// ownership.
		assertEquals("about two", content(atom.getBlog(READER, blog)));
		Entry renamed = atom.putBlog(OWNER, blog, atomEntry("Renamed blog", "about 2"));
		assertEquals("Renamed blog", renamed.getTitle());
		assertEquals("Renamed blog", atom.getBlog(OWNER, blog).getTitle());
		assertEquals("about one", content(atom.getBlog(OWNER, edit(first))));

		try {
			// The title is blank once trimmed, and the bean refuses it as a parse error.
			atom.postBlog(OWNER, atomEntry("  ", "no title"));
			fail("blank title accepted");
		} catch (ParsingFeedException expected) {
		}
		try {
			atom.putBlog(READER, blog, atomEntry("Taken over", "by the reader"));
			fail("a reader updated the blog");
		} catch (AuthorizationException expected) {
		}
		try {
			atom.getBlog(basic("atom-owner", "wrong"), blog);
			fail("wrong password accepted");
		} catch (InvalidLoginException expected) {
		}

		// Deleting one blog must leave the member's other blog readable, as the last line checks.
		atom.deleteBlog(OWNER, blog);
		try {
			atom.getBlog(OWNER, blog);
			fail("deleted blog still read");
		} catch (InvalidParameterException expected) {
		}
		assertEquals("First blog", atom.getBlog(OWNER, edit(first)).getTitle());
	}
	@Test
	public void serviceDocumentListsTheMembersBlogsAndCollectionsPage() throws Exception {
		Atom atom = atom();
		// With three entries and a page size of two, the collection splits into a page of two and
		// a page of one.
		String[] blog = edit(atom.postBlog(OWNER, atomEntry("Paged blog", "three entries")));
		atom.postBlog(OWNER, atomEntry("Other blog", "none"));
		for (int i = 1; i <= 3; i++) {
			entry(blog[0], "entry " + i);
		}
		Category tag = atom.postCategory(OWNER, new String[] { blog[0], "categories" }, "paging");

		List titles = new ArrayList();
		for (Iterator i = atom.getIntrospection(OWNER).getWorkspaces().iterator(); i.hasNext();) {
			Introspection.Workspace w = (Introspection.Workspace) i.next();
			titles.add(w.getTitle());
			Introspection.Collection c = (Introspection.Collection) w.getCollections().get(0);
			assertEquals("entry", c.getMemberType());
			assertTrue(c.getHref(), c.getHref().endsWith("/entries"));
		}
		assertTrue(titles.toString(), titles.contains("Paged blog") && titles.contains("Other blog"));

		// The page size is the last argument. The first page carries only a next link, and the
		// second, chosen by a third path element, carries only a previous one.
		Feed page1 = atom.getCollection(OWNER, new String[] { blog[0], "entries" }, 2);
		assertEquals("Paged blog", page1.getTitle());
		assertEquals(2, page1.getEntries().size());
		assertEquals(Arrays.asList("next"), rels(page1));
		Feed page2 = atom.getCollection(READER, new String[] { blog[0], "entries", "2" }, 2);
		assertEquals(1, page2.getEntries().size());
		assertEquals(Arrays.asList("previous"), rels(page2));
		List seen = new ArrayList();
		for (Iterator i = page1.getEntries().iterator(); i.hasNext();) {
			seen.add(((Entry) i.next()).getTitle());
		}
		seen.add(((Entry) page2.getEntries().get(0)).getTitle());
		// Three distinct titles across both pages show that the pages neither overlap nor skip an
		// entry.
		assertEquals(3, new java.util.HashSet(seen).size());

		// A page size of zero is passed for the categories collection, and the single tag comes
		// back with the term postCategory returned.
		Feed tags = atom.getCollection(OWNER, new String[] { blog[0], "categories" }, 0);
		assertEquals(1, tags.getCategories().size());
		assertEquals("paging", ((Category) tags.getCategories().get(0)).getLabel());
		assertEquals(tag.getTerm(), ((Category) tags.getCategories().get(0)).getTerm());

		try {
			atom.getIntrospection(basic("nobody", "owner-pw"));
			fail("unknown member accepted");
		} catch (InvalidLoginException expected) {
		}
		try {
			// READER owns no blog, so a service document for that account is refused rather than
			// sent empty.
			atom.getIntrospection(READER);
			fail("service document without blogs");
		} catch (InvalidParameterException expected) {
		}
	}

	/** the rels of a feed's links other than self */
	static List rels(Feed feed) {
		List rels = new ArrayList();
		for (Iterator i = feed.getOtherLinks().iterator(); i.hasNext();) {
			String rel = ((Link) i.next()).getRel();
			if (!"self".equals(rel)) {
				rels.add(rel);
			}
		}
		return rels;
	}

	static List labels(Entry e) {
		List labels = new ArrayList();
		for (Iterator i = e.getCategories().iterator(); i.hasNext();) {
			labels.add(((Category) i.next()).getLabel());
		}
		return labels;
	}

	@Test
	public void entriesArePostedWithTagsReadUpdatedAndDeleted() throws Exception {
		Atom atom = atom();
		String[] b = edit(atom.postBlog(OWNER, atomEntry("Entry blog", "entries")));
		Category red = atom.postCategory(OWNER, new String[] { b[0], "categories" }, "red");
		Category blue = atom.postCategory(OWNER, new String[] { b[0], "categories" }, "blue");

		Entry posted = entry(b[0], "Hello", red, blue);
		Entry other = entry(b[0], "World");
		String[] path = edit(posted);
		// An entry path has the form {blog, "entry", entry id}; later tests use path[2] on its own
		// as the comment and resource collection key.
		assertEquals("entry", path[1]);
		Entry read = atom.getEntry(READER, path);
		assertEquals("Hello", read.getTitle());
		assertEquals("body of Hello", content(read));
		// Sets are compared because the order in which tags come back is not checked.
		assertEquals(new java.util.HashSet(Arrays.asList("red", "blue")), new java.util.HashSet(labels(read)));
		assertEquals("World", atom.getEntry(OWNER, edit(other)).getTitle());

		Entry change = atomEntry("Hello again", "new body");
		// Sending only blue replaces the tag list, so red is gone after the update.
		change.setCategories(new ArrayList(Arrays.asList(blue)));
		assertEquals("Hello again", atom.putEntry(OWNER, path, change).getTitle());
		read = atom.getEntry(OWNER, path);
		assertEquals("new body", content(read));
		assertEquals(Arrays.asList("blue"), labels(read));

		// The test only shows that 4097 characters are refused; shorter bodies are not probed
		// here.
		char[] tooLong = new char[4097];
		Arrays.fill(tooLong, 'x');
		try {
			atom.postEntry(OWNER, new String[] { b[0], "entries" }, atomEntry("too long", new String(tooLong)));
			fail("too long body accepted");
		} catch (ParsingFeedException expected) {
		}
		try {
			atom.postEntry(READER, new String[] { b[0], "entries" }, atomEntry("intruder", "text"));
			fail("a reader posted an entry");
		} catch (AuthorizationException expected) {
		}

		// the admin of another blog, naming that blog, reaches no entry of this one
		backend().addMember(member("atom-other", "other-pw", "other@localhost"));
		String otherAdmin = basic("atom-other", "other-pw");
		// This path pairs another blog's id with this entry's id. The bean must check that the
		// entry belongs to the named blog, not only that the caller administers that blog, so both
		// put and delete fail and the entry stays unchanged.
		String[] foreign = { edit(atom.postBlog(otherAdmin, atomEntry("Other blog", "own")))[0], "entry", path[2] };
		try {
			atom.putEntry(otherAdmin, foreign, atomEntry("Taken over", "by another blog's admin"));
			fail("an entry updated through another blog");
		} catch (InvalidParameterException expected) {
		}
		try {
			atom.deleteEntry(otherAdmin, foreign);
			fail("an entry deleted through another blog");
		} catch (InvalidParameterException expected) {
		}
		assertEquals("Hello again", atom.getEntry(OWNER, path).getTitle());

		// a CRLF line break is sent as one newline
		Entry lines = atom.postEntry(OWNER, new String[] { b[0], "entries" }, atomEntry("Lines", "one\r\ntwo"));
		assertEquals("one\ntwo", content(atom.getEntry(OWNER, edit(lines))));

		// Deleting one entry leaves its sibling readable, as the last line checks.
		atom.deleteEntry(OWNER, path);
		try {
			atom.getEntry(OWNER, path);
			fail("deleted entry still read");
		} catch (InvalidParameterException expected) {
		}
		assertEquals("World", atom.getEntry(OWNER, edit(other)).getTitle());
	}

	@Test
	public void categoriesAreAddedRenamedAndDeletedWithinTheTagLimit() throws Exception {
		Atom atom = atom();
		String[] b = edit(atom.postBlog(OWNER, atomEntry("Tag blog", "tags")));
		String[] coll = { b[0], "categories" };
		// The padded label comes back trimmed. A tag has no edit link, so its path is cut from the
		// category's scheme.
		Category one = atom.postCategory(OWNER, coll, " one ");
		Category two = atom.postCategory(OWNER, coll, "two");
		assertEquals("one", one.getLabel());
		String[] onePath = path(one.getScheme());
		// A tag path has the form {blog, "category", term}.
		assertEquals(Arrays.asList(b[0], "category", one.getTerm()), Arrays.asList(onePath));
		assertEquals("two", atom.getCategory(READER, path(two.getScheme())).getLabel());

		// A rename keeps the same path, so the old path then reads the new label.
		assertEquals("uno", atom.putCategory(OWNER, onePath, "uno").getLabel());
		assertEquals("uno", atom.getCategory(OWNER, onePath).getLabel());
		try {
			atom.postCategory(OWNER, coll, "two");
			fail("duplicate tag accepted");
		} catch (TagExistsException expected) {
		}
		try {
			atom.postCategory(READER, coll, "three");
			fail("a reader added a tag");
		} catch (AuthorizationException expected) {
		}

		// The blog already has two tags, so a limit of 2 rejects a third. The finally block puts
		// back 20, the default BackOfficeAdminTest expects, so later tests in this JVM are not
		// capped.
		sql("update service_common set tag_num = 2");
		try {
			atom.postCategory(OWNER, coll, "three");
			fail("tag limit passed");
		} catch (LimitTagException expected) {
		} finally {
			sql("update service_common set tag_num = 20");
		}

		atom.deleteCategory(OWNER, onePath);
		try {
			atom.getCategory(OWNER, onePath);
			fail("deleted tag still read");
		} catch (InvalidParameterException expected) {
		}
		// One of the two tags remains after the delete.
		assertEquals(1, atom.getCollection(OWNER, coll, 0).getCategories().size());
	}

	@Test
	public void commentsArePostedUpdatedAndDeletedByTheirWriter() throws Exception {
		Atom atom = atom();
		String[] b = edit(atom.postBlog(OWNER, atomEntry("Comment blog", "comments")));
		String[] entry = edit(entry(b[0], "Discuss"));
		// The comment collection is keyed by the entry id alone, without the blog id.
		String[] comments = { entry[2], "comments" };
		// Clears mail left by earlier tests, so the wait below counts only this test's notice.
		smtp.purgeEmailFromAllMailboxes();

		Entry first = atom.postComment(READER, comments, atomEntry(null, "first!"));
		Entry second = atom.postComment(OWNER, comments, atomEntry(null, "thanks"));
		assertEquals("first!", content(first));
		assertEquals("atom-reader", ((com.sun.syndication.feed.atom.Person) first.getAuthors().get(0)).getName());
		String[] path = edit(first);
		String[] own = edit(second);
		// A comment path has the form {entry id, "comment", comment id}.
		assertEquals(Arrays.asList(entry[2], "comment"), Arrays.asList(path).subList(0, 2));
		// the blog's owner is told of the reader's comment
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("owner@localhost", mail.getAllRecipients()[0].toString());

		assertEquals("thanks, edited", content(atom.putComment(OWNER, own, atomEntry(null, "thanks, edited"))));
		try {
			atom.putComment(OWNER, own, atomEntry(null, " "));
			fail("blank comment accepted");
		} catch (ParsingFeedException expected) {
		}
		try {
			// Owning the blog does not allow deleting another member's comment; only its writer
			// may delete it.
			atom.deleteComment(OWNER, path);
			fail("the owner deleted the reader's comment");
		} catch (AuthorizationException expected) {
		}
		try {
			// a reader outside the blog's members may comment but not edit afterwards
			atom.putComment(READER, path, atomEntry(null, "first, edited"));
			fail("a non-member edited a comment");
		} catch (AuthorizationException expected) {
		}

		// getEntry returns an AtomEntry that lists comments in posting order, so index 1 is the
		// owner's edited reply.
		List listed = ((AtomEntry) atom.getEntry(OWNER, new String[] { b[0], "entry", entry[2] })).getComments();
		assertEquals(2, listed.size());
		assertEquals("thanks, edited", content((Entry) listed.get(1)));
		atom.deleteComment(OWNER, own);
		listed = ((AtomEntry) atom.getEntry(OWNER, new String[] { b[0], "entry", entry[2] })).getComments();
		assertEquals(1, listed.size());
		assertEquals("first!", content((Entry) listed.get(0)));
	}

	@Test
	public void mediaAreAttachedToAnEntryReadAndDeleted() throws Exception {
		Atom atom = atom();
		String[] b = edit(atom.postBlog(OWNER, atomEntry("Media blog", "files")));
		String[] entry = edit(entry(b[0], "With files"));
		// Like comments, the resource collection is keyed by the entry id.
		String[] coll = { entry[2], "resources" };
		byte[] data = "hello file".getBytes(StandardCharsets.UTF_8);

		// postMedia returns an href, not an entry, so its path is cut directly; it has the form
		// {entry id, "resource", ...}.
		String[] a = path(atom.postMedia(OWNER, coll, data, "a.txt"));
		String[] c = path(atom.postMedia(OWNER, coll, new byte[] { 1, 2, 3 }, "c.bin"));
		assertEquals("resource", a[1]);
		// The store is searched recursively because the test assumes no subdirectory layout under
		// data/appending.
		File dir = new File(System.getProperty("ib.home"), "data/appending");
		File stored = find(dir, "a.txt");
		assertNotNull(stored);
		assertEquals("hello file", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		// Attaching a file sets appending_flag on the entry row, checked here by title.
		assertEquals(1, count("select count(*) from entry_master where appending_flag and entry_title = 'With files'"));

		Entry media = atom.getMedia(READER, a);
		assertEquals("a.txt", media.getTitle());
		// The media content is the Base64 of the stored bytes; it is trimmed so surrounding
		// whitespace does not break the comparison.
		assertEquals(Base64.getEncoder().encodeToString(data), content(media).trim());
		assertEquals(2, ((AtomEntry) atom.getEntry(OWNER, new String[] { b[0], "entry", entry[2] })).getResources().size());
		try {
			// A second file with the same name on the same entry is refused.
			atom.postMedia(OWNER, coll, data, "a.txt");
			fail("same file name accepted");
		} catch (FileExistsException expected) {
		}
		try {
			atom.deleteMedia(READER, a);
			fail("a reader deleted a file");
		} catch (AuthorizationException expected) {
		}

		atom.deleteMedia(OWNER, a);
		// Deleting the media also removes the file from disk.
		assertFalse(stored.exists());
		try {
			atom.getMedia(OWNER, a);
			fail("deleted file still read");
		} catch (InvalidParameterException expected) {
		}
		atom.deleteMedia(OWNER, c);
		// Once the last file is deleted, appending_flag is cleared again.
		assertEquals(0, count("select count(*) from entry_master where appending_flag and entry_title = 'With files'"));
	}

	@Test
	public void entriesAreWrittenAsAtomXmlWithTheirFilesCommentsAndTrackbacks() throws Exception {
		Atom atom = atom();
		String[] b = edit(atom.postBlog(OWNER, atomEntry("Xml blog", "xml")));
		String[] entry = edit(entry(b[0], "As XML"));
		String[] media = path(atom.postMedia(OWNER, new String[] { entry[2], "resources" }, new byte[] { 1 }, "x.bin"));
		atom.postComment(READER, new String[] { entry[2], "comments" }, atomEntry(null, "nice"));
		// The id taken from the path goes through Encoder.decode before it is used as the
		// trackback's entry id.
		util().setTrackback(TrackbackTest.trackback(Encoder.decode(entry[2]), "ping", "http://blog.example.org/1", "elsewhere"));

		// toEntryElement nests files, comments and trackbacks as child entry elements in the Atom
		// namespace.
		Element e = AtomUtil.toEntryElement(atom.getEntry(OWNER, entry));
		Namespace ns = Namespace.getNamespace("http://www.w3.org/2005/Atom");
		assertEquals("entry", e.getName());
		assertEquals(ns, e.getNamespace());
		assertEquals("As XML", e.getChildText("title", ns));
		List inner = e.getChildren("entry", ns);
		List titles = new ArrayList();
		for (Object o : inner) {
			titles.add(((Element) o).getChildText("title", ns));
		}
		// The order is file, comment, trackback. The comment has no title, hence the null in the
		// middle.
		assertEquals(list("x.bin", null, "ping"), titles);
		assertEquals("nice", ((Element) inner.get(1)).getChildText("content", ns));

		// The element is detached first, since a JDOM element can have only one parent. The feed
		// then holds it as its only child.
		Document feed = AtomUtil.toFeedDocument(new Document((Element) e.detach()));
		assertEquals("feed", feed.getRootElement().getName());
		assertEquals(list(e), feed.getRootElement().getChildren());
		// Removes the stored file so it does not remain in the shared store.
		atom.deleteMedia(OWNER, media);
	}

	/**
	 * Searches depth first and returns the first plain file with that name. A directory never
	 * matches itself. A missing or unreadable directory lists as null and gives null.
	 */
	static File find(File dir, String name) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i].isDirectory() ? find(files[i], name) : files[i];
			if (f != null && f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}
}
