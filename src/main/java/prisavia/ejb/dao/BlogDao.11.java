package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import prisavia.data.PopularEntry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

	/**
	 * The logger is looked up by the literal text "BlogDao.class", not by the class object.
	 */
	private static final Category log = Category.getInstance("BlogDao.class");

	/**
	 * The unit string is spliced into the SQL text rather than bound, since it appears inside
	 * date_trunc literals that the placeholders cannot reach.
	 */
	public int getRankingPageCount(String target) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Counts the distinct truncated reading dates, i.e. how many periods of the given unit
		// have any reader rows; with no rows in blog_reader the result is 0.
		String sql = "select count(A.daycount) as count from "
				+ "(select date_trunc('" + target
				+ "', reading_date) as daycount " + "from blog_reader "
				+ "group by date_trunc('" + target + "', reading_date) "
				+ ") as A ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			ret = smt.executeQuery();
			// Stays 0 when the query returns no row; otherwise holds the last row's count.
			count = 0;
			while (ret.next()) {
				count = ret.getInt("count");
			}
		} catch (Exception e) {
			log.error("BlogDao.getRankingPageCount : Exception ", e);
			throw e;
		} finally {
			// Closing runs in reverse order of opening; a failure while closing is rethrown from
			// finally and replaces any exception already in flight, and the resources after the
			// failing one are left unclosed.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getRankingPageCount : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return count;

	}

	/**
	 * Returns the start of the period that is page_offset steps back from the newest one (0 is the
	 * newest), or null when the offset is past the last period.
	 */
	public Date getRankingTarget(String target, int page_offset) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Grouping then ordering descending lists each period once, newest first, so the offset
		// selects a period rather than a row.
		String sql = "select date_trunc('" + target + "', reading_date) as target "
					+ "from blog_reader " + "group by date_trunc('" + target + "', reading_date) "
					+ "order by date_trunc('" + target + "', reading_date) desc " + "offset ? limit 1 ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Date targetDate = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, page_offset);
			ret = smt.executeQuery();
			list = new ArrayList();
			// At most one row comes back because of limit 1, so the loop leaves either that
			// period's date or null.
			while (ret.next()) {
				targetDate = new Date();
				targetDate = DBUtil.getDate(ret.getTimestamp("target"));
			}
		} catch (Exception e) {
			log.error("BlogDao.getRankingTarget : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getRankingTarget : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return targetDate;
	}

	/**
	 * Lists entries ranked by a combined score of reads, comments and ratings within one period,
	 * visible to the given member; offset and limit page the ranked list.
	 */
	public List getVeryHotEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Score per entry is reads (entry_flag true) plus each approved comment weighted by 6 plus
		// each rating, summed across the union; e.g. 10 reads, 2 comments and 3 ratings give 10 +
		// 12 + 3 = 25.
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select unidata.entry_id, sum(unidata.access_num) as access_num from ( select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ( select date_trunc('" + target + "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.reading_date) = data.target "
				+ "and b.entry_flag = true "
				+ "group by b.entry_id "
				+ "union all "
				+ "select "
				+ "b.entry_id, "
				+ "count(b.create_date) * 6 as access_num "
				+ "from "
				+ "comment_master b, "
				+ "( "
				+ "select "
				+ "date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.create_date) = data.target "
				+ "and b.comment_status_id = 1 "
				+ "group by b.entry_id "
				+ "union all "
				+ "select "
				+ "b.entry_id, "
				+ "count(b.rating_date) as access_num "
				+ "from "
				+ "rating_master b, "
				+ "( "
				+ "select "
				+ "date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.rating_date) = data.target "
				+ "group by b.entry_id "
				+ ") as unidata "
				+ "group by unidata.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		// Rows are ordered by score, then newest display date, so ties stay in a stable order
		// across pages.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The same page_offset fills the three "offset ? limit 1" subqueries, so reads,
			// comments and ratings are all counted for one period; parameter order follows
			// placeholder order in the SQL text.
			smt.setInt(1, page_offset);
			smt.setInt(2, page_offset);
			smt.setInt(3, page_offset);
			// The member filter "in (-1, ?)" admits rows tied to -1 as well as those tied to the
			// given member.
			smt.setInt(4, member_id);
			smt.setInt(5, offset);
			smt.setInt(6, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			// Each of the text columns except group_name goes through new String, so a null in
			// those columns throws and aborts the whole list; group_name may be null.
			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getVeryHotEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getVeryHotEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}

	/**
	 * Ranks entries only by reads flagged with entry_flag within the chosen period; same
	 * visibility filters and paging as the combined ranking.
	 */
	public List getNewPopularEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ( select date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.reading_date) = data.target "
				+ "and b.entry_flag = true "
				+ "group by b.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Only one period subquery exists here, so the placeholders are page_offset,
			// member_id, offset, limit in that order.
			smt.setInt(1, page_offset);
			smt.setInt(2, member_id);
			smt.setInt(3, offset);
			smt.setInt(4, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getNewPopularEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getNewPopularEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}

	/**
	 * Ranks entries by the number of approved comments (comment_status_id 1) created within the
	 * chosen period; the period itself is still taken from blog_reader dates.
	 */
	public List getHotCommentEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Because the period list comes from blog_reader, a period with comments but no reads is
		// never selected.
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select b.entry_id, count(b.create_date) as access_num from comment_master b, ( select date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.create_date) = data.target "
				+ "and b.comment_status_id = 1 "
				+ "group by b.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Placeholder order matches getNewPopularEntryList: page_offset, member_id, offset,
			// limit.
			smt.setInt(1, page_offset);
			smt.setInt(2, member_id);
			smt.setInt(3, offset);
			smt.setInt(4, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getHotCommentEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getHotCommentEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}

}
