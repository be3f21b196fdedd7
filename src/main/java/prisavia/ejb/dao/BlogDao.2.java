package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import prisavia.data.Blog;
import prisavia.data.BlogMember;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;

/**
 * Data access for blog_master and blogmember_master. Each method opens its own connection from
 * DBUtil and closes it before returning.
 */
public class BlogDao {

	private static final Category log = Category.getInstance("BlogDao.class");

	/**
	 * Gets a blog for backend operations
	 */
	public Blog getBlogForBackend(int blog_id) throws Exception {

		// The inner query A joins the blog to its category and to its members through
		// blogmember_master. The outer join B adds the title and display date of the entry named
		// by latest_entry_id.
		String sql = "select A.blog_id as blog_id, A.category_id as category_id, A.title as title,"
				+ " A.detail as detail, A.password as password,"
				+ " A.public_status_id as public_status_id, A.entry_num as entry_num,"
				+ " A.c_entry_num as c_entry_num, A.access_num as access_num,"
				+ " A.entry_admit_num as entry_admit_num, A.comment_admit_num as comment_admit_num,"
				+ " A.template_id as template_id, A.latest_entry_id as latest_entry_id,"
				+ " A.p_latest_entry_id as p_latest_entry_id,"
				+ " A.comment_accept_flag as comment_accept_flag,"
				+ " A.trackback_accept_flag as trackback_accept_flag, A.blogtype_id as blogtype_id,"
				+ " A.data_dir as data_dir, A.blog_status_id as blog_status_id,"
				+ " A.regist_date as regist_date, A.create_date as create_date,"
				+ " A.update_date as update_date, A.category_name as category_name,"
				+ " A.member_id as member_id, A.nic_name as nick_name, A.intro as intro,"
				+ " A.intro_picture_size as intro_picture_size, A.member_status_id,"
				+ " B.entry_title as entry_title, B.disp_date as disp_date"
				+ " from"
				+ " (select t1.blog_id, t1.category_id, t1.public_status_id, t1.title, t1.detail,"
				+ " t1.password, t1.entry_num, t1.c_entry_num, t1.access_num, t1.entry_admit_num,"
				+ " t1.comment_admit_num, t1.template_id, t1.latest_entry_id, t1.p_latest_entry_id,"
				+ " t1.comment_accept_flag, t1.trackback_accept_flag, t1.blogtype_id, t1.data_dir,"
				+ " t1.blog_status_id, t1.regist_date, t1.create_date, t1.update_date,"
				+ " t2.category_name, t3.member_id, t3.nic_name, t3.intro, t3.intro_picture_size,"
				+ " t3.member_status_id"
				+ " from blog_master t1, category_master t2, member_master t3, blogmember_master t4"
				+ " where t1.blog_id = ?"
				+ " and t1.category_id = t2.category_id"
				+ " and t1.blog_id = t4.blog_id"
				+ " and t3.member_id = t4.member_id"
				+ " and t4.blogmember_status_id = ? "
				+ ") A"
				+ " left outer join"
				+ " (select entry_id, entry_title, disp_date"
				+ " from entry_master" + " where entry_status_id = ?"
				+ ") B on (A.latest_entry_id = B.entry_id) ";

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Blog blog = null;
		try {
			try {
				con = DBUtil.getConnection();
				ps = con.prepareStatement(sql);

				// Set the values of our parameters
				ps.setInt(1, blog_id);
				// Parameter 2 limits the join to blog members whose blogmember_status_id is 1.
				ps.setInt(2, 1);
				// Parameter 3 limits the latest entry to entries whose entry_status_id is 1.
				// Because this is a left outer join, the blog row is still returned without such
				// an entry, and entry_title and disp_date then come back null.
				ps.setInt(3, 1);
				rs = ps.executeQuery();

				// Only the first row is read. A blog with several members in status 1 yields
				// several rows, and which member fills the member fields depends on row order. The
				// method returns null when there are no rows.
				if (rs.next()) {
					blog = new Blog();
					// getInt returns 0 for a SQL NULL, so null numeric columns arrive as 0, not as
					// null Integers.
					blog.setBlogId(new Integer(rs.getInt("blog_id")));
					blog
							.setCategoryId(new Integer(rs
									.getInt("category_id")));
					blog.setPublicStatusId(new Integer(rs
							.getInt("public_status_id")));
					blog.setTitle(rs.getString("title"));
					blog.setDetail(rs.getString("detail"));
					blog.setPassword(rs.getString("password"));
					blog.setEntryNum(new Integer(rs.getInt("entry_num")));
					blog.setCEntryNum(new Integer(rs.getInt("c_entry_num")));
					blog.setAccessNum(new Integer(rs.getInt("access_num")));
					blog.setTemplateId(new Integer(rs.getInt("template_id")));
					blog.setLatestEntryId(new Integer(rs
							.getInt("latest_entry_id")));
					blog.setPLatestEntryId(new Integer(rs
							.getInt("p_latest_entry_id")));
					blog.setCommentAcceptFlag(rs
							.getBoolean("comment_accept_flag"));
					blog.setTrackbackAcceptFlag(rs
							.getBoolean("trackback_accept_flag"));
					blog
							.setBlogTypeId(new Integer(rs
									.getInt("blogtype_id")));
					blog.setDataDir(new Integer(rs.getInt("data_dir")));
					blog.setBlogStatusId(new Integer(rs
							.getInt("blog_status_id")));
					blog.setCategoryName(rs.getString("category_name"));
					blog.setMemberId(new Integer(rs.getInt("member_id")));
					blog.setNicName(rs.getString("nick_name"));
					blog.setIntro(rs.getString("intro"));
					blog.setIntroPictureSize(new Integer(rs
							.getInt("intro_picture_size")));
					blog.setMemberStatusId(new Integer(rs
							.getInt("member_status_id")));

					// 最近の記事
					blog.setLatestEntryTitle(rs.getString("entry_title"));
					blog
							.setLatestDispDate(DBUtil.getDate(rs
									.getTimestamp("disp_date")));

					// 日付
					blog.setRegistDate(DBUtil.getDate(rs
							.getTimestamp("regist_date")));
					blog.setCreateDate(DBUtil.getDate(rs
							.getTimestamp("create_date")));
					blog.setUpdateDate(DBUtil.getDate(rs
							.getTimestamp("update_date")));

					blog
							.setEntryAdmitNum(new Integer(rs
									.getInt("entry_admit_num")));
					blog.setCommentAdmitNum(new Integer(rs
							.getInt("comment_admit_num")));
				}
			} catch (Exception e) {
				log.error("SQLException", e);
				throw e;
			}
		} finally {
			// The result set, statement and connection are closed in that order. Any failure while
			// closing is logged and rethrown, and it replaces an exception already thrown from the
			// try block.
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.error("SQLException e", e);
				throw e;
			}
		}
		return blog;
	}

	/**
	 * 1つのBlogを更新する。
	 */
	public void updateBlog(Blog blog) throws Exception {

		// Counters such as entry_num, access_num and latest_entry_id are not in this update and
		// keep their stored values. update_date is always set by the database.
		String sql = "update blog_master set category_id = ? , public_status_id = ?,"
				+ " title = ?, detail = ?,"
				+ " password = ?, template_id = ?, comment_accept_flag = ?,"
				+ " trackback_accept_flag = ?, blogtype_id = ?, blog_status_id = ?,"
				+ " update_date = current_timestamp where blog_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				// The Integer getters are unboxed, so category, public status, template, blog
				// type, blog status and blog id must all be non-null, or a NullPointerException is
				// thrown before the update runs.
				smt.setInt(1, blog.getCategoryId());
				smt.setInt(2, blog.getPublicStatusId());
				smt.setString(3, blog.getTitle());
				smt.setString(4, blog.getDetail());
				smt.setString(5, blog.getPassword());
				smt.setInt(6, blog.getTemplateId());
				smt.setBoolean(7, blog.getCommentAcceptFlag());
				smt.setBoolean(8, blog.getTrackbackAcceptFlag());
				smt.setInt(9, blog.getBlogTypeId());
				smt.setInt(10, blog.getBlogStatusId());
				smt.setInt(11, blog.getBlogId());
				smt.executeUpdate();
			} catch (Exception e) {
				log.error("BlogDao.updateBlog : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.update : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 1つのBlogのstatusのみを更新する。
	 */
	public void updateBlogStatus(int blog_id, int blog_status_id)
			throws Exception {

		// Changes only the status and update_date of one blog. No check for status 3 is made here,
		// unlike the Map overload.
		String sql = "update blog_master set blog_status_id = ?, update_date = current_timestamp where blog_id = ? ";

		log.debug("blog_id : " + blog_id);
		log.debug("blog_status_id : " + blog_status_id);

		Connection con = null;
		PreparedStatement smt = null;
		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, blog_status_id);
				smt.setInt(2, blog_id);
				smt.executeUpdate();
			} catch (Exception e) {
				log.error("BlogDao.updateBlogStatus : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.updateBlogStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 複数のBlogのstatusを更新する。
	 * 値は先頭12文字がエンコードされたblogId、残りがstatus。
	 */
	public void updateBlogStatus(Map blogStatus) throws Exception {

		Connection con = null;
		PreparedStatement smt = null;

		try {
			// まず、statusが3のblogが含まれていないかチェック
			Iterator it = blogStatus.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String s = (String) entry.getValue();
				// Only the map values are read; the keys are ignored. Each value holds the encoded
				// blog id in its first 12 characters and the new status in the rest, so a value of
				// 13 characters carries a one-digit status. A value shorter than 12 characters
				// throws here.
				int blogId = Encoder.decode(s.substring(0, 12));

				// Every blog in the map is checked before any row is updated, so a single blog
				// with status 3 stops the whole batch and leaves every blog unchanged.
				Blog blog = this.getBlogForBackend(blogId);
				if (blog.getBlogStatusId().intValue() == 3) {
					// getBlogForBackend returns null when no row matches, so every id in the map
					// must match a row that getBlogForBackend can find.
					throw new Exception();
				}
			}
		} catch (Exception e) {
			log.error("BlogDao.updateBlogStatus : Exception ", e);
			throw e;
		}

		String sql = "update blog_master set blog_status_id = ?, update_date = current_timestamp where blog_id = ? ";

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				Iterator it = blogStatus.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String s = (String) entry.getValue();
					// The value is decoded a second time here rather than reusing the first loop,
					// so both loops must parse it the same way.
					int blogId = Encoder.decode(s.substring(0, 12));
					// Everything after the first 12 characters must parse as an int, or the
					// updates stop partway and earlier blogs in the map keep their new status.
					int blogStatusId = Integer.parseInt(s.substring(12));

					log.debug("blogId : " + blogId);
					log.debug("blogStatusId : " + blogStatusId);

					smt.setInt(1, blogStatusId);
					smt.setInt(2, blogId);
					// One statement is reused with new parameters for each blog, and each
					// executeUpdate is issued separately as the loop runs.
					smt.executeUpdate();
				}
			} catch (Exception e) {
				log.error("BlogDao.updateBlogStatus : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.updateBlogStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * memberIdとblogIdから一意なBlogMemberエンティティを取得する
	 */
	public BlogMember getBlogMember(int member_id, int blog_id)
			throws Exception {
		// member_id and blog_id are expected to identify at most one row. If more rows match, only
		// the first is used, and null is returned when none match.
		String sql = "SELECT blogmember_id, member_id, blog_id, "
				+ "entry_mail_pc, entry_mail_mb, "
				+ "comment_mail_pc, comment_mail_mb, "
				+ "blogmember_status_id, "
				+ "regist_date, create_date, update_date, "
				+ "blog_read, entry_write, entry_write_admit, "
				+ "comment_write, comment_write_admit, "
				+ "entry_summary_mail_flag, comment_summary_mail_flag "
				+ "from blogmember_master where member_id = ? and blog_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogMember blogMember = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, member_id);
			smt.setInt(2, blog_id);
			rs = smt.executeQuery();

			if (rs.next()) {
				blogMember = new BlogMember();

				blogMember.setBlogmemberId(new Integer(rs
						.getInt("blogmember_id")));
				blogMember.setMemberId(new Integer(rs.getInt("member_id")));
				blogMember.setBlogId(new Integer(rs.getInt("blog_id")));

				blogMember.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				blogMember.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				blogMember.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				blogMember.setCommentMailMb(rs.getBoolean("comment_mail_mb"));

				blogMember.setBlogmemberStatusId(new Integer(rs
						.getInt("blogmember_status_id")));
				blogMember.setRegistDate(DBUtil.getDate(rs
						.getTimestamp("regist_date")));
				blogMember.setCreateDate(DBUtil.getDate(rs
						.getTimestamp("create_date")));
				blogMember.setUpdateDate(DBUtil.getDate(rs
						.getTimestamp("update_date")));

				blogMember.setBlogRead(rs.getBoolean("blog_read"));
				blogMember.setEntryWrite(rs.getBoolean("entry_write"));
				blogMember.setEntryWriteAdmit(rs.getBoolean("entry_write_admit"));
				blogMember.setCommentWrite(rs.getBoolean("comment_write"));
				blogMember.setCommentWriteAdmit(rs
						.getBoolean("comment_write_admit"));
				blogMember.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
				blogMember.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
			}

		} catch (Exception e) {
			// Failures here are rethrown without logging, and errors while closing are only
			// logged. The caller still receives the BlogMember or null.
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("MemberDao.getBlogmember : Fail to clean up connection.", e);
			}
		}
		return blogMember;
	}

	/**
	 * メールアドレスからBlogMemberオブジェクトを取得する
	 */
	public BlogMember getBlogMember(String email, int blog_id) throws Exception {

		// A member matches on either the PC or the mobile address. The member must have
		// member_status_id 2 and blog membership status 1 or 2, and members in any other state
		// return null.
		String sql = "select t1.blogmember_id, t1.member_id, t1.blog_id, "
				+ "t1.entry_mail_pc, t1.entry_mail_mb, t1.comment_mail_pc, t1.comment_mail_mb, "
				+ "t1.blogmember_status_id, t1.regist_date, t1.create_date, t1.update_date, "
				+ "t1.blog_read, t1.entry_write, t1.entry_write_admit, "
				+ "t1.comment_write, t1.comment_write_admit, "
				+ "t1.entry_summary_mail_flag, t1.comment_summary_mail_flag "
				+ "from blogmember_master t1, member_master t2 where t1.blog_id = ? "
				+ "and t2.member_status_id = 2 "
				+ "and t1.member_id = t2.member_id "
				+ "and (t2.pc_email = ? or t2.mb_email = ?) "
				+ "and (t1.blogmember_status_id = 1 or t1.blogmember_status_id = 2)";

		log.debug("blog_id : " + blog_id);
		log.debug("email : " + email);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogMember blogMember = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blog_id);
			smt.setString(2, email);
			// The same address is bound to both email placeholders.
			smt.setString(3, email);
			rs = smt.executeQuery();

			// If both address columns or several memberships match, only the first row returned is
			// used.
			if (rs.next()) {
				blogMember = new BlogMember();
				blogMember.setBlogmemberId(new Integer(rs
						.getInt("blogmember_id")));
				blogMember.setMemberId(new Integer(rs.getInt("member_id")));
				blogMember.setBlogId(new Integer(rs.getInt("blog_id")));

				blogMember.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				blogMember.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				blogMember.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				blogMember.setCommentMailMb(rs.getBoolean("comment_mail_mb"));

				blogMember.setBlogmemberStatusId(new Integer(rs
						.getInt("blogmember_status_id")));
				blogMember.setRegistDate(DBUtil.getDate(rs
						.getTimestamp("regist_date")));
				blogMember.setCreateDate(DBUtil.getDate(rs
						.getTimestamp("create_date")));
				blogMember.setUpdateDate(DBUtil.getDate(rs
						.getTimestamp("update_date")));

				blogMember.setBlogRead(rs.getBoolean("blog_read"));
				blogMember.setEntryWrite(rs.getBoolean("entry_write"));
				blogMember.setEntryWriteAdmit(rs.getBoolean("entry_write_admit"));
				blogMember.setCommentWrite(rs.getBoolean("comment_write"));
				blogMember.setCommentWriteAdmit(rs
						.getBoolean("comment_write_admit"));
				blogMember.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
				blogMember.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
			}

		} catch (Exception e) {
			log.error("BlogDao.isBlogEntryMember : Exception ", e);
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.isBlogEntryMember : Fail to clean up connection.", e);
				throw e;
			}
		}
		return blogMember;
	}
}
