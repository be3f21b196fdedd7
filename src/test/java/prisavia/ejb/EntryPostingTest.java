/*
 * Runs the blog entry beans end to end inside the container and checks what they return. Each test
 * signs up its own members, such as e1owner or e8a, creates a public blog and posts entries. It
 * then compares what the PC bean, the mobile bean and the back office return: statuses, id
 * orderings, counts and mails caught by the test SMTP server. Status 1 is a shown entry, 2 a
 * deleted or rejected one and 4 one awaiting approval. The static helpers build fixed noon dates,
 * month selectors, tag lookups and event invitations, so each assertion compares plain values.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Entry;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.PrisaviaCalendar;
import prisavia.data.Tag;
import prisavia.exception.TagExistsException;
import prisavia.util.Encoder;

/** Entries, listings and calendar, search, approval queue, tags and events through ejb/PCUser, ejb/MBUser and ejb/Backend. */
public class EntryPostingTest extends ContainerTestCase {

	/**
	 * Builds a Date at 12:00:00 local time from a 1-based month. For example, date(2024, 5, 3)
	 * sets Calendar month 4, which is May 3, 2024 at noon.
	 */
	static Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Clearing first zeroes the milliseconds and any other leftover fields of the current
		// instant, so equal arguments always give equal Dates.
		c.clear();
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTime();
	}

	@Test
	public void postEditAndDeleteEntriesOnPcAndMobile() throws Exception {
		int owner = signUp("e1owner");
		int writer = signUp("e1writer");
		int stranger = signUp("e1stranger");
		int blogId = publicBlog(owner, "posting");
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		// Adds e1writer to the blog with both flags "true". The approval test passes "admit"
		// instead and then finds that writer's entries held at status 4.
		assertTrue(pc.addBlogMember(blogId, new String[] {"e1writer"}, "true", "true"));
		// Empties the mailboxes so that the counts below see only the mails caused by the next
		// post.
		smtp.purgeEmailFromAllMailboxes();
		int e1 = postEntry(blogId, writer, "最初の記事", "本文です", date(2024, 5, 3));
		// the blog's other members are told of a new public entry
		assertEquals(1, smtp.getReceivedMessagesForDomain("e1owner@example.com").length);
		// The writer gets no mail about their own entry.
		assertEquals(0, smtp.getReceivedMessagesForDomain("e1writer@example.com").length);
		Entry e = pc.getEntry(e1);
		assertEquals("最初の記事", e.getEntryTitle());
		assertEquals(new Integer(1), e.getEntryStatusId());
		assertEquals("nic-e1writer", e.getNicName());
		// stranger signed up but was never added to the blog, so setEntry answers -1 instead of
		// throwing.
		assertEquals(-1, pc.setEntry(newEntry(blogId, stranger, "x", "y", new Date(), true)));

		e.setEntryTitle("書き直し");
		e.setPublicFlag(Boolean.FALSE);
		// Saving an entry that already has an id updates it and returns that same id, e1, instead
		// of making a new entry.
		assertEquals(e1, pc.setEntry(e));
		assertEquals("書き直し", pc.getEntry(e1).getEntryTitle());
		assertFalse(pc.getEntry(e1).getPublicFlag().booleanValue());

		Entry m = newEntry(blogId, owner, "携帯から", "mobile body", new Date(), true);
		// Mobile entries carry rec type 2 and an explicit status. addEntry returns nothing, so the
		// new id has to be found from the list.
		m.setRecType(new Integer(2));
		m.setEntryStatusId(new Integer(1));
		mb.addEntry(m);
		// the mobile page reads the new entry back from the owner's list (newest first)
		int e2 = ((Entry) mb.getMyEntryList(blogId, owner, 0, 10).get(0)).getEntryId().intValue();
		assertEquals("携帯から", mb.getEntry(e2).getEntryTitle());
		Entry m2 = mb.getEntry(e2);
		m2.setEntryBody("edited on mobile");
		assertTrue(mb.updateEntry(m2));
		assertEquals("edited on mobile", mb.getEntry(e2).getEntryBody());
		// With a member id other than the writer's, both updating and deleting answer false and
		// leave the entry unchanged.
		m2.setMemberId(new Integer(stranger));
		assertFalse(mb.updateEntry(m2));
		assertFalse(mb.deleteEntry(m2));
		m2.setMemberId(new Integer(owner));
		assertTrue(mb.deleteEntry(m2));
		// Deleting only moves the entry to status 2; getEntry still returns it.
		assertEquals(new Integer(2), mb.getEntry(e2).getEntryStatusId());

		pc.deleteEntry(e1);
		assertEquals(new Integer(2), pc.getEntry(e1).getEntryStatusId());
		// An unknown id gives null, not an exception.
		assertNull(pc.getEntry(999999));
	}

	/**
	 * Builds a month filter with a 0-based month, as the beans read it. For example, month(2024,
	 * 5) holds year 2024 and month 4. The tests pass null instead to mean no month filter.
	 */
	static PrisaviaCalendar month(int year, int month) {
		PrisaviaCalendar c = new PrisaviaCalendar();
		c.setYear(new Integer(year));
		c.setMonth(new Integer(month - 1));
		return c;
	}

	@Test
	public void listingsCalendarAndArchive() throws Exception {
		int owner = signUp("e2owner");
		int reader = signUp("e2reader");
		int blogId = publicBlog(owner, "listings");
		int other = publicBlog(reader, "recent");
		int dec = postEntry(blogId, owner, "冬", "b", date(2023, 12, 1));
		int may3 = postEntry(blogId, owner, "五月三日", "b", date(2024, 5, 3));
		int may20 = postEntry(blogId, owner, "五月二十日", "b", date(2024, 5, 20));
		// The private May 10 entry is saved directly, with public flag false. It appears only in
		// the owner's views and in the calendar asked for without its first flag.
		int hidden = pcUser().setEntry(newEntry(blogId, owner, "下書き", "b", date(2024, 5, 10), false));
		// Posted an hour ago in the reader's own blog, so it is the newest entry in the reader's
		// new-entry list.
		int recent = postEntry(other, reader, "today", "b", new Date(System.currentTimeMillis() - 3600000L));
		PCUser pc = pcUser();
		MBUser mb = mbUser();

		// The id list holds only public entries, oldest first; the private one is absent.
		assertEquals(list(new Integer(dec), new Integer(may3), new Integer(may20)), pc.getEntryIdList(blogId));
		assertEquals(list(new Integer(may20), new Integer(may3), new Integer(dec)), pc.getEntryIdDescList(blogId));
		// The count depends on who asks: the owner gets all four entries, the reader only the
		// three public ones.
		assertEquals(4, pc.getMyEntryCount(blogId, owner, null));
		assertEquals(3, pc.getMyEntryCount(blogId, reader, null));
		assertEquals(3, pc.getMyEntryCount(blogId, owner, month(2024, 5)));
		// In May the owner sees May 20, then the private May 10 entry, then May 3, newest first.
		assertEquals(list(new Integer(may20), new Integer(hidden), new Integer(may3)),
				ids(pc.getMyEntryList(blogId, owner, 0, 10, month(2024, 5)), "getEntryId"));
		assertEquals(4, ids(pc.getMyEntryList(blogId, owner, 0, 10, null), "getEntryId").size());
		assertEquals(3, pc.getPublicEntryCount(blogId, null));
		assertEquals(2, pc.getPublicEntryCount(blogId, month(2024, 5)));
		assertEquals(list(new Integer(may20), new Integer(may3)), ids(pc.getPublicEntryList(blogId, 0, 10, month(2024, 5)), "getEntryId"));
		assertEquals(list(new Integer(may20), new Integer(may3), new Integer(dec)), ids(pc.getPublicEntryList(blogId, 0, 10, null), "getEntryId"));

		// month calendar: one day per item, counting the entries shown that day
		List days = pc.getPrisaviaCalendarList(blogId, true, month(2024, 5));
		// One item per day of May.
		assertEquals(31, days.size());
		// Sized 32 so that index 1 to 31 is the day of the month.
		int[] counts = new int[32];
		for (Object o : days) {
			PrisaviaCalendar d = (PrisaviaCalendar) o;
			// Month 4 is May in the 0-based numbering.
			assertEquals(new Integer(4), d.getMonth());
			counts[d.getDate().intValue()] = d.getEntryCount().intValue();
		}
		assertEquals(1, counts[3]);
		assertEquals(1, counts[20]);
		assertEquals(0, counts[10]);
		// Item 9 is May 10. With the flag false the private entry is counted there, while the
		// public calendar above shows 0 for that day.
		assertEquals(new Integer(1), ((PrisaviaCalendar) pc.getPrisaviaCalendarList(blogId, false, month(2024, 5)).get(9)).getEntryCount());
		// archive: each year with entries, then its months (0-based)
		List past = pc.getPastEntryList(blogId, true);
		// Each year row, whose month is null, is followed by its months. 2023 has one December
		// (11) entry; 2024 has two in May (4). The private entry is left out because the flag is
		// true.
		assertEquals(list(new Integer(2023), new Integer(2023), new Integer(2024), new Integer(2024)), ids(past, "getYear"));
		assertEquals(list(null, new Integer(11), null, new Integer(4)), ids(past, "getMonth"));
		assertEquals(list(new Integer(1), new Integer(1), new Integer(2), new Integer(2)), ids(past, "getEntryCount"));

		List news = ids(pc.getNewEntryList(reader, 0, 10), "getEntryId");
		// The list spans blogs and runs newest first, with no private entry.
		assertEquals(list(new Integer(recent), new Integer(may20), new Integer(may3), new Integer(dec)), news);
		assertEquals(news, ids(mb.getNewEntryList(reader, 0, 10), "getEntryId"));
		// The mobile count finds only the entry from an hour ago, not the 2023 and 2024 ones.
		assertEquals(1, mb.getNewEntryCount(reader));
		assertEquals(4, mb.getMyEntryCount(blogId, owner));
		// The third argument is the offset and the fourth the count: offset 0, count 2 gives the
		// two newest, including the private entry.
		assertEquals(list(new Integer(may20), new Integer(hidden)), ids(mb.getMyEntryList(blogId, owner, 0, 2), "getEntryId"));
		assertEquals(3, mb.getPublicEntryCount(blogId));
		// Offset 1, count 2 skips May 20 and gives May 3, then December.
		assertEquals(list(new Integer(may3), new Integer(dec)), ids(mb.getPublicEntryList(blogId, 1, 2), "getEntryId"));
	}

	@Test
	public void approvalQueueForEntriesAndComments() throws Exception {
		int owner = signUp("e4owner");
		int writer = signUp("e4writer");
		int blogId = publicBlog(owner, "needs approval");
		PCUser pc = pcUser();
		// With "admit", this writer's entries and comments wait for the owner's approval.
		assertTrue(pc.addBlogMember(blogId, new String[] {"e4writer"}, "admit", "admit"));
		// Posted by the owner before the purge, so it is shown at once and its mails are not
		// counted.
		int open = postEntry(blogId, owner, "owner's", "b", date(2024, 1, 1));
		smtp.purgeEmailFromAllMailboxes();
		int w1 = postEntry(blogId, writer, "待ち一", "b", date(2024, 1, 2));
		int w2 = postEntry(blogId, writer, "待ち二", "b", date(2024, 1, 3));
		// A private draft stays at status 1 even from a writer who needs approval; only the two
		// public entries go to status 4.
		int draft = pc.setEntry(newEntry(blogId, writer, "draft", "b", date(2024, 1, 4), false));
		assertEquals(new Integer(4), pc.getEntry(w1).getEntryStatusId());
		assertEquals(new Integer(1), pc.getEntry(draft).getEntryStatusId());
		assertTrue("the owner is asked to approve", smtp.getReceivedMessagesForDomain("e4owner@example.com").length > 0);

		assertEquals(2, pc.getWaitAdmitEntryCount(blogId));
		// The blog keeps its own waiting-entry count, which matches the queue both here and after
		// the queue is emptied.
		assertEquals(new Integer(2), pc.getBlog(blogId).getEntryAdmitNum());
		assertEquals(list(new Integer(w2), new Integer(w1)), ids(pc.getWaitAdmitEntryList(blogId, 0, 10), "getEntryId"));
		// The beans take the ids as strings encoded with Encoder, not as plain numbers.
		pc.admitEntry(owner, new String[] {Encoder.encode(w1)});
		pc.nonAdmitEntry(owner, new String[] {Encoder.encode(w2)});
		assertEquals(0, pc.getWaitAdmitEntryCount(blogId));
		assertEquals(new Integer(0), pc.getBlog(blogId).getEntryAdmitNum());
		assertEquals(new Integer(1), pc.getEntry(w1).getEntryStatusId());
		// A rejected entry gets status 2, the same as a deleted one.
		assertEquals(new Integer(2), pc.getEntry(w2).getEntryStatusId());
		// The approved entry is now public and sorts before the owner's, being dated January 2
		// against January 1.
		assertEquals(list(new Integer(w1), new Integer(open)), ids(pc.getPublicEntryList(blogId, 0, 10, null), "getEntryId"));

		int c1 = CommentTest.comment(writer, blogId, open, "承認してね");
		int c2 = CommentTest.comment(writer, blogId, open, "second");
		// The owner's own comment needs no approval, so only c1 and c2 wait.
		int c3 = CommentTest.comment(owner, blogId, open, "owner writes freely");
		assertEquals(2, pc.getWaitAdmitCommentCount(blogId));
		assertEquals(new Integer(2), pc.getBlog(blogId).getCommentAdmitNum());
		assertEquals(list(new Integer(c2), new Integer(c1)), ids(pc.getWaitAdmitCommentList(blogId, 0, 10), "getCommentId"));
		// Waiting comments are absent from the entry's comment list.
		assertEquals(list(new Integer(c3)), ids(pc.getCommentList(open), "getCommentId"));
		pc.admitComment(owner, new String[] {Encoder.encode(c1)});
		pc.nonAdmitComment(owner, new String[] {Encoder.encode(c2)});
		assertEquals(0, pc.getWaitAdmitCommentCount(blogId));
		assertEquals(new Integer(0), pc.getBlog(blogId).getCommentAdmitNum());
		// The approved comment joins the list in posting order, before c3.
		assertEquals(list(new Integer(c1), new Integer(c3)), ids(pc.getCommentList(open), "getCommentId"));
		// A rejected comment gets status 3, unlike a rejected entry's 2.
		assertEquals(new Integer(3), pc.getComment(c2).getCommentStatusId());
	}

	@Test
	public void tagsAndTagSearchInsideABlog() throws Exception {
		int owner = signUp("e7owner");
		int blogId = publicBlog(owner, "tags");
		PCUser pc = pcUser();
		int e1 = postEntry(blogId, owner, "Java の話", "b", date(2024, 3, 1));
		int e2 = postEntry(blogId, owner, "日記", "b", date(2024, 3, 2));
		int e3 = pc.setEntry(newEntry(blogId, owner, "秘密", "b", date(2024, 3, 3), false));
		pc.registTag(blogId, "Java");
		pc.registTag(blogId, "日記");
		// Registering a name the blog already has throws TagExistsException.
		try {
			pc.registTag(blogId, "Java");
			fail("duplicate tag");
		} catch (TagExistsException expected) {
		}
		List tags = pc.getTagListForPCUser(blogId);
		assertEquals(2, pc.getTagCount(blogId));
		int java = tagId(tags, "Java");
		int diary = tagId(tags, "日記");
		assertEquals("日記", pc.getTag(blogId, diary).getTagName());

		// updateEntrytag replaces an entry's whole tag set with the encoded ids given. The empty
		// string in e2's array is skipped, leaving e2 with just the diary tag.
		pc.updateEntrytag(e1, new String[] {Encoder.encode(java), Encoder.encode(diary)});
		pc.updateEntrytag(e2, new String[] {Encoder.encode(diary), ""});
		pc.updateEntrytag(e3, new String[] {Encoder.encode(java)});
		assertEquals(list("Java", "日記"), ids(pc.getEntrytagList(e1), "getTagName"));
		// Unlike the encoded ids the update takes, this array holds plain decimal ids.
		assertEquals(list(String.valueOf(diary)), list((Object[]) pc.getTagIdArrayForPCUser(blogId, e2)));
		// The second call drops the diary tag from e1, because the set is replaced, not added to.
		pc.updateEntrytag(e1, new String[] {Encoder.encode(java)});
		assertEquals(list("Java"), ids(pc.getEntrytagList(e1), "getTagName"));

		assertEquals(2, pc.getEntryCountByTagId(blogId, owner, java));
		// The owner's view includes the private e3, newest first: March 3, then March 1.
		assertEquals(list(new Integer(e3), new Integer(e1)), ids(pc.getEntryListByTagId(blogId, owner, java, 0, 10), "getEntryId"));
		// The public view leaves out e3, so only e1 carries the Java tag.
		assertEquals(1, pc.getPublicEntryCountByTagId(blogId, java));
		assertEquals(list(new Integer(e1)), ids(pc.getPublicEntryListByTagId(blogId, java, 0, 10), "getEntryId"));

		// the blog's search matches a tag name, ignoring case; an empty word lists every entry
		assertEquals(2, pc.getEntryCountBySearchForPCUser(blogId, "java"));
		assertEquals(list(new Integer(e3), new Integer(e1)), ids(pc.getEntryListBySearchForPCUser(blogId, "JAVA", 0, 10), "getEntryId"));
		// The empty word also finds the private entry, giving 3.
		assertEquals(3, pc.getEntryCountBySearchForPCUser(blogId, ""));
		// Offset 1, count 1 picks the middle of e3, e2, e1.
		assertEquals(list(new Integer(e2)), ids(pc.getEntryListBySearchForPCUser(blogId, "", 1, 1), "getEntryId"));
		assertEquals(0, pc.getEntryCountBySearchForPCUser(blogId, "nothing"));

		// updateTag takes a map from row index to encoded tag id and a map from the plain id
		// string to the new name.
		Map idMap = new HashMap();
		idMap.put("0", Encoder.encode(java));
		Map nameMap = new HashMap();
		nameMap.put(String.valueOf(java), "Kotlin");
		pc.updateTag(blogId, idMap, nameMap);
		assertEquals("Kotlin", pc.getTag(blogId, java).getTagName());
		// deleteTag takes plain ids and also removes the tag from entries, which leaves e2 with no
		// tags.
		pc.deleteTag(blogId, new int[] {diary});
		assertEquals(list("Kotlin"), ids(pc.getTagListForPCUser(blogId), "getTagName"));
		assertEquals(0, pc.getEntrytagList(e2).size());
	}

	/**
	 * Searches by exact name and throws AssertionError, so a missing tag fails the test where it
	 * is looked up.
	 */
	static int tagId(List tags, String name) {
		for (Object o : tags) {
			if (((Tag) o).getTagName().equals(name)) {
				return ((Tag) o).getTagId().intValue();
			}
		}
		throw new AssertionError("no tag " + name);
	}

	/**
	 * Builds an invitation of one member to one date. Status 0 is the unanswered answer, and
	 * updateEventMemberStatus later sets it to 1. Member status 1 keeps the row in
	 * getEventMemberList until the invitations are closed with 2.
	 */
	static EventMember invite(int eventId, int dateId, int memberId) {
		EventMember m = new EventMember();
		m.setEventId(new Integer(eventId));
		m.setEventDateId(new Integer(dateId));
		m.setMemberId(new Integer(memberId));
		m.setEventMemberTitle("invite");
		m.setEventMemberStatusId(new Integer(1));
		m.setStatus(new Integer(0));
		return m;
	}

	@Test
	public void eventsWithDatesMembersAndAnswers() throws Exception {
		int owner = signUp("e8owner");
		int a = signUp("e8a");
		int b = signUp("e8b");
		int blogId = publicBlog(owner, "events");
		int entryId = postEntry(blogId, owner, "飲み会", "参加者募集", date(2024, 6, 1));
		PCUser pc = pcUser();

		Event ev = new Event();
		ev.setEntryId(new Integer(entryId));
		ev.setEventTitle("暑気払い");
		ev.setEventSchedule("6月");
		ev.setEventBody("どうぞ");
		// setEvent on an event without an id creates it and returns the new id; called again with
		// a fetched event, it updates it.
		int eventId = pc.setEvent(ev);
		assertEquals("暑気払い", pc.getEvent(eventId).getEventTitle());
		assertEquals(new Integer(eventId), pc.getEventByEntryId(entryId).getEventId());
		EventDate ed = new EventDate();
		ed.setEventId(new Integer(eventId));
		ed.setEventDateTitle("6/10");
		ed.setEventDateStatusId(new Integer(1));
		int d1 = pc.setEventDate(ed);
		// registEventDate adds a date from just the entry id and a title, an alternative to
		// building an EventDate.
		int d2 = pc.registEventDate(entryId, "6/17");
		assertEquals(list("6/10", "6/17"), ids(pc.getEventDateList(eventId), "getEventDateTitle"));
		assertEquals(list(new Integer(d1), new Integer(d2)), ids(pc.getEventDateListByEntryId(entryId), "getEventDateId"));
		// Both members are invited to both dates, which makes four rows.
		for (int d : new int[] {d1, d2}) {
			pc.setEventMember(invite(eventId, d, a));
			pc.setEventMember(invite(eventId, d, b));
		}
		// Each member appears once although each has two rows; sorting makes the comparison ignore
		// order.
		assertEquals(list(String.valueOf(a), String.valueOf(b)), sorted(pc.getEventMemberIdArray(entryId)));
		assertEquals(list("nic-e8a", "nic-e8b"), sorted(ids(pc.getEventMemberListByEntryId(entryId), "getNicName").toArray()));

		// Sets a's answer on d1 only; b's answer there stays 0.
		pc.updateEventMemberStatus(a, d1, 1);
		List answers = new ArrayList();
		for (Object o : pc.getEventMemberList(d1)) {
			answers.add(((EventMember) o).getMemberId() + ":" + ((EventMember) o).getStatus());
		}
		assertEquals(list(a + ":1", b + ":0"), sorted(answers.toArray()));
		Map idMap = new HashMap();
		idMap.put("0", Encoder.encode(d1));
		Map titleMap = new HashMap();
		titleMap.put(String.valueOf(d1), "6/11");
		// The same two-map form as updateTag: row index to encoded date id, and plain id to new
		// title.
		pc.updateEventDate(entryId, idMap, titleMap);
		assertEquals("6/11", pc.getEventDate(d1).getEventDateTitle());
		pc.deleteEventDate(entryId, new int[] {d2});
		assertEquals(list(new Integer(d1)), ids(pc.getEventDateList(eventId), "getEventDateId"));
		// Deleting a date also drops its invitations from the member list.
		assertEquals(0, pc.getEventMemberList(d2).size());
		// closing the invitations keeps the answers readable for the next round
		pc.updateEventMemberStatusByEventId(eventId, 2);
		// Status 2 removes the rows from getEventMemberList, while getEventMember still returns
		// a's answer.
		assertEquals(0, pc.getEventMemberList(d1).size());
		assertEquals(new Integer(1), pc.getEventMember(d1, a).getStatus());
		ev = pc.getEvent(eventId);
		ev.setEventTitle("納涼会");
		pc.setEvent(ev);
		assertEquals("納涼会", pc.getEventByEntryId(entryId).getEventTitle());
		// deleteEvent takes the entry id. Afterwards the entry has no event, but getEvent by id
		// still returns it with status 2.
		pc.deleteEvent(entryId);
		assertNull(pc.getEventByEntryId(entryId));
		assertEquals(new Integer(2), pc.getEvent(eventId).getEventStatusId());

		// the back office edits events the same way
		Backend bo = backend();
		int entry2 = postEntry(blogId, owner, "会議", "b", date(2024, 6, 2));
		Event ev2 = new Event();
		ev2.setEntryId(new Integer(entry2));
		ev2.setEventTitle("定例");
		int event2 = bo.setEvent(ev2);
		assertEquals(new Integer(event2), bo.getEventByEntryId(entry2).getEventId());
		ed = new EventDate();
		ed.setEventId(new Integer(event2));
		ed.setEventDateTitle("月曜");
		ed.setEventDateStatusId(new Integer(1));
		int bd1 = bo.setEventDate(ed);
		int bd2 = bo.registEventDate(entry2, "火曜");
		bo.setEventMember(invite(event2, bd1, a));
		bo.setEventMember(invite(event2, bd2, a));
		// a is invited to two dates and is listed once.
		assertEquals(list(String.valueOf(a)), list((Object[]) bo.getEventMemberIdArray(entry2)));
		// Reuses the maps, overwriting row 0 with bd2.
		idMap.put("0", Encoder.encode(bd2));
		titleMap.put(String.valueOf(bd2), "水曜");
		bo.updateEventDate(entry2, idMap, titleMap);
		assertEquals("水曜", bo.getEventDate(bd2).getEventDateTitle());
		bo.deleteEventDate(entry2, new int[] {bd1});
		assertEquals(list("水曜"), ids(bo.getEventDateList(event2), "getEventDateTitle"));
		bo.updateEventMemberStatusByEventId(event2, 2);
		// After closing, the invitation is still found by date and member.
		assertEquals(new Integer(bd2), bo.getEventMember(bd2, a).getEventDateId());
		bo.deleteEvent(entry2);
		assertNull(bo.getEventByEntryId(entry2));
		// The deleted event stays readable with its title.
		assertEquals("定例", bo.getEvent(event2).getEventTitle());
	}

	/**
	 * Sorts by natural order, so the values must be mutually comparable; here they are all
	 * strings.
	 */
	static List sorted(Object[] values) {
		List out = list(values);
		Collections.sort(out);
		return out;
	}
}
