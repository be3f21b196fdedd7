package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.data.Entry;
import prisavia.data.Entrytag;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Favorite;
import prisavia.data.HotBlog;
import prisavia.data.Member;
import prisavia.data.PrisaviaCalendar;
import prisavia.data.Tag;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;




public class BlogListDao {

    private static final Category log = Category.getInstance("BlogListDao.class");

    public List getMyBlogList(int member_id) throws Exception {
        // B is a LEFT OUTER JOIN on latest_entry_id, so a blog with no matching latest entry still
        // returns a row with the B columns null. AA joins one row per approved member of a blog,
        // so the same blog can come back more than once, once per approved member. Rows sort
        // newest display date first, then by blog_id descending to break ties.
        String sql =
                "SELECT " +
                "A.blog_id AS blog_id, " +
                "A.title AS blog_title, " +
                "A.detail AS blog_detail, " +
                "A.public_status_id AS blog_public_status_id, " +
                "A.entry_num AS entry_num, " +
                "A.c_entry_num AS c_entry_num, " +
                "A.entry_admit_num AS entry_admit_num, " +
                "A.comment_admit_num AS comment_admit_num, " +
                "A.latest_entry_id AS latest_entry_id, " +
                "A.p_latest_entry_id AS p_latest_entry_id, " +
                "A.blog_status_id AS blog_status_id, " +
                "A.data_dir AS data_dir, " +
                "A.category_id AS category_id, " +
                "A.category_name AS category_name, " +
                "A.group_name AS group_name, " +
                "A.nic_name AS nick_name, " +
                "A.member_id AS member_id, " +
                "A.blogmember_status_id AS blogmember_status_id, " +
                "A.blog_read AS blog_read, " +
                "A.entry_write AS entry_write, " +
                "A.entry_write_admit AS entry_write_admit, " +
                "A.comment_write AS comment_write, " +
                "A.comment_write_admit AS comment_write_admit, " +
                "B.entry_title AS entry_title, " +
                "B.disp_date AS disp_date, " +
                "B.member_id AS latest_entry_writer_id, " +
                "B.nic_name AS latest_entry_writer, " +
                "B.picture_size AS picture_size, " +
                "B.data_dir AS entry_data_dir, " +
                "B.entry_body AS latest_entry_body, " +
                "B.img_type AS latest_img_type " +
                "FROM " +
                "(SELECT " +
                "AA.blog_id, " +
                "AA.title, " +
                "AA.detail, " +
                "AA.public_status_id, " +
                "AA.entry_num, " +
                "AA.c_entry_num, " +
                "AA.entry_admit_num, " +
                "AA.comment_admit_num, " +
                "AA.latest_entry_id, " +
                "AA.p_latest_entry_id, " +
                "AA.blog_status_id, " +
                "AA.data_dir, " +
                "AA.category_id, " +
                "AA.category_name, " +
                "AA.member_id, " +
                "AA.group_name, " +
                "AA.nic_name, " +
                "BB.blogmember_status_id, " +
                "BB.blog_read, " +
                "BB.entry_write, " +
                "BB.entry_write_admit, " +
                "BB.comment_write, " +
                "BB.comment_write_admit " +
                "FROM " +
                "(SELECT " +
                "bm.blog_id, " +
                "bm.title, " +
                "bm.detail, " +
                "bm.public_status_id, " +
                "bm.entry_num, " +
                "bm.c_entry_num, " +
                "bm.entry_admit_num, " +
                "bm.comment_admit_num, " +
                "bm.latest_entry_id, " +
                "bm.p_latest_entry_id, " +
                "bm.blog_status_id, " +
                "bm.data_dir, " +
                "cm.category_id, " +
                "cm.category_name, " +
                "mm.member_id, " +
                "mm.group_name, " +
                "mm.nic_name " +
                "FROM " +
                "BLOG_MASTER bm, " +
                "CATEGORY_MASTER cm, " +
                "BLOGMEMBER_MASTER bmm, " +
                "membergroup_name mm " +
                "WHERE " +
                "bm.blog_status_id = ? " +
                "AND bm.category_id = cm.category_id " +
                "AND bm.blog_id = bmm.blog_id " +
                "AND bmm.blogmember_status_id = ? " +
                "AND bmm.member_id = mm.member_id " +
                "AND cm.category_status_id = ? " +
                ") AA, " +
                "(SELECT " +
                "bmm.blog_id, " +
                "bmm.blogmember_status_id, " +
                "bmm.blog_read, " +
                "bmm.entry_write, " +
                "bmm.entry_write_admit, " +
                "bmm.comment_write, " +
                "bmm.comment_write_admit " +
                "FROM " +
                "MEMBER_MASTER mm, " +
                "BLOGMEMBER_MASTER bmm " +
                "WHERE " +
                "mm.member_id = ? " +
                "AND mm.member_id = bmm.member_id " +
                "AND bmm.blogmember_status_id <> ? " +
                "AND bmm.blog_read = ? " +
                ") BB " +
                "WHERE " +
                "AA.blog_id = BB.blog_id " +
                ") A " +
                "LEFT OUTER JOIN " +
                "(SELECT " +
                "em.entry_id, " +
                "em.entry_title, " +
                "em.disp_date, " +
                "em.member_id, " +
                "mm.nic_name, " +
                "em.picture_size, " +
                "em.data_dir, " +
                "em.entry_body, " +
                "em.img_type " +
                "FROM " +
                "ENTRY_MASTER em, " +
                "MEMBER_MASTER mm " +
                "WHERE " +
                "em.entry_status_id = ? " +
                "AND (em.public_flag = ? " +
                "OR mm.member_id = ?) " +
                "AND em.member_id = mm.member_id " +
                ") B " +
                "ON (A.latest_entry_id = B.entry_id) " +
                "ORDER BY disp_date DESC, blog_id DESC";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Blog blog = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, 1);        //(1)ブログが公開されている
            smt.setInt(2, 1);        //(2)ブログメンバーが承認されている
            smt.setInt(3, 1);        //(3)カテゴリーが使用可能状態である
            // The member id is bound twice, here for BB (the blogs this member belongs to) and at
            // index 9 for the entry filter; both must be the same caller id.
            smt.setInt(4, member_id);    //(4)自分が参加しているブログで
            // BB keeps membership rows whose status is not this value, while index 2 requires
            // status 1 in AA, so a blog appears when any approved member row joins and the
            // caller's own row is not in the excluded status.
            smt.setInt(5, 3);        //(5)自分が所属しているか
            smt.setBoolean(6, true);   //(6)自分のブログメンバーに対する読み出し権限が存在するブログ
            smt.setInt(7, 1);        //(7)エントリーのステータスが1である
            smt.setBoolean(8, true);   //(8)エントリーが公開されている
            // An entry counts as latest when it is public or written by this member, so a member's
            // own unpublished latest entry still shows to them.
            smt.setInt(9, member_id);    //(9)または、自分が書き込んだエントリ

