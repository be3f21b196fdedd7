/*
 * Covers member, group and category administration through Backend alone. Small helpers build
 * Member beans with an MD5-hashed password, look up ids by account, name or parent category, and
 * map mixed lists of Member, Group and BlogCategory beans to names so results compare as lists.
 * Each test adds its own rows, reads them back through the search and list calls, and sometimes
 * re-adds a deleted name at the end to show it was released.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogMember;
import prisavia.data.Group;
import prisavia.data.Link;
import prisavia.data.Member;
import prisavia.exception.BlogCategoryExistsException;
import prisavia.exception.DuplicationException;
import prisavia.exception.LimitUserException;
import prisavia.util.Encoder;
import prisavia.util.PropertyManager;

/** Members, bulk import, groups, group membership and the category tree, through ejb/Backend. */
public class BackOfficeMemberGroupTest extends ContainerTestCase {


	/**
	 * Builds the bean only. Unlike BackOfficeBlogTest.member, it stores nothing.
	 */
	static Member member(String account, String nicName) {
		Member m = new Member();
		m.setAccount(account);
		// the back office's screens hand the bean the MD5 of the password
		m.setPassword(DigestUtils.md5Hex("pw-" + account));
		m.setNicName(nicName);
		m.setPcEmail(account + "@example.com");
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		return m;
	}

	/**
	 * A null groupId leaves the member without a group.
	 */
	static Member member(String account, String nicName, Integer groupId) {
		Member m = member(account, nicName);
		m.setGroupId(groupId);
		return m;
	}

	static int memberId(Backend b, String account) throws Exception {
		return b.getMemberByAccount(account).getMemberId().intValue();
	}

	static List names(List beans) {
		List names = new ArrayList();
		for (Object o : beans) {
			if (o instanceof Member) {
				names.add(((Member) o).getAccount());
			} else if (o instanceof Group) {
				names.add(((Group) o).getGroupName());
			} else {
				// Any item that is neither a Member nor a Group is cast to BlogCategory.
				names.add(((BlogCategory) o).getCategoryName());
			}
		}
		return names;
	}

	static int addGroup(Backend b, String name) throws Exception {
		Group g = new Group();
		g.setGroupName(name);
		b.addGroup(g);
		// Finds the new id with a type-1 search for the name, up to 100 rows, taking the row whose
		// name is exactly equal.
		for (Object o : b.getGroupListBySearchForBackend(1, name, 0, 100)) {
			if (((Group) o).getGroupName().equals(name)) {
				return ((Group) o).getGroupId().intValue();
			}
		}
		throw new AssertionError("group not found: " + name);
	}

	static int categoryId(Backend b, int parentId, String name) throws Exception {
		// Looks only among the direct children of parentId; 0 lists the top-level categories.
		for (Object o : b.getCategoryList(parentId)) {
			if (((BlogCategory) o).getCategoryName().equals(name)) {
				return ((BlogCategory) o).getCategoryId().intValue();
			}
		}
		throw new AssertionError("category not found: " + name);
	}

	static int addBlog(Backend b, int memberId, int categoryId, String title) throws Exception {
		Blog blog = new Blog();
		blog.setCategoryId(Integer.valueOf(categoryId));
		blog.setPublicStatusId(Integer.valueOf(1));
		blog.setTitle(title);
		blog.setDetail(title);
		blog.setTemplateId(Integer.valueOf(1));
		blog.setCommentAcceptFlag(Boolean.TRUE);
		blog.setTrackbackAcceptFlag(Boolean.TRUE);
		blog.setBlogTypeId(Integer.valueOf(1));
		// The owner row has every mail flag off.
		BlogMember owner = new BlogMember();
		owner.setMemberId(Integer.valueOf(memberId));
		owner.setEntryMailPc(Boolean.FALSE);
		owner.setEntryMailMb(Boolean.FALSE);
		owner.setCommentMailPc(Boolean.FALSE);
		owner.setCommentMailMb(Boolean.FALSE);
		owner.setEntrySummaryMailFlag(Boolean.FALSE);
		owner.setCommentSummaryMailFlag(Boolean.FALSE);
		return b.setBlog(blog, owner);
	}

