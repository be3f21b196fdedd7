/*
 * Turns incoming mail into blog data and sends mail built from templates. setBlogEntry and
 * setProfileImage parse a received message into MailData and decode a numeric id from the
 * recipient's local part. They then check the sender against stored members, write attachments
 * under directories read from the property file, store the result through the DAOs and fire the
 * matching notices. Every send method funnels into the private sendMail, which adds service-wide
 * values and picks the PC address, the mobile address or both; most also add notify parameters
 * whose digest is an MD5 hex of joined values. The sendSummaryMails methods walk DAO rows grouped
 * by a composite key and send one digest, capped at five items, per group. DAO and file errors in
 * the intake paths are logged and rethrown as EJBException, while notification failures are only
 * logged.
 */
package prisavia.ejb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.mail.internet.AddressException;

import prisavia.data.Blog;
import prisavia.data.BlogMember;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.MailData;
import prisavia.data.Member;
import prisavia.data.MemberEntryCompo;
import prisavia.data.Service;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.CommonDao;
import prisavia.ejb.dao.MemberDao;
import prisavia.exception.ImageSizeException;
import prisavia.util.Encoder;
import prisavia.util.InternetAddressWrapper;
import prisavia.util.MailService;
import prisavia.util.PrisaviaDefine;
import prisavia.util.PropertyManager;
import prisavia.util.SingleByteToJPNSyllabary;
import prisavia.util.StringUtil;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

/**
 * The only instance field is the session context kept by setSessionContext; all other values live
 * in locals, DAOs created per call and PropertyManager, so business methods do not depend on one
 * another's call order.
 */
public class MailManagerBean implements SessionBean, PrisaviaDefine{
	private static final Logger log = Logger.getLogger(MailManagerBean.class);
	private SessionContext sc = null;
	
	/**
	 * summarize cuts text to this many characters and ends it with ELPS_STR through
	 * StringUtil.elipsis.
	 */
	private static final int ELPS_LEN = 64;
	private static final String ELPS_STR = "…";
	/**
	 * Non-greedy pattern: each "<...>" span is removed separately, newlines inside a tag included,
	 * so "<b>hi</b>\nthere" becomes "hi\nthere" rather than losing everything between the first
	 * "<" and the last ">".
	 */
	private static String HTML_PATTERN = "<(.|\n)+?>";

	/**
	 * Name and version go out as notify parameters and also open the string that is hashed for
	 * each notify digest.
	 */
	private static final String NOTIFY_APP_NAME = "Cybozu Blog";
	private static final String NOTIFY_APP_VER = "2.0.0";
	/**
	 * Appended last, after the unique id, to every notify digest input built in this class.
	 */
	private static final String NOTIFY_SECRET = "<notify-digest-secret>";
	
	/**
	 * メール全て→PCのみ→携帯のみ
	 */
	private static final int BOTH_MAIL = 0;
	/**
	 * Type selectors for the five-argument sendMail: BOTH_MAIL sends to the PC address and then
	 * the mobile address, PC_MAIL and MB_MAIL to one address only.
	 */
	private static final int PC_MAIL = 1;
	private static final int MB_MAIL = 2;

	public void setSessionContext(SessionContext sc)
	{
		this.sc = sc;
	}
	public void ejbActivate(){}
	public void ejbPassivate(){}
	public void ejbRemove(){}
	/**
	 * 
	 * @throws CreateException
	 */
	public void ejbCreate() throws CreateException {}

