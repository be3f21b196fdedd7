/*
 * Drives mail-based posting end to end. Each test builds a MIME mail with deliver, wraps it in a
 * dynamic proxy of the mailet Mail interface and hands it to a new PassingMailet. It then checks
 * the entry rows, the files written under DATA and the notice mails that follow. boot must run
 * first, because it switches the container to remote mode before starting it. The tests show that
 * the recipient's local part chooses the action: an encoded blog id with "-en" posts an entry, an
 * encoded member id with "-pr" sets a profile image, and fixed names handle sign-up and test
 * mails.
 */
package prisavia.ejb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prisavia.ejb.MailNoticeTest.PREFIX;
import static prisavia.ejb.MailNoticeTest.bodies;
import static prisavia.ejb.MailNoticeTest.join;
import static prisavia.ejb.MailNoticeTest.received;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;
import org.junit.BeforeClass;
import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.BlogEntryItemRss;
import prisavia.mailet.PassingMailet;
import prisavia.util.Encoder;

/**
 * Mail into the service through PassingMailet, the mail server's plug-in, which
 * reaches ejb/MailManager over ejbd on 127.0.0.1:1099.
 */
public class MailPostingTest extends ContainerTestCase {

	/**
	 * Root of the stored files, taken from the ib.home system property; the tests build their
	 * expected image and attachment paths from it.
	 */
	static final File DATA = new File(System.getProperty("ib.home"), "data");

	/** The mailet reaches the beans over ejbd, so this container listens there. */
	@BeforeClass
	public static void boot() throws Exception {
		// Set before the shared boot so that the container starts with the property in force.
		System.setProperty("test.remotable", "true");
		ContainerTestCase.boot();
	}

