/*
 * Serves an Atom publishing interface over blogs, entries, entry tags (as categories), comments
 * and per-entry files. Each public operation follows the same order: turn the Basic authorization
 * header into an active Member, decode ids from the path segments with Encoder, load the target
 * through a helper that rejects missing or inactive records, then call authorize for the caller's
 * BlogMember and test its flags before reading or writing through the DAOs. AtomUtil converts
 * between the ROME Atom objects and the prisavia data objects in both directions. Domain
 * exceptions reach the caller unchanged, while unexpected DAO failures are logged and rethrown as
 * EJBException so the container sees a system error. Attached files live in a directory per entry,
 * built from a configured base path.
 */
package prisavia.ejb;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;
import com.sun.syndication.io.ParsingFeedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.mail.internet.MimeUtility;

import prisavia.data.Blog;
import prisavia.data.BlogMember;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Introspection;
import prisavia.data.Member;
import prisavia.data.Tag;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.BlogListDao;
import prisavia.ejb.dao.CommonDao;
import prisavia.ejb.dao.MemberDao;
import prisavia.exception.AuthorizationException;
import prisavia.exception.FileExistsException;
import prisavia.exception.InvalidLoginException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.LimitTagException;
import prisavia.exception.NoRecordException;
import prisavia.exception.TagExistsException;
import prisavia.util.AtomUtil;
import prisavia.util.EJBUtil;
import prisavia.util.Encoder;
import prisavia.util.LDAPAuthenticator;
import prisavia.util.PrisaviaDefine;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * Session bean behind the Atom endpoints; the four DAO fields are built in ejbCreate and shared by
 * every method, so none of the operations work before the container has called it.
 */
public class AtomBean implements javax.ejb.SessionBean, PrisaviaDefine {
	private static final Logger LOGGER = Logger.getLogger(AtomBean.class);

	/**
	 * Kept only so a failed entry insert or update can mark the current transaction rollback-only.
	 */
	private SessionContext ctx;
	private BlogDao blogDao;
	private BlogListDao blogListDao;
	private CommonDao commonDao;
	private MemberDao memberDao;

	/**
	 * Stores the container-supplied context that postEntry and putEntry later use for
	 * setRollbackOnly.
	 */
	public void setSessionContext(SessionContext logCtx) {
		ctx = logCtx;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
		ctx = null;
	}

	/**
	 * Each bean instance gets its own DAO objects, created once here and reused by all calls on
	 * that instance.
	 */
	public void ejbCreate() {
		blogDao = new BlogDao();
		blogListDao = new BlogListDao();
		commonDao = new CommonDao();
		memberDao = new MemberDao();
	}

	/**
	 * Builds the service document for the caller: one workspace per blog returned by
	 * getMyBlogList, each holding a single "Entries" collection. A DAO failure becomes
	 * EJBException, and an empty or null blog list becomes InvalidParameterException rather than
	 * an empty document.
	 */
	public Introspection getIntrospection(String authHeader)
			throws InvalidLoginException, InvalidParameterException {
		Member member = authenticate(authHeader);
		List blogs = null;

		try {
			// The member comes from authenticate, which throws rather than returning null, so
			// getMemberId is always available here.
			blogs = blogListDao.getMyBlogList(member.getMemberId().intValue());
		} catch (Exception e) {
			LOGGER.error("getMyBlogList Exception: ", e);

			throw new EJBException(e);
		}

		if (blogs == null || blogs.size() == 0) {
			throw new InvalidParameterException("Blogs not found.");
		}

		Introspection introspection = new Introspection();

		Iterator iter = blogs.iterator();

		while (iter.hasNext()) {
			Blog blog = (Blog) iter.next();

			// The collection href carries the encoded blog id, the same form that getCollection
			// later reads back from pathInfo[0] with Encoder.decode.
			String handle = Encoder.encode(blog.getBlogId());

			LOGGER.debug("blogId: " + blog.getBlogId());
			LOGGER.debug("blog title: " + blog.getTitle());

			Introspection.Workspace workspace = new Introspection.Workspace();
			workspace.setTitle(blog.getTitle());
			introspection.addWorkspace(workspace);

			Introspection.Collection entryCol = new Introspection.Collection();
			entryCol.setTitle("Entries");
			entryCol.setMemberType("entry");
			entryCol.setHref(AtomUtil.ATOM_URL + handle + "/entries");
			workspace.addCollection(entryCol);
		}

		return introspection;
	}

	/**
	 * Dispatches a collection GET by path: pathInfo[0] is the encoded blog id, pathInfo[1] selects
	 * "entries" or "categories", and an optional pathInfo[2] gives the paging offset.
	 */
	public Feed getCollection(String authHeader, String[] pathInfo, int limit)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();

		Feed feed = null;

		int offset = 0;

		// Offset stays 0 when the third segment is absent or not a number; a bad value is only
		// logged, so a request such as ".../entries/abc" returns the first page.
		if (pathInfo.length > 2) {
			try {
				offset = Integer.parseInt(pathInfo[2].trim());
			} catch (NumberFormatException e) {
				LOGGER.warn("Unparsable offset: " + pathInfo[2]);
			}
		}

		// Anything other than "entries" or "categories" in the second segment is reported as a
		// not-found IRI through InvalidParameterException.
		try {
			if (pathInfo.length > 0 && pathInfo[1].equals("entries")) {
				feed = getCollectionOfEntries(memberId, pathInfo, offset, limit);
			} else if (pathInfo.length > 0 && pathInfo[1].equals("categories")) {
				feed = getCollectionOfCategories(memberId, pathInfo);
			} else {
				throw new InvalidParameterException("The requested IRI was not found on this server.");
			}
		} catch (AuthorizationException e) {
			// The two domain exceptions are rethrown unchanged so they do not fall into the
			// generic catch below and become EJBException.
			throw e;
		} catch (InvalidParameterException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("getCollection Exception: ", e);

			throw new EJBException(e);
		}