	/**
	 * ブログ記録メールからEntryを登録
	 * @param rcpt_to blog_idを持つ宛先
	 * @param env_from BlogMemberの特定
	 * @param mail_str ブログ記事本文&添付ファイルが格納されてる文字列
	 */
	public void setBlogEntry(String rcpt_to, String env_from, String mail_str) {
		// Builds one Entry from a posted mail in a fixed order: decode the blog id, require the
		// sender to be a blog member, allocate an entry id, classify and save the attachments,
		// store the entry, then send the poster's confirmation and the notices that fit the entry
		// status.
		MailData md = null;
		BlogDao bgd = null;
		CommonDao cdao = null;
		Blog bg = null;
		Entry et = null;
		BlogMember blogMember = null;
		Service svc = null;
		String enc_id = null;
		HashMap app_files = null;
		HashMap app_sizes = null;
		InternetAddressWrapper iaw_from = null;
		int blog_id = 0;
		int entry_id = 0;
		int subdir = 0;
		int image_size = 0;
		// -1 means the sender is not a member; it changes only if getBlogMember finds a row, and
		// the check after the DAO block returns on it.
		int member_id = -1;
		boolean image_size_check = false;

		log.debug("call setBlogEntry!!");

		et = new Entry();
		bgd = new BlogDao();
		cdao = new CommonDao();

		md = new MailData(rcpt_to, env_from, mail_str);
		try {
			// An envelope sender that cannot be parsed aborts the whole intake with EJBException
			// before any DAO call.
			iaw_from = new InternetAddressWrapper(md.getEnvFrom());
		} catch (AddressException e) {
			log.error("InternetAddress faild", e);
			throw new EJBException(e);
		}
		// Both maps are keyed by attachment name: app_files holds the InputStream for each name
		// and app_sizes its size as an Integer.
		app_files = md.getAppData();
		app_sizes = md.getAppSize();
		/**-----------------------------------------
		 *  [rcpt_toからblog_idの取得]
		 *  １→""を削除
		 *  ２.→-en@までをブログIDとみなす
-----------------------------------------**/
		String encblogId=md.getRcptTo().toString();
		// Quotes are removed and everything before "-en@" is the encoded blog id; a recipient
		// written as abc-en@host inside double quotes yields abc. Without "-en@", indexOf returns
		// -1 and substring throws StringIndexOutOfBoundsException.
		encblogId=encblogId.replaceAll("\"","") ;
		enc_id=encblogId.substring(0,encblogId.indexOf("-en@"));

		// Encoder.decode reports an unreadable id as a negative number, which stops the mail here
		// before the database is touched.
		blog_id = Encoder.decode(enc_id);
		log.debug("blog_id : " + String.valueOf(blog_id));
		if (blog_id < 0) {
			log.error("Can't decoding BlogID");
			throw new EJBException("Can't decoding BlogID");
		}
/*-----------------------------------------
 *  ブログメンバーチェック
 -----------------------------------------*/
		try {
			bg = bgd.getBlog(blog_id);
			// Membership is looked up by the sender's full address within this blog only; no
			// matching row means the mail is dropped quietly below, not rejected with an
			// exception.
			blogMember = bgd.getBlogMember(iaw_from.toString(), blog_id);
			if (blogMember != null) {
				member_id = blogMember.getMemberId();
			}
			log.debug("member_id : " + String.valueOf(member_id));
			// The Service row supplies the image limit, multiplied by 1024 below and passed on to
			// sendAddEntry for the confirmation mail.
			svc = cdao.getService();
		} catch (Exception e) {
			log.error("DAO Error", e);
			throw new EJBException(e);
		}
		// Non-members end here with an info log only: nothing is stored, written or mailed.
		if (member_id < 0) {
			log.info("Can't Blog Entry : " + iaw_from.toString());
			return;
		}
		log.info("BlogMember OK : " + env_from);
/*----------------------------------------- 
 * entry_id の取得
-----------------------------------------*/
		try {
			// The id is taken before the entry exists because it names the entry picture file and
			// the attachment folder written below.
			entry_id = bgd.getNextEntryId();
		} catch (Exception e) {
			log.error("DAOError", e);
			throw new EJBException(e);
		}
		log.debug("get new entry_id : " + String.valueOf(entry_id));
/*-----------------------------------------
 * 添付画像ファイルのサイズをチェック
 -----------------------------------------*/
		image_size = getImageSize(app_sizes);
		log.debug("image_size : " + String.valueOf(image_size));

		// The limit is in units of 1024 bytes, so a limit of 100 allows an estimated image size up
		// to 102400. Above that, image_size_check sends every attachment, images included, to the
		// attachment folder, and the stored picture size becomes 0.
		if ((svc.getImageSize().intValue() * 1024) < image_size) {
			image_size_check = true;
		}
/*-----------------------------------------
 *  Entryオブジェクトにセット
 -----------------------------------------*/
		et.setEntryId(new Integer(entry_id));
		et.setMemberId(new Integer(member_id));
		et.setBlogId(bg.getBlogId());
		et.setEntryTitle(md.getSubject());
		et.setEntryBody(md.getTextPlain());
		et.setDataDir(new Integer(subdir));
		et.setPicturePositionId(new Integer(1));
		et.setPictureSize(new Integer(
				(image_size_check) ? 0 : image_size));
		et.setCommentAcceptFlag(bg.getCommentAcceptFlag());
		et.setTrackbackAcceptFlag(bg.getTrackbackAcceptFlag());
		et.setPublicFlag(new Boolean(true));
		// The sender's hasType value is stored as the record type and is passed to sendAddEntry,
		// where 1 selects PC-only confirmation and anything else mobile-only.
		et.setRecType(new Integer(iaw_from.hasType()));
		et.setDispDate(new Date());
		// blogMember is non-null here because a missing row left member_id at -1 and returned
		// above. Write permission publishes at once (status 1); otherwise admit permission queues
		// the entry for approval (status 4); with neither, the method returns and no entry row is
		// stored.
		if (blogMember.getEntryWrite()) {
			// 公開
			et.setEntryStatusId(new Integer(1));
		} else {
			if (! blogMember.getEntryWriteAdmit()) {
				log.info("member has no permission to post entry.");
				return;
			}
			// 承認待ち
			et.setEntryStatusId(new Integer(4));
		}
		et.setCommentNum(new Integer(0));
		et.setTrackbackNum(new Integer(0));
		et.setBlogTitle(bg.getTitle());

		// The appending flag is on when any file lands in the attachment folder: a non-image
		// attachment, a second image, or an oversized image.
		if ((isAppendingMail(app_files)) || image_size_check) {
			// 添付された
			et.setAppendingFlag(Boolean.TRUE);
		} else {
			// 添付されなかった
			et.setAppendingFlag(Boolean.FALSE);
		}
/*-----------------------------------------
 * 画像ファイル生成
 -----------------------------------------*/
		try {
			String dir_name = null;
			String file_name = null;
			Properties prop = PropertyManager.getProperties();
			// cnt counts images already saved as the entry picture; only the first image seen
			// while cnt is 0, and only when the size check passed, takes that slot.
			int cnt = 0;

			/**
			 * 添付されるファイル ( HashMap ) から画像ファイルと
			 * テキストファイルを分けて、ディレクトリを分けて
			 * 保存させるようにする
			 * また、添付画像は一枚だけのみとし、
			 * ２枚目以降は添付ファイルディレクトリに保存させる
			 */
			Iterator i = app_files.keySet().iterator();
			// HashMap iteration order decides which image is "first", so with several images the
			// one used as entry picture does not follow their order in the mail.
			while (i.hasNext()) {
				String key = (String) i.next();
				File d = null;
				File f = null;
				InputStream is = null;

				OutputStream os = null;
				int c = 0;

				// Entry pictures are grouped in folders of 1000 ids: entry 999 goes to folder 1,
				// entry 2345 to folder 3.
				subdir = (entry_id / 1000) + 1;

				// The extension test is case-sensitive, so a file named A.JPG is saved as a plain
				// attachment.
				if (!(key.endsWith(".jpg") || key.endsWith(".jpeg")
						|| key.endsWith(".gif")) || image_size_check || cnt != 0) {
					// 画像以外、サイズ超過、または２枚目以降の場合

					dir_name = prop.getProperty("ib.appending-path");

					// ブログディレクトリ（暗号化ブログID）
					dir_name =
						dir_name + "/" + bg.getDataDir().toString() + "/"
							+ Encoder.encode(bg.getBlogId().intValue());
					// エントリID
					dir_name =
						dir_name + "/" + Encoder.encode(entry_id);

					// If the folder cannot be made, the FileOutputStream below fails and its
					// IOException is rethrown as EJBException.
					d = new File(dir_name);
					if (!d.isDirectory()) {
						log.debug("create dir : " + dir_name);
						d.mkdirs();
					}
					// hanToZen converts the name first, then attachmentName keeps only the part
					// after the last slash or backslash, so a name such as dir/a.txt is saved as
					// a.txt in this folder.
					file_name =
						dir_name
							+ "/"
							+ attachmentName(SingleByteToJPNSyllabary.hanToZen(key));
				} else {
					// 一枚目の画像の場合
					dir_name = prop.getProperty("ib.blog-img-path");

					// ブログディレクトリ（暗号化ブログID）
					dir_name =
						dir_name + "/" + bg.getDataDir().toString() + "/"
							+ Encoder.encode(bg.getBlogId().intValue());
					// サブディレクトリ
					dir_name =
						dir_name + "/" + String.valueOf(subdir);

					d = new File(dir_name);
                                                if (!d.isDirectory()) {
                                                        // ディレクトリは常に存在着せるようにする
                                                        log.debug("create dir : " + dir_name);
                                                        d.mkdirs();
                                                }

                                                // A .jpeg attachment is saved under a .jpg name; the
                                                // chosen extension is also stored on the entry as
                                                // its image type.
                                                if ( key.endsWith(".jpg") || key.endsWith(".jpeg") ) {
							file_name = dir_name + "/" + Encoder.encode( entry_id ) + ".jpg";
							et.setImgType(".jpg");
                                                } else {
							file_name = dir_name + "/" + Encoder.encode( entry_id ) + ".gif";
							et.setImgType(".gif");
                                                }
					cnt ++;
				}

				log.debug("filename : " + file_name);
				f = new File(file_name);
				// Copies one byte per read until -1, through a buffered stream so writes are not
				// made byte by byte to disk.
				os =
					new BufferedOutputStream(new FileOutputStream(f));
				is = (InputStream) app_files.get(key);
				while ((c = is.read()) != -1) {
					os.write(c);
				}
				os.close();
			}
		} catch (IOException e) {
			log.error(e);
			throw new EJBException(e);
		} catch (Exception e2) {
			log.error(e2);
			throw new EJBException(e2);
		}

		try {
			// A null, empty or space-only title, half-width or U+3000 full-width, is stored as "No
			// Title".
			if(GenericValidator.isBlankOrNull(et.getEntryTitle()) 
				|| isAllSpace(et.getEntryTitle())) {
				et.setEntryTitle("No Title");
			}
			// Runs only after every attachment is written, so a failed file write leaves no entry
			// row.
			bgd.addEntry(et);
		} catch (Exception e) {
			log.error("DAO Error", e);
			throw new EJBException(e);
		}

		// The poster's confirmation goes out for each stored entry, before the status-based
		// notices.
		sendAddEntry(
			 bg.getBlogId(),  member_id, iaw_from.hasType(),
			image_size_check, svc);
			
		if (et.getEntryStatusId().intValue() == 1) {
			sendBlogMemberEntryNotice(et, member_id);
			// Blogs of type id 3 get no favorite notice; for other blogs
			// sendFavoriteBlogEntryNotice still returns early when getBlogRead denies the blog.
			if (bg.getBlogTypeId().intValue() != 3) {
				sendFavoriteBlogEntryNotice(et, member_id);
			}
		} else if (et.getEntryStatusId().intValue() == 4) {
			sendBlogOwnerForApproval(et);
		}
	}
	/**
	 * 文字列が全角・半角スペースのみで構成されているか
	 * @param str
	 * @return
	 */
	public boolean isAllSpace(String str){
		boolean state = false;
		CharacterIterator ci =
			new StringCharacterIterator(str);
		for(char c = ci.first(); c != CharacterIterator.DONE;
			c = ci.next()){
			if(c == 0x3000 || c == ' '){
					state = true;
					continue;
			}else{
				state = false;
				break;
			}
		}
		return state;
	}
	
