/*
 * Checks favorites, ratings, reader footprints with access counters, login and access logs, and
 * the my-page and portal digests, on both the PC and mobile beans. Each test builds its own
 * members, public blogs and entries, then asserts on list order and counts. The static comment
 * helper is also imported by the ranking test. Rows in the login and access log tables are read
 * with plain SQL through rows, which joins the first column of each row.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Favorite;
import prisavia.exception.BlogExistsException;
import prisavia.exception.DuplicationException;

/** Favorites, ratings, reader footprints, rankings and digests through ejb/PCUser and ejb/MBUser. */
public class CommunityTest extends ContainerTestCase {

	/**
	 * Builds a top-level comment with no attachments and posts it, choosing the rights id from
	 * blog membership so that callers need not know whether the writer belongs to the blog.
	 */
	static int comment(int writer, int blogId, int entryId, String text) throws Exception {
		Comment c = new Comment();
		c.setEntryId(new Integer(entryId));
		c.setMemberId(new Integer(writer));
		c.setWriterName("w" + writer);
		c.setComment(text);
		c.setAppendingFlag(Boolean.FALSE);
		c.setResCommentId(new Integer(0));
		// the web tier passes the id whose blog-member row gives the rights: a stranger writes as the guest row -1
		int role = pcUser().getBlogMember(writer, blogId) != null ? writer : -1;
		return pcUser().addComment(role, blogId, c);
	}

	@Test
	public void favoritesOnPcAndMobile() throws Exception {
		int owner = signUp("fowner");
		int reader = signUp("freader");
		int b1 = publicBlog(owner, "fav one");
		int b2 = publicBlog(owner, "fav two");
		int e1 = postEntry(b1, owner, "t1", "body1", new Date(System.currentTimeMillis() - 60000));
		int e2 = postEntry(b2, owner, "t2", "body2", new Date());

		PCUser pc = pcUser();
		MBUser mb = mbUser();
		// The first add returns true on either front end.
		assertTrue(pc.addFavorite(b1, reader));
		assertTrue(mb.addFavorite(b2, reader));
		// A duplicate favorite raises a different exception on each front end: BlogExistsException
		// on the PC and DuplicationException on mobile.
		try {
			pc.addFavorite(b1, reader);
			fail("duplicate favorite");
		} catch (BlogExistsException expected) {
		}
		try {
			mb.addFavorite(b2, reader);
			fail("duplicate favorite");
		} catch (DuplicationException expected) {
		}
		List pcList = pc.getFavoriteBlogList(reader);
		assertEquals(list(new Integer(b2), new Integer(b1)), ids(pcList, "getBlogId"));
		// Each listed favorite carries the id of its blog's newest entry; b2 is listed first, and
		// its entry is e2.
		assertEquals(new Integer(e2), ((Favorite) pcList.get(0)).getLatestEntryId());
		assertEquals(list(new Integer(b2), new Integer(b1)), ids(mb.getFavoriteBlogList(reader, 0, 10), "getBlogId"));
		assertEquals(2, mb.getFavoriteBlogCount(reader));

		// Favorite ids are read by list position: index 1 holds b1's favorite and index 0 holds
		// b2's.
		int f1 = ((Favorite) pcList.get(1)).getFavoriteId().intValue();
		int f2 = ((Favorite) pcList.get(0)).getFavoriteId().intValue();
		Favorite fav = pc.getFavorite(f1);
		assertEquals(new Integer(e1), fav.getLatestEntryId());
		fav.setEntryMailPc(Boolean.FALSE);
		fav.setEntrySummaryMailFlag(Boolean.TRUE);
		// The mail flags changed on the object are stored by updateFavorite and read back through
		// getFavoriteBlog.
		pc.updateFavorite(fav);
		fav = pc.getFavoriteBlog(f1);
		assertFalse(fav.getEntryMailPc().booleanValue());
		assertTrue(fav.getEntrySummaryMailFlag().booleanValue());

		Favorite mfav = mb.getFavorite(f2);
		mfav.setCommentMailMb(Boolean.FALSE);
		assertTrue(mb.updateFavorite(mfav));
		assertFalse(mb.getFavorite(f2).getCommentMailMb().booleanValue());

		pc.deleteFavorite(f1);
		mb.deleteFavorite(f2);
		// Once a favorite is deleted, getFavoriteBlog returns null for its id.
		assertNull(pc.getFavoriteBlog(f1));
		assertEquals(0, pc.getFavoriteBlogList(reader).size());
		assertEquals(0, mb.getFavoriteBlogCount(reader));
	}

	@Test
	public void ratingsOnPcAndMobile() throws Exception {
		int owner = signUp("rowner");
		int r1 = signUp("rater1");
		int r2 = signUp("rater2");
		int b = publicBlog(owner, "rated");
		int e1 = postEntry(b, owner, "r1", "body", new Date());
		int e2 = postEntry(b, owner, "r2", "body", new Date());

		// r1 rates e2 and then e1, and r2 rates e1, so e1 has 2 ratings and e2 has 1.
		pcUser().addRating(e2, r1);
		pcUser().addRating(e1, r1);
		mbUser().addRating(e1, r2);
		assertEquals(2, pcUser().getRatingCount(e1));
		assertEquals(1, mbUser().getRatingCount(e2));
		// An entry id that does not exist counts 0.
		assertEquals(0, pcUser().getRatingCount(-5));
		// newest rating first
		assertEquals(list(new Integer(e1), new Integer(e2)), ids(pcUser().getRatingEntryList(r1, 0, 10), "getEntryId"));
		// With member -1 and a limit of one, the single row carries rating count 2, the count of
		// e1.
		assertEquals(new Integer(2), ((Entry) pcUser().getRatingEntryList(-1, 0, 1).get(0)).getRatingNum());
	}

