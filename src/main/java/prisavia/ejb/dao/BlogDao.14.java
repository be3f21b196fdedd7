package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Comment;
import prisavia.data.MyComment;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

	private static final Category log = Category.getInstance("BlogDao.class");

	/**
	 * getMyCommentList
	 * <p>
	 * 自分が書き込んだコメントのリストを取得する
	 * 
	 * @param member_id
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getMyCommentList(int member_id, int offset, int limit) throws Exception {

		// One row per entry the member commented on, dated by their latest comment there. The
		// subquery keeps only live, publicly listed blogs and entries that are public or written
		// by the member. The outer join keeps blogs open to everyone (member_id -1) or to this
		// member, excluding blog membership status 3 and requiring read permission.
		String sql = "select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.member_status_id,  max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name,  MEMBER.member_status_id,  B.comment, B.comment_id, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG, member_master MEMBER where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ? "
				+ " and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?) "
				+ " and B.member_id = ? "
				+ " and B.comment_status_id = ? "
				+ " and B.member_id = MEMBER.member_id ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? "
				+ " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.member_status_id "
				+ "order by max(C.regist_date) desc " + "offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		MyComment myComment = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				// Placeholder order must match the SQL text. Positions 1 to 3 and 7 are status
				// filters set to 1; 5 and 6 are the member.
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Here the member is also the one whose blog access is checked;
				// getProfileCommentList passes a separate viewer at this position.
				smt.setInt(8, member_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);
				// Offset comes before limit, as in the SQL. For example, offset 20 and limit 10
				// give the third page of ten.
				smt.setInt(11, offset);
				smt.setInt(12, limit);

				ret = smt.executeQuery();

				list = new ArrayList();
				while (ret.next()) {
					myComment = new MyComment();
					myComment.setBlogId(new Integer(ret.getInt("blog_id")));
					// A SQL NULL title makes the String constructor throw, which aborts the whole
					// list through the catch below.
					myComment.setBlogTitle(new String(ret.getString("title")));
					myComment.setEntryId(new Integer(ret.getInt("entry_id")));
					myComment.setEntryTitle(new String(ret.getString("entry_title")));
					myComment.setMemberId(new Integer(ret.getInt("member_id")));
					myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
					myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));

					list.add(myComment);
				}
			} catch (Exception e) {
				log.error("BlogDao.getMyCommentList : Exception ", e);
				throw e;
			}
		}

		finally {
			// Closing runs in reverse order of opening. An exception thrown here replaces any
			// exception already propagating from the try block.
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getMyCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * getCommentListOrderByRegistDate
	 * <p>
	 * 
	 * @param entry_id
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getCommentListOrderByRegistDate(int entry_id, int offset, int limit) throws Exception {

		// Inner join with membergroup_name, so a comment whose member has no row there is left
		// out. Only comments with status 1 are returned, newest first.
		String sql = "select cm.comment_id, cm.entry_id, cm.member_id, m.group_name, " + "cm.writer_name, "
				+ "cm.comment, cm.disp_num, cm.res_comment_id, cm.comment_status_id, "
				+ "cm.regist_date, cm.create_date, cm.update_date, m.member_status_id from comment_master cm, "
				+ "membergroup_name m where cm.entry_id = ? and cm.comment_status_id = ? "
				+ "and cm.member_id = m.member_id " + "order by regist_date desc " + "offset ? limit ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment commentMaster = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, entry_id);
				smt.setInt(2, 1);
				smt.setInt(3, offset);
				smt.setInt(4, limit);

				ret = smt.executeQuery();
				list = new ArrayList();
				while (ret.next()) {
					commentMaster = new Comment();
					commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
					commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
					commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
					commentMaster.setGroupName(ret.getString("group_name"));
					commentMaster.setWriterName(ret.getString("writer_name"));
					commentMaster.setComment(ret.getString("comment"));
					commentMaster.setDispNum(new Integer(ret.getInt("disp_num")));
					// getInt returns 0 for SQL NULL, so a comment that answers no other comment
					// gets 0 here.
					commentMaster.setResCommentId(new Integer(ret.getInt("res_comment_id")));
					commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					commentMaster.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
					commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

					list.add(commentMaster);
				}
			} catch (Exception e) {
				log.error("BlogDao.getCommentListOrderByRegistDate : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getCommentListOrderByRegistDate : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * getMyCommentListOrderByRegistDate
	 * <p>
	 * 
	 * @param entry_id
	 * @param member_id
	 * @return
	 * @throws Exception
	 */
	public List getMyCommentListOrderByRegistDate(int entry_id, int member_id) throws Exception {

		// Like getCommentListOrderByRegistDate but limited to one member's comments, with no
		// paging, so every matching row is loaded.
		String sql = "select cm.comment_id, cm.entry_id, cm.member_id, m.group_name, " + "cm.writer_name, "
				+ "cm.comment, cm.disp_num, cm.res_comment_id, cm.comment_status_id, "
				+ "cm.regist_date, cm.create_date, cm.update_date, m.member_status_id from comment_master cm, "
				+ "membergroup_name m where cm.entry_id = ? and cm.member_id = ? and cm.comment_status_id = ? "
				+ "and cm.member_id = m.member_id " + "order by regist_date desc";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment commentMaster = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, entry_id);
				smt.setInt(2, member_id);
				smt.setInt(3, 1);

				ret = smt.executeQuery();
				list = new ArrayList();
				while (ret.next()) {
					commentMaster = new Comment();
					commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
					commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
					commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
					commentMaster.setGroupName(ret.getString("group_name"));
					commentMaster.setWriterName(ret.getString("writer_name"));
					commentMaster.setComment(ret.getString("comment"));
					commentMaster.setDispNum(new Integer(ret.getInt("disp_num")));
					commentMaster.setResCommentId(new Integer(ret.getInt("res_comment_id")));
					commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					commentMaster.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
					commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

					list.add(commentMaster);
				}
			} catch (Exception e) {
				log.error("BlogDao.getCommentListOrderByRegistDate : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getCommentListOrderByRegistDate : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * 
	 * getProfileCommentCount
	 * <p>
	 * プロフィールに表示するコメント数を取得する
	 * 
	 * @param member_id
	 * @param viewer_id
	 *            - プロフィールを見ているユーザのID
	 * @return コメント数
	 * @throws Exception
	 */
	public int getProfileCommentCount(int member_id, int viewer_id) throws Exception {

		// Counts the grouped rows of the profile query, one per entry commented on, so callers can
		// size pages for getProfileCommentList. Its filters and grouping need to stay in step with
		// that method.
		String sql = "select count(E.blog_id) as count from ( select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.writer_name,  max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name, "
				+ " B.comment, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ?  and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?)  and B.member_id = ? "
				+ " and B.comment_status_id = ?  ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? "
				+ " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.writer_name ) E";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Blog access is checked for the viewer, not the profile owner, so the count
				// depends on who is looking.
				smt.setInt(8, viewer_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);

				ret = smt.executeQuery();

				// The count query yields a single row; if none comes back, 0 is returned.
				while (ret.next()) {
					count = ret.getInt("count");
				}
			} catch (Exception e) {
				log.error("BlogDao.getProfileCommentCount : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getProfileCommentCount : Fail to clean up connection.", e);
				throw e;
			}
		}
		return count;
	}

	/**
	 * getProfileCommentList
	 * <p>
	 * プロフィールに表示するコメントを取得する
	 * 
	 * @param member_id
	 * @param viewer_id
	 *            - プロフィールを見ているユーザのID
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getProfileCommentList(int member_id, int viewer_id, int offset, int limit) throws Exception {

		// Same filters as getProfileCommentCount, with member_master joined to add the commenter's
		// status. The newest comment date per entry drives the descending order.
		String sql = "select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.writer_name,  C.member_status_id, max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name, "
				+ " MEMBER.member_status_id,  B.comment, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG, member_master MEMBER where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ? " + " and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?) " + " and B.member_id = ? "
				+ " and B.comment_status_id = ? " + " and B.member_id = MEMBER.member_id ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? " + " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.writer_name,C.member_status_id "
				+ "order by max(C.regist_date) desc " + "offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		MyComment myComment = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Viewer at position 8 decides which members-only blogs are visible; the owner at
				// 5 and 6 selects the comments and the owner's own non-public entries.
				smt.setInt(8, viewer_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);
				smt.setInt(11, offset);
				smt.setInt(12, limit);

				ret = smt.executeQuery();

				list = new ArrayList();
				while (ret.next()) {
					myComment = new MyComment();
					myComment.setBlogId(new Integer(ret.getInt("blog_id")));
					myComment.setBlogTitle(new String(ret.getString("title")));
					myComment.setEntryId(new Integer(ret.getInt("entry_id")));
					myComment.setEntryTitle(new String(ret.getString("entry_title")));
					myComment.setMemberId(new Integer(ret.getInt("member_id")));
					myComment.setMemberName(new String(ret.getString("writer_name")));
					myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
					list.add(myComment);
				}
			} catch (Exception e) {
				log.error("BlogDao.getProfileCommentList : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getProfileCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}
}