		return feed;
	}

	/**
	 * Returns one page of entries as a feed, with previous and next links when limit is positive.
	 * The blog must exist and be readable before any entry list is fetched, because getBlog and
	 * authorize throw first.
	 */
	private Feed getCollectionOfEntries(int memberId, String[] pathInfo,
			int offset, int limit) throws AuthorizationException,
			InvalidParameterException {
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		List entries = null;
		int numOfEntries = 0;

		// A BlogMember with a member id above zero selects the member-scoped entry list and count;
		// any other id falls back to the public list and count for the blog.
		if (blogMember.getMemberId().intValue() > 0) {
			try {
				entries = blogListDao
						.getMyEntryList(blogId, memberId, offset, limit);
				numOfEntries = blogListDao.getMyEntryCount(blogId, memberId);
			} catch (Exception e) {
				LOGGER.error("getMyEntryList Exception: ", e);

				throw new EJBException(e);
			}
		} else {
			try {
				entries = blogListDao.getPublicEntryList(blogId, offset, limit);
				numOfEntries = blogListDao.getPublicEntryCount(blogId);
			} catch (Exception e) {
				LOGGER.error("getPublicEntryList Exception: ", e);

				throw new EJBException(e);
			}
		}

		// The second path segment is passed through as the collection name, and the offset is
		// passed along with it.
		Feed feed = AtomUtil.toAtomFeed(blog, pathInfo[1], offset);

		// Paging links are only built when a positive limit is given; with limit 0 the feed
		// carries no previous or next link.
		if (limit > 0) {
			List otherLinks = feed.getOtherLinks();

			// Example: offset 20 and limit 10 give a previous link to offset 10; with offset 5 and
			// limit 10 no previous link is added, because a page before it would start at a
			// negative offset.
			if (offset >= limit) {
				Link previousLink = new Link();
				previousLink.setRel("previous");
				previousLink.setType("application/atom+xml");
				previousLink.setHref(AtomUtil.ATOM_URL + encBlogId
						+ "/entries/" + (offset - limit));
				otherLinks.add(previousLink);
			}

			// Example: 35 entries with offset 20 and limit 10 give a next link to offset 30, since
			// 35 > 30; with 30 entries no next link is added.
			if (numOfEntries > offset + limit) {
				Link nextLink = new Link();
				nextLink.setRel("next");
				nextLink.setType("application/atom+xml");
				nextLink.setHref(AtomUtil.ATOM_URL + encBlogId + "/entries/"
						+ (offset + limit));
				otherLinks.add(nextLink);
			}
		}

		List atomEntries = new ArrayList();
		Iterator iter = entries.iterator();

		while (iter.hasNext()) {
			Entry prisaviaEntry = (Entry) iter.next();
			// Each entry's tags are loaded with a separate DAO call, so a page of n entries makes
			// n extra queries.
			atomEntries.add(AtomUtil.toAtomEntry(prisaviaEntry,
					getEntrytags(prisaviaEntry.getEntryId().intValue())));
		}

		feed.setEntries(atomEntries);

		return feed;
	}

	/**
	 * Returns every tag of the blog as categories on a feed; the caller only needs read access,
	 * and the feed is built with offset 0 because no paging applies.
	 */
	private Feed getCollectionOfCategories(int memberId, String[] pathInfo)
			throws AuthorizationException, InvalidParameterException {
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		authorize(memberId, blogId);

		List tags = null;

		try {
			tags = blogListDao.getTagList(blogId);
		} catch (Exception e) {
			LOGGER.error("getTagList Exception: ", e);

			throw new EJBException(e);
		}

		// The tag list is fetched before the feed object, so a DAO failure leaves no half-built
		// feed behind.
		Feed feed = AtomUtil.toAtomFeed(blog, pathInfo[1], 0);

		List atomCategories = new ArrayList();
		Iterator iter = tags.iterator();

		while (iter.hasNext()) {
			Tag tag = (Tag) iter.next();
			atomCategories.add(AtomUtil.toAtomCategory(tag));
		}

		feed.setCategories(atomCategories);

		return feed;
	}

	/**
	 * Creates a blog from the posted Atom entry, with the authenticated member as its first
	 * BlogMember, and returns it reloaded through getBlog.
	 */
	public com.sun.syndication.feed.atom.Entry postBlog(String authHeader,
			com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);
		Blog blog = AtomUtil.toBlog(entry);

		int blogId = 0;

		try {
			// addBlog gets both the blog and the creator's membership, whose mail settings come
			// from createBlogMember, and returns the new blog id.
			blogId = blogDao.addBlog(blog, createBlogMember(member));
		} catch (Exception e) {
			LOGGER.error("addBlog Exception: ", e);

			throw new EJBException(e);
		}

		// Reloading through getBlog also enforces that the stored blog has status 1; any other
		// status makes this call throw InvalidParameterException.
		return AtomUtil.toAtomEntry(getBlog(blogId), member);
	}

	/**
	 * Returns the blog as an Atom entry; the author data comes from the blog's owning member, not
	 * from the caller, and getMember rejects an owner whose status is not 2.
	 */
	public com.sun.syndication.feed.atom.Entry getBlog(String authHeader,
			String[] pathInfo) throws InvalidLoginException,
			AuthorizationException, InvalidParameterException {
		Member member = authenticate(authHeader);
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		// getBlog runs before authorize, so an unknown blog is reported as not found before any
		// permission check.
		authorize(member.getMemberId(), blogId);

		return AtomUtil
				.toAtomEntry(blog, getMember(blog.getMemberId().intValue()));
	}

	/**
	 * Updates blog properties from the posted entry; only a BlogMember with status 1 may do this,
	 * and the stored blog is reloaded so the response shows the persisted values.
	 */
	public com.sun.syndication.feed.atom.Entry putBlog(String authHeader,
			String[] pathInfo, com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);

		// Plain readers pass authorize, so this extra status check is what keeps them from
		// changing the blog.
		if (blogMember.getBlogmemberStatusId().intValue() != 1) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to update blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to update the specified blog.");
		}

		// The Atom entry is merged into the loaded Blog, so fields the request leaves out keep
		// their stored values.
		blog = AtomUtil.toBlog(blog, entry);

		try {
			blogDao.updateBlog(blog);
			blog = blogDao.getBlog(blogId);
		} catch (Exception e) {
			LOGGER.error("addBlog Exception: ", e);

			throw new EJBException(e);
		}

		return AtomUtil
				.toAtomEntry(blog, getMember(blog.getMemberId().intValue()));
	}

	/**
	 * Removes a blog by setting its status to 2 rather than deleting rows; getBlog then rejects it
	 * because it only accepts status 1.
	 */
	public void deleteBlog(String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		// Called only for its check; the returned Blog is not needed here.
		getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to delete blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to delete the specified blog.");
		}

		try {
			blogDao.updateBlogStatus(blogId, 2);
		} catch (Exception e) {
			LOGGER.error("updateBlogStatus Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Adds an entry to a blog. The BlogMember flags decide its status: entryWrite gives status 1,
	 * entryWriteAdmit gives status 4, and neither flag means AuthorizationException. Tags are
	 * stored after the entry in the same transaction, then notices may be mailed.
	 */
	public com.sun.syndication.feed.atom.Entry postEntry(String authHeader,
			String[] pathInfo, com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);
		// Conversion happens before the permission test, so a malformed entry surfaces as
		// ParsingFeedException even for members who may not post.
		Entry prisaviaEntry = AtomUtil.toEntry(blog, entry);

		if (blogMember.getEntryWrite()) {
			prisaviaEntry.setEntryStatusId(new Integer(1));
		} else if (blogMember.getEntryWriteAdmit()) {
			prisaviaEntry.setEntryStatusId(new Integer(4));
		} else {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post entry to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to post entry to the specified blog.");
		}

		// Author fields always come from the authenticated member, never from the posted Atom
		// data.
		prisaviaEntry.setMemberId(member.getMemberId());
		prisaviaEntry.setNicName(member.getNicName());
		prisaviaEntry.setRecType(new Integer(1));

		int entryId = 0;

		try {
			// The id is reserved before the insert so the same value can be used for the entry and
			// for its tag list.
			entryId = blogDao.getNextEntryId();
			prisaviaEntry.setEntryId(new Integer(entryId));

			blogDao.addEntry(prisaviaEntry);
			blogDao.updateEntrytagListForAtom(entryId, AtomUtil.toEntrytagList(
					prisaviaEntry, entry));
		} catch (NoRecordException e) {
			// A missing referenced record during insert or tagging rolls back the entry insert
			// already done and is reported to the client as a bad parameter.
			ctx.setRollbackOnly();

			throw new InvalidParameterException(e.getMessage());
		} catch (Exception e) {
			LOGGER.error("addEntry Exception: ", e);

			throw new EJBException(e);
		}

		// Notices are only sent for entries stored with status 1 and marked public; status 4
		// entries send nothing here.
		if (prisaviaEntry.getEntryStatusId().intValue() == 1
				&& prisaviaEntry.getPublicFlag()) {
			// 新着エントリ通知送信
			try {
				MailManager mm = EJBUtil.getMailManager();
				mm.sendBlogMemberEntryNotice(prisaviaEntry, prisaviaEntry
						.getMemberId());

				// Blogs whose type id is 3 only notify blog members, not those who marked the blog
				// as a favourite.
				if (blog.getBlogTypeId().intValue() != 3) {
					mm.sendFavoriteBlogEntryNotice(prisaviaEntry, prisaviaEntry
							.getMemberId());
				}
			} catch (Exception e) {
				// Mail failures are logged and swallowed so a sending problem does not fail or
				// roll back an entry that was already stored.
				LOGGER.error("sendNotice Exception: ", e);
			}
		}

		// The response bundles the entry with its tags, files, comments and trackbacks, so five
		// separate lookups run after the insert.
		return AtomUtil.toAtomEntry(prisaviaEntry, getEntrytags(entryId),
				getFiles(prisaviaEntry), getComments(entryId),
				getTrackbacks(entryId));
	}

	/**
	 * Reads one entry addressed as blog/entries/entry; the three-argument getEntry also rejects an
	 * entry id that belongs to another blog.
	 */
	public com.sun.syndication.feed.atom.Entry getEntry(String authHeader,
			String[] pathInfo) throws InvalidLoginException,
			AuthorizationException, InvalidParameterException {
		Member member = authenticate(authHeader);

		int memberId = member.getMemberId().intValue();
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		// pathInfo[2] holds the encoded entry id, so the entry path has at least three segments.
		String encEntryId = pathInfo[2];
		int entryId = Encoder.decode(encEntryId);

		// エントリ取得権限チェック
		getBlog(blogId);
		authorize(memberId, blogId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, blogId, entryId);

		return AtomUtil.toAtomEntry(prisaviaEntry, getEntrytags(entryId),
				getFiles(prisaviaEntry), getComments(entryId),
				getTrackbacks(entryId));
	}

	/**
	 * Updates an entry. The caller must be the entry's author or a BlogMember with status 1, and
	 * must also hold entryWrite or entryWriteAdmit, which resets the status to 1 or 4 as in
	 * postEntry.
	 */
	public com.sun.syndication.feed.atom.Entry putEntry(String authHeader,
			String[] pathInfo, com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);

		int memberId = member.getMemberId().intValue();
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		String encEntryId = pathInfo[2];
		int entryId = Encoder.decode(encEntryId);

		// エントリ更新権限チェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, blogId, entryId);

		// Both conditions must hold to reject: a status 1 member may edit anyone's entry, and the
		// author may edit their own regardless of member status.
		if (blogMember.getBlogmemberStatusId().intValue() != 1
				&& blogMember.getMemberId().intValue() != prisaviaEntry
						.getMemberId().intValue()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to update entry: " + entryId);
			throw new AuthorizationException(
					"Member is not authorized to update the specified entry.");
		}

		// The status is recomputed on every edit, so an entry edited by a member with only
		// entryWriteAdmit moves to status 4.
		if (blogMember.getEntryWrite()) {
			prisaviaEntry.setEntryStatusId(new Integer(1));
		} else if (blogMember.getEntryWriteAdmit()) {
			prisaviaEntry.setEntryStatusId(new Integer(4));
		} else {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post entry to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to update the specified entry.");
		}

		// The new status set above is carried into the merge, since toEntry receives the already
		// modified object.
		prisaviaEntry = AtomUtil.toEntry(prisaviaEntry, entry);

		try {
			blogDao.updateEntry(prisaviaEntry);
			blogDao.updateEntrytagListForAtom(entryId, AtomUtil.toEntrytagList(
					prisaviaEntry, entry));
			// Reloaded after the update and tag rewrite so the returned entry reflects what the
			// database holds.
			prisaviaEntry = blogDao.getEntry(entryId);
		} catch (NoRecordException e) {
			ctx.setRollbackOnly();

			throw new InvalidParameterException(e.getMessage());
		} catch (Exception e) {
			LOGGER.error("updateEntry Exception: ", e);

			throw new EJBException(e);
		}

		return AtomUtil.toAtomEntry(prisaviaEntry, getEntrytags(entryId),
				getFiles(prisaviaEntry), getComments(entryId),
				getTrackbacks(entryId));
	}

	/**
	 * Deletes an entry together with its comments and trackbacks, under the same
	 * author-or-status-1 rule as putEntry plus either entry write flag.
	 */
	public void deleteEntry(String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);

		int memberId = member.getMemberId().intValue();
		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		String encEntryId = pathInfo[2];
		int entryId = Encoder.decode(encEntryId);

		// エントリ削除権限チェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, blogId, entryId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1
				&& blogMember.getMemberId().intValue() != prisaviaEntry
						.getMemberId().intValue()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to delete entry: " + entryId);
			throw new AuthorizationException(
					"Member is not authorized to delete the specified entry.");
		}

		// Unlike putEntry, no status is set here; the flags only gate the delete.
		if (!blogMember.getEntryWrite() && !blogMember.getEntryWriteAdmit()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post entry to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to delete the specified entry.");
		}

		// All three deletions share one try block, so a failure in any of them becomes
		// EJBException after the earlier ones have run.
		try {
			// エントリ削除
			blogDao.deleteEntry(entryId);

			// コメント削除
			blogDao.deleteComment(entryId);

			// トラックバック削除
			blogDao.deleteTrackBackForEntryId(entryId);
		} catch (Exception e) {
			LOGGER.error("deleteEntry Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Adds a tag to a blog. Only a BlogMember with status 1 may do this; the blog's tag count must
	 * be below the service-wide limit and the name must not already exist in that blog.
	 */
	public com.sun.syndication.feed.atom.Category postCategory(
			String authHeader, String[] pathInfo, String tagName)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException,
			LimitTagException, TagExistsException {
		Member member = authenticate(authHeader);

		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		Blog blog = getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to add entry tags to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to add entry tags to the specified blog.");
		}

		Tag tag = AtomUtil.toTag(blog, tagName);

		int tagId = 0;

		try {
			// Example: with a limit of 20 from the service settings, a blog that already has 20
			// tags gets LimitTagException and no tag id is reserved.
			int tagCount = blogListDao.getTagCount(blogId);
			int tagNum = commonDao.getService().getTagNum();

			if (tagCount >= tagNum) {
				// タグ数上限チェック
				throw new LimitTagException("Number of entry tags has reached a limit.");
			}

			// The name check runs after the limit check, so a full blog reports the limit even
			// when the name is also a duplicate.
			if (blogDao.duplicationTagNameCheck(blogId, tag.getTagName())) {
				// 同名のタグがあるかチェック
				throw new TagExistsException("Entry tag with the same name exists.");
			} else {
				// The tag id is taken before addTag so it can be used to reload the tag for the
				// response.
				tagId = blogDao.getNextTagId();
				tag.setTagId(new Integer(tagId));
				blogDao.addTag(tag);
			}
		} catch (LimitTagException e) {
			// Rethrown as-is so these checked errors are not wrapped by the generic Exception
			// handler below.
			throw e;
		} catch (TagExistsException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("addTag Exception: ", e);

			throw new EJBException(e);
		}

		// Reloading through getTag also requires the stored tag to have status 1.
		return AtomUtil.toAtomCategory(getTag(blogId, tagId));
	}

	/**
	 * Returns one tag of a blog as a category; only read access to the blog is needed.
	 */
	public com.sun.syndication.feed.atom.Category getCategory(
			String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);

		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		String encTagId = pathInfo[2];
		int tagId = Encoder.decode(encTagId);

		// エントリタグ取得権限チェック
		getBlog(blogId);
		authorize(member.getMemberId(), blogId);

		Tag tag  = getTag(blogId, tagId);

		return AtomUtil.toAtomCategory(tag);
	}

	/**
	 * Renames a tag in a blog; it needs a BlogMember with status 1 and fails with
	 * TagExistsException when duplicationTagNameCheck reports the new name in the blog.
	 */
	public com.sun.syndication.feed.atom.Category putCategory(
			String authHeader, String[] pathInfo, String tagName)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException, TagExistsException {
		Member member = authenticate(authHeader);

		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		String encTagId = pathInfo[2];
		int tagId = Encoder.decode(encTagId);

		// エントリタグ編集権限チェック
		getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);
		// The tag is loaded before the status check, so a caller without rights still learns
		// whether the tag exists.
		Tag tag  = getTag(blogId, tagId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to update entry tags in blog: "
					+ blogId);
			throw new AuthorizationException(
					"Member is not authorized to add entry tags to the specified blog.");
		}

		// The returned object is the merged tag, not a fresh read from the database.
		tag = AtomUtil.toTag(tag, tagName);

		try {
			if (blogDao.duplicationTagNameCheck(blogId, tag.getTagName())) {
				// 同名のタグがあるかチェック
				throw new TagExistsException("Entry tag with the same name exists.");
			} else {
				blogDao.updateTag(tag);
			}
		} catch (TagExistsException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("updateTag Exception: ", e);

			throw new EJBException(e);
		}

		return AtomUtil.toAtomCategory(tag);
	}

	/**
	 * Deletes a tag after checking that the blog and tag exist and that the caller's BlogMember
	 * has status 1.
	 */
	public void deleteCategory(String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);

		String encBlogId = pathInfo[0];
		int blogId = Encoder.decode(encBlogId);
		String encTagId = pathInfo[2];
		int tagId = Encoder.decode(encTagId);

		// エントリタグ削除権限チェック
		getBlog(blogId);
		BlogMember blogMember = authorize(member.getMemberId(), blogId);
		// Called only for its check that the tag exists in this blog with status 1; deleteTag
		// itself takes just the tag id.
		getTag(blogId, tagId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to delete entry tags in blog: "
					+ blogId);
			throw new AuthorizationException(
					"Member is not authorized to delete entry tags in the specified blog.");
		}

		try {
			blogDao.deleteTag(tagId);
		} catch (Exception e) {
			LOGGER.error("deleteTag Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Adds a comment to an entry addressed by its own encoded id in pathInfo[0]; the blog is taken
	 * from the entry. commentWrite gives status 1, commentWriteAdmit gives status 4, and neither
	 * means AuthorizationException. Notices follow, and mail errors are only logged.
	 */
	public com.sun.syndication.feed.atom.Entry postComment(String authHeader,
			String[] pathInfo, com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);

		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		// The blog id comes from the stored entry, so a comment can only be placed in the blog
		// that owns it.
		int blogId = prisaviaEntry.getBlogId();

		// コメント記入権限をチェック
		Blog blog = getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		// The comment is built before the permission test so the status below can be set on it.
		Comment comment = AtomUtil.toComment(member, prisaviaEntry, entry);

		if (blogMember.getCommentWrite()) {
			comment.setCommentStatusId(new Integer(1));
		} else if (blogMember.getCommentWriteAdmit()) {
			comment.setCommentStatusId(new Integer(4));
		} else {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post comment to entry: "
					+ prisaviaEntry.getEntryId());
			throw new AuthorizationException(
					"Member is not authorized to post comment to the specified entry.");
		}

		try {
			// The comment is reloaded by the id that addCommentForAtomAPI returns, so the notices
			// and the response use stored values.
			int commentId = blogDao.addCommentForAtomAPI(comment);

			comment = blogDao.getComment(commentId);
		} catch (Exception e) {
			LOGGER.error("addBlog Exception: ", e);

			throw new EJBException(e);
		}

		// コメント通知メール送信
		try {
			// Notices are sent without checking the comment status; the blog-type 3 rule for
			// favourites matches postEntry.
			MailManager mm = EJBUtil.getMailManager();
			mm.sendBlogMemberCommentNotice(prisaviaEntry, comment, 0);

			if (blog.getBlogTypeId().intValue() != 3) {
				mm.sendFavoriteBlogCommentNotice(prisaviaEntry, comment, 0);
			}
		} catch (Exception e) {
			LOGGER.error("sendNotice Exception: ", e);
		}

		// The false argument is passed straight to AtomUtil.toAtomEntry; its effect is decided
		// there.
		return AtomUtil.toAtomEntry(comment, false);
	}

	/**
	 * Edits a comment. getComment already limits this to the comment's author, and the write flags
	 * reset its status to 1 or 4 before the merge.
	 */
	public com.sun.syndication.feed.atom.Entry putComment(String authHeader,
			String[] pathInfo, com.sun.syndication.feed.atom.Entry entry)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException, ParsingFeedException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);
		String encCommentId = pathInfo[2];
		int commentId = Encoder.decode(encCommentId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		int blogId = prisaviaEntry.getBlogId();

		// コメント記入権限をチェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		// getComment rejects comments whose status is not 1 and comments by other members, so only
		// the author's active comments reach the checks below.
		Comment comment = getComment(memberId, commentId);

		// Also requires the BlogMember that authorize returned to belong to the comment's author.
		if (blogMember.getMemberId().intValue() != comment.getMemberId()
				.intValue()) {
			LOGGER.error("memberId: " + blogMember.getMemberId()
					+ " is not authorized to update comment: "
					+ comment.getCommentId());
			throw new AuthorizationException(
					"Member is not authorized to update the specified comment.");
		}

		// Recomputing the status means an edit by a member with only commentWriteAdmit moves the
		// comment to status 4.
		if (blogMember.getCommentWrite()) {
			comment.setCommentStatusId(new Integer(1));
		} else if (blogMember.getCommentWriteAdmit()) {
			comment.setCommentStatusId(new Integer(4));
		} else {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post comment to entry: "
					+ prisaviaEntry.getEntryId());
			throw new AuthorizationException(
					"Member is not authorized to update the specified comment.");
		}

		// Merge happens after the status is set, so the status chosen above is part of the update.
		comment = AtomUtil.toComment(comment, entry);

		try {
			blogDao.updateComment(comment);
			comment = blogDao.getComment(commentId);
		} catch (Exception e) {
			LOGGER.error("updateComment Exception: ", e);

			throw new EJBException(e);
		}

		return AtomUtil.toAtomEntry(comment, false);
	}

	/**
	 * Removes a comment under the same author and write-flag rules as putComment; deleteComment is
	 * called with the comment id and 2.
	 */
	public void deleteComment(String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);
		String encCommentId = pathInfo[2];
		int commentId = Encoder.decode(encCommentId);

		// エントリが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		int blogId = prisaviaEntry.getBlogId();

		// コメント記入権限をチェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		Comment comment = getComment(memberId, commentId);

		if (blogMember.getMemberId().intValue() != comment.getMemberId()
				.intValue()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to delete comment: "
					+ comment.getCommentId());
			throw new AuthorizationException(
					"Member is not authorized to delete the specified comment.");
		}

		// Either flag is enough; unlike putComment no status is set because the comment is being
		// removed.
		if (!blogMember.getCommentWrite() && !blogMember.getCommentWriteAdmit()) {
			LOGGER.error("memberId: " + blogMember.getMemberId()
					+ " is not authorized to post comment to entry: "
					+ prisaviaEntry.getEntryId());
			throw new AuthorizationException(
					"Member is not authorized to delete the specified comment.");
		}

		try {
			blogDao.deleteComment(commentId, 2);
		} catch (Exception e) {
			LOGGER.error("deleteComment Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Stores an uploaded file in the entry's data directory and returns its URL. The caller must
	 * be the author or a status 1 member and hold an entry write flag; an existing file of the
	 * same name gives FileExistsException, and the entry is then saved with the appending flag
	 * set.
	 */
	public String postMedia(String authHeader, String[] pathInfo,
			byte[] fileData, String fileName) throws InvalidLoginException,
			AuthorizationException, InvalidParameterException,
			FileExistsException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);

		// エントリがファイル追加可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		int blogId = prisaviaEntry.getBlogId();

		// ファイル追加権限をチェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		// Same author-or-status-1 rule that putEntry uses, applied to the entry that owns the
		// file.
		if (blogMember.getBlogmemberStatusId().intValue() != 1
				&& blogMember.getMemberId().intValue() != prisaviaEntry
						.getMemberId().intValue()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to update entry: "
					+ prisaviaEntry.getEntryId());
			throw new AuthorizationException(
					"Member is not authorized to upload file to the specified entry.");
		}

		// The status set here is persisted by the updateEntry call after the upload, so uploading
		// a file also re-evaluates the entry status.
		if (blogMember.getEntryWrite()) {
			prisaviaEntry.setEntryStatusId(new Integer(1));
		} else if (blogMember.getEntryWriteAdmit()) {
			prisaviaEntry.setEntryStatusId(new Integer(4));
		} else {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post entry to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to upload file to the specified entry.");
		}

		// fileExists goes through getFile, so a name that resolves outside the data directory ends
		// in EJBException instead of a file check.
		if (fileExists(prisaviaEntry, fileName)) {
			throw new FileExistsException("File with the same name exists.");
		}

		// The file is written before the entry row is updated; if the update fails the file stays
		// on disk.
		uploadFile(prisaviaEntry, fileData, fileName);

		// appending_flag を更新
		prisaviaEntry.setAppendingFlag(Boolean.TRUE);

		try {
			blogDao.updateEntry(prisaviaEntry);
		} catch (Exception e) {
			LOGGER.error("uploadFile Exception: ", e);

			throw new EJBException(e);
		}

		// The file name is Base64-encoded in the URL, and getFileName decodes the same form for
		// getMedia and deleteMedia.
		return AtomUtil.ATOM_URL + encEntryId + "/resource/"
				+ encodeBase64(fileName);
	}

	/**
	 * Returns a stored file as an Atom entry; the content is the Base64 text produced by
	 * getFileData.
	 */
	public com.sun.syndication.feed.atom.Entry getMedia(String authHeader,
			String[] pathInfo) throws InvalidLoginException,
			AuthorizationException, InvalidParameterException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);

		// ファイルが参照可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		int blogId = prisaviaEntry.getBlogId();

		// エントリ取得権限チェック
		getBlog(blogId);
		authorize(memberId, blogId);

		// The file name is rebuilt from pathInfo[2] onward and Base64-decoded, matching the URL
		// postMedia returns.
		String fileName = getFileName(pathInfo);
		byte[] fileData = null;

		try {
			// Any IOException, including a name that resolves outside the data directory or a
			// missing file, is reported as "File not found." through InvalidParameterException.
			fileData = getFileData(prisaviaEntry, fileName);
		} catch (IOException e) {
			LOGGER.error(e);

			throw new InvalidParameterException("File not found.");
		}

		// Called after the file was read, so in the normal case the file exists and its
		// modification time is meaningful.
		Date lastModified = getLastModified(prisaviaEntry, fileName);

		return AtomUtil.toAtomEntry(prisaviaEntry, fileName, fileData,
				lastModified);
	}

	/**
	 * Deletes one file of an entry under the same author-or-status-1 and write-flag rules as
	 * postMedia.
	 */
	public void deleteMedia(String authHeader, String[] pathInfo)
			throws InvalidLoginException, AuthorizationException,
			InvalidParameterException {
		Member member = authenticate(authHeader);
		int memberId = member.getMemberId().intValue();
		String encEntryId = pathInfo[0];
		int entryId = Encoder.decode(encEntryId);

		// ファイル削除が可能かチェック
		Entry prisaviaEntry = getEntry(memberId, entryId);
		int blogId = prisaviaEntry.getBlogId();

		// ファイル削除権限をチェック
		getBlog(blogId);
		BlogMember blogMember = authorize(memberId, blogId);

		if (blogMember.getBlogmemberStatusId().intValue() != 1
				&& blogMember.getMemberId().intValue() != prisaviaEntry
						.getMemberId().intValue()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to update entry: "
					+ prisaviaEntry.getEntryId());
			throw new AuthorizationException(
					"Member is not authorized to delete the specified file.");
		}

		if (!blogMember.getEntryWrite() && !blogMember.getEntryWriteAdmit()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to post entry to blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to delete the specified file.");
		}

		String fileName = getFileName(pathInfo);

		// deleteFile may also clear the entry's appending flag when this was the last file.
		deleteFile(prisaviaEntry, fileName);
	}

	/**
	 * Parses a header of the form "Basic <base64 of account:password>" and returns the
	 * authenticated member. Every failure, including a null header or a missing credentials part,
	 * is turned into InvalidLoginException.
	 */
	private Member authenticate(String authHeader) throws InvalidLoginException {
		Member member = null;

		try {
			// Splitting on any single whitespace character means "Basic" must be followed by
			// exactly one separator; two spaces leave an empty s[1].
			String[] s = authHeader.split("[ \t\n\f\r]");

			// The scheme name is compared ignoring case, so "basic" and "BASIC" are accepted.
			if (!s[0].equalsIgnoreCase("Basic")) {
				LOGGER.error("Invalid authorization header.");
				throw new InvalidLoginException("Invalid authorization header.");
			}

			// The decoded bytes are turned into text with the platform default charset.
			String credentials = new String(Base64.decodeBase64(s[1]
					.getBytes()));
			// Exactly two parts are required: a password containing ":" gives three parts, and
			// "user:" gives one because String.split drops trailing empty strings, so both are
			// rejected.
			s = credentials.split(":");

			if (s.length != 2) {
				LOGGER.error("Invalid authorization header.");
				throw new InvalidLoginException("Invalid authorization header.");
			}

			member = authenticate(s[0], s[1]);
		} catch (InvalidLoginException e) {
			// Passed through so the specific message survives; everything else, such as an index
			// or Base64 error, is mapped below to the same generic message.
			throw e;
		} catch (Exception e) {
			LOGGER.error("Invalid authorization header.");
			throw new InvalidLoginException("Invalid authorization header.");
		}

		return member;
	}

	/**
	 * Checks the account either against LDAP, when LDAPAuthenticator reports it is available, or
	 * against the stored MD5 hex digest of the password; in both paths the member record must
	 * exist and have status 2.
	 */
	private Member authenticate(String account, String password)
			throws InvalidLoginException {
		Member member = null;

		// With LDAP available, the password is never compared with the database; the member row is
		// only looked up by account after LDAP succeeds.
		if (LDAPAuthenticator.isAvailable()) {
			LDAPAuthenticator authenticator = LDAPAuthenticator.getInstance();
			boolean result = authenticator.authenticate(account, password);

			if (!result) {
				throw new InvalidLoginException("Member authentication failed.");
			}

			try {
				member = memberDao.getMemberByAccount(account);
			} catch (Exception e) {
				LOGGER.error("getMemberByAccount Exception: ", e);

				throw new EJBException(e);
			}
		} else {
			try {
				// The password is hashed with MD5 to hex before the lookup, so the DAO matches on
				// the digest, not on the plain text.
				member = memberDao
						.getMember(account, DigestUtils.md5Hex(password));
			} catch (Exception e) {
				LOGGER.error("getMember Exception: ", e);

				throw new EJBException(e);
			}
		}

		// An LDAP user with no matching member row also ends here.
		if (member == null) {
			LOGGER.debug("Member authentication failed.");
			throw new InvalidLoginException("Member authentication failed.");
		}

		// Only members with status 2 may log in; any other status fails with the same message as a
		// wrong password.
		if (member.getMemberStatusId().intValue() != 2) {
			LOGGER.debug("member status invalid: "
					+ member.getMemberStatusId().intValue());
			throw new InvalidLoginException("Member authentication failed.");
		}

		return member;
	}

	/**
	 * Finds the BlogMember that decides the caller's rights on a blog. The caller's own record is
	 * used unless it is missing or has status 3, in which case the record for member id -1 is
	 * used; the result must exist, not have status 3, and allow blogRead.
	 */
	private BlogMember authorize(int memberId, int blogId)
			throws AuthorizationException {
		BlogMember blogMember = null;

		try {
			blogMember = blogDao.getBlogMember(memberId, blogId);
		} catch (Exception e) {
			LOGGER.error("authorization Exception: ", e);

			throw new EJBException(e);
		}

		// Status 3 is treated like having no membership at all, so such members get the fallback
		// record's rights.
		if (blogMember == null
				|| blogMember.getBlogmemberStatusId().intValue() == 3) {
			try {
				// The fallback lookup uses member id -1; its flags then govern every later write
				// check in the calling method.
				blogMember = blogDao.getBlogMember(-1, blogId);
			} catch (Exception e) {
				LOGGER.error("authorization Exception: ", e);

				throw new EJBException(e);
			}
		}

		if (blogMember == null
				|| blogMember.getBlogmemberStatusId().intValue() == 3) {
			LOGGER.error("blogMember not found.");
			throw new AuthorizationException(
					"Member is not authorized to access the specified resource.");
		}

		// Every caller of authorize needs read access, so even write operations fail here first
		// when blogRead is false.
		if (!blogMember.getBlogRead()) {
			LOGGER.error("member: " + blogMember.getMemberId()
					+ " is not authorized to access blog: " + blogId);
			throw new AuthorizationException(
					"Member is not authorized to access the specified resource.");
		}

		return blogMember;
	}

	/**
	 * Loads a member by id for author data; missing members and members whose status is not 2 both
	 * give InvalidParameterException.
	 */
	private Member getMember(int memberId) throws InvalidParameterException {
		Member member = null;

		try {
			member = memberDao.getMember(memberId);
		} catch (Exception e) {
			LOGGER.error("getMember Exception: ", e);

			throw new EJBException(e);
		}

		if (member == null || member.getMemberStatusId().intValue() != 2) {
			LOGGER.error("member not found.");
			throw new InvalidParameterException("Member not found.");
		}

		return member;
	}

	/**
	 * Loads a blog and accepts it only with status 1, so blogs set to status 2 by deleteBlog are
	 * reported as not found.
	 */
	private Blog getBlog(int blogId) throws InvalidParameterException {
		Blog blog = null;

		try {
			blog = blogDao.getBlog(blogId);
		} catch (Exception e) {
			LOGGER.error("getBlog Exception: ", e);

			throw new EJBException(e);
		}

		if (blog == null || blog.getBlogStatusId().intValue() != 1) {
			LOGGER.error("blog not found.");
			throw new InvalidParameterException("Blog not found.");
		}

		return blog;
	}

	/**
	 * Loads a tag within the given blog; a tag id from another blog, or one whose status is not 1,
	 * counts as not found.
	 */
	private Tag getTag(int blogId, int tagId) throws InvalidParameterException {
		Tag tag = null;

		try {
			tag = blogListDao.getTag(blogId, tagId);
		} catch (Exception e) {
			LOGGER.error("getTag Exception: ", e);

			throw new EJBException(e);
		}

		if (tag == null || tag.getTagStatusId().intValue() != 1) {
			LOGGER.error("tag not found.");
			throw new InvalidParameterException("Entry tag not found.");
		}

		return tag;
	}

	/**
	 * Loads an entry by id alone; it must have status 1, and a non-public entry is only returned
	 * to its author, otherwise AuthorizationException.
	 */
	private Entry getEntry(int memberId, int entryId)
			throws InvalidParameterException, AuthorizationException {
		Entry entry = null;

		try {
			entry = blogDao.getEntry(entryId);
		} catch (Exception e) {
			LOGGER.error("getEntry Exception: ", e);

			throw new EJBException(e);
		}

		// Entries stored with status 4 by postEntry or putEntry fail this check and are reported
		// as not found.
		if (entry == null || entry.getEntryStatusId().intValue() != 1) {
			LOGGER.error("entry not found.");
			throw new InvalidParameterException("Entry not found.");
		}

		// Public entries pass for any member; private ones only when memberId equals the entry's
		// author.
		if (!entry.getPublicFlag() && entry.getMemberId().intValue() != memberId) {
			LOGGER.error("entry is private.");
			throw new AuthorizationException("Entry is private.");
		}

		return entry;
	}

	/**
	 * Adds a check that the entry belongs to blogId, so an entry cannot be reached through another
	 * blog's path.
	 */
	private Entry getEntry(int memberId, int blogId, int entryId)
			throws InvalidParameterException, AuthorizationException {
		Entry entry = getEntry(memberId, entryId);

		// A mismatch is reported as not found rather than as an authorization error.
		if (entry.getBlogId().intValue() != blogId) {
			LOGGER.error("entry not found.");
			throw new InvalidParameterException("Entry not found.");
		}

		return entry;
	}

	/**
	 * Loads a comment that must have status 1 and must have been written by memberId; used by the
	 * update and delete paths only.
	 */
	private Comment getComment(int memberId, int commentId)
			throws InvalidParameterException, AuthorizationException {
		Comment comment = null;

		try {
			comment = blogDao.getComment(commentId);
		} catch (Exception e) {
			LOGGER.error("getComment Exception: ", e);

			throw new EJBException(e);
		}

		if (comment == null || comment.getCommentStatusId().intValue() != 1) {
			LOGGER.error("comment not found.");
			throw new InvalidParameterException("Comment not found.");
		}

		// Comments posted by another member give AuthorizationException even when the caller could
		// otherwise write comments.
		if (comment.getMemberId().intValue() != memberId) {
			LOGGER.error("comment cannot be modified by member: " + memberId);
			throw new AuthorizationException(
					"Member are not allowed to update comment posted by another member.");
		}

		return comment;
	}

	/**
	 * Tags of one entry; DAO errors become EJBException, so callers get a list or an exception.
	 */
	private List getEntrytags(int entryId) {
		List entryTags = null;

		try {
			entryTags = blogListDao.getEntrytagList(entryId);
		} catch (Exception e) {
			LOGGER.error("getEntryTagList Exception: ", e);

			throw new EJBException(e);
		}

		return entryTags;
	}

	private List getComments(int entryId) {
		List list = null;

		try {
			// The second argument 2 is passed to the DAO unchanged.
			list = blogDao.getCommentList(entryId, 2);
		} catch (Exception e) {
			LOGGER.error("getCommentList Exception: ", e);

			throw new EJBException(e);
		}

		return list;
	}

	private List getTrackbacks(int entryId) {
		List list = null;

		try {
			list = blogDao.getTrackBackList(entryId);
		} catch (Exception e) {
			LOGGER.error("getTrackBackList Exception: ", e);

			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Builds the entry's file directory as: the "ib.appending-path" property, the blog's data
	 * directory, the encoded blog id and the encoded entry id, joined with "/". Every file helper
	 * derives its path from this.
	 */
	private String getDataDir(Entry entry) {
		String dataDir = AtomUtil.PROPS.getProperty("ib.appending-path") + "/"
				+ entry.getBlogDataDir() + "/"
				+ Encoder.encode(entry.getBlogId().intValue()) + "/"
				+ Encoder.encode(entry.getEntryId().intValue());

		LOGGER.debug("data directory: " + dataDir);

		return dataDir;
	}

	/**
	 * Reads a file and returns its content already Base64-encoded through MimeUtility, not the raw
	 * bytes.
	 */
	private byte[] getFileData(Entry entry, String fileName) throws IOException {
		String dataDir = getDataDir(entry);

		try {
			FileInputStream fis = new FileInputStream(getFile(dataDir, fileName));
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Bytes written to bos pass through the base64 encoder into baos, so baos ends up
			// holding the encoded text.
			BufferedOutputStream bos = new BufferedOutputStream(MimeUtility
					.encode(baos, "base64"));

			// Copies in 8192-byte chunks; read returns -1 at end of file, which ends the loop.
			byte[] buffer = new byte[8192];
			int i = 0;

			while ((i = bis.read(buffer, 0, 8192)) != -1) {
				bos.write(buffer, 0, i);
			}

			// Flushed before toByteArray so bytes still held in the buffer reach baos.
			bos.flush();

			byte[] fileData = baos.toByteArray();

			bis.close();
			bos.close();

			return fileData;
		} catch (IOException e) {
			// IOException is passed on so getMedia can report "File not found."; other errors
			// become EJBException.
			throw e;
		} catch (Exception e) {
			LOGGER.error("getFile Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Returns the file's modification time; File.lastModified gives 0 for a missing file, which
	 * becomes the epoch date.
	 */
	private Date getLastModified(Entry entry, String fileName) {
		String dataDir = getDataDir(entry);
		File file = null;

		try {
			file = getFile(dataDir, fileName);
		} catch (IOException e) {
			LOGGER.error("getLastModified Exception: ", e);

			throw new EJBException(e);
		}

		return new Date(file.lastModified());
	}

	/**
	 * Resolves fileName inside dataDir and throws IOException when the canonical result is not
	 * below the canonical directory. Example: "../x" canonicalises to a path outside dir, so the
	 * prefix test fails.
	 */
	private File getFile(String dataDir, String fileName) throws IOException {
		File dir = new File(dataDir).getCanonicalFile();
		File file = new File(dir, fileName).getCanonicalFile();

		// The separator is appended so a sibling such as "/data/12x" does not pass as a child of
		// "/data/12", and the directory itself does not pass as a file.
		if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}

		return file;
	}

	/**
	 * Writes the bytes to the entry's data directory, creating it first when needed; any failure,
	 * including a rejected name, becomes EJBException.
	 */
	private void uploadFile(Entry entry, byte[] data, String fileName) {
		try {
			String dataDir = getDataDir(entry);
			File dir = new File(dataDir);

			// mkdirs also creates missing parent directories; its result is not checked, so a
			// failure shows up when the file is opened.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BufferedInputStream bis = new BufferedInputStream(bais);
			// The target is resolved through getFile, so the directory check applies on upload as
			// well.
			FileOutputStream fos = new FileOutputStream(getFile(dataDir,
					fileName));
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[8192];
			int i = 0;

			while ((i = bis.read(buffer, 0, 8192)) != -1) {
				bos.write(buffer, 0, i);
			}

			bis.close();
			bos.close();
		} catch (Exception e) {
			LOGGER.error("uploadFile Exception: ", e);

			throw new EJBException(e);
		}
	}

	/**
	 * Deletes one file and, when no regular files remain, saves the entry with its appending flag
	 * cleared. A rejected name and a missing file both give "File not found."
	 */
	private void deleteFile(Entry entry, String fileName)
			throws InvalidParameterException {
		String dataDir = getDataDir(entry);
		File file = null;

		try {
			file = getFile(dataDir, fileName);
		} catch (IOException e) {
			LOGGER.error(e);

			throw new InvalidParameterException("File not found.");
		}

		if (!file.exists()) {
			throw new InvalidParameterException("File not found.");
		}

		// The result of delete is not checked; the file list below is what decides whether the
		// flag is cleared.
		file.delete();

		List fileList = getFiles(entry);

		// Example: an entry with one file has the flag set false after that file is deleted; with
		// two files the flag is left as is.
		if (fileList.size() == 0) {
			entry.setAppendingFlag(Boolean.FALSE);

			try {
				blogDao.updateEntry(entry);
			} catch (Exception e) {
				LOGGER.error("deleteEntryFile Exception: ", e);

				throw new EJBException(e);
			}
		}
	}

	/**
	 * Lists only regular files, not subdirectories, of the entry's data directory, sorted by
	 * File's natural order; a missing directory gives an empty list, never null.
	 */
	private List getFiles(Entry entry) {
		String dataDir = getDataDir(entry);
		File dir = new File(dataDir);

		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			List rList = new ArrayList();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					rList.add(files[i]);
				}
			}

			Collections.sort(rList);

			return rList;
		} else {
			// A fresh empty list is returned so callers can test size without a null check.
			return new ArrayList();
		}
	}

	/**
	 * Tells whether the named file already exists; a name that resolves outside the directory ends
	 * in EJBException rather than returning false.
	 */
	private boolean fileExists(Entry entry, String fileName) {
		String dataDir = getDataDir(entry);
		File file = null;

		try {
			file = getFile(dataDir, fileName);
		} catch (IOException e) {
			LOGGER.error("fileExists Exception: ", e);

			throw new EJBException(e);
		}

		return file.exists();
	}

	/**
	 * Builds the creator's membership for a new blog with all six mail and summary flags switched
	 * on; only the member id and these flags are set here.
	 */
	private BlogMember createBlogMember(Member member) {
		BlogMember blogMember = new BlogMember();

		blogMember.setMemberId(member.getMemberId());
		blogMember.setEntryMailPc(Boolean.TRUE);
		blogMember.setEntryMailMb(Boolean.TRUE);
		blogMember.setCommentMailPc(Boolean.TRUE);
		blogMember.setCommentMailMb(Boolean.TRUE);
		blogMember.setEntrySummaryMailFlag(Boolean.TRUE);
		blogMember.setCommentSummaryMailFlag(Boolean.TRUE);

		return blogMember;
	}

	/**
	 * Rebuilds the Base64 file name from pathInfo[2] onward and decodes it. Base64 text can itself
	 * contain "/", which the path splits into several segments, so they are joined back with "/"
	 * before decoding.
	 */
	private String getFileName(String[] pathInfo) {
		StringBuffer sb = new StringBuffer();

		// Example: segments [e, resource, A, B] give "A/B"; with only two segments the result is
		// the decoding of an empty string.
		for (int i = 2; i < pathInfo.length; i++) {
			sb.append(pathInfo[i]);

			if (i < pathInfo.length - 1) {
				sb.append("/");
			}
		}

		return decodeBase64(sb.toString());
	}

	/**
	 * Encodes the name's UTF-8 bytes as Base64 text; decodeBase64 reverses it with the same
	 * charset.
	 */
	private String encodeBase64(String s) {
		try {
			s = new String(Base64.encodeBase64(s
					.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("encodeBase64 Exception: ", e);

			throw new EJBException(e);
		}

		return s;
	}

	/**
	 * Decodes Base64 text to bytes and reads them as UTF-8, the inverse of encodeBase64.
	 */
	private String decodeBase64(String s) {
		try {
			s = new String(Base64.decodeBase64(s.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("decodeBase64 Exception: ", e);

			throw new EJBException(e);
		}

		return s;
	}
}
