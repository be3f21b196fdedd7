/*
 * Drives ejb/Backend's back-office features: operator accounts, statistics read from rows a batch
 * would write, service settings shared by all fronts with the member reader flag, and the logo
 * upload with its thumbnails. Each test takes a fresh Backend from the base class and checks
 * results through the same or another front's bean, through the database or through files under
 * ib.home.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Operator;
import prisavia.data.Report;
import prisavia.data.Service;
import prisavia.exception.DuplicationException;

/** Operators, statistics and reports, service settings and logo, through ejb/Backend. */
public class BackOfficeAdminTest extends ContainerTestCase {

	/**
	 * Keeps list order, so the assertions also check the order getOperatorList returns.
	 */
	static List accounts(List operators) {
		List names = new ArrayList();
		for (Object o : operators) {
			names.add(((Operator) o).getAccount());
		}
		return names;
	}

	@Test
	public void operatorAccountsAreAddedChangedAndDeleted() throws Exception {
		Backend b = backend();
		b.addOperator(OperatorLoginTest.operator("ops1", "pass-1"));
		b.addOperator(OperatorLoginTest.operator("ops2", "pass-2"));
		try {
			b.addOperator(OperatorLoginTest.operator("ops1", "other"));
			fail("duplicate account accepted");
		} catch (DuplicationException expected) {
		}
		// The refused duplicate left no row, so exactly the two accounts come back in this order.
		assertEquals(List.of("ops1", "ops2"), accounts(b.getOperatorList()));

		Operator ops2 = b.getOperatorByAccount("ops2");
		assertEquals("operator ops2", b.getOperator(ops2.getOperatorId().intValue()).getDetail());
		ops2.setName("Second");
		// The password is stored as MD5 hex, while login takes the plain one, as the next line
		// shows.
		ops2.setPassword(DigestUtils.md5Hex("pass-2b"));
		b.updateOperator(ops2);
		assertEquals("Second", b.getOperator(ops2.getOperatorId().intValue()).getName());
		assertNotNull(b.login("ops2", "pass-2b"));

		Operator ops1 = b.getOperatorByAccount("ops1");
		b.deleteOperator(ops1);
		assertNull(b.getOperatorByAccount("ops1"));
		// Lookups of a deleted operator return null rather than throw, and its old password no
		// longer logs in.
		assertNull(b.getOperator(ops1.getOperatorId().intValue()));
		assertNull(b.login("ops1", "pass-1"));
		assertEquals(List.of("ops2"), accounts(b.getOperatorList()));
		// the deleted account's name is free again
		b.addOperator(OperatorLoginTest.operator("ops1", "pass-1c"));
		assertNotNull(b.login("ops1", "pass-1c"));
	}

	@Test
	public void statisticsWrittenByTheBatchAreReportedByDayWeekAndMonth() throws Exception {
		// The values are positional, and the assertions below read them as blogs 5, members 7,
		// entries 40 and accesses 900.
		sql("insert into report_summary values (1, 5, 7, 40, 900, now(), now())");
		String cols = "insert into day_report (day_report_id, blog_num, member_num, pc_entry_num, mb_entry_num,"
				+ " pc_comment_num, mb_comment_num, pc_access_num, mb_access_num, pc_login_num, mb_login_num, create_date) values ";
		// The rows fall on 10, 11 and 20 January and 1 February 2023, and each day's numbers
		// differ so that sums can be traced.
		sql(cols + "(1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, '2023-01-10 03:00'),"
				+ "(2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2023-01-11 23:00'),"
				+ "(3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, '2023-01-20 12:00'),"
				+ "(4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, '2023-02-01 00:30')");
		Backend b = backend();

		Report summary = b.getServiceSummary();
		assertEquals(5, summary.getBlogNum().intValue());
		assertEquals(7, summary.getMemberNum().intValue());
		assertEquals(40, summary.getEntryNum().intValue());
		assertEquals(900, summary.getAccessNum().intValue());

		// A zero month or day widens the query: (2023, 1, 0) gives January's three rows, (2023, 0,
		// 0) all four, and 2022 none.
		List day = b.getReportList(2023, 1, 10);
		assertEquals(1, day.size());
		Report r = (Report) day.get(0);
		assertEquals(3, r.getPcEntryNum().intValue());
		assertEquals(10, r.getMbLoginNum().intValue());
		assertEquals(3, b.getReportList(2023, 1, 0).size());
		assertEquals(4, b.getReportList(2023, 0, 0).size());
		assertEquals(0, b.getReportList(2022, 0, 0).size());
		assertEquals(4, b.getReportListForBackend().size());

		assertEquals(2, b.getReportByMonthCount());
		List months = b.getReportByMonth(0, 10);
		assertEquals(2, months.size());
		// February comes first and has all zero counts except blogs.
		assertEquals(0, ((Report) months.get(0)).getPcEntryNum().intValue()); // newest month first
		Report january = (Report) months.get(1);
		assertEquals(4, january.getBlogNum().intValue());
		// January sums its three rows: blogs 1+1+2=4, PC entries 3+1+2=6, MB logins 10+1+2=13.
		assertEquals(6, january.getPcEntryNum().intValue());
		assertEquals(13, january.getMbLoginNum().intValue());
		// The first argument works as an offset: with two months, skipping one leaves one.
		// Likewise, getReportByWeek(2, 1) below leaves the last week.
		assertEquals(1, b.getReportByMonth(1, 10).size());

		// 10 and 11 January fall in one week, so the four rows make three weeks. That week sums to
		// 2 blogs and 3+1=4 PC entries.
		assertEquals(3, b.getReportByWeekCount());
		List weeks = b.getReportByWeek(0, 10);
		assertEquals(3, weeks.size());
		assertEquals(2, ((Report) weeks.get(1)).getBlogNum().intValue()); // week of 20 January
		assertEquals(2, ((Report) weeks.get(2)).getBlogNum().intValue()); // 10 and 11 January
		assertEquals(4, ((Report) weeks.get(2)).getPcEntryNum().intValue());
		assertEquals(1, b.getReportByWeek(2, 1).size());
	}

