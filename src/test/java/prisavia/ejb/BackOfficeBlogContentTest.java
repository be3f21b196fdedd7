/*
 * Exercises the back office's content operations: each test makes its own member and blog through
 * the static helpers of BackOfficeBlogTest, then drives Backend (and in places PCUser or Util) to
 * post, read back, change and remove content. Entries come from entry, which fills every flag the
 * bean needs and moves the display date back by a number of minutes, so list order is fixed.
 * Stored pictures and attachments are checked as files under DATA and read back with ImageIO. Each
 * test uses account names with its own prefix, such as a16 or a17.
 */
package prisavia.ejb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static prisavia.ejb.BackOfficeBlogTest.blog;
import static prisavia.ejb.BackOfficeBlogTest.member;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Member;
import prisavia.data.Tag;
import prisavia.data.Template;
import prisavia.data.Trackback;
import prisavia.exception.ImageSizeException;
import prisavia.exception.TagExistsException;
import prisavia.util.Encoder;

/** Entries, uploads, comments and trackbacks, tags and design templates through ejb/Backend. */
public class BackOfficeBlogContentTest extends ContainerTestCase {

	/**
	 * Root of the stored files, from the ib.home system property. If the property is unset,
	 * File(null, "data") resolves against the working directory.
	 */
	static final File DATA = new File(System.getProperty("ib.home"), "data");

	/** An entry posted through the back office; older entries get an earlier display date. */
	static int entry(Member writer, int blogId, String title, boolean publicFlag, long age) throws Exception {
		Entry e = new Entry();
		e.setBlogId(new Integer(blogId));
		e.setMemberId(writer.getMemberId());
		e.setEntryTitle(title);
		e.setEntryBody("body of " + title);
		e.setPicturePositionId(new Integer(0));
		e.setPictureSize(new Integer(0));
		e.setAppendingFlag(Boolean.FALSE);
		e.setCommentAcceptFlag(Boolean.TRUE);
		e.setTrackbackAcceptFlag(Boolean.TRUE);
		e.setPublicFlag(Boolean.valueOf(publicFlag));
		// age is in minutes. An entry with age 10 gets a display date ten minutes before now, so
		// it lists after one with age 5 in the newest-first lists.
		e.setDispDate(new Date(System.currentTimeMillis() - age * 60000L));
		// Returns what setEntry hands back: the tests expect a new positive id, or -1 when the
		// writer is not a member of the blog.
		return backend().setEntry(e);
	}

	/**
	 * Paints a solid image of the given size and encodes it in memory. GIF gets an indexed-colour
	 * raster; other formats get 3-byte BGR, which the JPEG writer accepts. If no writer handles
	 * the format, ImageIO.write returns false and the array comes back empty.
	 */
	static byte[] image(String format, int width, int height) throws Exception {
		BufferedImage img = new BufferedImage(width, height,
				"gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static BufferedImage read(File f) throws Exception {
		// Fails with the path when the file is absent, instead of leaving ImageIO.read to throw an
		// IIOException.
		assertTrue(f + " missing", f.isFile());
		return ImageIO.read(f);
	}

	/**
	 * Titles in list order, so an ordering can be compared as one string such as [Second, First].
	 */
	static List titles(List entries) {
		List titles = new ArrayList();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			titles.add(((Entry) it.next()).getEntryTitle());
		}
		return titles;
	}

	@Test
	public void entriesArePostedListedEditedAndDeleted() throws Exception {
		Backend b = backend();
		Member owner = member("a16owner", 0);
		Member stranger = member("a16stranger", 0);
		int blogId = blog(owner, "Entries", 1);
		// First is public and 10 minutes old; Second is private and 5 minutes old. Ids are
		// expected to rise in posting order.
		int first = entry(owner, blogId, "First", true, 10);
		int second = entry(owner, blogId, "Second", false, 5);
		assertTrue(first > 0 && second > first);
		// only members of the blog may post in it
		assertEquals(-1, entry(stranger, blogId, "Intruder", true, 0));

		// The private entry is counted too, since the back office sees both public and private
		// entries.
		assertEquals(2, b.getEntryCount(blogId));
		// Newest display date comes first. Offset 1 with limit 10 skips Second and leaves only
		// First.
		assertEquals("[Second, First]", titles(b.getEntryList(blogId, 0, 10)).toString());
		assertEquals("[First]", titles(b.getEntryList(blogId, 1, 10)).toString());
		// An empty search word matches every entry of the blog.
		assertEquals(2, b.getEntryCountBySearchForBackend(blogId, ""));
		assertEquals("[Second, First]", titles(b.getEntryListBySearchForBackend(blogId, "", 0, 10)).toString());

		Entry e = b.getEntry(first);
		assertEquals("body of First", e.getEntryBody());
		assertEquals(owner.getMemberId(), e.getMemberId());
		e.setEntryTitle("First, edited");
		// Saving a bean that already carries an id updates that entry and returns the same id
		// rather than posting a new one.
		assertEquals(first, b.setEntry(e));
		assertEquals("First, edited", b.getEntry(first).getEntryTitle());

		Map status = new HashMap();
		// The value is the encoded entry id followed by one status digit; the key is only the
		// screen row. Status 3 takes Second out of the count and the list.
		status.put("0", Encoder.encode(second) + "3");
		b.updateEntryStatus(status);
		assertEquals(1, b.getEntryCount(blogId));
		assertEquals("[First, edited]", titles(b.getEntryList(blogId, 0, 10)).toString());
	}

