package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.PrisaviaCalendar;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

	private static final Category log = Category.getInstance("BlogListDao.class");

	/**
	 * get my entry list
	 *
	 * @param blogId 
	 * @param memberId 
	 * @param offset 
	 * @param limit 
	 * @param moblocal 
	 * @return Entry List
	 * @throws Exception 
	 */
	public List getMyEntryList(
		int blogId, 
		int memberId, 
		int offset, 
		int limit,
		PrisaviaCalendar moblocal)
		throws Exception {

		StringBuffer sql = new StringBuffer();
		sql.append("select t1.entry_id, ");
		sql.append("t1.blog_id, ");
		sql.append("t2.member_id, ");
		sql.append("t2.group_name, ");
		sql.append("t2.nic_name, ");
		sql.append("t2.member_status_id, ");
		sql.append("t1.entry_title, ");
		sql.append("t1.entry_body, ");
		sql.append("t1.img_type, ");
		sql.append("t1.appending_flag, ");
		sql.append("t1.data_dir, ");
		sql.append("t1.picture_position_id, ");
		sql.append("t1.picture_size, ");
		sql.append("t1.comment_accept_flag, ");
		sql.append("t1.trackback_accept_flag, ");
		sql.append("t1.entry_eventedit_flag, ");
		sql.append("t1.public_flag, ");
		sql.append("t1.rec_type, ");
		sql.append("t1.disp_date, ");
		sql.append("t1.entry_status_id, ");
		sql.append("t1.create_date, ");
		sql.append("t1.update_date, ");
		sql.append("t1.access_num, ");
		sql.append("t1.rating_num, ");
		sql.append("t3.title as blog_title, ");
		sql.append("t3.data_dir as blog_data_dir ");
		sql.append("from entry_master t1, ");
		sql.append("membergroup_name t2, ");
		sql.append("blog_master t3 ");
		sql.append("where t1.blog_id = ? ");
		sql.append("and t1.entry_status_id = ? ");
		// An entry is visible if it is public or belongs to the requesting member, so non-public
		// entries show up only for their own author.
		sql.append("and (t1.public_flag = ? or t1.member_id = ?) ");
		sql.append("and t1.member_id = t2.member_id ");
		sql.append("and t1.blog_id = t3.blog_id ");
		
		/** カレンダーから検索する場合追加 */
		if(moblocal.getYear() != null){
			if(moblocal.getMonth() != null){
				if(moblocal.getDate() != null){
					sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM-DD') = ");
					sql.append("TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') ");
				}else{
					sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM') = ");
					sql.append("TO_DATE(? || '-' || ?, 'YYYY-MM') ");
				}
			}else{
				sql.append("and TO_DATE(t1.disp_date, 'YYYY') = ");
				sql.append("TO_DATE(?, 'YYYY') ");
			}
		}
		
		// Sorting by entry_id after disp_date gives a fixed order for entries with the same date.
		// Without it, offset paging could repeat or skip rows.
		sql.append("order by t1.disp_date desc, t1.entry_id desc ");
		sql.append("offset ? limit ? ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;
		Entry entry = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());

			// Parameter positions depend on which calendar branch ran: the date filter takes 0 to
			// 3 placeholders, so offset and limit shift to 5/6, 6/7, 7/8 or 8/9. Any change to the
			// SQL branches above must be mirrored here.
			smt.setInt(1, blogId);
			// Only entries with status 1 are listed.
			smt.setInt(2, 1);
			// Binds the public_flag placeholder so that public entries match regardless of author.
			smt.setBoolean(3, Boolean.TRUE);
			smt.setInt(4, memberId);
			if(moblocal.getYear() != null){
				if(moblocal.getMonth() != null){
					if(moblocal.getDate() != null){
						smt.setInt(5, moblocal.getYear().intValue());
						// The month is stored zero-based in PrisaviaCalendar and sent one-based to
						// SQL, e.g. a stored 0 binds as 1. The year, month and date are bound as
						// ints and joined with '-' in SQL, so the database parses an unpadded
						// value such as 2005-1-5.
						smt.setInt(6, moblocal.getMonth().intValue() + 1);
						smt.setInt(7, moblocal.getDate().intValue());
						smt.setInt(8, offset);
						smt.setInt(9, limit);
					}else{
						smt.setInt(5, moblocal.getYear().intValue());
						smt.setInt(6, moblocal.getMonth().intValue() + 1);
						smt.setInt(7, offset);
						smt.setInt(8, limit);						
					}
				}else{
					smt.setInt(5, moblocal.getYear().intValue());
					smt.setInt(6, offset);
					smt.setInt(7, limit);
				}
			}else{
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
				entry.setGroupName(ret.getString("group_name"));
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
				entry.setBlogTitle(ret.getString("blog_title"));
				entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
				// Each row runs two more queries for comment and trackback counts, so one page
				// costs 1 + 2 * rows database round trips. getEntryListForBackend instead gets
				// these counts in the same statement.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setImgType(ret.getString("img_type"));
				entry.setAppendingFlag(ret.getBoolean("appending_flag"));
				entry.setAccessNum(new Integer(ret.getInt("access_num")));
				entry.setRatingNum(new Integer(ret.getInt("rating_num")));
				entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				
				list.add(entry);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getMyEntryList : Exception ", e);
			throw e;
		} finally {
			// Closing happens in reverse order of opening: result set, statement, connection. A
			// failure while closing is rethrown from finally. It replaces any exception already
			// propagating from the try block, and any resources still open after the failing close
			// stay open.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e1) {
				log.warn("BlogListDao.getMyEntryList : Fail to clean up connection.", e1);
				throw e1;
			}
		}
		// The result is never null on success and is empty when no row matches.
		return list;
	}

	/**
	 * Get Wait-to-Admit Entry List
	 *
	 * @param blog_id 
	 * @param offset 
	 * @param limit 
	 * @return Entry List
	 * @throws Exception 
	 */
	public List getWaitAdmitEntryList(
		int blog_id, 
		int offset, 
		int limit)
		throws Exception {

		String sql = 
			"select t1.entry_id, "
				+ "t1.blog_id, "
				+ "t2.member_id, "
				+ "t2.nic_name, "
				+ "t1.entry_title, "
				+ "t1.entry_body, "
				+ "t1.img_type, "
				+ "t1.data_dir, "
				+ "t1.picture_position_id, "
				+ "t1.picture_size, "
				+ "t1.comment_accept_flag, "
				+ "t1.trackback_accept_flag, "
				+ "t1.public_flag, "
				+ "t1.rec_type, "
				+ "t1.disp_date, "
				+ "t1.entry_status_id, "
				+ "t1.create_date, "
				+ "t1.update_date, "
				+ "t3.data_dir as blog_data_dir "
				+ "from entry_master t1, "
				+ "member_master t2, "
				+ "blog_master t3 "
				+ "where t1.blog_id = ? "
				+ "and t1.entry_status_id = ? "
				+ "and t1.member_id = t2.member_id "
				+ "and t1.blog_id = t3.blog_id "
				+ "order by t1.disp_date desc, t1.entry_id desc "
				+ "offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;
		Entry entry = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt(1, blog_id);
			// Status 4 selects the entries waiting for approval. getWaitAdmitEntryCount uses the
			// same value, so the list and its count stay consistent.
			smt.setInt(2, 4);
			smt.setInt(3, offset);
			smt.setInt(4, limit);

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
				entry.setPublicFlag(ret.getBoolean("public_flag"));
				entry.setRecType(new Integer(ret.getInt("rec_type")));
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
				entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
				entry.setImgType(ret.getString("img_type"));

				list.add(entry);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getMyEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e1) {
				log.warn("BlogListDao.getMyEntryList : Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return list;
	}
	
	/**
	 * Get Wait-to-Admit Entry Count
	 *
	 * @param blog_id 
	 * @return count 
	 * @throws Exception 
	 */
	public int getWaitAdmitEntryCount(int blog_id) throws Exception {

		// The count uses the same blog, status and member join as getWaitAdmitEntryList, without
		// the blog_master join. Entries whose member row is missing are left out of both.
		String sql = 
			"select count(t1.entry_id)"
				+ "from entry_master t1, "
				+ "member_master t2 "
				+ "where t1.blog_id = ? "
				+ "and t1.entry_status_id = ? "
				+ "and t1.member_id = t2.member_id ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		int cnt = 0;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt(1, blog_id);
			smt.setInt(2, 4);

			ret = smt.executeQuery();

			// COUNT always returns one row, so cnt stays 0 only for a blog with no matching
			// entries.
			if (ret.next()) {
				cnt = ret.getInt(1);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getMyEntryCount : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e1) {
				log.warn("BlogListDao.getMyEntryCount : Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return cnt;

	}

	/**
	 * ブログのエントリー一覧を取得するバックエンドメソッド
	 * @param ブログID
	 * @param オフセット
	 * @param リミット
	 * @return エントリーリスト
	 * @throws Exception
	 */
	public List getEntryListForBackend(int blog_id, int offset, int limit)
		throws Exception{
		
		// Comment and trackback counts come from grouped subqueries joined with LEFT OUTER JOIN,
		// so entries without comments or trackbacks still appear. Their counts are SQL NULL, which
		// getInt reads as 0.
		String sql = "SELECT A.entry_id AS entry_id, " +
			"A.blog_id AS blog_id, " +
			"A.member_id AS member_id, " +
			"A.nic_name AS nick_name, " +
			"A.entry_title AS entry_title, " +
			"A.entry_body AS entry_body, " +
			"A.data_dir AS data_dir, " +
			"A.picture_position_id AS picture_position_id, " +
			"A.picture_size AS picture_size, " +
			"A.comment_accept_flag AS comment_accept_flag, " +
			"A.trackback_accept_flag AS trackback_accept_flag, " +
			"A.public_flag AS public_flag, " +
			"A.rec_type AS rec_type, " +
			"A.disp_date AS disp_date, " +
			"A.entry_status_id AS entry_status_id, " +
			"A.create_date AS create_date, " +
			"A.update_date AS update_date, " +
			"B.comment_num AS comment_num, " +
			"C.trackback_num AS trackback_num " +
			"FROM " +
			"(SELECT t1.entry_id, " +
			"t1.blog_id, " +
			"t2.member_id, " +
			"t2.nic_name, " +
			"t1.entry_title, " +
			"t1.entry_body, " +
			"t1.data_dir, " +
			"t1.picture_position_id, " +
			"t1.picture_size, " +
			"t1.comment_accept_flag, " +
			"t1.trackback_accept_flag, " +
			"t1.public_flag, " +
			"t1.rec_type, " +
			"t1.disp_date, " +
			"t1.entry_status_id, " +
			"t1.create_date, " +
			"t1.update_date " +
			"FROM " +
			"entry_master t1, " +
			"member_master t2 " +
			"WHERE " +
			"blog_id = ? " +
			"AND " +
			"entry_status_id <> 3 " +
			"AND " +
			"t1.member_id = t2.member_id) A " +
			"LEFT OUTER JOIN (SELECT COUNT(comment_id) AS comment_num, entry_id FROM comment_master WHERE comment_status_id <> 3 GROUP BY entry_id) B " +
			"ON(A.entry_id=B.entry_id) " +
			"LEFT OUTER JOIN (SELECT COUNT(trackback_id) AS trackback_num, entry_id FROM trackback_master WHERE trackback_status_id = 1 GROUP BY entry_id) C " +
			"ON(A.entry_id=C.entry_id) " +
			"ORDER BY disp_date desc, entry_id desc " +
			"OFFSET ? LIMIT ?";

			Connection con = null;
			PreparedStatement smt = null;
			ResultSet ret = null;
	
			List list = null;
			Entry entry = null;
	
			try {
	
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
	
				smt.setInt(1, blog_id);
				smt.setInt(2, offset);
				smt.setInt(3, limit);
	
				ret = smt.executeQuery();
	
				list = new ArrayList();
				while (ret.next()) {
	
					entry = new Entry();
	
					entry.setEntryId(new Integer(ret.getInt("entry_id")));
					entry.setBlogId(new Integer(ret.getInt("blog_id")));
					entry.setMemberId(new Integer(ret.getInt("member_id")));
					entry.setNicName(ret.getString("nick_name"));
					entry.setEntryTitle(ret.getString("entry_title"));
					entry.setEntryBody(ret.getString("entry_body"));
					entry.setDataDir(new Integer(ret.getInt("data_dir")));
					entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
					entry.setPictureSize(new Integer(ret.getInt("picture_size")));
					entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
					entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
					entry.setPublicFlag(ret.getBoolean("public_flag"));
					entry.setRecType(new Integer(ret.getInt("rec_type")));
					entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
					entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
					entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
					entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
					//ここからコメントとトラックバック
					entry.setCommentNum(new Integer(ret.getInt("comment_num")));
					entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
					
					list.add(entry);
				}
			} catch (Exception e) {
				log.error("BlogListDao.getEntryListForBackend : Exception ", e);
				throw e;
			} finally {
				try {
					if (ret != null)
						ret.close();
					if (smt != null)
						smt.close();
					if (con != null)
						con.close();
				} catch (Exception e1) {
					log.warn("BlogListDao.getEntryListForBackend : Fail to clean up connection.", e1);
					throw e1;
				}
			}
			return list;
	}
	
	/**
	 * ブログの指定されたブログIDのエントリー数を指定されたブログのエントリー数を返すメソッド
	 * @param ブログID
	 * @return entryNum エントリー数
	 * @throws Exception
	 */
	public int  getEntryCountForBackend(int blogId)
		throws Exception{

		// This counts entry_master alone, without the member join used by getEntryListForBackend.
		// An entry whose member row is missing is counted here but not listed there.
		String sql = "SELECT COUNT(entry_id) as entry_num FROM ENTRY_MASTER " +
			"WHERE blog_id = ? " +
			"AND entry_status_id <> 3";

			Connection con = null;
			PreparedStatement smt = null;
			ResultSet ret = null;
	
			int entryNum = 0;
	
			try {
	
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
	
				smt.setInt(1, blogId);
	
				ret = smt.executeQuery();
	
				if (ret.next()) {
					entryNum = ret.getInt("entry_num");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					if (ret != null)
						ret.close();
					if (smt != null)
						smt.close();
					if (con != null)
						con.close();
				} catch (Exception e1) {
					log.warn("BlogListDao.getEntryCountForBackend : Fail to clean up connection.", e1);
					throw e1;
				}
			}
			return entryNum;
	}
	
}