            // Parameter order must match the nine placeholders in the SQL text: three in the inner
            // AA filter, three in BB, three in the entry subquery B. Adding or moving a condition
            // shifts every later index.
            ret = smt.executeQuery();
            // The list is created only after the query succeeds, so a successful call returns an
            // empty list, not null, when no blog matches.
            list = new ArrayList();
            while (ret.next()) {
                blog = new Blog();

                blog.setBlogId(new Integer(ret.getInt("blog_id")));
                blog.setTitle(ret.getString("blog_title"));
                blog.setDetail(ret.getString("blog_detail"));
                blog.setPublicStatusId(new Integer(ret.getInt("blog_public_status_id")));
                blog.setEntryNum(new Integer(ret.getInt("entry_num")));
                blog.setCEntryNum(new Integer(ret.getInt("c_entry_num")));
                blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
                blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
                blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
                blog.setCategoryId(new Integer(ret.getInt("category_id")));
                blog.setCategoryName(ret.getString("category_name"));
                blog.setGroupName(ret.getString("group_name"));
                blog.setNicName(ret.getString("nick_name"));
                blog.setMemberId(new Integer(ret.getInt("member_id")));
                blog.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
                // getBoolean returns false for a SQL null. These flags come from the inner BB
                // join, not the outer one, so they are not affected by the missing-entry case.
                blog.setBlogmemberBlogRead(ret.getBoolean("blog_read"));
                blog.setBlogmemberEntryWrite(ret.getBoolean("entry_write"));
                blog.setBlogmemberEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
                blog.setBlogmemberCommentWrite(ret.getBoolean("comment_write"));
                blog.setBlogmemberCommentWriteAdmit(ret.getBoolean("comment_write_admit"));
                blog.setLatestEntryTitle(ret.getString("entry_title"));
                // The display date is null when no latest entry matched; it is passed to
                // DBUtil.getDate as is.
                blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                // getInt returns 0 for a SQL null, so when the outer join finds no latest entry,
                // the writer id, picture size and entry data dir become 0 rather than null. The
                // entry title, writer, body and image type come back as null strings.
                blog.setLatestEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
                blog.setLatestEntryWriter(ret.getString("latest_entry_writer"));
                blog.setEntryPictureSize(new Integer(ret.getInt("picture_size")));
                blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
                blog.setDataDir(new Integer(ret.getInt("data_dir")));
                blog.setLatestEntryBody(ret.getString("latest_entry_body"));
                blog.setLatestImgType(ret.getString("latest_img_type"));
                blog.setEntryAdmitNum(new Integer(ret.getInt("entry_admit_num")));
                blog.setCommentAdmitNum(new Integer(ret.getInt("comment_admit_num")));

                list.add(blog);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyBlogList : Exception ", e);
            // The exception is logged here and then rethrown unchanged, so callers still see the
            // original failure.
            throw e;
        } finally {
            // Result set, statement and connection are closed in reverse order of opening. Each
            // one is null-checked because an earlier step may have failed before it was assigned.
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
                log.warn("BlogDao.getMyBlogList : Fail to clean up connection.", e);
                // A failure while closing is rethrown from finally, which replaces any exception
                // already thrown from the try block. If closing the result set fails, the
                // statement and connection are not closed.
                throw e;
            }
        }
        return list;
    }



	//ログ出力用インスタンス

	////////////////
	// public
	////////////////

	/**
	 * SELECT BLOGの時に使う会員の所属するブログ一覧を取得
	 */
	public List getMyBlogListForSelectBlog(int member_id) throws Exception {

		//SQL
		String SELECT_SQL = "SELECT A.blog_id AS blog_id, A.title AS blog_title, A.detail AS blog_detail, A.public_status_id AS blog_public_status_id, A.entry_num AS entry_num, A.c_entry_num AS c_entry_num, A.entry_admit_num AS entry_admit_num, A.comment_admit_num AS comment_admit_num, A.latest_entry_id AS latest_entry_id, A.p_latest_entry_id AS p_latest_entry_id, A.blog_status_id AS blog_status_id, A.data_dir AS data_dir, A.category_id AS category_id, A.category_name AS category_name, A.group_name AS group_name, A.nic_name AS nick_name, A.member_id AS member_id, A.blogmember_status_id AS blogmember_status_id, A.blog_read AS blog_read, A.entry_write AS entry_write, A.entry_write_admit AS entry_write_admit, A.comment_write AS comment_write, A.comment_write_admit AS comment_write_admit, B.entry_title AS entry_title, B.disp_date AS disp_date, B.member_id AS latest_entry_writer_id, B.nic_name AS latest_entry_writer, B.picture_size AS picture_size, B.data_dir AS entry_data_dir, B.entry_body AS latest_entry_body, B.img_type AS latest_img_type"
		+ " FROM (SELECT AA.blog_id, AA.title, AA.detail, AA.public_status_id, AA.entry_num, AA.c_entry_num, AA.entry_admit_num, AA.comment_admit_num, AA.latest_entry_id, AA.p_latest_entry_id, AA.blog_status_id, AA.data_dir, AA.category_id, AA.category_name, AA.member_id, AA.group_name, AA.nic_name, BB.blogmember_status_id, BB.blog_read, BB.entry_write, BB.entry_write_admit, BB.comment_write, BB.comment_write_admit"
		+ " FROM (SELECT bm.blog_id, bm.title, bm.detail, bm.public_status_id, bm.entry_num, bm.c_entry_num, bm.entry_admit_num, bm.comment_admit_num, bm.latest_entry_id, bm.p_latest_entry_id, bm.blog_status_id, bm.data_dir, cm.category_id, cm.category_name, mm.member_id, mm.group_name, mm.nic_name"
		+ " FROM BLOG_MASTER bm, CATEGORY_MASTER cm, BLOGMEMBER_MASTER bmm, membergroup_name mm"
		+ " WHERE bm.blog_status_id = ? AND bm.category_id = cm.category_id AND bm.blog_id = bmm.blog_id AND bmm.blogmember_status_id = ? AND bmm.member_id = mm.member_id AND mm.member_status_id = ? AND cm.category_status_id = ?) AA,"
		+ " (SELECT bmm.blog_id, bmm.blogmember_status_id, bmm.blog_read, bmm.entry_write, bmm.entry_write_admit, bmm.comment_write, bmm.comment_write_admit"
		+ " FROM MEMBER_MASTER mm, BLOGMEMBER_MASTER bmm"
		+ " WHERE mm.member_id = ? AND mm.member_id = bmm.member_id AND bmm.blogmember_status_id <> ? AND (bmm.entry_write = true or bmm.entry_write_admit = true) AND bmm.blog_read = ?) BB"
		+ " WHERE AA.blog_id = BB.blog_id) A"
		+ " LEFT OUTER JOIN (SELECT em.entry_id, em.entry_title, em.disp_date, em.member_id, mm.nic_name, em.picture_size, em.data_dir, em.entry_body, em.img_type FROM ENTRY_MASTER em, MEMBER_MASTER mm"
		+ " WHERE em.entry_status_id = ? AND mm.member_status_id = ? AND (em.public_flag = ? OR mm.member_id = ?) AND em.member_id = mm.member_id) B ON (A.latest_entry_id = B.entry_id) ORDER BY disp_date DESC, blog_id DESC";


		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		// Null only until the query runs. A method that returns always returns a list, which is
		// empty when nothing matches.
		List list = null;
		Blog blog = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(SELECT_SQL);

			//プレースホルダに値をセットします。

			//メインのSELECT
			smt.setInt(1, 1);//blog_status_id = 1
			// Placeholders 1 to 4 filter the blog, category and owner side of the inner query.
			// They must stay in the same order as the "?" marks in the SQL text.
			smt.setInt(2, 1);//blogmember_status_id = 1
			smt.setInt(3, 2);//member_status_id = 2
			smt.setInt(4, 1);//category_status_id = 1

            //blog_idをとって来るSELECT
            smt.setInt(5, member_id);
            // Memberships with status 3 are left out, and the member must still have read
            // permission. The SQL also keeps only blogs where the member may write entries,
            // directly or subject to approval. So this list holds only blogs the member can post
            // to.
            smt.setInt(6, 3); //blogmember_status_id
            smt.setBoolean(7, true); //blog_read

			//エントリを取ってくるSELECT
			smt.setInt(8, 1); //entry_status_id
			smt.setInt(9, 2); //member_status_id
			// The latest entry is joined only if it is public or written by this member. Otherwise
			// the blog still appears, with empty entry columns.
			smt.setBoolean(10, Boolean.TRUE); //public_flag
			smt.setInt(11, member_id); //member_id


			//SQL実行
			ret = smt.executeQuery();

			//取得データを格納
			list = new ArrayList();
			// Because of the LEFT OUTER JOIN, a blog whose latest entry is missing or hidden still
			// gives a row. For such rows getInt returns 0 and getString returns null for every
			// entry column.
			while(ret.next()){
				blog = new Blog();

				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setTitle(ret.getString("blog_title"));
				blog.setDetail(ret.getString("blog_detail"));
				blog.setPublicStatusId(new Integer(ret.getInt("blog_public_status_id")));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setCEntryNum(new Integer(ret.getInt("c_entry_num")));
				blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
				blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setCategoryId(new Integer(ret.getInt("category_id")));
				blog.setCategoryName(ret.getString("category_name"));
				blog.setGroupName(ret.getString("group_name"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
				blog.setBlogmemberBlogRead(ret.getBoolean("blog_read"));
				blog.setBlogmemberEntryWrite(ret.getBoolean("entry_write"));
				blog.setBlogmemberEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
				blog.setBlogmemberCommentWrite(ret.getBoolean("comment_write"));
				blog.setBlogmemberCommentWriteAdmit(ret.getBoolean("comment_write_admit"));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				// The timestamp is null when no latest entry was joined.
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setLatestEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
				blog.setLatestEntryWriter(ret.getString("latest_entry_writer"));
				blog.setEntryPictureSize(new Integer(ret.getInt("picture_size")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setLatestEntryBody(ret.getString("latest_entry_body"));
				blog.setLatestImgType(ret.getString("latest_img_type"));
				blog.setEntryAdmitNum(new Integer(ret.getInt("entry_admit_num")));
				blog.setCommentAdmitNum(new Integer(ret.getInt("comment_admit_num")));
				list.add(blog);
			}

		}catch(Exception e){
            // The exception is logged and rethrown unchanged, so callers never receive a partial
            // list.
            log.error("BlogListDao.getMyBlogListForSelectBlog : Exception ", e);
			throw e;
		}finally{
			// Result set, statement and connection are closed in reverse order of opening.
			try{
				if(ret!=null){
					ret.close();
				}

				if(smt!=null){
					smt.close();
				}

				if(con!=null){
					con.close();
				}

			}catch(Exception e){
                log.warn("BlogDao.getMyBlogListForSelectBlog : Fail to clean up connection.", e);
				// An exception thrown here replaces any exception already leaving the try block.
				throw e;
			}
		}

		//結果を返す
		return list;
	}

	/**
	 * 所属するブログ一覧を取得
	 */
	public List getMyBlogList(int member_id, int start, int size) throws Exception {

		//SQL
		String SELECT_SQL = "SELECT A.blog_id AS blog_id, A.title AS blog_title, A.public_status_id AS blog_public_status_id, A.entry_num AS entry_num, A.c_entry_num AS c_entry_num, A.latest_entry_id AS latest_entry_id, A.p_latest_entry_id AS p_latest_entry_id, A.blog_status_id AS blog_status_id, A.category_id AS category_id, A.category_name AS category_name, A.nic_name AS nick_name, A.member_id AS member_id, A.blogmember_status_id AS blogmember_status_id, A.blog_read AS blog_read, A.entry_write AS entry_write, A.entry_write_admit AS entry_write_admit, A.comment_write AS comment_write, A.comment_write_admit AS comment_write_admit, B.entry_title AS entry_title, B.disp_date AS disp_date, B.member_id AS latest_entry_writer_id, B.group_name AS latest_entry_writer_group_name, B.nic_name AS latest_entry_writer, B.entry_body AS latest_entry_body, B.img_type AS latest_img_type FROM (SELECT AA.blog_id, AA.title, AA.public_status_id, AA.entry_num, AA.c_entry_num, AA.latest_entry_id, AA.p_latest_entry_id, AA.blog_status_id, AA.category_id, AA.category_name, AA.member_id, AA.nic_name, BB.blogmember_status_id, BB.blog_read, BB.entry_write, BB.entry_write_admit, BB.comment_write, BB.comment_write_admit FROM (SELECT bm.blog_id, bm.title, bm.public_status_id, bm.entry_num, bm.c_entry_num, bm.latest_entry_id, bm.p_latest_entry_id, bm.blog_status_id, cm.category_id, cm.category_name, mm.member_id, mm.nic_name FROM BLOG_MASTER bm, CATEGORY_MASTER cm, BLOGMEMBER_MASTER bmm, MEMBER_MASTER mm WHERE bm.blog_status_id = ? AND bm.category_id = cm.category_id AND bm.blog_id = bmm.blog_id AND bmm.blogmember_status_id = ? AND bmm.member_id = mm.member_id AND mm.member_status_id = ? AND cm.category_status_id = ?) AA, (SELECT bmm.blog_id, bmm.blogmember_status_id, bmm.blog_read, bmm.entry_write, bmm.entry_write_admit, bmm.comment_write, bmm.comment_write_admit FROM MEMBER_MASTER mm, BLOGMEMBER_MASTER bmm WHERE mm.member_id = ? AND mm.member_id = bmm.member_id AND bmm.blogmember_status_id <> ? AND bmm.blog_read = ?) BB WHERE AA.blog_id = BB.blog_id) A LEFT OUTER JOIN (SELECT em.entry_id, em.entry_title, em.disp_date, em.member_id, mm.group_name, mm.nic_name, em.entry_body, em.img_type FROM ENTRY_MASTER em, membergroup_name mm WHERE em.entry_status_id = ? AND mm.member_status_id = ? AND (em.public_flag = ? OR mm.member_id = ?) AND em.member_id = mm.member_id) B ON (A.latest_entry_id = B.entry_id) ORDER BY disp_date DESC, blog_id DESC OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Blog blog = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(SELECT_SQL);

			//プレースホルダに値をセットします。

			//メインのSELECT
			smt.setInt(1, 1);//blog_status_id = 1
			smt.setInt(2, 1);//blogmember_status_id = 1
			smt.setInt(3, 2);//member_status_id = 2
			smt.setInt(4, 1);//category_status_id = 1

            //blog_idをとって来るSELECT
            smt.setInt(5, member_id);
            // Same membership filter as in getMyBlogListForSelectBlog, but without the
            // write-permission condition. Read-only memberships are therefore listed here too.
            smt.setInt(6, 3); //blogmember_status_id
            smt.setBoolean(7, true); //blog_read

			//エントリを取ってくるSELECT
			smt.setInt(8, 1); //entry_status_id
			smt.setInt(9, 2); //member_status_id
			// Entries by other members show only if public. The member's own latest entries show
			// even when private.
			smt.setBoolean(10, Boolean.TRUE); //public_flag
			smt.setInt(11, member_id); //member_id

			//setOffset
			smt.setInt(12, start); //OFFSET
			smt.setInt(13, size); //LIMIT

			//SQL実行
			ret = smt.executeQuery();

			//取得データを格納
			list = new ArrayList();
			// Rows arrive newest latest-entry first. The blog_id DESC tie-break keeps the order
			// fixed between pages when dates are equal.
			while(ret.next()){
				blog = new Blog();

				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setTitle(ret.getString("blog_title"));
				blog.setPublicStatusId(new Integer(ret.getInt("blog_public_status_id")));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setCEntryNum(new Integer(ret.getInt("c_entry_num")));
				blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
				blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setCategoryId(new Integer(ret.getInt("category_id")));
				blog.setCategoryName(ret.getString("category_name"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
				blog.setBlogmemberBlogRead(ret.getBoolean("blog_read"));
				blog.setBlogmemberEntryWrite(ret.getBoolean("entry_write"));
				blog.setBlogmemberEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
				blog.setBlogmemberCommentWrite(ret.getBoolean("comment_write"));
				blog.setBlogmemberCommentWriteAdmit(ret.getBoolean("comment_write_admit"));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setLatestEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
				// Here the writer's group name comes from the entry join, that is from the latest
				// entry's writer. In getMyBlogListForSelectBlog the group name comes from the blog
				// member instead.
				blog.setLatestEntryWriterGroupName(ret.getString("latest_entry_writer_group_name"));
				blog.setLatestEntryWriter(ret.getString("latest_entry_writer"));
				blog.setLatestEntryBody(ret.getString("latest_entry_body"));
				blog.setLatestImgType(ret.getString("latest_img_type"));
				list.add(blog);
			}

		}catch(Exception e){
            log.error("BlogListDao.getMyBlogList : Exception ", e);
			throw e;
		}finally{
			try{
				if(ret!=null){
					ret.close();
				}

				if(smt!=null){
					smt.close();
				}

				if(con!=null){
					con.close();
				}

			}catch(Exception e){
                log.warn("BlogDao.getMyBlogList : Fail to clean up connection.", e);
				throw e;
			}
		}

		//結果を返す
		return list;
	}



    /**
     * 閲覧可能なブログ数の取得
     * @return 件数
     * @throws Exception 例外
     */
    public int getMyBlogCount(int member_id) throws Exception{

        // Counts blogs that pass the status checks in subquery A and also appear in subquery B,
        // the blogs where member_id has a membership row with blog_read true and
        // blogmember_status_id other than 3. The seven placeholders are bound by position, so the
        // binding order below must follow the order of the ? marks in this text.
        StringBuffer sqlstr
            = new StringBuffer()
                .append("SELECT COUNT(A.blog_id) ")
                .append("FROM ")
                .append("(SELECT bm.blog_id, bm.latest_entry_id ")
                .append("FROM BLOG_MASTER bm, ")
                .append("CATEGORY_MASTER cm, ")
                .append("BLOGMEMBER_MASTER bmm, ")
                .append("MEMBER_MASTER mm ")
                .append("WHERE bm.blog_status_id = ? ")
                .append("AND bm.category_id = cm.category_id ")
                .append("AND bm.blog_id = bmm.blog_id ")
                .append("AND bm.blog_id = bmm.blog_id ")
                .append("AND bmm.blogmember_status_id = ? ")
                .append("AND bmm.member_id = mm.member_id ")
                .append("AND mm.member_status_id = ? ")
                .append("AND cm.category_status_id = ?) A, ")
                .append("(SELECT bmm.blog_id ")
                .append("FROM MEMBER_MASTER mm, ")
                .append("BLOGMEMBER_MASTER bmm ")
                .append("WHERE mm.member_id = ? ")
                .append("AND mm.member_id = bmm.member_id ")
                .append("AND bmm.blogmember_status_id <> ? ")
                .append("AND bmm.blog_read = ?) B ")
                .append("WHERE A.blog_id = B.blog_id ");

        String sql = sqlstr.toString();

        log.debug("member_id : "+ member_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {

            // The statement, result set and connection are opened here and closed in the finally
            // block, whether the query succeeds or throws.
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Binding order: A.blog_status_id = 1, A.blogmember_status_id = 1, A.member_status_id
            // = 2, A.category_status_id = 1, then B.member_id, B.blogmember_status_id <> 3, and
            // B.blog_read = true.
            int cnt = 1;
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, member_id);
            smt.setInt(cnt++, 3);
            smt.setBoolean(cnt++, true);

            ret =smt.executeQuery();

            // A COUNT query always returns one row, so count keeps its initial 0 only if that row
            // is missing.
            if (ret.next()) {
                count = ret.getInt(1);
            }
        } catch (Exception e) {

            log.error("BlogListDao.getMyBlogCount : Exception ", e);
            throw e;

        } finally {
            // Closing runs in reverse order of opening: result set, then statement, then
            // connection. A failure while closing is logged and rethrown to the caller.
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
                log.warn("BlogListDao.getMyBlogListCount : Fail to clean up connection.", e);
                throw e;
            }
        }

        return count;

    }
    /**
     * メンバーのブログ一覧の取得
     * @return blogオブジェクトのList型
     * @throws Exception 例外
     */
    public List getMemberBlogList(int memberId, int viewerId) throws Exception{

        // Subquery A holds the blogs where memberId is a blog member. It keeps blogs with more
        // entries than c_entry_num, for example 5 - 2 = 3 > 0. The left outer join to B adds the
        // entry named by p_latest_entry_id only when its status matches and its disp_date is
        // already past. If there is no such entry, the blog row is kept and the B columns come
        // back null. The inner join to C keeps only blogs with a membership row of member_id -1 or
        // viewerId, with blog_read true. It also drops any blog_id that the not-in subquery lists.
        String sql = "SELECT A.blog_id as blog_id, "
            +"A.title as blog_title, "
            +"A.detail as blog_detail, "
            +"A.public_status_id as blog_public_status_id, "
            +"A.entry_num as entry_num, "
            +"A.c_entry_num as c_entry_num, "
            +"A.entry_admit_num as entry_admit_num, "
            +"A.comment_admit_num as comment_admit_num, "
            +"A.latest_entry_id as latest_entry_id, "
            +"A.p_latest_entry_id as p_latest_entry_id, "
            +"A.blog_status_id as blog_status_id, "
            +"A.blogtype_id as blogtype_id, "
            +"A.category_id as category_id, "
            +"A.category_name as category_name, "
            +"A.nic_name as nick_name, "
            +"A.blogmember_status_id as blogmember_status_id, "
            +"A.data_dir as data_dir, "
            +"B.entry_title as entry_title, "
            +"B.disp_date as disp_date, "
            +"B.data_dir as entry_data_dir, "
            +"B.picture_size as entry_picture_size,  "
            +"B.entry_body as latest_entry_body,  "
            +"B.img_type as latest_img_type "
            +"FROM "
            +"(SELECT "
            +"t1.blog_id, "
            +"t3.member_id, "
            +"t1.title, "
            +"t1.detail, "
            +"t1.public_status_id, "
            +"t1.entry_num, "
            +"t1.c_entry_num, "
            +"t1.entry_admit_num, "
            +"t1.comment_admit_num, "
            +"t1.latest_entry_id, "
            +"t1.p_latest_entry_id, "
            +"t1.data_dir, "
            +"t1.blog_status_id, "
            +"t1.blogtype_id, "
            +"t2.category_id, "
            +"t2.category_name, "
            +"t3.nic_name, "
            +"t4.blogmember_status_id "
            +"FROM blog_master t1, "
            +"category_master t2, "
            +"member_master t3, "
            +"blogmember_master t4 "
            +"WHERE t4.member_id = ? "
            +"AND t1.blog_status_id = ? "
            +"AND t1.public_status_id in(?,?) "
            +"AND t1.category_id = t2.category_id "
            +"AND t1.blog_id = t4.blog_id "
            +"AND t3.member_id = t4.member_id "
            +"AND t3.member_status_id = ? "
            +"AND (t1.entry_num - t1.c_entry_num) > 0 "
            +"AND t4.blogmember_status_id in (?, ?) "
            +") A "
            +"LEFT OUTER JOIN "
            +"(SELECT entry_id, entry_title, data_dir, picture_size, disp_date, entry_body, img_type "
            +"FROM entry_master "
            +"WHERE entry_status_id = ? "
            +"AND disp_date < current_timestamp "
            +") B "
            +"ON (A.p_latest_entry_id = B.entry_id) "
            +"INNER JOIN "
            +"( "
            +"SELECT distinct bmm.blog_id "
            +"FROM BLOGMEMBER_MASTER bmm, MEMBER_MASTER mm "
            +"WHERE bmm.member_id = mm.member_id "
            +"AND bmm.blog_read = ? "
            +"AND bmm.blogmember_status_id in (?, ?) "
            +"AND mm.member_status_id = ? "
            +"AND bmm.blog_id not in ( "
            +"SELECT distinct bmm.blog_id "
            +"FROM BLOGMEMBER_MASTER bmm, MEMBER_MASTER mm "
            +"WHERE bmm.member_id = mm.member_id "
            +"AND bmm.blog_read = ? "
            +"AND bmm.blogmember_status_id = ? "
            +"AND mm.member_status_id <> ? "
            +") "
            +"AND mm.member_id in (-1, ?) "
            +") C "
            +"ON (A.blog_id = C.blog_id) "
            +"ORDER BY disp_date DESC, blog_id DESC";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Blog blog = null;

        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            // The thirteen values below are bound by position, so their order must match the order
            // of the ? marks in the SQL text above. Inserting a condition into the SQL means
            // shifting every later binding.
            int cnt = 1;

            //1.メンバーID
            smt.setInt(cnt++, memberId);

            //2.ブログの状態
            smt.setInt(cnt++, 1);

            //３.public_status_id in(?,?)
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 3);

            //４.Memberの状態
            smt.setInt(cnt++, 2);

            //５.ブログメンバーの状態
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);

            //６.日記の状態
            smt.setInt(cnt++, 1);


            //７.閲覧可否
            smt.setBoolean(cnt++, true);

            //８.ブログメンバーの状態
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);

            //９.Memberの状態
            smt.setInt(cnt++, 2);

            //10.閲覧可否
            smt.setBoolean(cnt++, true);

            //１1.ブログメンバーの状態(振り分け用)
            smt.setInt(cnt++, 1);

            //１2.Memberの状態(振り分け用)
            smt.setInt(cnt++, 2);

            //１3.閲覧者ID
            smt.setInt(cnt++, viewerId);

            ret =smt.executeQuery();
            // The list is created only after the query runs, so a successful call with no matching
            // rows returns an empty list rather than null.
            list = new ArrayList();

            while (ret.next()) {

                blog = new Blog();

                // getInt returns 0 and getString returns null for SQL NULL. So when the outer join
                // finds no latest entry, the entry fields below become 0 or null rather than
                // raising an error.
                blog.setBlogId(new Integer(ret.getInt("blog_id")));
                blog.setTitle(ret.getString("blog_title"));
                blog.setDetail(ret.getString("blog_detail"));
                blog.setPublicStatusId(new Integer(ret.getInt("blog_public_status_id")));
                blog.setEntryNum(new Integer(ret.getInt("entry_num")));
                blog.setCEntryNum(new Integer(ret.getInt("c_entry_num")));
                blog.setLatestEntryId(new Integer(ret.getInt("latest_entry_id")));
                blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
                blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
                blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
                blog.setCategoryId(new Integer(ret.getInt("category_id")));
                blog.setCategoryName(ret.getString("category_name"));
                blog.setNicName(ret.getString("nick_name"));
                blog.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
                blog.setDataDir(new Integer(ret.getInt("data_dir")));
                blog.setLatestEntryTitle(ret.getString("entry_title"));
                // disp_date is null when the outer join found no visible latest entry, and that
                // null is passed on to DBUtil.getDate.
                blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
              blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
                blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
                blog.setLatestEntryBody(ret.getString("latest_entry_body"));
                blog.setLatestImgType(ret.getString("latest_img_type"));

                blog.setEntryAdmitNum(new Integer(ret.getInt("entry_admit_num")));
                blog.setCommentAdmitNum(new Integer(ret.getInt("comment_admit_num")));

                list.add(blog);

            }

        } catch (Exception e) {

            log.error("BlogListDao.getMemberBlogList : Exception ", e);
            throw e;

        } finally {
            // Resources are closed in reverse order of opening. A close failure is rethrown, so
            // the caller gets that exception even after the list was built.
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
                log.warn("BlogDao.getMemberBlogList : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;

    }
    /**
     * ブログ登録数
     * @return 件数
     * @throws Exception 例外
     */
    public int getMemberBlogCount(int member_id) throws Exception{

        // Counts the blog rows that member_id belongs to through BLOGMEMBER_MASTER, with the
        // public status compared against the second placeholder.
        StringBuffer sqlstr
            = new StringBuffer()
                .append("select count(t1.").append("blog_id").append(") as blog_num ")
                .append("FROM ").append("BLOG_MASTER t1").append(", ")
                .append("BLOGMEMBER_MASTER t2").append(", ")
                .append("MEMBER_MASTER t3").append(" ")
                .append("WHERE t1.").append("blog_id")
                .append(" = t2.").append("blog_id").append(" ")
                .append("AND t2.").append("member_id")
                .append(" = t3.").append("member_id").append(" ")
                .append("AND t3.").append("member_id")
                .append(" = ? ")
                .append("AND t1.").append("entry_num").append(" > ")
                .append("0 ")
                .append("AND t1.").append("public_status_id").append(" <> ?");

        String sql = sqlstr.toString();

        log.debug("member_id : "+ member_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The two values are bound in order: first the member id, then the public status value
            // 3.
            int cnt = 1;
            smt.setInt(cnt++, member_id);
            smt.setInt(cnt++, 3);

            ret =smt.executeQuery();

            // A COUNT query always yields one row, so the blog_num column is read from that single
            // row.
            if (ret.next()) {
                count = ret.getInt("blog_num");
            }
        } catch (Exception e) {

            log.error("BlogListDao.getMyBlogCount : Exception ", e);
            throw e;

        } finally {
            // The three resources are closed in reverse order of opening. Any failure while
            // closing is logged and rethrown.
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
                log.warn("BlogListDao.getMyBlogListCount : Fail to clean up connection.", e);
                throw e;
            }
        }

        return count;

    }

    /**
     * 新規開設ブログの取得
     * @return blogオブジェクトのList型
     * @throws Exception 例外
     */
    public List getNewBlogList(int memberId, int offset, int limit) throws Exception{

        // Subquery A lists each open blog together with its latest visible entry, joined through
        // p_latest_entry_id, and the owning active member and category. Subquery B limits the
        // result to blogs with a readable membership row for member_id -1 or memberId. Because a
        // blog can have several qualifying member rows in A, the same blog can appear more than
        // once.
        String sql = "SELECT A.blog_id as blog_id, A.data_dir as data_dir, A.title as title, A.access_num, A.regist_date as regist_date, A.member_id, A.nic_name as nic_name "
            + ", A.entry_id as entry_id, A.entry_title as entry_title, A.disp_date as disp_date, A.data_dir as entry_data_dir, A.category_name as category_name "
            +"FROM (select t1.blog_id as blog_id, t1.data_dir as data_dir, t1.title as title, t1.access_num, t1.regist_date as regist_date, t2.member_id, t2.nic_name as nic_name "
            +", t3.entry_id as entry_id, t3.entry_title as entry_title, t3.disp_date as disp_date, t3.data_dir as entry_data_dir, t4.category_name as category_name "
            +"from blog_master t1, member_master t2, entry_master t3, category_master t4, blogmember_master t5 "
            +"where t1.blog_status_id = ? "
            +"and t1.public_status_id in (?, ?) "
            +"and t1.blogtype_id in (?, ?) "
            +"and t3.entry_status_id = ? "
            +"and t4.category_status_id = ? "
            +"and (t1.entry_num - t1.c_entry_num) > 0 "
            +"and t1.p_latest_entry_id = t3.entry_id "
            +"and t1.category_id = t4.category_id "
            +"and t3.disp_date < current_timestamp "
            +"and t1.blog_id = t5.blog_id "
            +"and t5.member_id = t2.member_id "
            +"and t5.blogmember_status_id = ? "
            +"and t2.member_status_id = ?) A, "
            +"(SELECT DISTINCT blog_id FROM BLOGMEMBER_MASTER WHERE member_id IN (?, ?) AND blog_read = ? AND blogmember_status_id in (?, ?)) B "
            +"WHERE A.blog_id = B.blog_id "
            +"order by A.regist_date desc offset ? limit ? ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Blog blog = null;

        try {

            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // Values are bound by position in SQL order. First come blog_status_id,
            // public_status_id 1 and 3, and blogtype_id 1 and 2. Then entry status, category
            // status, blogmember status, member status, the two B member ids, blog_read, and the
            // two B blogmember statuses.
            int cnt = 1;

            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 3);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);

            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);
            // -1 goes with memberId in the member_id IN list, so membership rows stored under -1
            // also qualify.
            smt.setInt(cnt++, -1);
            smt.setInt(cnt++, memberId);
            smt.setBoolean(cnt++, true);
            smt.setInt(cnt++, 1);
            smt.setInt(cnt++, 2);
            // 取得範囲は固定(先頭10件)
            smt.setInt(cnt++, 0);
            smt.setInt(cnt++, 10);

            // The rows are ordered by regist_date descending, so the newest registered blogs come
            // first.
            ret =smt.executeQuery();

            list = new ArrayList();

            while (ret.next()) {

                blog = new Blog();
                blog.setBlogId(new Integer(ret.getInt("blog_id")));
                blog.setDataDir(new Integer(ret.getInt("data_dir")));
                blog.setTitle(ret.getString("title"));
                blog.setAccessNum(new Integer(ret.getInt("access_num")));
                blog.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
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

            log.error("BlogListDao.getNewBlogList : Exception ", e);
            throw e;

        } finally {
            // Resources are closed in reverse order of opening. A failure while closing propagates
            // to the caller after it is logged.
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
                log.warn("BlogDao.getNewBlogList : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;

    }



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

	
	/** logger */
	
	/**
	 * 무료미블로 블로그 관리용 블로그 리스트 검색(
	 * category_id가 0이면 전 카테고리 검색
	 * type이 0이면 전체 검색, 1이면 타이틀 검색, 2이면 닉네임 검색.
	 * @param category_id 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @param offset 오프셋
	 * @param limit 제한
	 * @return blogList 블로그 타입의 리스트
	 * @throws Exception
	 */
	public List getBlogListBySearchForBackend(
			int category_id,
			int type,
			String word,
			int offset,
			int limit
	) throws Exception {
		
		// 쿼리문 작성작성(비밀 기록 전부 추출)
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
		buff.append("t5.category_name as category_name, ");
		buff.append("t6.blog_read as blog_read ");
		// from 블로그,멤버
		buff.append("from blog_master t1 ");
		// Outer join keeps blogs whose latest entry is missing or not in status 1; those rows read
		// entry columns as SQL NULL.
		buff.append("left outer join entry_master t2 ");
		buff.append("on (t1.latest_entry_id = t2.entry_id ");
		buff.append("and t2.entry_status_id = ?), ");
		buff.append("member_master t3, ");
		// 블로그 멤버
		buff.append("blogmember_master t4, ");
		buff.append("category_master t5, ");
		// 비밀기록 여부를 알기위해
		buff.append("blogmember_master t6 ");
		// where 절
		buff.append("where t1.blog_status_id in (?, ?) ");
		buff.append("and t4.blogmember_status_id = ? ");
		buff.append("and t5.category_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id ");
		// The t6 row with member_id -1 supplies blog_read for every listed blog; a blog with no
		// such row is dropped from the list by this inner join.
		buff.append("and t6.member_id = -1 ");
		buff.append("and t1.category_id = t5.category_id ");
		buff.append("and t3.member_id = t4.member_id ");
		buff.append("and t1.blog_id = t6.blog_id ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (category_id > 0)
			buff.append("and t1.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("and ");
			buff.append("t1.title like ? ");
			break;
		case 2 :
			buff.append("and ");
			buff.append("t3.nic_name like ? ");
			break;
		}
		
		// 날짜순 정렬
		buff.append("order by ");
		buff.append("t1.regist_date desc ");
		
		// 제한 및 오프셋 추가
		buff.append("offset ? limit ?");
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		List list = null;
		Blog blog = null;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 검색하려는 엔트리의 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (category_id > 0)
				smt.setInt(++setCnt, category_id);
			// 검색 키워드
			switch (type) {
				// Only types 1 and 2 add a keyword placeholder; every other type, including 0,
				// searches without a keyword and ignores word.
				case 1 :
				case 2 :
					// word is wrapped as %word% for a substring match; a null word becomes the
					// string "%null%", and any % or _ inside word act as wildcards.
					smt.setString(++setCnt, "%" + word + "%");
					// 현재 페이지
					smt.setInt(++setCnt, offset);
					// 출력 레코드 수
					smt.setInt(++setCnt, limit);
					
					break;
				// 기본은 offset, limit
				default :
					// 현재 페이지
					smt.setInt(++setCnt, offset);
					// 출력 레코드 수
					smt.setInt(++setCnt, limit);
			}
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			// 결과값 담는 작업
			list = new ArrayList();
			while (ret.next()) {
				blog = new Blog();
				// getInt returns 0 for SQL NULL, so wrapped ints here are never null, and entry
				// fields from the outer join show 0 when there is no matching entry.
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setPublicStatusId(new Integer(
						ret.getInt("public_status_id")));
				blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setDetail(ret.getString("detail"));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setRegistDate(
						DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				blog.setAccount(ret.getString("account"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setLatestEntryId(new Integer(
						ret.getInt("latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setEntryPictureSize(new Integer(
						ret.getInt("entry_picture_size")));
				blog.setCategoryName(ret.getString("category_name"));
				// getBoolean returns false for SQL NULL.
				blog.setBlogRead(ret.getBoolean("blog_read"));
				
				list.add(blog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getBlogListBySearch : Exception ", e);
			// Logs and rethrows so the caller still sees the failure; the finally block then
			// releases the JDBC resources.
			throw e;
		} finally {
			// Closes in reverse order of opening. An exception from a close aborts the remaining
			// closes, and when thrown from finally it replaces any exception the try block was
			// already propagating.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getBlogListBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		// Returns an empty list when nothing matches; list stays null only if an exception was
		// thrown, and then the method does not return.
		return list;
	}
	
	/**
	 * 멤버가 읽을 수 있는 블로그의 검색 결과 토탈 카운트.
	 * categoryId가 0보다 크면 해당 카테고리만 검색
	 * type이 1이면 타이틀 검색, 2이면 닉네임 검색, 그 외는 키워드 조건 없음.
	 * @param memberId 멤버아이디
	 * @param categoryId 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @return 블로그 총 레코드 수
	 * @throws Exception
	 */
	public int getBlogCountBySearch(
			int memberId,
			int categoryId,
			int type,
			String word
	) throws Exception {
		
		// 쿼리문 작성
		StringBuffer buff = new StringBuffer();
		
		// Counts blogs that match the search (A) and that the member may read (C); C is DISTINCT
		// so a blog readable through both the member's row and the -1 row is counted once.
		buff.append("SELECT COUNT(A.blog_id) ");
		buff.append("FROM ");
		// A = 검색 조건에 맞는 블로그
		buff.append("(SELECT bm.blog_id, ");
		buff.append("bm.p_latest_entry_id ");
		buff.append("FROM BLOG_MASTER bm, ");
		buff.append("BLOGMEMBER_MASTER bmm, ");
		buff.append("MEMBER_MASTER mm, ");
		buff.append("CATEGORY_MASTER cm ");
		buff.append("WHERE bm.blog_status_id = ? ");
		buff.append("AND bm.public_status_id in (?, ?) ");
		buff.append("AND bm.blogtype_id in (?, ?) ");
		buff.append("AND bm.blog_id = bmm.blog_id ");
		buff.append("AND bmm.blogmember_status_id = ? ");
		buff.append("AND bmm.member_id = mm.member_id ");
		buff.append("AND mm.member_status_id = ? ");
		// Blogs without a latest entry or with zero entries are excluded from this count.
		buff.append("AND NOT bm.p_latest_entry_id IS NULL ");
		buff.append("AND bm.entry_num > 0 ");
		buff.append("AND cm.category_status_id = ? ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (categoryId > 0)
			buff.append("AND bm.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("AND ");
			buff.append("lower(bm.title) like ? ");
			break;
		case 2 :
			buff.append("AND ");
			buff.append("lower(mm.nic_name) like ? ");
			break;
		}
		
		// The category join condition is appended after the optional clauses; it closes subquery
		// A, so any new condition inside A must be appended before this line.
		buff.append("AND bm.category_id = cm.category_id) A ");
		// C = 멤버가 읽을 수 있는 블로그
		buff.append("INNER JOIN ");
		buff.append("(SELECT DISTINCT bmm.blog_id ");
		buff.append("FROM BLOGMEMBER_MASTER bmm, ");
		buff.append("MEMBER_MASTER mm ");
		buff.append("WHERE bmm.member_id = mm.member_id ");
		buff.append("AND bmm.blog_read = ? ");
		buff.append("AND bmm.blogmember_status_id in (?, ?) ");
		// -1 matches the shared row, so any member, including an id with no own rows, can see
		// blogs whose -1 row has blog_read true.
		buff.append("AND mm.member_id in (-1, ?) ");
		buff.append("AND mm.member_status_id = ?) C ");
		buff.append("ON (A.blog_id = C.blog_id) ");
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		int cnt = 0;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 공개 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 3);
			// 블로그 타입
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 멤버 상태값
			smt.setInt(++setCnt, 2);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (categoryId > 0)
				smt.setInt(++setCnt, categoryId);
			// 검색 키워드
			switch (type) {
				case 1 :
				case 2 :
					// The keyword binds here, inside subquery A, before the subquery C parameters
					// below, because A's placeholders come first in the SQL text. Like the list,
					// the count ignores case.
					smt.setString(++setCnt, "%" + word.toLowerCase() + "%");
					break;
			}
			// 읽기 가능 여부
			smt.setBoolean(++setCnt, true);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 비밀 기록 판단용
			smt.setInt(++setCnt, memberId);
			// 멤버 상태값
			smt.setInt(++setCnt, 2);
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			// COUNT always returns one row; the guard only leaves cnt at 0 if none is returned.
			if (ret.next())
				cnt = ret.getInt(1);
				
		} catch (Exception e) {
			log.error("BlogListDao.getBlogCountBySearch : Exception ", e);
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
				log.warn("BlogListDao.getBlogCountBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		log.debug("getBlogCountBySearch() count: " + cnt);
		return cnt;
	}
	
	/**
	 * 무료미블로 블로그 관리용 블로그 리스트 토탈 카운트 검색(
	 * category_id가 0이면 전 카테고리 검색
	 * type이 0이면 전체 검색, 1이면 타이틀 검색, 2이면 닉네임 검색.
	 * @param category_id 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @return blogList 블로그 총 레코드 수
	 * @throws Exception
	 */
	public int getBlogCountBySearchForBackend(
			int category_id,
			int type,
			String word
	) throws Exception {
		
		// 쿼리문 작성작성(비밀 기록 전부 추출)
		StringBuffer buff = new StringBuffer();
		
		buff.append("select count(t1.blog_id) ");
		// from 블로그,멤버
		buff.append("from blog_master t1 ");
		buff.append("left outer join entry_master t2 ");
		buff.append("on (t1.latest_entry_id = t2.entry_id ");
		buff.append("and t2.entry_status_id = ?), ");
		buff.append("member_master t3, ");
		// 블로그 멤버
		buff.append("blogmember_master t4, ");
		buff.append("category_master t5 ");
		// where 절
		buff.append("where t1.blog_status_id in (?, ?) ");
		buff.append("and t4.blogmember_status_id = ? ");
		buff.append("and t5.category_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id ");
		// No t6 join here, so this count can include blogs that getBlogListBySearchForBackend
		// drops for lacking a member_id -1 row; the paged list and this total can disagree.
		buff.append("and t1.category_id = t5.category_id ");
		buff.append("and t3.member_id = t4.member_id ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (category_id > 0)
			buff.append("and t1.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("and ");
			buff.append("t1.title like ? ");
			break;
		case 2 :
			buff.append("and ");
			buff.append("t3.nic_name like ? ");
			break;
		}
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		int cnt = 0;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 검색하려는 엔트리의 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (category_id > 0)
				smt.setInt(++setCnt, category_id);
			// 검색 키워드
			switch (type) {
				case 1 :
				case 2 :
					smt.setString(++setCnt, "%" + word + "%");
					break;
			}
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			if (ret.next())
				cnt = ret.getInt(1);
				
		} catch (Exception e) {
			log.error("BlogListDao.getBlogCountBySearch : Exception ", e);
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
				log.warn("BlogListDao.getBlogCountBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		return cnt;
	}
	
	
	/**
	 * 핫 블로그 리스트 가져오기.
	 * 핫 블로그는 갯수 제한이 없음.
	 * @param memberId 멤버아이디
	 * @return hotBlogList 핫블로그 리스트
	 * @throws Exception
	 */
	public List getHotBlogList(int memberId) throws Exception {
		// 쿼리문 작성
		String sql = "select "
			+ "A.hotblog_id, A.blog_id, A.intro, A.order_num, "
			+ "A.hotblog_status_id, A.create_date, A.update_date, "
			+ "B.title, B.data_dir, "
			+ "C.entry_id, C.member_id, C.entry_title, C.entry_body, "
			+ "C.picture_size, C.img_type, C.disp_date, "
			+ "C.data_dir as entry_data_dir, "
			+ "E.member_id, E.nic_name, "
			+ "F.group_name, "
			+ "F.member_id as latest_entry_writer_id, F.nic_name as latest_entry_writer, "
			+ "F.member_status_id, "
			+ "G.category_name "
			// from A = 핫블로그
			+ "from ("
				+ "select t1.hotblog_id, t1.blog_id, t1.intro, t1.order_num, "
				+ "t1.hotblog_status_id, t1.create_date, t1.update_date "
				+ "from hotblog_master t1 "
				+ "where hotblog_status_id = ? "
				// 공개 상태 블로그
				+ "and exists ("
				+ "select blog_id "
				+ " from blog_master t2 "
				+ " where blog_status_id = ? "
				+ " and public_status_id = ? "
				+ " and blogtype_id = ? "
				+ " and not p_latest_entry_id is null "
				// 카테고리가 정상 상태여야 함
				+ " and exists "
				+ " (select category_id "
				+ "  from category_master t3 "
				+ "  where category_status_id = ? "
				+ "  and t2.category_id = t3.category_id)"
				+ "  and t1.blog_id = t2.blog_id"
				+ ") "
				// 블로그 아이디가 블로그 맴버에도 존재하여야 함
				+ "and exists ("
				+ "select blog_id "
				+ " from blogmember_master t4 "
				+ " where blogmember_status_id = ? "
				// 맴버가 읽을수 있는 비밀가도 핫블로그에 있어야하므로!
				+ " and t4.blog_id in "
				+ " (select distinct blog_id from blogmember_master bm "
				+ "  where bm.member_id in (-1, ?) and blog_read = true "
				+ "and blogmember_status_id <> 3) "
				// 블로그 아이디가 멤버 마스터에도 존재해야함
				+ " and exists "
				+ " (select member_id "
				+ "  from member_master t5 "
				+ "  where t4.member_id = t5.member_id)"
				+ "  and t1.blog_id = t4.blog_id"
				+ ")"
			+ ") A "
			// B = 블로그
			+ "left outer join "
			+ "blog_master B on "
			+ "(A.blog_id = B.blog_id) "
			// C = 게시일순 1위 글
			+ "left outer join "
			+ "entry_master C on "
			+ "(B.p_latest_entry_id = C.entry_id) "
			// D = 블로그 맴버 중 블로그 오너
			+ "left outer join ("
			+ "select blog_id, member_id "
			+ " from blogmember_master "
			+ " where blogmember_status_id = ?"
			+ ") D on (A.blog_id = D.blog_id) "
			// E = 블로그 오너
			+ "left outer join "
			+ "member_master E on "
			+ "(D.member_id = E.member_id) "
			// F = 게시일순 1위 글 작성자 이름과 아이디
			+ "left outer join "
			+ "membergroup_name F on "
			+ "(C.member_id = F.member_id) "
			// G = 카테고리 이름
			+ "left outer join "
			+ "category_master G on "
			+ "(B.category_id = G.category_id) "
			// 순서대로 출력
			+ "order by A.order_num ";
		
		// 정의 및 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 저장 객체 초기화
		List list = null;
		HotBlog hotBlog = null;
		
		// Placeholder counter; the eight setInt calls must follow the order of ? in sql: hotblog
		// status, blog status, public status, blog type, category status, blogmember status,
		// memberId, owner status.
		int i = 0;
		
		try {
			// 연결 맺기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(sql);
			
			// ? 에 맞게 파라미터 세팅
			// 핫블로그
			smt.setInt(++i, 1);
			// 블로그 상태
			smt.setInt(++i, 1);
			// 블로그 공개 상태
			smt.setInt(++i, 1);
			// 블로그 타입
			smt.setInt(++i, 2);
			// 카테고리
			smt.setInt(++i, 1);
			// 멤버 블로그
			smt.setInt(++i, 1);
			// 비밀 기록 판단용
			smt.setInt(++i, memberId);
			// 오너 검색용
			smt.setInt(++i, 1);
			
			// 쿼리 실행 후 결과값 저장
			ret = smt.executeQuery();
			
			// 결과 값을 저장할 객체 초기화
			list = new ArrayList();
			// Rows come back ordered by order_num with no limit. A hot blog with more than one
			// blogmember row in status 1 appears once per such row through join D.
			while (ret.next()) {
				hotBlog = new HotBlog();
				
				hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
				hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
				hotBlog.setIntro(ret.getString("intro"));
				hotBlog.setHotblogStatusId(new Integer(
						ret.getInt("hotblog_status_id")));
				hotBlog.setCreateDate(DBUtil.getDate(
						ret.getTimestamp("create_date")));
				hotBlog.setUpdateDate(DBUtil.getDate(
						ret.getTimestamp("update_date")));
				hotBlog.setBlogTitle(ret.getString("title"));
				hotBlog.setBlogDataDir(new Integer(
						ret.getInt("data_dir")));
				hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
				hotBlog.setEntryTitle(ret.getString("entry_title"));
				hotBlog.setEntryBody(ret.getString("entry_body"));
				hotBlog.setDispDate(DBUtil.getDate(
						ret.getTimestamp("disp_date")));
				hotBlog.setEntryDataDir(new Integer(
						ret.getInt("entry_data_dir")));
				hotBlog.setEntryPictureSize(new Integer(
						ret.getInt("picture_size")));
				hotBlog.setImgType(ret.getString("img_type"));
				// The select list holds both C.member_id and E.member_id; lookup by the bare name
				// "member_id" returns the first matching column, which is C.member_id.
				hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
				hotBlog.setNicName(ret.getString("nic_name"));
				hotBlog.setGroupName(ret.getString("group_name"));
				hotBlog.setEntryWriterId(new Integer(
						ret.getInt("latest_entry_writer_id")));
				hotBlog.setEntryWriter(ret.getString("latest_entry_writer"));
				hotBlog.setCategoryName(ret.getString("category_name"));
				// Two extra queries per row, run while this connection and result set are still
				// open; entry_id is 0 when the blog has no latest entry, and that 0 is passed on.
				hotBlog.setCommentNum(new Integer(getEntryCommentNum(
						hotBlog.getEntryId().intValue())));
				hotBlog.setTrackbackNum(new Integer(getEntryTrackbackNum(
						hotBlog.getEntryId().intValue())));
				hotBlog.setMemberStatusId(
						new Integer(ret.getInt("member_status_id")));
				list.add(hotBlog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getHotBlogList : Exception ", e);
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
				log.warn("BlogListDao.getHotBlogList : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}



  /**
   * ホットブログ一覧を取得する。<br>
   * @param offset 先頭行Offset
   * @param limit 取得件数
   * @param memberId ログインユーザID
   * @return ホットブログ一覧
   * @exception Exception
   */
  public List getHotBlogList(int memberId, int offset, int limit) throws Exception {
    // Paging (offset/limit) is applied inside subquery A, before the left join to blog members D.
    // Each page therefore holds up to limit hot blogs, but one row comes back per active member of
    // each blog. A blog with three members yields three HotBlog objects.
    String sql = "select A.hotblog_id, A.blog_id, A.intro, " +
                 "A.order_num, A.hotblog_status_id, A.create_date, A.update_date, " +
                 "B.title, B.data_dir, " +
                 "C.entry_id, C.member_id, C.entry_title, C.entry_body, C.picture_size, C.img_type, C.disp_date, " +
                 "C.data_dir as entry_data_dir, " +
                 "E.member_id, E.group_name, E.nic_name, " +
                 "F.member_id as latest_entry_writer_id, F.nic_name as latest_entry_writer, " +
                 "G.category_name " +
                 "from " +
                 "(select " +
                 "t1.hotblog_id, t1.blog_id, t1.intro, t1.order_num, t1.hotblog_status_id, t1.create_date, t1.update_date " +
                 "from hotblog_master t1 " +
                 "where hotblog_status_id = ? " +
                 "and exists " +
                 "(select blog_id " +
                 " from blog_master t2 " +
                 " where blog_status_id = ? " +
                 " and public_status_id = ? " +
                 " and blogtype_id = ? " +
                 " and not p_latest_entry_id is null " +
                 " and exists " +
                 " (select category_id " +
                 "  from category_master t3 " +
                 "  where category_status_id = ? " +
                 "  and t2.category_id = t3.category_id) " +
                 " and t1.blog_id = t2.blog_id) " +
                 "and exists " +
                 "(select blog_id " +
                 " from blogmember_master t4 " +
                 " where blogmember_status_id = ? " +
                 " and blog_id in " +
                 " (select distinct blog_id from blogmember_master bm " +
                 " where bm.member_id in (-1, ?) and blog_read = true and blogmember_status_id <> 3) " +
                 " and exists " +
                 " (select member_id " +
                 "  from member_master t5 " +
                 "  where member_status_id = ? " +
                 "  and t4.member_id = t5.member_id) " +
                 " and t1.blog_id = t4.blog_id) " +
                 "order by t1.order_num offset ? limit ?) A " +
                 "left outer join blog_master B on (A.blog_id = B.blog_id) " +
                 "left outer join entry_master C on (B.p_latest_entry_id = C.entry_id) " +
                 "left outer join (select blog_id, member_id " +
                 " from blogmember_master " +
                 " where blogmember_status_id = ?) D on (A.blog_id = D.blog_id) " +
                 "left outer join membergroup_name E on (D.member_id = E.member_id) " +
                 "left outer join member_master F on (C.member_id = F.member_id) " +
                 "left outer join category_master G on (B.category_id = G.category_id) " +
                 "order by A.order_num ";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    HotBlog hotBlog = null;
    int i = 0;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         // サブクエリ用パラメータ
         i++;
         // The eleven placeholders are bound strictly in the order they appear in the SQL, with i
         // counting up from 1. Adding or removing a "?" in the query means reordering every later
         // setInt.
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         // This binds blogtype_id to 2 in the blog subquery.
         smt.setInt(i, 2);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         // This fills the "member_id in (-1, ?)" slot. A blog passes when a member row with id -1
         // or with this user's id has blog_read = true and a status other than 3.
         smt.setInt(i, memberId);
         i++;
         // This binds member_status_id = 2 for the member check inside the blogmember subquery.
         // The earlier status slots are all bound to 1.
         smt.setInt(i, 2);

         i++;
         // Offset and limit bind to the paging inside subquery A, so they count hot blogs, not
         // output rows.
         smt.setInt(i, offset);
         i++;
         smt.setInt(i, limit);

         i++;
         // This binds the status filter on the blogmember join D, after the paging.
         smt.setInt(i, 1);

         ret = smt.executeQuery();
         list = new ArrayList();

         // データをHotBlogに詰める
         while (ret.next()) {
           hotBlog = new HotBlog();
           hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
           hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
           hotBlog.setIntro(ret.getString("intro"));
           hotBlog.setHotblogStatusId(new Integer(ret.getInt("hotblog_status_id")));
           hotBlog.setCreateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("create_date")));
           hotBlog.setUpdateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("update_date")));
           hotBlog.setBlogTitle(ret.getString("title"));
           hotBlog.setBlogDataDir(new Integer(ret.getInt("data_dir")));
           hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
           hotBlog.setEntryTitle(ret.getString("entry_title"));
           hotBlog.setEntryBody(ret.getString("entry_body"));
           hotBlog.setDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
           hotBlog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
           hotBlog.setEntryPictureSize(new Integer(ret.getInt("picture_size")));
           hotBlog.setImgType(ret.getString("img_type"));
           hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
           hotBlog.setGroupName(ret.getString("group_name"));
           hotBlog.setNicName(ret.getString("nic_name"));
           hotBlog.setEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
           hotBlog.setEntryWriter(ret.getString("latest_entry_writer"));
           hotBlog.setCategoryName(ret.getString("category_name"));
           // The comment and trackback counts come from getEntryCommentNum and
           // getEntryTrackbackNum, which run as extra calls for every row while this result set is
           // still open. A page of N rows therefore costs 2N further lookups. When the left join
           // found no entry, getInt returns 0, so the lookups run for entry id 0.
           hotBlog.setCommentNum(new Integer(getEntryCommentNum(hotBlog.getEntryId().intValue())));
           hotBlog.setTrackbackNum(new Integer(getEntryTrackbackNum(hotBlog.getEntryId().intValue())));

           list.add(hotBlog);
         }
      } catch (Exception e) {
        log.error("BlogListDao.getHotBlogList : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogList : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
      return list;
    } catch (Exception e) {
      log.warn("BlogListDao.getHotBlogList : Fail to clean up connection.", e);
      throw e;
    }
  }


  /**
   * ホットブログ一覧の総数を取得する。<br>
   * @return ホットブログ数
   * @exception Exception
   */
  public int getHotBlogCount() throws Exception {
    // This count uses the same filters as getHotBlogList, except the per-user blog_read check. The
    // total can therefore differ from the number of pages one user can actually see.
    String sql = "select count(t1.hotblog_id) " +
                 "from hotblog_master t1 " +
                 "where hotblog_status_id = ? " +
                 "and exists " +
                 "(select blog_id " +
                 " from blog_master t2 " +
                 " where blog_status_id = ? " +
                 " and public_status_id = ? " +
                 " and blogtype_id = ? " +
                 " and not p_latest_entry_id is null " +
                 " and exists " +
                 " (select category_id " +
                 "  from category_master t3 " +
                 "  where category_status_id = ? " +
                 "  and t2.category_id = t3.category_id) " +
                 " and t1.blog_id = t2.blog_id) " +
                 "and exists " +
                 "(select blog_id " +
                 " from blogmember_master t4 " +
                 " where blogmember_status_id = ? " +
                 " and exists " +
                 " (select member_id " +
                 "  from member_master t5 " +
                 "  where member_status_id = ? " +
                 "  and t4.member_id = t5.member_id) " +
                 " and t1.blog_id = t4.blog_id) ";
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    int cnt = 0;

    int i = 0;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         // There are seven placeholders here. They are bound in SQL order and match the first
         // eight slots of getHotBlogList with the member slot left out.
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 2);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 2);

         ret = smt.executeQuery();

         // An aggregate count always returns one row, so cnt stays 0 only when no hot blog
         // matches.
         if (ret.next()) {
           cnt = ret.getInt(1);
         }
      } catch (Exception e) {
        log.error("BlogListDao.getHotBlogCount : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogCount : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
      return cnt;
    } catch (Exception e) {
      log.warn("BlogListDao.getHotBlogCount : Fail to clean up connection.", e);
      throw e;
    }
  }


  /**
   * Get hot blog list.<br>
   * @return hot blog list
   * @exception Exception
   */
  public List getHotBlogListForBackend() throws Exception {
    // Here entry status is a join condition, not a WHERE filter. A blog whose latest entry is
    // missing or inactive still appears, with null entry columns. getInt maps those nulls to 0.
    String sql = "select t1.hotblog_id as hotblog_id, t1.blog_id as blog_id, " +
                 "t1.intro as intro, " +
                 "t1.hotblog_status_id as hotblog_status_id, " +
                 "t1.create_date as create_date, t1.update_date as update_date, " +
                 "t2.title as blog_title, " +
                 "t2.data_dir as blog_data_dir, " +
                 "t3.entry_id as entry_id, " +
                 "t3.entry_title as entry_title, " +
                 "t3.disp_date as disp_date, " +
                 "t3.data_dir as entry_data_dir, " +
                 "t4.member_id as member_id, " +
                 "t4.account as account, " +
                 "t4.nic_name as nick_name, " +
                 "t5.category_name as category_name " +
                 "from " +
                 "hotblog_master t1, " +
                 "blog_master t2 left outer join entry_master t3 on " +
                 "(t2.latest_entry_id = t3.entry_id and t3.entry_status_id = ?), " +
                 "member_master t4, " +
                 "category_master t5, " +
                 "blogmember_master t6 " +
                 "where " +
                 "t1.hotblog_status_id = ? " +
                 "and t2.public_status_id = ? " +
                 "and t2.blogtype_id = ? " +
                 "and t2.blog_status_id = ? " +
                 "and t6.blogmember_status_id = ? " +
                 "and t1.blog_id = t2.blog_id " +
                 "and t2.blog_id = t6.blog_id " +
                 "and t4.member_id = t6.member_id " +
                 "and t2.category_id = t5.category_id " +
                 "order by t1.order_num";
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    HotBlog hotBlog = null;
   // Unlike the other methods, cleanup runs in finally here. An exception thrown while closing
   // replaces any exception from the query.
   try {
      con = prisavia.util.DBUtil.getConnection();
      smt = con.prepareStatement(sql);

      // Parameter 1 is the entry status inside the left join's ON clause. Parameters 2 to 6 are
      // the WHERE filters in order: hotblog, public, blogtype (2), blog, and blogmember status.
      smt.setInt(1, 1);

      smt.setInt(2, 1);

      smt.setInt(3, 1);
      smt.setInt(4, 2);
      smt.setInt(5, 1);

      smt.setInt(6, 1);

      ret = smt.executeQuery();
      list = new ArrayList();

      // set data to HotBlog
      while (ret.next()) {
        hotBlog = new HotBlog();
        hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
        hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
        hotBlog.setIntro(ret.getString("intro"));
        hotBlog.setHotblogStatusId(new Integer(ret.getInt("hotblog_status_id")));
        hotBlog.setCreateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("create_date")));
        hotBlog.setUpdateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("update_date")));
        hotBlog.setBlogTitle(ret.getString("blog_title"));
        hotBlog.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
        hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
        hotBlog.setEntryTitle(ret.getString("entry_title"));
        hotBlog.setDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
        hotBlog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
        hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
        hotBlog.setAccount(ret.getString("account"));
        hotBlog.setNicName(ret.getString("nick_name"));
        hotBlog.setCategoryName(ret.getString("category_name"));

        list.add(hotBlog);
      }
    } catch (Exception e) {
      log.error("BlogListDao.getHotBlogListForBackend : Exception ", e);
      throw e;
    } finally {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogListForBackend : Fail to clean up connection.", e2);
        throw e2;
      }
    }
    return list;
  }

  /**
  ホットブログ順番登録
  @param hotBlogList セットするブログリスト
  @exception Exception
  */
  public void setHotBlogList(List hotBlogList) throws Exception {
    // Each hot blog's order_num is rewritten from its position in the list, so the list order
    // fully defines the display order.
    String sql = "update hotblog_master set order_num = ?, " +
                   "update_date = current_timestamp where hotblog_id = ?";
    Connection con = null;
    PreparedStatement smt = null;
    HotBlog hotBlog = null;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         int n = hotBlogList.size();
         // An empty list issues no updates.
         for (int i = 0; i < n; i++) {
           hotBlog = (HotBlog)hotBlogList.get(i);
           // Positions are 1-based. A list of [hotblog 7, hotblog 3] stores order_num 1 for 7 and
           // 2 for 3. Hot blogs not in the list keep their old order_num, which may collide with
           // the new ones.
           smt.setInt(1, i+1);
           smt.setInt(2, hotBlog.getHotBlogId());
           // Each update is issued separately, with no explicit transaction handling. Whether a
           // failure mid-list leaves earlier rows changed depends on the connection's autocommit
           // setting.
           smt.executeUpdate();
         }
      } catch (Exception e) {
        log.error("BlogListDao.setHotBlogList : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.setHotBlogList : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (smt != null) smt.close();
      if (con != null) con.close();
    } catch (Exception e) {
      log.warn("BlogListDao.setHotBlogList : Fail to clean up connection.", e);
      throw e;
    }
  }

  /**お知らせブログ取得
   *
   * @param memberId ユーザID
   * @param sort ソート順(1:更新順 or 2:書き込み数順)
   * @param offset 先頭行Offset
   * @param limit 取得件数
   * @return ブログリスト
   * @exception Exception
   */
   public List getNoticeBlogList(int memberId, int sort, int offset, int limit)
    throws Exception {

    StringBuffer buff = new StringBuffer();
    buff.append("select distinct t1.blog_id as blog_id, ");
    buff.append("t1.public_status_id as public_status_id, ");
    buff.append("t1.blogtype_id as blogtype_id, ");
    buff.append("t1.data_dir as data_dir, ");
    buff.append("t1.title as title, ");
    buff.append("t1.detail as detail, ");
    // The entry count is reported as entry_num minus c_entry_num, and sort 2 orders by the same
    // expression.
    buff.append("t1.entry_num - t1.c_entry_num as entry_num, ");
    buff.append("t1.regist_date as regist_date, ");
    buff.append("t1.p_latest_entry_id as p_latest_entry_id, ");
    buff.append("t2.member_id as member_id, ");
    buff.append("t2.nic_name as nick_name, ");
    buff.append("t3.entry_title as entry_title, ");
    buff.append("t3.entry_body as entry_body, ");
    buff.append("t3.disp_date as disp_date, ");
    buff.append("t3.data_dir as entry_data_dir, ");
    buff.append("t3.picture_size as entry_picture_size, ");
    buff.append("t3.img_type as latest_img_type, ");
    buff.append("t4.category_name as category_name ");
    buff.append("from blog_master t1, ");
    buff.append("member_master t2, ");
    buff.append("entry_master t3, ");
    buff.append("category_master t4, ");
    buff.append("blogmember_master t5 ");
    buff.append("where t1.blog_status_id = ? ");
    buff.append("and t1.public_status_id = ? ");
    buff.append("and t1.blogtype_id = ? ");
    buff.append("and t3.entry_status_id = ? ");
    buff.append("and t4.category_status_id = ? ");
    buff.append("and not t1.p_latest_entry_id is null ");
    // The filter on entry_num > 0 uses the raw count, not the difference, so a blog can qualify
    // with a reported count of 0.
    buff.append("and t1.entry_num > 0 ");
    // Entries with a future display date are excluded.
    buff.append("and t3.disp_date < current_timestamp ");
    buff.append("and t1.p_latest_entry_id = t3.entry_id ");
    buff.append("and t1.category_id = t4.category_id ");
    buff.append("and t2.member_id = t3.member_id ");
    buff.append("and t1.blog_id = t5.blog_id ");
    buff.append("and t5.blog_id in ");
    buff.append("(select distinct blog_id from blogmember_master bm ");
    // Placeholder 6 takes the member id. The rule is the same read-permission check as in
    // getHotBlogList: a member row for -1 or this user, with blog_read true and status not 3.
    buff.append("where bm.member_id in (-1, ?) and blog_read = true and blogmember_status_id <> 3) ");


  // Any sort value other than 2, including 0 or negative values, falls back to ordering by display
  // date.
  switch (sort) {
    // 最終更新日時順
    case 1: {
      buff.append("order by t3.disp_date desc, ");
    break;
    }
    // 書き込み数順
    case 2: {
      buff.append("order by t1.entry_num - t1.c_entry_num desc, ");
    break;
    }
    // デフォルトは１
    default: {
      buff.append("order by t3.disp_date desc, ");
    break;
    }
  }
  // The p_latest_entry_id desc tie-breaker keeps rows with equal sort keys in a stable order, so
  // offset/limit pages don't overlap or skip rows.
  buff.append("p_latest_entry_id desc ");

  buff.append("offset ? limit ?");

   Connection con = null;
   PreparedStatement smt = null;
   ResultSet ret = null;
   List list = null;
   Blog blog = null;

   try {
     try {
       con = prisavia.util.DBUtil.getConnection();
       smt = con.prepareStatement(buff.toString());

       // ブログステータス
       smt.setInt(1, 1);
       // 公開ステータス
       smt.setInt(2, 1);
       // ブログタイプ
       smt.setInt(3, 3);
       // 記事ステータス
       smt.setInt(4, 1);
       // カテゴリステータス
       smt.setInt(5, 1);

       smt.setInt(6, memberId);

       // 表示するレコード指定
       smt.setInt(7, offset);
       smt.setInt(8, limit);

       ret = smt.executeQuery();
       list = new ArrayList();

        // データをBlogにつめる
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
          blog.setNicName(ret.getString("nick_name"));
          blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
          blog.setLatestEntryTitle(ret.getString("entry_title"));
          blog.setLatestEntryBody(ret.getString("entry_body"));
          blog.setLatestDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
          blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
          blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
          blog.setCategoryName(ret.getString("category_name"));
          blog.setLatestImgType(ret.getString("latest_img_type"));
          list.add(blog);
        }
    } catch (Exception e) {
      log.error("BlogListDao.getNoticeBlogList : Exception ", e);
      throw e;
    }
  } catch (Throwable e) {
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
    } catch (Exception e2) {
      log.warn("BlogListDao.getNoticeBlogList : Fail to clean up connection.", e2);
      throw e2;
    }
    throw e;
  }
  try {
    if (ret != null) ret.close();
    if (smt != null) smt.close();
    if (con != null) con.close();
    return list;
  } catch (Exception e) {
    log.warn("BlogListDao.getNoticeBlogList : Fail to clean up connection.", e);
    throw e;
  }
}


    /**
     * Counts blogs with the fixed status, public and type values bound below. All six values are
     * constants, so the result does not depend on the caller.
     */
    public int getNoticeBlogCount() throws Exception{
        
        StringBuffer buff = new StringBuffer();
        buff.append("select count(t1.blog_id) ");
        buff.append("from blog_master t1, ");
        buff.append("member_master t2, ");
        buff.append("entry_master t3, ");
        buff.append("category_master t4 ");
        buff.append("where t1.blog_status_id = ? ");
        buff.append("and t1.public_status_id = ? ");
        buff.append("and t1.blogtype_id = ? ");
        buff.append("and t2.member_status_id = ? ");
        buff.append("and t3.entry_status_id = ? ");
        buff.append("and t4.category_status_id = ? ");
        // Only blogs with a latest entry are counted, and only when that entry is already
        // displayed (disp_date before now) and its author and category have the required statuses.
        buff.append("and not t1.p_latest_entry_id is null ");
        buff.append("and t1.entry_num > 0 ");
        buff.append("and t3.disp_date < current_timestamp ");
        buff.append("and t1.p_latest_entry_id = t3.entry_id ");
        buff.append("and t1.category_id = t4.category_id ");
        buff.append("and t2.member_id = t3.member_id ");
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int cnt = 0;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            // The values follow the placeholder order: blog_status_id, public_status_id,
            // blogtype_id, member_status_id, entry_status_id, category_status_id.
            smt.setInt(1, 1);
            smt.setInt(2, 1);
            smt.setInt(3, 3);
            smt.setInt(4, 2);
            smt.setInt(5, 1);
            smt.setInt(6, 1);
            ret = smt.executeQuery();
            // A count query always returns one row, so cnt stays 0 only if the query itself
            // returns nothing.
            if (ret.next()) {
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            // The exception is logged and then rethrown unchanged, so the caller still sees the
            // original failure.
            log.error("BlogListDao.getNoticeBlogCount : Exception ", e);
            throw e;
        } finally {
            // Resources are closed in reverse order of acquisition: result set, then statement,
            // then connection. If a close fails, the remaining ones are skipped and the exception
            // is rethrown.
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
                log.warn("BlogListDao.getNoticeBlogCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }
    
    /**
     * Lists blogs together with their latest entry and member, newest entry first. The list is
     * never null on success and is empty when no row matches.
     */
    public List getNoticeBlogListForBackend() throws Exception {
        String sql = "select"
                             + " t1.blog_id as blog_id"
                             + ", t1.title as title"
                             + ", t2.entry_id as entry_id"
                             + ", t2.entry_title as entry_title"
                             + ", t2.disp_date as disp_date"
                             + ", t3.member_id as member_id"
                             + ", t3.account as account"
                             + ", t3.nic_name as nick_name"
                             + ", t4.category_name as category_name"
                             + " from blog_master t1"
                             + " left outer join entry_master t2"
                             + " on (t1.latest_entry_id = t2.entry_id and t2.entry_status_id = ?)"
                             + ", member_master t3"
                             + ", category_master t4"
                             + ", blogmember_master t5"
                             + " where t1.public_status_id = ?"
                             + " and t1.blogtype_id = ?"
                             + " and t1.blog_status_id = ?"
                             + " and t5.blogmember_status_id = ?"
                             + " and t1.blog_id = t5.blog_id"
                             + " and t3.member_id = t5.member_id"
                             + " and t1.category_id = t4.category_id"
                             + " order by disp_date desc, blog_id desc ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Blog blog = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The first value binds entry_status_id inside the outer-join ON clause. The rest bind
            // the where clause in order: public_status_id, blogtype_id, blog_status_id,
            // blogmember_status_id.
            smt.setInt(1, 1);
            smt.setInt(2, 1);
            smt.setInt(3, 3);
            smt.setInt(4, 1);
            smt.setInt(5, 1);
            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                blog = new Blog();
                blog.setBlogId(new Integer(ret.getInt("blog_id")));
                blog.setTitle(ret.getString("title"));
                // t2 is outer-joined, so a blog whose latest entry is missing or has the wrong
                // status still appears. In that case getInt returns 0 for entry_id, and
                // entry_title and disp_date are null.
                blog.setLatestEntryId(new Integer(ret.getInt("entry_id")));
                blog.setLatestEntryTitle(ret.getString("entry_title"));
                blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                blog.setMemberId(new Integer(ret.getInt("member_id")));
                blog.setAccount(ret.getString("account"));
                blog.setNicName(ret.getString("nick_name"));
                blog.setCategoryName(ret.getString("category_name"));
                list.add(blog);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getNoticeBlogListForBackend : Exception ", e);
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
                log.warn("BlogListDao.getNoticeBlogListForBackend : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }
    
    /**
     * Counts entries by memberId that were displayed within the past month but not in the future.
     * The blog, its category, its members and the author must all pass the status checks in the
     * query.
     */
    public int getNewEntryCount(int memberId) throws Exception {
        String sql = "select count(t1.entry_id)"
                           + " from entry_master t1"
                           + " where t1.public_flag = ?"
                           + " and t1.entry_status_id = ?"
                           + " and t1.disp_date > ?"
                           + " and t1.disp_date < current_timestamp"
                           + " and exists"
                           + " (select blog_id "
                           + " from blogmember_master t2 "
                           + " where (member_id = ? or member_id = ?) "
                           + " and blog_read = ? "
                           + " and (blogmember_status_id = ? or blogmember_status_id = ?) "
                           + " and t1.blog_id = t2.blog_id "
                           + " group by blog_id)"
                           + " and exists"
                           + " (select blog_id "
                           + " from blog_master t3 "
                           + " where blog_status_id = ? "
                           + " and (public_status_id = ? or public_status_id = ?) "
                           + " and (blogtype_id = ? or blogtype_id = ?) "
                           + " and exists "
                           + " (select category_id  "
                           + " from category_master t4  "
                           + " where category_status_id = ?  "
                           + " and t3.category_id = t4.category_id) "
                           + " and t1.blog_id = t3.blog_id)"
                           + " and exists"
                           + " (select blog_id "
                           + " from blogmember_master t5 "
                           + " where blogmember_status_id = ? "
                           + " and exists "
                           + " (select member_id  "
                           + " from member_master t6  "
                           + " where member_status_id = ?  "
                           + " and t5.member_id = t6.member_id) "
                           + " and t1.blog_id = t5.blog_id)"
                           + " and exists"
                           + " (select member_id "
                           + " from member_master t7 "
                           + " where member_status_id = ? "
                           + " and t1.member_id = t7.member_id) ";

        // only entries displayed within the last month are counted
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps to the end of a shorter month, so on 31 March the cutoff becomes the
        // last day of February rather than rolling into March.
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = format.format(cal.getTime());

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int cnt = 0;
        int i = 0;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Placeholders are filled strictly in the order they appear in the SQL text. Adding,
            // removing or reordering a condition in the query means shifting every later setter
            // here; a count mismatch raises an SQLException at bind or execute time.
            ++i;
            smt.setBoolean(i, true);
            ++i;
            smt.setInt(i, 1);
            ++i;
            // The cutoff is bound as a "yyyy-MM-dd" string, so the time of day is dropped and the
            // comparison runs against midnight of that date. For example, a call on 15 March at
            // 18:00 binds "2025-02-15", and entries from any time on 15 February onward are
            // counted. The string is converted to a timestamp by the database, not by the driver.
            smt.setString(i, startDate);
            ++i;
            // The -1 and memberId fill the "member_id = ? or member_id = ?" pair, so blogmember
            // rows for -1 qualify alongside the caller's own rows.
            smt.setInt(i, -1);
            ++i;
            smt.setInt(i, memberId);
            ++i;
            // This and the next two setters fill blog_read and the two blogmember_status_id
            // alternatives of the first exists subquery.
            smt.setBoolean(i, true);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 2);
            ++i;
            // This group fills the blog_master subquery in order: blog_status_id, the two
            // public_status_id values, the two blogtype_id values, and then category_status_id for
            // the nested category check.
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 3);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 2);
            ++i;
            smt.setInt(i, 1);
            ++i;
            // The last three values are blogmember_status_id of the t5 subquery, member_status_id
            // of the nested t6 check, and member_status_id of the final t7 check of the entry
            // author.
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 2);
            ++i;
            smt.setInt(i, 2);
            ret = smt.executeQuery();
            if (ret.next()) {
                cnt = ret.getInt(1);
            }            
        } catch (Exception e) {
            log.error("BlogListDao.getNewEntryCount : Exception ", e);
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
                log.warn("BlogListDao.getNewEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }
    
    /**
     * Returns one page of new entries for memberId, using the same filters as getNewEntryCount but
     * without the one-month cutoff.
     */
    public List getNewEntryList(int memberId, int start, int size) throws Exception {
        // The outer query sorts again by disp_date and entry_id because the outer joins do not
        // preserve the subquery's order. entry_id is the tie-breaker, so rows with the same
        // disp_date keep a stable order from page to page.
        String sql = "select A.entry_id"
                           + ", A.blog_id"
                           + ", A.member_id"
                           + ", A.entry_title"
                           + ", A.entry_body"
                           + ", A.img_type"
                           + ", A.data_dir"
                           + ", A.picture_position_id"
                           + ", A.picture_size"
                           + ", A.comment_accept_flag"
                           + ", A.trackback_accept_flag"
                           + ", A.public_flag"
                           + ", A.rec_type"
                           + ", A.disp_date"
                           + ", A.entry_status_id"
                           + ", A.create_date"
                           + ", A.update_date"
                           + ", A.access_num"
                           + ", A.rating_num"
                           + ", B.title as blog_title"
                           + ", B.data_dir as blog_data_dir"
                           + ", C.group_name"
                           + ", C.nic_name"
                           + ", C.member_status_id"
                           + " from (select t1.entry_id"
                           + ", t1.blog_id"
                           + ", t1.member_id"
                           + ", t1.entry_title"
                           + ", t1.entry_body"
                           + ", t1.data_dir"
                           + ", t1.picture_position_id"
                           + ", t1.picture_size"
                           + ", t1.img_type"
                           + ", t1.appending_flag"
                           + ", t1.comment_accept_flag"
                           + ", t1.trackback_accept_flag"
                           + ", t1.public_flag"
                           + ", t1.rec_type"
                           + ", t1.comment_seq"
                           + ", t1.disp_date"
                           + ", t1.entry_status_id"
                           + ", t1.create_date"
                           + ", t1.update_date"
                           + ", t1.access_num"
                           + ", t1.rating_num"
                           + " from entry_master t1"
                           + " where t1.public_flag = ?"
                           + " and t1.entry_status_id = ?"
                           + " and t1.disp_date < current_timestamp"
                           + " and exists"
                           + " (select blog_id "
                           + " from blogmember_master t2 "
                           + " where (member_id = ? or member_id = ?) "
                           + " and blog_read = ? "
                           + " and (blogmember_status_id = ? or blogmember_status_id = ?) "
                           + " and t1.blog_id = t2.blog_id "
                           + " group by blog_id)"
                           + " and exists"
                           + " (select blog_id "
                           + " from blog_master t3 "
                           + " where blog_status_id = ? "
                           + " and (public_status_id = ? or public_status_id = ?) "
                           + " and exists "
                           + " (select category_id  "
                           + " from category_master t4  "
                           + " where category_status_id = ?  "
                           + " and t3.category_id = t4.category_id) "
                           + " and t1.blog_id = t3.blog_id)"
                           + " and exists"
                           + " (select blog_id "
                           + " from blogmember_master t5 "
                           + " where blogmember_status_id = ? "
                           + " and exists "
                           + " (select member_id  "
                           + " from member_master t6  "
                           + " where t5.member_id = t6.member_id) "
                           + " and t1.blog_id = t5.blog_id)"
                           + " and exists"
                           + " (select member_id "
                           + " from member_master t7 "
                           + " where t1.member_id = t7.member_id)"
                           + " order by t1.disp_date desc, t1.entry_id desc offset ? limit ?) A"
                           + " left outer join blog_master B"
                           + " on (A.blog_id = B.blog_id)"
                           + " left outer join membergroup_name C"
                           + " on (A.member_id = C.member_id)"
                           + " order by A.disp_date desc, A.entry_id desc ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Entry entry = null;
        int i = 0;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            ++i;
            smt.setBoolean(i, true);
            ++i;
            smt.setInt(i, 1);
            ++i;
            // The binding matches getNewEntryCount up to the blog_master subquery, but this query
            // has no disp_date cutoff and no blogtype_id pair. For that reason the sequence is
            // shorter, and it ends with blogmember_status_id for t5 followed by offset and limit.
            smt.setInt(i, -1);
            ++i;
            smt.setInt(i, memberId);
            ++i;
            smt.setBoolean(i, true);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 2);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 3);
            ++i;
            smt.setInt(i, 1);
            ++i;
            smt.setInt(i, 1);
            ++i;
            // start is a row offset, not a page number, and size is the maximum number of rows.
            // The "offset ? limit ?" clause is applied inside the subquery, so paging happens
            // before the outer joins. For example, start 20 with size 10 returns the 21st through
            // 30th newest entries.
            smt.setInt(i, start);
            ++i;
            smt.setInt(i, size);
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
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                // blog_title, blog_data_dir, group_name, nic_name and member_status_id come from
                // left outer joins, so they may be SQL NULL. getString then yields null, and
                // getInt yields 0.
                entry.setBlogTitle(ret.getString("blog_title"));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                // For every row, the comment and trackback counts are looked up with further
                // calls. This happens while this ResultSet and connection are still open, so a
                // page of size n costs 2n extra lookups.
                entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
                entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(entry);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getNewEntryList : Exception ", e);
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
                log.warn("BlogListDao.getNewEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }
    
    /**
     * Counts entries of one blog with entry status 1 whose author exists in member_master. The
     * public flag is not checked.
     */
    public int getEntryCount(int blogId) throws Exception {
        String sql = "select count(t1.entry_id)"
                            + "from entry_master t1, member_master t2 "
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
            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            ret = smt.executeQuery();
            if (ret.next()) {
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyEntryCount : Exception ", e);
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
                log.warn("BlogListDao.getMyEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }

    /**
     * Returns the ids of public entries of one blog with entry status 1, oldest first, with
     * entry_id breaking ties on equal disp_date.
     */
    public List getEntryIdList(int blogId) throws Exception {
        String sql = "select entry_id "
                           + "from entry_master "
                           + "where blog_id = ? "
                           + "and entry_status_id = ? " 
                           + "and public_flag = ? "
                           + "order by disp_date asc,entry_id asc ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            {
                // setCnt is scoped to this block, so the indexes cannot leak into code below.
                int setCnt = 0;
                smt.setInt(++setCnt, blogId);
                smt.setInt(++setCnt, 1);
                smt.setBoolean(++setCnt, true);
            }
            ret = smt.executeQuery();
            // The list is built in query order and is empty, not null, when the blog has no
            // matching entries.
            list = new LinkedList();
            while (ret.next()) {
                Integer entryId = new Integer(ret.getInt("entry_id"));
                list.add(entryId);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEntryIdList : Exception ", e);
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
                log.warn("BlogListDao.getEntryIdList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * The logger is static and shared by all instances. It is registered under the literal
     * category name given here.
     */



    /**
     * ログ使用宣言
     */

    /**
     * 指定のIDのブログの公開エントリ番号を取得する。 表示日時の降順に取得される。
     * 
     * @param blogId
     * @return
     * @throws Exception
     */
    public List getEntryIdDescList(int blogId) throws Exception {
        List list = null;
        String sql = "select entry_id "
                + "from entry_master "
                + "where blog_id = ? "
                + "and entry_status_id = ? "
                + "and public_flag = ? "
                + "order by disp_date desc,entry_id desc ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        
        try {
            con    = DBUtil.getConnection();
            smt     = con.prepareStatement(sql);

            int setCnt = 0;
            smt.setInt(++setCnt, blogId);
            // Status 1 is bound as a literal here, and in every other query in this class.
            smt.setInt(++setCnt, 1);
            smt.setBoolean(++setCnt, true);
            
            ret = smt.executeQuery();
            
            list = new LinkedList();
            while(ret.next()){
            	Integer entryId = new Integer(ret.getInt("entry_id"));
                list.add(entryId);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEntryIdList : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getEntryIdList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /**
     * 指定の絞り込み条件でエントリ一覧を取得。
     * 
     * @return
     * @throws Exception
     */
    public List getEntryList(int blogId, int offset, int limit) throws Exception {
        List list = null;
        String sql = "select t1.entry_id, t1.blog_id, "
                + "t2.member_id, "
                + "case when t2.group_name is null then '部署未登録' else t2.group_name end as group_name, "
                + "t2.nic_name, t2.member_status_id, "
                + "t1.entry_title, t1.entry_body, t1.img_type, t1.data_dir, "
                + "t1.picture_position_id, t1.picture_size, "
                + "t1.comment_accept_flag, t1.trackback_accept_flag, "
                + "t1.public_flag, t1.rec_type, t1.disp_date, t1.entry_status_id, "
                + "t1.create_date, t1.update_date, "
                + "t3.title as blog_title, t3.data_dir as blog_data_dir "
                + "from entry_master t1, "
                + "membergroup_name t2, "
                + "blog_master t3 "
                + "where t1.blog_id = ? "
                + "and t1.entry_status_id = ? "
                + "and t1.member_id = t2.member_id "
                + "and t1.blog_id = t3.blog_id "
                + "order by t1.disp_date desc, t1.entry_id desc offset ? limit ? ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        
        Entry entry = null;
        
        try {
            con    = DBUtil.getConnection();
            smt     = con.prepareStatement(sql);

            smt.setInt(1, blogId);
            smt.setInt(2, 1);

            // ページング指定
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            
            ret = smt.executeQuery();
            
            list = new ArrayList();
            
            while(ret.next()){
                entry = new Entry();
                // サマリー情報
                entry.setEntryId(new Integer(ret.getInt("entry_id")));
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setGroupName(ret.getString("group_name"));
                entry.setNicName(ret.getString("nic_name"));
                entry.setEntryTitle(ret.getString("entry_title"));
				// ここでは文字数を制限しない。
                entry.setEntryBody(ret.getString("entry_body"));

                entry.setDataDir(new Integer(ret.getInt("data_dir")));
                entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
                entry.setPictureSize(new Integer(ret.getInt("picture_size")));
                entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
                entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                // Timestamps are turned into dates through DBUtil.getDate. What a NULL column
                // becomes depends on that method.
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                // Blogタイトル
                entry.setBlogTitle(ret.getString("blog_title"));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				// オブジェクトの追加を行う
                list.add(entry);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getMyEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }
    
    /**
     * マイページ用のエントリ件数を取得
     * @param blogId
     * @param memberId
     * @return
     * @throws Exception
     */
    public int getMyEntryCount(int blogId, int memberId) throws Exception {
        
        int cnt = 0;
        
        String sql = "select count(t1.entry_id)"
                + "from entry_master t1, "
                + "member_master t2 "
                + "where t1.blog_id = ? "
                + "and t1.entry_status_id = ? "
                + "and (t1.public_flag = ? or t1.member_id = ?) "
                + "and t1.member_id = t2.member_id ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        
        try {
            con     = DBUtil.getConnection();
            smt     = con.prepareStatement(sql);

            int setCnt = 0;
            smt.setInt(++setCnt, blogId);
            smt.setInt(++setCnt, 1);
            smt.setBoolean(++setCnt, true);
            smt.setInt(++setCnt, memberId);
            
            ret = smt.executeQuery();
            
            if (ret.next()) {
                // count() always yields one row, so this is 0 only when nothing matched.
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyEntryCount : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getMyEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }
    
    /**
     * マイページ用のエントリリストを取得
     * @param blogId
     * @param memberId
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getMyEntryList(int blogId, int memberId, int offset, int limit) throws Exception {
        List list = null;
        String sql = "select t1.entry_id, t1.blog_id, "
                + "t2.member_id, t2.group_name, t2.nic_name, "
                + "t1.entry_title, t1.entry_body, t1.img_type, "
                + "t1.appending_flag, "
                + "t1.data_dir, t1.picture_position_id, t1.picture_size, "
                + "t1.comment_accept_flag, t1.trackback_accept_flag, t1.entry_eventedit_flag, "
                + "t1.public_flag, t1.rec_type, t1.disp_date, t1.entry_status_id, "
                + "t1.create_date, t1.update_date, "
                + "t1.access_num, "
                + "t1.rating_num, "
                + "t3.title as blog_title, t3.data_dir as blog_data_dir "
                + "from entry_master t1, "
                + "membergroup_name t2, "
                + "blog_master t3 "
                + "where t1.blog_id = ? "
                + "and t1.entry_status_id = ? "
                + "and (t1.public_flag = ? or t1.member_id = ?) "
                + "and t1.member_id = t2.member_id "
                + "and t1.blog_id = t3.blog_id "
                + "order by t1.disp_date desc, t1.entry_id desc offset ? limit ? ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        
        Entry entry = null;
        
        try {
            con    = DBUtil.getConnection();
            smt     = con.prepareStatement(sql);

            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            smt.setInt(4, memberId);
			
			// ページング指定
            smt.setInt(5, offset);
            smt.setInt(6, limit);
            
            ret = smt.executeQuery();
            
            list = new ArrayList();
            
            while(ret.next()){
                entry = new Entry();
                // サマリー情報
                entry.setEntryId(new Integer(ret.getInt("entry_id")));
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setGroupName(ret.getString("group_name"));
                entry.setNicName(ret.getString("nic_name"));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                    
                // getInt returns 0 for a SQL NULL, so a missing data_dir or count column arrives
                // here as 0, not null.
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
                // Blogタイトル
                entry.setBlogTitle(ret.getString("blog_title"));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                
                list.add(entry);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getMyEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /**
     * 指定されたカレンダー用のカウント数を取得
     * @param blogId
     * @param memberId
     * @param prisaviaCal
     * @return
     * @throws Exception
     */
    public int getMyEntryCount(int blogId, int memberId, PrisaviaCalendar prisaviaCal) throws Exception {
        // This stays 0 if the query returns no row.
        int cnt = 0;
        StringBuffer sql = new StringBuffer();
        
        sql.append("select count(t1.entry_id) ");
        sql.append("from entry_master t1, ");
        sql.append("member_master t2 ");
        sql.append("where t1.blog_id = ? ");
        sql.append("and t1.entry_status_id = ? ");
        sql.append("and (t1.public_flag = ? or t1.member_id = ?) ");
        sql.append("and t1.member_id = t2.member_id ");
        // The three nested null checks here must match the ones at the bind step below. The number
        // of placeholders added here decides how many values are bound there. If year is null, no
        // date filter is added. A month without a year is ignored, and so is a date without a
        // month.
        if (prisaviaCal.getYear() != null) {
            if (prisaviaCal.getMonth() != null) {
                if (prisaviaCal.getDate() != null) {
                    // disp_date is compared after being cut down to the given precision, so one
                    // query shape serves a single day, a whole month or a whole year.
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM-DD') = ");
                    sql.append("TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') ");
                } else {
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM') = ");
                    sql.append("TO_DATE(? || '-' || ?, 'YYYY-MM') ");
                }
            } else {
                sql.append("and TO_DATE(t1.disp_date, 'YYYY') = ");
                sql.append("TO_DATE(?, 'YYYY') ");
            }
        }
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        
        try {
            con     = DBUtil.getConnection();
            smt     = con.prepareStatement(sql.toString());

            int setCnt = 0;
            smt.setInt(++setCnt, blogId);
            smt.setInt(++setCnt, 1);
            smt.setBoolean(++setCnt, true);
            smt.setInt(++setCnt, memberId);
            // This binds in the same order the placeholders were appended above: year, then month,
            // then date. Changing one branch without the other leaves a placeholder unbound, or
            // binds to a position that does not exist.
            if (prisaviaCal.getYear() != null) {
                if (prisaviaCal.getMonth() != null) {
                    if (prisaviaCal.getDate() != null) {
                        smt.setInt(++setCnt, prisaviaCal.getYear().intValue());
                        // getMonth() is taken as zero-based, so 1 is added before binding. For
                        // example, month 0 binds as 1 and month 11 binds as 12.
                        smt.setInt(++setCnt, prisaviaCal.getMonth().intValue() + 1);
                        smt.setInt(++setCnt, prisaviaCal.getDate().intValue());
                    } else {
                        smt.setInt(++setCnt, prisaviaCal.getYear().intValue());
                        smt.setInt(++setCnt, prisaviaCal.getMonth().intValue() + 1);
                    }
                } else {
                    smt.setInt(++setCnt, prisaviaCal.getYear().intValue());
                }
            }
            
            ret = smt.executeQuery();
            if (ret.next()) {
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getMyEntryCount : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getMyEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }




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
	

    /**
     * The logger name is the literal string "BlogListDao.class", not the class name.
     */

    /**
     * Counts the public entries of a blog.
     *
     * @param blog_id Blog ID
     * @return number of entries
     * @throws java.lang.Exception
     */
    public int getPublicEntryCount(int blog_id) throws Exception {
        // SQL
        String sql =
            "select count(t1.entry_id)" +
            "from entry_master t1, " +
            "member_master t2 " +
            "where t1.blog_id = ? " +
            "and t1.entry_status_id = ? " +
            "and t1.public_flag = ? " +
            "and t1.member_id = t2.member_id " +
            "and t2.member_status_id = ? ";

        // DB resources
        Connection con  = null;
        PreparedStatement smt = null;

        // Result set
        ResultSet ret = null;
        int cnt = 0;

        try {
            // Connection to DB
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Parameter indexes are 1-based and must follow the order of the '?' marks in the SQL
            // text above.
            smt.setInt(1, blog_id);
            // entry status, public flag and member status of counted entries
            smt.setInt(2, 1);
            // Only entries with status 1 and the public flag set, whose member has status 2, are
            // counted; the list query joins membergroup_name and does not filter on member status,
            // so its size can differ from this count.
            smt.setBoolean(3, true);
            smt.setInt(4, 2);

            // Execute SQL statement
            ret = smt.executeQuery();
            // A count query returns one row; the check keeps cnt at 0 if none comes back.
            if (ret.next()) {
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getPublicEntryCount : Exception ", e);
            throw e;
        } finally {
            // Resources are closed in reverse order of opening. An exception from a close is
            // rethrown and, because it comes from finally, replaces any exception from the try
            // block; it also skips closing the remaining resources.
            try {
                // Clean up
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
                log.warn("BlogListDao.getPublicEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }

    /**
     * Lists the public entries of a blog.
     *
     * @param blog_id Blog ID
     * @param offset Offset
     * @param limit Number of Max record
     * @return list of Entry
     * @throws Exception
     */
    public List getPublicEntryList(int blog_id, int offset, int limit) throws Exception {
        // SQL
        String sql =
            "select " +
            "t1.entry_id, " +
            "t1.blog_id, " +
            "t2.member_id, " +
            "t2.group_name, " +
            "t2.nic_name, " +
            "t1.entry_title, " +
            "t1.entry_body, " +
            "t1.img_type, " +
            "t1.appending_flag, " +
            "t1.data_dir, " +
            "t1.picture_position_id, " +
            "t1.picture_size, " +
            "t1.comment_accept_flag, " +
            "t1.trackback_accept_flag, " +
            "t1.entry_eventedit_flag, " +
            "t1.public_flag, " +
            "t1.rec_type, " +
            "t1.disp_date, " +
            "t1.entry_status_id, " +
            "t1.create_date, " +
            "t1.update_date, " +
            "t1.access_num, " +
            "t1.rating_num, " +
            "t3.data_dir as blog_data_dir " +
            "from entry_master t1, " +
            "membergroup_name t2, " +
            "blog_master t3 " +
            "where t1.blog_id = ? " +
            "and t1.entry_status_id = ? " +
            "and t1.public_flag = ? " +
            "and t1.member_id = t2.member_id " +
            "and t1.blog_id = t3.blog_id " +
            "order by t1.disp_date desc, t1.entry_id desc " +
            "offset ? limit ? ";

        // DB resources
        Connection con  = null;
        PreparedStatement smt = null;

        // Result set
        ResultSet ret = null;
        List list = null;
        Entry entry;

        try {
            // Connection to DB
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            // entry status and public flag of listed entries
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            smt.setInt(4, offset);
            smt.setInt(5, limit);

            // Execute SQL statement
            ret = smt.executeQuery();
            // The list is created only after the query succeeds, so no matches gives an empty
            // list, never null; on failure the exception is rethrown instead.
            list = new ArrayList();
            while (ret.next()) {
                // VO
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
                // Comment and trackback counts run two more queries per row on top of this one, so
                // a page of N entries costs 2N extra queries while this result set and connection
                // stay open.
                entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
                entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));

                // Add data
                list.add(entry);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getPublicEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                // Clean up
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
                log.warn("BlogDao.getPublicEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * Counts the public entries of a blog, filtered by the given calendar date.
     *
     * @param blog_id Blog ID
     * @param prisaviaCal PrisaviaCalendar
     * @return number of entries
     * @throws java.lang.Exception
     */
    public int getPublicEntryCount(int blog_id, PrisaviaCalendar prisaviaCal) throws Exception {
        // SQL
        StringBuffer sql = new StringBuffer();
        // No space follows "count(t1.entry_id)", so the next fragment begins right after the
        // closing parenthesis; keep that in mind when editing the fragments.
        sql.append("select count(t1.entry_id)");
        sql.append("from entry_master t1, ");
        sql.append("member_master t2 ");
        sql.append("where t1.blog_id = ? ");
        sql.append("and t1.entry_status_id = ? ");
        sql.append("and t1.public_flag = ? ");
        sql.append("and t1.member_id = t2.member_id ");
        // The filter narrows only as far as the set fields allow: year alone filters by year, year
        // and month by month, all three by day. A month without a year, or a date without a month,
        // is ignored and no date filter is added.
        if (prisaviaCal.getYear() != null) {
            if (prisaviaCal.getMonth() != null) {
                if (prisaviaCal.getDate() != null) {
                    // The year, month and day parameters are bound as ints and joined with '-' in
                    // SQL, so a month or day below 10 yields e.g. "2005-3-7"; the 'YYYY-MM-DD'
                    // pattern must accept single digits for this to match.
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM-DD') = ");
                    sql.append("TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') ");
                } else {
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM') = ");
                    sql.append("TO_DATE(? || '-' || ?, 'YYYY-MM') ");
                }
            } else {
                sql.append("and TO_DATE(t1.disp_date, 'YYYY') = ");
                sql.append("TO_DATE(?, 'YYYY') ");
            }
        }

        // DB resources
        Connection con  = null;
        PreparedStatement smt = null;

        // Result set
        ResultSet ret = null;
        int cnt = 0;

        try {
            // Connection to DB
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql.toString());
            smt.setInt(1, blog_id);
            // entry status and public flag of counted entries
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            // This nesting must mirror the SQL built above exactly, because the number of date
            // placeholders (0 to 3) decides which index each value takes; any change to one block
            // needs the same change to the other.
            if (prisaviaCal.getYear() != null) {
                if (prisaviaCal.getMonth() != null) {
                    if (prisaviaCal.getDate() != null) {
                        smt.setInt(4, prisaviaCal.getYear().intValue());
                        // The calendar month is stored zero-based, so one is added before binding:
                        // a stored month of 0 binds as 1; dropping the +1 shifts every filter by a
                        // month.
                        smt.setInt(5, prisaviaCal.getMonth().intValue() + 1);
                        smt.setInt(6, prisaviaCal.getDate().intValue());
                    } else {
                        smt.setInt(4, prisaviaCal.getYear().intValue());
                        smt.setInt(5, prisaviaCal.getMonth().intValue() + 1);
                    }
                } else {
                    smt.setInt(4, prisaviaCal.getYear().intValue());
                }
            }

            // Execute SQL statement
            ret = smt.executeQuery();
            if (ret.next()) {
                cnt = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getPublicEntryCount : Exception ", e);
            throw e;
        } finally {
            try {
                // Clean up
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
                log.warn("BlogListDao.getPublicEntryCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return cnt;
    }


    /**
     * Lists the public entries of a blog, filtered by the given calendar date.
     *
     * @param blog_id Blog ID
     * @param offset Offset
     * @param limit Number of Max record
     * @param prisaviaCal PrisaviaCalendar
     * @return list of Entry
     * @throws Exception
     */
    public List getPublicEntryList(int blog_id, int offset, int limit, PrisaviaCalendar prisaviaCal) throws Exception {
        // SQL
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
        sql.append("t3.data_dir as blog_data_dir ");
        sql.append("from entry_master t1, ");
        sql.append("membergroup_name t2, ");
        sql.append("blog_master t3 ");
        sql.append("where t1.blog_id = ? ");
        sql.append("and t1.entry_status_id = ? ");
        sql.append("and t1.public_flag = ? ");
        sql.append("and t1.member_id = t2.member_id ");
        sql.append("and t1.blog_id = t3.blog_id ");
        if (prisaviaCal.getYear() != null) {
            if (prisaviaCal.getMonth() != null) {
                if (prisaviaCal.getDate() != null) {
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM-DD') = ");
                    sql.append("TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') ");
                } else {
                    sql.append("and TO_DATE(t1.disp_date, 'YYYY-MM') = ");
                    sql.append("TO_DATE(? || '-' || ?, 'YYYY-MM') ");
                }
            } else {
                sql.append("and TO_DATE(t1.disp_date, 'YYYY') = ");
                sql.append("TO_DATE(?, 'YYYY') ");
            }
        }

        // Ordering by entry_id after disp_date gives entries sharing a display date a stable
        // order, so offset/limit paging does not repeat or skip rows between pages.
        sql.append("order by t1.disp_date desc, t1.entry_id desc ");
        // "offset ? limit ?" is not standard SQL and depends on the database accepting this order;
        // both are bound as plain ints, and a negative value is passed through unchecked.
        sql.append("offset ? limit ? ");

        // DB resources
        Connection con  = null;
        PreparedStatement smt = null;

        // Result set
        ResultSet ret = null;
        List list = null;
        Entry entry;

        try {
            // Connection to DB
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql.toString());
            smt.setInt(1, blog_id);
            // entry status and public flag of listed entries
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            // Offset and limit always take the last two indexes, which move from 4/5 up to 7/8
            // depending on how many date placeholders were appended, so each branch binds them
            // separately.
            if (prisaviaCal.getYear() != null) {
                if (prisaviaCal.getMonth() != null) {
                    if (prisaviaCal.getDate() != null) {
                        smt.setInt(4, prisaviaCal.getYear().intValue());
                        smt.setInt(5, prisaviaCal.getMonth().intValue() + 1);
                        smt.setInt(6, prisaviaCal.getDate().intValue());
                        smt.setInt(7, offset);
                        smt.setInt(8, limit);
                    } else {
                        smt.setInt(4, prisaviaCal.getYear().intValue());
                        smt.setInt(5, prisaviaCal.getMonth().intValue() + 1);
                        smt.setInt(6, offset);
                        smt.setInt(7, limit);
                    }
                } else {
                    smt.setInt(4, prisaviaCal.getYear().intValue());
                    smt.setInt(5, offset);
                    smt.setInt(6, limit);
                }
            } else {
                smt.setInt(4, offset);
                smt.setInt(5, limit);
            }

            // Execute SQL statement
            ret = smt.executeQuery();
            list = new ArrayList();
            while (ret.next()) {
                // VO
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
                // Two extra count queries per row, run while this connection is still held; large
                // limits multiply the database round trips.
                entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
                entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

                // Add data
                list.add(entry);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getPublicEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                // Clean up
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
                log.warn("BlogDao.getPublicEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }



    // for Log
    /**
     * お気に入りブログリスト取得
     *
     *@param member_id メンバーID
     *@return List お気に入りブログリスト
     *@exception Exception SQLエラー
     */
    public List getFavoriteBlogList(int member_id) throws Exception {
        // These start as null so the finally block closes only what was actually opened.
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Favorite favorite = null;

        // The favorites subquery A is joined to the latest entry B with a LEFT OUTER JOIN, so a
        // favorite whose blog has no matching entry still appears, with all latest_* columns NULL.
        // The INNER JOIN to C keeps only blogs the member may read.
        String sql =
               "SELECT A.favorite_id AS favorite_id, " +
                 "A.blog_id AS blog_id, " +
                 "A.member_id AS member_id, " +
                 "A.entry_mail_pc AS entry_mail_pc, " +
                 "A.entry_mail_mb AS entry_mail_mb, " +
                 "A.comment_mail_pc AS comment_mail_pc, " +
                 "A.comment_mail_mb AS comment_mail_mb, " +
                 "A.favorite_status_id AS favorite_status_id, " +
                 "A.create_date AS create_date, " +
                 "A.update_date AS update_date, " +
                 "A.title AS title, " +
                 "A.category_id AS category_id, " +
                 "A.category_name AS category_name, " +
                 "A.detail AS detail, " +
                 "A.data_dir AS data_dir, " +
                 "B.entry_id AS latest_entry_id, " +
                 "B.entry_title AS latest_entry_title, " +
                 "B.member_id AS latest_entry_writer_id, " +
                 "B.nic_name AS latest_entry_writer, " +
                 "B.disp_date AS latest_disp_date, " +
                 "B.entry_body AS latest_entry_body, " +
                 "B.picture_size AS latest_entry_picture_size, " +
                 "B.data_dir AS latest_entry_data_dir, " +
                 "B.img_type AS latest_img_type, " +
                 "A.entry_num AS entry_num " +
               "FROM (SELECT fm.favorite_id, fm.blog_id, fm.member_id, " +
                       "fm.entry_mail_pc, fm.entry_mail_mb, " +
                       "fm.comment_mail_pc, fm.comment_mail_mb, " +
                       "fm.favorite_status_id, " +
                       "fm.create_date, fm.update_date, " +
                       "bm.title, bm.detail, bm.data_dir, (bm.entry_num - bm.c_entry_num) as entry_num, " +
                       "bm.latest_entry_id, " +
                       "cm.category_id, cm.category_name, " +
                       "mm.nic_name " +
                     "FROM FAVORITE_MASTER fm, BLOG_MASTER bm, " +
                       "CATEGORY_MASTER cm, BLOGMEMBER_MASTER bmm, " +
                       "MEMBER_MASTER mm " +
                     "WHERE fm.member_id = ? " +
                       "AND fm.favorite_status_id = ? " +
                       "AND bm.public_status_id in (?, ?) " +
                       "AND bm.blogtype_id in (?, ?) " + 
                       "AND bm.blog_status_id = ? " +
                       "AND cm.category_status_id = ? " +
                       "AND bmm.blogmember_status_id = ? " +
                       "AND fm.blog_id = bm.blog_id " +
                       "AND bm.category_id = cm.category_id " +
                       "AND bm.blog_id = bmm.blog_id " +
                       "AND bmm.member_id = mm.member_id) A " +
               "LEFT OUTER JOIN " +
                 "(SELECT em.entry_id, em.entry_title, em.disp_date, " +
                    "em.member_id, mm.nic_name, " +
                    "em.entry_body, em.picture_size, em.data_dir, em.img_type " +
                  "FROM ENTRY_MASTER em, MEMBER_MASTER mm " +
                  "WHERE em.entry_status_id = ? " +
                    "AND em.member_id = mm.member_id) B " +
                 "ON (A.latest_entry_id = B.entry_id) " +
               "INNER JOIN (SELECT DISTINCT blog_id " +
                           "FROM BLOGMEMBER_MASTER " +
                           "WHERE member_id in (-1, ?) " +
                             "AND blog_read = ? " +
                             "AND blogmember_status_id in (?, ?)) C " +
                 "ON (A.blog_id = C.blog_id) " +
               "ORDER BY disp_date DESC, favorite_id DESC ";

        // Closing happens in the finally block, so the connection is returned even when the query
        // or the row mapping throws.
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(
                        sql);
            // Bind order must follow the placeholders in the SQL text exactly. Adding a condition
            // in the middle shifts every later index. This query has 14 placeholders, and
            // member_id is bound at 1 and again at 11.
            smt.setInt(1, member_id);
            smt.setInt(2, 1);
            // Indexes 3 and 4 fill the public_status_id IN list. Indexes 6 and 7 fill the
            // blogtype_id IN list.
            smt.setInt(3, 1);
            smt.setInt(4, 3);
            smt.setInt(5, 1);
            smt.setInt(6, 2);
            smt.setInt(7, 1);
            smt.setInt(8, 1);
            smt.setInt(9, 1);
            smt.setInt(10, 1);
            smt.setInt(11, member_id);
            // blog_read is bound as a boolean, so its column type must accept setBoolean.
            smt.setBoolean(12, true);
            smt.setInt(13, 1);
            smt.setInt(14, 2);

            ret = smt.executeQuery();
            // The list is created only after the query succeeds. A member with no matching
            // favorites gets an empty list, never null.
            list = new ArrayList();
            while (ret.next()) {
                favorite = new Favorite();
                favorite.setFavoriteId(
                        new Integer(ret.getInt("favorite_id")));
                favorite.setBlogId(
                        new Integer(ret.getInt("blog_id")));
                favorite.setMemberId(
                        new Integer(ret.getInt("member_id")));
                favorite.setEntryMailPc(ret.getBoolean("entry_mail_pc"));
                favorite.setEntryMailMb(ret.getBoolean("entry_mail_mb"));
                favorite.setCommentMailPc(ret.getBoolean("comment_mail_pc"));
                favorite.setCommentMailMb(ret.getBoolean("comment_mail_mb"));
                favorite.setFavoriteStatusId(
                        new Integer(ret.getInt("favorite_status_id")));
                // create_dateをDate型に変換後セットする
                favorite.setCreateDate(DBUtil.getDate(
                        ret.getTimestamp("create_date")));
                // update_dateをDate型に変換後セットする
                favorite.setUpdateDate(DBUtil.getDate(
                        ret.getTimestamp("update_date")));
                favorite.setTitle(ret.getString("title"));
                // For a favorite with no latest entry, getInt turns the NULL latest columns into
                // 0. These fields then hold 0, not null, while the string fields hold null.
                favorite.setLatestEntryId(
                        new Integer(ret.getInt("latest_entry_id")));
                favorite.setLatestEntryTitle(
                        ret.getString("latest_entry_title"));
                favorite.setLatestEntryWriterId(
                        new Integer(ret.getInt("latest_entry_writer_id")));
                favorite.setLatestEntryWriter(
                        ret.getString("latest_entry_writer"));
                favorite.setCategoryId(
                        new Integer(ret.getInt("category_id")));
                favorite.setCategoryName(
                        ret.getString("category_name"));
                // latest_disp_dateをDate型に変換後セットする
                favorite.setLatestDispDate(DBUtil.getDate(
                        ret.getTimestamp("latest_disp_date")));
                favorite.setDetail(ret.getString("detail"));
                favorite.setLatestEntryBody(
                        ret.getString("latest_entry_body"));
                favorite.setLatestEntryPictureSize(
                        new Integer(ret.getInt("latest_entry_picture_size")));
                // entry_num is computed in subquery A as bm.entry_num minus bm.c_entry_num. For
                // example, 12 and 2 give 10.
                favorite.setDataDir(new Integer(ret.getInt("data_dir")));
                favorite.setLatestEntryDataDir(new Integer(ret.getInt("latest_entry_data_dir")));
                favorite.setLatestImgType(ret.getString("latest_img_type"));
                favorite.setEntryNum(new Integer(ret.getInt("entry_num")));

                list.add(favorite);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getFavoriteBlogList : Exception ", e);
            // The error is logged here and then rethrown unchanged, so callers still see the
            // original exception.
            throw e;
        } finally {
            // Resources are closed in reverse order of opening: result set, then statement, then
            // connection.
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
                log.warn("BlogListDao.getFavoriteBlogList :Fail to clean up connection.", e);
            // If an exception is thrown from this finally block, it replaces any exception already
            // propagating from the try block. Only the close failure then reaches the caller.
            throw e;
            }
        }
        return list;
    }


    /**
     * お気に入りブログリスト取得
     *
     *@param member_id メンバーID
     *@param offset オフセット
     *@param limit 取得件数
     *@return List お気に入りブログリスト
     *@exception Exception SQLエラー
     */
    public List getFavoriteBlogList(int member_id, int offset, int limit) throws Exception {
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Favorite favorite = null;

        // Unlike the unpaged query, this one also requires mm.member_status_id on both the blog
        // members and the entry writers. The writer name and group name come from
        // membergroup_name. Body, picture, image and entry_num columns are not selected, so those
        // Favorite fields stay unset.
        String sql =
               "SELECT A.favorite_id AS favorite_id, " +
                 "A.blog_id AS blog_id, " +
                 "A.member_id AS member_id, " +
                 "A.entry_mail_pc AS entry_mail_pc, " +
                 "A.entry_mail_mb AS entry_mail_mb, " +
                 "A.comment_mail_pc AS comment_mail_pc, " +
                 "A.comment_mail_mb AS comment_mail_mb, " +
                 "A.favorite_status_id AS favorite_status_id, " +
                 "A.create_date AS create_date, " +
                 "A.update_date AS update_date, " +
                 "A.title AS title, " +
                 "A.category_id AS category_id, " +
                 "A.category_name AS category_name, " +
                 "B.entry_id AS latest_entry_id, " +
                 "B.entry_title AS latest_entry_title, " +
                 "B.member_id AS latest_entry_writer_id, " +
                 "B.group_name AS latest_entry_writer_group_name, " +
                 "B.nic_name AS latest_entry_writer, " +
                 "B.disp_date AS latest_disp_date " +
               "FROM (SELECT fm.favorite_id, fm.blog_id, fm.member_id, " +
                       "fm.entry_mail_pc, fm.entry_mail_mb, " +
                       "fm.comment_mail_pc, fm.comment_mail_mb, " +
                       "fm.favorite_status_id, " +
                       "fm.create_date, fm.update_date, " +
                       "bm.title, " +
                       "bm.latest_entry_id, " +
                       "cm.category_id, cm.category_name, " +
                       "mm.nic_name " +
                     "FROM FAVORITE_MASTER fm, BLOG_MASTER bm, " +
                       "CATEGORY_MASTER cm, BLOGMEMBER_MASTER bmm, " +
                       "MEMBER_MASTER mm " +
                     "WHERE fm.member_id = ? " +
                       "AND fm.favorite_status_id = ? " +
                       "AND bm.public_status_id in (?, ?) " +
                       "AND bm.blogtype_id in (?, ?) " + 
                       "AND bm.blog_status_id = ? " +
                       "AND cm.category_status_id = ? " +
                       "AND bmm.blogmember_status_id = ? " +
                       "AND mm.member_status_id = ? " +
                       "AND fm.blog_id = bm.blog_id " +
                       "AND bm.category_id = cm.category_id " +
                       "AND bm.blog_id = bmm.blog_id " +
                       "AND bmm.member_id = mm.member_id) A " +
               "LEFT OUTER JOIN " +
                 "(SELECT em.entry_id, em.entry_title, em.disp_date, " +
                    "em.member_id, mm.group_name, mm.nic_name " +
                  "FROM ENTRY_MASTER em, membergroup_name mm " +
                  "WHERE em.entry_status_id = ? " +
                    "AND mm.member_status_id = ? " +
                    "AND em.member_id = mm.member_id) B " +
                 "ON (A.latest_entry_id = B.entry_id) " +
               "INNER JOIN (SELECT DISTINCT blog_id " +
                           "FROM BLOGMEMBER_MASTER " +
                           "WHERE member_id in (-1, ?) " +
                             "AND blog_read = ? " +
                             "AND blogmember_status_id in (?, ?)) C " +
                 "ON (A.blog_id = C.blog_id) " +
               "ORDER BY disp_date DESC, favorite_id DESC offset ? limit ? ";

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(
                        sql);
            // This query has 18 placeholders. member_id is at 1 and 13, offset at 17 and limit at
            // 18.
            smt.setInt(1, member_id);
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, 3);
            smt.setInt(5, 1);
            smt.setInt(6, 2);
            smt.setInt(7, 1);
            smt.setInt(8, 1);
            smt.setInt(9, 1);
            // Index 10 is the extra mm.member_status_id condition in subquery A. Indexes 11 and 12
            // are the entry status and writer status in subquery B.
            smt.setInt(10, 2);
            smt.setInt(11, 1);
            smt.setInt(12, 2);
            smt.setInt(13, member_id);
            smt.setBoolean(14, true);
            smt.setInt(15, 1);
            smt.setInt(16, 2);
            smt.setInt(17, offset);
            smt.setInt(18, limit);

            ret = smt.executeQuery();
            list = new ArrayList();
            while (ret.next()) {
                favorite = new Favorite();
                favorite.setFavoriteId(
                        new Integer(ret.getInt("favorite_id")));
                favorite.setBlogId(
                        new Integer(ret.getInt("blog_id")));
                favorite.setMemberId(
                        new Integer(ret.getInt("member_id")));
                favorite.setEntryMailPc(ret.getBoolean("entry_mail_pc"));
                favorite.setEntryMailMb(ret.getBoolean("entry_mail_mb"));
                favorite.setCommentMailPc(ret.getBoolean("comment_mail_pc"));
                favorite.setCommentMailMb(ret.getBoolean("comment_mail_mb"));
                favorite.setFavoriteStatusId(
                        new Integer(ret.getInt("favorite_status_id")));
                // create_dateをDate型に変換後セットする
                favorite.setCreateDate(DBUtil.getDate(
                        ret.getTimestamp("create_date")));
                // update_dateをDate型に変換後セットする
                favorite.setUpdateDate(DBUtil.getDate(
                        ret.getTimestamp("update_date")));
                favorite.setTitle(ret.getString("title"));
                favorite.setLatestEntryId(
                        new Integer(ret.getInt("latest_entry_id")));
                favorite.setLatestEntryTitle(
                        ret.getString("latest_entry_title"));
                // As in the unpaged method, a blog with no matching latest entry yields 0 for
                // these ids and null for these strings.
                favorite.setLatestEntryWriterId(
                        new Integer(ret.getInt("latest_entry_writer_id")));
                favorite.setLatestEntryWriterGroupName(
                        ret.getString("latest_entry_writer_group_name"));
                favorite.setLatestEntryWriter(
                        ret.getString("latest_entry_writer"));
                favorite.setCategoryId(
                        new Integer(ret.getInt("category_id")));
                favorite.setCategoryName(
                        ret.getString("category_name"));
                // latest_disp_dateをDate型に変換後セットする
                favorite.setLatestDispDate(DBUtil.getDate(
                        ret.getTimestamp("latest_disp_date")));

                list.add(favorite);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getFavoriteBlogList : Exception ", e);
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
                log.warn("BlogListDao.getFavoriteBlogList :Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * お気に入りブログ件数取得
     *
     *@param member_id メンバーID
     *@return int お気に入りブログ件数
     *@exception Exception SQLエラー
     */
    public int getFavoriteBlogCount(int member_id) throws Exception {
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        int blogCnt = 0;

        // The LEFT OUTER JOIN to B cannot remove rows from A, so B does not narrow the count. Only
        // A and the inner join to C decide which favorites are counted.
        String sql =
               "SELECT COUNT(A.favorite_id) " +
               "FROM (SELECT fm.favorite_id, fm.blog_id, bm.latest_entry_id " +
                     "FROM FAVORITE_MASTER fm, BLOG_MASTER bm, " +
                       "CATEGORY_MASTER cm, BLOGMEMBER_MASTER bmm, " +
                       "MEMBER_MASTER mm " +
                     "WHERE fm.member_id = ? " +
                       "AND fm.favorite_status_id = ? " +
                       "AND bm.public_status_id in (?, ?) " +
                       "AND bm.blogtype_id in (?, ?) " + 
                       "AND bm.blog_status_id = ? " +
                       "AND cm.category_status_id = ? " +
                       "AND bmm.blogmember_status_id = ? " +
                       "AND mm.member_status_id = ? " +
                       "AND fm.blog_id = bm.blog_id " +
                       "AND bm.category_id = cm.category_id " +
                       "AND bm.blog_id = bmm.blog_id " +
                       "AND bmm.member_id = mm.member_id) A " +
               "LEFT OUTER JOIN " +
                 "(SELECT em.entry_id " +
                  "FROM ENTRY_MASTER em, MEMBER_MASTER mm " +
                  "WHERE em.entry_status_id = ? " +
                    "AND mm.member_status_id = ? " +
                    "AND em.member_id = mm.member_id) B " +
                 "ON (A.latest_entry_id = B.entry_id) " +
               "INNER JOIN (SELECT DISTINCT blog_id " +
                           "FROM BLOGMEMBER_MASTER " +
                           "WHERE member_id in (-1, ?) " +
                             "AND blog_read = ? " +
                             "AND blogmember_status_id in (?, ?)) C " +
                 "ON (A.blog_id = C.blog_id) ";

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(
                        sql);
            // Indexes 1 to 16 match the paged query's binds exactly, without offset and limit.
            smt.setInt(1, member_id);
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, 3);
            smt.setInt(5, 1);
            smt.setInt(6, 2);
            smt.setInt(7, 1);
            smt.setInt(8, 1);
            smt.setInt(9, 1);
            smt.setInt(10, 2);
            smt.setInt(11, 1);
            smt.setInt(12, 2);
            smt.setInt(13, member_id);
            smt.setBoolean(14, true);
            smt.setInt(15, 1);
            smt.setInt(16, 2);
            ret = smt.executeQuery();

            // COUNT always returns one row. The 0 initial value only stands if no row is read.
            if (ret.next()) {
                blogCnt = ret.getInt(1);
            }

        } catch (Exception e) {
            log.error("BlogListDao.getFavoriteBlogCount : Exception ", e);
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
                log.warn("BlogListDao.getFavoriteBlogCount :Fail to clean up connection.", e);
                throw e;
            }
        }
        return blogCnt;
    }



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



	/** Logger */

	/**
	 * Counts the active tags of a blog.
	 *
	 * @param  blogId
	 * @return
	 * @throws Exception
	 */
	public int getTagCount(int blogId) throws Exception {
		String sql = 
		"select count(tag_id) from tag_master where blog_id = ? and tag_status_id = ? ";

		Connection con  = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int tag_num =0;
		
		try{
			con = DBUtil.getConnection();
			
			smt = con.prepareStatement(sql);
			smt.setInt(1, blogId);
			// Status 1 is the value every query in this class uses to select active rows.
			smt.setInt(2, 1);
			
			ret = smt.executeQuery();
			
			// A count query always yields one row; the check only guards the read.
			if(ret.next()){
				tag_num = ret.getInt(1);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagCount : "+ "Exception ", e);
			// The error is logged here and passed on unchanged so the caller decides how to handle
			// it.
			throw e;
		}finally{
			// Closing runs in reverse order of opening: result set, then statement, then
			// connection.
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagCount : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tag_num;
	}
			
	
	/**
	 * Returns an active tag of a blog together with its number of active entries.
	 *
	 * @param  blogId
	 * @param  tagId
	 * @return
	 * @throws Exception
	 */
	public Tag getTag(int blogId, int tagId) throws Exception {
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
			// The tag and blog filters are repeated inside the derived table so the count is taken
			// only over this tag's links in this blog, rather than grouping every tag.
			buff.append("t2.tag_id = ? ");
			buff.append("and t3.blog_id = ? ");
			buff.append("and t2.entrytag_status_id = ? ");
			buff.append("and t3.entry_status_id = ? ");
			buff.append("and t2.entry_id = t3.entry_id ");
			buff.append("group by t2.tag_id) t4 ");
			buff.append("on t1.tag_id = t4.tag_id ");
			buff.append("where ");
			buff.append("t1.tag_id = ? ");
			buff.append("and t1.blog_id = ? ");
			buff.append("and t1.tag_status_id = ? ");
			buff.append("order by t1.tag_name ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		Tag tag             		= null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			// Parameters 1 to 4 bind the inner count query and 5 to 7 the outer tag row; the order
			// must follow the placeholders in the SQL text above.
			smt.setInt(1, tagId);
			smt.setInt(2, blogId);
			smt.setInt(3, 1);
			smt.setInt(4, 1);
			smt.setInt(5, tagId);
			smt.setInt(6, blogId);
			smt.setInt(7, 1);
					
			ret = smt.executeQuery();

			// At most one row is expected for one tag id; if several came back, only the last
			// would be kept. Null is returned when the tag is missing or not active.
			while (ret.next()) {
				tag = new Tag();
				tag.setTagId( new Integer(ret.getInt("tag_id")));
				tag.setBlogId( new Integer(ret.getInt("blog_id")));
				tag.setTagName(ret.getString("tag_name"));
				// A tag with no active entries finds no row in the left join, so entry_num is SQL
				// null and getInt turns it into 0.
				tag.setEntryNum( new Integer(ret.getInt("entry_num")));
				tag.setTagStatusId( new Integer(ret.getInt("tag_status_id")));
				tag.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				tag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				tag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagListForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagListForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tag;
	}

	/**
	 * Returns the ids of the active tags linked to an entry of a blog.
	 *
	 * @param  blogId
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public String[] getTagIdArrayForBackend(int blogId, int entryId) throws Exception {
		
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where ");
		buff.append("t1.blog_id = ? ");
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entry_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id");
		
		log.debug("getTagIdArrayForBackend blogId  : " + blogId);
		log.debug("getTagIdArrayForBackend entryId : " + entryId);
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		int count = 0;
		// The array is sized from a separate count query on its own connection; the fill loop
		// below assumes the list query returns no more rows than this count, since both use the
		// same joins and filters but run apart.
		int tagNum = getTagCount(blogId, entryId);
		// An entry with no active tags in this blog gets a zero-length array, not null.
		String[] tagId = new String[tagNum];
		
		log.debug("getTagIdArrayForBackend tagNum : " + tagNum);
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, entryId);
			smt.setInt(4, 1);

			ret = smt.executeQuery();

			// If the table gains a matching row between the count and this query, count reaches
			// tagNum and the assignment throws ArrayIndexOutOfBoundsException; if rows vanish, the
			// trailing slots stay null.
			while (ret.next()) {
				tagId[count] = ret.getString("tag_id");
				log.debug("getTagIdArrayForBackend tag_id : " + tagId[count]);
				count ++;
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagIdArrayForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagIdArrayForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tagId;
	}
	

	/**
	 * Counts the active tags linked to an entry of a blog.
	 *
	 * @param  blogId
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	private int getTagCount(int blogId, int entryId) throws Exception {
		
		StringBuffer buff = new StringBuffer();
		buff.append("select count(t1.tag_id) ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where ");
		// Same text as in getTagIdArrayForBackend so the count and the list stay in step; change
		// both together.
		buff.append("t1.blog_id = ? ");
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entry_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id");
		
		log.debug("getTagCount blogId  : " + blogId);
		log.debug("getTagCount entryId : " + entryId);
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		int tagNum = 0;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, entryId);
			smt.setInt(4, 1);

			ret = smt.executeQuery();

			if (ret.next()) {
				tagNum = ret.getInt(1);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagCount : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogDao.getTagCount : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tagNum;
	}
			
	/**
	 * Returns the active entry-tag links of an entry, ordered by tag name.
	 *
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public List getEntrytagList(int entryId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id, ");
		buff.append("t1.tag_name, ");
		buff.append("t2.entrytag_id, ");
		buff.append("t2.entry_id, ");
		buff.append("t2.entrytag_status_id, ");
		buff.append("t2.create_date, ");
		buff.append("t2.update_date ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where t2.entry_id = ? ");
		// Only the tag and link statuses are filtered; the entry's own status and blog are not
		// checked.
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id ");
		buff.append("order by t1.tag_name ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		List list	              = null;
		Entrytag entrytag		  = null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, entryId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);

			ret = smt.executeQuery();

			// The list is created only after the query succeeds, so callers get an empty list,
			// never null, for an entry with no active links.
			list = new ArrayList();
			while (ret.next()) {
				entrytag = new Entrytag();
				entrytag.setEntrytagId(new Integer(ret.getInt("entrytag_id")));
				entrytag.setTagId(new Integer(ret.getInt("tag_id")));
				entrytag.setEntryId(new Integer(ret.getInt("entry_id")));
				entrytag.setTagName(ret.getString("tag_name"));
				entrytag.setEntrytagStatusId(new Integer(ret.getInt("entrytag_status_id")));
				entrytag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entrytag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				
				list.add(entrytag);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return list;
	}


	/**
	 * Returns all entry-tag links of an entry, each marked with status 2.
	 *
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public List getEntrytagListInStatusInvalidForBackend(int entryId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select ");
		buff.append("entrytag_id, ");
		buff.append("tag_id, ");
		buff.append("entry_id, ");
		buff.append("create_date, ");
		buff.append("update_date ");
		buff.append("from ");
		buff.append("entrytag_master ");
		buff.append("where ");
		buff.append("entry_id = ? ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		List list	              = null;
		Entrytag entrytag		  = null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, entryId);

			ret = smt.executeQuery();

			list = new ArrayList();
			while (ret.next()) {
				entrytag = new Entrytag();
				entrytag.setEntrytagId(new Integer(ret.getInt("entrytag_id")));
				entrytag.setTagId(new Integer(ret.getInt("tag_id")));
				entrytag.setEntryId(new Integer(ret.getInt("entry_id")));
				// Status 2 is stamped on every returned link regardless of the stored status, and
				// no status filter is applied, so all links of the entry are returned.
				entrytag.setEntrytagStatusId(new Integer(2));
				entrytag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entrytag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				
				list.add(entrytag);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return list;
	}
			
	/**
	 * Counts the active entries of a blog carrying a tag that are public
	 * or belong to the given member.
	 *
	 * @param  blogId
	 * @param  memberId
	 * @param  tagId
	 * @return
	 * @throws Exception
	 */ 
	public int getEntryCountByTagId(int blogId, int memberId, int tagId) throws Exception { 
		StringBuffer buff = new StringBuffer();
		buff.append("select count(t1.entry_id) ");
		buff.append("from entry_master t1, ");
		buff.append("entrytag_master t4 ");
		buff.append("where t1.blog_id = ? ");
		buff.append("and t1.entry_status_id = ? ");
		buff.append("and t4.entrytag_status_id = ? ");
		buff.append("and t1.entry_id = t4.entry_id ");
		buff.append("and t4.tag_id = ? ");
		buff.append("and (t1.public_flag = ? or t1.member_id = ?) ");
		
		Connection con         = null;
		PreparedStatement smt  = null;
		ResultSet         ret  = null;
		int cnt = 0;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);
			smt.setInt(4, tagId);
			// Public entries match through the flag; otherwise only the given member's own entries
			// are counted.
			smt.setBoolean(5, true);
			smt.setInt(6, memberId);
			

			ret = smt.executeQuery();

			if( ret.next() ) {				
				cnt = ret.getInt(1);
			}

		}
		catch (Exception e)
		{
			log.error("BlogListDao.getEntryCountByTagId : " + "Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if( ret != null )
				{
					ret.close();
				}
				if( smt != null )
				{
					smt.close();
				}
				if( con != null )
				{
					con.close();
				}
			}
			catch (Exception e1)
			{
				log.warn("BlogListDao.getEntryCountByTagId : " + "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return cnt;
	}
			





    /**
     * タグIDを元に日記記事リストを取得
     *
     * @param blogId
     * @param memberId
     * @param tagId
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getEntryListByTagId(int blogId, int memberId, int tagId, int offset, int limit)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT A.entry_id AS entry_id, ");
        buff.append(      "A.blog_id AS blog_id, ");
        buff.append(      "A.member_id AS member_id, ");
        buff.append(      "A.group_name AS group_name, ");
        buff.append(      "A.nic_name AS nic_name, ");
        buff.append(      "A.member_status_id AS member_status_id, ");
        buff.append(      "A.entry_title AS entry_title, ");
        buff.append(      "A.entry_body AS entry_body, ");
        buff.append(      "A.data_dir AS data_dir, ");
        buff.append(      "A.appending_flag AS appending_flag, ");
        buff.append(      "A.picture_position_id AS picture_position_id, ");
        buff.append(      "A.picture_size AS picture_size, ");
        buff.append(      "A.comment_accept_flag AS comment_accept_flag, ");
        buff.append(      "A.trackback_accept_flag AS trackback_accept_flag, ");
        buff.append(      "A.entry_eventedit_flag AS entry_eventedit_flag, ");
        buff.append(      "A.public_flag AS public_flag, ");
        buff.append(      "A.rec_type AS rec_type, ");
        buff.append(      "A.disp_date AS disp_date, ");
        buff.append(      "A.entry_status_id AS entry_status_id, ");
        buff.append(      "A.create_date AS create_date, ");
        buff.append(      "A.update_date AS update_date, ");
        buff.append(      "B.comment_num AS comment_num, ");
        buff.append(      "C.trackback_num AS trackback_num, ");
        buff.append(      "A.blog_title AS blog_title, ");
        buff.append(      "A.access_num AS access_num, ");
        buff.append(      "A.rating_num AS rating_num, ");
        buff.append(      "A.blog_data_dir AS blog_data_dir ");
        buff.append("FROM ");
        buff.append("(SELECT t1.entry_id, ");
        buff.append(       "t1.blog_id, ");
        buff.append(       "t2.member_id, ");
        buff.append(       "t2.group_name, ");
        buff.append(       "t2.nic_name, ");
        buff.append(       "t2.member_status_id, ");
        buff.append(       "t1.entry_title, ");
        buff.append(       "t1.entry_body, ");
        buff.append(       "t1.data_dir, ");
        buff.append(       "t1.appending_flag, ");
        buff.append(       "t1.picture_position_id, ");
        buff.append(       "t1.picture_size, ");
        buff.append(       "t1.comment_accept_flag, ");
        buff.append(       "t1.trackback_accept_flag, ");
        buff.append(       "t1.entry_eventedit_flag, ");
        buff.append(       "t1.public_flag, ");
        buff.append(       "t1.rec_type, ");
        buff.append(       "t1.disp_date, ");
        buff.append(       "t1.entry_status_id, ");
        buff.append(       "t1.create_date, ");
        buff.append(       "t1.update_date, ");
        buff.append(       "t1.access_num, ");
        buff.append(       "t1.rating_num, ");
        buff.append(       "t3.title as blog_title, ");
        buff.append(       "t3.data_dir as blog_data_dir ");

        buff.append(  "FROM entry_master t1, ");
        buff.append(       "membergroup_name t2, ");
        buff.append(       "blog_master t3, ");
        buff.append(       "entrytag_master t4 ");

        // Bound in order: 1 blogId, 2 entry status, 3 tag link status, 4 tagId, 5 public flag, 6
        // memberId. The setInt/setBoolean calls below depend on this order, so any clause added
        // here shifts every later index.
        buff.append(  "WHERE t1.blog_id = ? ");
        buff.append(    "AND entry_status_id = ? ");
        buff.append(    " AND t1.member_id = t2.member_id");
        buff.append(     " and t4.entrytag_status_id = ? ");
        // An entry is joined once per matching entrytag_master row. If the same entry and tag are
        // linked more than once with the given status, the entry shows up more than once.
        buff.append(     " and t1.entry_id = t4.entry_id ");
        buff.append(     " and t4.tag_id = ? ");
        buff.append(     " and t1.blog_id = t3.blog_id ");
        // Public entries are visible to everyone. The viewer's own entries are visible even when
        // they are not public, so memberId must be the viewing member, not the blog owner.
        buff.append(     " and (t1.public_flag = ? or t1.member_id = ?) ");
        buff.append(") A ");

        // The outer join keeps entries that have no comments or trackbacks. Their counts come back
        // as SQL NULL.
        buff.append("LEFT OUTER JOIN ");
        buff.append("(SELECT COUNT(comment_id) AS comment_num, ");
        buff.append("entry_id ");
        buff.append("FROM comment_master ");
        // Comments are counted unless they have the bound status (index 7). Trackbacks are counted
        // only if they have the bound status (index 8). The opposite operators are intended to
        // stay as they are.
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
        // entry_id breaks ties between entries with the same disp_date. Without it, the row order
        // for equal dates is undefined, and paging could repeat or skip rows.
        buff.append("ORDER BY disp_date desc, entry_id desc ");
        // offset is the number of rows to skip and limit is the page size. For example, offset 20
        // and limit 10 return the 21st to 30th rows.
        buff.append("OFFSET ? LIMIT ?");

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Entry entry = null;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            // The same value 1 is bound as both the entry status and the tag link status. These
            // are separate columns and can be changed independently.
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, tagId);
            // Bound with setBoolean, so public_flag is compared as a boolean column.
            smt.setBoolean(5, true);
            smt.setInt(6, memberId);
            smt.setInt(7, 3);
            smt.setInt(8, 1);
            smt.setInt(9, offset);
            smt.setInt(10, limit);

            ret = smt.executeQuery();

            // The list is created only after the query succeeds. A query that matches nothing
            // returns an empty list, not null.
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
                // getInt returns 0 for SQL NULL, so an entry with no counted comments or
                // trackbacks gets 0 from the outer joins above.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setBlogTitle(ret.getString("blog_title"));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

                list.add(entry);
            }

        }catch(Exception e){
            // The exception is logged and then rethrown unchanged, so callers see the original
            // failure.
            log.error("BlogListDao.getEntryListByTagId : Exception ", e);
            throw e;
        }finally{
            // Closed in reverse order of opening. Each close is guarded because any of the three
            // may still be null if an earlier step failed.
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getEntryListByTagId : Fail to clean up connection.", e);
                // This rethrow comes from the finally block. An exception thrown here replaces any
                // exception that was already propagating from the try block.
                throw e;
            }
        }

        return list;
    }

    /**
     * 公開日記記事件数を取得
     *
     * @param blogId
     * @param tagId
     * @return
     * @throws Exception
     */
    public int getPublicEntryCountByTagId(int blogId, int tagId)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("select count(t1.entry_id) ");
        buff.append("from entry_master t1, ");
        buff.append("entrytag_master t4 ");
        // Bound in order: 1 blogId, 2 entry status, 3 public flag, 4 tag link status, 5 tagId. The
        // placeholder order here differs from the list queries.
        buff.append("where t1.blog_id = ? ");
        buff.append("and t1.entry_status_id = ? ");
        buff.append("and t1.public_flag = ? ");
        buff.append("and t4.entrytag_status_id = ? ");
        // Each matching tag link row adds one to the count, so duplicate links for the same entry
        // and tag are counted more than once.
        buff.append("and t1.entry_id = t4.entry_id ");
        buff.append("and t4.tag_id = ? ");


        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        int cnt = 0;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            smt.setInt(4, 1);
            smt.setInt(5, tagId);

            ret = smt.executeQuery();

            // count() always returns one row, but cnt stays 0 if no row is read.
            if (ret.next()) {
            	cnt = ret.getInt(1);
            }

        }catch(Exception e){
            log.error("BlogListDao.getPublicEntryCountByTagId : Exception ", e);
            throw e;
        }finally{
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getPublicEntryCountByTagId : Fail to clean up connection.", e);
                throw e;
            }
        }

        return cnt;
    }

    /**
     * タグIDによる公開日記リストを取得
     *
     * @param blogId
     * @param tagId
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getPublicEntryListByTagId(int blogId, int tagId, int offset, int limit)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT A.entry_id AS entry_id, ");
        buff.append(      "A.blog_id AS blog_id, ");
        buff.append(      "A.member_id AS member_id, ");
        buff.append(      "A.group_name AS group_name, ");
        buff.append(      "A.nic_name AS nic_name, ");
        buff.append(      "A.member_status_id AS member_status_id, ");
        buff.append(      "A.entry_title AS entry_title, ");
        buff.append(      "A.entry_body AS entry_body, ");
        buff.append(      "A.data_dir AS data_dir, ");
        buff.append(      "A.appending_flag AS appending_flag, ");
        buff.append(      "A.picture_position_id AS picture_position_id, ");
        buff.append(      "A.picture_size AS picture_size, ");
        buff.append(      "A.comment_accept_flag AS comment_accept_flag, ");
        buff.append(      "A.trackback_accept_flag AS trackback_accept_flag, ");
        buff.append(      "A.entry_eventedit_flag AS entry_eventedit_flag, ");
        buff.append(      "A.public_flag AS public_flag, ");
        buff.append(      "A.rec_type AS rec_type, ");
        buff.append(      "A.disp_date AS disp_date, ");
        buff.append(      "A.entry_status_id AS entry_status_id, ");
        buff.append(      "A.create_date AS create_date, ");
        buff.append(      "A.update_date AS update_date, ");
        buff.append(      "B.comment_num AS comment_num, ");
        buff.append(      "C.trackback_num AS trackback_num, ");
        buff.append(      "A.blog_title AS blog_title, ");
        buff.append(      "A.access_num AS access_num, ");
        buff.append(      "A.rating_num AS rating_num, ");
        buff.append(      "A.blog_data_dir AS blog_data_dir ");
        buff.append("FROM ");
        buff.append("(SELECT t1.entry_id, ");
        buff.append(       "t1.blog_id, ");
        buff.append(       "t2.member_id, ");
        buff.append(       "t2.group_name, ");
        buff.append(       "t2.nic_name, ");
        buff.append(       "t2.member_status_id, ");
        buff.append(       "t1.entry_title, ");
        buff.append(       "t1.entry_body, ");
        buff.append(       "t1.data_dir, ");
        buff.append(       "t1.appending_flag, ");
        buff.append(       "t1.picture_position_id, ");
        buff.append(       "t1.picture_size, ");
        buff.append(       "t1.comment_accept_flag, ");
        buff.append(       "t1.trackback_accept_flag, ");
        buff.append(       "t1.entry_eventedit_flag, ");
        buff.append(       "t1.public_flag, ");
        buff.append(       "t1.rec_type, ");
        buff.append(       "t1.disp_date, ");
        buff.append(       "t1.entry_status_id, ");
        buff.append(       "t1.create_date, ");
        buff.append(       "t1.update_date, ");
        buff.append(       "t1.access_num, ");
        buff.append(       "t1.rating_num, ");
        buff.append(       "t3.title as blog_title, ");
        buff.append(       "t3.data_dir as blog_data_dir ");

        buff.append(  "FROM entry_master t1, ");
        buff.append(       "membergroup_name t2, ");
        buff.append(       "blog_master t3, ");
        buff.append(       "entrytag_master t4 ");

        // Bound in order: 1 blogId, 2 entry status, 3 tag link status, 4 tagId, 5 public flag, 6
        // comment status excluded, 7 trackback status, 8 offset, 9 limit. There is one placeholder
        // fewer than in getEntryListByTagId, so the later indexes are shifted down by one.
        buff.append(  "WHERE t1.blog_id = ? ");
        buff.append(    "AND entry_status_id = ? ");
        buff.append(    " AND t1.member_id = t2.member_id");
        buff.append(     " and t4.entrytag_status_id = ? ");
        buff.append(     " and t1.entry_id = t4.entry_id ");
        buff.append(     " and t4.tag_id = ? ");
        buff.append(     " and t1.public_flag = ? ");
        buff.append(     " and t1.blog_id = t3.blog_id ");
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
        buff.append("ORDER BY disp_date desc, entry_id desc ");
        buff.append("OFFSET ? LIMIT ?");

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Entry entry = null;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, tagId);
            smt.setBoolean(5, true);
            // The comment and trackback status values are the same as in getEntryListByTagId, but
            // they are bound at indexes 6 and 7 here.
            smt.setInt(6, 3);
            smt.setInt(7, 1);
            smt.setInt(8, offset);
            smt.setInt(9, limit);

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
                // As in the member view, a missing count from the outer join is read as 0.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));

                list.add(entry);
            }

        }catch(Exception e){
            log.error("BlogListDao.getPublicEntryListByTagId : Exception ", e);
            throw e;
        }finally{
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getPublicEntryListByTagId : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;
    }






	/*
	 * Newest public entries of all public blogs, paged by start and size.
	 */
	public List getNewEntryRSSList( final int start , final int size ) throws Exception
	{
		// Only entries with public_flag true, status 1 and a display date already past are listed,
		// and only from blogs that have a readable member row with status 1 or 2, a blog row with
		// status 1, public status 1 or 3 and an active category, an active member row whose member
		// exists, and an author present in member_master.
		final String sql = "select AA.entry_id, AA.blog_id, AA.member_id, AA.entry_title, AA.entry_body, AA.img_type, " +
							"       AA.data_dir, AA.picture_position_id, AA.picture_size, AA.comment_accept_flag, " + 
							"       AA.trackback_accept_flag, AA.public_flag, AA.rec_type, AA.disp_date, AA.entry_status_id, " + 
							"       AA.create_date, AA.update_date, AA.access_num, AA.rating_num, " + 
							"       AA.blog_title, AA.blog_data_dir, AA.group_name, AA.nic_name, AA.member_status_id, BM.blog_read " + 
							"  from ( " +
							"		select A.entry_id, A.blog_id, A.member_id, A.entry_title, A.entry_body, A.img_type, " +
							"			   A.data_dir, A.picture_position_id, A.picture_size, A.comment_accept_flag, " +
							"			   A.trackback_accept_flag, A.public_flag, A.rec_type, A.disp_date, A.entry_status_id, " +
							"			   A.create_date, A.update_date, A.access_num, A.rating_num, " +
							"			   B.title as blog_title, B.data_dir as blog_data_dir, " +
							"			   C.group_name, C.nic_name, C.member_status_id " +
							"  from (select t1.entry_id, t1.blog_id, t1.member_id, t1.entry_title, t1.entry_body, t1.data_dir," +
							"               t1.picture_position_id, t1.picture_size, t1.img_type, t1.appending_flag," +
							"               t1.comment_accept_flag, t1.trackback_accept_flag, t1.public_flag," +
							"               t1.rec_type, t1.comment_seq, t1.disp_date, t1.entry_status_id," +
							"               t1.create_date, t1.update_date, t1.access_num, t1.rating_num" +
							"          from entry_master t1" +
							"         where t1.public_flag = true" +
							"           and t1.entry_status_id = 1" +
							"           and t1.disp_date < current_timestamp" +
							"           and exists (select blog_id" +
							"		                  from blogmember_master t2" +
							"  						 where blog_read = true" +
							"                          and (blogmember_status_id = 1" +
							"		                       or  blogmember_status_id = 2)" +
							"                          and t1.blog_id = t2.blog_id" +
							"                        group by blog_id)" +
							"           and exists (select blog_id" +
							"		                  from blog_master t3" +
							"  						 where blog_status_id = 1" +
							"                          and (public_status_id = 1" +
							"		                       or  public_status_id = 3)" +
							"                          and exists (select category_id" +
							"                                        from category_master t4" +
							"                                       where category_status_id = 1" +
							"                                         and t3.category_id = t4.category_id)" +
							"                          and t1.blog_id = t3.blog_id)" +
							"           and exists (select blog_id" +
							"                         from blogmember_master t5" +
							"                        where blogmember_status_id = 1" +
							"                          and exists (select member_id" +
							"                                        from member_master t6" +
							"                                       where t5.member_id = t6.member_id)" +
							"                          and t1.blog_id = t5.blog_id)" +
							"           and exists (select member_id" +
							"                         from member_master t7" +
							"                        where t1.member_id = t7.member_id)" + 
							"         order by t1.disp_date desc, t1.entry_id desc offset ? limit ?" +							 
							" 		 ) A left outer join blog_master B on (A.blog_id = B.blog_id)" +
							"		   left outer join membergroup_name C on (A.member_id = C.member_id)" +
							" ) AA, blogmember_master BM " +
							" where AA.blog_id = BM.blog_id " +
							"   and BM.member_id = -1 " +
							" order by AA.disp_date desc, AA.entry_id desc " ;
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;

		int i = 0;
		
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// The inner query pages before the outer join to blogmember_master, so offset and
			// limit count entries, not joined rows; an entry whose blog has no row with member_id
			// -1 is dropped after paging, so a page can hold fewer than size rows.
			smt.setInt( ++i, start );
			smt.setInt( ++i, size  ); 
			ret = smt.executeQuery();
			
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				
				// getInt returns 0 for a SQL null, so a missing numeric column becomes 0 here, not
				// null.
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setMemberId       ( new Integer( ret.getInt("member_id")) );
				// group_name, nic_name and member_status_id come from a left outer join, so they
				// can be null when the author has no membergroup_name row; member_status_id then
				// reads as 0.
				entry.setGroupName( ret.getString("group_name"));
				entry.setNicName(ret.getString( ("nic_name")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setDataDir( new Integer( ret.getInt("data_dir")) );
				entry.setPicturePositionId(new Integer( ret.getInt("picture_position_id")));
				entry.setPictureSize( new Integer( ret.getInt("picture_size")) );
				entry.setCommentAcceptFlag( ret.getBoolean("comment_accept_flag") );
				entry.setTrackbackAcceptFlag( ret.getBoolean("trackback_accept_flag") );
				entry.setPublicFlag( ret.getBoolean("public_flag"));
				entry.setRecType(new Integer( ret.getInt("rec_type")) );
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("disp_date")) );
				entry.setEntryStatusId( new Integer( ret.getInt("entry_status_id") ) );
				entry.setCreateDate( DBUtil.getDate( ret.getTimestamp("create_date")) );
				entry.setUpdateDate( DBUtil.getDate( ret.getTimestamp("update_date")) );
				
				
				entry.setBlogTitle( ret.getString("blog_title"));
				entry.setBlogDataDir( new Integer( ret.getInt("blog_data_dir")) );
				entry.setImgType( ret.getString("img_type") );
				// Each row runs two more lookups for comment and trackback counts, so one page of
				// size rows costs 2 * size extra queries; for size 20 that is 40.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				entry.setMemberStatusId(new Integer( ret.getInt("member_status_id")));
				entry.setBlogRead(ret.getBoolean("blog_read"));
				
				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogListDao.getNewEntryRSSList : Exception ", e);
			// The original exception is rethrown after logging so callers see the database error,
			// not an empty list.
			throw e;
		}
		finally
		{
			// Result set, statement and connection are closed in reverse order of opening; a
			// failure while closing is rethrown and replaces any exception already propagating
			// from the try block.
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogListDao.getNewEntryRSSList : Fail to clean up connection.", e );
				// If ret.close throws, smt and con are not closed in this block.
				throw e;
			}
		}

		// An empty result gives an empty list, never null, because the list is created before the
		// loop.
		return list;
	}
	
	
	 
	/*
	 * Public entries of one blog, newest first, paged by offset and limit.
	 */
	public List getPublicEntryRSSList(final int blog_id, final int offset, final int limit ) throws Exception
	{
		// Unlike getNewEntryRSSList, this query does not check display date, blog status or member
		// status, and uses inner joins, so an entry whose author has no membergroup_name row or
		// whose blog has no blog_master row is left out.
		final String sql = 
					      "select AA.entry_id, AA.blog_id, AA.member_id, AA.group_name, AA.nic_name, AA.entry_title, AA.entry_body, " +
					      "       AA.img_type,	AA.appending_flag, AA.data_dir, AA.picture_position_id, AA.picture_size, " +    
					      "		  AA.comment_accept_flag, AA.trackback_accept_flag, AA.public_flag, AA.rec_type, AA.disp_date, AA.entry_status_id, " +  
					      "  	  AA.create_date, AA.update_date, AA.access_num, AA.rating_num, " +
						  "		  AA.blog_data_dir, BM.blog_read " +
					      "  from ( " +
					      " select t1.entry_id, t1.blog_id, t2.member_id, t2.group_name, t2.nic_name, t1.entry_title, " +
					      "  		t1.entry_body, t1.img_type, t1.appending_flag, t1.data_dir, t1.picture_position_id, t1.picture_size," +
					      "  	    t1.comment_accept_flag, t1.trackback_accept_flag, t1.public_flag, t1.rec_type, t1.disp_date," + 
					      "  	 	t1.entry_status_id, t1.create_date, t1.update_date, t1.access_num, t1.rating_num, " +
					      "		  	t3.data_dir as blog_data_dir " +
					      " from entry_master t1, membergroup_name t2, blog_master t3" +
					      "	    where t1.blog_id = ?" +
					      "	      and t1.entry_status_id = 1" +
					      "	      and t1.public_flag = true " +
					      "		  and t1.member_id = t2.member_id " +
					      "		  and t1.blog_id = t3.blog_id " +					      
					      " 	  ) AA, blogmember_master BM " +
					      " where AA.blog_id = BM.blog_id " +
					      "   and BM.member_id = -1 " +
					      " order by AA.disp_date desc, AA.entry_id desc offset ? limit ? ";
	    			
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;
				
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// Parameters are bound in the order they appear in the SQL: blog id, then offset, then
			// limit.
			smt.setInt( 1, blog_id );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit ); 
			
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setMemberId       ( new Integer( ret.getInt("member_id")) );
				entry.setGroupName( ret.getString("group_name"));
				entry.setNicName(ret.getString( ("nic_name")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setDataDir(new Integer( ret.getInt("data_dir")) );
				entry.setPicturePositionId(new Integer( ret.getInt("picture_position_id")));
				entry.setPictureSize( new Integer( ret.getInt("picture_size")) );
				entry.setCommentAcceptFlag( ret.getBoolean("comment_accept_flag") );
				entry.setTrackbackAcceptFlag( ret.getBoolean("trackback_accept_flag") );
				entry.setPublicFlag( ret.getBoolean("public_flag"));
				entry.setRecType(new Integer( ret.getInt("rec_type")) );
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("disp_date")) );
				entry.setEntryStatusId(new Integer( ret.getInt("entry_status_id") )) ;
				entry.setCreateDate( DBUtil.getDate( ret.getTimestamp("create_date")) );
				entry.setUpdateDate( DBUtil.getDate( ret.getTimestamp("update_date")) );
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				
				entry.setBlogDataDir( new Integer( ret.getInt("blog_data_dir")) );
				entry.setImgType( ret.getString("img_type") );
				// Only this list fills appending_flag; getNewEntryRSSList does not select it.
				entry.setAppendingFlag( ret.getBoolean("appending_flag") );
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				entry.setBlogRead(ret.getBoolean("blog_read"));


				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogListDao.getPublicEntryRSSList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogDao.getPublicEntryRSSList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}
	
	
	 
	/*
	 * Rated entries visible to the given member, ordered by their latest rating date.
	 */
	public List getRatingEntryList(final int member_id, final int offset, final int limit ) throws Exception
	{
		// Entries need a nonzero rating_num, an open entry and a blog with status 1 and public
		// status 1; the member id -1 row or the caller's own blogmember_master row must allow
		// reading and not have status 3.
		final String sql = 
							  "select E.blog_id, E.title, E.entry_id, E.entry_title, E.entry_body, E.access_num, E.rating_num, " +
							  "       E.member_id, E.nic_name, E.group_name, E.member_status_id, RM.rating_date " +
							  "  from ( " +
							  "		select distinct RATE_ENTRY.blog_id, RATE_ENTRY.title, RATE_ENTRY.entry_id, RATE_ENTRY.entry_title, " +
							  " 	      RATE_ENTRY.entry_body, RATE_ENTRY.access_num, RATE_ENTRY.rating_num, " +
							  "           RATE_ENTRY.member_id, RATE_ENTRY.nic_name, MEMBER.group_name, MEMBER.member_status_id " +
							  " 	  from ( " +				 					     
							  "				 select C.blog_id, C.title, C.entry_id, C.entry_title, " +
							  "        		       	C.entry_body, C.access_num, C.rating_num, C.member_id, C.nic_name, C.member_status_id " +
							  "				  from ( " +
							  "	        			   select BLOG.blog_id, BLOG.title, A.entry_id, A.entry_title, " +
							  "			   		  	   	 A.entry_body, A.access_num, A.rating_num, A.member_id, MEMBER.nic_name, MEMBER.member_status_id " +					        
							  "					      from entry_master A, blog_master BLOG, member_master MEMBER " +
							  "						 where A.blog_id = BLOG.blog_id " +
							  "	                       and BLOG.blog_status_id = 1 " +
							  "						   and BLOG.public_status_id = 1 " +
							  "                          and A.entry_status_id = 1 " +
							  "                          and A.public_flag = true " +                          
							  "						   and A.rating_num <> 0 " +
							  "	                       and A.member_id = MEMBER.member_id " +
							  "				) C, blogmember_master D " +
							  "	               where C.blog_id = D.blog_id " +
							  "				 and D.member_id in (-1,?) " +   
							  "				 and D.blogmember_status_id <> 3 " +
							  "				 and D.blog_read = true " +
							  "		 ) RATE_ENTRY, membergroup_name MEMBER " +
							  "	   where RATE_ENTRY.member_id = MEMBER.member_id " +
							  " ) E , ( " +
							  " 	select entry_id, max(rating_date) as rating_date " +
							  "      from rating_master " +
							  " 	group by entry_id " +
							  " ) as RM " +
							  " where E.entry_id = RM.entry_id " +
							  " order by RM.rating_date desc offset ? limit ? ";
	    			
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;
				
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// Passing -1 as member_id matches only the -1 rows, the same as asking for public
			// access alone.
			smt.setInt( 1, member_id );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit ); 
			
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setBlogTitle        ( ret.getString("title") );
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				// The display date is filled with the latest rating date, not the entry's own
				// display date, so callers show when the entry was last rated.
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("rating_date"))  );
				entry.setMemberId( new Integer( ret.getInt("member_id"))  );
				entry.setNicName( ret.getString("nic_name")  );
				entry.setGroupName( ret.getString("group_name")  );
				entry.setMemberStatusId( new Integer( ret.getInt("member_status_id") )  );

				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogDao.getRatingEntryList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogDao.getRatingEntryList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}




    /**
     * パーソナルマイブログ用評価済みエントリー一覧RSS用（取得件数指定）
     *
     * @param member_id - メンバーID
     * @param offset - 取得開始位置
     * @param limit - 取得件数
     * @return List<Entry>
     * @throws Exception
     */
    public List getRatingEntryRSSList(int member_id, int offset, int limit) throws Exception {
        StringBuffer buff = new StringBuffer();
        // The distinct is needed because the joins can yield the same entry more than once.
        buff.append("select distinct RATE_ENTRY.blog_id, RATE_ENTRY.title, ");
        buff.append("RATE_ENTRY.entry_id, RATE_ENTRY.entry_title, RATE_ENTRY.entry_body, ");
        buff.append("RATE_ENTRY.access_num, RATE_ENTRY.rating_num, ");
        buff.append("RATE_ENTRY.disp_date, RATE_ENTRY.member_id, "); //get blog author id
        buff.append("RATE_ENTRY.nic_name, RATE_ENTRY.blog_read, "); //get blog author nic_name
        buff.append("MEMBER.group_name, MEMBER.member_status_id "); //get blog author group_name
        buff.append("from ( select C.blog_id, C.title, ");
        buff.append("C.entry_id, C.entry_title, C.entry_body, ");
        buff.append("C.access_num, C.rating_num, ");
        buff.append("C.disp_date, C.member_id, ");
        buff.append("C.nic_name, C.member_status_id, ");
        buff.append("D.blog_read ");
        buff.append("from ( select BLOG.blog_id, BLOG.title, ");
        buff.append("A.entry_id, A.entry_title, A.entry_body, ");
        buff.append("A.access_num, A.rating_num, ");
        buff.append("A.disp_date, A.member_id, ");
        buff.append("MEMBER.nic_name, MEMBER.member_status_id ");
        buff.append("from entry_master A, ");
        buff.append("blog_master BLOG, ");
        buff.append("member_master MEMBER " );
        buff.append("where A.blog_id = BLOG.blog_id ");
        // Blog and entry status and visibility values of 1 keep only active, public blogs and
        // entries. The same literal values recur across this class, so any change to their meaning
        // has to be made everywhere.
        buff.append("and BLOG.blog_status_id = 1 ");
        buff.append("and BLOG.public_status_id = 1 ");
        buff.append("and A.entry_status_id = 1 ");
        buff.append("and A.public_flag = true ");
        // Only entries with a nonzero rating_num are listed, which is what makes this the
        // rated-entry list.
        buff.append("and A.rating_num <> 0 ");
        buff.append("and A.member_id = MEMBER.member_id ");
        buff.append(") C, blogmember_master D ");//permission flag
        buff.append("where C.blog_id = D.blog_id ");
        // The blogmember_master join supplies blog_read, and only rows where reading is enabled
        // and the membership status is not 3 pass. The first placeholder binds the member_id
        // argument.
        buff.append("and D.member_id in (-1,?) ");
        buff.append("and D.blogmember_status_id <> 3 "); // 3 - BLACK
        buff.append("and D.blog_read = true ");
        // The outer join against membergroup_name adds group_name for the entry author. An author
        // with no row there drops out of the result entirely.
        buff.append("and D.member_id = -1 ) RATE_ENTRY, membergroup_name MEMBER ");
        buff.append("where RATE_ENTRY.member_id = MEMBER.member_id ");
        // Rows come back newest first by disp_date. The offset and limit bind as parameters 2 and
        // 3, after the member id at parameter 1, so reordering the placeholders means reordering
        // the setInt calls below.
        buff.append("order by RATE_ENTRY.disp_date desc offset ? limit ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Entry entry = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, member_id);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            ret = smt.executeQuery();
            list = new ArrayList();
            while (ret.next()) {
                entry = new Entry();
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setBlogTitle(ret.getString("title"));
                entry.setEntryId((new Integer(ret.getInt("entry_id"))));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                // DBUtil.getDate converts the JDBC timestamp into the Entry's date type.
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setNicName(ret.getString("nic_name"));
                entry.setGroupName(ret.getString("group_name"));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                // getBoolean yields false for a SQL NULL, so a missing flag reads as no read
                // permission.
                entry.setBlogRead(ret.getBoolean("blog_read"));
                list.add(entry);
            }

        } catch (Exception e) {
            log.error("BlogDao.getRatingEntryRSSList : Exception ", e);
            throw e;
        } finally {
            // Resources close in reverse order of opening. A close failure is logged and rethrown,
            // and it replaces any exception already thrown from the try block.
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
                log.warn("BlogDao.getRatingEntryRSSList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * イベントメンバーのIDを取得する
     *
     * @param entryId - エントリーID
     * @return　String[] - 招待されたメンバー一覧ID
     * @throws Exception 例外
     */
    public String[] getEventMemberIdArray(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select distinct ");
        buff.append("C.member_id ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        buff.append("member_master C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        // This filter must stay identical to the one in getEventMemberCount. Otherwise the row
        // count no longer matches the array size.
        buff.append("and C.member_status_id = 2 "); // 2:CONF
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        // The count runs on its own connection before this query opens. For example, a count of 3
        // allocates new String[3], which the loop below then fills at indexes 0 to 2.
        int eventMemberNum = this.getEventMemberCount(entryId);
        String[] eventMemberId = new String[eventMemberNum];
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            while (ret.next()) {
                // Member ids are read as strings, although the column is bound as an int elsewhere
                // in this class.
                eventMemberId[count] = ret.getString("member_id");
                count++;
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberIdArray : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberIdArray : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberId;
    }


    /**
     * イベントメンバー一覧を取得する
     *
     * @param entryId - エントリーID
     * @return　List<Member> - 招待されたメンバー一覧
     * @throws Exception 例外
     */
    public List getEventMemberListByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select distinct ");
        buff.append("C.member_id, ");
        buff.append("C.nic_name, ");
        buff.append("C.group_id, ");
        buff.append("C.group_name ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        // membergroup_name supplies the group columns. A member without a row in it is left out.
        buff.append("membergroup_name C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        List eventMemberIdList = new ArrayList();
        Member m = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            while (ret.next()) {
                m = new Member();
                m.setMemberId(new Integer(ret.getInt("member_id")));
                m.setNicName(ret.getString("nic_name"));
                m.setGroupId(new Integer(ret.getInt("group_id")));
                m.setGroupName(ret.getString("group_name"));
                eventMemberIdList.add(m);
                // count is incremented here but never returned; the list size already gives the
                // same number.
                count++;
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberListByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberListByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberIdList;
    }


    /**
     * イベントメンバー数を取得する
     * ※プライベートメソッド
     *
     * @param entryId - エントリーID
     * @return int - イベントメンバー数
     * @throws Exception 例外
     */
    private int getEventMemberCount(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select ");
        buff.append("count(distinct C.member_id) ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        buff.append("member_master C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        buff.append("and C.member_status_id = 2 ");
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int eventMemberNum = 0;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            // count always yields exactly one row, so 0 stays only if the query itself returns
            // nothing.
            if (ret.next()) {
                eventMemberNum = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberCount : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberNum;
    }


    /**
     * エントリーIDによるイベント取得
     *
     * @param entryId - エントリーID
     * @return　Event - イベント
     * @throws Exception 例外
     */
    public Event getEventByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        // create_date and update_date are selected but not copied into the Event.
        buff.append("select ");
        buff.append("event_id, ");
        buff.append("event_title, ");
        buff.append("event_schedule, ");
        buff.append("event_body, ");
        buff.append("event_status_id, ");
        buff.append("create_date, ");
        buff.append("update_date, ");
        buff.append("entry_id ");
        buff.append("from event_master ");
        buff.append("where entry_id = ? ");
        buff.append("and event_status_id = 1 ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Event event = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            if (ret.next()) {
                event = new Event();
                event.setEventId(new Integer(ret.getInt("event_id")));
                event.setEventTitle(ret.getString("event_title"));
                event.setEventSchedule(ret.getString("event_schedule"));
                event.setEventBody(ret.getString("event_body"));
                event.setEventStatusId(new Integer(ret.getInt("event_status_id")));
                event.setEntryId(new Integer(ret.getInt("entry_id")));
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return event;
    }


    /**
     * イベント取得
     *
     * @param eventId - イベントID
     * @return　Event - イベント
     * @throws Exception 例外
     */
    public Event getEvent(int eventId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select ");
        buff.append("event_id, ");
        buff.append("event_title, ");
        buff.append("event_schedule, ");
        buff.append("event_body, ");
        buff.append("event_status_id, ");
        buff.append("create_date, ");
        buff.append("update_date, ");
        buff.append("entry_id ");
        buff.append("from event_master ");
        buff.append("where event_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Event event = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventId);
            ret = smt.executeQuery();

            if (ret.next()) {
                event = new Event();
                event.setEventId(new Integer(ret.getInt("event_id")));
                event.setEventTitle(ret.getString("event_title"));
                event.setEventSchedule(ret.getString("event_schedule"));
                event.setEventBody(ret.getString("event_body"));
                event.setEventStatusId(new Integer(ret.getInt("event_status_id")));
                event.setEntryId(new Integer(ret.getInt("entry_id")));
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEvent : Exception ", e);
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
                log.warn("BlogListDao.getEvent : Fail to clean up connection.", e);
                throw e;
            }
        }
        return event;
    }


    /**
     * イベントIDによるイベント候補日を取得
     *
     * @param eventId - イベントID
     * @return　List<EventDate> - イベント候補日一覧
     * @throws Exception 例外
     */
    public List getEventDateList(int eventId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select event_date_id, ");
        buff.append("event_date_title, ");
        buff.append("event_date_status_id, ");
        buff.append("event_id ");
        buff.append("from event_date_master ");
        buff.append("where event_id = ? ");
        buff.append("and event_date_status_id = 1 ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventId);
            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
                list.add(eventdate);
            }

        } catch (Exception e) {
            log.error("BlogListDao.getEventDateList : Exception ", e);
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
                log.warn("BlogListDao.getEventDateList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * エントリーIDによるイベント候補日を取得
     *
     * @param entryId - エントリーID
     * @return　List<EventDate> - イベント候補日一覧
     * @throws Exception 例外
     */
    public List getEventDateListByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select A.event_date_id, ");
        buff.append("A.event_date_title, ");
        buff.append("A.event_date_status_id, ");
        buff.append("A.event_id ");
        buff.append("from event_date_master A, ");
        buff.append("event_master B ");
        buff.append("where A.event_id = B.event_id ");
        buff.append("and A.event_date_status_id = 1 ");
        buff.append("and B.event_status_id = 1 ");
        buff.append("and B.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
                list.add(eventdate);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventDateListByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventDateListByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * イベント候補日IDによるイベント候補日を取得
     *
     * @param eventdateId - イベント候補日ID
     * @return　EventDate - イベント候補日
     * @throws Exception 例外
     */
    public EventDate getEventDate(int eventdateId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select event_date_id, ");
        buff.append("event_date_title, ");
        buff.append("event_date_status_id, ");
        buff.append("event_id ");
        buff.append("from event_date_master ");
        buff.append("where event_date_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventdateId);
            ret = smt.executeQuery();

            // Each row replaces the previous object, so if more than one row came back the last
            // would be returned.
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
            }

        } catch (Exception e) {
            log.error("BlogListDao.getEventDate : Exception ", e);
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
                log.warn("BlogListDao.getEventDate : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventdate;
    }



	/**
	 * イベント参加申し込みの取得
	 * @param eventdateId イベント開催日ID
	 * @param memberId 会員ID
	 * @return EventMember イベント参加申し込み
	 * @throws Exception
	 */
	public EventMember getEventMember( int eventdateId, int memberId ) throws Exception {

		// Collapses every approved (status 2) application for this event date and member into one
		// row per distinct combination of title, status, event, date, member and status value,
		// taking the highest id in each. If more than one combination exists, the loop below keeps
		// only the last row read.
		String query_eventMemberMaster = ""
				+ "select max(event_member_id) as event_member_id, "
				+ "event_member_title, event_member_status_id, event_id, "
				+ "event_date_id, member_id, status "
				+ "from event_member_master "
				+ "where event_date_id = ? "
				+ "and member_id = ? "
				+ "and event_member_status_id = 2 "
				+ "group by event_member_title,event_member_status_id,event_id,event_date_id,member_id,status";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		EventMember     em      = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_eventMemberMaster );
			smt.setInt( 1 , eventdateId );
			smt.setInt( 2, memberId );

			ret = smt.executeQuery();
			// Each row overwrites em, so the result is whichever group the database returns last;
			// null is returned when the member has no approved application for that date.
			while( ret.next() ) {
				// EventMemberデータの詰め替え
				em = new EventMember();
				em.setEventMemberId(new Integer(ret.getInt("event_member_id")));
				em.setEventMemberTitle(ret.getString("event_member_title"));
				em.setEventMemberStatusId(new Integer(ret.getInt("event_member_status_id")));
				em.setEventId(new Integer(ret.getInt("event_id")));
				em.setEventDateId(new Integer(ret.getInt("event_date_id")));
				em.setMemberId(new Integer(ret.getInt("member_id")));
				em.setStatus(new Integer(ret.getInt("status")));
			}
		}
		catch( Exception e ) {
			log.error( "BlogListDao.getEventMember : Exception ", e );
			// The exception is logged here and rethrown unchanged so the caller still sees the
			// original failure.
			throw e;
		}
		finally {
			// Closing runs in reverse order of opening: result set, statement, then connection. If
			// closing throws, the later closes in this block are skipped and that exception
			// replaces any one already propagating from the try block.
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogListDao.getEventMember : Fail to clean up connection.", e );
				throw e;
			}
		}

		return em;

	}

	/**
	 * イベント参加申し込みの取得 一覧表示（承認前のデータも取得）
	 * @param eventdateId イベント開催日ID
	 * @return EventMember イベント参加申し込みのリスト
	 * @throws Exception
	 */
	public List getEventMemberList( int eventdateId ) throws Exception {

		// Unlike getEventMember, this reads only status 1 rows, the applications not yet approved,
		// and does no grouping, so one member can appear more than once.
		String query_eventMemberMaster = ""
				+ "select event_member_id, event_member_title, event_member_status_id, event_id, "
				+ "event_date_id, member_id, status "
				+ "from event_member_master where event_date_id = ? and event_member_status_id = 1";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		EventMember     em      = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_eventMemberMaster );
			smt.setInt( 1 , eventdateId );

			ret = smt.executeQuery();
			// The list is created only after the query succeeds, so a caller gets an empty list
			// when nothing matches and never sees a partial list, because any exception is
			// rethrown.
			list = new ArrayList();
			while( ret.next() ) {
				// EventMemberデータの詰め替え
				em = new EventMember();
				em.setEventMemberId(new Integer(ret.getInt("event_member_id")));
				em.setEventMemberTitle(ret.getString("event_member_title"));
				em.setEventMemberStatusId(new Integer(ret.getInt("event_member_status_id")));
				em.setEventId(new Integer(ret.getInt("event_id")));
				em.setEventDateId(new Integer(ret.getInt("event_date_id")));
				em.setMemberId(new Integer(ret.getInt("member_id")));
				em.setStatus(new Integer(ret.getInt("status")));

				list.add(em);
			}
		}
		catch( Exception e ) {
			log.error( "BlogListDao.getEventMemberList : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogListDao.getEventMemberList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}

	/**
	 * 　　Myエントリ　最新エントリリストを取得する。
	 * 		表示するエントリーは、
	 * 		ブログステータス：1(有効)・公開ブログステータス一覧：1(全体に公開)、
	 * 		エントリステータス：1(有効)・公開フラグ：on(公開)、
	 * 		ブログ参照権限：on(参照する)
	 * 		のエントリリストのみ。(公開制限を適用する)
	 * @param member_id		会員ID
	 * @param offset		取得一覧のオフセット位置
	 * @param limit			取得エントリ数
	 * @return エントリリスト
	 * @throws Exception
	 */
	public List getPortalMyEntryList( int member_id, int offset, int limit ) throws Exception {
		// Three nested levels: the innermost picks public, valid entries from valid, public blogs
		// that the member has registered as favorites; the middle keeps only blogs whose
		// blogmember_master read flag is on, either in a row for this member or in a row with
		// member_id -1 and a status other than 3; the outer adds the group name. The final
		// distinct removes duplicates that arise when both -1 and member rows match the same blog.
		String query_entry = ""
			+ "select distinct A.blog_id, A.title, A.entry_id, A.entry_title, A.entry_body, "
			+ "A.access_num, A.rating_num, A.disp_date, A.member_id, A.nic_name, A.group_name, A.member_status_id "
			+ "from ( "
				+ "select distinct FAV_ENTRY.blog_id, FAV_ENTRY.title, "
				+ "FAV_ENTRY.entry_id, FAV_ENTRY.entry_title, FAV_ENTRY.entry_body, "
				+ "FAV_ENTRY.access_num, FAV_ENTRY.rating_num, FAV_ENTRY.disp_date, FAV_ENTRY.member_id, FAV_ENTRY.nic_name, "
				+ "MEMBER.group_name, MEMBER.member_status_id "
				+ "from ( "
					+ "select C.blog_id, C.title, "
					+ "C.entry_id, C.entry_title, C.entry_body, "
					+ "C.access_num, C.rating_num, C.disp_date, C.member_id, C.nic_name, "
					+ "C.member_status_id "
					+ "from ( "
						+ "select BLOG.blog_id, BLOG.title, "
						+ "A.entry_id, A.entry_title, A.entry_body, "
						+ "A.access_num, A.rating_num, A.disp_date, A.member_id, "
						+ "MEMBER.nic_name, MEMBER.member_status_id "
						+ "from entry_master A, favorite_master B, blog_master BLOG, member_master MEMBER "
						+ "where "
						+ "A.blog_id = BLOG.blog_id "
						+ "and BLOG.blog_status_id = 1 "
						+ "and BLOG.public_status_id = 1 "
						+ "and A.entry_status_id = 1 "
						+ "and A.public_flag = true "
						+ "and A.member_id = MEMBER.member_id "
						+ "and A.blog_id = B.blog_id "
						+ "and B.favorite_status_id = 1 "
						+ "and B.member_id = ? "
					+ ") C, "
					+ "blogmember_master D "
					+ "where C.blog_id = D.blog_id and D.member_id in (-1,?) "
					+ "and D.blogmember_status_id <> 3 "
					+ "and D.blog_read = true "
				+ ") FAV_ENTRY, "
				+ "membergroup_name MEMBER "
				+ "where FAV_ENTRY.member_id = MEMBER.member_id "
			+ ") as A "
			+ "order by A.disp_date desc "
			+ "offset ? limit ? ";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		Entry               entry   = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_entry );
			// Both the favorite owner and the blog reader are the same member, so parameters 1 and
			// 2 carry the same value.
			smt.setInt( 1 , member_id );
			smt.setInt( 2 , member_id );
			smt.setInt( 3 , offset );
			smt.setInt( 4 , limit );

			ret = smt.executeQuery();
			list = new ArrayList();
			while( ret.next() ) {
				entry = new Entry();
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setEntryTitle(ret.getString("entry_title"));
				entry.setEntryBody(ret.getString("entry_body"));
				entry.setAccessNum(new Integer(ret.getInt("access_num")));
				entry.setRatingNum(new Integer(ret.getInt("rating_num")));
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				entry.setMemberId(new Integer(ret.getInt("member_id")));
				entry.setNicName(ret.getString("nic_name"));
				entry.setGroupName(ret.getString("group_name"));
				entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				// Each entry runs two more lookups for comment and trackback counts while this
				// result set is still open, so one page costs 1 + 2 × limit queries.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				list.add(entry);
			}
		}
		catch( Exception e ) {
			log.error( "BlogDao.getPortalMyEntryList : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogDao.getPortalMyEntryList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}

	/**
	 * 　　Myエントリ　お気に入り登録しているエントリのうち、評価されたエントリを
	 * 		最新の評価日時順に取得する。
	 * 		表示するエントリーは、
	 * 		ブログステータス：1(有効)・公開ブログステータス一覧：1(公開に設定)、
	 * 		エントリステータス：1(有効)・公開フラグ：on(公開する)、
	 * 		ブログ参照権限：on(参照する)
	 * 		のエントリリストのみ。(公開制限を適用する)
	 * @param member_id		会員ID
	 * @param offset		取得一覧のオフセット位置
	 * @param limit			取得エントリ数
	 * @return エントリリスト
	 * @throws Exception
	 */
	public List getRatingEntryListForMyEntry( int member_id, int offset, int limit ) throws Exception {
		// Same filtering as getPortalMyEntryList, then joined with rating_master and grouped per
		// entry so that MAX(rating_date) gives each entry's newest rating time. Entries that were
		// never rated drop out of the inner join.
		String query_entry =
			"select AA.blog_id, AA.title, AA.entry_id, AA.entry_title, AA.entry_body, "
			+ "AA.access_num, AA.rating_num, AA.rating_date, AA.member_id, AA.nic_name, AA.group_name, AA.member_status_id "
			+ "from ( "
				+ "select A.blog_id, A.title, "
				+ "A.entry_id, A.entry_title, A.entry_body, "
				+ "A.access_num, A.rating_num, MAX(RM.rating_date) as rating_date, A.member_id, A.nic_name, A.group_name, A.member_status_id "
				+ "from ( "
					+ "select distinct FAV_ENTRY.blog_id, FAV_ENTRY.title, "
					+ "FAV_ENTRY.entry_id, FAV_ENTRY.entry_title, FAV_ENTRY.entry_body, "
					+ "FAV_ENTRY.access_num, FAV_ENTRY.rating_num, FAV_ENTRY.disp_date, FAV_ENTRY.member_id, FAV_ENTRY.nic_name, "
					+ "MEMBER.group_name, MEMBER.member_status_id "
					+ "from ( "
						+ "select C.blog_id, C.title, "
						+ "C.entry_id, C.entry_title, C.entry_body, "
						+ "C.access_num, C.rating_num, C.disp_date, C.member_id, C.nic_name, "
						+ "C.member_status_id "
						+ "from ( "
							+ "select BLOG.blog_id, BLOG.title, "
							+ "A.entry_id, A.entry_title, A.entry_body, "
							+ "A.access_num, A.rating_num, A.disp_date, A.member_id, "
							+ "MEMBER.nic_name, MEMBER.member_status_id "
							+ "from entry_master A, favorite_master B, blog_master BLOG, member_master MEMBER "
						+ "where "
						+ "A.blog_id = BLOG.blog_id "
						+ "and BLOG.blog_status_id = 1 "
						+ "and BLOG.public_status_id = 1 "
						+ "and A.entry_status_id = 1 "
						+ "and A.public_flag = true "
						+ "and A.member_id = MEMBER.member_id "
						+ "and A.blog_id = B.blog_id "
						+ "and B.favorite_status_id = 1 "
						+ "and B.member_id = ? "
					+ ") C, "
					+ "blogmember_master D "
					+ "where C.blog_id = D.blog_id and D.member_id in (-1,?) "
					+ "and D.blogmember_status_id <> 3 "
					+ "and D.blog_read = true "
				+ ") FAV_ENTRY, "
				+ "membergroup_name MEMBER "
				+ "where FAV_ENTRY.member_id = MEMBER.member_id "
				+ ") as A , "
				+ "rating_master as RM "
				+ "where A.entry_id = RM.entry_id "
				+ "group by A.blog_id, A.title, A.entry_id, A.entry_title, A.entry_body, "
				+ "A.access_num, A.rating_num, A.member_id, A.nic_name, A.group_name, A.member_status_id "
			+ ") as AA "
			+ "order by AA.rating_date desc "
			+ "offset ? limit ? ";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		Entry               entry   = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_entry );
			smt.setInt( 1 , member_id );
			smt.setInt( 2 , member_id );
			smt.setInt( 3 , offset );
			smt.setInt( 4 , limit );

			ret = smt.executeQuery();
			list = new ArrayList();
			while( ret.next() ) {
				entry = new Entry();
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setEntryTitle(ret.getString("entry_title"));
				entry.setEntryBody(ret.getString("entry_body"));
				// Comment and trackback counts are fetched here per row, before the remaining
				// columns are read, again while the outer result set stays open.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer(ret.getInt("access_num")));
				entry.setRatingNum(new Integer(ret.getInt("rating_num")));
				// 表示日時には最新の評価日時を設定する
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("rating_date")));
				entry.setMemberId(new Integer(ret.getInt("member_id")));
				entry.setNicName(ret.getString("nic_name"));
				entry.setGroupName(ret.getString("group_name"));
				entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				list.add(entry);
			}
		}
		catch( Exception e ) {
			log.error( "BlogDao.getRatingEntryListForMyEntry : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogDao.getRatingEntryListForMyEntry : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}
}