	@Test
	public void membersAreAddedFoundUpdatedSuspendedAndDeleted() throws Exception {
		Backend b = backend();
		b.addMember(member("hanako", "Hanako"));
		b.addMember(member("taro", "Taro"));
		b.addMember(member("tarou2", "Jiro"));
		try {
			// A second "taro" raises DuplicationException before anything is stored.
			b.addMember(member("taro", "Another"));
			fail("duplicate account accepted");
		} catch (DuplicationException expected) {
		}

		// Type 1 matches accounts, so "tar" finds taro and tarou2 but not hanako. Type 2 matches
		// nicknames regardless of case, so "jir" finds Jiro.
		assertEquals(2, b.getMemberCountBySearchForBackend(1, "tar"));
		assertEquals(List.of("taro", "tarou2"), names(b.getMemberListBySearchForBackend(1, "tar", 0, 10)));
		assertEquals(1, b.getMemberCountBySearchForBackend(2, "jir"));
		assertEquals(List.of("tarou2"), names(b.getMemberListBySearchForBackend(2, "jir", 0, 10)));
		// Type 0 with an empty word counts every member. Listing from offset 1 returns one row
		// fewer.
		int all = b.getMemberCountBySearchForBackend(0, "");
		assertEquals(all, b.getMemberListForBackend().size());
		assertEquals(all - 1, b.getMemberListBySearchForBackend(0, "", 1, 100).size());
		assertEquals(List.of("taro", "tarou2"), names(b.getMemberListByAccountForBackend("tar")));
		assertEquals(List.of("hanako"), names(b.getMemberListByNicnameForBackend("hana")));
		assertEquals(2, b.getMemberCountForBackend("tar"));

		int taroId = memberId(b, "taro");
		Member taro = b.getMember(taroId);
		assertEquals("Taro", taro.getNicName());
		taro.setNicName("Taro Yamada");
		taro.setIntro("hello");
		List links = new ArrayList();
		for (String title : new String[] {"Home", "Diary"}) {
			Link l = new Link();
			l.setMemberId(Integer.valueOf(taroId));
			l.setLinkTitle(title);
			l.setLinkUrl("http://example.com/" + title);
			links.add(l);
		}
		// updateMember saves the bean and the links. The two titles are read back, but not in a
		// fixed order, so they are sorted before comparing.
		b.updateMember(taro, links, 0);
		assertEquals("Taro Yamada", b.getMember(taroId).getNicName());
		assertEquals("hello", b.getMemberByAccount("taro").getIntro());
		List titles = new ArrayList();
		for (Object o : b.getLinkList(taroId)) {
			titles.add(((Link) o).getLinkTitle());
		}
		Collections.sort(titles);
		assertEquals(List.of("Diary", "Home"), titles);

		// status change, as the list screen sends it: encoded id + new status
		int hanakoId = memberId(b, "hanako");
		Map status = new HashMap();
		// "3" after hanako's encoded id sets member status 3.
		status.put("0", Encoder.encode(hanakoId) + "3");
		b.updateMemberStatus(status);
		assertEquals(3, b.getMember(hanakoId).getMemberStatusId().intValue());

		b.registBlogCategory("Member blogs", 0);
		int blogId = addBlog(b, taroId, categoryId(b, 0, "Member blogs"), "Taro's blog");
		// The new blog shows up in the owner's own blog list, and the member without a blog gets
		// an empty list.
		assertEquals(blogId, ((Blog) b.getMyBlogList(taroId).get(0)).getBlogId().intValue());
		assertEquals(0, b.getMyBlogList(hanakoId).size());

		int jiroId = memberId(b, "tarou2");
		// After deletion both lookups return null, the count drops by one, and the freed account
		// name "tarou2" can be added again without a DuplicationException.
		b.deleteMember(b.getMember(jiroId));
		assertNull(b.getMember(jiroId));
		assertNull(b.getMemberByAccount("tarou2"));
		assertEquals(all - 1, b.getMemberCountBySearchForBackend(0, ""));
		b.addMember(member("tarou2", "Jiro again"));
	}

	@Test
	public void memberListsAreImportedUpToTheUserLimitWithoutDuplicates() throws Exception {
		Backend b = backend();
		b.addMemberList(List.of(member("list1", "List One"), member("list2", "List Two")));
		assertEquals(List.of("list1", "list2"), names(b.getMemberListByAccountForBackend("list")));
		try {
			// A list with an account already stored is refused as a whole: list3 is not added
			// either, as the count of 2 below shows.
			b.addMemberList(List.of(member("list3", "List Three"), member("list1", "Again")));
			fail("account already held accepted");
		} catch (DuplicationException expected) {
		}
		try {
			// The same account twice within one list is refused too, and list4 is not stored.
			b.addMemberList(List.of(member("list4", "List Four"), member("list4", "Twice")));
			fail("account twice in the list accepted");
		} catch (DuplicationException expected) {
		}
		assertEquals(2, b.getMemberCountForBackend("list"));

		// addMemberList counts the members the back office lists plus the new list against the limit
		int limit = Encoder.decode(PropertyManager.getProperties().getProperty("ib.user-limit")); // 1000 as shipped
		// room is how many more members fit. Looping while i <= room builds room + 1 members, one
		// past the limit: a limit of 1000 with 990 listed gives 11.
		int room = limit - b.getMemberListForBackend().size();
		List tooMany = new ArrayList();
		for (int i = 0; i <= room; i++) {
			tooMany.add(member("bulk" + i, "Bulk " + i));
		}
		try {
			b.addMemberList(tooMany);
			fail("list past the user limit accepted");
		} catch (LimitUserException expected) {
		}
		// The refused list leaves none of its members behind.
		assertEquals(0, b.getMemberCountForBackend("bulk"));
	}

