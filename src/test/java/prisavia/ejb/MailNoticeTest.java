/*
 * Tests MailManager's immediate notices and daily digests against the test SMTP server.
 * Memberships and favorites are inserted with SQL, and the summary flag chooses immediate mails
 * (true) or the digest (false). received() drains the server after each call, so every assertion
 * sees only the mails of the call just before it, with bodies kept for content checks. The digest
 * tests date items yesterday and just after today's midnight, and check that only yesterday's are
 * listed.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.util.Encoder;

/** Immediate notification and digest mails through ejb/MailManager. */
public class MailNoticeTest extends ContainerTestCase {

	/**
	 * The prefix that begins the subject of every mail checked here.
	 */
	static final String PREFIX = "[prisavia] ";
	/** Bodies of the mails last read by received(), by "recipient subject". */
	static Map<String, String> bodies = new HashMap<String, String>();

	/**
	 * A blog member as the membership and mail-setting screens leave him: mails to PC and mobile,
	 * at once (summary flag true) or in the daily digest (false).
	 */
	static void join(int blogId, int memberId, boolean entryWrite, boolean entryWriteAdmit, boolean atOnce) throws Exception {
		// The single atOnce value fills both the entry and the comment summary flags. The row is
		// active (status 2) and may read and comment without approval.
		sql("insert into blogmember_master (blogmember_id, blog_id, member_id, entry_mail_pc, entry_mail_mb, comment_mail_pc,"
				+ " comment_mail_mb, entry_summary_mail_flag, comment_summary_mail_flag, blogmember_status_id, blog_read, entry_write,"
				+ " entry_write_admit, comment_write, comment_write_admit) values (nextval('blogmember_id'), " + blogId + ", " + memberId
				+ ", true, true, true, true, " + atOnce + ", " + atOnce + ", 2, true, " + entryWrite + ", " + entryWriteAdmit + ", true, false)");
	}

	/** A favorite blog as the favorite-setting screen leaves it. */
	static void favorite(int blogId, int memberId, boolean atOnce) throws Exception {
		// The favorite row is inserted with status 1 and all four mail flags on.
		sql("insert into favorite_master (favorite_id, blog_id, member_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb,"
				+ " entry_summary_mail_flag, comment_summary_mail_flag, favorite_status_id) values (nextval('favorite_id'), " + blogId
				+ ", " + memberId + ", true, true, true, true, " + atOnce + ", " + atOnce + ", 1)");
	}

	/** The mails that reached the SMTP server since the last call, as sorted "recipient subject"; empties the server. */
	static List<String> received() throws Exception {
		List<String> out = new ArrayList<String>();
		bodies.clear();
		for (MimeMessage m : smtp.getReceivedMessages()) {
			// The key is the first To recipient, a space and the decoded subject, which makes it
			// unique per mail in these tests.
			String key = m.getRecipients(Message.RecipientType.TO)[0] + " " + m.getSubject();
			// Every mail must be sent as ISO-2022-JP.
			assertTrue(m.getContentType(), m.getContentType().contains("ISO-2022-JP"));
			out.add(key);
			// CRLF is turned into LF so that body checks can match "\n".
			bodies.put(key, ((String) m.getContent()).replace("\r\n", "\n"));
		}
		smtp.purgeEmailFromAllMailboxes();
		// Sorting makes the result independent of arrival order.
		Collections.sort(out);
		return out;
	}

