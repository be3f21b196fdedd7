/*
 * Implements the back-office session bean. Most public methods pass their arguments to one of the
 * DAO objects created in ejbCreate, log any failure and rethrow it as an EJBException, so callers
 * see checked domain exceptions only where a method declares them. Members, operators and groups
 * are soft-deleted by changing a status id and appending "@" plus the row id to the account or
 * name. Uploaded images, attachments and stylesheets are written below directories read from
 * PropertyManager properties, with names checked by resolveInDir. Adding members or groups to a
 * blog, or editing their roles, also adjusts the comment right of the member id -1 row to the
 * lowest level involved.
 */
package prisavia.ejb;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Entry;
import prisavia.data.Entrytag;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Group;
import prisavia.data.HotBlog;
import prisavia.data.Member;
import prisavia.data.MemberBlogMemberCompo;
import prisavia.data.Operator;
import prisavia.data.Report;
import prisavia.data.Service;
import prisavia.data.Tag;
import prisavia.data.Template;
import prisavia.ejb.dao.BlogCategoryDao;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.BlogListDao;
import prisavia.ejb.dao.CommonDao;
import prisavia.ejb.dao.GroupDao;
import prisavia.ejb.dao.MemberDao;
import prisavia.ejb.dao.OperatorDao;
import prisavia.ejb.dao.ReportDao;
import prisavia.exception.BlogCategoryExistsException;
import prisavia.exception.CsvParseException;
import prisavia.exception.DuplicationException;
import prisavia.exception.ImageSizeException;
import prisavia.exception.LimitUserException;
import prisavia.exception.MemberAccountNotUniqueException;
import prisavia.exception.TagExistsException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.CsvTokenizer;
import prisavia.util.EJBUtil;
import prisavia.util.Encoder;
import prisavia.util.LDAPAuthenticator;
import prisavia.util.PrisaviaDefine;
import prisavia.util.PropertyManager;
import prisavia.util.SingleByteToJPNSyllabary;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;
import prisavia.util.license.LicenseCriteriaAddUser;
import prisavia.validator.CsvValidator;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Category;

public class BackendBean implements SessionBean, PrisaviaDefine {

	private static final org.apache.log4j.Category log =
		Category.getInstance(BackendBean.class);

	/**
	 * These DAO fields stay null until the container calls ejbCreate, so every method that uses
	 * them depends on ejbCreate having run first.
	 */
	private MemberDao memberDao;
	private OperatorDao operatorDao;
	private ReportDao reportDao;
	private BlogListDao blogListDao;
	private BlogCategoryDao blogCategoryDao;
	private BlogDao blogDao;
	private GroupDao groupDao;
	private CommonDao commonDao;

	private SessionContext sc = null;

