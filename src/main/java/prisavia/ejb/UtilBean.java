/*
 * Stateless session bean that records incoming trackbacks, sends outgoing ones, builds RSS feed
 * objects, checks licenses and rebuilds the full-text search index. sendTrackback POSTs a
 * form-encoded excerpt of an entry to a remote URL, reads the numeric code in the XML reply's
 * "error" element, and repeats the request as a GET when that code is not 0. The five RSS methods
 * share one pattern: read the service domain from PropertyManager, fetch rows from a DAO, fill the
 * channel, then add one BlogEntryItemRss per row with dates written as
 * "yyyy-MM-ddTHH:mm:ss+09:00". indexEntries opens a fresh Lucene index through getIndexWriter and
 * adds one document per entry, each built by createDocument. Failures are logged and rethrown as
 * EJBException so the container can roll back.
 */
package prisavia.ejb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import prisavia.data.Blog;
import prisavia.data.BlogEntryItemRss;
import prisavia.data.BlogEntryRss;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.MyComment;
import prisavia.data.Trackback;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.BlogListDao;
import prisavia.exception.AuthorizationException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.license.LicenseException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.Encoder;
import prisavia.util.PrisaviaDefine;
import prisavia.util.PropertyManager;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @ejb.bean
 *    name = "Util"
 *    type = "Stateless"
 *    view-type = "remote"
 */
public class UtilBean implements javax.ejb.SessionBean , PrisaviaDefine {

	/**
	 * Fixed version id for the serialized bean class.
	 */
	private final static long serialVersionUID = 1L;
	/**
	 * Shared log4j category that every method writes its debug and error messages to.
	 */
	private final static Category log = Category.getInstance(UtilBean.class);
	/**
	 * Context handed in by the container; checkLicense uses it to mark the current transaction for
	 * rollback.
	 */
	private SessionContext sc = null;

	/**
	 * The container calls this before any business method, so sc is set by the time checkLicense
	 * runs.
	 */
	public void setSessionContext(SessionContext ctx) {
		this.sc = ctx;
	}

