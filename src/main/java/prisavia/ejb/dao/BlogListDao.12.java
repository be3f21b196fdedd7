package prisavia.ejb.dao;

import prisavia.data.Blog;
import prisavia.data.Member;
import prisavia.util.DBUtil;

/**
 * Data access for blog lists: notice recipients, comment and trackback counts,
 * viewable blog ids, and the blog list used for group search.
 */
public class BlogListDao {
	private final static org.apache.log4j.Category log
			= org.apache.log4j.Category.getInstance("BlogListDao.class");

	/**
	 * get Entry Notice List
	 */
	public java.util.List getEntryNoticeList(int blog_id) throws java.lang.Exception {
		String sql = "select "
				+ " t1.member_id as member_id, t1.pc_email as pc_email, t1.mb_email as mb_email, t1.nic_name as nic_name "
				+ "FROM member_master t1, favorite_master t2, blogmember_master t3, blog_master t4 "
				+ "WHERE t1.member_status_id = ? "
				+ "AND t1.member_id in ( "
				+ "(SELECT member_id FROM favorite_master WHERE favorite_status_id = ? AND comment_mail_pc = ? OR comment_mail_mb = ? )"
				+ "UNION "
				+ "(SELECT member_id FROM blogmember_master WHERE blogmember_status_id = ? AND comment_mail_pc = ? OR comment_mail_mb = ? ))"
				+ "AND t4.blog_id = ? AND t3.blog_id = t4.blog_id AND t2.blog_id = t4.blog_id ";
		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		java.util.List list = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, 2);
			smt.setInt(2, 1);
			smt.setBoolean(3, true);
			smt.setBoolean(4, true);
			smt.setInt(5, 2);
			smt.setBoolean(6, true);
			smt.setBoolean(7, true);
			smt.setInt(8, blog_id);
			ret = smt.executeQuery();
			list = new java.util.ArrayList();
			while (ret.next()) {
				member = new Member();
				member.setMemberId(new Integer(ret.getInt("member_id")));
				member.setPcEmail(ret.getString("pc_email"));
				member.setMbEmail(ret.getString("mb_email"));
				member.setNicName(ret.getString("nic_name"));
				list.add(member);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getEntryNoticeList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getEntryNoticeList : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}

