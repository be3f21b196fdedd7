package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prisavia.ejb.CommunityTest.comment;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import prisavia.ContainerTestCase;

/** Daily and weekly rankings through ejb/PCUser, on a schema of this class's own. */
public class CommunityRankingTest extends ContainerTestCase {

	@Test
	public void dailyAndWeeklyRankingsOrderEntriesAndMembers() throws Exception {
		int ownerA = signUp("owner-a");
		int ownerB = signUp("owner-b");
		int x = signUp("reader-x");
		int y = signUp("reader-y");
		int z = signUp("reader-z");
		int b1 = publicBlog(ownerA, "ranked one");
		int b2 = publicBlog(ownerB, "ranked two");
		Date now = new Date();
		// Every entry is posted now, so it falls inside both the day and the week period.
		int e1 = postEntry(b1, ownerA, "e1", "body1", now);
		int e2 = postEntry(b1, ownerA, "e2", "body2", now);
		int e3 = postEntry(b2, ownerB, "e3", "body3", now);

		PCUser pc = pcUser();
		// reads: e1 x3, e3 x2, e2 x1
		int[][] reads = { { b1, e1, x }, { b1, e1, y }, { b1, e1, z }, { b2, e3, x }, { b2, e3, y }, { b1, e2, z } };
		// Each read leaves a footprint and bumps the entry's access counter, as a page view would.
		for (int[] r : reads) {
			pc.addBlogReader(r[0], r[1], r[2], true, true);
			pc.updateEntryAccessNum(r[1]);
		}
		// comments: e2 x2, e3 x1; by x twice, y once
		comment(x, b1, e2, "c1");
		comment(y, b1, e2, "c2");
		comment(x, b2, e3, "c3");
		// ratings: e3 x3, e1 x1
		pc.addRating(e3, x);
		pc.addRating(e3, y);
		pc.addRating(e3, z);
		pc.addRating(e1, x);

		for (String target : new String[] { "day", "week" }) {
			assertEquals(target, 1, pc.getRankingPageCount(target));
			Date from = pc.getRankingTarget(target, 0);
			// the day's start, or the week's first reading
			assertTrue(target + " " + from, !from.after(new Date()) && now.getTime() - from.getTime() < 24 * 3600 * 1000L);
			// There is only one page of periods, so index 1 gives null.
			assertNull(pc.getRankingTarget(target, 1));
			// score = reads + 6 x comments + ratings: e2 1+12, e3 2+6+3, e1 3+1
			assertEquals(target, list(e2, e3, e1), ids(pc.getVeryHotEntryList(x, target, 0, 0, 10), "getEntryId"));
			// By reads: e1 3, e3 2, e2 1.
			assertEquals(target, list(e1, e3, e2), ids(pc.getNewPopularEntryList(x, target, 0, 0, 10), "getEntryId"));
			// By comments: e2 2, e3 1; e1 has none and is left out.
			assertEquals(target, list(e2, e3), ids(pc.getHotCommentEntryList(x, target, 0, 0, 10), "getEntryId"));
			// By ratings: e3 3, e1 1; e2 has none and is left out.
			assertEquals(target, list(e3, e1), ids(pc.getHotRatingEntryList(x, target, 0, 0, 10), "getEntryId"));
			assertEquals(target, list(ownerA, ownerB), ids(pc.getEntryRankingMember(target, 0, 0, 10), "getMemberId"));
			// x wrote two comments and y one; z wrote none and is absent.
			assertEquals(target, list(x, y), ids(pc.getCommentRankingMember(target, 0, 0, 10), "getMemberId"));
			// A limit of 1 keeps only the top score, e2 with 13.
			assertEquals(target, list(e2), ids(pc.getVeryHotEntryList(x, target, 0, 0, 1), "getEntryId"));
		}
		Date max = pc.getRankingTargetMaxByWeek(0);
		assertTrue(String.valueOf(max), !max.before(pc.getRankingTarget("week", 0)) && !max.after(new Date()));
		Calendar c = Calendar.getInstance();
		c.setTime(max);
		// The week's latest period falls on today.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));

		// all-time lists: by access counter and by rating counter
		assertEquals(list(e1, e3, e2), ids(pc.getMostPopularEntryList(x, 0, 10), "getEntryId"));
		// e3 belongs to the other blog, so only b1's entries are listed, by reads.
		assertEquals(list(e1, e2), ids(pc.getPopularEntryList(b1, 0, 10), "getEntryId"));
		assertEquals(list(e3), ids(pc.getPopularRatingEntryList(b2, 0, 10), "getEntryId"));
		assertEquals(list(e1), ids(pc.getPopularRatingEntryList(b1, 0, 10), "getEntryId")); // never-rated e2 left out
	}
}
