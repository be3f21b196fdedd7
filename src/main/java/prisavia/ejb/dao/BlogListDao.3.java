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
            +"WHERE entry_status_id = ?"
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
                .append("0")
                .append("AND t1.").append("public_status_id").append(" is ")
                .append("not ?");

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
            +"and (t1.entry_num - t1.c_entry_num) > 0"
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
}
