package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static prisavia.ejb.CommunityTest.comment;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Entry;
import prisavia.util.IndexGenerator;

/**
 * The Lucene index built by ejb/Util (directly and through IndexGenerator, a remote client
 * of the container's ejbd port) and searched through ejb/PCUser.
 */
public class SearchTest extends ContainerTestCase {

	/** Boots the container remotable on a port of this class's own, for IndexGenerator. */
	@BeforeClass
	public static void boot() throws Exception {
		System.setProperty("test.remotable", "true");
		System.setProperty("ejbd.port", "1198");
		ContainerTestCase.boot();
	}

	@Test
	public void indexedEntriesAreFoundByJapaneseAndEnglishWords() throws Exception {
		int owner = signUp("sowner");
		int other = signUp("sother");
		int stranger = signUp("sstranger");
		int b1 = publicBlog(owner, "search one");
		int b2 = publicBlog(other, "search two");
		long now = System.currentTimeMillis();
		int e1 = postEntry(b1, owner, "東京タワーに行った", "<p>夜景がきれい</p> sunset view", new Date(now - 3000));
		int e2 = postEntry(b2, other, "京都の旅", "東京から新幹線で sunset train", new Date(now - 2000));
		int e3 = postEntry(b1, owner, "下書き", "東京 draft only", new Date(now - 1000));
		sql("update entry_master set public_flag = false where entry_id = " + e3);
		comment(stranger, b2, e2, "紅葉の写真 please");

		PCUser pc = pcUser();
		util().indexEntries();
		// newest first; the owner's own private entry only for the owner
		assertEquals(list(e2, e1), ids(pc.getEntryListBySearch(stranger, "東京"), "getEntryId"));
		assertEquals(list(e3, e2, e1), ids(pc.getEntryListBySearch(owner, "東京"), "getEntryId"));
		assertEquals(list(e2, e1), ids(pc.getEntryListBySearch(stranger, "sunset"), "getEntryId"));
		assertEquals(list(e1), ids(pc.getEntryListBySearch(stranger, "夜景"), "getEntryId"));
		assertEquals("the comments are searched", list(e2), ids(pc.getEntryListBySearch(stranger, "紅葉"), "getEntryId"));
		assertEquals(list(e1), ids(pc.getEntryListBySearchInBlog(stranger, b1, "東京"), "getEntryId"));
		// Matching ignores case, so "SUNSET" finds "sunset".
		assertEquals(list(e2), ids(pc.getEntryListBySearchInBlog(stranger, b2, "SUNSET"), "getEntryId"));
		assertEquals(0, pc.getEntryListBySearch(stranger, "富士山").size());
		assertEquals(0, pc.getEntryListBySearch(stranger, "moonlight").size());
		assertEquals(0, pc.getEntryListBySearchInBlog(stranger, b2, "夜景").size());
		// A blank query gives an empty list, not an error.
		assertEquals(0, pc.getEntryListBySearch(stranger, " ").size());
		Entry hit = (Entry) pc.getEntryListBySearch(stranger, "夜景").get(0);
		// The body in the hit comes back without its HTML tags.
		assertEquals("夜景がきれい sunset view", hit.getEntryBody());
		assertEquals("search one", hit.getBlogTitle());

		// a new entry and a deleted blog: the command-line rebuild through the remote home
		int e4 = postEntry(b1, owner, "富士山", "moonlight climb", new Date());
		pc.deleteBlog(b2);
		IndexGenerator.main(new String[] { "127.0.0.1:1198" });
		assertEquals(list(e4), ids(pc.getEntryListBySearch(stranger, "富士山"), "getEntryId"));
		assertEquals(list(e4), ids(pc.getEntryListBySearch(stranger, "moonlight"), "getEntryId"));
		// After the rebuild the deleted blog's e2 is gone, so "sunset" finds only e1.
		assertEquals(list(e1), ids(pc.getEntryListBySearch(stranger, "sunset"), "getEntryId"));
	}
}