	@Test
	public void photosImagesAndAttachmentsAreStoredUnderIbHome() throws Exception {
		Backend b = backend();
		Member owner = member("a17owner", 0);
		int blogId = blog(owner, "Pictures", 1);

		// From a 300x200 JPEG the member picture is kept 300 wide, with a 130-wide thumbnail and a
		// 50-wide icon, all named by the encoded member id plus .jpg.
		byte[] photo = image("jpg", 300, 200);
		b.uploadMemberImage(owner, photo);
		String name = Encoder.encode(owner.getMemberId().intValue()) + ".jpg";
		assertEquals(300, read(new File(DATA, "member-img/" + name)).getWidth());
		assertEquals(130, read(new File(DATA, "member-img/thumbnail/" + name)).getWidth());
		assertEquals(50, read(new File(DATA, "member-img/icon/" + name)).getWidth());
		// The stored picture size is the byte length of the upload.
		assertEquals(new Integer(photo.length), b.getMember(owner.getMemberId().intValue()).getIntroPictureSize());
		// A 200x100 PNG replaces the picture under the same .jpg name, and the thumbnail is again
		// 130 wide.
		b.uploadMemberImage(owner, EntryMediaTest.greyPng(200, 100));
		assertEquals(130, read(new File(DATA, "member-img/thumbnail/" + name)).getWidth());
		try {
			// 500 * 1024 + 1 bytes is one byte past 500 KiB and must raise ImageSizeException.
			b.uploadMemberImage(owner, new byte[500 * 1024 + 1]);
			fail();
		} catch (ImageSizeException expected) {
		}

		Entry e = b.getEntry(entry(owner, blogId, "With picture", true, 0));
		// Entry pictures sit under blog-img, then the entry's blog data dir, the encoded blog id
		// and the entry's own data dir, named by the encoded entry id.
		File dir = new File(DATA, "blog-img/" + e.getBlogDataDir() + "/" + Encoder.encode(blogId) + "/" + e.getDataDir());
		String img = Encoder.encode(e.getEntryId().intValue());
		// A 400x300 upload gives a 180-wide thumbnail and sets the entry's image type to .jpg.
		b.uploadEntryImage(e, image("jpg", 400, 300), "jpg");
		assertEquals(180, read(new File(dir, "thumbnail/" + img + ".jpg")).getWidth());
		assertEquals(".jpg", b.getEntry(e.getEntryId().intValue()).getImgType());
		// The entry is fetched again so it carries the saved image type. A 90-degree turn swaps
		// the sides, so the 400x300 picture reads back 300 wide.
		b.rotateEntryImage(b.getEntry(e.getEntryId().intValue()), 90);
		assertEquals(300, read(new File(dir, img + ".jpg")).getWidth());
		try {
			b.uploadEntryImage(e, new byte[500 * 1024 + 1], "jpg");
			fail();
		} catch (ImageSizeException expected) {
		}
		// a GIF is kept and turned into a JPEG for the thumbnail
		Entry g = b.getEntry(entry(owner, blogId, "With GIF", true, 0));
		String gif = Encoder.encode(g.getEntryId().intValue());
		// A 200x100 GIF: the JPEG copy keeps its width of 200, and the thumbnail is 180 wide as
		// for JPEG uploads.
		b.uploadEntryImage(g, image("gif", 200, 100), "gif");
		assertEquals(200, read(new File(dir, gif + ".jpg")).getWidth());
		assertEquals(180, read(new File(dir, "thumbnail/" + gif + ".jpg")).getWidth());
		assertEquals(".jpg", b.getEntry(g.getEntryId().intValue()).getImgType());
		// chgImgType converts a file in dir into the named target and returns that name. The .gif
		// source is still present, and the copy keeps its height of 100.
		assertEquals("copy.jpg", b.chgImgType(dir.getPath(), gif + ".gif", "copy.jpg"));
		assertEquals(100, read(new File(dir, "copy.jpg")).getHeight());

		// Reloaded so the bean reflects what the picture uploads saved before files are attached.
		e = b.getEntry(e.getEntryId().intValue());
		b.uploadEntryFile(e, "minutes".getBytes(StandardCharsets.UTF_8), "memo.txt");
		b.uploadEntryFile(e, "agenda".getBytes(StandardCharsets.UTF_8), "plan.txt");
		// Any attachment turns the entry's appending flag on.
		assertTrue(b.getEntry(e.getEntryId().intValue()).getAppendingFlag().booleanValue());
		assertTrue(b.existEntryFile(e, "memo.txt"));
		assertFalse(b.existEntryFile(e, "other.txt"));
		List files = b.listEntryFiles(e);
		assertEquals(2, files.size());
		// memo.txt was uploaded first and also sorts first by name, so either order puts "minutes"
		// at index 0.
		assertEquals("minutes", new String(Files.readAllBytes(((File) files.get(0)).toPath()), StandardCharsets.UTF_8));
		b.deleteEntryFiles(b.getEntry(e.getEntryId().intValue()), new String[] {"memo.txt"});
		assertEquals(1, b.listEntryFiles(e).size());
		// The flag stays on while plan.txt remains, and it goes off only when the last attachment
		// is deleted.
		assertTrue(b.getEntry(e.getEntryId().intValue()).getAppendingFlag().booleanValue());
		b.deleteEntryFiles(b.getEntry(e.getEntryId().intValue()), new String[] {"plan.txt"});
		assertTrue(b.listEntryFiles(e).isEmpty());
		assertFalse(b.getEntry(e.getEntryId().intValue()).getAppendingFlag().booleanValue());
	}