	/**
	 * The mail server's part: a mail from the envelope sender to one recipient, with a text body
	 * and attachments given as name, bytes, name, bytes ..., handed to the mailet. A null subject
	 * or text leaves that header or part out.
	 */
	static void deliver(String from, String to, String subject, String text, Object... attachments) throws Exception {
		// An empty property set is enough, because the message is only built and never sent
		// through a transport.
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress(from));
		msg.setRecipients(Message.RecipientType.TO, to);
		if (subject != null) {
			// The subject is encoded in ISO-2022-JP like the text part; the subject-less mail in
			// mailWithoutSubjectOrTextStillPosts shows the service falling back to "No Title".
			msg.setSubject(subject, "ISO-2022-JP");
		}
		// Always multipart, even with a single part: the sign-up test's empty text still gives one
		// text part.
		MimeMultipart mp = new MimeMultipart();
		if (text != null) {
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text, "ISO-2022-JP");
			mp.addBodyPart(body);
		}
		// Attachments are read in pairs, so an odd count fails at i + 1 and a name that is not a
		// String fails the cast.
		for (int i = 0; i < attachments.length; i += 2) {
			String name = (String) attachments[i];
			MimeBodyPart part = new MimeBodyPart();
			// The content type depends only on the extension: a name ending in ".jpg" becomes
			// image/jpeg, and any other name, such as "memo.txt", is sent as UTF-8 text.
			part.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) attachments[i + 1],
					name.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=UTF-8")));
			part.setFileName(name);
			part.setDisposition(Part.ATTACHMENT);
			mp.addBodyPart(part);
		}
		msg.setContent(mp);
		// saveChanges fills in the MIME headers from the content, so the mailet reads the same
		// headers a real server would deliver.
		msg.saveChanges();
		MailAddress sender = new MailAddress(from);
		// The envelope holds exactly one recipient, the same address as the To header.
		Collection recipients = Collections.singletonList(new MailAddress(to));
		// the few Mail methods the mailet calls; the server's others are not needed
		Mail mail = (Mail) Proxy.newProxyInstance(Mail.class.getClassLoader(), new Class[] {Mail.class}, (proxy, method, args) -> {
			// Calls are dispatched by method name, so any other call, including toString or equals
			// on the proxy, throws; a mailet that starts using more of Mail fails here at once.
			switch (method.getName()) {
			case "getMessage": return msg;
			case "getRecipients": return recipients;
			case "getSender": return sender;
			default: throw new UnsupportedOperationException(method.getName());
			}
		});
		// service runs synchronously, so the rows, files and mails it causes can be checked as
		// soon as it returns.
		new PassingMailet().service(mail);
	}

	/** A photo of its own: every call gives other bytes. */
	static byte[] jpeg() throws Exception {
		// A 200 by 150 black image with 20 pixels recoloured, at x = 0, 10, …, 190, each with a
		// random row and colour.
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Random r = new Random();
		for (int x = 0; x < 200; x += 10) {
			img.setRGB(x, r.nextInt(150), r.nextInt());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Deletes any file left by an earlier run, so a later existence or content check proves that
	 * this run wrote it.
	 */
	static File file(String path) throws Exception {
		File f = new File(DATA, path);
		Files.deleteIfExists(f.toPath());
		return f;
	}

	@Test
	public void mailToTheBlogsAddressPostsAnEntryFromMembersOnly() throws Exception {
		// The owner has only a PC address and the second member only a mobile one; each member's
		// mails go to that one address.
		int owner = signUp("poster", "poster@example.com", null);
		int mobile = signUp("keitai", null, "keitai@docomo.ne.jp");
		int b = publicBlog(owner, "mail blog");
		join(b, mobile, false, true, false); // his entries wait for the owner's approval
		String enc = Encoder.encode(b);
		// Taken here so that the later comparison holds only the mails caused by the steps below.
		received();
		pcUser().sendEntryEmail(pcUser().getMember(owner), enc);
		mbUser().sendEntryEmail(mbUser().getMember(mobile), enc);
		String subject = " 投稿用アドレス通知"; // the member pages' own mails carry no subject prefix
		assertEquals(list("keitai@docomo.ne.jp" + subject, "poster@example.com" + subject), received());
		// The posting address is the encoded blog id with "-en", at localhost.
		String address = enc + "-en@localhost";
		for (String body : bodies.values()) {
			// Each notice must name the blog in brackets, give the address and the 500KB limit,
			// and end with the signature separator followed by PREFIX.
			assertTrue(body, body.contains("「mail blog」") && body.contains(address) && body.contains("500KB") && body.contains("--\n" + PREFIX));
		}

		String dir = "/" + MailNoticeTest.value("select data_dir from blog_master where blog_id = " + b) + "/" + enc + "/";
		// Reads the id the next entry will get without using it up. If is_called is true, the next
		// value is last_value + 1; otherwise it is last_value itself. For example, last_value 1041
		// with is_called true gives 1042.
		int next = ((Number) MailNoticeTest.value("select case when is_called then last_value + 1 else last_value end from entry_id")).intValue();
		// Images are stored in buckets of a thousand ids: for entry 1042, 1042 / 1000 + 1 = 2, so
		// the file lands in folder 2 under the blog's directory.
		File image = file("blog-img" + dir + (next / 1000 + 1) + "/" + Encoder.encode(next) + ".jpg");
		File memo = file("appending" + dir + Encoder.encode(next) + "/memo.txt");
		byte[] photo = jpeg();
		// The owner's mail carries a memo and a photo, the member's mail carries a photo, and the
		// third sender belongs to no blog and must be turned away.
		deliver("poster@example.com", address, "メールで投稿", "メールの本文", "memo.txt", "メモです".getBytes(StandardCharsets.UTF_8), "photo.jpg", photo);
		deliver("keitai@docomo.ne.jp", address, "携帯から", "携帯の本文", "photo.jpg", jpeg());
		deliver("stranger@example.com", address, "よそ者", "本文", "photo.jpg", jpeg());

		// Ordering by entry_id puts the owner's entry, whose id is next, before the member's.
		try (Connection con = jdbc(); ResultSet rs = con.createStatement().executeQuery("select entry_id, member_id, entry_title, entry_body,"
				+ " img_type, appending_flag, picture_size, rec_type, entry_status_id from entry_master where blog_id = " + b + " order by entry_id")) {
			assertTrue(rs.next());
			assertEquals(next, rs.getInt(1));
			assertEquals(owner, rs.getInt(2));
			assertEquals("メールで投稿", rs.getString(3));
			// The text attachment is stored as a file and not put into the body.
			assertTrue(rs.getString(4), rs.getString(4).contains("メールの本文") && !rs.getString(4).contains("メモ"));
			assertEquals(".jpg", rs.getString(5));
			// appending_flag is set only for the mail with a non-image attachment; the member's
			// photo-only mail leaves it false.
			assertTrue(rs.getBoolean(6));
			assertTrue(rs.getInt(7) > 0);
			// The owner's row has rec_type 1 and status 1, while the member whose entries wait for
			// approval gets rec_type 2 and status 4.
			assertEquals(1, rs.getInt(8));
			assertEquals(1, rs.getInt(9));
			assertTrue(rs.next());
			assertEquals(mobile, rs.getInt(2));
			assertFalse(rs.getBoolean(6));
			assertEquals(2, rs.getInt(8));
			assertEquals(4, rs.getInt(9));
			assertFalse("the stranger's mail posts nothing", rs.next());
		}
		assertArrayEquals(photo, Files.readAllBytes(image.toPath()));
		assertEquals("メモです", new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8));
		// Each poster gets a completion mail and the owner an approval request for the member's
		// entry; the refused sender gets nothing.
		assertEquals(list("keitai@docomo.ne.jp " + PREFIX + "投稿完了", "poster@example.com " + PREFIX + "投稿完了",
				"poster@example.com " + PREFIX + "記事承認依頼"), received());
	}

	@Test
	public void mailWithoutSubjectOrTextStillPosts() throws Exception {
		int owner = signUp("phone", "phone@example.com", null);
		int reader = signUp("phonefan", "phonefan@example.com", null);
		int b = publicBlog(owner, "phone blog");
		join(b, reader, false, false, true);
		String address = Encoder.encode(b) + "-en@localhost";
		received();
		deliver("phone@example.com", address, null, "件名なし", "a.jpg", jpeg());
		deliver("phone@example.com", address, "写真だけ", null, "b.jpg", jpeg());
		try (Connection con = jdbc(); ResultSet rs = con.createStatement().executeQuery("select entry_id, entry_title, entry_body, img_type"
				+ " from entry_master where blog_id = " + b + " order by entry_id")) {
			assertTrue(rs.next());
			// A missing subject is stored as "No Title" and missing text as an empty body.
			assertEquals("No Title", rs.getString(2));
			assertTrue(rs.getString(3), rs.getString(3).contains("件名なし"));
			assertEquals(".jpg", rs.getString(4));
			assertTrue(rs.next());
			assertEquals("写真だけ", rs.getString(2));
			assertEquals("", rs.getString(3));
			assertEquals(".jpg", rs.getString(4));
			// The newest item in the reader's feed is the second, text-less entry; rs is
			// positioned on that row, and its description is empty.
			BlogEntryItemRss item = (BlogEntryItemRss) util().getNewEntryRss(reader, 0, 10).getItems().get(0);
			assertEquals(RssTest.link(rs.getInt(1)), item.getItemLink());
			assertEquals("", item.getItemDescription());
		}
		// Each of the two posts gives one completion mail to the sender and one posting notice to
		// the reader.
		assertEquals(list("phone@example.com " + PREFIX + "投稿完了", "phone@example.com " + PREFIX + "投稿完了",
				"phonefan@example.com " + PREFIX + "記事投稿通知", "phonefan@example.com " + PREFIX + "記事投稿通知"), received());
	}

	@Test
	public void photoMailSetsTheSendersOwnProfileImage() throws Exception {
		int m = signUp("face", "face@example.com", "face@ezweb.ne.jp");
		int other = signUp("other", "other@example.com", null);
		// The profile address is the encoded member id with "-pr".
		String to = mbUser().getProfileImgToAddr(m);
		assertEquals(Encoder.encode(m) + "-pr@localhost", to);
		String name = Encoder.encode(m) + ".jpg";
		File image = file("member-img/" + name);
		File thumbnail = file("member-img/thumbnail/" + name);
		File icon = file("member-img/icon/" + name);
		received();

		// Another member mailing this address changes nothing, so the image file stays absent.
		deliver("other@example.com", to, "写真", "", "face.jpg", jpeg());
		assertFalse(image.exists());
		byte[] photo = jpeg();
		deliver("face@ezweb.ne.jp", to, "写真", "", "face.jpg", photo);
		assertArrayEquals(photo, Files.readAllBytes(image.toPath()));
		// From the 200-pixel-wide photo the service derives a thumbnail 130 pixels wide and an
		// icon 50 pixels wide.
		assertEquals(130, ImageIO.read(thumbnail).getWidth());
		assertEquals(50, ImageIO.read(icon).getWidth());
		// The stored picture size is the byte length of the attachment.
		assertEquals(new Integer(photo.length), pcUser().getMember(m).getIntroPictureSize());
		deliver("other@example.com", mbUser().getProfileImgToAddr(other), "写真", "", "face.jpg", jpeg());
		assertTrue(new File(DATA, "member-img/" + Encoder.encode(other) + ".jpg").exists());
		// Only the two accepted mails are answered; the refused first one gets no reply.
		assertEquals(list("face@ezweb.ne.jp " + PREFIX + "プロフィール画像設定完了", "other@example.com " + PREFIX + "プロフィール画像設定完了"), received());
	}

	@Test
	public void signUpMailAnswersTheMobileSender() throws Exception {
		String reg = mbUser().getRegistToAddr();
		assertEquals("reg@localhost", reg);
		received();
		// An empty subject and text are enough; the reply goes to the envelope sender.
		deliver("new1@docomo.ne.jp", reg, "", "");
		deliver("new2@softbank.ne.jp", reg, "", "");
		assertEquals(list("new1@docomo.ne.jp " + PREFIX + "登録手続き", "new2@softbank.ne.jp " + PREFIX + "登録手続き"), received());
		String body = bodies.get("new1@docomo.ne.jp " + PREFIX + "登録手続き");
		// The link carries the sender's address unencoded as the mbEmail parameter.
		assertTrue(body, body.contains("http://localhost/mbuser/registMember.do?mbEmail=new1@docomo.ne.jp"));
	}

	@Test
	public void testMailStoresItsAttachments() throws Exception {
		File photo = file("mail-test/shot.jpg");
		File memo = file("mail-test/note.txt");
		byte[] bytes = jpeg();
		// The fixed test address stores each attachment under mail-test, using its own file name.
		deliver("admin@example.com", "test@localhost", "試験", "本文", "shot.jpg", bytes, "note.txt", "試験のメモ".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
		assertEquals("試験のメモ", new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8));
		assertEquals("MailManager OK", mailManager().test());
	}
}
