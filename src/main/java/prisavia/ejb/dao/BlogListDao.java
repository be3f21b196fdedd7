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

}