	/**
	 * プロフィール画像設定メールからプロフィール画像をセットする
	 * @param rcpt_to member_idを持つ宛先
	 * @param env_from Memberの特定
	 * @param mail_str ブログ記事本文&添付ファイルが格納されてる文字列
	 */
	public void setProfileImage(
		String rcpt_to,
		String env_from,
		String mail_str) {
		// Sets a member's profile picture from mail: decode the member id, check size and sender,
		// save the first .jpg, build the thumbnail and icon, update the member row, then send the
		// confirmation.
		MailData md = null;
		String enc_id = null;
		HashMap app_files = null;
		HashMap app_sizes = null;
		InternetAddressWrapper iaw_from = null;
		MemberDao mdao = null;
		CommonDao cdao = null;
		Member m = null;
		Service svc = null;

		int member_id = 0;
		int image_size = 0;

		boolean jpg_flg = false;

		mdao = new MemberDao();
		cdao = new CommonDao();

		md = new MailData(rcpt_to, env_from, mail_str);
		try {
			iaw_from = new InternetAddressWrapper(md.getEnvFrom());
		} catch (AddressException e) {
			log.error("InternetAddress faild", e);
			throw new EJBException(e);
		}
		app_files = md.getAppData();
		app_sizes = md.getAppSize();
		String encmemberId=md.getRcptTo().toString();
		// Same address rule as setBlogEntry but with the "-pr@" marker; a recipient without it
		// makes substring throw.
		encmemberId=encmemberId.replaceAll("\"","") ;
		enc_id=encmemberId.substring(0,encmemberId.indexOf("-pr@"));
/*-----------------------------------------
 * membe_id を取得
 -----------------------------------------*/
		member_id = Encoder.decode(enc_id);
		log.debug("member_id : " + String.valueOf(member_id));
		if (member_id < 0) {
			log.error("Can't decoding MemberID");
			throw new EJBException("Can't decoding MemberID");
		}
/*-----------------------------------------
 * Member情報取得
 -----------------------------------------*/
		try {
			m = mdao.getMember(member_id);
			svc = cdao.getService();
		} catch (Exception e) {
			log.error("DAO Error", e);
			throw new EJBException(e);
		}
/*-----------------------------------------
 * 添付画像ファイルサイズチェック
 -----------------------------------------*/
		image_size = getImageSize(app_sizes);
		log.debug("image_size : " + String.valueOf(image_size));
		// Allows 30% more than the entry limit: with a limit of 100 the cut-off is 100 * 1024 *
		// 1.3 = 133120. A larger image drops the mail with a debug log only, before the sender is
		// checked.
		if (svc.getImageSize().intValue() * 1024 * 1.3 < image_size) {
			log.debug("profile image size over!!");
			return;
		}
		// Zero means getImageSize found no .jpg, .jpeg or .gif key, or a size that divides down to
		// 0, so there is nothing to set.
		if (image_size == 0) {
			log.debug("no profile image!!");
			return;
		}

/*-----------------------------------------
 * 本人確認
 -----------------------------------------*/
		String env_lfrom = env_from.toLowerCase();
		if ((m.getPcEmail() == null || !(env_lfrom.equals(m.getPcEmail().toLowerCase())))
			&& (m.getMbEmail() == null || !(env_lfrom.equals(m.getMbEmail().toLowerCase())))) {

			log.info("Can't set ProfileImage : " + iaw_from.toString());
			return;
		}
/*-----------------------------------------
 * プロフィール画像ファイル生成
 -----------------------------------------*/
		try {
			String file_name = null;
			Properties prop = PropertyManager.getProperties();
			String prof_path = prop.getProperty("ib.member-img-path");

			Iterator i = app_files.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				File f = null;
				InputStream is = null;
				OutputStream os = null;
				int c = 0;
				// Only the first key ending in lowercase .jpg is saved; .jpeg and .gif attachments
				// count in the size check above but are never written here.
				if (key.endsWith(".jpg") && !jpg_flg) {
					File d = new File(prof_path);
					if (!d.isDirectory()) {
						log.debug("create dir : " + prof_path);
						d.mkdirs();
					}
					// The name is fixed per member, encoded id plus .jpg, so a new picture
					// overwrites the previous file.
					file_name = prof_path + "/" + Encoder.encode(member_id) + ".jpg";
					jpg_flg = true;
					f = new File(file_name);
					os = new BufferedOutputStream(new FileOutputStream(f));
					is = (InputStream) app_files.get(key);
					while ((c = is.read()) != -1) {
						os.write(c);
					}
					os.close();
				}
			}
			// The size is read from the file on disk after the stream is closed, and
			// uploadMemberImage reads that same file, so both must follow the copy loop.
			if (jpg_flg) {
				m.setIntroPictureSize(new Integer((int)new File(file_name).length()));
				uploadMemberImage( m );
			}
		} catch (IOException e) {
			log.error(e);
			throw new EJBException(e);
		} catch (Exception e2) {
			log.error(e2);
			throw new EJBException(e2);
		}

