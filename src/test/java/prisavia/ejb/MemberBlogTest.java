/*
 * Tests the blog features of PCUser and MBUser: the password gate, creating, renaming and deleting
 * a member's blogs, the discovery lists, category browsing, and blog members with their
 * permissions. The BeforeClass step registers a small category tree and a group once, and the
 * tests use them through static fields. Helpers create members, blogs and entries, and reduce
 * returned lists to titles or accounts. They keep only titles with a test's own prefix, from "b1"
 * to "b5", so that blogs made by other tests do not disturb the checks. id runs a query and
 * returns the first column of the first row.
 */
package prisavia.ejb;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.*;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.*;
import prisavia.exception.*;
import prisavia.util.Encoder;

/** Blogs of members through ejb/PCUser and ejb/MBUser. */
public class MemberBlogTest extends ContainerTestCase {

	/**
	 * Filled once by categories before any test runs; the tests use these ids.
	 */
	static int diary, travel, asia, music, group;

	@BeforeClass
	public static void categories() throws Exception {
		// Parent 0 makes a top-level category; asia is the only child, under travel.
		diary = category("diary", 0);
		travel = category("travel", 0);
		asia = category("asia", travel);
		music = category("music", 0);
		// The group that b5carol joins in the member test.
		group = MemberAccountTest.group("b5group");
	}

	static int category(String name, int parent) throws Exception {
		backend().registBlogCategory(name, parent);
		// The id is found by name, so category names must not clash across the tests.
		return id("select category_id from category_master where category_name = '" + name + "'");
	}

	static int id(String sql) throws Exception {
		try (Connection con = jdbc(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			// The result of next is not checked, so an empty result makes getInt throw instead of
			// returning 0.
			rs.next();
			return rs.getInt(1);
		}
	}

	static Member member(String account) throws Exception {
		// Reads the member back to get the id that registration assigned.
		pcUser().addMember(MemberAccountTest.member(account, "pw", account + "@example.com", null));
		return pcUser().getMemberByAccount(account);
	}

	static Blog blog(String title, int categoryId, int publicStatus, String password) {
		Blog b = new Blog();
		b.setTitle(title);
		b.setCategoryId(categoryId);
		// The tests use 1 for public, 2 for private and 3 for password-protected.
		b.setPublicStatusId(publicStatus);
		// the settings page hands over the MD5 of the blog password, as authenticate compares it
		b.setPassword(password == null ? null : DigestUtils.md5Hex(password));
		b.setTemplateId(0);
		b.setCommentAcceptFlag(Boolean.TRUE);
		b.setTrackbackAcceptFlag(Boolean.TRUE);
		return b;
	}

	/**
	 * setBlog uses this value to decide who acts. For a new blog this member becomes the owner;
	 * for an existing blog someone outside it changes nothing.
	 */
	static BlogMember owner(Member m) {
		BlogMember bm = new BlogMember();
		bm.setMemberId(m.getMemberId());
		bm.setEntryMailPc(Boolean.TRUE);
		bm.setEntryMailMb(Boolean.FALSE);
		bm.setCommentMailPc(Boolean.TRUE);
		bm.setCommentMailMb(Boolean.FALSE);
		bm.setEntrySummaryMailFlag(Boolean.FALSE);
		bm.setCommentSummaryMailFlag(Boolean.FALSE);
		return bm;
	}

	/** A public blog with one public entry written through PCUser.setEntry. */
	static int blogWithEntry(Member m, String title, int categoryId) throws Exception {
		// For a new blog setBlog returns the new blog's id.
		int blogId = pcUser().setBlog(blog(title, categoryId, 1, null), owner(m));
		Entry e = new Entry();
		e.setBlogId(blogId);
		e.setMemberId(m.getMemberId());
		e.setEntryTitle(title + " entry");
		e.setPicturePositionId(0);
		e.setPictureSize(0);
		e.setAppendingFlag(Boolean.FALSE);
		e.setCommentAcceptFlag(Boolean.TRUE);
		e.setTrackbackAcceptFlag(Boolean.TRUE);
		e.setPublicFlag(Boolean.TRUE);
		e.setDispDate(new Date(System.currentTimeMillis() - 60000));
		// the lists filter on blog_master's entry counters, which the schema's triggers keep
		assertTrue(pcUser().setEntry(e) > 0);
		return blogId;
	}

	/** Titles of the blogs in the list that start with the prefix (the other tests' blogs left out). */
	static List titles(String prefix, List blogs) {
		List names = new ArrayList();
		for (Object o : blogs) {
			// Hot-blog rows have their own title getter, and every other element is cast to Blog.
			String title = o instanceof HotBlog ? ((HotBlog) o).getBlogTitle() : ((Blog) o).getTitle();
			if (title.startsWith(prefix)) names.add(title);
		}
		return names;
	}

	static List accounts(List list) {
		List names = new ArrayList();
		for (Object o : list) {
			// Compo rows are unwrapped to their member; the guest row's account is null.
			if (o instanceof MemberBlogMemberCompo) o = ((MemberBlogMemberCompo) o).getMember();
			names.add(o instanceof Member ? ((Member) o).getAccount() : ((BlogMember) o).getAccount());
		}
		return names;
	}

	static List names(List categories) {
		List names = new ArrayList();
		for (Object o : categories) {
			names.add(((BlogCategory) o).getCategoryName());
		}
		return names;
	}

	@Test
	public void passwordGateOpensPublicAndPasswordBlogsOnly() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		Member m = member("b1owner");
		int open = pc.setBlog(blog("b1 open", diary, 1, null), owner(m));
		int closed = pc.setBlog(blog("b1 closed", diary, 2, null), owner(m));
		int locked = pc.setBlog(blog("b1 locked", diary, 3, "secret"), owner(m));

		// A public blog opens with any password or none.
		assertEquals("b1 open", pc.authenticate(open, null).getTitle());
		assertEquals("b1 open", mb.authenticate(open, "anything").getTitle());
		assertEquals("b1 locked", pc.authenticate(locked, "secret").getTitle());
		assertEquals("b1 locked", mb.authenticate(locked, "secret").getTitle());
		// A wrong password raises AuthenticationException. A private blog raises
		// AuthorizationException on the PC but InvalidParameterException on mobile. An unknown id
		// raises InvalidParameterException on both.
		assertThrows(AuthenticationException.class, () -> pc.authenticate(locked, "wrong"));
		assertThrows(AuthenticationException.class, () -> mb.authenticate(locked, "wrong"));
		assertThrows(AuthorizationException.class, () -> pc.authenticate(closed, "secret"));
		assertThrows(InvalidParameterException.class, () -> mb.authenticate(closed, "secret"));
		assertThrows(InvalidParameterException.class, () -> pc.authenticate(99999, null));
		assertThrows(InvalidParameterException.class, () -> mb.authenticate(99999, null));
	}

