package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.data.Entry;
import prisavia.data.Tag;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Read-only queries for blog, entry and tag lists. Each method opens its own connection and closes
 * it before returning.
 */
public class BlogListDao {

	private static final Category log = Category
			.getInstance("BlogListDao.class");

	/**
	 * Returns blogs whose title contains word, newest registration first, leaving out the blog
	 * with id blogId. A null word matches every non-null title. Paging applies only when both
	 * offset and limit are zero or more.
	 */
	public List getMemberGroupListBySearchForBackend(
			final int blogId, final String word, final int offset, final int limit)
			throws Exception {

		StringBuffer buff = new StringBuffer(255);
		// The left outer join on the latest entry keeps blogs that have no matching latest entry.
		// For those rows the entry columns come back as SQL NULL.
		buff.append(	"select t1.blog_id as blog_id, ")
			.append(	"t1.public_status_id as public_status_id, ")
			.append(	"t1.blogtype_id as blogtype_id, ")
			.append(	"t1.data_dir as data_dir, ")
			.append(	"t1.title as title, ")
			.append(	"t1.detail as detail, ")
			.append(	"t1.entry_num as entry_num, ")
			.append(	"t1.regist_date as regist_date, ")
			.append(	"t1.latest_entry_id as latest_entry_id, ")
			.append(	"t1.blog_status_id as blog_status_id, ")
			.append(	"t2.entry_title as entry_title, ")
			.append(	"t2.disp_date as disp_date, ")
			.append(	"t2.data_dir as entry_data_dir, ")
			.append(	"t2.picture_size as entry_picture_size, ")
			.append(	"t3.member_id as member_id, ")
			.append(	"t3.member_status_id as member_status_id, ")
			.append(	"t3.account as account, ")
			.append(	"t3.nic_name as nick_name, ")
			.append(	"t5.category_name as category_name ")
			.append(	"from blog_master t1 ")
			.append(	"left outer join entry_master t2 ")
			.append(		"on (t1.latest_entry_id = t2.entry_id ")
			.append(		"and t2.entry_status_id = ?), ")
			.append(	"member_master t3, ")
			.append(	"blogmember_master t4, ")
			.append(	"category_master t5 ")
			.append(	"where t1.blog_status_id in (?, ?) ")
			.append(	"and t3.member_status_id in (?, ?) ")
			.append(	"and t4.blogmember_status_id = ? ")
			.append(	"and t5.category_status_id = ? ")
			.append(	"and t1.blog_id = t4.blog_id ")
			.append(	"and t1.category_id = t5.category_id ")
			.append(	"and t3.member_id = t4.member_id ")
			.append(	"and t1.blog_id <> ? ")
			.append(	"and t1.title like ? ")
			.append("order by t1.regist_date desc ");

		// This condition must match the one at binding time, so the number of placeholders and
		// bound values stays equal.
		if (offset > -1 && limit > -1) {
			buff.append("offset ?\n");
			buff.append(" limit ?\n");
		}

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Blog blog = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());