	@Test
	public void csvImportIsRefusedWithoutALicence() throws Exception {
		Backend b = backend();
		// One member row encoded in Shift_JIS, passed with null as the second argument.
		byte[] csv = "csvuser1,Pass1234,Csv User,,true,true,csvuser1@example.com,,1980,1,1,1,\r\n"
				.getBytes(Charset.forName("SJIS"));
		try {
			b.registerMemberByCsv(csv, null);
			fail("import without a licence accepted");
		} catch (RemoteException expected) {
			// the licence check refuses; a CSV fault would come back as CsvParseException
		}
		// The refused import stores nothing.
		assertNull(b.getMemberByAccount("csvuser1"));
	}

	@Test
	public void groupsAreAddedSearchedRenamedSuspendedAndDeleted() throws Exception {
		Backend b = backend();
		// Groups from other tests are counted first, so the counts and offsets below are relative.
		int before = b.getGroupCountBySearchForBackend(0, "");
		int sales = addGroup(b, "Sales");
		int dev = addGroup(b, "Dev");
		int devOps = addGroup(b, "Dev Ops");
		try {
			addGroup(b, "Sales");
			fail("duplicate group accepted");
		} catch (DuplicationException expected) {
		}
		// Type 1 matches group names regardless of case: "dev" finds Dev and Dev Ops but not
		// Sales.
		assertEquals(2, b.getGroupCountBySearchForBackend(1, "dev"));
		assertEquals(List.of("Dev", "Dev Ops"), names(b.getGroupListBySearchForBackend(1, "dev", 0, 10)));
		assertEquals(before + 3, b.getGroupCountBySearchForBackend(0, ""));
		// Groups list in creation order: Sales sits at index before, so offset before + 1 starts
		// at Dev.
		assertEquals(List.of("Dev", "Dev Ops"), names(b.getGroupListBySearchForBackend(0, "", before + 1, 10)));

		Group g = b.getGroup(dev);
		g.setGroupName("Development");
		b.updateGroup(g);
		assertEquals("Development", b.getGroup(dev).getGroupName());
		// Renaming onto an existing group's name raises DuplicationException, while renaming onto
		// a free name works.
		g.setGroupName("Sales");
		try {
			b.updateGroup(g);
			fail("rename onto another group's name accepted");
		} catch (DuplicationException expected) {
		}

		Map status = new HashMap();
		// "2" after Dev Ops's encoded id suspends it, and it leaves the back office group list.
		status.put("0", Encoder.encode(devOps) + "2");
		b.updateGroupStatus(status);
		assertEquals(2, b.getGroup(devOps).getGroupStatusId().intValue());
		List active = names(b.getGroupListForBackend());
		assertEquals(List.of("Sales", "Development"), active.subList(active.size() - 2, active.size()));
		// checkGroupIdNotDelete accepts a suspended group, but checkGroupId rejects it with a
		// RemoteException.
		assertTrue(b.checkGroupIdNotDelete(devOps));
		assertTrue(b.checkGroupId(sales));
		try {
			b.checkGroupId(devOps);
			fail("suspended group taken as valid");
		} catch (RemoteException expected) {
		}

		// A deleted group reads back as null, fails checkGroupIdNotDelete and frees its name, so
		// "Sales" can be added again.
		b.deleteGroup(b.getGroup(sales));
		assertNull(b.getGroup(sales));
		assertEquals(before + 2, b.getGroupCountBySearchForBackend(0, ""));
		try {
			b.checkGroupIdNotDelete(sales);
			fail("deleted group taken as present");
		} catch (RemoteException expected) {
		}
		addGroup(b, "Sales");
	}