	@Test
	public void membersManageTheirOwnBlogsOnPcAndMobile() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		Member m = member("b2owner");
		Member other = member("b2other");
		int first = blogWithEntry(m, "b2 first", diary);
		int second = pc.setBlog(blog("b2 second", travel, 1, null), owner(m));

		Blog b = pc.getBlog(first);
		assertEquals("nick-b2owner", b.getNicName());
		assertEquals("diary", b.getCategoryName());
		b.setTitle("b2 first renamed");
		// An update by a member of the blog returns the same id; an update by an outsider returns
		// 0 and leaves the title unchanged.
		assertEquals(first, pc.setBlog(b, pc.getBlogMember(m.getMemberId(), first)));
		assertEquals("b2 first renamed", pc.getBlog(first).getTitle());
		// someone not in the blog cannot change it
		b.setTitle("taken over");
		assertEquals(0, pc.setBlog(b, owner(other)));
		assertEquals("b2 first renamed", mb.getBlog(first).getTitle());

		// blogs without a latest entry first, then by the latest entry's date
		assertEquals(Arrays.asList("b2 second", "b2 first renamed"), titles("b2", pc.getMyBlogList(m.getMemberId())));
		assertEquals(Arrays.asList("b2 second", "b2 first renamed"), titles("b2", pc.getMyBlogListForSelectBlog(m.getMemberId())));
		// another member's profile lists the blogs with entries
		assertEquals(Arrays.asList("b2 first renamed"), titles("b2", pc.getMemberBlogList(m.getMemberId(), other.getMemberId())));
		assertEquals(Arrays.asList("b2 first renamed"), titles("b2", mb.getMemberBlogList(m.getMemberId(), -1)));
		assertEquals(1, mb.getMemberBlogCount(m.getMemberId()));

