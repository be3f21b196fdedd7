/*
 * Checks how comments are written, edited, deleted, listed, counted and given attached files
 * through the PC and mobile beans. Each test signs up members under names of its own and posts to
 * a fresh public blog and entry, so no test reads another's data. The static helpers build and
 * post comments and are shared by other tests in the package. Many assertions depend on the order
 * the comments were posted, because display numbers, list order and attachment folders follow that
 * order.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prisavia.ejb.EntryPostingTest.date;

import java.io.File;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.util.Encoder;

/** Comments, their listings and attachments through ejb/PCUser and ejb/MBUser. */
public class CommentTest extends ContainerTestCase {

	/**
	 * Builds an unsaved top-level comment: reply id 0, no attachments, and a writer name made from
	 * the id. A null writer is allowed, and the first test shows it is stored as member -1.
	 */
	static Comment newComment(Integer writer, int entryId, String text) {
		Comment c = new Comment();
		c.setEntryId(new Integer(entryId));
		c.setMemberId(writer);
		c.setWriterName("w" + writer);
		c.setComment(text);
		c.setAppendingFlag(Boolean.FALSE);
		c.setResCommentId(new Integer(0));
		return c;
	}

	/** A comment written from the PC pages by a member of the blog. */
	static int comment(int writer, int blogId, int entryId, String text) throws Exception {
		// Passes the writer's own id as the rights id, so the writer must own the blog or be a
		// member of it; callers use the owner or a member added with addBlogMember.
		return pcUser().addComment(writer, blogId, newComment(new Integer(writer), entryId, text));
	}

	@Test
	public void writeEditAndDeleteCommentsOnPcAndMobile() throws Exception {
		int owner = signUp("c1owner");
		int writer = signUp("c1writer");
		int visitor = signUp("c1visitor");
		int blogId = publicBlog(owner, "comments");
		int entryId = postEntry(blogId, owner, "話題", "b", date(2024, 4, 1));
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		// Makes c1writer a blog member, so its comments can be posted under its own id; the two
		// "true" strings are passed to the bean unchanged.
		assertTrue(pc.addBlogMember(blogId, new String[] {"c1writer"}, "true", "true"));

		// Emptying the mailboxes first means the count of one message below can only come from
		// this comment's notice.
		smtp.purgeEmailFromAllMailboxes();
		int c1 = comment(writer, blogId, entryId, "いいですね");
		// the blog's members are told of the comment
		assertEquals(1, smtp.getReceivedMessagesForDomain("c1owner@example.com").length);
		// a member who does not belong to the blog writes with the blog guests' rights (-1)
		int c2 = pc.addComment(-1, blogId, newComment(new Integer(visitor), entryId, "通りすがり"));
		// a visitor who is not logged in is stored as the guest member -1
		int c0 = pc.addComment(-1, blogId, newComment(null, entryId, "ゲストです"));
		assertEquals(new Integer(-1), pc.getComment(c0).getMemberId());
		// The entry's comments are listed in the order they were posted.
		assertEquals(list(new Integer(c1), new Integer(c2), new Integer(c0)), ids(pc.getCommentList(entryId), "getCommentId"));
		pc.deleteMyComment(c0);
		Comment got = pc.getComment(c1);
		assertEquals("いいですね", got.getComment());
		// Display numbers are fixed when a comment is posted: c1 keeps 1 and c2 keeps 2 after c0
		// is deleted, and the count drops to 2.
		assertEquals(new Integer(1), got.getDispNum());
		assertEquals(new Integer(2), pc.getComment(c2).getDispNum());
		assertEquals(2, pc.getEntryCommentNum(entryId));
		// An unknown id gives null rather than an exception.
		assertNull(pc.getComment(999999));

		got.setComment("書き直しました");
		pc.editMyComment(writer, blogId, got);
		assertEquals("書き直しました", pc.getComment(c1).getComment());

		// This comment gets display number 4, not 3, because the deleted c0 still holds number 3;
		// getComment(entryId, 4) below finds it by that number.
		mb.addComment(newComment(new Integer(writer), entryId, "携帯から"));
		assertEquals(3, mb.getEntryCommentNum(entryId));
		assertEquals(list("書き直しました", "通りすがり", "携帯から"), ids(mb.getCommentList(entryId, 0, 10), "getComment"));
		Comment m3 = mb.getComment(entryId, 4);
		assertEquals("携帯から", m3.getComment());

		pc.deleteMyComment(c1);
		// The bulk delete takes ids in encoded string form rather than plain ints.
		pc.deleteComment(new String[] {Encoder.encode(c2)});
		assertEquals(list(m3.getCommentId()), ids(pc.getCommentList(entryId), "getCommentId"));
		mb.deleteComment(m3.getCommentId().intValue());
		assertEquals(0, mb.getEntryCommentNum(entryId));
		// A deleted comment can still be read by id, with status id 2, so deletion leaves the row
		// in place.
		assertEquals(new Integer(2), pc.getComment(c1).getCommentStatusId());
	}

