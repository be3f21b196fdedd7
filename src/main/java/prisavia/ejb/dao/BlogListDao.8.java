package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.PrisaviaCalendar;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Read-only queries over the blog entry tables. Each method opens its own connection from DBUtil
 * and closes it before returning. None of them keeps state between calls.
 */
public class BlogListDao {

    /**
     * ログ使用宣言
     */
    private static final Category log = Category.getInstance("BlogListDao.class");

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

}
