package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.PopularEntry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Data access for the weekly rankings and the comment count. Each method opens its own connection
 * from DBUtil and closes it before returning, so no JDBC resource outlives a call.
 */
public class BlogDao {

///////////////////////////////////////////////////////////////////////////////
// 変数とか(ログ
///////////////////////////////////////////////////////////////////////////////
    private static final Category log = Category.getInstance("BlogDao.class");

///////////////////////////////////////////////////////////////////////////////
// メソッドとか(データベースアクセス
///////////////////////////////////////////////////////////////////////////////
    /** 週間アクセス記事ランキング ＆ 注目記事ランク */
    public List getNewPopularEntryListByWeek(int member_id, int page_offset, int offset, int limit)
                        throws Exception {
        // The innermost "data" subquery chooses one year/week pair from blog_reader. It groups
        // read dates by TO_CHAR year and 'WW' week and sorts them newest first. page_offset skips
        // that many pairs, so 0 is the latest week with any read and 1 the one before it. Weeks
        // with no reads are skipped, not counted. If page_offset is past the last week, the query
        // returns no rows and the method returns an empty list.
        String sql=
            "select distinct A.blog_id," +
                   "A.blog_title," +
                   "A.entry_id," +
                   "A.entry_title," +
                   "A.entry_body," +
                   "A.disp_date," +
                   "A.member_id," +
                   "A.group_name," +
                   "A.nic_name," +
                   "A.member_status_id," +
                   "A.access_num " +
            "from( " +
                "select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num " +
                "from( " +
                    "select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                    "from( " +
                        "select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                               "a.disp_date,rank.access_num " +
                        "from entry_master a, " +
                              "( " +
                              "select b.entry_id, count(b.reading_date) as access_num " +
                              "from blog_reader b, " +
                                   "( " +
                                   "select TO_CHAR(reading_date,'YYYY') as target1, " +
                                          "TO_CHAR(reading_date,'WW') as target2 " +
                                   "from blog_reader " +
                                   "group by TO_CHAR(reading_date,'YYYY'), " +
                                            "TO_CHAR(reading_date,'WW') " +
                                   "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                            "TO_CHAR(reading_date,'WW') desc " +
                                   "offset ? " +           // page_offset
                                   "limit 1 " +
                                   ") data " +
                              "where TO_CHAR(b.reading_date,'YYYY') = data.target1 " +
                              "and TO_CHAR(b.reading_date,'WW') = data.target2 " +
                              "and b.entry_flag = true " +
                              "group by b.entry_id " +
                              ") rank " +
                        "where a.entry_id = rank.entry_id " +
                        "and a.entry_status_id = 1 " +
                        "and a.public_flag = true " +
                        ") ENTRY,blog_master b "+
                    "where ENTRY.blog_id = b.blog_id " +
                    "and b.blog_status_id = 1 " +
                    "and b.public_status_id = 1 " +
                    ") EN,membergroup_name m " +
                "where EN.member_id = m.member_id " +
                ") A, blogmember_master B " +
            "where A.blog_id = B.blog_id " +
            "and B.member_id in (-1, ?) " +
            "and B.blogmember_status_id <> 3 " +
            "and B.blog_read = true " +
            "order by A.access_num desc,A.disp_date desc " +
            "offset ? " +       // offset
            "limit ? ";         // limit

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;

        PopularEntry popularEntry = null;

        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);

            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);

            // 実行
            ret = smt.executeQuery();
            // Stays null until the query has run, so a failure before this point surfaces only as
            // the rethrown exception, never as a partial list.
            list = new ArrayList();