		// mobile: a new blog gets the default design
		assertTrue(mb.setBlog(blog("b2 mobile", asia, 1, null), owner(m)));
		int mobileId = id("select blog_id from blog_master where title = 'b2 mobile'");
		assertEquals("b2 mobile", mb.getBlog(mobileId).getTitle());
		assertEquals(3, mb.getMyBlogCount(m.getMemberId()));
		// A page of two from offset 0 holds the two blogs without entries, so the blog with an
		// entry falls off.
		assertEquals(Arrays.asList("b2 mobile", "b2 second"), titles("b2", mb.getMyBlogList(m.getMemberId(), 0, 2)));
		Blog changed = mb.getBlog(mobileId);
		changed.setTitle("b2 mobile renamed");
		assertTrue(mb.setBlog(changed, mb.getBlogMember(m.getMemberId(), mobileId)));
		assertEquals("b2 mobile renamed", pc.getBlog(mobileId).getTitle());

		// Deletion by another member is refused; after a successful deletion getBlog returns null.
		assertFalse(mb.deleteBlog(other.getMemberId(), mb.getBlog(mobileId)));
		assertTrue(mb.deleteBlog(m.getMemberId(), mb.getBlog(mobileId)));
		assertNull(mb.getBlog(mobileId));
		pc.deleteBlog(second);
		assertNull(pc.getBlog(second));
		assertEquals(Arrays.asList("b2 first renamed"), titles("b2", pc.getMyBlogList(m.getMemberId())));
		assertEquals(1, mb.getMyBlogCount(m.getMemberId()));
	}

	@Test
	public void discoveryListsShowReadableBlogsWithEntries() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		Backend backend = backend();
		Member m = member("b3owner");
		Member viewer = member("b3viewer");
		int plain = blogWithEntry(m, "b3 plain", diary);
		int popular = blogWithEntry(m, "b3 popular", music);
		int hot = blogWithEntry(m, "b3 hot", diary);
		int notice = blogWithEntry(m, "b3 notice", travel);
		pc.setBlog(blog("b3 empty", diary, 1, null), owner(m));
		// This blog is made private after its entry is posted, so it must drop out of every list
		// below.
		int hidden = blogWithEntry(m, "b3 hidden", diary);
		Blog b = pc.getBlog(hidden);
		b.setPublicStatusId(2);
		pc.setBlog(b, pc.getBlogMember(m.getMemberId(), hidden));
		// the operator makes one blog a hot blog and one a notice blog
		for (int[] typed : new int[][] {{hot, 2}, {notice, 3}}) {
			Blog t = backend.getBlog(typed[0]);
			t.setBlogTypeId(typed[1]);
			backend.setBlog(t, pc.getBlogMember(m.getMemberId(), typed[0]));
		}
		// Two visits to popular and one to plain set their order in the ranking.
		pc.updateAccessNum(popular);
		pc.updateAccessNum(popular);
		pc.updateAccessNum(plain);

		int v = viewer.getMemberId();
		assertEquals(Arrays.asList("b3 hot"), titles("b3", pc.getHotBlogList(v)));
		assertEquals(1, mb.getHotBlogCount());
		assertEquals(Arrays.asList("b3 hot"), titles("b3", mb.getHotBlogList(v, 0, 10)));
		assertEquals(Arrays.asList("b3 notice"), titles("b3", pc.getNoticeBlogList(v, 1, 0, 10)));
		assertEquals(1, pc.getNoticeBlogCount());
		assertEquals(1, mb.getNoticeBlogCount());
		assertEquals(Arrays.asList("b3 notice"), titles("b3", mb.getNoticeBlogList(v, 2, 0, 10)));
		List ranking = titles("b3", pc.getRankingBlogList(v));
		assertEquals(Arrays.asList("b3 popular", "b3 plain"), ranking.subList(0, 2));
		assertFalse(ranking.contains("b3 hidden"));
		assertEquals(ranking, titles("b3", mb.getRankingBlogList(v)));
		// newest first; notice blogs, private blogs and blogs without entries are left out
		assertEquals(Arrays.asList("b3 hot", "b3 popular", "b3 plain"), titles("b3", pc.getNewBlogList(v, 0, 10)));
		assertEquals(Arrays.asList("b3 hot", "b3 popular", "b3 plain"), titles("b3", mb.getNewBlogList(-1, 0, 10)));

		// Matching is case-insensitive, so "B3 P" finds popular and plain. In mode 1 the keyword
		// matches titles, and in mode 2 "b3owner" finds the owner's three listed blogs.
		assertEquals(2, pc.getBlogCountBySearch(v, 0, 1, "B3 P"));
		assertEquals(Arrays.asList("b3 popular", "b3 plain"), titles("b3", pc.getBlogListBySearch(v, 0, 1, "B3 P", 1, 0, 10)));
		assertEquals(Arrays.asList("b3 popular"), titles("b3", mb.getBlogListBySearch(v, music, 1, "b3", 1, 0, 10)));
		// A category argument of music with no keyword counts only the popular blog.
		assertEquals(1, mb.getBlogCountBySearch(v, music, 0, null));
		assertEquals(3, pc.getBlogCountBySearch(v, 0, 2, "b3owner"));
		// The private blog stays out of search even for its own owner.
		assertEquals(0, pc.getBlogCountBySearch(m.getMemberId(), 0, 1, "hidden"));
	}

	@Test
	public void categoriesAreBrowsedWithTheirBlogCounts() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		Member m = member("b4owner");
		blogWithEntry(m, "b4 one", asia);
		blogWithEntry(m, "b4 two", asia);

		// Top-level categories come back in creation order.
		List top = pc.getCategoryList(0, 0, 10, null, 0);
		assertEquals(Arrays.asList("diary", "travel", "music"), names(top));
		// travel's categoryNum is 1.
		assertEquals(1, ((BlogCategory) top.get(1)).getCategoryNum().intValue());
		List children = mb.getCategoryList(1, 0, 10, m, travel);
		assertEquals(Arrays.asList("asia"), names(children));
		assertTrue(((BlogCategory) children.get(0)).getBlogNum().intValue() >= 2);
		// There are three top-level categories and one under travel.
		assertEquals(3, mb.getCategoryCount(0));
		assertEquals(1, mb.getCategoryCount(travel));
		assertEquals("asia", pc.getCategory(asia).getCategoryName());
		assertEquals("travel", mb.getCategory(travel).getCategoryName());
		assertNull(pc.getCategory(99999));
		// Breadcrumbs run from the root down to the category; 0 gives an empty list.
		assertEquals(Arrays.asList("travel", "asia"), names(pc.getCategoryBreadCrumbs(asia)));
		assertEquals(0, pc.getCategoryBreadCrumbs(0).size());
	}

	@Test
	public void ownerManagesBlogMembersAndTheirPermissions() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		Member m = member("b5owner");
		Member a = member("b5alice");
		Member b = member("b5bob");
		Member c = member("b5carol");
		c.setGroupId(group);
		// A null link list is passed only to change carol's group.
		pc.updateMember(c, null);
		int blogId = pc.setBlog(blog("b5 blog", diary, 1, null), owner(m));

		// Account names are trimmed, so " b5bob " is accepted. An existing member raises
		// DuplicationException, and an unknown account makes the call return false.
		assertTrue(pc.addBlogMember(blogId, new String[] {"b5alice", " b5bob "}, "true", "admit"));
		assertThrows(DuplicationException.class, () -> pc.addBlogMember(blogId, new String[] {"b5alice"}, "true", "true"));
		assertFalse(pc.addBlogMember(blogId, new String[] {"nobody"}, "true", "true"));
		BlogMember am = pc.getBlogMember(a.getMemberId(), blogId);
		// With "admit", alice gets status 2 and entry write, but her comments need approval:
		// commentWrite is false and commentWriteAdmit is true.
		assertEquals(Arrays.asList(2, true, false, true), Arrays.asList(am.getBlogmemberStatusId(), am.getEntryWrite(), am.getCommentWrite(), am.getCommentWriteAdmit()));
		assertTrue(mb.getBlogMember(b.getMemberId(), blogId).getCommentWriteAdmit());
		// the blog's guests may comment no more freely than its weakest member
		BlogMember guest = pc.getBlogMember(-1, blogId);
		assertEquals(Arrays.asList(false, true), Arrays.asList(guest.getCommentWrite(), guest.getCommentWriteAdmit()));

		// The count leaves out the guest row.
		assertEquals(2, pc.getBlogMemberListCount(blogId));
		// the list the owner edits: the blog's guests (member -1, no account) first, then the members
		assertEquals(Arrays.asList(null, "b5alice", "b5bob"), accounts(pc.getBlogMemberList(blogId)));
		// This list puts the owner before the members.
		assertEquals(Arrays.asList("b5owner", "b5alice", "b5bob"), accounts(pc.getBlogMemberAndOwnerList(blogId)));
		// Offset 1 skips alice.
		assertEquals(Arrays.asList("b5bob"), accounts(pc.getBlogMemberListLimit(blogId, 1, 10)));
		assertTrue(accounts(pc.getMemberListByBlogId(blogId)).containsAll(Arrays.asList("b5alice", "b5bob")));

		// Mode 1 matches accounts regardless of case, mode 2 matches nicknames, and mode 0 with no
		// keyword lists everyone. The group search matches part of the group name.
		assertEquals(Arrays.asList("b5alice"), accounts(pc.getMemberListBySearch(blogId, 1, "ALICE", 0, 10)));
		assertEquals(Arrays.asList("b5bob"), accounts(pc.getMemberListBySearch(blogId, 2, "nick-b5b", 0, 10)));
		assertTrue(accounts(pc.getMemberListBySearch(blogId, 0, null, 0, 100)).containsAll(Arrays.asList("b5alice", "b5carol")));
		assertEquals(Arrays.asList("b5carol"), accounts(pc.getMemberListByGroupName(blogId, "b5gr", 0, 10)));
		assertEquals(1, pc.getMemberCountByGroupId(group));

		// the owner takes Bob's write right and lets everyone comment freely again
		Map ids = new HashMap(), read = new HashMap(), entry = new HashMap(), comment = new HashMap();
		List members = pc.getBlogMemberList(blogId);
		for (int i = 0; i < members.size(); i++) {
			String key = String.valueOf(i);
			ids.put(key, Encoder.encode(((BlogMember) members.get(i)).getBlogmemberId()));
			read.put(key, "true");
			entry.put(key, i == 2 ? "false" : "true");
			comment.put(key, "true");
		}
		pc.updateRole(ids, read, entry, comment);
		assertFalse(pc.getBlogMember(b.getMemberId(), blogId).getEntryWrite());
		assertTrue(pc.getBlogMember(a.getMemberId(), blogId).getEntryWrite());
		assertTrue(pc.getBlogMember(a.getMemberId(), blogId).getCommentWrite());
		// Marking every row "true" lets the guests comment freely again.
		assertTrue(pc.getBlogMember(-1, blogId).getCommentWrite());

		// the members of one blog are copied into another
		int second = pc.setBlog(blog("b5 second", diary, 1, null), owner(m));
		// the owner's other blogs, by title, to take a member list from
		assertEquals(Arrays.asList("b5 blog"), titles("b5", pc.getMemberGroupListBySearch(second, "B5", 0, 10)));
		List compos = new ArrayList();
		// subList(1, 3) skips the guest row and takes alice and bob.
		for (Object o : pc.getBlogMemberList(blogId).subList(1, 3)) {
			int memberId = ((BlogMember) o).getMemberId();
			compos.add(new MemberBlogMemberCompo(pc.getMember(memberId), pc.getBlogMember(memberId, blogId)));
		}
		assertTrue(pc.copyBlogMember(second, compos));
		assertEquals(Arrays.asList(null, "b5alice", "b5bob"), accounts(pc.getBlogMemberList(second)));
		// Copying keeps the permissions, including bob's revoked write right.
		assertFalse(pc.getBlogMember(b.getMemberId(), second).getEntryWrite());
		assertThrows(DuplicationException.class, () -> pc.copyBlogMember(second, compos));

		// Members are removed by encoded member id, and the row stays with status 3.
		pc.deleteBlogMember(blogId, new String[] {Encoder.encode(b.getMemberId())});
		assertEquals(Arrays.asList(null, "b5alice"), accounts(pc.getBlogMemberList(blogId)));
		assertEquals(3, pc.getBlogMember(b.getMemberId(), blogId).getBlogmemberStatusId().intValue());
		// a member who left may be added again
		assertTrue(pc.addBlogMember(blogId, new String[] {"b5bob"}, "false", "false"));
		// Bob comes back without comment rights, so the guests lose free commenting again, and the
		// count returns to 2.
		assertFalse(pc.getBlogMember(-1, blogId).getCommentWrite());
		assertEquals(2, pc.getBlogMemberListCount(blogId));
	}
}