	@Test
	public void commentsAndTrackbacksAreModerated() throws Exception {
		Backend b = backend();
		PCUser pc = pcUser();
		Member owner = member("a18owner", 0);
		int blogId = blog(owner, "Talk", 1);
		int entryId = entry(owner, blogId, "Open topic", true, 0);

		// Holds the ids of the owner's comment and the guest's comment, in that order.
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			Comment c = new Comment();
			c.setEntryId(new Integer(entryId));
			c.setMemberId(i == 0 ? owner.getMemberId() : null); // the second is a guest's
			c.setWriterName(i == 0 ? "owner" : "visitor");
			c.setComment("comment " + i);
			c.setAppendingFlag(Boolean.FALSE);
			c.setResCommentId(new Integer(0));
			// PCUser takes -1 as the writer id of a guest.
			ids[i] = pc.addComment(i == 0 ? owner.getMemberId().intValue() : -1, blogId, c);
		}
		List comments = b.getCommentList(entryId);
		assertEquals(2, comments.size());
		// Comments list in posting order. The guest's null member id is expected back as -1.
		assertEquals("visitor", ((Comment) comments.get(1)).getWriterName());
		assertEquals(new Integer(-1), ((Comment) comments.get(1)).getMemberId());
		// deleteComment takes encoded comment ids.
		b.deleteComment(new String[] {Encoder.encode(ids[1])});
		comments = b.getCommentList(entryId);
		assertEquals(1, comments.size());
		assertEquals("comment 0", ((Comment) comments.get(0)).getComment());