	@Test
	public void serviceSettingsAreSharedByAllThreeFrontsAndTheReaderFlagReachesMembers() throws Exception {
		Backend b = backend();
		Service s = b.getService();
		// 20 is the tag limit the schema starts with; AtomApiTest restores the same value.
		assertEquals(20, s.getTagNum().intValue());
		s.setMailSubject("[changed] ");
		s.setTagNum(Integer.valueOf(30));
		s.setLoginPageFlag(Boolean.TRUE);
		b.updateService(s);
		// A change saved through Backend is read back through both the PC and the mobile beans.
		assertEquals("[changed] ", pcUser().getService().getMailSubject());
		assertEquals(30, mbUser().getService().getTagNum().intValue());
		assertTrue(b.getService().getLoginPageFlag().booleanValue());

		b.addMember(BackOfficeMemberGroupTest.member("reader1", "Reader One"));
		b.addMember(BackOfficeMemberGroupTest.member("reader2", "Reader Two"));
		// The flag is set for every member at once, so both accounts flip together.
		b.updateMemberBlogReaderAcceptFlag(false);
		assertFalse(b.getMemberByAccount("reader1").getBlogReaderAcceptFlag().booleanValue());
		assertFalse(b.getMemberByAccount("reader2").getBlogReaderAcceptFlag().booleanValue());
		b.updateMemberBlogReaderAcceptFlag(true);
		assertTrue(b.getMemberByAccount("reader2").getBlogReaderAcceptFlag().booleanValue());
	}

	@Test
	public void uploadedLogoIsStoredWithBothThumbnails() throws Exception {
		// Old files are removed first, so the checks below only see what this upload wrote.
		File dir = new File(System.getProperty("ib.home"), "data/logo-img");
		File logo = new File(dir, "logo.jpg");
		File thumb = new File(dir, "thumbnail/logo.jpg");
		File mbThumb = new File(dir, "thumbnail/mblogo.jpg");
		logo.delete();
		thumb.delete();
		mbThumb.delete();

		// A 400 by 200 JPEG is drawn in memory, so no image file is needed.
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 400, 200);
		g.setColor(Color.BLUE);
		g.fillOval(100, 50, 200, 100);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);

		Backend b = backend();
		b.uploadLogoImage("jpg", jpeg.toByteArray());
		// The stored logo keeps the uploaded length. The thumbnails are resized to the widths
		// pinned here for a 400-pixel source.
		assertEquals(jpeg.size(), logo.length());
		assertEquals(267, ImageIO.read(thumb).getWidth());
		assertEquals(89, ImageIO.read(mbThumb).getWidth());
		// The service record stores the upload's byte count as the logo size.
		assertEquals(jpeg.size(), b.getService().getLogoPictureSize().intValue());
	}
}