	/**
	 * get Comment Notice List
	 */
	public java.util.List getCommentNoticeList(int entry_id) throws java.lang.Exception {
		String sql = "SELECT "
				+ "t1.member_id as member_id, t1.pc_email as pc_email, t1.mb_email as mb_email, "
				+ "t1.nic_name as nic_name FROM member_master t1, favorite_master t2, blogmember_master t3,"
				+ " blog_master t4, entry_master t5 WHERE t1.member_status_id = ? "
				+ "AND t1.member_id in ( "
				+ "(SELECT member_id FROM favorite_master WHERE favorite_status_id = ? AND comment_mail_pc = ? OR comment_mail_mb = ? )"
				+ "UNION "
				+ "(SELECT member_id FROM blogmember_master WHERE blogmember_status_id = ? AND comment_mail_pc = ? OR comment_mail_mb = ? ))"
				+ "AND t2.blog_id = t4.blog_id AND t3.blog_id = t4.blog_id AND t4.blog_id = t5.blog_id AND "
				+ "t4.public_status_id = ? AND t5.public_flag = ? ";
		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		java.util.List list = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, 2);
			smt.setInt(2, 1);
			smt.setBoolean(3, true);
			smt.setBoolean(4, true);
			smt.setInt(5, 2);
			smt.setBoolean(6, true);
			smt.setBoolean(7, true);
			smt.setInt(8, 1);
			smt.setBoolean(9, true);
			ret = smt.executeQuery();
			list = new java.util.ArrayList();
			while (ret.next()) {
				member = new Member();
				member.setMemberId(new Integer(ret.getInt("member_id")));
				member.setPcEmail(ret.getString("pc_email"));
				member.setMbEmail(ret.getString("mb_email"));
				member.setNicName(ret.getString("nic_name"));
				list.add(member);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getCommentNoticeList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getCommentNoticeList :Fail to clean up connection.", e);
			}
		}

		return list;
	}

	// get Entry Comment Num
	public int getEntryCommentNum(int entry_id) throws java.lang.Exception {
		String sql = "select count(comment_id) as comment_num from "
				+ "comment_master where entry_id = ? and comment_status_id = ? ";
		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		int comment_num = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, 1);
			ret = smt.executeQuery();
			if (ret.next()) {
				comment_num = ret.getInt("comment_num");
			}
		} catch (Exception e) {
			log.error("BlogListDao.getEntryCommentNum : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getEntryCommentNum : Fail to clean up connection.", e);
				throw e;
			}
		}
		return comment_num;
	}

	// get Entry waiting for admit Comment Num
	public int getEntryWaitAdmitCommentNum(int entry_id) throws java.lang.Exception {
		String sql = "select count(comment_id) as comment_num from "
				+ "comment_master where entry_id = ? and comment_status_id = ? ";
		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		int comment_num = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, 4);
			ret = smt.executeQuery();
			if (ret.next()) {
				comment_num = ret.getInt("comment_num");
			}
		} catch (Exception e) {
			log.error("BlogListDao.getEntryCommentNum : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getEntryCommentNum : Fail to clean up connection.", e);
				throw e;
			}
		}
		return comment_num;
	}

	// get viewalbe scope of blogids
	public java.util.List getViewableBlogIds(int memberId) throws java.lang.Exception {
		String sql =
				"SELECT DISTINCT blog_id FROM BLOGMEMBER_MASTER WHERE blog_read = ? " +
						"AND blogmember_status_id in (?, ?) " +
						"AND member_id in (-1, ?)";
		java.sql.Connection con = null;
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		java.util.List list = null;

		try {
			con = DBUtil.getConnection();
			ps = con.prepareStatement(sql);
			int cnt = 0;
			ps.setBoolean(++cnt, true);
			ps.setInt(++cnt, 1);
			ps.setInt(++cnt, 2);
			ps.setInt(++cnt, memberId);
			rs = ps.executeQuery();
			list = new java.util.ArrayList();
			while (rs.next()) {
				list.add(new Integer(rs.getInt("blog_id")));
			}
		} catch (Exception e) {
			log.error("BlogListDao.getViewableBlogIdList Exception ", e);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getViewableBlogIdList : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	// get Entry Trackback Num
	private int getEntryTrackbackNum(int entry_id) throws java.lang.Exception {
		String sql = "select count(trackback_id) as trackback_num from "
				+ "trackback_master where entry_id = ? and trackback_status_id = ? ";
		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		int trackback_num = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, 1);
			ret = smt.executeQuery();
			if (ret.next()) {
				trackback_num = ret.getInt("trackback_num");
			}
		} catch (Exception e) {
			log.error("BlogListDao.getEntryTrackbackNum : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogDao.getEntryTrackbackNum : Fail to clean up connection.", e);
				throw e;
			}
		}
		return trackback_num;
	}

	/**
	 * Get group information of a member.
	 * 
	 * @param blogId   Search by group id.
	 * @param word     Search by words.
	 * @param offset   Specifying offset of search result.
	 * @param limit    Specifying limit of search result.
	 * @return List of groups satisfying the search condition
	 * @throws java.lang.Exception
	 */
	public java.util.List getMemberGroupListBySearch(int blogId, String word, int offset, int limit)
			throws java.lang.Exception
	{
		StringBuffer buff = new StringBuffer(255);

		buff.append(
			"select bm.blog_id,\n")
		.append(
			"       bm.public_status_id,\n")
		.append(
			"       bm.blogtype_id,\n")
		.append(
			"       bm.data_dir,\n")
		.append(
			"       bm.title,\n")
		.append(
			"       bm.detail,\n")
		.append(
			"       bm.entry_num,\n")
		.append(
			"       bm.regist_date,\n")
		.append(
			"       bm.latest_entry_id,\n")
		.append(
			"       bm.blog_status_id,\n")
		.append(
			"       em.entry_title,\n")
		.append(
			"       em.disp_date,\n")
		.append(
			"       em.data_dir as entry_data_dir,\n")
		.append(
			"       em.picture_size as entry_picture_size,\n")
		.append(
			"       mm.member_id,\n")
		.append(
			"       mm.member_status_id,\n")
		.append(
			"       mm.account,\n")
		.append(
			"       mm.nic_name as nick_name,\n")
		.append(
			"       cm.category_name\n")
		.append(
			"  from member_master mm,\n")
		.append(
			"       blog_master bm left outer join entry_master em\n")
		.append(
			"         on (bm.latest_entry_id = em.entry_id  and em.entry_status_id = ?),\n")
		.append(
			"       blogmember_master bmm,\n")
		.append(
			"       category_master cm\n")
		.append(
			" where bmm.blog_id = bm.blog_id\n")
		.append(
			"   and bmm.member_id = mm.member_id\n")
		.append(
			"   and bm.category_id = cm.category_id\n")
		.append(
			"   and cm.category_status_id = ?\n")
		.append(
			"   and bm.blog_status_id = ?\n")
		.append(
			"   and mm.member_status_id in (?, ?)\n")
		.append(
			"   and bmm.blogmember_status_id = ?\n")
		.append(
			"   and bmm.member_id = (select member_id from blogmember_master where blog_id = ? and blogmember_status_id = ?)\n")
		.append(
			"   and bmm.blog_id <> ?\n")
		.append(
			"   and ")
		.append(
			prisavia.util.DBUtil.createLikeStatement("bm.title", word))
		.append(
			"\n")
		.append(
			" order by\n")
		.append(
			"       bm.regist_date desc\n");

		if (offset > -1 && limit > -1) {
			buff.append("offset ?\n");
			buff.append(" limit ?\n");
		}

		java.sql.Connection con = null;
		java.sql.PreparedStatement smt = null;
		java.sql.ResultSet ret = null;
		java.util.List list = null;

		Blog blog = null;
		int setCnt = 0;
		try {
			con = prisavia.util.DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, 2);
			setCnt++;
			smt.setInt(setCnt, 4);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, blogId);
			setCnt++;
			smt.setInt(setCnt, 1);
			setCnt++;
			smt.setInt(setCnt, blogId);
			if (offset > -1 && limit > -1) {
				setCnt++;
				smt.setInt(setCnt, offset);
				setCnt++;
				smt.setInt(setCnt, limit);
			}
			ret = smt.executeQuery();
			list = new java.util.ArrayList();
			while (ret.next()) {
				blog = new Blog();
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setPublicStatusId(new Integer(ret.getInt("public_status_id")));
				blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setDetail(ret.getString("detail"));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setRegistDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				blog.setAccount(ret.getString("account"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
				blog.setCategoryName(ret.getString("category_name"));
				list.add(blog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getMemberGroupListBySearch : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
				}
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogListDao.getMemberGroupListBySearch : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}
}
