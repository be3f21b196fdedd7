package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Favorite;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Data access for the favorite blog lists of one member. Each method opens its own connection,
 * reads all rows, and closes everything before returning.
 */
public class BlogListDao {
    // for Log
    private static final Category log = Category.getInstance(
                                                    "BlogListDao.class");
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

}