	public void setSessionContext(SessionContext sc) {
		this.sc = sc;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * Builds a separate instance of each DAO for this bean instance; the instances are then reused
	 * by every later call on it.
	 */
	public void ejbCreate() {
		this.memberDao = new MemberDao();
		this.operatorDao = new OperatorDao();
		this.reportDao = new ReportDao();
		this.blogListDao = new BlogListDao();
		this.blogCategoryDao = new BlogCategoryDao();
		this.blogDao = new BlogDao();
		this.groupDao = new GroupDao();
		this.commonDao = new CommonDao();
	}

	/**
	 * Looks the operator up by e-mail and the MD5 hex digest of the password, so stored operator
	 * passwords must be MD5 hex strings. Any DAO failure becomes an EJBException rather than a
	 * failed login.
	 */
	public Operator login(String email, String password) {
		Operator operator = null;
		try {
			operator = operatorDao.getOperator(email,
									DigestUtils.md5Hex(password));
		} catch (Exception e) {
			log.error("BackendBean.login : Exception ", e);
			throw new EJBException(e);
		}

		return operator;
	}

	public Report getServiceSummary() {
		Report report = null;

		try {
			report = reportDao.getServiceSummary();
		} catch (Exception e) {
			log.error("BackendBean.getServiceSummary : Exception ", e);
			throw new EJBException(e);
		}

		return report;
	}
	/**
	* ライセンス対象のメンバ数を取得する。
	* @return int
	*/
	public int getMemberCountUnderLicense() throws Exception {

		// Unlike most methods here, this one declares throws Exception, so DAO exceptions reach
		// the caller unwrapped.
		return this.memberDao.getMemberCountUnderLicense();

	}
	/**
	 * Inserts one member with fixed defaults, then links it to blogs through its group with
	 * addBlogMemberByBlogGroup.
	 */
	public void addMember(Member member) throws DuplicationException {
		try {

			// Each member added here starts with status 2 and all four profile visibility flags
			// on, overwriting whatever the caller set. The registration date is stamped with the
			// current time.
			member.setMemberStatusId(new Integer(2));
			member.setSexPubFlag(new Boolean(true));
			member.setPrefPubFlag(new Boolean(true));
			member.setBirthMonthPubFlag(new Boolean(true));
			member.setBloodTypePubFlag(new Boolean(true));
			member.setRegistDate(new Date());

			// The DAO returns the generated id. It is stored on the member before
			// addBlogMemberByBlogGroup, which receives the whole member object and so sees the id.
			int member_id = memberDao.addMember(member);
			member.setMemberId(new Integer(member_id));
			groupDao.addBlogMemberByBlogGroup(member);

		} catch (SQLException e) {

			// The SQL state string is parsed as an integer and compared with DB_UNIQUE_ERROR from
			// PrisaviaDefine. A match is reported as DuplicationException; any other state is
			// reported as EJBException.
			int errorCode = Integer.parseInt(e.getSQLState());
			log.debug("SQL String:"+e.getSQLState());
			if(errorCode == DB_UNIQUE_ERROR) {
				log.error("member with same account already exists.");
				throw new DuplicationException();
			} else {
				log.error("addMember Exception: ", e);
				throw new EJBException(e);
			}
		} catch (Exception e) {
			if(e instanceof DuplicationException) {
				throw new DuplicationException();
			} else {
				log.error("BackendBean.addMember : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	/**
	 * Adds a batch of members after checking the licensed user limit and account uniqueness
	 * against both the existing members and the batch itself. A null list returns at once.
	 */
	public void addMemberList(List memberList) throws DuplicationException,LimitUserException {

		int limitCnt = -1;
		List memberListMaster = null;


		if (memberList == null) {
			return ;
		}
		 try {
		 	java.util.Properties props = PropertyManager.getProperties();
		 	// The limit comes from the ib.user-limit property passed through Encoder.decode. Any
		 	// failure while reading or decoding it fails the whole call with EJBException before
		 	// anything else runs.
		 	limitCnt = Encoder.decode(props.getProperty("ib.user-limit"));
		 	log.debug("limit count : " + String.valueOf(limitCnt));
		 } catch (Exception e) {
			log.error("addMemberList Exception: ", e);
			throw new EJBException(e);
		 }

	 	try {
	 		memberListMaster = this.memberDao.getMemberListForBackend();
	 	} catch (Exception e) {
	 	        log.error("addMemberList Exception: ", e);
			 throw new EJBException(e);
	 	}
	 	// Example: 95 existing members plus a batch of 10 against a limit of 100 gives 105 > 100,
	 	// so LimitUserException is thrown and nothing is inserted. Exactly reaching the limit, as
	 	// with 90 + 10, is allowed.
	 	if ((memberListMaster.size() + memberList.size()) > limitCnt) {
			throw new LimitUserException("over the this list");
	 	} else {
	 		//最新Listを作成して重複が無いかcheck
	 		Map checkMap = new HashMap();
	 		for (int i = 0; i < memberListMaster.size(); i++) {
	 			Member tmp = (Member)memberListMaster.get(i);
	 			checkMap.put(tmp.getAccount(),"dam");
	 		}
	 		for (int i = 0; i < memberList.size(); i++) {
	 			Member tmp = (Member)memberList.get(i);
	 			if (checkMap.containsKey(tmp.getAccount())) {
	 				log.error("Duplication member list ... account : " + tmp.getAccount());
	 				// The exception carries the zero-based batch index of the offending member.
	 				// This check runs before any insert, so a duplicate leaves the stored members
	 				// untouched.
	 				throw new DuplicationException(i);
	 			} else {
	 				checkMap.put(tmp.getAccount(),"dam");
	 			}
	 		}
	 		// DB更新
	 		int i = 0;
			// Members are inserted one at a time through addMember, so each gets that method's
			// defaults and group linking.
			for (Iterator it = memberList.iterator(); it.hasNext();) {
				Member member = (Member)it.next();
				addMember(member);
				i++;
			}
	 	}
	}
	/**
	 * Search type 1 filters the blog's members by account and type 2 through the Nicname query.
	 * Any other type lists the blog's members unfiltered and ignores word.
	 */
	public List getMemberListBySearch(int blogId, int type , String word , int offset, int limit) {
		List list = null;

		try {
			switch(type) {
				case 1:
					list = memberDao.getMemberListByAccount(blogId , word, offset, limit);
					break;
				case 2:
					list = memberDao.getMemberListByNicname(blogId , word, offset, limit);
					break;
				default:
					list = memberDao.getMemberList(blogId , offset, limit);
					break;
			}
		} catch (Exception e) {
			log.error("getMemberListBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}
	/**
	 * Same type switch as getMemberListBySearch. Types 1 and 2 use the ForChangeBlogOwner queries,
	 * while the default case falls back to the plain getMemberList query.
	 */
	public List getMemberListBySearchForChangeBlogOwner(int blogId, int type , String word , int offset, int limit) {
		List list = null;

		try {
			switch(type) {
				case 1:
					list = memberDao.getMemberListByAccountForChangeBlogOwner(blogId , word, offset, limit);
					break;
				case 2:
					list = memberDao.getMemberListByNicnameForChangeBlogOwner(blogId , word, offset, limit);
					break;
				default:
					list = memberDao.getMemberList(blogId , offset, limit);
					break;
			}
		} catch (Exception e) {
			log.error("getMemberListBySearchForChangeBlogOwner Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Variant that is not tied to a blog. Type 1 searches by account, type 2 through the Nicname
	 * query, and any other value pages through all backend members.
	 */
	public List getMemberListBySearchForBackend(int type , String word , int offset, int limit) {
		List list = null;

		try {
			switch(type) {
				case 1:
					list = memberDao.getMemberListByAccountForBackend(word, offset, limit);
					break;
				case 2:
					list = memberDao.getMemberListByNicnameForBackend(word, offset, limit);
					break;
				default:
					list = memberDao.getMemberListForBackend(offset, limit);
					break;
			}
		} catch (Exception e) {
			log.error("getMemberListBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getMemberListByBlogIdForBackend(int blogId) {
		List list = null;
		try {
			list = memberDao.getMemberListByBlogId(blogId);
		} catch (Exception e) {
			log.error("getMemberListByBlogId Exception:",e);
			throw new EJBException(e);
		}
		return list;
	}

	public List getMemberGroupListBySearchForBackend(int blogId, String word, int offset, int limit) {
		List list = null;
		try {
			list = blogListDao.getMemberGroupListBySearchForBackend(blogId, word, offset, limit);
		} catch (Exception e) {
			log.error("getMemberGroupListBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * The type codes must agree with getMemberListBySearchForBackend, or the paging totals will
	 * not match the listed rows.
	 */
	public int getMemberCountBySearchForBackend(int type , String word) {
		int count = 0;

		try {

			switch(type) {
				case 1:
					count = memberDao.getMemberCountByAccountForBackend(word);
					break;
				case 2:
					count = memberDao.getMemberCountByNicnameForBackend(word);
					break;
				default:
					count = memberDao.getMemberCountForBackend();
			}

		} catch (Exception e) {
			log.error("getMemberCountBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public List getMemberListForBackend() {
		List list = null;

		try {
			list = memberDao.getMemberListForBackend();
		} catch (Exception e) {
			log.error("BackendBean.getMemberList : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getMemberListByAccountForBackend(String account) {
		List list = null;

		try {
			list = memberDao.getMemberListByAccountForBackend(account);
		} catch (Exception e) {
			log.error("BackendBean.getMemberListByAccount : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getMemberListByNicnameForBackend(String nic_name) {
		List list = null;

		try {
			list = memberDao.getMemberListByNicnameForBackend(nic_name);
		} catch (Exception e) {
			log.error("BackendBean.getMemberListByAccount : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public Member getMember(int member_id) {
		Member member = null;

		try {
			member = memberDao.getMember(member_id);
		} catch (Exception e) {
			log.error("BackendBean.getMember : Exception ", e);
			throw new EJBException(e);
		}

		return member;
	}

	public Member getMemberByAccount(String account) {
		Member member = null;

		try {
			member = memberDao.getMemberByAccount(account);
		} catch (Exception e) {
			log.error("getMemberByAccount Exception: ", e);
			throw new EJBException(e);
		}

		return member;
	}

	/**
	 * Counts members through the account search query, so the count depends on how that query
	 * matches the given string.
	 */
	public int getMemberCountForBackend(String account) {
		int count = 0;

		try {
			count = memberDao.getMemberCountByAccountForBackend(account);
		} catch (Exception e) {
			log.error("BackendBean.getMember : Exception ", e);
			throw new EJBException(e);
		}

		return count;
	}

	/**
	 * Soft delete: sets status 5 and appends "@" plus the member id to the account. For example,
	 * account "abc" of member 42 becomes "abc@42", so the original account string is no longer
	 * held by this row, while the row itself stays.
	 */
	public void deleteMember(Member member) {

		member.setMemberStatusId(new Integer(5));
		member.setUpdateDate(new Date());
		String account = member.getAccount();
		member.setAccount(account + "@" + member.getMemberId());

		try {
			memberDao.updateMember(member);

		} catch (Exception e) {
			log.error("BackendBean.deleteMember : Exception ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Order matters. The two group DAO calls run before the member row is written, and
	 * addBlogMemberByBlogGroup runs last, after the new member data is stored.
	 */
	public void updateMember(Member member, List linkList , int currentgroup) {

		member.setUpdateDate(new Date());

		try {
			groupDao.updateBlogMemberStatus(currentgroup,member.getMemberId());
			groupDao.updateMemberGroupId(member.getMemberId());
			memberDao.updateMember(member);

			// A null linkList keeps the existing links. A non-null one, even an empty one,
			// replaces them all: they are deleted first, then inserted.
			if (linkList != null) {
				memberDao.deleteLinkList(member.getMemberId());
				memberDao.setLinkList(linkList);
			}
			groupDao.addBlogMemberByBlogGroup(member);

		} catch (Exception e) {
			log.error("BackendBean.updateMember : Exception ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Each map value packs an id and a status. The first 12 characters go through Encoder.decode
	 * to give the member id, and the rest is parsed as the status id. For example, twelve encoded
	 * characters followed by "5" set status 5. Map keys are ignored.
	 */
	public void updateMemberStatus(Map memberStatus) {

		try {
			Iterator it = memberStatus.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				String s = (String)entry.getValue();
				log.debug("s : " + s);
				int memberId = Encoder.decode(s.substring(0,12));
				int memberStatusId = Integer.parseInt(s.substring(12));
				log.debug("memberId : " + memberId);
				log.debug("memberStatusId : " + memberStatusId);
				Member member = memberDao.getMember(memberId);
				// Status 2 stamps registDate only while it is still null, which keeps the first
				// date. Status 5 applies the same "@" plus id account suffix as deleteMember.
				// Other statuses change only the status id.
				switch (memberStatusId) {
					case 2:
						if (member.getRegistDate() == null){
							member.setRegistDate(new Date());
						}
						break;
					case 5:
						String account = member.getAccount();
						member.setAccount(account + "@" + memberId);
						break;
				}
				member.setMemberStatusId(new Integer(memberStatusId));
				member.setUpdateDate(new Date());
				// Only the member id, status id and account are handed to the DAO for storage.
				memberDao.updateMemberStatus(member.getMemberId(),memberStatusId,member.getAccount());
			}
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public List getBlogListBySearch(int category_id , int type , String word, int offset, int limit) {
		List list = null;

		try {
			list = blogListDao.getBlogListBySearchForBackend(category_id, type, word, offset, limit);
		} catch (Exception e) {
			log.error("getBlogListBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public int getBlogCountBySearch(int category_id , int type , String word) {
		int count = 0;
		try {
			count = blogListDao.getBlogCountBySearchForBackend(category_id, type, word);
		} catch (Exception e) {
			log.error("getBlogCountBySearch Exception: ", e);
			throw new EJBException(e);
		}
		return count;
	}

	public List getCategoryList(int parentId) {
		List list = null;

		try {
			list = blogCategoryDao.getCategoryListForBackend(parentId);
		} catch (Exception e) {
			log.error("BackendBean.getCategoryList : Exception ", e);
			throw new EJBException(e);
		}
		return list;
	}

	public BlogCategory getCategory(int categoryId) {
		BlogCategory category = null;

		try {
			category = blogCategoryDao.getCategory(categoryId);
		} catch (Exception e) {
			log.error("getCategory Exception: ", e);
			throw new EJBException(e);
		}

		return category;
	}

	/**
	 * Rejects a name already used under the same parent, then inserts the category with status 1.
	 */
	public void registBlogCategory(String categoryName , int parentId) throws BlogCategoryExistsException {
		try {
			if (blogCategoryDao.duplicationCategoryNameCheck(parentId, categoryName)) {
				throw new BlogCategoryExistsException();
			}
			BlogCategory category = new BlogCategory();
			category.setCategoryName(categoryName);
			category.setCategoryStatusId(new Integer(1));
			category.setParentId(new Integer(parentId));
			log.debug("registBlogCategory parentId : " + String.valueOf(parentId));
			blogCategoryDao.addCategory(category);
		} catch (Exception e) {
			// The catch-all handler would otherwise wrap the method's own
			// BlogCategoryExistsException, so that exception is rethrown unchanged.
			if (e instanceof BlogCategoryExistsException) {
				throw (BlogCategoryExistsException)e;
			}
			log.error("BackendBean.addBlogCategory : Exception ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Soft-deletes each category by setting status 2 and skips ids with no category. The first
	 * failure stops the loop after the earlier categories have already been updated.
	 */
	public void deleteBlogCategory(int[] categoryId) {

		for (int i =0; i < categoryId.length; i++) {
			try {
				BlogCategory category = blogCategoryDao.getCategory(categoryId[i]);
				if (category != null) {
					category.setCategoryStatusId(new Integer(2));
					blogCategoryDao.updateCategory(category);
				}
			} catch (Exception e) {
				log.error("BackendBean.deleteCategory : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	public void updateCategory(Map categoryIdMap, Map categoryNameMap) {

		log.debug("in updateCategory");
		try {
			// Uses a fresh BlogCategoryDao rather than the field. Both maps are passed through
			// unchanged, and failures are wrapped without logging.
			new BlogCategoryDao().updateCategory(categoryIdMap, categoryNameMap);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public int getBlogCategoryCount(int parentId) {
		int categoryNum = 0;

		try {
			categoryNum = blogCategoryDao.getCategoryCount(parentId);
		} catch (Exception e) {
			log.error("BackendBean.getBlogCategoryCount : Exception ", e);
			throw new EJBException(e);
		}
		return categoryNum;
	}

	public List getLinkList(int member_id) {
		List list = null;

		try {
			list = memberDao.getLinkList(member_id);
		} catch (Exception e) {
			log.error("BackendBean.getLinkList : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * The report granularity follows the arguments. Month > 0 with day > 0 gives a daily report,
	 * and month > 0 with day 0 a monthly one. Anything else, such as month 0 or a negative day,
	 * gives the whole year. For example, (year, 3, 0) selects the monthly query.
	 */
	public List getReportList(int year, int month, int day) {
		List list = null;

		try {
			if ((month > 0) && (day > 0)) {
				list = reportDao.getReportList(year, month, day);
			} else if ((month > 0) && (day == 0)) {
				list = reportDao.getReportList(year, month);
			} else {
				list = reportDao.getReportList(year);
			}
		} catch (Exception e) {
			log.error("BackendBean.getReportList : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Always asks the DAO for this blog's members with the fixed second argument 2.
	 */
	public List getBlogMemberList(int blog_id) {
		List list = null;
		try {
			list = blogDao.getBlogMemberList(blog_id,2);
		} catch (Exception e) {
			log.error("BackendBean.getBlogMemberList : Exception ", e);
			throw new EJBException(e);
		}
		return list;
	}

	public BlogMember getBlogMember(int member_id, int blog_id) {
		BlogMember blogMember = null;

		try {
			blogMember = blogDao.getBlogMember(member_id, blog_id);
		} catch (Exception e) {
			log.error("getBlogMember Exception: ", e);
			throw new EJBException(e);
		}

		return blogMember;
	}

	/**
	 * Adds existing members to a blog by account with the given entry and comment rights, then
	 * caps the comment right of the member id -1 row. It returns false, writing nothing, as soon
	 * as an account is unknown or its member status is not 2. It throws DuplicationException if a
	 * member already has blog-member status 1 or 2.
	 */
	public boolean addBlogMember(int blogId, String[] account , String entryWriteStr,String commentWriteStr)
			throws DuplicationException{
		boolean result = false;

		// 投稿権限
		Boolean entryWrite = Boolean.valueOf(entryWriteStr);
		// Rights arrive as "true", "false" or "admit". Boolean.valueOf yields true only for
		// "true", so "admit" maps to write false with admit true, and "false" maps to both flags
		// false.
		Boolean entryWriteAdmit = Boolean.FALSE;
		if("admit".equals(entryWriteStr)) {
			entryWriteAdmit = Boolean.TRUE;
		}
		// コメント権限
		Boolean commentWrite = Boolean.valueOf(commentWriteStr);
		Boolean commentWriteAdmit = Boolean.FALSE;
		if("admit".equals(commentWriteStr)) {
			commentWriteAdmit = Boolean.TRUE;
		}

		List blogMemberList = new ArrayList();
		BlogMember blogMember = null;
		Member member = null;

		try {

			for (int i = 0; i < account.length; i++) {

				// Accounts are trimmed before lookup, so surrounding spaces in the request do not
				// matter.
				member = memberDao.getMemberByAccount(account[i].trim());

				if (member == null) {
					return result;
				} else if (member.getMemberStatusId().intValue() != 2) {
					return result;
				}

				// A blog-member row in any status other than 1 or 2 is reused and rewritten rather
				// than duplicated. When there is no row at all, a new one is built.
				blogMember = getBlogMember(member.getMemberId().intValue(), blogId);

				if(blogMember != null &&
					(blogMember.getBlogmemberStatusId().intValue() == 1
					||blogMember.getBlogmemberStatusId().intValue() == 2)) {

				    throw new DuplicationException();
				} else if (blogMember == null) {
					blogMember = new BlogMember();
					blogMember.setMemberId(member.getMemberId());
					blogMember.setBlogId(new Integer(blogId));
				}
				// All four mail flags are switched on, read access is granted, and the status is
				// forced to 2 for every added member, whatever a reused row held before.
				blogMember.setEntryMailPc(new Boolean(true));
				blogMember.setEntryMailMb(new Boolean(true));
				blogMember.setCommentMailPc(new Boolean(true));
				blogMember.setCommentMailMb(new Boolean(true));
				blogMember.setBlogmemberStatusId(new Integer(2));

				// 閲覧／投稿／コメント権限
				blogMember.setBlogRead(Boolean.TRUE);
				blogMember.setEntryWrite(entryWrite);
				blogMember.setEntryWriteAdmit(entryWriteAdmit);
				blogMember.setCommentWrite(commentWrite);
				blogMember.setCommentWriteAdmit(commentWriteAdmit);

				blogMemberList.add(blogMember);
			}
			// All rows are written in one DAO call, and only after every account has passed its
			// checks. An early return or a duplicate therefore leaves the blog unchanged.
			blogDao.addBlogMemberList(blogMemberList);

			// 投稿/コメント権限を同期
			blogMember = this.getBlogMember(-1, blogId);
			// The row for member id -1 (the one copyBlogMember calls guest) has its comment right
			// capped by the new members' level. From write, "admit" lowers it to approval and
			// "false" lowers it to none. From approval, only "false" lowers it. A value of "true"
			// never raises it. For example, guest write with new "admit" ends as write false,
			// admit true.
			if(blogMember.getCommentWrite().booleanValue()) {
				if("admit".equals(commentWriteStr)) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else if("false".equals(commentWriteStr)) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}
			} else {
				if(blogMember.getCommentWriteAdmit().booleanValue()) {
					if("false".equals(commentWriteStr)) {
						blogMember.setCommentWrite(Boolean.FALSE);
						blogMember.setCommentWriteAdmit(Boolean.FALSE);
					}
				}
			}
			blogDao.updateBlogMember(blogMember);

			result = true;
		} catch (DuplicationException e) {
			throw e;
		} catch (Exception e) {
			log.error("addBlogMember Exception: ", e);
			throw new EJBException(e);
		}

		return result;
	}

	/**
	 * Member ids arrive encoded and are decoded one by one. If any decode throws, the DAO delete
	 * is never called.
	 */
	public void deleteBlogMember(int blog_id, String[] memberStr) {

		try {
			int[] member_id = new int[memberStr.length];
			for (int i =0; i < memberStr.length; i++) {

				member_id[i] = Encoder.decode(memberStr[i]);
			}
			blogDao.deleteBlogMember(blog_id, member_id);

		} catch (Exception e) {
			log.error("deleteBlogMember Exception: ", e);
			throw new EJBException(e);
		}
	}

	public List getEntryList(int blog_id, int offset, int limit) {
		List list = null;

		try {
			list = blogListDao.getEntryListForBackend(blog_id, offset, limit);
		} catch (Exception e) {
			log.error("BackendBean.getEntryList : Exception ", e);
			throw new EJBException(e);
		}
		return list;
	}

	public int getEntryCount(int blogId) {
		int entryNum = 0;

		try {
			entryNum = blogListDao.getEntryCountForBackend(blogId);
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return entryNum;
	}

	public Entry getEntry(int entry_id) {
		Entry entry = null;

		try {
			entry = blogDao.getEntry(entry_id);
		} catch (Exception e) {
			log.error("getEntry Exception: ", e);
			throw new EJBException(e);
		}

		return entry;
	}

	/**
	 * Saves an entry after three checks: its member has status 2, its blog has status 1, and its
	 * blog-member row exists with a status other than 3. A failed check is logged and returns -1
	 * without writing. Otherwise the method returns the entry id.
	 */
	public int setEntry(Entry entry) {

		Member member = this.getMember(entry.getMemberId());
		if(member==null || member.getMemberStatusId().intValue()!=2) {
			log.error("member status invalid.");
			return -1;
		}
		Blog blog = this.getBlog(entry.getBlogId());
		if(blog==null  || blog.getBlogStatusId().intValue()!=1) {
			log.error("blog status invalid.");
			return -1;
		}
		BlogMember blogMember = this.getBlogMember(entry.getMemberId().intValue(), entry.getBlogId().intValue());
		if(blogMember==null || blogMember.getBlogmemberStatusId().intValue()==3) {
			log.error("blogmember status invalid.");
			return -1;
		}

		try {
			// An entry that already has an id is updated. Otherwise it gets the next id from the
			// DAO, rec type 1 and status 1 before it is inserted.
			if (entry.getEntryId() != null) {
				blogDao.updateEntry(entry);

			} else {
				entry.setEntryId(new Integer(blogDao.getNextEntryId()));
				entry.setRecType(new Integer(1));
				entry.setEntryStatusId(new Integer(1));
				blogDao.addEntry(entry);

				// The status was just set to 1, so notification mail goes out for a new entry
				// exactly when its public flag is true. Updates never send mail.
				if(entry.getEntryStatusId().intValue()==1
					&& entry.getPublicFlag().booleanValue()) {
					// エントリー通知メールを送信

					try {
						// Mail errors are only logged, so a failed notice never fails or undoes
						// the saved entry.
						MailManager mm = EJBUtil.getMailManager();
						mm.sendBlogMemberEntryNotice(entry,entry.getMemberId());

						// ブログ種別3ではお気に入り登録者へ通知しない
						if(blog.getBlogTypeId().intValue()!=3) {
							// Blog type 3 skips the favorite-blog notice, while the blog-member
							// notice above goes out for every type.
							mm.sendFavoriteBlogEntryNotice(entry,entry.getMemberId());
						}
					} catch(Exception e) {
						log.error("setEntry Exception: ",e);
					}

				}
			}
		} catch (Exception e) {
			log.error("setEntry Exception: ", e);
			throw new EJBException(e);
		}

		return entry.getEntryId().intValue();
	}

	public void updateEntryStatus(Map entryStatus) {

		try {
			blogDao.updateEntryStatus(entryStatus);
		} catch (Exception e) {
			log.error("BackendBean.updateEntryStatus Exception : ",e);
			throw new EJBException(e);
		}
	}

	public void updateBlogStatus(Map blogStatus) {

		try {
			blogDao.updateBlogStatus(blogStatus);
		} catch (Exception e) {
			log.error("BackendBean.updateBlogStatus Exception : ",e);
			throw new EJBException(e);
		}
	}

	public Blog getBlog(int blogId) {
		Blog blog = null;

		try {
			blog = blogDao.getBlogForBackend(blogId);
		} catch (Exception e) {
			throw new EJBException(e);
		}

		return blog;
	}

	/**
	 * Updates or creates a blog together with its blog-member row, and keeps the HotBlog row in
	 * step with blog type 2. Returns the blog id, or 0 when the update checks fail: the blog must
	 * have status 1 and the blog-member row must exist with a status other than 3.
	 */
	public int setBlog(Blog blog, BlogMember blogMember) {

		int blogId = 0;

		try {
			if(blog.getBlogId()!=null) {
				Blog currentBlog = this.getBlog(blog.getBlogId());
				if(currentBlog==null || currentBlog.getBlogStatusId().intValue()!=1) {
					log.error("blog status invalid.");
					return blogId;
				}
				BlogMember currentBlogMember = this.getBlogMember(blogMember.getMemberId().intValue(), blog.getBlogId().intValue());
				if(currentBlogMember==null || currentBlogMember.getBlogmemberStatusId().intValue()==3) {
					log.error("blogmember status invalid.");
					return blogId;
				}
				blogDao.updateBlog(blog);
				blogDao.updateBlogMember(blogMember);

				blogId = blog.getBlogId().intValue();

				// Hot-blog sync on update: a type 2 blog without a HotBlog row gets one with
				// status 1, and a blog of another type that has a row gets status 2. Other
				// combinations are left as they are.
				HotBlog hotBlog = blogDao.getHotBlog(blog.getBlogId());

				if (hotBlog == null) {
					if (blog.getBlogTypeId().intValue() == 2) {
						hotBlog = new HotBlog();
						hotBlog.setBlogId(blog.getBlogId());
						hotBlog.setHotblogStatusId(new Integer(1));
						blogDao.addHotBlog(hotBlog);
					}
				} else {
					if (blog.getBlogTypeId().intValue() != 2) {
						hotBlog.setHotblogStatusId(new Integer(2));
						blogDao.updateHotBlog(hotBlog);
					}
				}
			} else {
				// For a new blog, the id comes from the DAO sequence and the status is set to 1
				// before addBlog. The value addBlog returns becomes the result.
				blog.setBlogId(new Integer(blogDao.getNextBlogId()));
				blog.setBlogStatusId(new Integer(1));
				blogId = blogDao.addBlog(blog,blogMember);

				if (blog.getBlogTypeId().intValue() == 2) {
					HotBlog hotBlog = new HotBlog();
					hotBlog.setBlogId(blog.getBlogId());
					hotBlog.setHotblogStatusId(new Integer(1));
					blogDao.addHotBlog(hotBlog);
				}
				// ゲストブログメンバーグループ登録処理
				try {
					// A failure while registering the guest blog group is logged here and then
					// wrapped again by the outer handler, so setBlog fails even though the blog
					// row was already added.
					blog.setBlogStatusId(new Integer(1));
					this.groupDao.addGuestBlogGroup(blog);
				} catch(Exception e) {
					log.error("setBlogGroup Exception: ", e);
					throw new EJBException(e);
				}
			}
		} catch (Exception e) {
			log.error("setBlog Exception: ", e);
			throw new EJBException(e);
		}

		return blogId;
	}

	/**
	 * Writes a JPEG of width wid with the aspect ratio kept, but only ever shrinks: a source no
	 * wider than wid is rewritten unscaled. Example: 800x600 with wid 130 gives height 130/800*600
	 * = 97.5, truncated to 97.
	 */
	public void makeThumbnailJPG(String target, String to ,int wid) throws IOException {

		File orgImageFile = new File(target);
		BufferedImage orgImage = ImageIO.read(orgImageFile);

		int width = wid;
		int height = (int)((double)width/(double)orgImage.getWidth() * orgImage.getHeight());

		int imageType = orgImage.getType();
		// BufferedImage cannot be constructed with TYPE_CUSTOM, so such sources are scaled into an
		// RGB image instead.
		if (imageType == BufferedImage.TYPE_CUSTOM) {
			imageType = BufferedImage.TYPE_INT_RGB;
		}
		BufferedImage resizeImage = new BufferedImage(width,height,imageType);
		AffineTransformOp ato = null;
		ato = new AffineTransformOp(AffineTransform.getScaleInstance((double)width/(double)orgImage.getWidth(),
																     (double)height/(double)orgImage.getHeight()),
									null);
		ato.filter(orgImage, resizeImage);

		// The scaled copy is always computed but only written when the original is wider than wid.
		// A quality of 1.0 asks the JPEG writer for its least lossy setting.
		if (orgImage.getWidth() > wid) {
			ImageOutputStream imageStream = ImageIO.createImageOutputStream(new File(to));
			ImageWriter writer = null;
			Iterator it = ImageIO.getImageWritersByFormatName("jpg");
			writer = (ImageWriter)it.next();
			writer.setOutput(imageStream);
			JPEGImageWriteParam jpgWriter = new JPEGImageWriteParam(null);
			jpgWriter.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			jpgWriter.setCompressionQuality(1.0f);
			writer.write(null,
						 new IIOImage(resizeImage,null,null),
						 jpgWriter);
			imageStream.flush();
			writer.dispose();
			imageStream.close();
		} else {
			ImageIO.write(orgImage, "jpg", new File(to));
		}
	}

	/**
	 * Redraws the image onto an RGB canvas, so the JPEG written has no alpha channel. It is
	 * written beside the source under the encoded entry id plus ".jpg", the source file is left in
	 * place, and the new name is returned.
	 */
	public String chgImgType(String imgDir, String imgName, int entryId) throws IOException {
		BufferedImage image = ImageIO.read(new File(imgDir + "/" + imgName));
		BufferedImage image2 = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics g = image2.createGraphics();
		g.drawImage(image, 0, 0, null);
		imgName = Encoder.encode(entryId) + "." + "jpg";
		ImageIO.write(image2, "JPG" , new File(imgDir + "/" + imgName));
		return imgName;
	}

	/**
	 * The service image size is in kilobytes. With a setting of 500, any upload over 512000 bytes
	 * is rejected before anything is written.
	 */
	public void uploadMemberImage(Member member, byte[] imgData) throws ImageSizeException{

		Service service = getService();

		if (imgData.length > service.getImageSize().intValue() * 1024) {
			log.error("image size too large.");
			throw new ImageSizeException();
		}

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String imgDir = props.getProperty("ib.member-img-path");
			// The stored file is always named after the encoded member id with .jpg, whatever
			// format the bytes are in, and each upload overwrites the previous one.
			String imgName = Encoder.encode(member.getMemberId().intValue()) + ".jpg";

			uploadFile(imgData, imgDir, imgName);

			// Two derived copies follow under the same name: a 130-pixel-wide thumbnail in
			// thumbnail/ and a 50-pixel-wide icon in icon/. mkdir creates only the last directory
			// level, which works because uploadFile has already made imgDir.
			File thumbnaildir = new File(imgDir + "/" + "thumbnail");
			if(!thumbnaildir.exists()) {
				thumbnaildir.mkdir();
			}
			makeThumbnailJPG(imgDir + "/" + imgName,
							 imgDir + "/" + "thumbnail" + "/" + imgName,
							 130);

			File icondir = new File(imgDir + "/" + "icon");
			if(!icondir.exists()) {
				icondir.mkdir();
			}
			makeThumbnailJPG(imgDir + "/" + imgName,
					 		 imgDir + "/" + "icon" + "/" + imgName,
					 		 50);
			// The recorded size is that of the uploaded bytes, not of the derived images.
			member.setIntroPictureSize(new Integer(imgData.length));
			memberDao.updateMember(member);

		} catch (Exception e) {
			log.error("uploadMemberImage Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Uses the same size limit as uploadMemberImage. The file goes under ib.blog-img-path, then
	 * the blog data dir, the encoded blog id and the entry data dir, and is named after the
	 * encoded entry id plus the given type.
	 */
	public void uploadEntryImage(Entry entry, byte[] imgData, String type) throws ImageSizeException {

		Service service = getService();

		if (imgData.length > service.getImageSize().intValue() * 1024) {
			log.error("image size too large.");
			throw new ImageSizeException();
		}

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String imgDir = props.getProperty("ib.blog-img-path") + "/"
							+ entry.getBlogDataDir() + "/"
							+ Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ entry.getDataDir();
			String imgName = Encoder.encode(entry.getEntryId().intValue()) + "." + type;

			uploadFile(imgData, imgDir, imgName);

			File thumbnaildir = new File(imgDir + "/" + "thumbnail");
			if(!thumbnaildir.exists()) {
				thumbnaildir.mkdir();
			}
			// A GIF upload is converted to a JPEG beside the original before the thumbnail is
			// made, and the entry's image type becomes ".jpg". The GIF file itself stays on disk.
			if (type.equals("gif")) {
				imgName = this.chgImgType(imgDir,imgName,entry.getEntryId().intValue());
				type = "jpg";
			}

			makeThumbnailJPG(imgDir + "/" + imgName,
							 imgDir + "/" + "thumbnail" + "/" + imgName,
							 180);
			entry.setPictureSize(new Integer(imgData.length));
			entry.setImgType("." + type);
			// setEntry saves the size and type, so its member, blog and blog-member checks apply
			// here too. If they fail it returns -1, and these fields are not saved without any
			// error being raised.
			this.setEntry(entry);

		} catch (Exception e) {
			log.error("uploadEntryImage Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Attachments go into a per-entry directory under ib.appending-path. The name is first
	 * converted with SingleByteToJPNSyllabary.hanToZen, so existEntryFile and deleteEntryFiles
	 * find the file only under the converted name.
	 */
	public void uploadEntryFile(Entry entry, byte[] fileData, String fileName) {

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String fileDir = props.getProperty("ib.appending-path") + "/"
							+ entry.getBlogDataDir() + "/"
							+ Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ Encoder.encode(entry.getEntryId().intValue());

			fileName = SingleByteToJPNSyllabary.hanToZen(fileName);

			uploadFile(fileData, fileDir, fileName);

			entry.setAppendingFlag(new Boolean(true));
			// Flags the entry as having attachments and saves it through setEntry, so that
			// method's status checks apply here too.
			this.setEntry(entry);
		} catch (Exception e) {
			log.error("uploadEntryFile Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Builds the same attachment directory as uploadEntryFile. A name that resolves outside it
	 * makes resolveInDir throw, which surfaces as EJBException rather than false.
	 */
	public boolean existEntryFile(Entry entry, String fileName) {
		boolean result = false;

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String fileDir = props.getProperty("ib.appending-path") + "/"
							+ entry.getBlogDataDir() + "/"
							+ Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ Encoder.encode(entry.getEntryId().intValue());

			File file = resolveInDir(fileDir, fileName);

			result = file.exists();

		} catch (Exception e) {
			log.error("existEntryFile Exception: ", e);
			throw new EJBException(e);
		}
		return result;
	}

	/**
	 * Creates the target directory tree if needed, then copies the bytes in 8192-byte chunks,
	 * replacing any existing file of that name.
	 */
	private void uploadFile(byte[] data, String dataDir, String fileName) {

		try {
		    File dir = new File(dataDir);
		    if(!dir.exists()) {
		    	dir.mkdirs();
		    }

			// The name is resolved and checked before any output stream opens, so a rejected name
			// creates no file.
			File outFile = resolveInDir(dataDir, fileName);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BufferedInputStream bis = new BufferedInputStream(bais);
			FileOutputStream fos = new FileOutputStream(outFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] buffer = new byte[8192];
			int i = 0;

			while((i = bis.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, i);
			}
			bis.close();
			bos.close();
		} catch (Exception e) {
			log.error("uploadFile Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Canonicalizes both the directory and the directory plus name, which resolves "..", "." and
	 * symbolic links. The result is accepted only if it lies inside the directory. Example:
	 * directory /data/a with name "../b" resolves to /data/b, which does not start with
	 * "/data/a/", so IOException is thrown.
	 */
	private File resolveInDir(String dataDir, String fileName) throws IOException {
		File dir = new File(dataDir).getCanonicalFile();
		File file = new File(dir, fileName).getCanonicalFile();
		String base = dir.getPath();
		// The trailing separator is added so that a sibling such as /data/ab is not taken as lying
		// inside /data/a.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getPath().startsWith(base)) {
			throw new IOException("invalid file name: " + fileName);
		}
		return file;
	}

	/**
	 * Deletes each named attachment that exists and silently skips missing ones. A name that
	 * resolves outside the directory aborts the remaining deletions with EJBException.
	 */
	public void deleteEntryFiles(Entry entry, String[] fileName) {

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String dataDir = props.getProperty("ib.appending-path") + "/"
							+ entry.getBlogDataDir() + "/"
							+ Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ Encoder.encode(entry.getEntryId().intValue());
			log.debug("data directory: " + dataDir);

			File file = null;
			for (int i = 0; i < fileName.length; i++) {
				file = resolveInDir(dataDir, fileName[i]);
				if (file.exists()) {
					file.delete();
				}
			}

			// Once no regular files remain, the appending flag is cleared and saved through
			// setEntry, which keeps the flag in step with the directory contents.
			List fileList = listEntryFiles(entry);
			if (fileList.size() == 0) {
				entry.setAppendingFlag(new Boolean(false));
				this.setEntry(entry);
			}
		} catch (Exception e) {
			log.error("deleteFiles Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Returns only regular files, not subdirectories, as File objects sorted by path name. A
	 * missing directory gives a new empty list.
	 */
	public List listEntryFiles(Entry entry) {

		try {
			java.util.Properties props = PropertyManager.getProperties();
			String dataDir = props.getProperty("ib.appending-path") + "/"
								+ entry.getBlogDataDir() + "/"
								+ Encoder.encode(entry.getBlogId().intValue()) + "/"
								+ Encoder.encode(entry.getEntryId().intValue());
			log.debug("data directory: " + dataDir);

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
				return new ArrayList();
			}
		} catch (Exception e) {
			log.error("listFiles Exception: ", e);
			throw new EJBException(e);
		}

	}

	/**
	 * Rotates an entry's thumbnail and main JPEG in place by 90 or 270 degrees. Any other angle
	 * returns without touching files. Errors are only logged, so a failure on the second file
	 * leaves the thumbnail alone rotated.
	 */
	public void rotateEntryImage(Entry entry, int degrees) {

		if (degrees != 90 && degrees != 270) {
			return;
		}

		try {
			java.util.Properties props = PropertyManager.getProperties();

			String imgPath1 = props.getProperty("ib.blog-img-path") + "/"
								+ entry.getBlogDataDir() + "/"
								+ Encoder.encode(entry.getBlogId().intValue()) + "/"
								+ entry.getDataDir() + "/"
								+ "thumbnail" + "/"
								+ Encoder.encode(entry.getEntryId().intValue()) + ".jpg";

			String imgPath2 = props.getProperty("ib.blog-img-path") + "/"
								+ entry.getBlogDataDir() + "/"
								+ Encoder.encode(entry.getBlogId().intValue()) + "/"
								+ entry.getDataDir() + "/"
								+ Encoder.encode(entry.getEntryId().intValue()) + ".jpg";


			String[] imgPaths = new String[] {imgPath1, imgPath2};

			for (int i = 0; i < imgPaths.length; i++) {
				String imgPath = imgPaths[i];
				log.debug("degrees: " + degrees);
				log.debug("image path: " + imgPath);

				File img = new File(imgPath);
				BufferedImage bi = ImageIO.read(img);
				double radians = Math.toRadians(degrees);
				AffineTransform af = AffineTransform.getRotateInstance(radians);
				// Rotation alone would move the image out of the positive quadrant, and the
				// translation brings it back. For 90 degrees a pixel (x, y) goes to (h - y, x);
				// for 270 degrees it goes to (y, w - x). A w by h image therefore becomes h by w.
				switch (degrees) {
					case 90:
						af.translate(0, bi.getHeight()*(-1));
						break;
					case 270:
						af.translate(bi.getWidth()*(-1), 0);
						break;
					default:
						break;
				}
				AffineTransformOp afOp = new AffineTransformOp(af, null);
				BufferedImage dstbi = afOp.filter(bi, null);

				// Overwrites the file that was read, always in JPEG format.
				ImageIO.write(dstbi, "jpg", img);
			}
		} catch (Exception e) {
			log.error("rotateEntryImage Exception: ", e);
		}
	}

	public List getCommentList(int entry_id) {
		List list = null;

		try {
			// getCommentList and deleteComment both pass the fixed value 3 as the DAO's second
			// argument.
			list = blogDao.getCommentList(entry_id, 3);
		} catch (Exception e) {
			log.error("getCommentList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public void deleteComment(String[] commentStr) {

		try {
			int[] comment_id = new int[commentStr.length];

			for (int i =0; i < commentStr.length; i++) {
				comment_id[i] = Encoder.decode(commentStr[i]);
			}
			blogDao.deleteComment(comment_id,3);

		} catch (Exception e) {
			log.error("deleteComment Exception: ", e);
			throw new EJBException(e);
		}
	}

	public List getTrackBackList(int entry_id) {
		List list = null;

		try {
			list = blogDao.getTrackBackList(entry_id);
		} catch (Exception e) {
			log.error("getTrackBackList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public void deleteTrackBack(String[] trackbackStr) {

		try {
			int[] trackback_id = new int[trackbackStr.length];

			for (int i = 0; i < trackbackStr.length; i++) {
				trackback_id[i] = Encoder.decode(trackbackStr[i]);
			}
			blogDao.deleteTrackBack(trackback_id);

		} catch (Exception e) {
			log.error("deleteTrackBack Exception: ", e);
			throw new EJBException(e);
		}
	}

	public List getHotBlogList() {
		List list = null;

		try {
			list = blogListDao.getHotBlogListForBackend();
		} catch (Exception e) {
			log.error("getHotBlogList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public void setHotBlogList(List hotBlogList) {

		try {
			blogListDao.setHotBlogList(hotBlogList);
		} catch (Exception e) {
			log.error("setHotBlogList Exception: ", e);
			throw new EJBException(e);
		}
	}

	public void setBlogCategoryList(List categoryList) {

		try {
			blogCategoryDao.setBlogCategoryList(categoryList);
		} catch (Exception e) {
			log.error("setBlogCategoryList Exception: ", e);
			throw new EJBException(e);
		}
	}

	public List getNoticeBlogList() {
		List list = null;

		try {
			list = blogListDao.getNoticeBlogListForBackend();
		} catch (Exception e) {
			log.error("getNoticeBlogList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Returns whatever the Util bean from EJBUtil reports. Lookup or remote failures become
	 * EJBException, so the initial 1 is never returned.
	 */
	public int sendTrackback(int entryId, String tbUrl) {
		int result = 1;

		try {
			Util util = EJBUtil.getUtil();

			result = util.sendTrackback(entryId, tbUrl);
		} catch (Exception e) {
			log.error("sendTrackback Exception: ", e);
			throw new EJBException(e);
		}

		return result;
	}

	/**
	 * Creates a fresh CommonDao on every call instead of using the commonDao field.
	 */
	public Service getService() {
		Service s = null;
		CommonDao cd = new CommonDao();
		try {
			s = cd.getService();
		} catch (Exception e) {
			log.error("getService : ",e);
			throw new EJBException(e);
		}
		return s;
	}

	public void updateService(Service s) {
		CommonDao cd = new CommonDao();
		try {
			cd.updateService(s);
		} catch (Exception e) {
			log.error("udateService : ",e);
			throw new EJBException(e);
		}
	}

	public List getOperatorList() {
		List list = null;

		try {
			list = operatorDao.getOperatorList();
		} catch (Exception e) {
			log.error("getOperatorList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * New operators start with status 1. Failures other than SQLException become EJBException, and
	 * an SQL state that parses to DB_UNIQUE_ERROR becomes DuplicationException.
	 */
	public void addOperator(Operator operator) throws DuplicationException {
		try {
			operator.setOperatorStatusId(new Integer(1));
			operatorDao.add(operator);
		} catch (Exception e) {
			if (!(e instanceof SQLException)) {
				log.error("BackendBean.addMember : Exception ", e);
				throw new EJBException(e);
			}
			int errorCode = Integer.parseInt(((SQLException)e).getSQLState());
			log.debug("SQL String:"+((SQLException)e).getSQLState());
			if(errorCode == DB_UNIQUE_ERROR) {
				throw new DuplicationException();
			}
			log.error("BackendBean.addOperator : Exception ", e);
			throw new EJBException(e);
		}
	}

	public Operator getOperator(int operator_id) {
		Operator operator = null;

		try {
			operator = operatorDao.getOperator(operator_id);
		} catch (Exception e) {
			log.error("BackendBean.getOperator : Exception ", e);
			throw new EJBException(e);
		}

		return operator;
	}

	public Operator getOperatorByAccount(String account) {
		Operator operator = null;

		try {
			operator = operatorDao.getOperator(account);
		} catch (Exception e) {
			log.error("BackendBean.getOperator : Exception ", e);
			throw new EJBException(e);
		}

		return operator;
	}

	public void updateOperator(Operator operator) {

		try {
			operatorDao.update(operator);
		} catch (Exception e) {
			log.error("BackendBean.updateOperator : Exception ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Soft delete with status 3 and the "@" plus operator id suffix on the account, following the
	 * same pattern as deleteMember.
	 */
	public void deleteOperator(Operator operator) {

		try {
			operator.setOperatorStatusId(new Integer(3));
			operator.setAccount(operator.getAccount() + "@" + operator.getOperatorId());
			operatorDao.update(operator);
		} catch (Exception e) {
			log.error("BackendBean.updateOperator : Exception ", e);
			throw new EJBException(e);
		}
	}

	public List getTemplateList() {
		List list = null;

		try {
			list = blogDao.getTemplateList();
		} catch (Exception e) {
			log.error("getTemplateList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public Template getTemplate(int templateId) {
		Template template = null;

		try {
			template = blogDao.getTemplate(templateId);
		} catch (Exception e) {
			log.error("getTemplate Exception: ", e);
			throw new EJBException(e);
		}

		return template;
	}

	/**
	 * An id above 0 means update. A null or non-positive id means insert with the next id, status
	 * 1 and a file name of the encoded id plus ".css". In both cases the CSS text is then written
	 * to ib.css-path under template.getFileName().
	 */
	public void setTemplate(Template template) {

		try {
			if (template.getTemplateId() != null && template.getTemplateId().intValue() > 0) {
				blogDao.updateTemplate(template);
			} else {
				int templateId = blogDao.getNextTemplateId();
				template.setTemplateId(new Integer(templateId));
				template.setFileName(Encoder.encode(templateId) + ".css");
				template.setTemplateStatusId(new Integer(1));
				blogDao.addTemplate(template);
			}
			java.util.Properties props = PropertyManager.getProperties();
			String filePath = props.getProperty("ib.css-path")
							+ "/" + template.getFileName();

			// The text is copied line by line with println, so the file ends up as UTF-8 with the
			// platform line separator, whatever line endings the input had.
			StringReader sr = new StringReader(template.getFileData());
			BufferedReader br = new BufferedReader(sr);

			FileOutputStream fos = new FileOutputStream(new File(filePath));
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			PrintWriter pw = new PrintWriter(bw);

			String line;
			while ((line = br.readLine()) != null) {
				pw.println(line);
			}
			br.close();
			pw.close();

		} catch (Exception e) {
			log.error("setTemplate Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Ids are decoded for the database delete, but files are removed using the strings as received
	 * plus ".css". That matches setTemplate's file names when callers pass the encoded ids it
	 * produced.
	 */
	public void deleteTemplate(String[] templateStr) {

		try {
			int[] template_id = new int[templateStr.length];
			for (int i = 0; i < templateStr.length; i++) {
				template_id[i] = Encoder.decode(templateStr[i]);
			}
			blogDao.deleteTemplate(template_id);

			java.util.Properties props = PropertyManager.getProperties();
			String dataDir = props.getProperty("ib.css-path");

			File file = null;
			for (int i = 0; i < templateStr.length; i++) {
				file = resolveInDir(dataDir, templateStr[i] + ".css");
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			log.error("deleteTemplate Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * The maps are keyed "0" to size-1 with encoded blog-member ids and the right strings. Keys
	 * from "1" up are ordinary rows updated in the loop, and key "0" is the row handled after it,
	 * which the code's own comments call the guest.
	 */
	public void updateRole(Map blogmemberId, Map blogRead, Map entryWrite, Map commentWrite) {

		try {
			// 3:書込可 2:承認制 1:書込不可
			int guestCommentWriteMax = 3;
			BlogMember blogMember = null;
			int size = blogmemberId.size();
			// guestCommentWriteMax tracks the lowest comment right among rows 1 to size-1 on the
			// 3/2/1 scale. It only falls: to 2 on "admit" and to 1 on "false". Example: rights
			// "true", "admit", "true" leave it at 2.
			for(int i=1;i<size;i++) {
				String key = String.valueOf(i);

				// Uses the private overload that looks a row up by blog-member id, not by member
				// and blog.
				blogMember = getBlogMember(Encoder.decode((String)blogmemberId.get(key)));
				blogMember.setBlogRead(Boolean.valueOf((String)blogRead.get(key)));

				// 投稿権限
				String entryWriteStr = (String)entryWrite.get(key);
				blogMember.setEntryWrite(Boolean.valueOf(entryWriteStr));
				if("admit".equals(entryWriteStr)) {
					blogMember.setEntryWriteAdmit(Boolean.TRUE);
				} else {
					blogMember.setEntryWriteAdmit(Boolean.FALSE);
				}

				// コメント権限
				String commentWriteStr = (String)commentWrite.get(key);
				blogMember.setCommentWrite(Boolean.valueOf(commentWriteStr));
				if("admit".equals(commentWriteStr)) {
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else {
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}

				blogDao.updateBlogMember(blogMember);

				// ゲストの権限に同期置き換え
				if(guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
					guestCommentWriteMax = 2;
				} else if(guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
					guestCommentWriteMax = 1;
				}
			}
			// For the key "0" row with read rights, the entry right is forced off and the comment
			// right is taken from the map. Without read rights, both comment flags are cleared.
			blogMember = getBlogMember(Encoder.decode((String)blogmemberId.get("0")));
			blogMember.setBlogRead(Boolean.valueOf((String)blogRead.get("0")));
			// 閲覧権限を持っているゲストは投稿権限を無効化する
			if(blogMember.getBlogRead().booleanValue()) {
				blogMember.setEntryWrite(Boolean.FALSE);
				String commentWriteStr = (String)commentWrite.get("0");
				blogMember.setCommentWrite(Boolean.valueOf(commentWriteStr));
				if("admit".equals(commentWriteStr)) {
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else {
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}
			} else {
				blogMember.setCommentWrite(Boolean.FALSE);
				blogMember.setCommentWriteAdmit(Boolean.FALSE);
			}

			// 投稿/コメント権限にメンバーの最大権限値を設定
			if(blogMember.getCommentWrite().booleanValue()) {
				// Final cap: a guest with write drops to approval when the lowest member level is
				// 2, and to none when it is 1. A guest with approval drops to none only at 1.
				// Example: guest "true" with members "true" and "admit" ends with write false and
				// admit true.
				if(guestCommentWriteMax==2) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else if(guestCommentWriteMax==1) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}
			} else {
				if(blogMember.getCommentWriteAdmit().booleanValue()) {
					if(guestCommentWriteMax==1) {
						blogMember.setCommentWrite(Boolean.FALSE);
						blogMember.setCommentWriteAdmit(Boolean.FALSE);
					}
				}
			}
			blogDao.updateBlogMember(blogMember);
		} catch (Exception e) {
			throw new EJBException(e);
		}

	}

	public int getCategoryBlogNum(int categoryId) {

		try {
			return blogCategoryDao.getCategoryBlogNum(categoryId);
		} catch (Exception e) {
			log.error("BackendBean.getCategoryBlogNum : Exception ", e);
			throw new EJBException(e);
		}
	}
	/**
	* CSVファイルからメンバを一括登録する。
	*/
	public void registerMemberByCsv(byte[] csvFile , License license) throws Exception {
		// Parsing runs first and throws CsvParseException, with row and column attached, before
		// any member is written.
		List memberList = parseCsv(csvFile);

		// ライセンスのユーザ数制限チェック
		try {
			// The license is checked against the number of parsed rows. Exceeding the user limit
			// becomes LimitUserException, while an expired license is ignored here.
			this.checkLicense(license, new LicenseCriteriaAddUser(memberList.size()));
		} catch (LicenseUserLimitExceededException e) {
			throw new LimitUserException("Exceeding the number of the licensed user.");
		} catch (LicenseExpiredException e) {
			// 期限切れはここでは無視する
		}

		// row starts at 1 and advances after each successful insert, so the row reported with a
		// duplicate account is the 1-based CSV row. Example: a duplicate on the third member
		// reports row 3, column 1.
		int row = 1;
		for (Iterator it = memberList.iterator(); it.hasNext();) {
			Member member = (Member)it.next();
			try {
				addMember(member);
				row++;
			} catch (DuplicationException e) {
				log.error("member account violates unique constraint.");
				throw new MemberAccountNotUniqueException(row, 1,
													"errors.csv.account.notUnique");
			}
		}
	}

	public int getCategoryLevel(int categoryId) {

		int result = 0;
		try {
			result = blogCategoryDao.getCategoryLevel(categoryId);
			log.debug("category level : " + String.valueOf(result));
		} catch (Exception e) {
			throw new EJBException(e);
		}

		return result;
	}

	/**
	 * The DAO list is reversed before it is returned, so DAO order C, B, A comes back as A, B, C.
	 * An empty DAO result yields a new empty list.
	 */
	public List getCategoryBreadCrumbs(int categoryId) {

		List result = new ArrayList();
		List tempList = null;

		try {
			tempList = blogCategoryDao.getCategoryBreadCrumbs(categoryId);
		} catch (Exception e) {
			throw new EJBException(e);
		}

		if (tempList.size() == 0) {
			return result;
		}

		for (int i = tempList.size() - 1; i > -1; i--) {
			result.add(tempList.get(i));
			log.debug("category Id : " + ((BlogCategory)tempList.get(i)).getCategoryId().toString());
			log.debug("category breadcrumbs : " + ((BlogCategory)tempList.get(i)).getCategoryName());
		}

		return result;
	}


	/**
	 * Delegates to the Util bean and wraps only RemoteException. The two license exceptions pass
	 * through so callers can treat them separately, as registerMemberByCsv does.
	 */
	public void checkLicense(License license, LicenseCriteria licenseCriteria)
							throws LicenseExpiredException, LicenseUserLimitExceededException {

		try {
			Util util = EJBUtil.getUtil();
			util.checkLicense(license, licenseCriteria);
		} catch(RemoteException e) {
			log.error("checkLicense Exception: ",e);
			throw new EJBException(e);
		}
	}

	/**
	 * Copies members with their existing blog-member settings into blogId, then sets the -1 row's
	 * comment right to the lowest right among them. Returns false without writing if an account is
	 * unknown or its status is not 2. Throws DuplicationException if a member already has status 1
	 * or 2 in the target blog.
	 */
	public boolean copyBlogMember(int blogId, List memberBlogmemberCompoList) throws
							DuplicationException {

		boolean result = false;

		// ゲストのコメント権限(メンバー中の一番低い権限に合わせる)
		boolean commentWriteAuthForGuest = true;
		// The guest level starts at write plus admit, the top of the order, and only a
		// compareWriteAuth result of 2 lowers it.
		boolean commentWriteAdmitFlagForGuest = true;

		try {
			List blogMemberList = new ArrayList();

			for (int i = 0; i < memberBlogmemberCompoList.size(); i++) {
				MemberBlogMemberCompo compo = (MemberBlogMemberCompo)memberBlogmemberCompoList.get(i);

				// Members are looked up again by account rather than trusted from the compo
				// object.
				Member member = memberDao.getMemberByAccount(compo.getMember().getAccount());

				if (member == null) {
					return result;
				} else if (member.getMemberStatusId().intValue() != 2) {
					return result;
				}

				BlogMember blogMember = getBlogMember(member.getMemberId().intValue(), blogId);

				if (blogMember != null &&
					(blogMember.getBlogmemberStatusId().intValue() == 1
					|| blogMember.getBlogmemberStatusId().intValue() == 2)) {

					throw new DuplicationException();

				} else if (blogMember == null) {
					blogMember = new BlogMember();
					blogMember.setMemberId(member.getMemberId());
					blogMember.setBlogId(new Integer(blogId));
				}
				// Mail flags, status and all rights come from the source row, so unlike in
				// addBlogMember the copied status is not forced to 2.
				BlogMember src = compo.getBlogMember();
				blogMember.setEntryMailPc(src.getEntryMailPc());
				blogMember.setEntryMailMb(src.getEntryMailMb());
				blogMember.setCommentMailPc(src.getCommentMailPc());
				blogMember.setCommentMailMb(src.getCommentMailMb());
				// ステータス
				blogMember.setBlogmemberStatusId(src.getBlogmemberStatusId());
				// 閲覧／投稿／コメント権限
				blogMember.setBlogRead(src.getBlogRead());
				blogMember.setEntryWrite(src.getEntryWrite());
				blogMember.setEntryWriteAdmit(src.getEntryWriteAdmit());
				blogMember.setCommentWrite(src.getCommentWrite());
				blogMember.setCommentWriteAdmit(src.getCommentWriteAdmit());

				blogMemberList.add(blogMember);

				// ゲストのコメント投稿の権限については一番低い権限
				int ret = -1;
				// The source is compared as A against the current guest level as B, and a result
				// of 2 means the source is lower and becomes the new level. Example: a source with
				// write false, admit true against (true, true) gives 2, so the guest becomes
				// approval. A later source with both flags false lowers it again, to none.
				ret = this.compareWriteAuth(src.getCommentWrite().booleanValue(),
										    src.getCommentWriteAdmit().booleanValue(),
										    commentWriteAuthForGuest,
										    commentWriteAdmitFlagForGuest);
				if(ret==2) {
					commentWriteAuthForGuest = src.getCommentWrite().booleanValue();
					commentWriteAdmitFlagForGuest = src.getCommentWriteAdmit().booleanValue();
				}
			}
			blogDao.addBlogMemberList(blogMemberList);

			// 投稿/コメント権限をゲストと同期(一番低い権限に合わせる)
			BlogMember guest = this.getBlogMember(-1, blogId);
			// Unlike addBlogMember, this overwrites the guest row with the computed level, so the
			// guest right can rise as well as fall. If every source has write true, it ends as
			// write true with admit true.
			guest.setCommentWrite(Boolean.valueOf(commentWriteAuthForGuest));
			guest.setCommentWriteAdmit(Boolean.valueOf(commentWriteAdmitFlagForGuest));
			blogDao.updateBlogMember(guest);

			result = true;

		} catch (DuplicationException e) {
			throw e;
		} catch (Exception e) {
			log.error("copyBlogMember Exception: ", e);
			throw new EJBException(e);
		}

		return result;
	}

	/**
	 * Orders rights as write above approval above none, and returns 0 for equal, 1 when A is
	 * higher and 2 when A is lower. When both write flags are true, the admit flags are ignored.
	 * The four branches cover every input, so the initial -1 is never returned.
	 */
	private int compareWriteAuth(boolean writeAuthA, boolean writeAdmitFlagA, boolean writeAuthB,
								 boolean writeAdmitFlagB){

		int result = -1;

		if(writeAuthA && writeAuthB) {
			// A権限とB権限と同じ
			result = 0;
		} else if (writeAuthA && !writeAuthB) {
			// A権限がB権限より大きい
			result = 1;
		} else if(!writeAuthA && writeAuthB) {
			// A権限がB権限より小さい
			result = 2;
		} else if(!writeAuthA && !writeAuthB) {
			if(writeAdmitFlagA && writeAdmitFlagB) {
				// A権限とB権限と同じ
				result = 0;
			} else if(!writeAdmitFlagA && !writeAdmitFlagB) {
				// A権限とB権限と同じ
				result = 0;
			} else if(writeAdmitFlagA && !writeAdmitFlagB) {
				// A権限がB権限より大きい
				result = 1;
			} else if(!writeAdmitFlagA && writeAdmitFlagB) {
				// A権限がB権限より小さい
				result = 2;
			}
		}

		return result;
	}

	/**
	 * Decodes the bytes as SJIS and turns each line into a Member. A line without exactly 13
	 * tokens stops the parse, reporting its 1-based row and its token count.
	 */
	private List parseCsv(byte[] csvFile) throws Exception {

		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(csvFile),"SJIS"));
		} catch(UnsupportedEncodingException e) {
			log.debug(e);
			throw new CsvParseException("errors.csv.unsupported.encoding");
		}

		List memberList = new ArrayList();
		int row = 1;
		try {
			while (br.ready()) {
				String line = br.readLine();
				CsvTokenizer ct = new CsvTokenizer(line,",");
				int tokens = ct.countTokens();
				if (tokens != 13) {
					log.error("csv column count invalid: 13");
					log.error("csv column count invalid: " + tokens);
					throw new CsvParseException(
											row,
											tokens,
											"errors.csv.invalid.columns"
											);
				}

				Member member = new Member();
				try {
					// Each setter consumes exactly one token, so this call order is the CSV column
					// order: Account, Password, NicName, GroupId, BlogReaderAcceptFlag,
					// BlogRegistAcceptFlag, PcEmail, MbEmail, BirthYear, BirthMonth, BloodType,
					// Sex, Pref. Reordering the calls shifts every column.
					this.setAccount(member,ct);
					this.setPassword(member,ct);
					this.setNicName(member,ct);
					this.setGroupId(member,ct);
					this.setBlogReaderAcceptFlag(member,ct);
					this.setBlogRegistAcceptFlag(member,ct);
					this.setPcEmail(member,ct);
					this.setMbEmail(member,ct);
					this.setBirthYear(member,ct);
					this.setBirthMonth(member,ct);
					this.setBloodType(member,ct);
					this.setSex(member,ct);
					this.setPref(member,ct);
				} catch (CsvParseException e) {
					// The setters know only their column number, so the row is attached here
					// before the exception leaves.
					e.setRow(row);
					throw e;
				}

				memberList.add(member);
				row++;
			}
			br.close();
		} catch (IOException e) {
			log.debug(e);
			throw new CsvParseException();
		}

		return memberList;
	}

	private void setAccount(Member member, CsvTokenizer ct)
											throws CsvParseException {

		String account = ct.nextToken();
		CsvValidator.validateAccount(account);
		member.setAccount(account);
		log.debug("member account: " + member.getAccount());
	}

	private void setPassword(Member member, CsvTokenizer ct)
											throws CsvParseException {

		String password = ct.nextToken();
		// When LDAP is available, the CSV password is neither validated nor stored. Every imported
		// member gets the MD5 hex of the fixed string "ldap" instead.
		if (LDAPAuthenticator.isAvailable()) {
			member.setPassword(DigestUtils.md5Hex("ldap"));
		} else {
			CsvValidator.validatePassword(password);
			member.setPassword(DigestUtils.md5Hex(password));
		}
		log.debug("member password set.");
	}

	private void setNicName(Member member, CsvTokenizer ct)
											throws CsvParseException {

		String nicName = ct.nextToken();
		CsvValidator.validateNicName(nicName);
		member.setNicName(nicName);
		log.debug("member nicName: " + member.getNicName());
	}

	/**
	* CSVのグループIDが有効なグループか確認して設定する。
	*/
	private void setGroupId(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// A blank column leaves the group unset. A non-numeric value or any lookup failure is only
		// printed and treated like an unknown group, which raises CsvParseException for column 4.
		String groupId = ct.nextToken();
		if (GenericValidator.isBlankOrNull(groupId)) {
			return;
		}

		Group g = null;
		try {
			g = this.groupDao.getValidGroup(Integer.parseInt(groupId));
		} catch(NumberFormatException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(g == null) {
			throw new CsvParseException(
									4,
									"errors.csv.groupid"
									);
		}

		member.setGroupId(new Integer(groupId));
		log.debug("member groupId: " + member.getGroupId());
	}

	/**
	* CSVのPCメールアドレスを検証して設定する。
	*/
	private void setPcEmail(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// A blank value leaves the PC mail unset. Otherwise it must pass validation before it is
		// stored.
		String pcEmail = ct.nextToken();
		if (GenericValidator.isBlankOrNull(pcEmail)) {
			return;
		}

		CsvValidator.validatePcEmail(pcEmail);
		member.setPcEmail(pcEmail);
		log.debug("member pcEmail: " + member.getPcEmail());
	}

	private void setMbEmail(Member member, CsvTokenizer ct)
											throws CsvParseException {

		String mbEmail = ct.nextToken();
		if (GenericValidator.isBlankOrNull(mbEmail)) {
			return;
		}

		CsvValidator.validateMbEmail(mbEmail);
		member.setMbEmail(mbEmail);
		log.debug("member mbEmail: " + member.getMbEmail());
	}

	private void setBirthYear(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// A blank value leaves the year unset, and a non-numeric one fails column 9 with
		// "errors.csv.numeric". The parsed Integer is what gets validated, but the original string
		// is what gets stored.
		String birthYearStr = ct.nextToken();
		if (GenericValidator.isBlankOrNull(birthYearStr)) {
			return;
		}

		Integer birthYear;
		try {
			birthYear = Integer.valueOf(birthYearStr);
		} catch (NumberFormatException e) {
			log.error("failed to parse member birthYear: " + birthYearStr);
			throw new CsvParseException(
									9,
							 	 	"errors.csv.numeric"
									);
		}
		CsvValidator.validateBirthYear(birthYear);
		member.setBirthYear(birthYearStr);
		log.debug("member birthYear: " + member.getBirthYear());
	}

	private void setBirthMonth(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// Blank leaves the month unset; a non-numeric value fails column 10; otherwise the parsed
		// Integer is validated and stored.
		String birthMonthStr = ct.nextToken();
		if (GenericValidator.isBlankOrNull(birthMonthStr)) {
			return;
		}

		Integer birthMonth;
		try {
			birthMonth = Integer.valueOf(birthMonthStr);
		} catch (NumberFormatException e) {
			log.error("failed to parse member birthMonth: " + birthMonthStr);
			throw new CsvParseException(
									10,
							 	 	"errors.csv.numeric"
									);
		}
		CsvValidator.validateBirthMonth(birthMonth);
		member.setBirthMonth(birthMonth);
		log.debug("member birthMonth: " + member.getBirthMonth());
	}

	private void setBloodType(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// Same pattern for column 11: blank skips, a non-numeric value fails, otherwise the
		// validated Integer is stored.
		String bloodTypeStr = ct.nextToken();
		if (GenericValidator.isBlankOrNull(bloodTypeStr)) {
			return;
		}

		Integer bloodType;
		try {
			bloodType = Integer.valueOf(bloodTypeStr);
		} catch (NumberFormatException e) {
			log.error("failed to parse member bloodType: " + bloodTypeStr);
			throw new CsvParseException(
									11,
							 	 	"errors.csv.numeric"
									);
		}
		CsvValidator.validateBloodType(bloodType);
		member.setBloodType(bloodType);
		log.debug("member bloodType: " + member.getBloodType());
	}

	private void setSex(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// Same pattern for column 12: blank skips, a non-numeric value fails, otherwise the
		// validated Integer is stored.
		String sexStr = ct.nextToken();
		if (GenericValidator.isBlankOrNull(sexStr)) {
			return;
		}

		Integer sex;
		try {
			sex = Integer.valueOf(sexStr);
		} catch (NumberFormatException e) {
			log.error("failed to parse member sex: " + sexStr);
			throw new CsvParseException(
									12,
							 	 	"errors.csv.numeric"
									);
		}
		CsvValidator.validateSex(sex);
		member.setSex(sex);
		log.debug("member sex: " + member.getSex());
	}

	private void setPref(Member member, CsvTokenizer ct)
											throws CsvParseException {

		// The last column is validated and stored as a string; blank leaves it unset.
		String pref = ct.nextToken();
		if (GenericValidator.isBlankOrNull(pref)) {
			return;
		}

		CsvValidator.validatePref(pref);
		member.setPref(pref);
		log.debug("member pref: " + member.getPref());
	}

	/**
	 * Overload keyed by the blog-member row id, for callers that hold decoded row ids instead of
	 * member and blog ids.
	 */
	private BlogMember getBlogMember(int blogmemberId) {
		BlogMember blogMember = null;

		try {
			blogMember = blogDao.getBlogMember(blogmemberId);
		} catch (Exception e) {
			log.error("getBlogMember Exception: ", e);
			throw new EJBException(e);
		}

		return blogMember;
	}

	public List getEntryListBySearchForBackend(int blogId, String word, int offset, int limit) {
		List list = null;
		try {
			list = blogListDao.getEntryListBySearchForBackend(blogId, word, offset, limit);
		} catch (Exception e) {
			log.error("BackendBean.getEntryListBySearchForBackend : Exception ", e);
			throw new EJBException(e);
		}
		return list;
	}

	public int getEntryCountBySearchForBackend(int blogId, String word) {
		int entryNum = 0;

		try {
			entryNum = blogListDao.getEntryCountBySearchForBackend(blogId, word);
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return entryNum;
	}

	public List getTagListForBackend(int blogId) {
		List list = null;
		try {
			list = blogListDao.getTagListForBackend(blogId);
		} catch (Exception e) {
			log.error("BackendBean.getTagListForBackend : Exception " , e);
			throw new EJBException(e);
		}
		return list;
	}

	public int getTagCount(int blogId) {
		int tagNum = 0;

		try {
			tagNum = blogListDao.getTagCount(blogId);
		} catch (Exception e) {
			log.error("BackendBean.getTagCount : Exception " , e);
			throw new EJBException(e);
		}
		return tagNum;
	}

	/**
	 * Duplicate detection is an exact, case-sensitive comparison against every tag the backend
	 * list query returns for the blog.
	 */
	public void registTag(int blogId , String tagName) throws TagExistsException{
		try {
			List tagList = blogListDao .getTagListForBackend(blogId);
			for (Iterator iter = tagList.iterator(); iter.hasNext();) {
				Tag tag = (Tag) iter.next();
				if (tag.getTagName().equals(tagName)) {
					throw new TagExistsException();
				}
			}
			Tag tag = new Tag();
	        tag.setTagName(tagName);
	        tag.setTagStatusId(new Integer(1));
	        tag.setBlogId(new Integer(blogId));
	        log.debug("registTag blog_id : "+String.valueOf(blogId));
	        blogDao.addTag(tag);
		} catch (Exception e) {
			if (e instanceof TagExistsException) {
				throw (TagExistsException)e;
			}
	        log.error("BackendBean.registTag : Exception ", e);
	        throw new EJBException(e);
		}
	}

	public void updateTag(int blogId , Map tagIdMap , Map tagNameMap) {

		log.debug("in updateTag");

		try {
			blogDao.updateTag(blogId, tagIdMap, tagNameMap);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Soft delete with status 2 that skips ids with no tag. The first failure stops the loop after
	 * the earlier tags are updated.
	 */
	public void deleteTag(int blogId , int[] tagId) {

		Tag tag = null;

		for (int i =0; i < tagId.length; i++) {
			try {
				tag = blogListDao.getTag(blogId , tagId[i]);

				if (tag != null) {
					tag.setTagStatusId(new Integer(2));
					blogDao.updateTag(tag);
				}
			} catch (Exception e) {
				log.error("BackendBean.deleteTag : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	public String[] getTagIdArrayForBackend(int blogId , int entryId) {
		try {
			String[] tagId = blogListDao.getTagIdArrayForBackend(blogId, entryId);
			return tagId;
		} catch (Exception e) {
			log.error("BackendBean.getTagIdArrayForBackend : Exception ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Reconciles the requested tag ids with the list the DAO returns for the entry. Matching rows
	 * are set to status 1, ids with no row get a new status-1 row appended, and blank ids are
	 * skipped. Rows that were not requested keep the status they were loaded with, and the whole
	 * list is saved in one call.
	 */
	public void updateEntrytag(int entryId , String[] tagId) {

		log.debug("in updateEntrytag");

		Entrytag entrytag = null;
		boolean isNewEntrytag = true;

		int tagIdNum = 0;
		try {
			List entrytagList = blogListDao.getEntrytagListInStatusInvalidForBackend(entryId);
			for (int i = 0; i < tagId.length; i++) {

				if (!tagId[i].equals("")) {

					isNewEntrytag = true;
					tagIdNum = Encoder.decode(tagId[i]);

					for (Iterator it = entrytagList.iterator(); it.hasNext();) {
						entrytag = (Entrytag)it.next();
						// Every matching row is reactivated, not just the first, so duplicate rows
						// in the loaded list all become status 1.
						if (entrytag.getTagId().intValue() == tagIdNum) {
							entrytag.setEntrytagStatusId(new Integer(1));
							isNewEntrytag = false;
							log.debug("update tagId : " + tagIdNum);
						}
					}
					if (isNewEntrytag) {
						log.debug("insert tagId : " + tagIdNum);
						entrytag = new Entrytag();
						entrytag.setTagId(new Integer(tagIdNum));
						entrytag.setEntryId(new Integer(entryId));
						entrytag.setEntrytagStatusId(new Integer(1));
						entrytagList.add(entrytag);
					}
				}
			}
			blogDao.updateEntrytagList(entrytagList);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	* CSVの値は読み飛ばし、サービス設定の閲覧許可フラグを設定する。
	*/
	private void setBlogReaderAcceptFlag(Member member, CsvTokenizer ct)
											throws Exception {
		// The service row is fetched once for each CSV row that reaches this setter.
		Service s = this.commonDao.getService();

		Boolean blogReaderAcceptFlag = null;

		// The token is consumed only to keep the following columns aligned. Its value is discarded
		// in favour of the service's reader flag.
		ct.nextToken();
		blogReaderAcceptFlag = s.getBlogReaderFlag();

		member.setBlogReaderAcceptFlag(blogReaderAcceptFlag);
		log.debug("member blogReaderAcceptFlag: " + member.getBlogReaderAcceptFlag());
	}

	private void setBlogRegistAcceptFlag(Member member, CsvTokenizer ct)
												throws CsvParseException {

		// new Boolean gives true only for "true", ignoring case. The raw string is validated
		// afterwards, so invalid input still fails the row.
		String blogRegistAcceptFlagStr = ct.nextToken();
		Boolean blogRegistAcceptFlag = new Boolean(blogRegistAcceptFlagStr);
		CsvValidator.validateBlogRegistAcceptFlag(blogRegistAcceptFlagStr);

		member.setBlogRegistAcceptFlag(blogRegistAcceptFlag);
		log.debug("member blogRegistAcceptFlag: " + member.getBlogRegistAcceptFlag());
	}

	public List getMemberListForChangeBlogOwner(int blogId) {

		try {
			List memberList = blogDao.getMemberListForChangeBlogOwner(blogId);
			return memberList;
		} catch (Exception e) {
			log.error("BackendBean.getMemberListForChangeBlogOwner : Exception ",e);
			throw new EJBException(e);
		}
	}

	/**
	 * Hands a blog to another member. The old owner is loaded before the switch; then ownership
	 * moves, the old owner's blog-member row is deleted, and addBlogMemberByBlogGroup runs for the
	 * old owner. Passing the current owner throws a bare EJBException.
	 */
	public void changeBlogOwner(int blog_id, int member_id) throws Exception {

		int old_ownerid = this.blogDao.getBlogOwner(blog_id);

		if (member_id != old_ownerid){
			Member old_owner = memberDao.getAllMember(old_ownerid);
			this.blogDao.changeBlogOwner(blog_id, member_id);
			this.blogDao.deleteBlogMember(blog_id, old_ownerid);
			groupDao.addBlogMemberByBlogGroup(old_owner);
		} else  {
			throw new EJBException();
		}
	}

	/**
	 * New groups get type 1, status 1 and the current registration date. Unique-key SQL states map
	 * to DuplicationException, as in addMember.
	 */
	public void addGroup(Group group) throws DuplicationException {

		try {
			group.setGroupTypeId(new Integer(1));
			group.setGroupStatusId(new Integer(1));
			group.setRegistDate(new java.util.Date());
			groupDao.addGroup(group);
		} catch (SQLException e) {

			int errorCode = Integer.parseInt(e.getSQLState());
			log.debug("SQL String:"+e.getSQLState());
			if(errorCode == DB_UNIQUE_ERROR) {
				log.error("group with same account already exists.");
				throw new DuplicationException();
			} else {
				log.error("addGroup Exception: ", e);
				throw new EJBException(e);
			}
		} catch (Exception e) {
			if(e instanceof DuplicationException) {
				throw new DuplicationException();
			} else {
				log.error("BackendBean.addGroup : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	public int getGroupCountBySearchForBackend(int type , String word) {
		int count = 0;

		try {

			switch(type) {
				case 1:
					count = groupDao.getGroupCountByGroupNameForBackend(word);
					break;
				default:
					count = groupDao.getGroupCountForBackend();
			}

		} catch (Exception e) {
			log.error("getGroupCountBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public List getGroupListBySearchForBackend(int type , String word , int offset, int limit) {
		List list = null;

		try {
			switch(type) {
				case 1:
					list = groupDao.getGroupListByGroupNameForBackend(word, offset, limit);
					break;
				default:
					list = groupDao.getGroupListForBackend(offset, limit);
					break;
			}
		} catch (Exception e) {
			log.error("getGroupListBySearch Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Uses the same packed value format as updateMemberStatus: 12 encoded characters of group id,
	 * then the status. Status 1 sets registDate if it is unset, status 3 appends "@" plus the
	 * group id to the name, and the whole group row is saved.
	 */
	public void updateGroupStatus(Map groupStatus) {

		try {
			Iterator it = groupStatus.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				String s = (String)entry.getValue();
				int groupId = Encoder.decode(s.substring(0,12));
				int groupStatusId = Integer.parseInt(s.substring(12));
				Group group = groupDao.getGroup(groupId);
				switch (groupStatusId) {
					case 1:
						if (group.getRegistDate() == null){
							group.setRegistDate(new java.util.Date());
						}
						break;
					case 3:
						String groupName = group.getGroupName();
						group.setGroupName(groupName + "@" + groupId);
						break;
				}
				group.setGroupStatusId(new Integer(groupStatusId));
				group.setUpdateDate(new java.util.Date());
				groupDao.updateGroup(group);
			}
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public Group getGroup(int group_id) {
		Group group = null;

		try {
			group = groupDao.getGroup(group_id);
		} catch (Exception e) {
			log.error("BackendBean.getGroup : Exception ", e);
			throw new EJBException(e);
		}

		return group;
	}

	public void updateGroup(Group group) throws DuplicationException{

		group.setUpdateDate(new java.util.Date());

		try {
			groupDao.updateGroup(group);
		} catch (SQLException e) {
			int errorCode = Integer.parseInt(e.getSQLState());
			if(errorCode == DB_UNIQUE_ERROR) {
				log.error("group with same account already exists.");
				throw new DuplicationException();
			} else {
				log.error("updateGroup Exception: ", e);
				throw new EJBException(e);
			}
		} catch (Exception e) {
			if(e instanceof DuplicationException) {
				throw new DuplicationException();
			} else {
				log.error("BackendBean.updateGroup : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	/**
	 * Soft delete with status 3 and the "@" plus id suffix on the group name, the same result as
	 * updateGroupStatus with status 3.
	 */
	public void deleteGroup(Group group){

		group.setGroupStatusId(new Integer(3));
		group.setUpdateDate(new java.util.Date());
		String groupName = group.getGroupName();
		group.setGroupName(groupName + "@" + group.getGroupId());

		try {
			groupDao.updateGroup(group);
		} catch (Exception e) {
			log.error("BackendBean.deleteGroup : Exception ", e);
			throw new EJBException(e);
		}
	}

	public int getMemberCountByGroupId(int groupid) {
		int count = 0;

		try {
			count = groupDao.getMemberCountByGroupId(groupid);
		} catch (Exception e) {
			log.error("getMemberCountByGroupId Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public List getMemberListByGroupId(int groupid, int offset, int limit) {
		List list = null;

		try {
			list = groupDao.getMemberListByGroupId(groupid, offset, limit);
		} catch (Exception e) {
			log.error("getMemberListByGroupId Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getMemberListByGroupName(int blog_id,String groupname, int offset, int limit) {
		List list = null;

		try {
			list = groupDao.getMemberListByGroupName(blog_id, groupname,offset, limit);
		} catch (Exception e) {
			log.error("getMemberListByGroupName Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getMemberListByGroupNameForChangeBlogOwner(int blog_id,String groupname, int offset, int limit) {
		List list = null;

		try {
			list = groupDao.getMemberListByGroupNameForChangeBlogOwner(blog_id, groupname,offset, limit);
		} catch (Exception e) {
			log.error("getMemberListByGroupNameForChangeBlogOwner Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Looks the member up first so that its current group id is passed to updateBlogMemberStatus
	 * before updateMemberGroupId runs. This is the same pair of calls, in the same order, as in
	 * updateMember.
	 */
	public void updateMemberGroupId(int member_id) {
		try {
			Member m = this.getMember(member_id);
			groupDao.updateBlogMemberStatus(m.getGroupId(),member_id);
			groupDao.updateMemberGroupId(member_id);
		} catch (Exception e) {
			log.error("BackendBean.updateMemberGroupId : Exception ", e);
			throw new EJBException(e);
		}
	}

	public int getNoGroupMemberCount() {
		int count = 0;

		try {
			count = groupDao.getNoGroupMemberCount();
		} catch (Exception e) {
			log.error("getNoGroupMemberCount Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public List getNoGroupMemberList(int offset, int limit) {
		List list = null;

		try {
			list = groupDao.getNoGroupMemberList(offset, limit);
		} catch (Exception e) {
			log.error("getNoGroupMemberList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Type 2 searches through the NicName query; type 1 and every other value search by account.
	 */
	public List getNoGroupMemberAll(int type , String word , int offset, int limit) {
		List list = null;

		try {
			switch(type) {
				case 1:
					list = groupDao.getNoGroupMemberAllByAccount(word, offset, limit);
					break;
				case 2:
					list = groupDao.getNoGroupMemberAllByNicName(word, offset, limit);
					break;
				default:
					list = groupDao.getNoGroupMemberAllByAccount(word, offset, limit);
					break;
			}
		} catch (Exception e) {
			log.error("getNoGroupMemberAll Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}
	public List getGroupListForBackend() {
		List list = null;

		try {
			list = groupDao.getGroupListForBackend();
		} catch (Exception e) {
			log.error("getGroupListForBackend Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}
	/**
	 * For each member, stamps the update date, saves the member and runs addBlogMemberByBlogGroup.
	 * The first failure stops the loop after the earlier members have been saved.
	 */
	public void addGroupMember(List memberList) {
		for (Iterator it = memberList.iterator(); it.hasNext();) {
			Member member = (Member)it.next();
			member.setUpdateDate(new java.util.Date());
			try {
				memberDao.updateMember(member);
				groupDao.addBlogMemberByBlogGroup(member);
			} catch (Exception e) {
				log.error("BackendBean.addGroupMember : Exception ", e);
				throw new EJBException(e);
			}
		}
	}
	public List getBlogGroupList(int blog_id) {
		List list = null;
		try {
			list = groupDao.getBlogGroupList(blog_id,1);
		} catch (Exception e) {
			log.error("BackendBean.getBlogGroupList : Exception ", e);
			throw new EJBException(e);
		}
		return list;
	}
	public BlogGroup getBlogGroup(int group_id, int blog_id) {
		BlogGroup blogGroup = null;

		try {
			blogGroup = groupDao.getBlogGroup(group_id, blog_id);
		} catch (Exception e) {
			log.error("getBlogGroup Exception: ", e);
			throw new EJBException(e);
		}

		return blogGroup;
	}

	public BlogGroup getBlogGroupById(int bloggroup_id) {
		BlogGroup blogGroup = null;

		try {
			blogGroup = groupDao.getBlogGroupById(bloggroup_id);
		} catch (Exception e) {
			log.error("getBlogGroup Exception: ", e);
			throw new EJBException(e);
		}

		return blogGroup;
	}

	/**
	 * Group counterpart of addBlogMember. Ids are plain decimal strings parsed with
	 * Integer.parseInt, not encoded ids. It returns false without writing if a group is missing or
	 * not in status 1. It throws DuplicationException if the blog already has a status-1 row for
	 * the group; rows in other statuses are reused.
	 */
	public boolean addBlogGroup(int blogId, String[] group_id , String entryWriteStr,
								String commentWriteStr) throws DuplicationException{
		boolean result = false;

		// 投稿権限
		Boolean entryWrite = Boolean.valueOf(entryWriteStr);
		Boolean entryWriteAdmit = Boolean.FALSE;
		if("admit".equals(entryWriteStr)) {
			entryWriteAdmit = Boolean.TRUE;
		}
		// コメント権限
		Boolean commentWrite = Boolean.valueOf(commentWriteStr);
		Boolean commentWriteAdmit = Boolean.FALSE;
		if("admit".equals(commentWriteStr)) {
			commentWriteAdmit = Boolean.TRUE;
		}

		List blogGroupList = new ArrayList();
		BlogGroup blogGroup = null;
		Group group = null;

		// 3:書込可 2:承認制 1:書込不可
		int guestCommentWriteMax = 3;

		try {

			for (int i = 0; i < group_id.length; i++) {

				group = groupDao.getGroup(Integer.parseInt(group_id[i]));
				if (group == null) {
					return result;
				} else if (group.getGroupStatusId().intValue() != 1) {
					return result;
				}

				blogGroup = getBlogGroup(group.getGroupId(), blogId);

				if(blogGroup != null &&
					(blogGroup.getBlogGroupStatusId().intValue() == 1)) {

				    throw new DuplicationException();
				} else if (blogGroup == null) {
					blogGroup = new BlogGroup();
					blogGroup.setGroupId(group.getGroupId());
					blogGroup.setBlogId(new Integer(blogId));
				}
				blogGroup.setEntryMailPc(new Boolean(true));
				blogGroup.setEntryMailMb(new Boolean(true));
				blogGroup.setCommentMailPc(new Boolean(true));
				blogGroup.setCommentMailMb(new Boolean(true));
				blogGroup.setBlogGroupStatusId(new Integer(1));

				// 閲覧／投稿／コメント権限
				blogGroup.setBlogRead(Boolean.TRUE);
				blogGroup.setEntryWrite(entryWrite);
				blogGroup.setEntryWriteAdmit(entryWriteAdmit);
				blogGroup.setCommentWrite(commentWrite);
				blogGroup.setCommentWriteAdmit(commentWriteAdmit);

				blogGroupList.add(blogGroup);
			}
			groupDao.addBlogGroupList(blogGroupList);

			// 投稿/コメント権限をゲストと同期
			if(guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
				guestCommentWriteMax = 2;
			} else if(guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
				guestCommentWriteMax = 1;
			}
			// The -1 row is read straight from blogDao. Its cap comes from the single
			// commentWriteStr applied to all groups: "admit" gives 2, "false" gives 1, and "true"
			// leaves 3, so the guest is never raised.
			BlogMember blogMember = blogDao.getBlogMember(-1, blogId);
			if(blogMember.getCommentWrite().booleanValue()) {
				if(guestCommentWriteMax==2) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else if(guestCommentWriteMax==1) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}
			} else {
				if(blogMember.getCommentWriteAdmit().booleanValue()) {
					if(guestCommentWriteMax==1) {
						blogMember.setCommentWrite(Boolean.FALSE);
						blogMember.setCommentWriteAdmit(Boolean.FALSE);
					}
				}
			}
			blogDao.updateBlogMember(blogMember);

			result = true;
		} catch (DuplicationException e) {
			throw e;
		} catch (Exception e) {
			log.error("addBlogGroup Exception: ", e);
			throw new EJBException(e);
		}

		return result;
	}

	public void deleteBlogGroup(int blog_id, String[] groupStr) {

		try {
			int[] group_id = new int[groupStr.length];
			for (int i =0; i < groupStr.length; i++) {

				group_id[i] = Encoder.decode(groupStr[i]);
			}
			groupDao.deleteBlogGroup(blog_id, group_id);

		} catch (Exception e) {
			log.error("deleteBlogGroup Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Like updateRole, but every key from "0" to size-1 is a group row. The blog whose -1 row gets
	 * capped is taken from the last group processed, so all ids must belong to one blog. An empty
	 * map leaves blogId at 0.
	 */
	public void updateGroupRole(Map bloggroupId, Map blogRead, Map entryWrite, Map commentWrite) {

		try {
			// 3:書込可 2:承認制 1:書込不可
			int guestCommentWriteMax = 3;
			int blogId = 0;
			BlogGroup blogGroup = null;
			int size = bloggroupId.size();
			for(int i=0;i<size;i++) {
				String key = String.valueOf(i);

				blogGroup = getBlogGroupById(Encoder.decode((String)bloggroupId.get(key)));
				blogGroup.setBlogRead(Boolean.valueOf((String)blogRead.get(key)));
				blogId = blogGroup.getBlogId();

				// 投稿権限
				String entryWriteStr = (String)entryWrite.get(key);
				blogGroup.setEntryWrite(Boolean.valueOf(entryWriteStr));
				if("admit".equals(entryWriteStr)) {
					blogGroup.setEntryWriteAdmit(Boolean.TRUE);
				} else {
					blogGroup.setEntryWriteAdmit(Boolean.FALSE);
				}

				// コメント権限
				String commentWriteStr = (String)commentWrite.get(key);
				blogGroup.setCommentWrite(Boolean.valueOf(commentWriteStr));
				if("admit".equals(commentWriteStr)) {
					blogGroup.setCommentWriteAdmit(Boolean.TRUE);
				} else {
					blogGroup.setCommentWriteAdmit(Boolean.FALSE);
				}

				groupDao.updateBlogGroup(blogGroup);

				// 投稿/コメント権限をゲストと同期
				if(guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
					guestCommentWriteMax = 2;
				} else if(guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
					guestCommentWriteMax = 1;
				}
			}
			BlogMember blogMember = blogDao.getBlogMember(-1, blogId);
			if(blogMember.getCommentWrite().booleanValue()) {
				if(guestCommentWriteMax==2) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.TRUE);
				} else if(guestCommentWriteMax==1) {
					blogMember.setCommentWrite(Boolean.FALSE);
					blogMember.setCommentWriteAdmit(Boolean.FALSE);
				}
			} else {
				if(blogMember.getCommentWriteAdmit().booleanValue()) {
					if(guestCommentWriteMax==1) {
						blogMember.setCommentWrite(Boolean.FALSE);
						blogMember.setCommentWriteAdmit(Boolean.FALSE);
					}
				}
			}
			blogDao.updateBlogMember(blogMember);
		} catch (Exception e) {
			throw new EJBException(e);
		}

	}
	public List getMyBlogList(int member_id) {
		List list = null;

		try {
			list = blogListDao.getMyBlogList(member_id);
		} catch (Exception e) {
			log.error("getMyBlogList Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}

	/**
	 * Returns true when getValidGroup finds the group. Otherwise, including when the lookup
	 * throws, it throws a bare EJBException, so false is never returned.
	 */
	public boolean checkGroupId(int groupId) {

		Group g = null;
		try {
			g = this.groupDao.getValidGroup(groupId);
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(g == null) {
			throw new EJBException();
		}

		return true;
	}
	/**
	 * Same pattern as checkGroupId, but using getGroup.
	 */
	public boolean checkGroupIdNotDelete(int groupId) {

		Group g = null;
		try {
			g = this.groupDao.getGroup(groupId);
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(g == null) {
			throw new EJBException();
		}

		return true;
	}
	/**
	 * Variant with explicit source and target names. It redraws the image onto an RGB canvas and
	 * writes JPEG bytes to newimgName, whatever that name's extension is.
	 */
	public String chgImgType(String imgDir, String preimgName,String newimgName) throws IOException {
		BufferedImage image = ImageIO.read(new File(imgDir + "/" + preimgName));
		BufferedImage image2 = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics g = image2.createGraphics();
		g.drawImage(image, 0, 0, null);
		ImageIO.write(image2, "JPG" , new File(imgDir + "/" + newimgName));
		return newimgName;
	}
	/**
	 * Stores the logo as logo.gif, or as logo.jpg for any type other than "gif", and converts a
	 * GIF to logo.jpg. It then makes a 267-pixel-wide copy at thumbnail/logo.jpg and an
	 * 89-pixel-wide one at thumbnail/mblogo.jpg, because "mb" is prefixed to the file name.
	 * Finally the service row records the byte size of the upload.
	 */
	public void uploadLogoImage(String type,byte[] imgData) {
		Service service = getService();
		try {
			java.util.Properties props = PropertyManager.getProperties();
			String imgDir = props.getProperty("ib.logo-img-path");
			String imgName = "logo.";

			if(type.equals("gif")) {
				imgName = imgName + "gif";
			} else {
				imgName = imgName + "jpg";
			}
			uploadFile(imgData, imgDir, imgName);
			File thumbnaildir = new File(imgDir + "/" + "thumbnail");
			if(!thumbnaildir.exists()) {
				thumbnaildir.mkdir();
			}
			if (type.equals("gif")) {
				this.chgImgType(imgDir,imgName,"logo.jpg");
				imgName = "logo.jpg";
			}
			makeThumbnailJPG(imgDir + "/" + imgName,
							 imgDir + "/" + "thumbnail" + "/" + imgName,
							 267);
			makeThumbnailJPG(imgDir + "/" + imgName,
							 imgDir + "/" + "thumbnail" + "/mb" + imgName,
							 89);
			service.setLogoPictureSize(new Integer(imgData.length));
			commonDao.updateService(service);

		} catch (Exception e) {
			log.error("uploadLogoImage Exception: ", e);
			throw new EJBException(e);
		}
	}

	public List getReportByMonth(int offset, int limit) {
		List list = null;

		try {
			list = reportDao.getReportByMonth(offset, limit);
		} catch (Exception e) {
			log.error("BackendBean.getReportByMonth : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public List getReportByWeek(int offset, int limit) {
		List list = null;

		try {
			list = reportDao.getReportByWeek(offset, limit);
		} catch (Exception e) {
			log.error("BackendBean.getReportByWeek : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}

	public void updateMemberBlogReaderAcceptFlag(boolean blogReaderFlag) {
		try {
			memberDao.updateMemberBlogReaderAcceptFlag(blogReaderFlag);
		} catch (Exception e) {
			log.error("BackendBean.updateMemberBlogReaderAcceptFlag : Exception ", e);
			throw new EJBException(e);
		}
	}

	public List getReportListForBackend() {
		List list = null;

		try {
			list = reportDao.getReportList();
		} catch (Exception e) {
			log.error("BackendBean.getReportListForBackend : Exception ", e);
			throw new EJBException(e);
		}

		return list;
	}
	public int getReportByMonthCount() {
		int count = 0;

		try {
			count = reportDao.getReportByMonthCount();
		} catch (Exception e) {
			log.error("BackendBean.getReportByMonthCount : Exception ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public int getReportByWeekCount() {
		int count = 0;

		try {
			count = reportDao.getReportByWeekCount();
		} catch (Exception e) {
			log.error("BackendBean.getReportByWeekCount : Exception ", e);
			throw new EJBException(e);
		}

		return count;
	}

	public List getBlogMemberAndOwnerList(int blog_id) {
		List list = null;
		try {
			list = blogDao.getBlogMemberAndOwnerList(blog_id);
		} catch (Exception e) {
			log.error("getBlogMemberAndOwnerList Exception: ", e);
			throw new EJBException(e);
		}
		return list;
	}

	/**
	 * Upserts by id: a null id inserts with the next DAO id, otherwise the event is updated. The
	 * id is returned unboxed, the same pattern as setEventDate and setEventMember.
	 */
	public int setEvent(Event event) {
		try {
			if (event.getEventId() != null) {
				blogDao.updateEvent(event);

			} else {
				event.setEventId(new Integer(blogDao.getNextEventId()));
				blogDao.addEvent(event);
			}
		} catch (Exception e) {
			log.error("setEvent Exception: ", e);
			throw new EJBException(e);
		}
		return event.getEventId();
	}

	public Event getEvent(int eventId) {
		try {
			Event event = blogListDao.getEvent(eventId);
			return event;
		} catch (Exception e) {
			log.error("getEvent : Exception ", e);
			throw new EJBException(e);
		}
	}

	public List getEventDateList(int eventId) {
		List edlist = null;
		try{
			edlist = blogListDao.getEventDateList(eventId);
			return edlist;
		} catch(Exception e){
			log.error("getEventDate : Exception ", e);
			throw new EJBException(e);
		}
	}

	public int setEventDate(EventDate eventdate) {
		try {
			if (eventdate.getEventDateId() != null) {
				blogDao.updateEventDate(eventdate);

			} else {
				eventdate.setEventDateId(new Integer(blogDao.getNextEventDateId()));
				blogDao.addEventDate(eventdate);
			}
		} catch (Exception e) {
			log.error("setEventDate Exception: ", e);
			throw new EJBException(e);
		}
		return eventdate.getEventDateId();
	}

	public void updateEventMemberStatusByEventId(int eventId , int status) {
		try {
			blogDao.updateEventMemberStatusByEventId(eventId , status);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public EventMember getEventMember(int eventdateId, int memberId){
		try{
			EventMember em = blogListDao.getEventMember(eventdateId, memberId);
			return em;
		}catch(Exception e){
			log.error("getEventMember : Exception ", e);
			throw new EJBException(e);
		}
	}

	public int setEventMember(EventMember eventmember) {
		try {
			if (eventmember.getEventMemberId() != null) {
				blogDao.updateEventMember(eventmember);

			} else {
				eventmember.setEventMemberId(new Integer(blogDao.getNextEventMemberId()));
				blogDao.addEventMember(eventmember);
			}
		} catch (Exception e) {
			log.error("setEventMember Exception: ", e);
			throw new EJBException(e);
		}
		return eventmember.getEventMemberId();
	}

	public Event getEventByEntryId(int entryId){
		try{
			Event event = blogListDao.getEventByEntryId(entryId);
			return event;
		}catch(Exception e){
			log.error("getEventByEntryId : Exception ", e);
			throw new EJBException(e);
		}
	}

	public String[] getEventMemberIdArray(int entryId){
		try{
			String [] eventMemberId = blogListDao.getEventMemberIdArray(entryId);
			return eventMemberId;
		}catch(Exception e){
			log.error("getEventMemberIdArray : Exception ", e);
			throw new EJBException(e);
		}
	}
	/**
	 * Removes the entry's event members, event dates and event in that order, dependents first,
	 * and then updates the entry's edit flag.
	 */
	public void deleteEvent(int entry_id) {
		try {
			blogDao.deleteEventMember(entry_id );
			blogDao.deleteEventDate(entry_id );
			blogDao.deleteEvent(entry_id);
			blogDao.updateEventEditFlag(entry_id);


		} catch (Exception e) {
			log.error("deleteEvent Exception: ", e);
			throw new EJBException(e);
		}
	}

	/**
	 * Soft delete: each date that is found gets status 2, and its event members are set to status
	 * 2 through updateEventMemberStatusByDate. Missing ids are skipped.
	 */
	public void deleteEventDate(int entryId, int[] eventDateId) {
		EventDate ed = null;

		for (int i =0; i < eventDateId.length; i++) {
			try {
				ed = blogListDao.getEventDate(eventDateId[i]);
				if(ed != null){
					ed.setEventDateStatusId(new Integer("2"));
					blogDao.updateEventDate(ed);
					blogDao.updateEventMemberStatusByDate(ed.getEventDateId(),2);
				}
			} catch (Exception e) {
				log.error("BackendBean.deleteEventDate : Exception ", e);
				throw new EJBException(e);
			}
		}
	}

	public void updateEventDate(int entryId, Map eventDateIdMap, Map eventDateTitleMap) {

		try {
			blogDao.updateEventDate(entryId, eventDateIdMap, eventDateTitleMap);
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * The next id is reserved before the try block, so a failure there escapes unwrapped. The new
	 * date gets status 1 and the event id of the entry's event, and the reserved id is returned.
	 */
	public int registEventDate(int entryId , String entryDateTitle) throws Exception{

		int nextId = blogDao.getNextEventDateId();
		try {
			Event e = blogListDao.getEventByEntryId(entryId);

			EventDate ed = new EventDate();
			ed.setEventDateStatusId(new Integer("1"));
			ed.setEntryId(entryId);
			ed.setEventDateTitle(entryDateTitle);
	 		ed.setEventId(e.getEventId());
			ed.setEventDateId(new Integer(nextId));
			blogDao.addEventDate(ed);
			return nextId;
		} catch (Exception e) {
			log.error("registEventDate : Exception ", e);
			throw new EJBException(e);
		}
	}
	public EventDate getEventDate(int eventdateId){
		try{
			EventDate eventdate = blogListDao.getEventDate(eventdateId);
			return eventdate;
		}catch(Exception e){
			log.error("getEventDate : Exception ", e);
			throw new EJBException(e);
		}
	}
}