	@Test
	public void commentListings() throws Exception {
		int owner = signUp("c2owner");
		int fan = signUp("c2fan");
		int blogId = publicBlog(owner, "listed");
		int e1 = postEntry(blogId, owner, "一", "b", date(2024, 4, 2));
		int e2 = postEntry(blogId, owner, "二", "b", date(2024, 4, 3));
		PCUser pc = pcUser();
		// The fan is not a member of the blog, so these comments are posted with the guest rights
		// id -1.
		int c1 = pc.addComment(-1, blogId, newComment(new Integer(fan), e1, "first"));
		int c2 = pc.addComment(-1, blogId, newComment(new Integer(fan), e1, "second"));
		int c3 = pc.addComment(-1, blogId, newComment(new Integer(fan), e2, "third"));
		int c4 = comment(owner, blogId, e2, "owner answers");

		// Newest first across all of the blog's entries; the second call skips two and takes one:
		// of [c4, c3, c2, c1] that leaves c2.
		assertEquals(list(new Integer(c4), new Integer(c3), new Integer(c2), new Integer(c1)), ids(pc.getNewCommentList(blogId, 0, 10), "getCommentId"));
		assertEquals(list(new Integer(c2)), ids(pc.getNewCommentList(blogId, 2, 1), "getCommentId"));
		// counted per entry the member commented on
		assertEquals(2, pc.getMyCommentCount(fan));
		// Each entry appears once, newest entry first, even though the fan left two comments on
		// e1.
		assertEquals(list(new Integer(e2), new Integer(e1)), ids(pc.getMyCommentList(fan, 0, 10), "getEntryId"));
		assertEquals(list(new Integer(c2), new Integer(c1)), ids(pc.getCommentListOrderByRegistDate(e1, 0, 10), "getCommentId"));
		// Only the given member's comments on e2 are listed, so the owner's c4 is left out.
		assertEquals(list(new Integer(c3)), ids(pc.getMyCommentListOrderByRegistDate(e2, fan), "getCommentId"));
		// Counts the fan's comments on the owner's blogs per entry, as getMyCommentCount does: 2
		// entries, not 3 comments.
		assertEquals(2, pc.getProfileCommentCount(fan, owner));
		assertEquals(list(new Integer(e2), new Integer(e1)), ids(pc.getProfileCommentList(fan, owner, 0, 10), "getEntryId"));
		assertEquals(0, pc.getMyCommentCount(signUp("c2silent")));
	}

	@Test
	public void commentAttachments() throws Exception {
		int owner = signUp("c3owner");
		int blogId = publicBlog(owner, "attached");
		int entryId = postEntry(blogId, owner, "添付つき", "b", date(2024, 4, 4));
		PCUser pc = pcUser();
		// Posting "one" first makes c2 the entry's second comment, so its files go into folder
		// "2".
		comment(owner, blogId, entryId, "one");
		int c2 = comment(owner, blogId, entryId, "two, with files");

		// right after posting, the entry's comment sequence names the new comment's folder
		Entry entry = pc.getEntry(entryId);
		Comment com = pc.getComment(c2);
		assertFalse(pc.existEntryCommentFile(entry, "図.txt"));
		pc.uploadEntryCommentFile(com, entry, "x".getBytes("UTF-8"), "図.txt");
		assertTrue(pc.existEntryCommentFile(entry, "図.txt"));
		assertTrue(new File(System.getProperty("ib.home") + "/data/appending/" + entry.getBlogDataDir() + "/"
				+ Encoder.encode(blogId) + "/" + Encoder.encode(entryId) + "/2/図.txt").isFile());
		// later uploads from "my comments" go by the comment's display number
		pc.uploadMyCommentFile(com, entry, new byte[] {7}, "ﾒﾓ.txt");
		// The half-width name given at upload is stored in full-width form, so it is looked up as
		// メモ.txt.
		assertTrue(pc.existMyCommentFile(entry, 2, "メモ.txt"));
		assertFalse(pc.existMyCommentFile(entry, 1, "メモ.txt"));
		assertEquals(list("メモ.txt", "図.txt"), EntryMediaTest.names(pc.listEntryCommentFiles(entry, 2)));
		assertEquals(0, pc.listEntryCommentFiles(entry, 1).size());
		// The second comment in the list is c2; an upload sets its attachment flag.
		assertTrue(((Comment) pc.getCommentList(entryId).get(1)).getAppendingFlag().booleanValue());

		pc.deleteCommentFiles(entry, com, new String[] {"図.txt"});
		// The flag stays set while one file is still in the folder.
		assertTrue(((Comment) pc.getCommentList(entryId).get(1)).getAppendingFlag().booleanValue());
		pc.deleteCommentFiles(entry, com, new String[] {"メモ.txt"});
		assertEquals(0, pc.listEntryCommentFiles(entry, 2).size());
		// Removing the last file clears the flag.
		assertFalse(((Comment) pc.getCommentList(entryId).get(1)).getAppendingFlag().booleanValue());
	}
}