            while( ret.next() ) {
                popularEntry = new PopularEntry();

                // getInt returns 0 for SQL NULL. A missing id therefore shows up as 0 rather than
                // null.
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                // Wrapping getString in new String throws NullPointerException when a column is
                // SQL NULL. That aborts the whole call, unlike group_name on line 115, which
                // passes a null through.
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                // access_num is the number of reads the entry had in the chosen week. Reads only
                // count when entry_flag is true.
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getNewPopularEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Resources are closed in reverse order of opening: result set, statement,
                // connection. An exception thrown here replaces any exception already propagating
                // from the try block.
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
                log.warn("BlogDao.getNewPopularEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** 人気記事ランキング */
    public List getHotCommentEntryListByWeek(int member_id,int page_offset,int offset,int limit) throws Exception {
        // The column layout matches getNewPopularEntryListByWeek, so the same mapping fills
        // PopularEntry. access_num here counts comments with comment_status_id 1 created in the
        // chosen week.
        String sql= "select distinct A.blog_id," +
                                    "A.blog_title," +
                                    "A.entry_id," +
                                    "A.entry_title," +
                                    "A.entry_body," +
                                    "A.disp_date," +
                                    "A.member_id," +
                                    "A.group_name," +
                                    "A.nic_name," +
                                    "A.member_status_id," +
                                    "A.access_num " +
                    "from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                            "from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                                         "a.disp_date,rank.access_num " +
                                        "from entry_master a, ( select b.entry_id, count(b.create_date) as access_num " +
                                                                "from comment_master b, " +
                                                                "( select TO_CHAR(reading_date,'YYYY') as target1, " +
                                                                        "TO_CHAR(reading_date,'WW') as target2 " +
                                                                        "from blog_reader " +
                                                                        "group by TO_CHAR(reading_date,'YYYY'), " +
                                                                                "TO_CHAR(reading_date,'WW') " +
                                                                        "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                                                                "TO_CHAR(reading_date,'WW') desc " +
                                                                        "offset ? " +           // page_offset
                                                                        "limit 1 " +
                                                                        ") data " +
                                                                "where TO_CHAR(b.create_date,'YYYY') = data.target1 " +
                                                                "and TO_CHAR(b.create_date,'WW') = data.target2 " +
                                                                "and b.comment_status_id = 1 " +
                                                                "group by b.entry_id " +
                                                            ") rank " +
                                                "where a.entry_id = rank.entry_id " +
                                                "and a.entry_status_id = 1 " +
                                                "and a.public_flag = true " +
                                            ") ENTRY,blog_master b " +
                                    "where ENTRY.blog_id = b.blog_id " +
                                    "and b.blog_status_id = 1 " +
                                    "and b.public_status_id = 1 " +
                                    ") EN,membergroup_name m " +
                            "where EN.member_id = m.member_id ) A, blogmember_master B " +
                    "where A.blog_id = B.blog_id " +
                    "and B.member_id in (-1, ?) " +
                    "and B.blogmember_status_id <> 3 " +
                    "and B.blog_read = true " +
                    "order by A.access_num desc,A.disp_date desc " +
                    "offset ? " +
                    "limit ? ";

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);
            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            // 実行
            ret = smt.executeQuery();
            list = new ArrayList();
            while( ret.next() ) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                // group_name is passed through as is and may be null. The other text columns go
                // through new String and must not be null.
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getHotCommentEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getHotCommentEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** 記事評価ランキング */
    public List getHotRatingEntryListByWeek(int member_id,int page_offset,int offset,int limit) throws Exception {
        // access_num counts rating rows whose rating_date falls in the chosen week. Unlike the
        // other two rankings, no status filter is applied to rating_master.
        String sql= "select distinct A.blog_id," +
                                    "A.blog_title," +
                                    "A.entry_id," +
                                    "A.entry_title," +
                                    "A.entry_body," +
                                    "A.disp_date," +
                                    "A.member_id," +
                                    "A.group_name," +
                                    "A.nic_name," +
                                    "A.member_status_id," +
                                    "A.access_num " +
                    "from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                            "from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                                         "a.disp_date,rank.access_num " +
                                        "from entry_master a, ( select b.entry_id, count(b.rating_date) as access_num " +
                                                                "from rating_master b, " +
                                                                "( select TO_CHAR(reading_date,'YYYY') as target1, " +
                                                                        "TO_CHAR(reading_date,'WW') as target2 " +
                                                                        "from blog_reader " +
                                                                        "group by TO_CHAR(reading_date,'YYYY'), " +
                                                                                "TO_CHAR(reading_date,'WW') " +
                                                                        "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                                                                "TO_CHAR(reading_date,'WW') desc " +
                                                                        "offset ? " +           // page_offset
                                                                        "limit 1 " +
                                                                        ") data " +
                                                                "where TO_CHAR(b.rating_date,'YYYY') = data.target1 " +
                                                                "and TO_CHAR(b.rating_date,'WW') = data.target2 " +
                                                                "group by b.entry_id " +
                                                            ") rank " +
                                                "where a.entry_id = rank.entry_id " +
                                                "and a.entry_status_id = 1 " +
                                                "and a.public_flag = true " +
                                            ") ENTRY,blog_master b " +
                                    "where ENTRY.blog_id = b.blog_id " +
                                    "and b.blog_status_id = 1 " +
                                    "and b.public_status_id = 1 " +
                                    ") EN,membergroup_name m " +
                            "where EN.member_id = m.member_id ) A, blogmember_master B " +
                    "where A.blog_id = B.blog_id " +
                    "and B.member_id in (-1, ?) " +
                    "and B.blogmember_status_id <> 3 " +
                    "and B.blog_read = true " +
                    "order by A.access_num desc,A.disp_date desc " +
                    "offset ? " +
                    "limit ? ";

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);
            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            // 実行
            ret = smt.executeQuery();
            list = new ArrayList();
            while( ret.next() ) {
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
            log.error("BlogDao.getHotRatingEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getHotRatingEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** コメントしたエントリーの件数 */
    public int getMyCommentCount(int memberId) throws Exception {
        /** select文 */
        String sql= "select count(E.blog_id) as count " +
                    "from ( " +
                        "select C.blog_id, C.title, C.entry_id, C.entry_title," +
                               "  C.member_id," +
                               "  max(C.regist_date) as regist_date " +
                        "from ( " +
                            "select BLOG.blog_id, BLOG.title, " +
                                  " A.entry_id, A.entry_title," +
                                  " B.member_id, " +
                                  " B.writer_name, " +
                                  " B.comment, B.disp_num, B.regist_date  " +
                            "from entry_master A, comment_master B, blog_master BLOG " +
                            "where " +
                                     " A.entry_id = B.entry_id" +
                                     " and A.blog_id = BLOG.blog_id" +
                                     " and BLOG.blog_status_id = ? " +
                                     " and BLOG.public_status_id = ? " +
                                     " and A.entry_status_id = ? " +
                                     " and (A.public_flag = ? or A.member_id = ?) " +
                                     " and B.member_id = ? " +
                                     " and B.comment_status_id = ? " +
                          " ) C, blogmember_master D " +
                        "where " +
                            " C.blog_id = D.blog_id" +
                            " and D.member_id in (-1,?) " +
                            " and D.blogmember_status_id <> ? " +
                            " and D.blog_read = ? " +
                        " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id" +
                    " ) E";

        /** DBコネクション */
        Connection con       = null;
        /** ステートメント */
        PreparedStatement smt= null;
        /** リザルトセット */
        ResultSet ret        = null;
        // Stays 0 if no row is read. The outer count query always yields exactly one row, so a
        // member with no matching comments gets 0 from the query itself.
        int count = 0;

        // The inner group by leaves one row per commented entry, because C.member_id is the
        // commenter and is always memberId. The result is the number of distinct entries the
        // member commented on, not the number of comments.
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();

            // Statement取得。
            smt = con.prepareStatement(sql);

            // バインド変数設定
            smt.setInt(1, 1);
            // The status checks and the excluded blogmember status are bound as parameters here,
            // not written into the SQL as in the rankings. Their values must follow the
            // placeholder order in the query.
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            // Together with index 5, an entry counts if it is public or was written by this
            // member, so the member's own non-public entries are included.
            smt.setBoolean(4, true);
            smt.setInt(5, memberId);
            smt.setInt(6, memberId);
            // Index 7 is comment_status_id. Only comments in status 1 are counted.
            smt.setInt(7, 1);
            // Indexes 6 and 8 both take memberId. Index 6 selects the commenter, and index 8 sits
            // in the "in (-1, ?)" blogmember check.
            smt.setInt(8, memberId);
            // Blog memberships with status 3 are excluded, the same rule as the "<> 3" in the
            // ranking queries.
            smt.setInt(9, 3);
            smt.setBoolean(10, Boolean.TRUE);

            // 実行
            ret = smt.executeQuery();

            // The aggregate returns a single row. The loop keeps the last value read, which is
            // that row.
            while( ret.next() ) {
                count = ret.getInt("count");
            }

        } catch (Exception e) {
            log.error("BlogDao.getMyCommentCount : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getMyCommentCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return count;
    }

}
