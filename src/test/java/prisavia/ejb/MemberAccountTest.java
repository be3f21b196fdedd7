/*
 * Exercises the member-facing beans PCUser and MBUser: login, sign-up, duplicate accounts, address
 * confirmation, profile edits, image upload, leaving, the mails these actions send, groups and the
 * public profile directory. Static helpers build Member, Link and Group values the way the pages
 * hand them over and read the results back. mailTo scans the messages captured by the test SMTP
 * server, and group inserts a group through the backend and then finds its id by name.
 * MemberBlogTest reuses member and group. Each test gives its accounts and addresses distinct
 * names.
 */
package prisavia.ejb;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.*;
import prisavia.exception.DuplicationException;
import prisavia.exception.ImageSizeException;
import prisavia.exception.InvalidLoginException;
import prisavia.util.Encoder;

/** Member login, self-service account, account mails, groups and the profile directory. */
public class MemberAccountTest extends ContainerTestCase {

	/** A member as the sign-up pages hand it over: the password already as its MD5. */
	static Member member(String account, String password, String pcEmail, String mbEmail) {
		// The addresses go into the change fields, where they wait for confirmation;
		// fixationPcEmail and fixationMbEmail later move them into place.
		Member m = new Member();
		m.setAccount(account);
		m.setPassword(DigestUtils.md5Hex(password));
		m.setChangePcEmail(pcEmail);
		m.setChangeMbEmail(mbEmail);
		// Later checks depend on the nickname being "nick-" plus the account, for example the
		// greeting in the confirmation mail.
		m.setNicName("nick-" + account);
		m.setBlogReaderAcceptFlag(Boolean.TRUE);
		m.setBlogRegistAcceptFlag(Boolean.TRUE);
		return m;
	}

	/** The text of the last mail sent to the address, decoded from ISO-2022-JP. */
	static String mailTo(String address) throws Exception {
		String body = null;
		// Messages are scanned in arrival order and the last match wins, so a test that mailed one
		// address several times reads the newest mail. Only the first To recipient is compared.
		for (MimeMessage m : smtp.getReceivedMessages()) {
			if (address.equals(m.getRecipients(Message.RecipientType.TO)[0].toString())) {
				// Every account mail must be single-part plain text in ISO-2022-JP, and getContent
				// then returns it decoded as a String.
				assertEquals("text/plain; charset=\"ISO-2022-JP\"", m.getContentType());
				body = (String) m.getContent();
			}
		}
		// Fails the test rather than returning null when no mail reached the address.
		assertNotNull("no mail to " + address, body);
		return body;
	}

	static int group(String name) throws Exception {
		Group g = new Group();
		g.setGroupName(name);
		backend().addGroup(g);
		// The id is looked up by name, so group names must be unique across the tests.
		return MemberBlogTest.id("select group_id from group_master where group_name = '" + name + "'");
	}

	/**
	 * Keeps the list's order, so the tests can compare the result with an ordered expected list.
	 */
	static List accounts(List members) {
		List names = new ArrayList();
		for (Object o : members) {
			names.add(((Member) o).getAccount());
		}
		return names;
	}

	@Test
	public void membersLogInOnPcAndMobileWithTheirOwnPasswordOnly() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		pc.addMember(member("login1", "pass-one", "login1@example.com", null));
		mb.addMember(member("login2", "pass-two", null, "login2@mobile.example.com"));