		// The member row is updated and the confirmation sent only when a .jpg was saved; mail
		// with only .gif or .jpeg images ends silently.
		if (jpg_flg) {
			try {
				mdao.updateMember(m);
			} catch (Exception e) {
				log.error("DAOError", e);
				throw new EJBException(e);
			}
			sendSetProfImage(
				m.getMemberId(),
				iaw_from.hasType());
		}
	}
	/**
	  * BlogMember 記事投稿通知 
	  *  - ブログメンバー
	  */
	public void sendBlogMemberEntryNotice(Entry entry, int member_id) {
		// Mails each member on the blog's entry-notice list except the poster. Lookup errors are
		// only logged, and one params map is reused for every recipient, with its per-recipient
		// keys overwritten on each pass.
		MemberDao mdao = null;
		ArrayList list = null;
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;
		Member member = null;

		// get blog-member list
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
			mdao = new MemberDao();
			list = (ArrayList) mdao.getBlogMemberEntryEmail(bg.getBlogId());
			// A member_id of 0 or below skips the lookup, leaving member null so no one is
			// excluded from the list.
			if ( member_id > 0 ) member = mdao.getMember( member_id );
		} catch (Exception e) {
			log.error("sendBlogMemberEntryNotice : ", e);
		}

		if ( member != null ) {
			for (int i = 0; i < list.size(); i++) {
				Member tmp_member = (Member) list.get(i);
				log.debug( "id  : " + String.valueOf( tmp_member.getMemberId() ) );
				// The i-- after remove re-examines the element that shifted into slot i, so
				// adjacent copies of the poster are all removed: ids [5,7,7,9] with poster 7
				// become [5,9].
				if ( member.getMemberId().intValue() == tmp_member.getMemberId().intValue() ) {
					list.remove(i);
					i--;
				}
			}
		}
		log.debug( "size of the Blog-member list: " + String.valueOf(list.size()) );
		// send mail to blog-members
		try {
			params = new HashMap();
			params.put("blog", bg);
			params.put("blogId", Encoder.encode(bg.getBlogId()));
			params.put("entryTitle", entry.getEntryTitle());

			for (int i = 0; i < list.size(); i++) {
				member = (Member) list.get(i);
				params.put("nicname", member.getNicName());
				params.put("entryBody",summarize(entry.getEntryBody()));
				params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
				params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
				Properties prop = PropertyManager.getProperties();
				String serverName = prop.getProperty("ib.service-domain");
				// The URL carries the encoded entry id, while the unique id carries the raw
				// number.
				String blogurl = "http://" + serverName + "/pcuser/viewEntry.do?entryId=" 
					+ Encoder.encode(entry.getEntryId().intValue());
				params.put("X-Cybozu-Notify-App-URL", blogurl);
				String uniqueStr = "MemberBlogEntry_" + entry.getEntryId().toString();
				params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
				// The digest input is name, version, URL, unique id and secret joined by hyphens;
				// md5 turns it into 32 lowercase hex characters. Each method here that adds notify
				// parameters builds it the same way.
				String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
														+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
				params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(
					member,
					params,
					"MemberBlogEntry.txt",
					"記事投稿通知");
			}
		} catch (Exception e) {
			log.error("sendBlogMemberEntryNotice : ", e);
		}
	}

	/**
	  * BlogOwner 記事承認依頼
	  */
	public void sendBlogOwnerForApproval(Entry entry) {
		// Mails the blog owner, on the PC address only (type 1), when an entry waits for approval.
		// Any error, including a missing owner that fails at getNicName, is logged and swallowed.
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;

		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
		params = new HashMap();
			params.put("blog", bg);
			params.put("blogId", Encoder.encode(bg.getBlogId()));
			params.put("entryTitle", entry.getEntryTitle());

			Member owner = new MemberDao().getBlogOwnerByEmail(entry.getBlogId());
			params.put("nicname", owner.getNicName());
			params.put("entryBody",summarize(entry.getEntryBody()));
			params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
			params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
			Properties prop = PropertyManager.getProperties();
			String serverName = prop.getProperty("ib.service-domain");
			String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
					+ Encoder.encode(bg.getBlogId().intValue());
			params.put("X-Cybozu-Notify-App-URL", blogurl);
			// The unique id is per blog, not per entry, so successive approval requests for one
			// blog share it.
			String uniqueStr = "EntryForApproval_" + bg.getBlogId().toString();
			params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
			String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
													+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
			params.put("X-Cybozu-Notify-Digest", md5(digest) );
			sendMail(owner, params, "EntryForApproval.txt", "記事承認依頼", 1);

		} catch (Exception e) {
			log.error("sendBlogOwnerForApproval : ", e);
		}
	}

	/**
	  * BlogOwner コメント承認依頼 
	  */
	public void sendBlogOwnerForApprovalComment(Entry entry,
																							Comment comment, int member_id ) {
		// Same flow as sendBlogOwnerForApproval, but it carries the summarized comment text under
		// commentBody and uses the comment-approval template.
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;

		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
			params = new HashMap();
			params.put("blog", bg);
			params.put("blogId", Encoder.encode(bg.getBlogId()));
			params.put("entryTitle", entry.getEntryTitle());

			Member owner = new MemberDao().getBlogOwnerByEmail(entry.getBlogId());
			params.put("nicname", owner.getNicName());
			params.put("commentBody",summarize(comment.getComment()));
			params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
			params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
			Properties prop = PropertyManager.getProperties();
			String serverName = prop.getProperty("ib.service-domain");
			String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
				+ Encoder.encode(bg.getBlogId().intValue());
			params.put("X-Cybozu-Notify-App-URL", blogurl);
			String uniqueStr = "CommentForApproval_" + bg.getBlogId().toString();
			params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
			String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
													+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
			params.put("X-Cybozu-Notify-Digest", md5(digest) );
			sendMail(owner, params, "CommentForApproval.txt", "コメント承認依頼", 1);

		} catch (Exception e) {
			log.error("sendBlogOwnerForApprovalComment : ", e);
		}
	}

	/**
	  * BlogMember 記事コメント通知 
	  */
	public void sendBlogMemberCommentNotice(Entry entry,
																								Comment comment, int member_id ) {
		// Comment counterpart of sendBlogMemberEntryNotice: recipients come from the
		// comment-notice list, the commenter given by member_id is excluded, and the URL and
		// unique id use the comment's entry id.
		MemberDao mdao = null;
		ArrayList list = null;
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;
		Member member = null;

		// get blog-member list
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
			mdao = new MemberDao();
			list = (ArrayList) mdao.getBlogMemberCommentEmail(bg.getBlogId());
			if ( member_id > 0 ) member = mdao.getMember( member_id );
		} catch (Exception e) {
			log.error("sendBlogMemberCommentNotice : ", e);
		}

		if ( member != null ) {
			for (int i = 0; i < list.size(); i++) {
				Member tmp_member = (Member) list.get(i);
				if ( member.getMemberId().intValue() == tmp_member.getMemberId().intValue() ) {
					list.remove(i);
					i--;
				}
			}
		}

		// send mail to blog-members
		try {
			params = new HashMap();
      params.put("blog", bg);
			// The whole Entry object goes to the template, where the entry notices pass only its
			// title.
			params.put("entry", entry);
			params.put("blogId", Encoder.encode(bg.getBlogId()));

			for (int i = 0; i < list.size(); i++) {
				member = (Member) list.get(i);
				params.put("nicname", member.getNicName());
				params.put("comment",summarize(comment.getComment()));
				params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
				params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
				Properties prop = PropertyManager.getProperties();
				String serverName = prop.getProperty("ib.service-domain");
				String blogurl = "http://" + serverName + "/pcuser/viewEntry.do?entryId=" 
					+ Encoder.encode(comment.getEntryId().intValue());
				params.put("X-Cybozu-Notify-App-URL", blogurl);
				String uniqueStr = "MemberBlogComment_" + comment.getEntryId().toString();
				params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
				String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
														+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
				params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(
					member,
					params,
					"MemberBlogComment.txt",
					"コメント通知");
			}
		} catch (Exception e) {
			log.error("sendBlogMemberCommentNotice : ", e);
		}
	}

	/**
	  * FavoriteBlog 記事投稿通知 
	  *  - お気に入りブログをチェックしているメンバー
	  */
	public void sendFavoriteBlogEntryNotice(Entry entry, int member_id) {
		// Notifies members who keep this blog as a favorite, and only when getBlogRead(blogId, -1)
		// allows it. Unlike the member notices, the lookups, the exclusion of the poster and the
		// sends all sit in one try, so one failing send stops the rest.
		MemberDao mdao = null;
		ArrayList list = null;
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;
		Member member = null;

		// get favorite-blog member list
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
			if ( ! bdao.getBlogRead(bg.getBlogId(), -1) ) return; // not public blog;
			mdao = new MemberDao();
			list = (ArrayList) mdao.getFavoriteBlogEntryEmail(bg.getBlogId());
			log.debug("member list size : " + String.valueOf(list.size()));
			if ( member_id > 0 ) member = mdao.getMember( member_id );

			if ( member != null ) {
				for (int i = 0; i < list.size(); i++) {
					Member tmp_member = (Member) list.get(i);
					if ( member.getMemberId().intValue() == tmp_member.getMemberId().intValue() ) {
						list.remove(i);
						i--;
					}
				}
			}

			// send mail to favorite-blog checking members 
			params = new HashMap();
			params.put("blog", bg);
			params.put("blogId", Encoder.encode(bg.getBlogId()));
			params.put("entryTitle", entry.getEntryTitle());

			for (int i = 0; i < list.size(); i++) {
				member = (Member) list.get(i);
				params.put("nicname", member.getNicName());
				params.put("entryBody",summarize(entry.getEntryBody()));
				params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
				params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
				Properties prop = PropertyManager.getProperties();
				String serverName = prop.getProperty("ib.service-domain");
				String blogurl = "http://" + serverName + "/pcuser/viewEntry.do?entryId=" 
					+ Encoder.encode(entry.getEntryId().intValue());
				params.put("X-Cybozu-Notify-App-URL", blogurl);
				String uniqueStr = "FavoriteBlogEntry_" + entry.getEntryId().toString();
				params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
				String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
														+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
				params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(
					member,
					params,
					"FavoriteBlogEntry.txt",
					"お気に入り投稿通知");
			}
		} catch (Exception e) {
			log.error("sendFavoriteBlogEntryNotice : ", e);
		}
	}

	/**
	  * FavoriteBlog 記事コメント通知 
	  *  - お気に入りブログをチェックしているメンバーを対象とする
	  */
	public void sendFavoriteBlogCommentNotice(Entry entry,
																								Comment comment, int member_id ) {
		// Comment counterpart of sendFavoriteBlogEntryNotice, with the same read check and
		// exclusion of the commenter; recipients come from the favorite comment list, and the URL
		// and unique id use the comment's entry id.
		MemberDao mdao = null;
		ArrayList list = null;
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;
		Member member = null;

		// get favorite-blog member list
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(entry.getBlogId());
			if ( ! bdao.getBlogRead(bg.getBlogId(), -1) ) return; // not public blog;
			mdao = new MemberDao();
			list = (ArrayList) mdao.getFavoriteBlogCommentEmail(bg.getBlogId());
			log.debug("member list size : " + String.valueOf(list.size()));
			if ( member_id > 0 ) member = mdao.getMember( member_id );
			if ( member != null ) {
				for (int i = 0; i < list.size(); i++) {
					Member tmp_member = (Member) list.get(i);
					if ( member.getMemberId().intValue() == tmp_member.getMemberId().intValue() ) {
						list.remove(i);
						i--;
					}
				}
			}

			// send mail to favorite blog checking members 
			params = new HashMap();
      		params.put("blog", bg);
			params.put("entry", entry);
	params.put("blogId", Encoder.encode(bg.getBlogId()));

			for (int i = 0; i < list.size(); i++) {
				member = (Member) list.get(i);
				params.put("nicname", member.getNicName());
				params.put("comment",summarize(comment.getComment()));
				params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
				params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
				Properties prop = PropertyManager.getProperties();
				String serverName = prop.getProperty("ib.service-domain");
				String blogurl = "http://" + serverName + "/pcuser/viewEntry.do?entryId=" 
					+ Encoder.encode(comment.getEntryId().intValue());
				params.put("X-Cybozu-Notify-App-URL", blogurl);
				String uniqueStr = "FavoriteBlogComment_" + comment.getEntryId().toString();
				params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
				String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
														+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
				params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(
					member,
					params,
					"FavoriteBlogComment.txt",
					"お気に入りコメント通知");
			}
		} catch (Exception e) {
			log.error("sendFavoriteBlogCommentNotice : ", e);
		}
	}

	/**
	  * ブログ参加通知 
	  */
	public void sendAddBlogMemberNotice(int blog_id, int member_id) {
		// Tells a member they joined a blog, on both PC and mobile addresses; no notify parameters
		// are added, and errors are logged only.
		MemberDao mdao = null;
		HashMap params = null;
		BlogDao bdao = null;
		Blog bg = null;
		Member member = null;
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(blog_id);
			mdao = new MemberDao();
			member = mdao.getMember(member_id);
			// send mail to member
			params = new HashMap();
			params.put("blog", bg);
			params.put("nicname", member.getNicName());
			sendMail(
				member,
				params,
				"AddBlogMember.txt",
				"ブログ参加通知");
		} catch (Exception e) {
			log.error("sendAddBlogMemberNotice : ", e);
		}
	}

	/**
	 * 会員登録案内メールの送信
	 * 会員管理機能から→自分で登録→その登録のメールを送信する（＝登録手続きメール）
	 */
	public void memberRegistMail(String env_from){
		// Sends the registration guide to the given address as mobile mail only (type 2). A Member
		// object is created just to carry the address so sendMail can be reused; the link is the
		// service domain, the registration path and the raw address as the mbEmail value.
		String regist_url = null;
		try {
			Properties prop = PropertyManager.getProperties();
			String serverName = prop.getProperty("ib.service-domain");
			regist_url = serverName + "/mbuser/registMember.do?mbEmail=" + env_from;
			HashMap map = new HashMap();
			map.put("userEmail",env_from);
			map.put("registUrl",regist_url);
			Member member = new Member();
			member.setMbEmail(env_from);
			sendMail(member,map,"RegistUser.txt","登録手続き",2);
		}catch (Exception e) {
			log.error("memberRegistMail : Exception ",e);
		}
	}

	/** 
	 * テンプレートに差込を使って手紙を送る。 
	 * @param member 送信先メルアド
	 * @param params テンプレートと一緒に使う差込データ
	 * @param templateFile テンプレート
	 * @throws Exception 
	 */
	private void sendMail(
		Member member,
		HashMap params,
		String templateFile,
		String subject)
		throws Exception {
			// The short form always uses BOTH_MAIL.
			sendMail(member, params, templateFile, subject, BOTH_MAIL);
	}

	/** 
	 * テンプレートに差込を使って手紙を送る。 
	 * @param member 送信先メルアド
	 * @param params テンプレートと一緒に使う差込データ
	 * @param templateFile テンプレート
	 * @throws Exception 
	 */
	private void sendMail(
		Member member,
		HashMap params,
		String templateFile,
		String subject,
		int type)
		throws Exception {
		// serverName and servicename are written into the caller's map, so they stay there for
		// later sends with the same map. The subject becomes the service's mail prefix followed by
		// the given text.
		Service service = new CommonDao().getService();
		Properties prop = PropertyManager.getProperties();
		String serverName = prop.getProperty("ib.service-domain");
		params.put("serverName", serverName);
		params.put("servicename", service.getMailSubject());
		String preFix=  service.getMailSubject();
		subject = preFix+subject;
		String env_from = service.getMailFrom();
		// The From address comes from the Service row; if it cannot be parsed, AddressException
		// propagates to the calling method, which logs it.
		InternetAddressWrapper iaw_from 
			= new InternetAddressWrapper( env_from );
        MailService ms = new MailService();

		// webAppName and path are written into the shared map just before each send, so the PC
		// mail sees the pcuser values, and the mobile mail, sent second, overwrites them with
		// mbuser values. A null or blank address silently skips that send.
		if (type == BOTH_MAIL || type == PC_MAIL) {
			// tells the callee that the page is a PC page
			params.put("webAppName", "pcuser");
			params.put("path", "viewBlog.do");
			if (member.getPcEmail() != null && !member.getPcEmail().trim().equals("")){
					ms.send(templateFile, params, iaw_from, member.getPcEmail(), subject); 
			}
		}
		if (type == BOTH_MAIL || type == MB_MAIL) {
			// tells the callee that the page is a mobile page
			params.put("webAppName", "mbuser");
			params.put("path", "entryList.do");
			if (member.getMbEmail() != null && !member.getMbEmail().trim().equals("")){
					ms.send(templateFile, params, iaw_from, member.getMbEmail(), subject); 
			}
		}
	}

	/**
	   * 添付ファイル投稿完了通知
	   */
	public void sendAddEntry(
		int blog_id,
		int member_id,
		int type,
		boolean img_check,
		Service svc) {
		// Confirms a mail post to the poster on one address only: type 1 selects PC mail and any
		// other value mobile mail. When the image was over the limit, img_check and the configured
		// limit are added to the parameters.
		MemberDao mdao = null;
		Member member = null;
		HashMap params = null;

		BlogDao bdao = null;
		Blog bg = null;
		try {
			bdao = new BlogDao();
			bg = bdao.getBlog(blog_id);
			mdao = new MemberDao();
			member = mdao.getMember(member_id);
			// send mail to the posting member
			params = new HashMap();
			params.put("blog", bg);
			params.put("member", member);
			if (img_check) {
				log.debug("img_check : true");
				params.put("img_check", new Boolean(img_check));
				params.put("img_size", svc.getImageSize());
			}
			params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
			params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
			Properties prop = PropertyManager.getProperties();
			String serverName = prop.getProperty("ib.service-domain");
			String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
				+ Encoder.encode(bg.getBlogId().intValue());
			params.put("X-Cybozu-Notify-App-URL", blogurl);
			// The unique id is per blog, so confirmations for different entries on the same blog
			// share it.
			String uniqueStr = "AddEntry_" + bg.getBlogId().toString();
			params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
			String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
													+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
			params.put("X-Cybozu-Notify-Digest", md5(digest) );
			sendMail(member, params, "AddEntry.txt", "投稿完了", (type == 1) ? 1 : 2);
		} catch (Exception e) {
			log.error("sendAddEntry : ", e);
		}
	}

	/**
	  * プロフィール画像設定完了通知
	  */
	public void sendSetProfImage(int member_id, int type ) {
		// Confirms a profile image update on the PC address when type is 1, otherwise on the
		// mobile address.
		MemberDao mdao = null;
		Member member = null;
		HashMap params = null;

		try {
			mdao = new MemberDao();
			member = mdao.getMember(member_id);
			params = new HashMap();
			params.put("member", member);
			sendMail(member, params,
				"ProfileImage.txt", "プロフィール画像設定完了", (type == 1) ? 1 : 2);
		} catch (Exception e) {
			log.error("sendSetProfImage : ", e);
		}
	}

	/**
	  * メンバが新しいエントリーをポストした後のお知らせ
	  */
  public void sendSummaryMailsForEntry(){
		// Sends one digest per group of rows using a control break: rows pile up in entryList
		// until isBreak reports a new composite key, the gathered list goes to the previous
		// group's member, and the list is cleared. member is reassigned only after the send, which
		// is why a break mail reaches the previous group, not the new one.
		BlogDao blogDao=new BlogDao(); 
		try{
			//エントリー通知対象のメンバーとエントリーのリストを取得
			List memberEntryList=blogDao.getSummaryMailListForEntry();
			List entryList=new ArrayList();
			HashMap params = new HashMap();
			params.put("entryList",entryList);
			String breakKey=null; 
			Member member=null;
		  for(Iterator it=memberEntryList.iterator();it.hasNext();){
				MemberEntryCompo memberEntry=(MemberEntryCompo)it.next();
				//ブレークしなければリストに追加
				if(memberEntry.isBreak(breakKey)){ 
					// Break処理 メール送信＆エントリーリストクリア
					log.debug("entryListサイズ:"+entryList.size());
					// Only the first five entries go out, so a group of 8 yields 5; the map is
					// pointed at the shortened list before sending.
					entryList=shortenList(entryList);
					params.put("entryList",entryList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					// This branch reads index 0, so it needs at least one gathered row when
					// isBreak is true; the notify URL uses the first entry's blog.
					Entry en = (Entry) entryList.get(0);
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
						+ Encoder.encode(en.getBlogId().intValue());
					params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryMemberBlogEntry_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
					params.put("X-Cybozu-Notify-Digest", md5(digest) );

					sendMail( member,params,"SummaryMemberBlogEntry.txt","記事投稿サマリ");
					//リストをクリアする
					entryList.clear();
				}
				// nicname, blogTitle and blogId are overwritten on each row, so a group's mail
				// carries the values of its last row.
				member=memberEntry.getMember();
				Entry entry=memberEntry.getEntry();
				params.put("nicname",member.getNicName());
				params.put("blogTitle",entry.getBlogTitle());
				params.put("blogId", Encoder.encode(entry.getBlogId()));
				//HTMLタグを削除
				entry.setEntryBody( summarize(entry.getEntryBody()) );
				entryList.add(entry);
				breakKey=memberEntry.getCompositeKey();
			}
			//メールリストが0で無い場合、最終送信
			if(entryList.size()>0){
				log.debug("entryListサイズ:"+entryList.size());
				//リストのサイズは５以下にする
				entryList=shortenList(entryList);
				params.put("entryList",entryList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					Entry en = new Entry();
					// The loop leaves en at the last listed entry, so the final mail's URL uses
					// the last entry's blog, while break mails use the first.
					for (Iterator iter = entryList.iterator(); iter.hasNext();) {
						en = (Entry) iter.next();
                    	                 }
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
						+ Encoder.encode(en.getBlogId().intValue());
					params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryMemberBlogEntry_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
					params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail( member,params,"SummaryMemberBlogEntry.txt","記事投稿サマリ");
			}
    }catch (Exception e) {
			log.error("sendSummaryMails : ",e);
		}
  }
 	/**
	  * メンバがあたらしいコメントを投稿した後のお知らせ
	  */
  public void sendSummaryMailsForComment(){
		// Same control-break scheme as sendSummaryMailsForEntry over comment rows: the list holds
		// Comment objects whose text is summarized in place, and the notify URL comes from the
		// comment's blog id.
		BlogDao blogDao=new BlogDao(); 
		try{
			//今度は commentListを作成します
			//コメントを投稿したメンバーリストを保持
			List memberEntryList=blogDao.getSummaryMailListForComment();
			List commentList=new ArrayList();
			HashMap params = new HashMap();
			params.put("commentList",commentList);
			String breakKey=null;
			//メールアドレスをセットする
 			Member member=null;
		  for(Iterator it=memberEntryList.iterator();it.hasNext();){
				MemberEntryCompo memberEntry=(MemberEntryCompo)it.next();
				//ブレークしなければリストに追加
				if(memberEntry.isBreak(breakKey)){
					// Break処理 メール送信＆エントリーリストクリア
					log.debug("commentListサイズ:"+commentList.size());
					commentList=shortenList(commentList);
					params.put("commentList",commentList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					// Break mails take the first comment's blog for the URL and unique id.
					Comment en = (Comment) commentList.get(0);
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
						+ Encoder.encode(en.getBlogId().intValue());
					params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryMemberBlogComment_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
					params.put("X-Cybozu-Notify-Digest", md5(digest) );
					sendMail(member,params,"SummaryMemberBlogComment.txt","コメント投稿サマリ");
					//リストをクリアする
					commentList.clear();
				}
				member=memberEntry.getMember();
				Entry entry=memberEntry.getEntry();
				Comment comment=memberEntry.getComment();
				params.put("nicname",member.getNicName());
				params.put("blogTitle",entry.getBlogTitle());
				params.put("blogId", Encoder.encode(entry.getBlogId()));
				//CommentのHTMLタグを削除
				 comment.setComment( summarize(comment.getComment()) );
				commentList.add(comment);
				breakKey=memberEntry.getCompositeKey();
			}
			//メールリストが0で無い場合、最終送信
			if(commentList.size()>0){
				log.debug("commentListサイズ:"+commentList.size());
				//リストのサイズは５以下にする
				commentList=shortenList(commentList);
				params.put("commentList",commentList);
				params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
				params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
				Properties prop = PropertyManager.getProperties();
				String serverName = prop.getProperty("ib.service-domain");
				Comment com = new Comment();
				// The loop leaves com at the last comment, whose blog is used for the final mail.
				for (Iterator iter = commentList.iterator(); iter.hasNext();) {
					com = (Comment) iter.next();
                    }
				String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
                         + Encoder.encode(com.getBlogId().intValue());
				params.put("X-Cybozu-Notify-App-URL", blogurl);
				String uniqueStr = "SummaryMemberBlogComment_" + com.getBlogId().toString();
				params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
				String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
				params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(member,params,"SummaryMemberBlogComment.txt","コメント投稿サマリ");
			}
    }catch (Exception e) {
			log.error("sendSummaryMails : ",e);
		}
  }
	/**
	   * お気に入りブログの新しいエントリーをポストした後のお知らせ
		 */
  public void sendSummaryMailsForFavoriteEntry(){
		// Favorite-blog version of sendSummaryMailsForEntry: the rows come from the favorite-entry
		// query, with its own template, subject and unique-id prefix; break and final sends follow
		// the same rules.
		BlogDao blogDao=new BlogDao(); 
		try{
			//お気に入りブログのエントリー通知対象リストを取得
			List memberEntryList=blogDao.getSummaryMailListForFavoriteEntry();
			List entryList=new ArrayList();
			HashMap params = new HashMap();
			params.put("entryList",entryList);
			String breakKey=null;
 			Member member=null;
		  for(Iterator it=memberEntryList.iterator();it.hasNext();){
				MemberEntryCompo memberEntry=(MemberEntryCompo)it.next();
				//ブレークしなければリストに追加
				if(memberEntry.isBreak(breakKey)){
					// Break処理 メール送信＆エントリーリストクリア
					log.debug("entryListサイズ:"+entryList.size());
					entryList=shortenList(entryList);
					params.put("entryList",entryList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					Entry en = (Entry) entryList.get(0);
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
                                              + Encoder.encode(en.getBlogId().intValue());
                                      	params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryFavoriteBlogEntry_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
                                      	params.put("X-Cybozu-Notify-Digest", md5(digest) );

					sendMail( member,params,"SummaryFavoriteBlogEntry.txt","お気に入り記事投稿サマリ");
					//リストをクリアする
					entryList.clear();
				}
                                member=memberEntry.getMember();
                                Entry entry=memberEntry.getEntry();
				params.put("nicname",member.getNicName());
				params.put("blogTitle",entry.getBlogTitle());
			params.put("blogId", Encoder.encode(entry.getBlogId()));
                                //HTMLタグを削除
				entry.setEntryBody( summarize(entry.getEntryBody()) );
				entryList.add(entry);
				breakKey=memberEntry.getCompositeKey();
			}
			//メールリストが0で無い場合、最終送信
			if(entryList.size()>0){
				log.debug("entryListサイズ:"+entryList.size());
				//リストのサイズは５以下にする
				entryList=shortenList(entryList);
                                params.put("entryList",entryList);

					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					Entry en = new Entry();
					for (Iterator iter = entryList.iterator(); iter.hasNext();) {
						en = (Entry) iter.next();
                                                 }
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
                                              + Encoder.encode(en.getBlogId().intValue());
                                      	params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryFavoriteBlogEntry_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
                                      	params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail( member,params,"SummaryFavoriteBlogEntry.txt","お気に入り記事投稿サマリ");
			}
    	}catch (Exception e) {
			log.error("sendSummaryMails : ",e);
		}
  }
 	/**
	  * お気に入りブログにあたらしいコメントを投稿した後のお知らせ
	  */
  public void sendSummaryMailsForFavoriteComment(){
		// Favorite-blog version of sendSummaryMailsForComment, with its own query, template,
		// subject and unique-id prefix.
		BlogDao blogDao=new BlogDao(); 
		try{
			//今度は commentListを作成します
			//コメントを投稿したメンバーリストを保持
			List memberEntryList=blogDao.getSummaryMailListForFavoriteComment();
			List commentList=new ArrayList();
			HashMap params = new HashMap();
			params.put("commentList",commentList);
			String breakKey=null;
			//メールアドレスをセットする
 			Member member=null;
		  for(Iterator it=memberEntryList.iterator();it.hasNext();){
				MemberEntryCompo memberEntry=(MemberEntryCompo)it.next();
				//ブレークしなければリストに追加
				if(memberEntry.isBreak(breakKey)){
					// Break処理 メール送信＆エントリーリストクリア
					log.debug("A commentListサイズ:"+commentList.size());
					commentList=shortenList(commentList);
					params.put("commentList",commentList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					Comment en = (Comment) commentList.get(0);
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
						+ Encoder.encode(en.getBlogId().intValue());
					params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryFavoriteBlogComment_" + en.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
					params.put("X-Cybozu-Notify-Digest", md5(digest) );

					sendMail(member,params,"SummaryFavoriteBlogComment.txt","お気に入りコメント投稿サマリ");
					//リストをクリアする
					commentList.clear();
				}
				member=memberEntry.getMember();
				Entry entry=memberEntry.getEntry();
				Comment comment=memberEntry.getComment();
				params.put("nicname",member.getNicName());
				params.put("blogTitle",entry.getBlogTitle());
				params.put("blogId", Encoder.encode(entry.getBlogId()));
				//内容を短めにする．
				comment.setComment( summarize(comment.getComment()) );
				commentList.add(comment);
				breakKey=memberEntry.getCompositeKey();
			}
			//メールリストが0で無い場合、最終送信
			if(commentList.size()>0){
				log.debug("B commentListサイズ:"+commentList.size());
				//リストのサイズは５以下にする
				commentList=shortenList(commentList);
				params.put("commentList",commentList);
					params.put("X-Cybozu-Notify-App-Name", NOTIFY_APP_NAME);
					params.put("X-Cybozu-Notify-App-Ver", NOTIFY_APP_VER);
					Properties prop = PropertyManager.getProperties();
					String serverName = prop.getProperty("ib.service-domain");
					Comment com = new Comment();
					for (Iterator iter = commentList.iterator(); iter.hasNext();) {
                                                com = (Comment) iter.next();
                                                 }
					String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" 
                                                      + Encoder.encode(com.getBlogId().intValue());
                                              params.put("X-Cybozu-Notify-App-URL", blogurl);
					String uniqueStr = "SummaryFavoriteBlogComment_" + com.getBlogId().toString();
					params.put("X-Cybozu-Notify-App-UniqueID", uniqueStr );
					String digest = NOTIFY_APP_NAME + "-" + NOTIFY_APP_VER + "-" + blogurl
															+ "-" + uniqueStr + "-" + NOTIFY_SECRET;
                                              params.put("X-Cybozu-Notify-Digest", md5(digest) );
				sendMail(member,params,"SummaryFavoriteBlogComment.txt","お気に入りコメント投稿サマリ");
			}
    }catch (Exception e) {
			log.error("sendSummaryMails : ",e);
		}
  }
/**
 * 添付ファイルサイズのマップから 添付画像ファイルの容量を取得
 * @param hm ファイル名とサイズのマップ
 * @return int (byte)
 */
	private int getImageSize(HashMap hm) {
		// Returns the size of the first image key found in HashMap order, divided by 1.36844 and
		// truncated: 136844 gives 100000. Any further images are ignored, and a map with no .jpg,
		// .jpeg or .gif key gives 0.
		double magicNum = 1.36844;
		int size = 0;
		Iterator i = hm.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			if (key.endsWith(".jpg") || key.endsWith(".jpeg") || key.endsWith(".gif")) {
				size = ((Integer) hm.get(key)).intValue();
				return (int)((double) size / magicNum);
			}
		}
		return (int)((double) size / magicNum);
	}
	/**
	 * 添付ファイルが画像一枚のみかそれ以外を含むかを取得
	 * １.画像一枚のみ添付されている場合はアペンディングフラグをオンにしない
     * ２.画像以外の添付や２枚目以降の画像がある場合→アペンディングフラグをオンにする
	 */
	private boolean isAppendingMail(HashMap hm) {
		// Returns true if any key is not an image or a second image appears: {a.jpg} gives false,
		// {a.jpg, b.gif} true, {a.txt} true, and an empty map false.
		boolean app_flg = false;
		/** 画像を基本の保存先に保存を完了した時*/
		boolean chk = false;
		Iterator i = hm.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			if ((key.endsWith(".jpg") || key.endsWith(".jpeg") || key.endsWith(".gif")) && !chk) {
				// 画像の時は基本の場所に貯められる
				//chkがTrueの時は画像がすでに適切な場所に移動したことを持っています
				chk = true;
			} else {
				app_flg = true;
			}
		}
		return app_flg;
	}
/**
	 * メールリストを短くする
	 * @return list 先頭５件までのリスト
	 */
	private List shortenList(List a) {
		// subList returns a view backed by the caller's list, not a copy, so later changes to
		// either list show through the other; lists of five or fewer come back as the same object.
		if (a.size() > 5) {
			a = a.subList(0, 5);
		}
		return a;
	}
	private String summarize(String str) {	
		// Tags are removed before the cut, so markup never counts toward the 64 characters; a null
		// argument makes replaceAll throw NullPointerException.
		str = str.replaceAll(HTML_PATTERN, "");
		return StringUtil.elipsis(str, ELPS_LEN, ELPS_STR);
	}
	/**
	 * 添付ファイル名からディレクトリ部分を除いたファイル名を取得
	 */
	private static String attachmentName(String name) {
		// Whichever of / or \ comes last wins: "x/y\z.gif" gives "z.gif". With neither, idx is -1
		// and the whole name is returned.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}
/**
	 * 受信したメールの内容をログに出力し、添付ファイルを保存する
	 */
	public void mailTest(
		String rcpt_to,
		String env_from,
		String mail_str) {
		// Diagnostic intake: logs the address parts, the plain text and Encoder results for fixed
		// ids, then saves each attachment under ib.mail-test-path by its bare name. Nothing is
		// stored in the database.
		MailData md = null;
		HashMap hm = null;
		md = new MailData(rcpt_to, env_from, mail_str);
		log.debug("rcptTo : " + md.getRcptTo());
		log.debug(
			"rcptTo local part : "
				+ md.getRcptToLocalPart());
		log.debug("envFrom : " + md.getEnvFrom());
		log.debug(
			"envFrom local part : "
				+ md.getEnvFromLocalPart());
		log.debug("Text/Plain : " + md.getTextPlain());
		hm = md.getAppData();
		log.debug(
			"appending file : " + String.valueOf(hm.size()));
		log.debug(
			"Encode blog_id = 8 : " + Encoder.encode(8));
		log.debug(
			"Decode blog_id = ueC.4Z2W1.c8 : "
				+ String.valueOf(Encoder.decode("ueC.4Z2W1.c8")));
		log.debug(
			"Encode blog_id = 9 : " + Encoder.encode(9));
		log.debug(
			"Encode blog_id = 10 : " + Encoder.encode(10));
		log.debug(
			"Encode blog_id = 11 : " + Encoder.encode(11));
		log.debug(
			"Encode blog_id = 12 : " + Encoder.encode(12));
		log.debug(
			"Encode blog_id = 13 : " + Encoder.encode(13));

		log.debug(
			"Encode id = 100 : " + Encoder.encode(100));

		try {
			String file_name = null;

			String test_path = PropertyManager.getProperties().getProperty("ib.mail-test-path");
			Iterator i = hm.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				File dir = null;
				File f = null;
				InputStream is = null;

				OutputStream os = null;
				int c = 0;
				dir = new File(test_path);

				if (!dir.isDirectory()) {
					log.debug("create dir : " + test_path);
					dir.mkdirs();
				}

				// Unlike setBlogEntry, the name is not passed through hanToZen before the
				// directory part is dropped.
				file_name = test_path + "/" + attachmentName(key);
				f = new File(file_name);
				os =
					new BufferedOutputStream(new FileOutputStream(f));
				is = (InputStream) hm.get(key);
				while ((c = is.read()) != -1) {
					os.write(c);
				}
				os.close();

				log.debug("FileName : " + key);
				log.debug(
					"FileSize : "
						+ String.valueOf((int)new File(file_name).length()));
			}
		} catch (IOException e) {
			log.error(e);
			throw new EJBException(e);
		} catch (Exception e2) {
			log.error(e2);
			throw new EJBException(e2);
		}
	}

	/**
	   * 動作確認用メソッド
	   * @return String
	   */
	public String test() {
		return "MailManager OK";
	}
	    static public String md5(String data) throws Exception {
        // getBytes uses the platform default charset, so non-ASCII input can hash differently on
        // hosts with different defaults.
        byte[] bytes = data.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer ret = new StringBuffer(32); 
        for (int i=0; i<digest.length; i++) { 
            // Each signed byte is shifted into 0..255 and padded to two hex digits: byte -1 gives
            // 255, written "ff", and byte 10 gives "0a". The 16 MD5 bytes therefore always give 32
            // lowercase characters.
            int d = digest[i]; if(d<0) d += 256; if(d<16) ret.append("0"); 
            ret.append(Integer.toString(d,16)); 
        } 
        return ret.toString(); 
    }

    /**
     * サムネイルとアイコン画像を作成する。
     */
    private void uploadMemberImage( Member member ) throws ImageSizeException {
        // Makes a 130-pixel-wide thumbnail and a 50-pixel-wide icon from the saved profile
        // picture, each in its own subfolder under the same file name; any failure becomes
        // EJBException.
        try {
            Properties props = PropertyManager.getProperties();
            String imgDir = props.getProperty( "ib.member-img-path" );

            String imgName  = Encoder.encode( member.getMemberId().intValue() ) + ".jpg";

            // THUMBNAIL
            File thumbnaildir = new File( imgDir + "/" + "thumbnail" );
            // mkdir creates only one level, which is enough because setProfileImage has already
            // created the image folder.
            if ( !thumbnaildir.exists() ) thumbnaildir.mkdir();
			makeThumbnailJPG(
			imgDir + "/" + imgName,
			imgDir + "/" + "thumbnail" + "/" + imgName , 130);
			

            // ICON
            File icondir = new File( imgDir + "/" + "icon" );
            if ( !icondir.exists() ) icondir.mkdir();
			makeThumbnailJPG(
			imgDir + "/" + imgName,
			imgDir + "/" + "icon" + "/" + imgName , 50);
         } catch ( Exception e ) {
            log.error( "uploadMemberImage Exception: ", e );
            throw new EJBException( e );
        }
    }

    /**
     * サービスデータを格納したBeanの取得
     */
    private Service getService(){
        // Wraps the DAO lookup so a failure reaches the caller as an unchecked EJBException.
        Service s = null;
        CommonDao cd = new CommonDao();
        try {
	    	s = cd.getService();
	    } catch (Exception e) {
		log.error("getService : ", e);
	    	throw new EJBException(e);
	    }
	    return s;
    }

	/**
	 * データをパスにファイルとして保存するメソッド
	 * @param data
	 * @param dataDir
	 * @param fileName
	 */
    private void uploadFile( byte[] data, String dataDir, String fileName ) {
        // Copies the byte array to dataDir/fileName in 8 KiB chunks, creating missing folders
        // first; an existing file is overwritten.
        try {
			File dir = new File( dataDir );
			if ( ! dir.exists() ) {
				dir.mkdirs();
			}

			ByteArrayInputStream bais = new ByteArrayInputStream( data );
			BufferedInputStream bis = new BufferedInputStream( bais );
			FileOutputStream fos = new FileOutputStream( dataDir + "/" + fileName );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			byte[] buffer = new byte[8 * 1024];
			int i = 0;
			while( ( i = bis.read( buffer, 0, buffer.length ) ) != -1 ) {
				bos.write( buffer, 0, i );
			}

			bis.close();
			bos.close();

		} catch( Exception e ) {
		    log.error( "uploadFile Exception: ", e );
            throw new EJBException( e );
		}
    }
	private void makeThumbnailJPG(String target,String to,int wid) throws IOException{
	File orgImageFile = new File(target);
	// ImageIO.read returns null when no reader handles the file, and the getWidth call below then
	// throws, which uploadMemberImage turns into EJBException.
	java.awt.image.BufferedImage orgImage = ImageIO.read( orgImageFile );
	int width = wid;
        // The height keeps the aspect ratio: a 400x300 source with wid 130 gives 130/400*300 =
        // 97.5, truncated to 97.
        int height =(int) ((double) width / (double) orgImage.getWidth() * (double) orgImage.getHeight());
	int imageType = orgImage.getType();
	// The BufferedImage constructor does not accept TYPE_CUSTOM, so such images are drawn into a
	// TYPE_INT_RGB target instead.
	if (imageType == java.awt.image.BufferedImage.TYPE_CUSTOM) {
		imageType = java.awt.image.BufferedImage.TYPE_INT_RGB;
	}
	java.awt.image.BufferedImage resizeImage
		= new java.awt.image.BufferedImage(width, height, imageType);
        java.awt.image.AffineTransformOp ato = null;
	        ato = new java.awt.image.AffineTransformOp(
        	java.awt.geom.AffineTransform.getScaleInstance(
		(double)width/(double)orgImage.getWidth(),
		(double)height/(double)orgImage.getHeight()), null);
        ato.filter(orgImage, resizeImage);
			// Only sources wider than wid are written scaled, at JPEG quality 1.0; narrower or
			// equal sources are written unscaled, so images are never enlarged.
			if (orgImage.getWidth() > wid) {
			ImageOutputStream  imageStream = 
			ImageIO.createImageOutputStream(new File(to));
           	ImageWriter writer = null;
      	    Iterator it = ImageIO.getImageWritersByFormatName("jpg");
            // Takes the first registered jpg writer; the stream is flushed before the writer is
            // disposed and the stream closed.
            writer = (ImageWriter) it.next();
	    	writer.setOutput(imageStream);
	    	JPEGImageWriteParam jpgWriter = new JPEGImageWriteParam(null);
	    	jpgWriter.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
	    	jpgWriter.setCompressionQuality(1);
		    writer.write(null, new IIOImage(resizeImage, null, null), jpgWriter);
            imageStream.flush();
            writer.dispose();
	    	imageStream.close();		
		}else{
	    ImageIO.write( orgImage, "jpg", new File( to ));
		}
	}
}
