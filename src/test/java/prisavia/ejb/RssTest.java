/*
 * Checks the RSS feeds that Util builds from blog entries, comments and ratings. The test posts
 * three entries with spaced timestamps across two public blogs, comments on each and rates two of
 * them. It then compares each feed's item links, titles and descriptions in order, newest first.
 * Last, it makes one blog non-public and confirms that both per-blog feeds refuse it, and also
 * refuse an id that matches no blog.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static prisavia.ejb.CommunityTest.comment;

import java.util.Date;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Blog;
import prisavia.data.BlogEntryItemRss;
import prisavia.data.BlogEntryRss;
import prisavia.exception.InvalidParameterException;
import prisavia.util.Encoder;

/** RSS feeds of entries, comments and rated entries through ejb/Util. */
public class RssTest extends ContainerTestCase {

	/**
	 * Entry links carry the encoded entry id rather than the raw number, the same form the feeds
	 * emit.
	 */
	static String link(int entryId) {
		return "http://localhost/pcuser/viewEntry.do?entryId=" + Encoder.encode(entryId);
	}

	@Test
	public void feedsListTheEntriesCommentsAndRatingsNewestFirst() throws Exception {
		int owner = signUp("rssowner");
		int reader = signUp("rssreader");
		int b1 = publicBlog(owner, "feed one");
		int b2 = publicBlog(owner, "feed two");
		// The entries are dated 30, 20 and 10 seconds before now, so newest first is e3, e2, e1.
		long now = System.currentTimeMillis();
		StringBuilder longBody = new StringBuilder();
		// Ten repeats of ten digits make a 120-character body, long enough to be cut in the
		// description.
		for (int i = 0; i < 12; i++) {
			longBody.append("0123456789");
		}
		int e1 = postEntry(b1, owner, "first", "short body", new Date(now - 30000));
		int e2 = postEntry(b1, owner, "second", longBody.toString(), new Date(now - 20000));
		int e3 = postEntry(b2, owner, "third", "other blog", new Date(now - 10000));
		int c1 = comment(reader, b1, e1, "comment one");
		int c2 = comment(reader, b1, e2, "comment two");
		int c3 = comment(reader, b2, e3, "comment three");
		pcUser().addRating(e1, reader);
		pcUser().addRating(e3, reader);

		Util util = util();
		// The per-blog feed is keyed by the encoded blog id.
		BlogEntryRss rss = util.getBlogEntryRss(Encoder.encode(b1));
		assertEquals("feed one", rss.getChannelTitle());
		assertEquals("http://localhost/pcuser/viewBlog.do?blogId=" + Encoder.encode(b1), rss.getChannelLink());
		assertEquals(list(link(e2), link(e1)), ids(rss.getItems(), "getItemLink"));
		assertEquals(list("second", "first"), ids(rss.getItems(), "getItemTitle"));
		// The 120-character body comes back as its first 111 characters followed by three dots.
		assertEquals(longBody.substring(0, 111) + "...", ((BlogEntryItemRss) rss.getItems().get(0)).getItemDescription());

		// Comment links are the entry link plus #_ and the encoded comment id; only e1 and e3 were
		// rated, so the rating feed leaves out e2.
		assertEquals(list(link(e3), link(e2), link(e1)), ids(util.getNewEntryRss(reader, 0, 10).getItems(), "getItemLink"));
		assertEquals(list(link(e3) + "#_" + Encoder.encode(c3), link(e2) + "#_" + Encoder.encode(c2), link(e1) + "#_" + Encoder.encode(c1)),
				ids(util.getNewCommentRss(reader, 0, 10).getItems(), "getItemLink"));
		rss = util.getBlogCommentRss(Encoder.encode(b1));
		assertEquals(list(link(e2) + "#_" + Encoder.encode(c2), link(e1) + "#_" + Encoder.encode(c1)), ids(rss.getItems(), "getItemLink"));
		// Each comment item's title is the entry title followed by へのコメント.
		assertEquals(list("secondへのコメント", "firstへのコメント"), ids(rss.getItems(), "getItemTitle"));
		assertEquals(list(link(e3), link(e1)), ids(util.getRatingEntryRss(reader, 0, 10).getItems(), "getItemLink"));

		// a private blog or an unknown one has no feed
		Blog b = pcUser().getBlog(b2);
		// Public status id 2 takes the blog out of its feeds, as the loop below checks.
		b.setPublicStatusId(new Integer(2));
		pcUser().setBlog(b, pcUser().getBlogMember(owner, b2));
		// Both keys, the now non-public blog and an id with no blog, must make each per-blog feed
		// throw InvalidParameterException.
		for (String key : new String[] { Encoder.encode(b2), Encoder.encode(9999) }) {
			try {
				util.getBlogEntryRss(key);
				fail("feed of " + key);
			} catch (InvalidParameterException expected) {
			}
			try {
				util.getBlogCommentRss(key);
				fail("comment feed of " + key);
			} catch (InvalidParameterException expected) {
			}
		}
	}
}
