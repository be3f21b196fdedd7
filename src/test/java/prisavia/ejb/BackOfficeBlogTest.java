/*
 * Drives blog administration through Backend, and PCUser in the group test. It also supplies the
 * member and blog helpers that BackOfficeBlogContentTest imports. member adds an account and reads
 * it back by account. blog first calls categoryAndTemplate, then saves a blog together with the
 * owner's BlogMember row. Each test then reads rows back after every update: blog search, hot and
 * notice lists, owner change, blog members and blog groups. Update calls take maps keyed by screen
 * row, with encoded ids as values, sometimes followed by a status digit.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Group;
import prisavia.data.HotBlog;
import prisavia.data.Member;
import prisavia.data.MemberBlogMemberCompo;
import prisavia.data.Template;
import prisavia.exception.DuplicationException;
import prisavia.util.Encoder;

/** Blogs, hot and notice blogs, ownership, blog members and blog groups through ejb/Backend. */
public class BackOfficeBlogTest extends ContainerTestCase {

	/** A member added by the back office (group 0: none), with the MD5 of its password as the web tier hands it. */
	static Member member(String account, int groupId) throws Exception {
		Member m = new Member();
		m.setAccount(account);
		m.setPassword(DigestUtils.md5Hex("pw-" + account));
		m.setNicName("nic-" + account);
		m.setPcEmail(account + "@example.com");
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		m.setGroupId(groupId == 0 ? null : new Integer(groupId));
		backend().addMember(m);
		// Read back by account so the returned bean carries the member id that addMember assigned.
		return backend().getMemberByAccount(account);
	}

	/** The id of a top-level category (made once) and of a design template (made once). */
	static int[] categoryAndTemplate() throws Exception {
		Backend b = backend();
		// Only the absence of any top-level category triggers creation. When other tests have
		// already made categories, nothing is made and the first listed category and template are
		// used.
		if (b.getCategoryList(0).isEmpty()) {
			b.registBlogCategory("category", 0);
			// setTemplate writes a css file, so its directory must exist first.
			new File(System.getProperty("ib.home"), "data/css").mkdirs();
			Template t = new Template();
			t.setTemplateName("plain");
			t.setFileData("body { color: black; }");
			b.setTemplate(t);
		}
		int categoryId = ((BlogCategory) b.getCategoryList(0).get(0)).getCategoryId().intValue();
		int templateId = ((Template) b.getTemplateList().get(0)).getTemplateId().intValue();
		return new int[] {categoryId, templateId};
	}

	/** A blog made by the back office with its owner, as the blog screen fills it in. */
	static int blog(Member owner, String title, int blogTypeId) throws Exception {
		// Type 1 is a plain blog, 2 a hot one and 3 a notice, as
		// hotAndNoticeBlogsAreListedAndOrdered checks.
		int[] ct = categoryAndTemplate();
		Blog blog = new Blog();
		blog.setCategoryId(new Integer(ct[0]));
		blog.setTemplateId(new Integer(ct[1]));
		blog.setPublicStatusId(new Integer(1));
		blog.setTitle(title);
		blog.setDetail("about " + title);
		blog.setCommentAcceptFlag(Boolean.TRUE);
		blog.setTrackbackAcceptFlag(Boolean.TRUE);
		blog.setBlogTypeId(new Integer(blogTypeId));
		// Owner row with its mail settings. After setBlog the tests find a status-1 row for the
		// owner and a guest row under member id -1.
		BlogMember bm = new BlogMember();
		bm.setMemberId(owner.getMemberId());
		bm.setEntryMailPc(Boolean.TRUE);
		bm.setEntryMailMb(Boolean.FALSE);
		bm.setCommentMailPc(Boolean.TRUE);
		bm.setCommentMailMb(Boolean.FALSE);
		bm.setEntrySummaryMailFlag(Boolean.FALSE);
		bm.setCommentSummaryMailFlag(Boolean.FALSE);
		return backend().setBlog(blog, bm);
	}