		Util util = util();
		for (int i = 0; i < 2; i++) {
			Trackback tb = new Trackback();
			tb.setEntryId(new Integer(entryId));
			tb.setTitle("ping " + i);
			tb.setUrl("http://127.0.0.1/ping/" + i);
			tb.setExcerpt("excerpt " + i);
			tb.setBlogName("elsewhere");
			// Trackbacks are received through Util rather than Backend.
			util.setTrackback(tb);
		}
		List tbs = b.getTrackBackList(entryId);
		assertEquals(2, tbs.size());
		// Deleting the first listed trackback must leave the other one, whose id differs.
		int first = ((Trackback) tbs.get(0)).getTrackbackId().intValue();
		b.deleteTrackBack(new String[] {Encoder.encode(first)});
		tbs = b.getTrackBackList(entryId);
		assertEquals(1, tbs.size());
		assertFalse(first == ((Trackback) tbs.get(0)).getTrackbackId().intValue());
	}

	@Test
	public void tagsAreRegisteredAttachedRenamedAndDeleted() throws Exception {
		Backend b = backend();
		Member owner = member("a19owner", 0);
		int blogId = blog(owner, "Tagged", 1);
		// Plain entry is a second, untagged entry, so the tag searches below can show they miss
		// it.
		int tagged = entry(owner, blogId, "Tagged entry", true, 1);
		entry(owner, blogId, "Plain entry", true, 0);

		b.registTag(blogId, "sql");
		b.registTag(blogId, "java");
		try {
			// A second tag with the same name in the same blog throws TagExistsException.
			b.registTag(blogId, "java");
			fail();
		} catch (TagExistsException expected) {
		}
		assertEquals(2, b.getTagCount(blogId));
		List tags = b.getTagListForBackend(blogId);
		// The back office list sorts by name: java comes before sql even though sql was registered
		// first.
		Tag java = (Tag) tags.get(0);
		Tag sql = (Tag) tags.get(1);
		assertEquals("java", java.getTagName());
		assertEquals("sql", sql.getTagName());

		// updateEntrytag takes encoded tag ids. The empty string slot attaches nothing.
		b.updateEntrytag(tagged, new String[] {Encoder.encode(java.getTagId().intValue()), ""});
		// getTagIdArrayForBackend returns plain decimal ids, not encoded ones.
		assertArrayEquals(new String[] {java.getTagId().toString()}, b.getTagIdArrayForBackend(blogId, tagged));
		assertEquals(new Integer(1), ((Tag) b.getTagListForBackend(blogId).get(0)).getEntryNum());
		// Neither the title nor the body of either entry contains "java", so this hit comes from
		// the tag, matched regardless of case. "sql" finds nothing because no entry carries that
		// tag.
		assertEquals(1, b.getEntryCountBySearchForBackend(blogId, "JAVA"));
		assertEquals("[Tagged entry]", titles(b.getEntryListBySearchForBackend(blogId, "java", 0, 10)).toString());
		assertEquals(0, b.getEntryCountBySearchForBackend(blogId, "sql"));

		Map idMap = new HashMap(), nameMap = new HashMap();
		idMap.put("0", Encoder.encode(java.getTagId().intValue()));
		nameMap.put(java.getTagId().toString(), "kotlin");
		// idMap pairs a screen row with an encoded tag id, and nameMap pairs the plain tag id with
		// its new name.
		b.updateTag(blogId, idMap, nameMap);
		// deleteTag takes raw int ids, unlike the encoded strings used elsewhere.
		b.deleteTag(blogId, new int[] {sql.getTagId().intValue()});
		tags = b.getTagListForBackend(blogId);
		assertEquals(1, tags.size());
		assertEquals("kotlin", ((Tag) tags.get(0)).getTagName());
		assertEquals(1, b.getTagCount(blogId));
		// the tag is taken off the entry again
		b.updateEntrytag(tagged, new String[] {""});
		// An array holding only an empty string leaves the entry with no tags.
		assertEquals(0, b.getTagIdArrayForBackend(blogId, tagged).length);
	}

	@Test
	public void designTemplatesAreWrittenAsCssAndRemoved() throws Exception {
		Backend b = backend();
		File css = new File(DATA, "css");
		// setTemplate writes a css file into this directory, so it is created first.
		css.mkdirs();
		// Templates left by other tests are counted first, so the two new ones are expected at
		// positions before and before + 1.
		int before = b.getTemplateList().size();
		String[] names = {"blue", "green"};
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			Template t = new Template();
			t.setTemplateName(names[i]);
			t.setFileData("body {\n  color: " + names[i] + ";\n}");
			b.setTemplate(t);
		}
		// PCUser is expected to list the same templates as Backend.
		List list = pcUser().getTemplateList();
		assertEquals(before + 2, list.size());
		for (int i = 0; i < 2; i++) {
			Template t = (Template) list.get(before + i);
			assertEquals(names[i], t.getTemplateName());
			ids[i] = t.getTemplateId().intValue();
			assertEquals(Encoder.encode(ids[i]) + ".css", t.getFileName());
			// The file is named by the encoded template id plus .css, and holds the template data
			// with a trailing newline added.
			assertEquals("body {\n  color: " + names[i] + ";\n}\n",
					new String(Files.readAllBytes(new File(css, t.getFileName()).toPath()), StandardCharsets.UTF_8));
		}

		Template blue = b.getTemplate(ids[0]);
		blue.setFileData("body { color: navy; }");
		b.setTemplate(blue);
		// The stored data has no trailing newline; only the css file gains one.
		assertEquals("body { color: navy; }", pcUser().getTemplate(ids[0]).getFileData());
		assertEquals("body { color: navy; }\n",
				new String(Files.readAllBytes(new File(css, blue.getFileName()).toPath()), StandardCharsets.UTF_8));

		b.deleteTemplate(new String[] {Encoder.encode(ids[0])});
		// Deleting a template removes its css file and its row, so getTemplate returns null. The
		// other template's file stays.
		assertFalse(new File(css, blue.getFileName()).exists());
		assertTrue(new File(css, Encoder.encode(ids[1]) + ".css").exists());
		assertNull(pcUser().getTemplate(ids[0]));
		assertEquals(before + 1, b.getTemplateList().size());
	}
}