		// An account registered on the PC logs in on both sides. A wrong password, another
		// member's password and an unknown account each raise InvalidLoginException.
		assertEquals("login1", pc.login("login1", "pass-one").getAccount());
		assertEquals("login1", mb.login("login1", "pass-one").getAccount());
		assertEquals("login2", mb.login("login2", "pass-two").getAccount());
		assertThrows(InvalidLoginException.class, () -> pc.login("login1", "pass-two"));
		assertThrows(InvalidLoginException.class, () -> mb.login("login2", "pass-one"));
		assertThrows(InvalidLoginException.class, () -> pc.login("nobody", "pass-one"));
	}

	@Test
	public void pcMemberRegistersUpdatesConfirmsAndLeaves() throws Exception {
		PCUser pc = pcUser();
		pc.addMember(member("pcuser1", "pw1", "pc1@example.com", null));
		pc.addMember(member("pcuser2", "pw2", "pc2@example.com", null));
		// A taken account name is refused whatever the other fields hold.
		assertThrows(DuplicationException.class, () -> pc.addMember(member("pcuser1", "other", "x@example.com", null)));
		Member m = pc.getMemberByAccount("pcuser1");
		int id = m.getMemberId();
		// New members have status 2; leaving sets status 3, as checked further down.
		assertEquals(2, m.getMemberStatusId().intValue());
		assertEquals("nick-pcuser1", pc.getMember(id).getNicName());
		// An unknown account gives null, not an exception.
		assertNull(pc.getMemberByAccount("nobody"));

		// the address becomes the member's own once confirmed; then it counts as taken
		assertFalse(pc.checkMemberEmail("pc1@example.com"));
		pc.fixationPcEmail(id);
		assertEquals("pc1@example.com", pc.getMember(id).getPcEmail());
		assertNull(pc.getMember(id).getChangePcEmail());
		assertTrue(pc.checkMemberEmail("pc1@example.com"));

		m = pc.getMember(id);
		m.setIntro("hello");
		// updateMember replaces the whole link list and keeps its order: two links and then one
		// leave a single link.
		pc.updateMember(m, new ArrayList(Arrays.asList(link(id, "diary"), link(id, "photos"))));
		assertEquals("hello", pc.getMember(id).getIntro());
		assertEquals("http://example.com/diary", ((Link) pc.getLinkList(id).get(0)).getLinkUrl());
		pc.updateMember(pc.getMember(id), new ArrayList(Arrays.asList(link(id, "only"))));
		assertEquals(1, pc.getLinkList(id).size());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 300 by 200 JPEG, within the size limit.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		pc.uploadMemberImage(pc.getMember(id), jpeg.toByteArray());
		// Stored images are named by the encoded member id under data/member-img, with thumbnail
		// and icon subfolders.
		String dir = System.getProperty("ib.home") + "/data/member-img/", name = Encoder.encode(id) + ".jpg";
		assertTrue(new File(dir + name).isFile());
		assertEquals(130, ImageIO.read(new File(dir + "thumbnail/" + name)).getWidth());
		assertEquals(50, ImageIO.read(new File(dir + "icon/" + name)).getWidth());
		assertEquals(jpeg.size(), pc.getMember(id).getIntroPictureSize().intValue());
		Member second = pc.getMemberByAccount("pcuser2");
		// 500 * 1024 + 1 = 512001 bytes, one byte over the limit, raises ImageSizeException.
		assertThrows(ImageSizeException.class, () -> pc.uploadMemberImage(second, new byte[500 * 1024 + 1]));

		// Leaving records the reason, sets status 3 and blocks login, while the other member can
		// still log in.
		pc.unsubscribeMember(id, "moving away");
		assertEquals(3, pc.getMember(id).getMemberStatusId().intValue());
		assertEquals("moving away", pc.getMember(id).getExitReason());
		assertThrows(InvalidLoginException.class, () -> pc.login("pcuser1", "pw1"));
		assertEquals("pcuser2", pc.login("pcuser2", "pw2").getAccount());
	}

	/**
	 * The URL is built from the title, so "diary" gives the link that the check above expects.
	 */
	static Link link(int memberId, String title) {
		Link l = new Link();
		l.setMemberId(memberId);
		l.setLinkTitle(title);
		l.setLinkUrl("http://example.com/" + title);
		l.setLinkStatusId(1);
		return l;
	}

	@Test
	public void mobileMemberRegistersChangesAndLeaves() throws Exception {
		MBUser mb = mbUser();
		mb.addMember(member("mbuser1", "pw1", null, "mb1@mobile.example.com"));
		mb.addMember(member("mbuser2", "pw2", null, "mb2@mobile.example.com"));
		assertThrows(DuplicationException.class, () -> mb.addMember(member("mbuser1", "pw", null, "mbx@mobile.example.com")));
		int id = mb.getMemberByAccount("mbuser1").getMemberId();
		mb.fixationMbEmail(id);
		Member m = mb.getMember(id);
		assertEquals("mb1@mobile.example.com", m.getMbEmail());
		assertNull(m.getChangeMbEmail());
		// Looking up by mobile address finds only confirmed addresses; mbuser2 never confirmed its
		// address, so the lookup returns nothing.
		assertEquals(1, mb.getMember("mb1@mobile.example.com").size());
		assertEquals(0, mb.getMember("mb2@mobile.example.com").size());

		m.setNicName("renamed");
		m.setChangeMbEmail("mb1new@mobile.example.com");
		// A new pending address triggers a confirmation mail to that address. The member is read
		// again so that the check sees the stored one-time password.
		mb.changeMember(m);
		m = mb.getMember(id);
		assertEquals("renamed", m.getNicName());
		assertTrue(mailTo("mb1new@mobile.example.com").contains("/mbuser/setMbEmailComplete.do?i=" + Encoder.encode(id) + "&p=" + m.getTmpPassword()));
		// After changeMyPicture the stored picture size reads 1.
		mb.changeMyPicture(m);
		assertEquals(1, mb.getMember(id).getIntroPictureSize().intValue());

		// Leaving on the mobile side also clears the pending address.
		mb.existMember(mb.getMember(id));
		assertEquals(3, mb.getMember(id).getMemberStatusId().intValue());
		assertNull(mb.getMember(id).getChangeMbEmail());
		assertThrows(InvalidLoginException.class, () -> mb.login("mbuser1", "pw1"));
	}

	@Test
	public void accountMailsCarryTheConfirmationAndPasswordLinks() throws Exception {
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		pc.addMember(member("mail1", "pw1", "mail1@example.com", null));
		pc.addMember(member("mail2", "pw2", "mail2@example.com", "mail2@mobile.example.com"));

		// registration confirmation: the link carries the encoded id and the stored one-time password
		pc.sendRegistConfirmMail("mail1");
		Member m1 = pc.getMemberByAccount("mail1");
		String body = mailTo("mail1@example.com");
		assertTrue(body.contains("http://localhost/pcuser/setPcEmailComplete.do?i=" + Encoder.encode(m1.getMemberId()) + "&p=" + m1.getTmpPassword()));
		assertTrue(body.contains("nick-mail1 さん"));
		// An unknown account raises no exception.
		pc.sendRegistConfirmMail("nobody");

		// address confirmation of a PC and a mobile address
		pc.sendMailAddressConfirm(pc.getMemberByAccount("mail2"));
		Member m2 = pc.getMemberByAccount("mail2");
		String enc2 = Encoder.encode(m2.getMemberId());
		assertTrue(mailTo("mail2@example.com").contains("/pcuser/setPcEmailComplete.do?i=" + enc2 + "&p=" + m2.getTmpPassword()));
		assertTrue(mailTo("mail2@mobile.example.com").contains("/mbuser/setMbEmailComplete.do?i=" + enc2 + "&p=" + m2.getTmpPassword()));
		// The mobile bean's call also mails the PC address; the link holds the one-time password
		// stored at that point, so the member is read again.
		mb.sendMailAddressConfirm(m2);
		assertTrue(mailTo("mail2@example.com").contains("&p=" + pc.getMemberByAccount("mail2").getTmpPassword()));

		// password reminder, asked for by a confirmed address, to the PC and the mobile address
		pc.fixationPcEmail(m2.getMemberId());
		mb.fixationMbEmail(m2.getMemberId());
		// The reminder is asked for by a confirmed address and goes to both of the member's
		// addresses.
		pc.sendPasswordRemind("mail2@example.com");
		m2 = pc.getMemberByAccount("mail2");
		assertTrue(mailTo("mail2@example.com").contains("/pcuser/setPassword.do?i=" + enc2 + "&p=" + m2.getTmpPassword()));
		assertTrue(mailTo("mail2@mobile.example.com").contains("/mbuser/setPassword.do?i=" + enc2 + "&p=" + m2.getTmpPassword()));
		mb.sendPasswordEmail(mb.getMember("mail2@mobile.example.com"));
		m2 = pc.getMemberByAccount("mail2");
		assertTrue(mailTo("mail2@mobile.example.com").contains("/mbuser/setPassword.do?i=" + enc2 + "&p=" + m2.getTmpPassword()));
		// The three calls below together must add exactly four messages.
		int before = smtp.getReceivedMessages().length;
		pc.sendPasswordMail(m2);
		mb.sendPasswordMail(m2);
		pc.sendPasswordRemind("unknown@example.com");
		assertEquals(before + 4, smtp.getReceivedMessages().length);
	}

	@Test
	public void groupsAreListedAndCheckedForMembers() throws Exception {
		int sales = group("sales"), support = group("support");
		PCUser pc = pcUser();
		MBUser mb = mbUser();
		for (List list : Arrays.asList(pc.getGroupListForPCUser(), mb.getGroupListForMBUser())) {
			List names = new ArrayList();
			for (Object o : list) {
				names.add(((Group) o).getGroupName());
			}
			assertTrue(names.contains("sales"));
			// Both lists must hold the two groups next to each other, in the order they were
			// created.
			assertEquals(names.indexOf("sales") + 1, names.indexOf("support"));
		}
		assertEquals("support", pc.getGroup(support).getGroupName());
		assertEquals("sales", mb.getGroup(sales).getGroupName());
		// An unknown id gives null from getGroup, but makes checkGroupId raise RemoteException.
		assertNull(pc.getGroup(9999));
		assertTrue(pc.checkGroupId(sales));
		assertTrue(mb.checkGroupId(support));
		assertThrows(RemoteException.class, () -> pc.checkGroupId(9999));
		assertThrows(RemoteException.class, () -> mb.checkGroupId(9999));
	}

	/**
	 * All four visibility flags share one value, so a member is either fully public or fully
	 * hidden in the directory.
	 */
	static Member profile(String account, int sex, int blood, int month, String pref, Integer groupId, boolean pub) {
		Member m = member(account, "pw", null, null);
		m.setSex(sex);
		m.setBloodType(blood);
		m.setBirthMonth(month);
		m.setPref(pref);
		m.setGroupId(groupId);
		m.setSexPubFlag(pub);
		m.setBloodTypePubFlag(pub);
		m.setBirthMonthPubFlag(pub);
		m.setPrefPubFlag(pub);
		return m;
	}

	@Test
	public void profileDirectoryCountsAndListsPublicMembers() throws Exception {
		int group = group("profile-group");
		PCUser pc = pcUser();
		pc.addMember(profile("prof1", 1, 1, 4, "東京都", group, true));
		pc.addMember(profile("prof2", 1, 3, 4, "大阪府", group, true));
		pc.addMember(profile("prof3", 2, 3, 12, "東京都", null, true));
		// prof4 matches prof3 in every field but is hidden, so each count below leaves it out.
		pc.addMember(profile("prof4", 2, 3, 12, "東京都", null, false));

		// The first sex bucket counts prof1 and prof2, and its maxCount is also 2.
		ProfileSex sex = (ProfileSex) pc.getProfileSex().get(0);
		assertEquals(Arrays.asList(2, 2), Arrays.asList(sex.getCount(), sex.getMaxCount()));
		List bloods = pc.getProfileBloodtype();
		// The blood-type list is indexed by type minus one: type 1 has prof1, and type 3 has prof2
		// and prof3.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(((ProfileBloodType) bloods.get(0)).getCount(), ((ProfileBloodType) bloods.get(2)).getCount()));
		List months = pc.getProfileBirthMonth();
		// There are twelve months: April, at index 3, counts 2 and December, at index 11, counts
		// 1.
		assertEquals(Arrays.asList(12, 2, 1), Arrays.asList(months.size(), ((ProfileBirthMonth) months.get(3)).getCount(), ((ProfileBirthMonth) months.get(11)).getCount()));
		assertTrue(pc.getProfilePref().stream().anyMatch(o -> "東京都".equals(((ProfilePref) o).getPref()) && ((ProfilePref) o).getCount() == 2));
		assertTrue(pc.getProfileGroup().stream().anyMatch(o -> "profile-group".equals(((ProfileGroup) o).getGroupName()) && ((ProfileGroup) o).getCount() == 2));

		assertEquals(2, pc.getProfileMemberBySexCount(1));
		// The third argument is an offset: starting at 1 skips prof1 and leaves prof2.
		assertEquals(Arrays.asList("prof2"), accounts(pc.getProfileMemberBySex(1, 1, 10)));
		assertEquals(2, pc.getProfileMemberByBloodTypeCount(3));
		assertEquals(Arrays.asList("prof2", "prof3"), accounts(pc.getProfileMemberByBloodType(3, 0, 10)));
		assertEquals(1, pc.getProfileMemberByBirthMonthCount(12));
		assertEquals(Arrays.asList("prof3"), accounts(pc.getProfileMemberByBirthMonth(12, 0, 10)));
		assertEquals(2, pc.getProfileMemberByPrefCount("東京都"));
		assertEquals(Arrays.asList("prof1", "prof3"), accounts(pc.getProfileMemberByPref("東京都", 0, 10)));
		assertEquals(2, pc.getProfileMemberByGroupCount(group));
		List byGroup = pc.getProfileMemberByGroup(group, 0, 10);
		assertEquals(Arrays.asList("prof1", "prof2"), accounts(byGroup));
		// Rows listed by group also carry the group's name.
		assertEquals("profile-group", ((Member) byGroup.get(0)).getGroupName());
	}
}