	/**
	 * The bean keeps no per-client state, so activation, passivation and removal have nothing to
	 * save or release.
	 */
	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * @ejb.interface-method
	 */
	public void ejbCreate() {
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type = "Required"
	 */
	public void setTrackback(Trackback tb) {
		// Stores a received trackback; it always gets status id 1 before it is written, whatever
		// status the caller set.
		BlogDao dao = null;

		try {
			dao = new BlogDao();
			tb.setTrackbackStatusId(new Integer(1));
			dao.addTrackBack(tb);
		} catch (Exception e) {
			log.error("setTrackback error : ", e);
			// Wrapping as EJBException makes the container roll back the Required transaction
			// instead of keeping a partial write.
			throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public int sendTrackback(int entry_id, String tbUrl) {
		// result_str holds the text of the last "error" element in the reply and is parsed as an
		// int once the reply has been read.
		int result = 0;
		String result_str = null;
		Properties prop = null;
		Entry entry = null;
		BlogDao blogDao = null;
		Document doc = null;
		String params = null;
		String service_domain = null;
		int body_size = 0;
		String url = null;
		URL tburl = null;
		InputStream is = null;
		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder builder = null;
		Element el = null;
		NodeList nlist = null;

		blogDao = new BlogDao();
		try {
			// The entry supplies the title, body, id and blog name sent in the trackback
			// parameters.
			entry = blogDao.getEntry(entry_id);
			/* 本文の抜粋の長さを制限する */
			body_size = entry.getEntryBody().length();
			// Bodies longer than 128 characters are cut to a 127-character excerpt; a body of 300
			// characters sends its first 127, and a body of exactly 128 is sent whole.
			if (body_size > 128)
				body_size = 127;

			// The service domain becomes the host of the permalink sent as the "url" parameter.
			prop = PropertyManager.getProperties();
			service_domain = prop.getProperty("ib.service-domain");

			String entryTitle = entry.getEntryTitle();
			// An empty or null title is sent as "No Title", so the title parameter is never blank.
			if (StringUtils.isEmpty(entryTitle)) entryTitle = "No Title";
			// Each value is URL-encoded as UTF-8; the encoded entry id is appended after the
			// encoded permalink prefix, so it is not URL-encoded again.
			params = "title=" + URLEncoder.encode(entryTitle, "UTF-8") +
							 "&excerpt=" + URLEncoder.encode(entry.getEntryBody().substring(0, body_size), "UTF-8") +
							 "&url=" + URLEncoder.encode("http://" + service_domain + "/pcuser/viewEntry.do?entryId=", "UTF-8") +
							 Encoder.encode(entry.getEntryId().intValue()) +
							 "&blog_name=" + URLEncoder.encode(entry.getBlogTitle(), "UTF-8");

			/* インスタンスを生成 */
			tburl = new URL(tbUrl);
			// The same params string is reused by the GET retry below, so it must be complete
			// before the connection is made.
			HttpURLConnection conn = (HttpURLConnection) tburl.openConnection();
			/* 出力を許可する(POSTで送信) */
			conn.setDoOutput(true);
			/* メソッドをPOSTに設定 */
			conn.setRequestMethod("POST");
			/* Content-Typeを設定 */
			conn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded; charset=utf-8");

			/* コネクション接続先のOutputStreamを生成 */
			DataOutputStream dos =
			new DataOutputStream(
			new BufferedOutputStream(conn.getOutputStream()));
			/* Bodyを記述 */

			dos.writeUTF("&" + params);

			/* バッファをフラッシュ */
			dos.flush();

			/* 終了処理 */
			dos.close();

			/* レスポンスを受け取るためにInputStreamを生成する */
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			/* XMLをパースする */
			dbfactory = DocumentBuilderFactory.newInstance();
			/* 外部エンティティを解決しない */
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Together with the previous feature and the next two lines, this keeps the parser
			// from fetching external entities or DTDs named in the remote reply.
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbfactory.setExpandEntityReferences(false);
			// The builder is kept in a method-level variable because the GET retry parses with the
			// same configured builder.
			builder = dbfactory.newDocumentBuilder();
			// Parsing reads the whole response body before the stream is closed and the connection
			// dropped.
			doc = builder.parse(bis);

			/* 終了処理を記述*/
			bis.close();
			// The connection is released only after the reply has been fully parsed.
			conn.disconnect();
			/* ドキュメントエレメント */
			el = doc.getDocumentElement();
			/* タグ名errorを取得 */
			nlist = el.getElementsByTagName("error");
			// When the reply holds several "error" elements, each one overwrites result_str, so
			// the last value wins.
			for (int i = 0; i < nlist.getLength(); i++) {
                Element element = (Element) nlist.item(i);
                result_str = element.getFirstChild().getNodeValue();
				log.debug("error : " + result_str);
            }
			// Only the first "message" element is read, and only for the debug log; it does not
			// affect the result.
			NodeList messages = el.getElementsByTagName("message");
			Element element = (Element)messages.item(0);
			if (element != null){
				log.debug("message: " + element.getFirstChild().getNodeValue());
			}

		}catch (Exception e) {
			// Any network, encoding or parse failure ends the call here, and the GET retry is not
			// attempted.
			log.error("sendTrackback error : ", e);
			throw new EJBException(e);
		}
		// A reply of "<error>0</error>" gives 0 and returns at once; any other number triggers the
		// GET retry.
		result = Integer.parseInt(result_str);
		if (result == 0)
		{
			return result;
		}
		else
		{
			/* POSTで失敗した場合はGETで再送する */
			try {
				url = tbUrl + "?" + params;
				log.debug("send url : " + url);
				/* URLからXMLを読み込み */
				doc = builder.parse(url);
				/* ドキュメントエレメント */
				el = doc.getDocumentElement();
				/* タグ名errorを取得 */
				nlist = el.getElementsByTagName("error");
				// The GET reply is read the same way as the POST reply, so the last "error" value
				// again decides the result.
				for (int i = 0; i < nlist.getLength(); i++) {
                	Element element = (Element) nlist.item(i);
	                result_str = element.getFirstChild().getNodeValue();
					log.debug("error : " + result_str);
                }
				NodeList messages = el.getElementsByTagName("message");
				Element element = (Element)messages.item(0);
				if (element != null){
					log.debug("message: " + element.getFirstChild().getNodeValue());
				}
			}catch (Exception e) {
				log.error("sendTrackback error : ", e);
				throw new EJBException(e);
			}
			// The code from the GET attempt is returned as is, even when it is not 0.
			result = Integer.parseInt(result_str);
			return result;
		}
	}

	/**
	* @ejb.interface-method
	* @ejb.transaction type = "Required"
	*/
	public BlogEntryRss getBlogEntryRss(String enc_blog_id) throws InvalidParameterException, AuthorizationException {
		// Builds the entry feed for one blog from its encoded id, holding at most 20 of its public
		// entries.
		BlogEntryRss ber = null;
		BlogEntryItemRss beir = null;
		Blog blog = null;
		Entry entry = null;
		List list = null;
		List items = null;
		BlogDao bd = null;
		BlogListDao bld = null;
		String serviceDomain = null;
		Properties prop = null;
		int blog_id = 0;
		// cal is read once, so the channel date is the time at which the feed was built.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		try {
			// The blog id arrives encoded and is decoded before any lookup; a decode failure
			// surfaces as EJBException.
			blog_id = Encoder.decode(enc_blog_id);
			prop = PropertyManager.getProperties();
			serviceDomain = prop.getProperty("ib.service-domain");
			bd = new BlogDao();
			blog = bd.getBlog(blog_id);
			bld = new BlogListDao();
			// The list is fetched before the visibility check below, so a DAO failure raises
			// EJBException even for a blog that is hidden.
			list = bld.getPublicEntryRSSList(blog_id, 0, 20);
			log.debug("list size : " + String.valueOf(list.size()));
		} catch (Exception e) {
			log.error("getBlogEntryRss : ", e);
			throw new EJBException(e);
		}

		// Only an existing blog whose public status id is 1 gets a feed; a missing or non-public
		// blog raises InvalidParameterException.
		if(blog == null || blog.getPublicStatusId().intValue() != 1){
			/* ブログが存在しないか非公開 */
			log.error("blog not found, is private or needs authorization.");

			throw new InvalidParameterException();
		}
			// The channel link is the blog's page URL built from the still-encoded id, so it
			// matches the id the caller passed in.
			ber = new BlogEntryRss();
			ber.setChannelAbout("http://" + serviceDomain + "/pcuser/viewBlog.do?blogId=" + enc_blog_id);
			ber.setChannelTitle(blog.getTitle());
			ber.setChannelLink(ber.getChannelAbout());
			ber.setChannelDescription(blog.getDetail());
			ber.setChannelCreator(blog.getNicName());
			ber.setChannelGeneratorAgent("http://" + serviceDomain + "/pcuser/top.do");
			// The date and time are formatted separately and joined with "T" plus the fixed suffix
			// "+09:00"; that suffix is added as text and is not taken from the time zone of cal.
			ber.setChannelDate(sdf1.format(cal.getTime()) + "T" + sdf2.format(cal.getTime()) + "+09:00");
			items = new ArrayList();
			for(int i=0; i < list.size(); i++){
				Calendar itemCal = Calendar.getInstance();
				beir = new BlogEntryItemRss();
				entry = (Entry)list.get(i);
				beir.setItemAbout("http://" + serviceDomain + "/pcuser/viewEntry.do?entryId=" + Encoder.encode(entry.getEntryId().intValue()));
				beir.setItemLink(beir.getItemAbout());
				// Entries whose getBlogRead is false still appear in the feed, but only as a
				// placeholder title, creator and date, with no body, subject or trackback URL.
				if (entry.getBlogRead()) {
					beir.setItemTitle(entry.getEntryTitle());
					// A body longer than 110 characters becomes its first 111 characters plus
					// "..."; a 200-character body gives 111 characters and the ellipsis, and a
					// 110-character body is kept whole.
					if (entry.getEntryBody().length() > 110) {
						beir.setItemDescription(entry.getEntryBody().substring(0, 111) + "...");
					} else {
						beir.setItemDescription(entry.getEntryBody());
					}
					// The encoded item always carries the full body, while the description holds
					// only the shortened form.
					beir.setItemEncoded(entry.getEntryBody());
					beir.setItemSubject(blog.getTitle());
					beir.setItemCreator(entry.getNicName());
					itemCal.setTimeInMillis(entry.getDispDate().getTime());
					beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
					// The trackback URL uses the encoded entry id, the same form that the entry
					// links above use.
					beir.setItemTrackback("http://" + serviceDomain + "/util/tb/" + Encoder.encode(entry.getEntryId().intValue()));
				} else {
					beir.setItemTitle("非公開記事");
					beir.setItemCreator("非公開");
					itemCal.setTimeInMillis(entry.getDispDate().getTime());
					beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
				}
				items.add(beir);
			}
			ber.setItems(items);

			return ber;
	}
	/**
	* @ejb.interface-method
	* @ejb.transaction type = "Required"
	*/
	public BlogEntryRss getNewEntryRss(int member_id, int start, int limit) throws InvalidParameterException{
		// Builds the site-wide new-entry feed; unlike the per-blog feed, it checks no public
		// status, and every row gets full content.
		BlogEntryRss ber = null;
		BlogEntryItemRss beir = null;
		Entry entry = null;
		List list = null;
		List items = null;
		BlogListDao bld = null;
		String serviceDomain = null;
		Properties prop = null;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		try {
			prop = PropertyManager.getProperties();
			serviceDomain = prop.getProperty("ib.service-domain");
			bld = new BlogListDao();
			// member_id, start and limit are passed straight to the DAO, which decides which rows
			// and how many come back.
			list = bld.getNewEntryList(member_id, start, limit);
			log.debug("list size : " + String.valueOf(list.size()));
		} catch (Exception e) {
			log.error("getNewEntryRss : ", e);
			throw new EJBException(e);
		}


			ber = new BlogEntryRss();
			ber.setChannelAbout("http://" + serviceDomain + "/util/newEntryRss.do");
			ber.setChannelTitle("新着記事");
			ber.setChannelLink("http://" + serviceDomain + "/pcuser/listNewEntry.do");
			ber.setChannelDescription("新着記事");
			ber.setChannelGeneratorAgent("http://" + serviceDomain + "/pcuser/top.do");
			ber.setChannelDate(sdf1.format(cal.getTime()) + "T" + sdf2.format(cal.getTime()) + "+09:00");
			items = new ArrayList();
			for(int i=0; i < list.size(); i++){
				Calendar itemCal = Calendar.getInstance();
				beir = new BlogEntryItemRss();
				entry = (Entry)list.get(i);
				beir.setItemAbout("http://" + serviceDomain + "/pcuser/viewEntry.do?entryId=" + Encoder.encode(entry.getEntryId().intValue()));
				beir.setItemLink(beir.getItemAbout());
				// Every field is filled for each row, with the subject taken from the entry's own
				// blog title because the rows may come from many blogs.
				beir.setItemTitle(entry.getEntryTitle());
				// Uses the same 110/111-character shortening rule as the other feeds.
				if (entry.getEntryBody().length() > 110) {
					beir.setItemDescription(entry.getEntryBody().substring(0, 111) + "...");
				} else {
					beir.setItemDescription(entry.getEntryBody());
				}
				beir.setItemEncoded(entry.getEntryBody());
				beir.setItemSubject(entry.getBlogTitle());
				beir.setItemCreator(entry.getNicName());
				itemCal.setTimeInMillis(entry.getDispDate().getTime());
				beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
				beir.setItemTrackback("http://" + serviceDomain + "/util/tb/" + Encoder.encode(entry.getEntryId().intValue()));
				items.add(beir);
			}
			ber.setItems(items);

			return ber;
	}


	/**
	* @ejb.interface-method
	* @ejb.transaction type = "Required"
	*/
	public BlogEntryRss getNewCommentRss(int member_id, int start, int limit) throws InvalidParameterException{
		// Builds the site-wide new-comment feed; each item points at a comment anchor inside its
		// entry's page.
		BlogEntryRss ber = null;
		BlogEntryItemRss beir = null;
		MyComment entry = null;
		List list = null;
		List items = null;
		BlogDao bd = null;
		String serviceDomain = null;
		Properties prop = null;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		try {
			prop = PropertyManager.getProperties();
			serviceDomain = prop.getProperty("ib.service-domain");
			bd = new BlogDao();
			// The rows are MyComment objects; the cast in the loop depends on the DAO returning
			// that type.
			list = bd.getNewCommentListForPortal(member_id, start, limit);
			log.debug("list size : " + String.valueOf(list.size()));
		} catch (Exception e) {
			log.error("getNewCommentRss : ", e);
			throw new EJBException(e);
		}


			ber = new BlogEntryRss();
			ber.setChannelAbout("http://" + serviceDomain + "/util/newCommentRss.do");
			ber.setChannelTitle("新着コメント");
			ber.setChannelLink("http://" + serviceDomain + "/pcuser/listNewComment.do");
			ber.setChannelDescription("新着コメント");
			ber.setChannelGeneratorAgent("http://" + serviceDomain + "/pcuser/top.do");
			ber.setChannelDate(sdf1.format(cal.getTime()) + "T" + sdf2.format(cal.getTime()) + "+09:00");
			items = new ArrayList();
			for(int i=0; i < list.size(); i++){
				Calendar itemCal = Calendar.getInstance();
				beir = new BlogEntryItemRss();
				entry = (MyComment)list.get(i);
				// The fragment "#_" plus the encoded comment id lets the link land on the comment
				// itself within the entry page.
				beir.setItemAbout("http://" + serviceDomain + "/pcuser/viewEntry.do?entryId=" + Encoder.encode(entry.getEntryId().intValue()) + "#_" + Encoder.encode(entry.getCommentId().intValue()));
				beir.setItemLink(beir.getItemAbout());
				beir.setItemTitle(entry.getEntryTitle() + "へのコメント");
				// The comment text is shortened with the same rule as entry bodies: more than 110
				// characters gives the first 111 plus "...".
				if (entry.getComment().length() > 110) {
					beir.setItemDescription(entry.getComment().substring(0, 111) + "...");
				} else {
					beir.setItemDescription(entry.getComment());
				}
				beir.setItemEncoded(entry.getComment());
				beir.setItemSubject(entry.getBlogTitle());
				beir.setItemCreator(entry.getMemberName());
				// Comment items are dated by their registration date, not by a display date.
				itemCal.setTimeInMillis(entry.getRegistDate().getTime());
				beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
				// The trackback URL points at the entry, not at the comment.
				beir.setItemTrackback("http://" + serviceDomain + "/util/tb/" + Encoder.encode(entry.getEntryId().intValue()));
				items.add(beir);
			}
			ber.setItems(items);

			return ber;
	}


	/**
	* @ejb.interface-method
	* @ejb.transaction type = "Required"
	*/
	public BlogEntryRss getBlogCommentRss(String enc_blog_id) throws InvalidParameterException, AuthorizationException {
		// Builds the comment feed for one blog, with the same decode, visibility and 20-row limit
		// as the per-blog entry feed.
		BlogEntryRss ber = null;
		BlogEntryItemRss beir = null;
		Blog blog = null;
		Comment entry = null;
		List list = null;
		List items = null;
		BlogDao bd = null;
		String serviceDomain = null;
		Properties prop = null;
		int blog_id = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		try {
			blog_id = Encoder.decode(enc_blog_id);
			prop = PropertyManager.getProperties();
			serviceDomain = prop.getProperty("ib.service-domain");
			bd = new BlogDao();
			blog = bd.getBlog(blog_id);
			// The comment rows come from BlogDao rather than BlogListDao, fetched from offset 0
			// with a limit of 20.
			list = bd.getNewCommentRSSList(blog_id, 0, 20);
			log.debug("list size : " + String.valueOf(list.size()));
		} catch (Exception e) {
			log.error("getBlogCommentRss : ", e);
			throw new EJBException(e);
		}

		// A missing blog, or one whose public status id is not 1, gets no feed.
		if(blog == null || blog.getPublicStatusId().intValue() != 1){
			/* ブログが存在しないか非公開 */
			log.error("blog not found, is private or needs authorization.");

			throw new InvalidParameterException();
		}
			ber = new BlogEntryRss();
			ber.setChannelAbout("http://" + serviceDomain + "/pcuser/viewBlog.do?blogId=" + enc_blog_id);
			// The channel title is the blog title with "コメント" appended, so it can be told apart
			// from the entry feed of the same blog.
			ber.setChannelTitle(blog.getTitle() + "コメント");
			ber.setChannelLink(ber.getChannelAbout());
			ber.setChannelDescription(blog.getDetail());
			ber.setChannelCreator(blog.getNicName());
			ber.setChannelGeneratorAgent("http://" + serviceDomain + "/pcuser/top.do");
			ber.setChannelDate(sdf1.format(cal.getTime()) + "T" + sdf2.format(cal.getTime()) + "+09:00");
			items = new ArrayList();
			for(int i=0; i < list.size(); i++){
				Calendar itemCal = Calendar.getInstance();
				beir = new BlogEntryItemRss();
				entry = (Comment)list.get(i);
				beir.setItemAbout("http://" + serviceDomain + "/pcuser/viewEntry.do?entryId=" + Encoder.encode(entry.getEntryId().intValue()) + "#_" + Encoder.encode(entry.getCommentId().intValue()));
				beir.setItemLink(beir.getItemAbout());
				// Comments whose getBlogRead is false become placeholder items with a fixed title,
				// creator and date only.
				if (entry.getBlogRead()) {
					beir.setItemTitle(entry.getEntryTitle() + "へのコメント");
					if (entry.getComment().length() > 110) {
						beir.setItemDescription(entry.getComment().substring(0, 111) + "...");
					} else {
						beir.setItemDescription(entry.getComment());
					}
					beir.setItemEncoded(entry.getComment());
					beir.setItemSubject(blog.getTitle());
					// The creator here is the comment writer's name, not the blog owner's
					// nickname.
					beir.setItemCreator(entry.getWriterName());
					itemCal.setTimeInMillis(entry.getRegistDate().getTime());
					beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
					beir.setItemTrackback("http://" + serviceDomain + "/util/tb/" + Encoder.encode(entry.getEntryId().intValue()));
				} else {
					beir.setItemTitle("非公開コメント");
					beir.setItemCreator("非公開");
					itemCal.setTimeInMillis(entry.getRegistDate().getTime());
					beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
				}

				items.add(beir);
			}
			ber.setItems(items);

			return ber;

	}


	/**
	* @ejb.interface-method
	* @ejb.transaction type = "Required"
	*/
	public BlogEntryRss getRatingEntryRss(int member_id, int start, int limit) throws InvalidParameterException{
		// Builds the rated-entries feed; its layout matches the new-entry feed, and only the DAO
		// query and channel text differ.
		BlogEntryRss ber = null;
		BlogEntryItemRss beir = null;
		Entry entry = null;
		List list = null;
		List items = null;
		BlogListDao bld = null;
		String serviceDomain = null;
		Properties prop = null;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		try {
			prop = PropertyManager.getProperties();
			serviceDomain = prop.getProperty("ib.service-domain");
			bld = new BlogListDao();
			// The DAO decides what counts as a rated entry; this method only formats the rows it
			// returns.
			list = bld.getRatingEntryRSSList(member_id, start, limit);
			log.debug("list size : " + String.valueOf(list.size()));
		} catch (Exception e) {
			log.error("getRatingEntryRss : ", e);
			throw new EJBException(e);
		}


			ber = new BlogEntryRss();
			ber.setChannelAbout("http://" + serviceDomain + "/util/ratingEntryRss.do");
			ber.setChannelTitle("新着Good!/共感!記事");
			ber.setChannelLink("http://" + serviceDomain + "/pcuser/listRatingEntry.do");
			ber.setChannelDescription("新着Good!/共感!記事");
			ber.setChannelGeneratorAgent("http://" + serviceDomain + "/pcuser/top.do");
			ber.setChannelDate(sdf1.format(cal.getTime()) + "T" + sdf2.format(cal.getTime()) + "+09:00");
			items = new ArrayList();
			for(int i=0; i < list.size(); i++){
				Calendar itemCal = Calendar.getInstance();
				beir = new BlogEntryItemRss();
				entry = (Entry)list.get(i);
				beir.setItemAbout("http://" + serviceDomain + "/pcuser/viewEntry.do?entryId=" + Encoder.encode(entry.getEntryId().intValue()));
				beir.setItemLink(beir.getItemAbout());
				beir.setItemTitle(entry.getEntryTitle());
				if (entry.getEntryBody().length() > 110) {
					beir.setItemDescription(entry.getEntryBody().substring(0, 111) + "...");
				} else {
					beir.setItemDescription(entry.getEntryBody());
				}
				beir.setItemEncoded(entry.getEntryBody());
				// Rows may span several blogs, so each item's subject comes from its own entry.
				beir.setItemSubject(entry.getBlogTitle());
				beir.setItemCreator(entry.getNicName());
				itemCal.setTimeInMillis(entry.getDispDate().getTime());
				beir.setItemDate(sdf1.format(itemCal.getTime()) + "T" + sdf2.format(itemCal.getTime()) + "+09:00");
				beir.setItemTrackback("http://" + serviceDomain + "/util/tb/" + Encoder.encode(entry.getEntryId().intValue()));
				items.add(beir);
			}
			ber.setItems(items);

			return ber;
	}


    /**
	 * @ejb.interface-method
	 */
	public void checkLicense(License license, LicenseCriteria licenseCriteria)
			throws LicenseExpiredException,
			LicenseUserLimitExceededException {
		// The criteria object does the actual check; this method only turns each failure into a
		// rollback and an exception the caller can act on.
		try {
			licenseCriteria.checkLicense(license);
		} catch (LicenseExpiredException e) {
			// Both specific license failures mark the transaction rollback-only before they are
			// rethrown, so they reach the caller with their own type.
			sc.setRollbackOnly();
			throw e;
		} catch (LicenseUserLimitExceededException e) {
			sc.setRollbackOnly();
			throw e;
		} catch (LicenseException e) {
			// Any other license failure also rolls back, but is reported as a generic EJBException
			// without its cause.
			sc.setRollbackOnly();
			throw new EJBException("Unexpected error occured in checkLicense!");
		}
	}


    /**
	 * @ejb.interface-method
	 */
    public void indexEntries(){
        // Rebuilds the whole search index from scratch; the writer created below replaces any
        // index already at the configured path.
        BlogListDao blogListDao = new BlogListDao();
        // The writer is opened outside the try, so if opening fails there is no writer for the
        // finally block to close.
        IndexWriter writer = getIndexWriter();
        try{
            // Integer.MAX_VALUE as the last argument asks for the full list in one call.
            List blogs = blogListDao.getBlogListBySearchForIndex(0,0,"",0,Integer.MAX_VALUE);
            for(Iterator blogIt = blogs.iterator();blogIt.hasNext();){
                Blog blog = (Blog)blogIt.next();
                // Only blogs whose status id is 1 are indexed; entries of every other blog are
                // left out of the rebuilt index.
                if(blog.getBlogStatusId().intValue() == 1){
                    // All entries of the blog are loaded at once, and createDocument then runs one
                    // comment query for each entry.
                    List entries = blogListDao.getEntryList(blog.getBlogId(),0,Integer.MAX_VALUE);
                    for(Iterator entryIt = entries.iterator();entryIt.hasNext();){
                        Entry entry = (Entry)entryIt.next();
                        org.apache.lucene.document.Document doc = createDocument(entry);
                        writer.addDocument(doc);
                    }
                }
            }
            // Merges the index segments once after every document has been added.
            writer.optimize();
        }catch(Exception e){
            log.error("indexEntries Exception: ",e);
            throw new EJBException(e);
        }finally{
            try{
                // The writer is closed even when indexing fails; an error on close is only logged,
                // so it never hides the exception that stopped indexing.
                writer.close();
            }catch(IOException e){
                log.error("indexEntries Exception: ",e);
            }
        }
    }

    /**
     * Reads the index directory from the "ib.index-path" property and opens a writer there with
     * create set to true, which starts an empty index.
     */
    private IndexWriter getIndexWriter(){
        IndexWriter writer = null;
        try{
            Properties props = PropertyManager.getProperties();
            String indexDir = props.getProperty("ib.index-path");
            // CJKAnalyzer splits CJK text into overlapping two-character tokens, so Japanese
            // titles, bodies and comments can be searched without word boundaries.
            Analyzer analyzer = new CJKAnalyzer();
            writer = new IndexWriter(indexDir, analyzer, true);
            return writer;
        }catch(Exception e){
            log.error("getIndexWriter Exception: ",e);
            throw new EJBException(e);
        }
    }

    /**
     * Turns one entry and all its comments into a Lucene document, mixing fields that are
     * searchable, stored only, or kept as exact terms.
     */
    private org.apache.lucene.document.Document createDocument(Entry entry){
        /* 本文からタグを取り除く */
        String[][] subs = {
            {"<(.|\n)+?>",""}
        };

	    // All comments of the entry are fetched here, and a failure stops the whole indexing run
	    // with an EJBException.
	    BlogDao blogDao = new BlogDao();
		List comments;
        try{
            comments = blogDao.getCommentList(entry.getEntryId().intValue(),0,Integer.MAX_VALUE);
        }catch(Exception e){
            log.error("createDocument Exception: ",e);
		    throw new EJBException(e);
        }
        org.apache.lucene.document.Document doc = new org.apache.lucene.document.Document();
        // blogId is a Keyword field, indexed as one exact term, so searches can be narrowed to a
        // single blog.
        doc.add(Field.Keyword("blogId",entry.getBlogId().toString()));
        // UnIndexed fields are stored for display in results but cannot be searched.
        doc.add(Field.UnIndexed("blogTitle",entry.getBlogTitle()));

        doc.add(Field.UnIndexed("entryId",entry.getEntryId().toString()));
        final String entryTitle = entry.getEntryTitle();
        // A null title is indexed as an empty string.
        doc.add(Field.Text("entryTitle",entryTitle == null ? "" : entryTitle));
        String entryBody = entry.getEntryBody();
        // The lazy pattern removes each tag in turn, including tags that span newlines;
        // "a<b>bold</b>c" becomes "aboldc".
        if(entryBody != null){
            for(int i=0; i<subs.length; i++){
                entryBody = entryBody.replaceAll(subs[i][0], subs[i][1]);
            }
        }
        doc.add(Field.Text("entryBody",entryBody == null ? "" : entryBody));
        // The display date is a Keyword field, kept as one exact term for sorting or range queries
        // rather than split into words.
        doc.add(Field.Keyword("dispDate",entry.getDispDate()));
        doc.add(Field.UnIndexed("memberId",entry.getMemberId().toString()));
        doc.add(Field.UnIndexed("groupName",entry.getGroupName()));
        doc.add(Field.UnIndexed("nicName",entry.getNicName()));
        // The status id is stored as its decimal string.
        doc.add(Field.UnIndexed("memberStatusId",Integer.toString(entry.getMemberStatusId().intValue())));
        doc.add(Field.UnIndexed("publicFlag",entry.getPublicFlag().toString()));

        // Every comment is joined with a trailing newline into one searchable "comments" field; an
        // entry with no comments gets an empty field.
        StringBuffer buffer = new StringBuffer();
        for(Iterator it=comments.iterator();it.hasNext();){
            buffer.append(((Comment)it.next()).getComment());
            buffer.append("\n");
        }
        doc.add(Field.Text("comments",buffer.toString()));

        return doc;
    }

}