	@Test
	public void membersAreMovedIntoAndOutOfGroups() throws Exception {
		Backend b = backend();
		int team = addGroup(b, "Team");
		Integer teamId = Integer.valueOf(team);
		b.addMember(member("gm1", "Group Member One", teamId));
		b.addMember(member("gm2", "Group Member Two", teamId));
		b.addMember(member("gm3", "Loner"));
		// Both members of Team are listed, and offset 1 skips gm1.
		assertEquals(2, b.getMemberCountByGroupId(team));
		assertEquals(List.of("gm1", "gm2"), names(b.getMemberListByGroupId(team, 0, 10)));
		assertEquals(List.of("gm2"), names(b.getMemberListByGroupId(team, 1, 10)));
		int loners = b.getNoGroupMemberCount();
		assertTrue(names(b.getNoGroupMemberList(0, 1000)).contains("gm3"));
		// Members without a group are searched by account with type 1 and by nickname with type 2.
		assertEquals(List.of("gm3"), names(b.getNoGroupMemberAll(1, "gm", 0, 10)));
		assertEquals(List.of("gm3"), names(b.getNoGroupMemberAll(2, "lone", 0, 10)));

		int gm1 = memberId(b, "gm1");
		// updateMemberGroupId takes a member id and removes that member's group, adding one to the
		// no-group count.
		b.updateMemberGroupId(gm1);
		assertEquals(List.of("gm2"), names(b.getMemberListByGroupId(team, 0, 10)));
		assertEquals(loners + 1, b.getNoGroupMemberCount());

		List move = new ArrayList();
		for (String account : new String[] {"gm1", "gm3"}) {
			Member m = b.getMember(memberId(b, account));
			m.setGroupId(teamId);
			move.add(m);
		}
		// Each bean's group id is applied: gm1 and gm3 join Team, giving 3 members, and the
		// no-group count falls by two, from loners + 1 to loners - 1.
		b.addGroupMember(move);
		assertEquals(3, b.getMemberCountByGroupId(team));
		assertEquals("Team", b.getMember(memberId(b, "gm3")).getGroupName());
		assertEquals(loners - 1, b.getNoGroupMemberCount());
	}

	@Test
	public void categoryTreeIsBuiltNestedReorderedAndPruned() throws Exception {
		Backend b = backend();
		b.registBlogCategory("Travel", 0);
		b.registBlogCategory("Food", 0);
		try {
			// A repeated name under the same parent raises BlogCategoryExistsException.
			b.registBlogCategory("Travel", 0);
			fail("duplicate category accepted");
		} catch (BlogCategoryExistsException expected) {
		}
		int travel = categoryId(b, 0, "Travel");
		int food = categoryId(b, 0, "Food");
		b.registBlogCategory("Asia", travel);
		b.registBlogCategory("Europe", travel);
		b.registBlogCategory("Food", travel); // a name is unique only among siblings
		int asia = categoryId(b, travel, "Asia");
		b.registBlogCategory("Japan", asia);
		int japan = categoryId(b, asia, "Japan");

		// Travel has three direct children: Asia, Europe and Food.
		assertEquals(3, b.getBlogCategoryCount(travel));
		assertEquals(travel, b.getCategory(asia).getParentId().intValue());
		// Top-level categories are level 1, so Japan, two steps down, is level 3. The breadcrumbs
		// run from the top down to Japan.
		assertEquals(1, b.getCategoryLevel(travel));
		assertEquals(3, b.getCategoryLevel(japan));
		assertEquals(List.of("Travel", "Asia", "Japan"), names(b.getCategoryBreadCrumbs(japan)));

		List order = new ArrayList();
		for (int id : new int[] {food, travel}) {
			order.add(b.getCategory(id));
		}
		// setBlogCategoryList stores the order of the given beans, so Food then Travel become the
		// last two top-level rows.
		b.setBlogCategoryList(order);
		List top = b.getCategoryList(0);
		int before = top.size();
		assertEquals(List.of("Food", "Travel"), names(top).subList(before - 2, before));
		assertEquals(3, ((BlogCategory) top.get(before - 1)).getCategoryNum().intValue());

		Map ids = new HashMap();
		Map newNames = new HashMap();
		ids.put("0", Encoder.encode(food));
		newNames.put("0", "Gourmet");
		// updateCategory pairs a screen row with an encoded category id in one map and the same
		// row with the new name in the other.
		b.updateCategory(ids, newNames);
		assertEquals("Gourmet", b.getCategory(food).getCategoryName());

		b.addMember(member("catowner", "Category Owner"));
		addBlog(b, memberId(b, "catowner"), japan, "Tokyo days");
		// A category holding a blog counts it and is marked as not deletable.
		assertEquals(1, b.getCategoryBlogNum(japan));
		BlogCategory japanRow = (BlogCategory) b.getCategoryList(asia).get(0);
		assertEquals(1, japanRow.getBlogNum().intValue());
		assertFalse(japanRow.getDeletable().booleanValue());

		int europe = categoryId(b, travel, "Europe");
		// deleteBlogCategory takes raw int ids. Once Europe is deleted, Travel has two children
		// and the name can be registered again.
		b.deleteBlogCategory(new int[] {europe});
		assertNull(b.getCategory(europe));
		assertEquals(2, b.getBlogCategoryCount(travel));
		b.registBlogCategory("Europe", travel);
	}
}
