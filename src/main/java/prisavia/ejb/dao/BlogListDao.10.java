package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.PrisaviaCalendar;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Data access for blog entry lists. Each method opens its own connection from DBUtil and closes it
 * before returning, so calls share no state.
 */
public class BlogListDao {
    /**
     * The logger name is the literal string "BlogListDao.class", not the class name.
     */
    private static final Category log = Category.getInstance("BlogListDao.class");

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


}