	@Test
	public void readerFootprintsAndAccessCounts() throws Exception {
		int owner = signUp("aowner");
		int v1 = signUp("visitor1");
		int v2 = signUp("visitor2");
		int b = publicBlog(owner, "visited");
		int e1 = postEntry(b, owner, "a1", "body", new Date());
		int e2 = postEntry(b, owner, "a2", "body", new Date());

		PCUser pc = pcUser();
		MBUser mb = mbUser();
		// Recording a footprint does not move any counter; each counter rises only through its own
		// update call, so e1 reaches 1 although two visits to it are recorded.
		pc.addBlogReader(b, e1, v1, true, true);
		pc.updateEntryAccessNum(e1);
		pc.updateAccessNum(b);
		mb.addBlogReader(b, e2, v2, true, true);
		mb.updateEntryAccessNum(e2);
		mb.updateAccessNum(b);
		mb.addBlogReader(b, e2, v1, true, true);
		mb.updateEntryAccessNum(e2);
		pc.addBlogReader(b, e1, owner, true, true); // the owner's own visits are not footprints

		assertEquals(new Integer(2), pc.getBlog(b).getAccessNum());
		assertEquals(new Integer(1), pc.getEntry(e1).getAccessNum());
		assertEquals(new Integer(2), pc.getEntry(e2).getAccessNum());
		// Footprints come newest first: v1 on e2, v2 on e2, then v1 on e1, with the owner's visit
		// absent.
		assertEquals(list(new Integer(v1), new Integer(v2), new Integer(v1)), ids(pc.getNewBlogReaderList(b, owner, 0, 10), "getMemberId"));
		assertEquals(list(new Integer(e2), new Integer(e2), new Integer(e1)), ids(pc.getNewBlogReaderList(b, owner, 0, 10), "getEntryId"));
		assertEquals(list(new Integer(v1), new Integer(v2)), ids(pc.getNewEntryReaderList(e2, owner, 0, 10), "getMemberId"));
		assertEquals(list(new Integer(v1), new Integer(v2), new Integer(v1)), ids(pc.getReaderList(owner, 0, 10), "getMemberId"));
		// v1 owns no blog, so it has no readers.
		assertEquals(0, pc.getReaderList(v1, 0, 10).size());
		// The window bounds are passed as interval strings, as offsets from now.
		assertEquals(4, pc.getAccessCountByDate(b, "-1 day", "1 day"));
		assertEquals(0, pc.getAccessCountByDate(b, "0 day", "1 day"));

		pc.addLoginData(v1);
		mb.addLoginData(v2);
		// Both tables record rec_type 1 for calls through the PC bean and 2 for calls through the
		// mobile bean; the SQL keeps only the last hour's rows, in insertion order.
		pc.addAccessData(v1);
		mb.addAccessData(v2);
		assertEquals(v1 + ":1," + v2 + ":2", rows("select member_id || ':' || rec_type from login_data where login_date > now() - interval '1 hour' order by login_data_id"));
		assertEquals(v1 + ":1," + v2 + ":2", rows("select member_id || ':' || rec_type from access_data where access_date > now() - interval '1 hour' order by access_data_id"));
	}

	@Test
	public void myPageAndPortalDigests() throws Exception {
		int owner = signUp("downer");
		int me = signUp("dme");
		int other = signUp("dother");
		int fav = publicBlog(owner, "followed");
		int notFav = publicBlog(owner, "not followed");
		int e1 = postEntry(fav, owner, "d1", "body", new Date(System.currentTimeMillis() - 60000));
		int e2 = postEntry(fav, owner, "d2", "body", new Date());
		int e3 = postEntry(notFav, owner, "d3", "body", new Date());
		PCUser pc = pcUser();
		pc.addFavorite(fav, me);

		// c1 and c2 are on e1 of the followed blog, c3 is on the unfollowed blog, and c4 is on e2.
		int c1 = comment(me, fav, e1, "mine");
		int c2 = comment(other, fav, e1, "after mine");
		int c3 = comment(other, notFav, e3, "elsewhere");
		int c4 = comment(owner, fav, e2, "on d2");
		pc.addRating(e1, other);
		pc.addRating(e3, other);
		pc.addRating(e2, other);

		// Only entries of followed blogs are listed, newest first, so e3 is left out.
		assertEquals(list(new Integer(e2), new Integer(e1)), ids(pc.getPortalMyEntryList(me, 0, 10), "getEntryId"));
		// Comments on entries of followed blogs come newest first, including the member's own c1;
		// c3 is left out.
		assertEquals(list(new Integer(c4), new Integer(c2), new Integer(c1)), ids(pc.getNewCommentListForMyEntry(me, 0, 10), "getCommentId"));
		assertEquals(list(new Integer(e2), new Integer(e1)), ids(pc.getRatingEntryListForMyEntry(me, 0, 10), "getEntryId"));
		// Only comments posted after the member's own comment on the same entry are listed: c2
		// follows c1 on e1. other gets none, though it wrote c2 itself.
		assertEquals(list(new Integer(c2)), ids(pc.getCommentFollowList(me, 0, 10), "getCommentId"));
		assertEquals(0, pc.getCommentFollowList(other, 0, 10).size());
		// The portal list includes c3 from the blog the member does not follow.
		assertEquals(list(new Integer(c4), new Integer(c3), new Integer(c2), new Integer(c1)), ids(pc.getNewCommentListForPortal(me, 0, 10), "getCommentId"));
	}

	/**
	 * Gives the first column of each row joined by commas, or an empty string when there are no
	 * rows; the connection, statement and result set are closed by the try-with-resources.
	 */
	static String rows(String query) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection con = jdbc(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return sb.toString();
	}
}
