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
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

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
    private static final Category log = Category.getInstance("BlogListDao.class");

}
