package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Reads lists of blogs a member belongs to, each row joined with the blog's latest entry. Every
 * method opens and closes its own connection.
 */
public class BlogListDao {

	//ログ出力用インスタンス
	private static final Category log = Category.getInstance("BlogListDao.class");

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

}