			// Values are bound in placeholder order: the entry status, the two blog statuses, the
			// two member statuses, the blogmember status, the category status, the excluded
			// blogId, then the title pattern.
			int setCnt = 0;
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 2);
			setCnt++;
			smt.setInt(setCnt, 2);
			setCnt++;
			smt.setInt(setCnt, 4);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, blogId);
			setCnt++;
			// For example, word "abc" becomes "%abc%", which matches any title containing abc.
			smt.setString(setCnt, "%" + (word == null ? "" : word) + "%");
			// This is the same condition as when the SQL was built, so offset and limit fill the
			// two placeholders appended there.
			if (offset > -1 && limit > -1) {
				setCnt++;
				smt.setInt(setCnt, offset);
				setCnt++;
				smt.setInt(setCnt, limit);
			}

			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				blog = new Blog();
				// JDBC getInt returns 0 for SQL NULL. A blog without a latest entry therefore gets
				// 0 for entry_data_dir and entry_picture_size, and null for the entry title.
				blog.setBlogId(	new Integer(ret.getInt("blog_id")));
				blog.setPublicStatusId(	new Integer(ret.getInt("public_status_id")));
				blog.setBlogTypeId(	new Integer(ret.getInt("blogtype_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setDetail(ret.getString("detail"));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				blog.setAccount(ret.getString("account"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
				blog.setCategoryName(ret.getString("category_name"));
				
				list.add(blog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getMemberGroupListBySearch : Exception ", e);
			throw e;
		} finally {
			// Closes the result set, then the statement, then the connection. An exception thrown
			// here propagates in place of any exception already leaving the try block.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getMemberGroupListBySearch : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * Counts entries of blogId whose status is not 3. A non-empty word limits the count to entries
	 * carrying an active tag with exactly that name, ignoring case. word must not be null, because
	 * length() is called on it.
	 */
	public int getEntryCountBySearchForBackend(final int blogId, final String word)
			throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select count(t1.entry_id) ");
		buff.append("from entry_master t1 ");

		// With an empty word the tag tables are left out of the from-list entirely, so the count
		// covers every matching entry.
		if (word.length() > 0) {
			buff.append(", ");
			buff.append("entrytag_master t4, ");
			buff.append("tag_master t5 ");
		}
		buff.append("where t1.blog_id = ? ");
		buff.append("and t1.entry_status_id <> ? ");

		if (word.length() > 0) {
			buff.append("and t4.entrytag_status_id = ? ");
			buff.append("and t1.entry_id = t4.entry_id ");
			buff.append("and t5.tag_status_id = ? ");
			// Both sides are lowercased, so the match is case-insensitive but otherwise exact; no
			// wildcard pattern is applied.
			buff.append("and lower(t5.tag_name) = ? ");
			buff.append("and t4.tag_id = t5.tag_id ");
		}

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int cnt = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(	buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 3);

			// Placeholders 3 to 5 exist only when the tag conditions were appended above.
			if (word.length() > 0) {
				smt.setInt(3, 1);
				smt.setInt(4, 1);
				smt.setString(5, word.toLowerCase());
			}
			ret = smt.executeQuery();
			// A count query returns one row. cnt stays 0 only if no row comes back.
			if (ret.next()) {
				cnt = ret.getInt(1);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getEntryCountBySearchForBackend : Exception ",e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getEntryCountBySearchForBackend : Fail to clean up connection.", e);
				throw e;
			}
		}
		return cnt;
	}

	/**
	 * Returns one page of the same entries that getEntryCountBySearchForBackend counts, newest
	 * display date first. Each entry carries comment and trackback totals. word must not be null.
	 */
	public List getEntryListBySearchForBackend(
			final int blogId, final String word, final int offset, final int limit)
			throws Exception {

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT A.entry_id AS entry_id, ");
		buff.append("A.blog_id AS blog_id, ");
		buff.append("A.member_id AS member_id, ");
		buff.append("A.nic_name AS nic_name, ");
		buff.append("A.entry_title AS entry_title, ");
		buff.append("A.entry_body AS entry_body, ");
		buff.append("A.data_dir AS data_dir, ");
		buff.append("A.picture_position_id AS picture_position_id, ");
		buff.append("A.picture_size AS picture_size, ");
		buff.append("A.comment_accept_flag AS comment_accept_flag, ");
		buff.append("A.trackback_accept_flag AS trackback_accept_flag, ");
		buff.append("A.entry_eventedit_flag AS entry_eventedit_flag, ");
		buff.append("A.public_flag AS public_flag, ");
		buff.append("A.rec_type AS rec_type, ");
		buff.append("A.disp_date AS disp_date, ");
		buff.append("A.entry_status_id AS entry_status_id, ");
		buff.append("A.create_date AS create_date, ");
		buff.append("A.update_date AS update_date, ");
		buff.append("B.comment_num AS comment_num, ");
		buff.append("C.trackback_num AS trackback_num ");

		buff.append("FROM ");
		buff.append("(SELECT t1.entry_id, ");
		buff.append("t1.blog_id, ");
		buff.append("t2.member_id, ");
		buff.append("t2.nic_name, ");
		buff.append("t1.entry_title, ");
		buff.append("t1.entry_body, ");
		buff.append("t1.data_dir, ");
		buff.append("t1.picture_position_id, ");
		buff.append("t1.picture_size, ");
		buff.append("t1.comment_accept_flag, ");
		buff.append("t1.trackback_accept_flag, ");
		buff.append("t1.entry_eventedit_flag, ");
		buff.append("t1.public_flag, ");
		buff.append("t1.rec_type, ");
		buff.append("t1.disp_date, ");
		buff.append("t1.entry_status_id, ");
		buff.append("t1.create_date, ");
		buff.append("t1.update_date ");
		buff.append("FROM entry_master t1, ");
		buff.append("member_master t2 ");

		// The tag tables join inside subquery A only, so the comment and trackback counts are
		// computed per entry as before.
		if (word.length() > 0) {
			buff.append(", ");
			buff.append("entrytag_master t4, ");
			buff.append("tag_master t5 ");
		}
		buff.append("WHERE t1.blog_id = ? ");
		buff.append("AND entry_status_id <> ? ");
		buff.append(" AND t1.member_id = t2.member_id");

		if (word.length() > 0) {
			buff.append(" and t4.entrytag_status_id = ? ");
			buff.append(" and t1.entry_id = t4.entry_id ");
			buff.append(" and t5.tag_status_id = ? ");
			buff.append(" and lower(t5.tag_name) = ? ");
			buff.append(" and t4.tag_id = t5.tag_id ");
		}

		// The left joins keep entries that have no comments or trackbacks. Their counts are NULL,
		// which getInt turns into 0.
		buff.append(") A ");
		buff.append("LEFT OUTER JOIN ");
		buff.append("(SELECT COUNT(comment_id) AS comment_num, ");
		buff.append("entry_id ");
		buff.append("FROM comment_master ");
		buff.append("WHERE comment_status_id <> ? ");
		buff.append(" GROUP BY entry_id) B ");
		buff.append("ON(A.entry_id=B.entry_id) ");
		buff.append("LEFT OUTER JOIN ");
		buff.append("(SELECT COUNT(trackback_id) AS trackback_num, ");
		buff.append("entry_id ");
		buff.append("FROM trackback_master ");
		buff.append("WHERE trackback_status_id = ? ");
		buff.append(" GROUP BY entry_id) C ");
		buff.append("ON(A.entry_id=C.entry_id) ");
		// entry_id breaks ties between equal disp_date values, so pages stay stable across
		// offsets.
		buff.append("ORDER BY disp_date desc, entry_id desc ");
		buff.append("OFFSET ? LIMIT ?");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(	buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 3);

			// The tag filter adds three placeholders before the comment and trackback ones,
			// shifting every later index by three. For example, the comment status is at index 6
			// with a word and at index 3 without one.
			if (word.length() > 0) {
				smt.setInt(3, 1);
				smt.setInt(4, 1);
				smt.setString(5, word.toLowerCase());
				smt.setInt(6, 3);
				smt.setInt(7, 1);
				smt.setInt(8, offset);
				smt.setInt(9, limit);
			} else {
				smt.setInt(3, 3);
				smt.setInt(4, 1);
				smt.setInt(5, offset);
				smt.setInt(6, limit);
			}
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				entry = new Entry();
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setMemberId(new Integer(ret.getInt("member_id")));
				entry.setNicName(ret.getString("nic_name"));
				entry.setEntryTitle(ret.getString("entry_title"));
				entry.setEntryBody(ret.getString("entry_body"));
				entry.setDataDir(new Integer(ret.getInt("data_dir")));
				entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
				entry.setPictureSize(new Integer(ret.getInt("picture_size")));
				entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
				entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
				entry.setEntryEventEditFlag(ret.getBoolean("entry_eventedit_flag"));
				entry.setPublicFlag(ret.getBoolean("public_flag"));
				entry.setRecType(new Integer(ret.getInt("rec_type")));
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
				entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				entry.setCommentNum(new Integer(ret.getInt("comment_num")));
				entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));

				list.add(entry);
			}
		} catch (Exception e) {
			log.error(	"BlogListDao.getEntryListBySearchForBackend : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getEntryListBySearchForBackend : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * Lists the active tags of blogId by name. Each tag carries the number of its active entries
	 * in that blog. Tags with no such entry are still listed, and their entry_num reads as 0.
	 */
	public List getTagList(final int blogId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id, ");
		buff.append("t1.blog_id, ");
		buff.append("t1.tag_name, ");
		buff.append("t4.entry_num, ");
		buff.append("t1.tag_status_id, ");
		buff.append("t1.regist_date, ");
		buff.append("t1.create_date, ");
		buff.append("t1.update_date ");
		buff.append("from tag_master t1 ");
		buff.append("left join ");
		buff.append("(select t2.tag_id, ");
		buff.append("count(t2.entry_id) as entry_num ");
		buff.append("from entrytag_master t2, ");
		buff.append("entry_master t3 ");
		buff.append("where ");
		buff.append("t3.blog_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t3.entry_status_id = ? ");
		buff.append("and t2.entry_id = t3.entry_id ");
		buff.append("group by t2.tag_id) t4 ");
		buff.append("on t1.tag_id = t4.tag_id ");
		buff.append("where t1.blog_id = ? ");
		buff.append("and t1.tag_status_id = ? ");
		buff.append("order by t1.tag_name ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Tag tag = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());
			// blogId is bound twice: once for the count subquery and once for the outer tag
			// filter.
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);
			smt.setInt(4, blogId);
			smt.setInt(5, 1);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				tag = new Tag();
				tag.setTagId(new Integer(ret.getInt("tag_id")));
				tag.setBlogId(new Integer(ret.getInt("blog_id")));
				tag.setTagName(ret.getString("tag_name"));
				tag.setEntryNum(new Integer(ret.getInt("entry_num")));
				tag.setTagStatusId(new Integer(ret.getInt("tag_status_id")));
				tag.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				tag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				tag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));

				list.add(tag);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getTagListForBackend : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getTagListForBackend : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}
	
	/**
	 * Same as getTagList, except that entry_num counts only entries with public_flag true. A tag
	 * used only on non-public entries is still listed, with entry_num 0.
	 */
	public List getTagListForBackend(final int blogId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append(	"select t1.tag_id, ")
			.append(	"t1.blog_id, ")
			.append(	"t1.tag_name, ")
			.append(	"t4.entry_num, ")
			.append(	"t1.tag_status_id, ")
			.append(	"t1.regist_date, ")
			.append(	"t1.create_date, ")
			.append(	"t1.update_date ")
			.append(	"from tag_master t1 ")
			.append(	"left join ")
			.append(	"(select t2.tag_id, ")
			.append(	"count(t2.entry_id) as entry_num ")
			.append(	"from entrytag_master t2, ")
			.append(	"entry_master t3 ")
			.append(	"where ")
			.append(	"t3.blog_id = ? ")
			.append(	"and t2.entrytag_status_id = ? ")
			.append(	"and t3.entry_status_id = ? ")
			.append(	"and t3.public_flag = true ")
			.append(	"and t2.entry_id = t3.entry_id ")
			.append(	"group by t2.tag_id) t4 ")
			.append(	"on t1.tag_id = t4.tag_id ")
			.append(	"where t1.blog_id = ? ")
			.append(	"and t1.tag_status_id = ? ")
			.append(	"order by t1.tag_name ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Tag tag = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());
			// The binding order matches getTagList because the added public_flag condition is a
			// literal and has no placeholder.
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);
			smt.setInt(4, blogId);
			smt.setInt(5, 1);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				tag = new Tag();
				tag.setTagId(new Integer(ret.getInt("tag_id")));
				tag.setBlogId(new Integer(ret.getInt("blog_id")));
				tag.setTagName(ret.getString("tag_name"));
				tag.setEntryNum(new Integer(ret.getInt("entry_num")));
				tag.setTagStatusId(new Integer(ret.getInt("tag_status_id")));
				tag.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				tag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				tag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));

				list.add(tag);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getTagListForBackend : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getTagListForBackend : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

}
