package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.BlogMember;
import prisavia.data.Favorite;
import prisavia.data.MyComment;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {
	// ロギング用
	private static final Category log = 
		Category.getInstance("BlogDao.class");
	

    /**
     * ブログの管理者になりうるメンバーリストを取得する(BlogMember)
     * @param blogId
     * @return List
     * @throws Exception
     */
    public List getMemberListForChangeBlogOwner(int blogId) throws Exception {

        // ローカル変数
        String sql = "select a.member_id, a.nic_name from member_master a where  a.member_status_id = ? and a.member_id <> -1 and a.member_id not in ( select  m.member_id from  blog_master b, blogmember_master bm, member_master m where b.blog_id = bm.blog_id and bm.member_id = m.member_id and bm.member_id <> -1 and bm.blogmember_status_id = ? and b.blog_id = ? ) order by a.member_id ";
       	Connection con = null;
                    PreparedStatement smt = null;
                        ResultSet ret = null;

        List list = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Parameter 1 is the member status required of candidates and parameter 2 the
            // blogmember status of members excluded from the list; blogmember status 1 is the same
            // value used as the owner status in getBlogOwner and changeBlogOwner.
            smt.setInt(1, 2);
            smt.setInt(2, 1);
            smt.setInt(3, blogId);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                BlogMember bm = new BlogMember();
                bm.setMemberId( new Integer(ret.getInt( "member_id" )));
                // new String throws NullPointerException when nic_name is null, so a member
                // without a nickname makes the whole call fail.
                bm.setNicName( new String(ret.getString( "nic_name" )));
                list.add(bm);
            }
        } catch (Exception e) {
            log.error("BlogDao.getMemberListForChangeBlogOwner : Exception ", e);
            throw e;
        } finally {
            try {

                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getMemberListForChangeBlogOwner : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;
    }

    /**
     * ブログの管理者を変更する
     * @param blog_id
     * @param member_id
     * @throws Exception
     */
    public void changeBlogOwner(int blog_id, int member_id) throws Exception {
        // ローカル変数
        String initsql = "delete from blogmember_master where blog_id = ? and member_id = ? ";
        // blogmember_id comes from the database sequence 'blogmember_id'; regist_date and
        // create_date are set by the database clock, so only the twelve placeholders below are
        // bound, in the order of the column list.
        String sql = "insert into blogmember_master ( blogmember_id, blog_id, member_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb, blogmember_status_id, blog_read, entry_write, entry_write_admit, comment_write, comment_write_admit, regist_date, create_date ) values ( nextval('blogmember_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();

            // 一旦該当データを削除
            smt = con.prepareStatement(initsql);
            smt.setInt(1, blog_id);
            smt.setInt(2, member_id);
            smt.executeUpdate();

            // 新たに行を追加する
            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            smt.setInt(2, member_id);
            smt.setBoolean(3, true);
            smt.setBoolean(4, true);
            smt.setBoolean(5, true);
            smt.setBoolean(6, true);
            // Status 1 here is the same value the owner queries filter on with
            // blogmember_status_id = ?, so this row is what getBlogOwner will later report for the
            // blog.
            smt.setInt(7, 1);
            smt.setBoolean(8,true);
            smt.setBoolean(9,true);
            // Parameters 8 to 12 follow the column order blog_read, entry_write,
            // entry_write_admit, comment_write, comment_write_admit; swapping any two silently
            // changes the member's permissions.
            smt.setBoolean(10,false);
            smt.setBoolean(11,true);
            smt.setBoolean(12,false);
            smt.executeUpdate();
            smt.close();

        } catch (Exception e) {
            log.error("BlogDao.changeBlogOwner : Exception", e);
            throw e;
        }
    }

    /**
     * ブログの管理者のメンバーIDを取得する
     * @param blog_id
     * @return int
     * @throws Exception
     */
    public int getBlogOwner(int blog_id) throws Exception {

        // ローカル変数
        String sql = "select member_id from blogmember_master where blog_id = ? and blogmember_status_id = ? ";

        // DAO
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        int owner = 0;

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            smt.setInt(2, 1);

            ret = smt.executeQuery();
            // If several rows carry status 1 for the blog, the loop keeps the last one the
            // database returns, and that order is not fixed because the query has no order by.
            // With no row, 0 is returned.
            while (ret.next()) {
                owner = ret.getInt("member_id");
            }
            // Only the statement is closed; the result set and the connection are left open, and
            // on an exception nothing is closed.
            smt.close();
        } catch (Exception e) {
            log.error("BlogDao.getBlogOwner : Exception", e);
            throw e;
        }
        return owner;
    }

   /**
    * ブログ閲覧可否を取得する
    */
   public boolean getBlogRead(int blog_id, int member_id) throws Exception {
       // ローカル変数
       String sql =  "select blog_read from blogmember_master a where a.blog_id = ? and a.member_id = ? ";

       // DAO
       Connection con = null;
       PreparedStatement smt = null;
       ResultSet ret = null;

       boolean blog_read = false;

       try {
    	   con = DBUtil.getConnection();

    	   smt = con.prepareStatement(sql);
    	   smt.setInt(1, blog_id);
    	   smt.setInt(2, member_id);

    	   ret = smt.executeQuery();
    	   // With no row for the pair, false is returned; with more than one, the value from the
    	   // last row read wins.
    	   while (ret.next()) {
    		   blog_read=ret.getBoolean("blog_read");
    	   }
    	   smt.close();
       } catch (Exception e) {
           log.error("BlogDao.getBlogRead : Exception", e);
           throw e;
       }
       return blog_read;
   }


    /**
     * 指定したお気に入り操作を取得する.
     *
     * @param favoriteId
     * @return favorite
     * @throws Exception 処理中に発生した例外
     */
    public Favorite getFavoriteBlog(int favoriteId) throws Exception {
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT");
        sql.append("    fm.favorite_id,");
        sql.append("    fm.blog_id,");
        // ブログのタイトルを取得
        sql.append("    bm.title,");
        // ブログの最新エントリーを取得
        sql.append("    bm.latest_entry_id,");
        sql.append("    fm.member_id,");
        sql.append("    fm.entry_mail_pc,");
        sql.append("    fm.entry_mail_mb,");
        sql.append("    fm.comment_mail_pc,");
        sql.append("    fm.comment_mail_mb,");
        sql.append("    fm.favorite_status_id,");
        sql.append("    fm.create_date,");
        sql.append("    fm.update_date,");
        // メール配信方法の追加
        sql.append("    fm.entry_summary_mail_flag,");
        sql.append("    fm.comment_summary_mail_flag");
        sql.append(" FROM");
        sql.append("    FAVORITE_MASTER fm, ");
        sql.append("    BLOG_MASTER bm ");
        sql.append(" WHERE");
        sql.append("    fm.favorite_id = ? ");
        sql.append(" AND");
        sql.append("    fm.favorite_status_id = ? ");
        sql.append(" AND");
        sql.append("    fm.blog_id = bm.blog_id ");

        log.debug("favoriteId: " + favoriteId);
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        Favorite favorite = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql.toString());
            smt.setInt(1, favoriteId);
            smt.setInt(2, 1);
            rs = smt.executeQuery();

            // Only the first row is read; favorite_id is the filter key, so at most one row is
            // expected. Null is returned when the favorite does not exist, is not in status 1, or
            // its blog row is missing because of the inner join.
            if (rs.next()) {
                favorite = new Favorite();
                favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
                favorite.setBlogId(new Integer(rs.getInt("blog_id")));
                favorite.setTitle(rs.getString("title"));
                favorite.setMemberId(new Integer(rs.getInt("member_id")));
                favorite.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
                favorite.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
                favorite.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
                favorite.setCommentMailMb(rs.getBoolean("comment_mail_mb"));
                favorite.setFavoriteStatusId(new Integer(rs.getInt("favorite_status_id")));
                favorite.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                favorite.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                // メール配信方法の追加
                favorite.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
                favorite.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
            }
        } catch (Exception e) {
            throw e;

        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("FavoriteDao.getFavorite : Fail to clean up connection", e);
            }

        }
        return favorite;
    }

    /**
     * コメントフォローリストの取得
     * @param member_id
     * @param offset
     * @param limit
     * @return コメントのリスト(MyComment)
     * @throws Exception
     */
    public List getCommentFollowList(int member_id, int offset, int limit) throws Exception {

        // ローカル変数
        String sql = "select MYCOM.blog_id, MYCOM.title, CM.entry_id, MYCOM.entry_title, " +
                "CM.comment_id, CM.comment, CM.member_id, CM.writer_name, MEMBER.group_name, " +
                "MEMBER.member_status_id, MAX(CM.regist_date) as regist_date from ( select " +
                "C.blog_id, C.title, C.entry_id, C.entry_title, C.comment_id, C.comment, C.disp_num, " +
                "C.member_id, C.member_status_id from ( select BLOG.blog_id, BLOG.title, A.entry_id, " +
                "A.entry_title, B.member_id, B.writer_name, MEMBER.member_status_id, B.comment, " +
                "B.comment_id, B.disp_num, B.regist_date from entry_master A, comment_master B, " +
                "blog_master BLOG, member_master MEMBER where A.entry_id = B.entry_id and A.blog_id = " +
                "BLOG.blog_id and BLOG.blog_status_id = 1 and BLOG.public_status_id = 1 and A.entry_status_id = 1 and " +
                "(A.public_flag = true or A.member_id = ?) and B.member_id = ? " +
                "and B.comment_status_id = 1 and B.member_id = MEMBER.member_id ) C, " +
                "blogmember_master D where C.blog_id = " +
                "D.blog_id and D.member_id in (-1,?) and D.blogmember_status_id <> 3 and D.blog_read = true ) MYCOM, " +
                "comment_master CM, membergroup_name MEMBER where " +
                "MYCOM.entry_id = CM.entry_id and CM.member_id = MEMBER.member_id and " +
                "MYCOM.disp_num < CM.disp_num and CM.comment_status_id = 1 and CM.member_id <> ? group by MYCOM.blog_id," +
                "MYCOM.title,CM.entry_id,MYCOM.entry_title,CM.comment_id,CM.comment,CM.member_id,CM.writer_name," +
                "MEMBER.group_name,MEMBER.member_status_id order by comment_id desc offset ? limit ?";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        MyComment commentMaster =null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, member_id);
            smt.setInt(2, member_id);
            smt.setInt(3, member_id);
            smt.setInt(4, member_id);
            // offset is bound before limit because the SQL writes offset ? limit ?; for example
            // offset 20, limit 10 returns rows 21 to 30 in descending comment_id order.
            smt.setInt(5, offset);
            smt.setInt(6, limit);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                commentMaster = new MyComment();
                commentMaster.setBlogId(new Integer(ret.getInt("blog_id")));
                // new String throws NullPointerException when the blog title is null, so one blog
                // without a title aborts the whole list.
                commentMaster.setBlogTitle(new String(ret.getString("title")));
                commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
                commentMaster.setEntryTitle(ret.getString("entry_title"));
                commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
                commentMaster.setComment(ret.getString("comment"));
                commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
                commentMaster.setGroupName(ret.getString("group_name"));
                commentMaster.setMemberName(ret.getString("writer_name"));
                commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                list.add(commentMaster);
            }
        } catch (Exception e) {
            log.error("BlogDao.getCommentFollowList : Exception ", e);
            throw e;

        } finally {
            try {
                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getCommentFollowList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /**
     * ポータル用の最新コメント情報
     * @param offset
     * @param limit
     * @return コメントのリスト(MyComment)
     */
    public List getNewCommentRSSListForPortal(int offset, int limit) throws Exception {

        // ローカル変数
        // サブ処理補足
        // 1.公開状態であるコメント
        // 2.ブログを閲覧できる
        String sql = "select AA.blog_id, AA.title, AA.entry_id, AA.entry_title, AA.member_id, "+
            "AA.group_name, AA.writer_name, AA.member_status_id, AA.comment_id, AA.comment, "+
            "AA.regist_date, BM.blog_read from "+
            "\t( select distinct C.blog_id, C.title, C.entry_id, C.entry_title, "+
            "C.member_id, C.group_name, C.writer_name, C.member_status_id, C.comment_id, C.comment, "+
            "C.regist_date from ( select BLOG.blog_id, BLOG.title, A.entry_id, A.entry_title, "+
            "B.member_id, MEMBER.group_name, B.writer_name, MEMBER.member_status_id, "+
            "B.comment_id, B.comment, B.disp_num, B.regist_date from entry_master A, "+
            "comment_master B, blog_master BLOG, membergroup_name MEMBER where "+
            "A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = 1 "+
            "and BLOG.public_status_id = 1 and A.entry_status_id = 1 and A.public_flag = true "+
            "and B.comment_status_id = 1 and B.member_id = MEMBER.member_id ) C, "+
            "blogmember_master D where C.blog_id = D.blog_id and D.blogmember_status_id <> "+
            "3 and D.blog_read = true ) AA, blogmember_master BM where AA.blog_id = BM.blog_id and "+
            "BM.member_id = -1 order by AA.regist_date desc offset ? limit ? ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // As in getCommentFollowList, offset comes first and limit second; results are ordered
            // newest regist_date first.
            smt.setInt(1, offset);
            smt.setInt(2, limit);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                MyComment myComment = new MyComment();
                myComment.setBlogId(new Integer(ret.getInt("blog_id")));
                myComment.setBlogTitle(new String(ret.getString("title")));
                myComment.setEntryId(new Integer(ret.getInt("entry_id")));
                myComment.setEntryTitle(new String(ret.getString("entry_title")));
                myComment.setMemberId(new Integer(ret.getInt("member_id")));
                myComment.setGroupName(ret.getString("group_name"));
                myComment.setMemberName(new String(ret.getString("writer_name")));
                myComment.setCommentId(new Integer(ret.getInt("comment_id")));
                myComment.setComment(new String(ret.getString("comment")));
                myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                myComment.setBlogRead(ret.getBoolean("blog_read"));
                list.add(myComment);
            }
        } catch (Exception e) {
            log.error("BlogDao.getNewCommentRSSListForPortal : Exception ", e);
            throw e;

        } finally {
            try {
                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getNewCommentRSSListForPortal : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

}