	/** A group made by the back office, and its id. */
	static int group(String name) throws Exception {
		Group g = new Group();
		g.setGroupName(name);
		backend().addGroup(g);
		// The id is found by scanning the back office group list for the name, taking the first
		// match. No match fails the test.
		for (Iterator it = backend().getGroupListForBackend().iterator(); it.hasNext();) {
			g = (Group) it.next();
			if (name.equals(g.getGroupName())) {
				return g.getGroupId().intValue();
			}
		}
		throw new AssertionError("group " + name + " not found");
	}

	/** Accounts of members or blog members; the guest row (member -1) of a blog is left out. */
	static List accounts(List members) {
		List accounts = new ArrayList();
		for (Iterator it = members.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Member) {
				accounts.add(((Member) o).getAccount());
			} else if (((BlogMember) o).getMemberId().intValue() != -1) {
				accounts.add(((BlogMember) o).getAccount());
			}
		}
		return accounts;
	}

	static List titles(List blogs) {
		List titles = new ArrayList();
		for (Iterator it = blogs.iterator(); it.hasNext();) {
			titles.add(((Blog) it.next()).getTitle());
		}
		return titles;
	}

	@Test
	public void blogsAreCreatedSearchedAndClosed() throws Exception {
		Backend b = backend();
		Member owner = member("a11owner", 0);
		// Blogs from other tests are counted first, so the later count is relative.
		int others = b.getBlogCountBySearch(0, 0, null);
		int first = blog(owner, "Sea diary", 1);
		int second = blog(owner, "Mountain diary", 1);
		assertTrue(first > 0 && second > first);

		Blog blog = b.getBlog(first);
		assertEquals("Sea diary", blog.getTitle());
		assertEquals(owner.getMemberId(), blog.getMemberId());
		// Data dir is blog id / 1000 + 1: blogs 1 to 999 go to dir 1, and blog 1234 to dir 2.
		assertEquals(new Integer(first / 1000 + 1), blog.getDataDir());
		BlogMember ownerRow = b.getBlogMember(owner.getMemberId().intValue(), first);
		// The owner's row has status 1 and may write entries. A guest row also exists under member
		// -1.
		assertEquals(new Integer(1), ownerRow.getBlogmemberStatusId());
		assertTrue(ownerRow.getEntryWrite().booleanValue());
		assertNotNull(b.getBlogMember(-1, first));

		assertEquals(others + 2, b.getBlogCountBySearch(0, 0, null));
		// Search type 1 matches titles and type 2 the owner's nickname, which is why both blogs
		// are found for nic-a11owner.
		assertEquals(1, b.getBlogCountBySearch(0, 1, "Sea"));
		assertEquals(titles(b.getBlogListBySearch(0, 1, "Mountain", 0, 10)).toString(), "[Mountain diary]");
		assertEquals(2, b.getBlogListBySearch(0, 2, "nic-a11owner", 0, 10).size());
		assertEquals(0, b.getBlogCountBySearch(0, 1, "Lake"));

		// the back office closes a blog: value = encoded blog id + new status
		Map status = new HashMap();
		// "2" after the encoded id of the second blog sets its status to 2.
		status.put("0", Encoder.encode(second) + "2");
		b.updateBlogStatus(status);
		assertEquals(new Integer(2), b.getBlog(second).getBlogStatusId());
	}

	@Test
	public void hotAndNoticeBlogsAreListedAndOrdered() throws Exception {
		Backend b = backend();
		Member owner = member("a12owner", 0);
		int hot1 = blog(owner, "Hot one", 2);
		int hot2 = blog(owner, "Hot two", 2);
		int notice = blog(owner, "Notice", 3);
		blog(owner, "Plain", 1);

		// Only the two type-2 blogs are listed, in creation order.
		List hot = b.getHotBlogList();
		assertEquals(2, hot.size());
		assertEquals(new Integer(hot1), ((HotBlog) hot.get(0)).getBlogId());
		// the curator puts the second first
		List order = new ArrayList();
		order.add(hot.get(1));
		order.add(hot.get(0));
		// setHotBlogList stores the order of the given beans.
		b.setHotBlogList(order);
		hot = b.getHotBlogList();
		assertEquals(new Integer(hot2), ((HotBlog) hot.get(0)).getBlogId());
		assertEquals(new Integer(hot1), ((HotBlog) hot.get(1)).getBlogId());

		// Only the type-3 blog is a notice.
		List notices = b.getNoticeBlogList();
		assertEquals(1, notices.size());
		assertEquals(new Integer(notice), ((Blog) notices.get(0)).getBlogId());

		// a hot blog turned into a plain one leaves the hot list
		Blog blog = b.getBlog(hot2);
		blog.setBlogTypeId(new Integer(1));
		// Saving with an existing id updates the blog and returns the same id. The owner's current
		// BlogMember row is passed back unchanged.
		assertEquals(hot2, b.setBlog(blog, b.getBlogMember(owner.getMemberId().intValue(), hot2)));
		hot = b.getHotBlogList();
		assertEquals(1, hot.size());
		assertEquals(new Integer(hot1), ((HotBlog) hot.get(0)).getBlogId());
	}

	@Test
	public void ownershipMovesToAnotherMember() throws Exception {
		Backend b = backend();
		// owner and heir share a group, and other has none, so the group-name search can single
		// out heir.
		int sales = group("a13sales");
		Member owner = member("a13owner", sales);
		Member heir = member("a13heir", sales);
		member("a13other", 0);
		int blogId = blog(owner, "Handed on", 1);

		List candidates = new ArrayList();
		// The candidates for a new owner exclude the current owner.
		for (Iterator it = b.getMemberListForChangeBlogOwner(blogId).iterator(); it.hasNext();) {
			candidates.add(((BlogMember) it.next()).getNicName());
		}
		assertTrue(candidates.contains("nic-a13heir"));
		assertFalse(candidates.contains("nic-a13owner"));
		// Type 1 matches the account, type 2 a nickname prefix, and the third call matches the
		// group name.
		assertEquals("[a13heir]", accounts(b.getMemberListBySearchForChangeBlogOwner(blogId, 1, "a13heir", 0, 10)).toString());
		assertEquals("[a13heir]", accounts(b.getMemberListBySearchForChangeBlogOwner(blogId, 2, "nic-a13h", 0, 10)).toString());
		assertEquals("[a13heir]", accounts(b.getMemberListByGroupNameForChangeBlogOwner(blogId, "a13sales", 0, 10)).toString());

		// The status-1 owner role moves to heir. The old owner keeps a row with some other status.
		b.changeBlogOwner(blogId, heir.getMemberId().intValue());
		assertEquals(heir.getMemberId(), b.getBlog(blogId).getMemberId());
		assertEquals(new Integer(1), b.getBlogMember(heir.getMemberId().intValue(), blogId).getBlogmemberStatusId());
		assertFalse(new Integer(1).equals(b.getBlogMember(owner.getMemberId().intValue(), blogId).getBlogmemberStatusId()));
		// handing a blog to its own owner is refused
		try {
			// heir already owns the blog, so the same call must throw.
			b.changeBlogOwner(blogId, heir.getMemberId().intValue());
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void membersAreAddedCopiedRatedAndRemoved() throws Exception {
		Backend b = backend();
		int dev = group("a14dev");
		Member owner = member("a14owner", 0);
		Member m1 = member("a14m1", dev);
		member("a14m2", 0);
		int blogId = blog(owner, "Team log", 1);
		int m1Id = m1.getMemberId().intValue();

		// Type 1 on prefix a14m finds both candidates and not a14owner. Type 2 matches the
		// nickname, and the group search finds only a14m1.
		assertEquals("[a14m1, a14m2]", accounts(b.getMemberListBySearch(blogId, 1, "a14m", 0, 10)).toString());
		assertEquals("[a14m2]", accounts(b.getMemberListBySearch(blogId, 2, "nic-a14m2", 0, 10)).toString());
		assertEquals("[a14m1]", accounts(b.getMemberListByGroupName(blogId, "a14dev", 0, 10)).toString());

		// Account names are trimmed, so " a14m2 " is found. The last two arguments set entry write
		// and comment write, where "admit" means comment only with admission.
		assertTrue(b.addBlogMember(blogId, new String[] {"a14m1", " a14m2 "}, "true", "admit"));
		assertEquals("[a14m1, a14m2]", accounts(b.getBlogMemberList(blogId)).toString());
		BlogMember row = b.getBlogMember(m1Id, blogId);
		assertTrue(row.getEntryWrite().booleanValue());
		assertTrue(row.getCommentWriteAdmit().booleanValue());
		// guests may comment no more freely than members: now only with admission
		BlogMember guest = b.getBlogMember(-1, blogId);
		assertFalse(guest.getCommentWrite().booleanValue());
		assertTrue(guest.getCommentWriteAdmit().booleanValue());
		assertEquals(3, b.getBlogMemberAndOwnerList(blogId).size());
		try {
			// An account already in the blog raises DuplicationException.
			b.addBlogMember(blogId, new String[] {"a14m1"}, "true", "true");
			fail();
		} catch (DuplicationException expected) {
		}
		// An unknown account makes addBlogMember return false.
		assertFalse(b.addBlogMember(blogId, new String[] {"a14nobody"}, "true", "true"));

		// screen rows: "0" is the guest, "1".. the members
		Map id = new HashMap(), read = new HashMap(), entry = new HashMap(), comment = new HashMap();
		// The id map holds encoded BlogMember ids per screen row. Row 1 gets entry "false" and
		// comment "false", which clears both its comment flags.
		id.put("0", Encoder.encode(guest.getBlogmemberId().intValue()));
		id.put("1", Encoder.encode(row.getBlogmemberId().intValue()));
		read.put("0", "true");
		read.put("1", "true");
		entry.put("1", "false");
		comment.put("0", "true");
		comment.put("1", "false");
		b.updateRole(id, read, entry, comment);
		row = b.getBlogMember(m1Id, blogId);
		assertFalse(row.getEntryWrite().booleanValue());
		assertFalse(row.getCommentWrite().booleanValue() || row.getCommentWriteAdmit().booleanValue());
		guest = b.getBlogMember(-1, blogId);
		assertFalse(guest.getCommentWrite().booleanValue() || guest.getCommentWriteAdmit().booleanValue());

		// the members of this blog are copied into a second blog of the owner
		int second = blog(owner, "Second team log", 1);
		// Lists the blogs whose members can be copied into second, matched by title; only Team log
		// matches.
		List sources = b.getMemberGroupListBySearchForBackend(second, "Team", 0, 10);
		assertEquals("[Team log]", titles(sources).toString());
		List compos = b.getMemberListByBlogIdForBackend(blogId);
		// The two added members, with no owner or guest row, and a14m1 first.
		assertEquals(2, compos.size());
		assertEquals("a14m1", ((MemberBlogMemberCompo) compos.get(0)).getMember().getAccount());
		assertTrue(b.copyBlogMember(second, compos));
		assertEquals("[a14m1, a14m2]", accounts(b.getBlogMemberList(second)).toString());
		// Copying carries the roles across, so a14m1's entry write stays false in the second blog.
		assertFalse(b.getBlogMember(m1Id, second).getEntryWrite().booleanValue());
		try {
			// Copying the same members again raises DuplicationException.
			b.copyBlogMember(second, compos);
			fail();
		} catch (DuplicationException expected) {
		}

		// deleteBlogMember takes encoded member ids. The row stays with status 3 but drops out of
		// the member list.
		b.deleteBlogMember(blogId, new String[] {Encoder.encode(m1Id)});
		assertEquals("[a14m2]", accounts(b.getBlogMemberList(blogId)).toString());
		assertEquals(new Integer(3), b.getBlogMember(m1Id, blogId).getBlogmemberStatusId());
	}

	@Test
	public void groupsGetAccessThroughBackendAndPcUser() throws Exception {
		Backend b = backend();
		PCUser pc = pcUser();
		int g1 = group("a15first");
		int g2 = group("a15second");
		Member owner = member("a15owner", 0);
		Member a = member("a15a", g1);
		member("a15b", g1);
		Member c = member("a15c", g2);
		int blogId = blog(owner, "Shared", 1);

		// Each member of an added group gets a BlogMember row with the group's flags: g1's members
		// may write entries and g2's may not. "admit" also sets the guest's comment-with-admission
		// flag.
		assertTrue(b.addBlogGroup(blogId, new String[] {String.valueOf(g1)}, "true", "admit"));
		assertTrue(pc.addBlogGroup(blogId, new String[] {String.valueOf(g2)}, "false", "true"));
		assertEquals("[a15a, a15b, a15c]", accounts(b.getBlogMemberList(blogId)).toString());
		assertTrue(b.getBlogMember(a.getMemberId().intValue(), blogId).getEntryWrite().booleanValue());
		assertFalse(b.getBlogMember(c.getMemberId().intValue(), blogId).getEntryWrite().booleanValue());
		assertTrue(b.getBlogMember(-1, blogId).getCommentWriteAdmit().booleanValue());
		List groups = pc.getBlogGroupList(blogId);
		assertEquals(2, groups.size());
		// The first group row is a15first, the group added first.
		assertEquals("a15first", ((BlogGroup) b.getBlogGroupList(blogId).get(0)).getGroup_name());
		try {
			// Adding a group that is already attached raises DuplicationException.
			pc.addBlogGroup(blogId, new String[] {String.valueOf(g1)}, "true", "true");
			fail();
		} catch (DuplicationException expected) {
		}
		// An unknown group id makes addBlogGroup return false.
		assertFalse(b.addBlogGroup(blogId, new String[] {"99999"}, "true", "true"));

		// getBlogGroup is keyed by group id and blog id, and getBlogGroupById by the blog-group
		// row id.
		BlogGroup first = b.getBlogGroup(g1, blogId);
		BlogGroup second = pc.getBlogGroup(g2, blogId);
		assertEquals(new Integer(g1), pc.getBlogGroupById(first.getBloggroupId().intValue()).getGroupId());
		assertEquals(new Integer(g2), b.getBlogGroupById(second.getBloggroupId().intValue()).getGroupId());

		Map id = new HashMap(), read = new HashMap(), entry = new HashMap(), comment = new HashMap();
		id.put("0", Encoder.encode(first.getBloggroupId().intValue()));
		read.put("0", "true");
		entry.put("0", "false");
		comment.put("0", "false");
		// The new flags reach the group row and every member row from that group. Turning comment
		// off for g1 also clears the guest's admission flag.
		b.updateGroupRole(id, read, entry, comment);
		assertFalse(b.getBlogGroup(g1, blogId).getEntryWrite().booleanValue());
		assertFalse(b.getBlogMember(a.getMemberId().intValue(), blogId).getEntryWrite().booleanValue());
		assertFalse(b.getBlogMember(-1, blogId).getCommentWriteAdmit().booleanValue());
		id.put("0", Encoder.encode(second.getBloggroupId().intValue()));
		entry.put("0", "true");
		comment.put("0", "true");
		pc.updateGroupRole(id, read, entry, comment);
		assertTrue(pc.getBlogGroup(g2, blogId).getEntryWrite().booleanValue());
		assertTrue(b.getBlogMember(c.getMemberId().intValue(), blogId).getEntryWrite().booleanValue());

		// deleteBlogGroup takes encoded group ids and takes that group's members out of the blog
		// with it.
		b.deleteBlogGroup(blogId, new String[] {Encoder.encode(g1)});
		assertEquals(1, pc.getBlogGroupList(blogId).size());
		assertEquals("[a15c]", accounts(b.getBlogMemberList(blogId)).toString());
		pc.deleteBlogGroup(blogId, new String[] {Encoder.encode(g2)});
		assertTrue(b.getBlogGroupList(blogId).isEmpty());
		assertTrue(accounts(b.getBlogMemberList(blogId)).isEmpty());
	}
}
