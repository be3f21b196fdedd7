package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

	private static final Category log = Category.getInstance("BlogListDao.class");

	/**
	 * ブログ一覧取得(ブログランキング)を行う。
	 *
	 * @param memberId
	 * @return ブログ一覧
	 */
	public List getRankingBlogList(int memberId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select A.blog_id, A.data_dir, A.title, A.access_num, A.regist_date, ");
		buff.append("C.group_name, C.member_id, C.nic_name, ");
		buff.append("D.entry_id, D.entry_title, D.disp_date, D.data_dir as entry_data_dir, ");
		buff.append("E.category_name ");
		buff.append("from (select t1.blog_id, t1.category_id, t1.data_dir, ");
		buff.append("t1.title, t1.access_num, t1.p_latest_entry_id, t1.regist_date ");
		buff.append("from blog_master t1 ");
		buff.append("join (select blog_id ");
		buff.append(" from blogmember_master ");
		buff.append(" where (member_id = ? or member_id = ?) ");
		buff.append(" and blog_read = ? ");
		buff.append(" and (blogmember_status_id = ? or blogmember_status_id = ?) ");
		buff.append(" group by blog_id) t2 on (t1.blog_id = t2.blog_id) ");
		buff.append("join category_master t3 on (category_status_id = ? ");
		buff.append("and t1.category_id = t3.category_id) ");
		buff.append("join blogmember_master t4 on (t4.blogmember_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id) ");
		buff.append("join member_master t5 on ( t4.member_id = t5.member_id) ");
		buff.append("where blog_status_id = ? ");
		buff.append("and (public_status_id = ? or public_status_id = ?) ");
		buff.append("and not p_latest_entry_id is null ");
		buff.append("order by t1.access_num desc, t1.blog_id desc offset ? limit ?) A ");

		buff.append("left outer join ");
		buff.append("(select blog_id, member_id ");
		buff.append(" from blogmember_master ");
		buff.append(" where blogmember_status_id = ?) B ");
		buff.append("on (A.blog_id = B.blog_id) ");

		buff.append("left outer join membergroup_name C on (B.member_id = C.member_id) ");
		buff.append("left outer join entry_master D on (A.p_latest_entry_id = D.entry_id) ");
		buff.append("left outer join category_master E on (A.category_id = E.category_id) ");

		buff.append("order by A.access_num desc, A.blog_id desc ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Blog blog = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());
			int i = 0;

			i++; smt.setInt(i, -1);
			i++; smt.setInt(i, memberId);
			i++; smt.setBoolean(i, true);
			i++; smt.setInt(i, 1);
			i++; smt.setInt(i, 2);
			i++; smt.setInt(i, 1);
			i++; smt.setInt(i, 1);
			i++; smt.setInt(i, 1);
			i++; smt.setInt(i, 1);
			i++; smt.setInt(i, 3);
			i++; smt.setInt(i, 0);
			i++; smt.setInt(i, 10);
			i++; smt.setInt(i, 1);

			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				blog = new Blog();
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setAccessNum(new Integer(ret.getInt("access_num")));
				blog.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setGroupName(ret.getString("group_name"));
				blog.setNicName(ret.getString("nic_name"));
				blog.setLatestEntryId(new Integer(ret.getInt("entry_id")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setCategoryName(ret.getString("category_name"));

				list.add(blog);
			}

		} catch (Exception e) {
            log.error("BlogListDao.getRankingBlogList : Exception ", e);
            throw e;

		} finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
                log.warn("BlogDao.getRankingBlogList : Fail to clean up connection.", e);
                throw e;
            }
		}

        return list;
	}

	/**
	 * ブログ一覧(検索)
	 *
	 * @param memberId
	 * @param categoryId カテゴリーID
	 * @param type 1:ブログ, 2:ユーザー
	 * @param word
	 * @param sort 1:更新順, 2:エントリー数順
	 * @param offset
	 * @param limit
	 * @return ブログ一覧
	 */
	public List getBlogListBySearch(int memberId, int categoryId, int type, String word, int sort, int offset, int limit) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("SELECT A.blog_id AS blog_id, ");
		buff.append("A.blogtype_id AS blogtype_id, ");
		buff.append("A.data_dir AS data_dir, ");
		buff.append("A.title AS title, ");
		buff.append("A.detail AS detail, ");
		buff.append("A.entry_num AS entry_num, ");
		buff.append("A.c_entry_num AS c_entry_num, ");
		buff.append("A.regist_date AS regist_date, ");
		buff.append("A.p_latest_entry_id AS p_latest_entry_id, ");
		buff.append("A.public_status_id AS public_status_id, ");
		buff.append("A.member_id AS member_id, ");
		buff.append("A.group_name AS group_name, ");
		buff.append("A.nic_name AS nick_name, ");
		buff.append("A.member_status_id AS member_status_id, ");
		buff.append("A.category_name AS category_name, ");
		buff.append("A.blogmember_status_id AS blogmember_status_id, ");
		buff.append("B.entry_title AS entry_title, ");
		buff.append("B.disp_date AS disp_date, ");
		buff.append("B.data_dir AS entry_data_dir, ");
		buff.append("B.picture_size AS entry_picture_size, ");
		buff.append("B.member_id AS latest_entry_writer_id, ");
		buff.append("B.group_name AS latest_entry_writer_group, ");
		buff.append("B.nic_name AS latest_entry_writer, ");
		buff.append("B.member_status_id AS latest_entry_writer_member_status_id, ");
		buff.append("B.entry_body AS latest_entry_body, ");
		buff.append("B.img_type AS latest_img_type ");
		buff.append("FROM ");
		buff.append("(SELECT bm.blog_id, ");
		buff.append("bm.blogtype_id, ");
		buff.append("bm.data_dir, ");
		buff.append("bm.title, ");
		buff.append("bm.detail, ");
		buff.append("bm.entry_num, ");
		buff.append("bm.c_entry_num, ");
		buff.append("bm.regist_date, ");
		buff.append("bm.p_latest_entry_id, ");
		buff.append("bm.public_status_id, ");
		buff.append("mm.member_id, ");
		buff.append("mm.group_name, ");
		buff.append("mm.nic_name, ");
		buff.append("mm.member_status_id, ");
		buff.append("bmm.blogmember_status_id, ");
		buff.append("cm.category_name ");
		buff.append("FROM BLOG_MASTER bm, ");
		buff.append("BLOGMEMBER_MASTER bmm, ");
		buff.append("membergroup_name mm, ");
		buff.append("CATEGORY_MASTER cm ");
		buff.append("WHERE bm.blog_status_id = ? ");
		buff.append("AND bm.public_status_id in (?, ?) ");
		buff.append("AND bm.blogtype_id in (?, ?) ");
		buff.append("AND bm.blog_id = bmm.blog_id ");
		buff.append("AND bmm.blogmember_status_id = ? ");
		buff.append("AND bmm.member_id = mm.member_id ");
		buff.append("AND NOT bm.p_latest_entry_id IS NULL ");
		buff.append("AND bm.entry_num > 0 ");
		buff.append("AND cm.category_status_id = ? ");
		if (categoryId > 0) {
			buff.append("AND bm.category_id = ? ");
		}
		switch (type) {
			case 1:
				// ブログ
				buff.append("AND " + DBUtil.createLikeStatement("bm.title", word));
				break;
			case 2:
				// ユーザー
				buff.append("AND " + DBUtil.createLikeStatement("mm.nic_name", word));
				break;
			default:
		}
		buff.append("AND bm.category_id = cm.category_id) A ");
		buff.append("LEFT OUTER JOIN ");
		buff.append("(SELECT em.entry_id, ");
		buff.append("em.entry_title, ");
		buff.append("em.disp_date, ");
		buff.append("em.data_dir, ");
		buff.append("em.picture_size, ");
		buff.append("em.member_id, ");
		buff.append("mm.group_name, ");
		buff.append("mm.nic_name, ");
		buff.append("mm.member_status_id, ");
		buff.append("em.entry_body, ");
		buff.append("em.img_type ");
		buff.append("FROM ENTRY_MASTER em ");
		buff.append("JOIN membergroup_name mm ");
		buff.append("ON (em.member_id = mm.member_id) ");
		buff.append("JOIN BLOG_MASTER bm ");
		buff.append("ON (em.blog_id = bm.blog_id ");
		buff.append("AND bm.p_latest_entry_id = em.entry_id ");
		if (categoryId > 0) {
			buff.append("AND bm.category_id = ? ");
		}
		buff.append(") ");
		buff.append("WHERE em.entry_status_id = ?) B ");
		buff.append("ON (A.p_latest_entry_id = B.entry_id) ");
		buff.append("INNER JOIN ");
		buff.append("(SELECT DISTINCT bmm.blog_id ");
		buff.append("FROM BLOGMEMBER_MASTER bmm, ");
		buff.append("MEMBER_MASTER mm ");
		buff.append("WHERE bmm.member_id = mm.member_id ");
		buff.append("AND bmm.blog_read = ? ");
		buff.append("AND bmm.blogmember_status_id in (?, ?) ");
		buff.append("AND mm.member_id in (-1, ?)) C ");
		buff.append("ON (A.blog_id = C.blog_id) ");
		switch (sort) {
			case 1:
				// 更新順
				buff.append("ORDER BY B.disp_date DESC, ");
				break;
			case 2:
				// エントリー数順
				buff.append("ORDER BY A.entry_num DESC, ");
				break;
			default:
				buff.append("ORDER BY B.disp_date DESC, ");
		}
		buff.append("blog_id DESC ");

		buff.append("OFFSET ? LIMIT ?");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Blog blog = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());

			int setCnt = 0;

			setCnt++; smt.setInt(setCnt, 1); // 表示
			setCnt++; smt.setInt(setCnt, 1);
			setCnt++; smt.setInt(setCnt, 3);
			setCnt++; smt.setInt(setCnt, 1);
			setCnt++; smt.setInt(setCnt, 2);
			setCnt++; smt.setInt(setCnt, 1); // 承認
			setCnt++; smt.setInt(setCnt, 1); // 表示
			if (categoryId > 0) {
				setCnt++; smt.setInt(setCnt, categoryId);
			}
			
			if (categoryId > 0) {
				setCnt++; smt.setInt(setCnt, categoryId);
			}

			setCnt++; smt.setInt(setCnt, 1); // SL_VAL_ENTRY_APPROV_VALID
			setCnt++; smt.setBoolean(setCnt, true);

			setCnt++; smt.setInt(setCnt, 1); // 参加承認
			setCnt++; smt.setInt(setCnt, 2);
			setCnt++; smt.setInt(setCnt, memberId);

			setCnt++; smt.setInt(setCnt, offset);
			setCnt++; smt.setInt(setCnt, limit);

			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				blog = new Blog();
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setDetail(ret.getString("detail"));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setCEntryNum(new Integer(ret.getInt("c_entry_num")));
				blog.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
				blog.setPublicStatusId(new Integer(ret.getInt("public_status_id")));
				blog.setGroupName(ret.getString("group_name"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
				blog.setCategoryName(ret.getString("category_name"));
				blog.setLatestEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
				blog.setLatestEntryWriter(ret.getString("latest_entry_writer"));
				blog.setLatestEntryWriterGroupName(ret.getString("latest_entry_writer_group"));
				blog.setLatestEntryWriterStatusId(new Integer(ret.getInt("latest_entry_writer_member_status_id")));
				blog.setLatestEntryBody(ret.getString("latest_entry_body"));
				blog.setLatestImgType(ret.getString("latest_img_type"));

				list.add(blog);
			}

		} catch (Exception e) {
            log.error("BlogListDao.getBlogListBySearch : Exception ", e);
            throw e;

		} finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
                log.warn("BlogListDao.getBlogListBySearch : Fail to clean up connection.", e);
                throw e;
            }
		}

        return list;
	}

	/**
	 * ブログ一覧(index用)
	 *
	 * @param category_id カテゴリーID 0:全て
	 * @param type 1:ブログ, 2:ユーザー
	 * @param word
	 * @param offset
	 * @param limit
	 * @return ブログ一覧
	 */
	public List getBlogListBySearchForIndex(int category_id, int type, String word, int offset, int limit) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select ");
		buff.append("t1.blog_id as blog_id, ");
		buff.append("t1.public_status_id as public_status_id, ");
		buff.append("t1.blogtype_id as blogtype_id, ");
		buff.append("t1.data_dir as data_dir, ");
		buff.append("t1.title as title, ");
		buff.append("t1.detail as detail, ");
		buff.append("t1.entry_num as entry_num, ");
		buff.append("t1.regist_date as regist_date, ");
		buff.append("t1.latest_entry_id as latest_entry_id, ");
		buff.append("t1.blog_status_id as blog_status_id, ");
		buff.append("t2.entry_title as entry_title, ");
		buff.append("t2.disp_date as disp_date, ");
		buff.append("t2.data_dir as entry_data_dir, ");
		buff.append("t2.picture_size as entry_picture_size, ");
		buff.append("t3.member_id as member_id, ");
		buff.append("t3.member_status_id as member_status_id, ");
		buff.append("t3.account as account, ");
		buff.append("t3.nic_name as nick_name, ");
		buff.append("t5.category_name as category_name ");
		buff.append("from blog_master t1 ");
		buff.append("left outer join entry_master t2 ");
		buff.append("on (t1.latest_entry_id = t2.entry_id ");
		buff.append("and t2.entry_status_id = ?), ");
		buff.append("member_master t3, ");
		buff.append("blogmember_master t4, ");
		buff.append("category_master t5 ");
		buff.append("where t1.blog_status_id in (?, ?) ");
		buff.append("and t4.blogmember_status_id = ? ");
		buff.append("and t5.category_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id ");
		buff.append("and t1.category_id = t5.category_id ");
		buff.append("and t3.member_id = t4.member_id ");

		if (category_id > 0) buff.append("and t1.category_id = ? ");

		switch (type) {
			case 1:
				// ブログタイトル
				buff.append("and " + DBUtil.createLikeStatement("t1.title", word));
				break;
			case 2:
				// ユーザー(ニックネーム)
				buff.append("and " + DBUtil.createLikeStatement("t3.nic_name", word));
				break;
			default:
		}

		buff.append("order by t1.regist_date desc ");

		buff.append("offset ? limit ?");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Blog blog = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(buff.toString());

			int setCnt = 0;

			setCnt++; smt.setInt(setCnt, 1);
			setCnt++; smt.setInt(setCnt, 1);
			setCnt++; smt.setInt(setCnt, 2);
			setCnt++; smt.setInt(setCnt, 1);
			setCnt++; smt.setInt(setCnt, 1);

			if (category_id > 0) {
				setCnt++;
				smt.setInt(setCnt, category_id);
				setCnt++; smt.setInt(setCnt, offset);
				setCnt++; smt.setInt(setCnt, limit);
			}
			else {
				switch (type) {
					case 1:
					case 2:
						setCnt++; smt.setInt(setCnt, offset);
						setCnt++; smt.setInt(setCnt, limit);
						break;
					default:
						setCnt++; smt.setInt(setCnt, offset);
						setCnt++; smt.setInt(setCnt, limit);
				}
			}

			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				blog = new Blog();
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setPublicStatusId(new Integer(ret.getInt("public_status_id")));
				blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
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
            log.error("BlogListDao.getBlogListBySearch : Exception ", e);
            throw e;

		} finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
                log.warn("BlogListDao.getBlogListBySearch : Fail to clean up connection.", e);
                throw e;
            }
		}

        return list;
	}
}