	@Test
	public void noticesReachTheMembersAndSubscribersTheyShould() throws Exception {
		int owner = signUp("owner", "owner@example.com", null);
		int both = signUp("both", "both@example.com", "both@docomo.ne.jp");
		int digest = signUp("digest", "digest@example.com", null);
		int fan = signUp("fan", "fan@example.com", null);
		int fan2 = signUp("fan2", "fan2@example.com", null);
		int b = publicBlog(owner, "notice blog");
		join(b, both, true, false, true);
		join(b, digest, true, false, false);
		favorite(b, fan, true);
		favorite(b, fan2, false);
		Entry e = new Entry();
		e.setEntryId(new Integer(100));
		e.setBlogId(new Integer(b));
		e.setEntryTitle("通知の記事");
		// The entry is never stored; MailManager uses only its fields. The bold tags are stripped
		// in the mail, as the body check below shows.
		e.setEntryBody("<b>記事の本文</b>");
		Comment c = new Comment();
		c.setEntryId(new Integer(100));
		c.setComment("コメントの本文");
		// Drains the mails caused by signing up and creating the blog.
		received();

		MailManager mm = mailManager();
		// The second argument is the writer, who gets no mail. The digest member's flag is false,
		// so with "both" as writer only the owner is told.
		mm.sendBlogMemberEntryNotice(e, both);
		assertEquals(list("owner@example.com " + PREFIX + "記事投稿通知"), received());
		String body = bodies.get("owner@example.com " + PREFIX + "記事投稿通知");
		assertTrue(body, body.startsWith("nic-owner さん") && body.contains("notice blog") && body.contains("タイトル：通知の記事\n記事の本文\n"));
		mm.sendBlogMemberEntryNotice(e, owner);
		// "both" gets one mail at each address, PC and mobile.
		assertEquals(list("both@docomo.ne.jp " + PREFIX + "記事投稿通知", "both@example.com " + PREFIX + "記事投稿通知"), received());
		mm.sendBlogOwnerForApproval(e);
		assertEquals(list("owner@example.com " + PREFIX + "記事承認依頼"), received());
		mm.sendBlogOwnerForApprovalComment(e, c, both);
		assertEquals(list("owner@example.com " + PREFIX + "コメント承認依頼"), received());
		assertTrue(bodies.values().iterator().next().contains("コメントの本文"));
		mm.sendBlogMemberCommentNotice(e, c, owner);
		assertEquals(list("both@docomo.ne.jp " + PREFIX + "コメント通知", "both@example.com " + PREFIX + "コメント通知"), received());
		mm.sendFavoriteBlogEntryNotice(e, owner);
		assertEquals(list("fan@example.com " + PREFIX + "お気に入り投稿通知"), received());
		// With 0 no subscriber is skipped; fan2 gets nothing because its summary flag is false.
		mm.sendFavoriteBlogCommentNotice(e, c, 0);
		assertEquals(list("fan@example.com " + PREFIX + "お気に入りコメント通知"), received());
		mm.sendFavoriteBlogCommentNotice(e, c, fan);
		// Naming fan as the commenter leaves no one to tell.
		assertEquals(list(), received());
		// The join notice reaches the digest member at once, in spite of its false summary flag.
		mm.sendAddBlogMemberNotice(b, digest);
		assertEquals(list("digest@example.com " + PREFIX + "ブログ参加通知"), received());

		// a blog guests may not read tells its subscribers nothing
		sql("update blogmember_master set blog_read = false where member_id = -1 and blog_id = " + b);
		mm.sendFavoriteBlogEntryNotice(e, owner);
		mm.sendFavoriteBlogCommentNotice(e, c, 0);
		assertEquals(list(), received());
	}

	/** An entry, or a comment on one, as the posting pages leave it, written at the given time. */
	static int entry(int blogId, int writer, String title, String written) throws Exception {
		// Inserts a shown public entry dated at the given time. Its body is the title wrapped in a
		// paragraph tag with a fixed suffix, and the returning clause gives back the new id.
		return ((Number) value("insert into entry_master (entry_id, blog_id, member_id, entry_title, entry_body, entry_status_id, public_flag,"
				+ " disp_date) values (nextval('entry_id'), " + blogId + ", " + writer + ", '" + title + "', '<p>" + title + "の本文</p>', 1, true, '"
				+ written + "') returning entry_id")).intValue();
	}

