package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import prisavia.data.PopularEntry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Ranking DAO. Each method opens its own connection from DBUtil and closes the result set,
 * statement and connection in reverse order before returning.
 */
public class BlogDao {
    private static final Category log = Category.getInstance("BlogDao.class");

    public List getHotRatingEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
        // date_trunc の単位は英字のみなので、それ以外の文字を除いてから SQL に埋め込む
        String unit = target == null ? null : target.replaceAll("[^A-Za-z]", "");
        StringBuilder sb = new StringBuilder();
        // "distinct" collapses rows repeated when a blog matches both the -1 row and the caller's
        // own blogmember row.
        sb.append("select distinct ");
        sb.append("A.blog_id,");
        sb.append("A.blog_title,");
        sb.append("A.entry_id,");
        sb.append("A.entry_title,");
        sb.append("A.entry_body,");
        sb.append("A.disp_date,");
        sb.append("A.member_id,");
        sb.append("A.group_name,");
        sb.append("A.nic_name,");
        sb.append("A.member_status_id,");
        sb.append("A.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("EN.blog_id,");
        sb.append("EN.blog_title,");
        sb.append("EN.entry_id,");
        sb.append("EN.entry_title,");
        sb.append("EN.entry_body,");
        sb.append("EN.member_id,");
        sb.append("m.group_name,");

        sb.append("m.nic_name,");
        sb.append("m.member_status_id,");
        sb.append("EN.disp_date,");
        sb.append("EN.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("ENTRY.blog_id,");
        sb.append("b.title as blog_title,");
        sb.append("ENTRY.entry_id,");
        sb.append("ENTRY.entry_title,");
        sb.append("ENTRY.entry_body, ");
        sb.append("ENTRY.member_id,");
        sb.append("ENTRY.disp_date,");
        sb.append("ENTRY.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("a.blog_id,");
        sb.append("a.entry_id,");
        sb.append("a.entry_title,");
        sb.append("a.entry_body,");
        sb.append("a.member_id, ");
        sb.append("a.disp_date,");
        sb.append("rank.access_num ");
        sb.append("from entry_master a, ");
        // Counts only ratings dated inside the chosen period. Entries without a rating in that
        // period do not appear.
        sb.append("( select b.entry_id, count(b.rating_date) as access_num from rating_master b, ");
        // Lists the distinct periods that have reads, newest first, and takes the one at
        // page_offset. Offset 0 is the latest period. An offset past the last period gives no row,
        // so the result list is empty.
        sb.append("( select date_trunc('" + unit + "', reading_date) as target ");
        sb.append("from blog_reader ");
        sb.append("group by date_trunc('" + unit + "', reading_date) ");
        sb.append("order by date_trunc('" + unit + "', reading_date) desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");
        sb.append("where ");
        sb.append("date_trunc('" + unit + "', b.rating_date) = data.target ");
        sb.append("group by b.entry_id ");
        sb.append(") rank ");
        sb.append("where ");
        sb.append("a.entry_id = rank.entry_id ");
        // Only entries with status 1 and public_flag set are ranked. The outer levels also require
        // blog status 1, public status 1, blog_read true and blogmember status other than 3.
        sb.append("and a.entry_status_id = 1 ");
        sb.append("and a.public_flag = true ");
        sb.append(") ENTRY,blog_master b ");
        sb.append("where ");
        sb.append("ENTRY.blog_id = b.blog_id ");
        sb.append("and b.blog_status_id = 1 ");
        sb.append("and b.public_status_id = 1 ");
        sb.append(") EN,membergroup_name m ");
        sb.append("where EN.member_id = " + "m.member_id ");
        sb.append(") A, blogmember_master B where A.blog_id = " + "B.blog_id ");
        // Blog member rows with member_id -1 match every caller. The rows for the given member_id
        // match only that member.
        sb.append("and B.member_id in (-1, ?) ");

        sb.append("and B.blogmember_status_id <> 3 ");
        sb.append("and B.blog_read = true ");

        // Equal counts are ordered newest disp_date first, which keeps the offset/limit pages in a
        // fixed order.
        sb.append("order by A.access_num desc,A.disp_date desc ");
        // offset and limit page through the ranked entries for the one period chosen above.
        sb.append("offset ? limit ? ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Bind indexes follow the order of "?" in the SQL text: the period offset, then the
            // member, then paging.
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                popularEntry = new PopularEntry();
                // getInt returns 0 for a SQL NULL.
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                // new String(...) throws NullPointerException if entry_title, entry_body,
                // blog_title or nic_name is NULL. group_name is passed as is and may be null.
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getHotRatingEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getHotRatingEntryList : Fail to clean up connection.", e);
                // A failure while closing is rethrown. It replaces any exception already thrown in
                // the try block, and callers see it even when the query succeeded.
                throw e;
            }
        }
        return list;
    }


//**************************************//
//            週間ビジネスロジック
//*************************************

    public Date getRankingTargetByWeek(int page_offset) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select MIN(reading_date) as target from blog_reader ");
        // Weeks are keyed by the year ('YYYY') and the week of the year ('WW', counted in 7-day
        // blocks from January 1). The week at page_offset is chosen newest first, as in the
        // ranking query.
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Date targetDate = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, page_offset);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                targetDate = new Date();
                targetDate = DBUtil.getDate(ret.getTimestamp("target"));
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingTargetByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingTargetByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return targetDate;

    }

    /**
     * Returns the latest reading_date of the same week that getRankingTargetByWeek selects. Null
     * when page_offset is out of range.
     */
    public Date getRankingTargetMaxByWeek(int page_offset) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select MAX(reading_date) as target from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Date targetDate = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, page_offset);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                targetDate = new Date();
                targetDate = DBUtil.getDate(ret.getTimestamp("target"));
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingTargetByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingTargetByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return targetDate;

    }

    /**
     * Number of distinct weeks that have reads. Valid page_offset values are 0 to count - 1.
     * Returns 0 when blog_reader is empty.
     */
    public int getRankingPageCountByWeek() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Year and week are concatenated only so each group yields one countable row.
        sb.append("select count(A.daycount) as count from ( select TO_CHAR(reading_date,'YYYY') || TO_CHAR(reading_date,'WW') as daycount from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append(") as A ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            ret = smt.executeQuery();

            while (ret.next()) {
                count = ret.getInt("count");
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingPageCountByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingPageCountByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return count;
    }

    public List getVeryHotEntryListByWeek(int member_id, int page_offset, int offset, int limit) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select distinct ");
        sb.append("A.blog_id,");
        sb.append("A.blog_title,");
        sb.append("A.entry_id,");
        sb.append("A.entry_title,");
        sb.append("A.entry_body,");
        sb.append("A.disp_date,");
        sb.append("A.member_id,");
        sb.append("A.group_name,");
        sb.append("A.nic_name,");
        sb.append("A.member_status_id,");
        sb.append("A.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("EN.blog_id,");
        sb.append("EN.blog_title,");
        sb.append("EN.entry_id,");
        sb.append("EN.entry_title,");
        sb.append("EN.entry_body,");
        sb.append("EN.member_id,");
        sb.append("m.group_name,");

        sb.append("m.nic_name,");
        sb.append("m.member_status_id,");
        sb.append("EN.disp_date,");
        sb.append("EN.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("ENTRY.blog_id,");
        sb.append("b.title as blog_title,");
        sb.append("ENTRY.entry_id,");
        sb.append("ENTRY.entry_title,");
        sb.append("ENTRY.entry_body, ");
        sb.append("ENTRY.member_id,");
        sb.append("ENTRY.disp_date,");
        sb.append("ENTRY.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("a.blog_id,");
        sb.append("a.entry_id,");
        sb.append("a.entry_title,");
        sb.append("a.entry_body,");
        sb.append("a.member_id, ");
        sb.append("a.disp_date,");
        sb.append("rank.access_num ");
        sb.append("from entry_master a, ");
        // Adds up three weighted per-entry counts for one week: reads, comments and ratings.
        // Example: 10 reads, 2 comments and 3 ratings give 10 + 2*6 + 3 = 25.
        sb.append("( select unidata.entry_id, sum(unidata.access_num) as access_num from ( "); //閲覧数、コメント数、レート数の和を取得する

        //☆★☆★☆★閲覧数
        //週間ビジネスロジック
        sb.append("select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");


        sb.append("where ");

        // Both year and week must match. Week number alone would also match the same week of other
        // years.
        sb.append("TO_CHAR(b.reading_date,'YYYY') = data.target1 and TO_CHAR(b.reading_date,'WW') = data.target2 "); //週
        // Only reads with entry_flag set are counted.
        sb.append("and b.entry_flag = true ");
        sb.append("group by b.entry_id ");
        // Must stay "union all". A plain union would merge identical (entry_id, count) rows from
        // different sources, and the sum would lose one of them.
        sb.append("union all ");

        //☆★☆★☆★コメント数
        sb.append("select b.entry_id, count(b.create_date) * 6 as access_num from comment_master b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");

        sb.append("where ");

        sb.append("TO_CHAR(b.create_date,'YYYY') = data.target1 and TO_CHAR(b.create_date,'WW') = data.target2 "); //週

        // Only comments with status 1 are counted.
        sb.append("and b.comment_status_id = 1 ");
        sb.append("group by b.entry_id ");
        sb.append("union all ");

        //☆★☆★☆★レート数
        sb.append("select b.entry_id, count(b.rating_date) as access_num from rating_master b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");

        sb.append("where ");

        sb.append("TO_CHAR(b.rating_date,'YYYY') = data.target1 and TO_CHAR(b.rating_date,'WW') = data.target2 "); //週

        sb.append("group by b.entry_id ");
        sb.append(") as unidata ");
        sb.append("group by unidata.entry_id ");
        sb.append(") rank ");
        sb.append("where ");
        sb.append("a.entry_id = rank.entry_id ");
        sb.append("and a.entry_status_id = 1 ");
        sb.append("and a.public_flag = true ");
        sb.append(") ENTRY,blog_master b ");
        sb.append("where ");
        sb.append("ENTRY.blog_id = b.blog_id ");
        sb.append("and b.blog_status_id = 1 ");
        sb.append("and b.public_status_id = 1 ");
        sb.append(") EN,membergroup_name m ");
        sb.append("where EN.member_id = " + "m.member_id ");
        sb.append(") A, blogmember_master B where A.blog_id = " + "B.blog_id ");
        // Same member rule as the rating ranking: -1 rows match every caller.
        sb.append("and B.member_id in (-1, ?) ");

        sb.append("and B.blogmember_status_id <> 3 ");
        sb.append("and B.blog_read = true ");

        sb.append("order by A.access_num desc,A.disp_date desc ");
        sb.append("offset ? limit ? ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Placeholders 1 to 3 are the three week subqueries, in the order read, comment,
            // rating. They all get the same page_offset so every source counts the same week.
            // Indexes 4 to 6 follow the order of "?" in the SQL text.
            smt.setInt(1, page_offset);
            smt.setInt(2, page_offset);
            smt.setInt(3, page_offset);
            smt.setInt(4, member_id);
            smt.setInt(5, offset);
            smt.setInt(6, limit);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getVeryHotEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getVeryHotEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }
}