	static void comment(int entryId, int writer, String text, String written) throws Exception {
		sql("insert into comment_master (comment_id, entry_id, member_id, comment, comment_status_id, regist_date) values (nextval('comment_id'), "
				+ entryId + ", " + writer + ", '" + text + "', 1, '" + written + "')");
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows.
	 */
	static Object value(String query) throws Exception {
		try (java.sql.Connection con = jdbc(); java.sql.ResultSet rs = con.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Test
	public void digestsListEachMembersEntriesAndCommentsOfYesterday() throws Exception {
		int owner = signUp("downer", "downer@example.com", null);
		int pc = signUp("dpc", "dpc@example.com", null);
		// This member has only a mobile address, so the digests for dmb reach the mobile address
		// alone.
		int mobile = signUp("dmb", null, "dmb@ezweb.ne.jp");
		int fan = signUp("dfan", "dfan@example.com", null);
		int b = publicBlog(owner, "digest blog");
		join(b, pc, true, false, false);
		join(b, mobile, true, false, false);
		favorite(b, fan, false);
		// Noon yesterday, in the "yyyy-MM-dd HH:mm:ss" form the SQL literals take.
		String yesterday = LocalDate.now().minusDays(1) + " 12:00:00";
		int e1 = entry(b, owner, "昨日の記事一", yesterday);
		int e2 = entry(b, pc, "昨日の記事二", yesterday);
		// One second past today's midnight, so this entry falls outside yesterday's digest.
		entry(b, owner, "今日の記事", LocalDate.now() + " 00:00:01");
		comment(e1, pc, "昨日のコメント一", yesterday);
		comment(e2, owner, "昨日のコメント二", yesterday);
		comment(e2, owner, "今日のコメント", LocalDate.now() + " 00:00:01");
		received();

		MailManager mm = mailManager();
		mm.sendSummaryMailsForEntry();
		String subject = " " + PREFIX + "記事投稿サマリ";
		// Only the two members joined with digests get the entry summary; the owner never joined
		// the blog.
		assertEquals(list("dmb@ezweb.ne.jp" + subject, "dpc@example.com" + subject), received());
		// dpc's digest lists the owner's entry but not the one dpc wrote, and nothing from today.
		assertDigest(bodies.get("dpc@example.com" + subject), "nic-dpc", "+昨日の記事一の本文", "-昨日の記事二", "-今日の");
		assertDigest(bodies.get("dmb@ezweb.ne.jp" + subject), "nic-dmb", "+昨日の記事一の本文", "+昨日の記事二の本文", "-今日の");

		mm.sendSummaryMailsForComment();
		subject = " " + PREFIX + "コメント投稿サマリ";
		assertEquals(list("dmb@ezweb.ne.jp" + subject, "dpc@example.com" + subject), received());
		// dpc gets the owner's comment on e2, under that entry's title, and not dpc's own comment.
		assertDigest(bodies.get("dpc@example.com" + subject), "nic-dpc", "+記事「昨日の記事二」へのコメント\n昨日のコメント二", "-昨日のコメント一", "-今日の");
		assertDigest(bodies.get("dmb@ezweb.ne.jp" + subject), "nic-dmb", "+昨日のコメント一", "+昨日のコメント二", "-今日の");

		mm.sendSummaryMailsForFavoriteEntry();
		subject = " " + PREFIX + "お気に入り記事投稿サマリ";
		assertEquals(list("dfan@example.com" + subject), received());
		// The favorite digest lists both of yesterday's entries, whoever wrote them.
		assertDigest(bodies.get("dfan@example.com" + subject), "nic-dfan", "+昨日の記事一", "+昨日の記事二", "-今日の");

		mm.sendSummaryMailsForFavoriteComment();
		subject = " " + PREFIX + "お気に入りコメント投稿サマリ";
		assertEquals(list("dfan@example.com" + subject), received());
		assertDigest(bodies.get("dfan@example.com" + subject), "nic-dfan", "+昨日のコメント一", "+昨日のコメント二", "-今日の");
	}

	@Test
	public void eachDigestLinksToTheBlogItLists() throws Exception {
		int owner = signUp("lowner", "lowner@example.com", null);
		int reader = signUp("lreader", "lreader@example.com", null);
		int first = publicBlog(owner, "first digest blog");
		int second = publicBlog(owner, "second digest blog");
		String yesterday = LocalDate.now().minusDays(1) + " 12:00:00";
		// The reader joins and favorites both blogs, and each blog gets one entry and one comment
		// from yesterday. Four kinds of digest for two blogs make 8 mails.
		for (int b : new int[] {first, second}) {
			join(b, reader, true, false, false);
			favorite(b, reader, false);
			comment(entry(b, owner, "記事" + b, yesterday), owner, "コメント" + b, yesterday);
		}
		received();

		MailManager mm = mailManager();
		mm.sendSummaryMailsForEntry();
		mm.sendSummaryMailsForComment();
		mm.sendSummaryMailsForFavoriteEntry();
		mm.sendSummaryMailsForFavoriteComment();
		int digests = 0;
		for (MimeMessage m : smtp.getReceivedMessages()) {
			if (m.getRecipients(Message.RecipientType.TO)[0].toString().equals("lreader@example.com")) {
				String url = m.getHeader("X-Cybozu-Notify-App-URL")[0];
				// The notify URL header ends with the first blog's encoded id exactly when the
				// body names the first blog, so every digest links to the blog it lists.
				assertEquals(url, ((String) m.getContent()).contains("「first digest blog」"), url.endsWith(Encoder.encode(first)));
				digests++;
			}
		}
		assertEquals(8, digests);
	}

	/** The digest greets the member and lists each "+text", no "-text". */
	static void assertDigest(String body, String nicname, String... texts) {
		assertTrue(body, body.startsWith(nicname + " さん") && body.contains("「digest blog」"));
		for (String t : texts) {
			// The leading sign is dropped with substring(1). For "-今日の" the sign test gives false,
			// so the body must not contain "今日の".
			assertEquals(t + " in " + body, t.startsWith("+"), body.contains(t.substring(1)));
		}
	}
}
