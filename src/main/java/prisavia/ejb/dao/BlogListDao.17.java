package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.Member;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

    private static final Category log = Category .getInstance("BlogListDao.class");


    /**
     * パーソナルマイブログ用評価済みエントリー一覧RSS用（取得件数指定）
     *
     * @param member_id - メンバーID
     * @param offset - 取得開始位置
     * @param limit - 取得件数
     * @return List<Entry>
     * @throws Exception
     */
    public List getRatingEntryRSSList(int member_id, int offset, int limit) throws Exception {
        StringBuffer buff = new StringBuffer();
        // The distinct is needed because the joins can yield the same entry more than once.
        buff.append("select distinct RATE_ENTRY.blog_id, RATE_ENTRY.title, ");
        buff.append("RATE_ENTRY.entry_id, RATE_ENTRY.entry_title, RATE_ENTRY.entry_body, ");
        buff.append("RATE_ENTRY.access_num, RATE_ENTRY.rating_num, ");
        buff.append("RATE_ENTRY.disp_date, RATE_ENTRY.member_id, "); //get blog author id
        buff.append("RATE_ENTRY.nic_name, RATE_ENTRY.blog_read, "); //get blog author nic_name
        buff.append("MEMBER.group_name, MEMBER.member_status_id "); //get blog author group_name
        buff.append("from ( select C.blog_id, C.title, ");
        buff.append("C.entry_id, C.entry_title, C.entry_body, ");
        buff.append("C.access_num, C.rating_num, ");
        buff.append("C.disp_date, C.member_id, ");
        buff.append("C.nic_name, C.member_status_id, ");
        buff.append("D.blog_read ");
        buff.append("from ( select BLOG.blog_id, BLOG.title, ");
        buff.append("A.entry_id, A.entry_title, A.entry_body, ");
        buff.append("A.access_num, A.rating_num, ");
        buff.append("A.disp_date, A.member_id, ");
        buff.append("MEMBER.nic_name, MEMBER.member_status_id ");
        buff.append("from entry_master A, ");
        buff.append("blog_master BLOG, ");
        buff.append("member_master MEMBER " );
        buff.append("where A.blog_id = BLOG.blog_id ");
        // Blog and entry status and visibility values of 1 keep only active, public blogs and
        // entries. The same literal values recur across this class, so any change to their meaning
        // has to be made everywhere.
        buff.append("and BLOG.blog_status_id = 1 ");
        buff.append("and BLOG.public_status_id = 1 ");
        buff.append("and A.entry_status_id = 1 ");
        buff.append("and A.public_flag = true ");
        // Only entries with a nonzero rating_num are listed, which is what makes this the
        // rated-entry list.
        buff.append("and A.rating_num <> 0 ");
        buff.append("and A.member_id = MEMBER.member_id ");
        buff.append(") C, blogmember_master D ");//permission flag
        buff.append("where C.blog_id = D.blog_id ");
        // The blogmember_master join supplies blog_read, and only rows where reading is enabled
        // and the membership status is not 3 pass. The first placeholder binds the member_id
        // argument.
        buff.append("and D.member_id in (-1,?) ");
        buff.append("and D.blogmember_status_id <> 3 "); // 3 - BLACK
        buff.append("and D.blog_read = true ");
        // The outer join against membergroup_name adds group_name for the entry author. An author
        // with no row there drops out of the result entirely.
        buff.append("and D.member_id = -1 ) RATE_ENTRY, membergroup_name MEMBER ");
        buff.append("where RATE_ENTRY.member_id = MEMBER.member_id ");
        // Rows come back newest first by disp_date. The offset and limit bind as parameters 2 and
        // 3, after the member id at parameter 1, so reordering the placeholders means reordering
        // the setInt calls below.
        buff.append("order by RATE_ENTRY.disp_date desc offset ? limit ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Entry entry = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, member_id);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            ret = smt.executeQuery();
            list = new ArrayList();
            while (ret.next()) {
                entry = new Entry();
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setBlogTitle(ret.getString("title"));
                entry.setEntryId((new Integer(ret.getInt("entry_id"))));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                // DBUtil.getDate converts the JDBC timestamp into the Entry's date type.
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setNicName(ret.getString("nic_name"));
                entry.setGroupName(ret.getString("group_name"));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                // getBoolean yields false for a SQL NULL, so a missing flag reads as no read
                // permission.
                entry.setBlogRead(ret.getBoolean("blog_read"));
                list.add(entry);
            }

        } catch (Exception e) {
            log.error("BlogDao.getRatingEntryRSSList : Exception ", e);
            throw e;
        } finally {
            // Resources close in reverse order of opening. A close failure is logged and rethrown,
            // and it replaces any exception already thrown from the try block.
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
                log.warn("BlogDao.getRatingEntryRSSList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * イベントメンバーのIDを取得する
     *
     * @param entryId - エントリーID
     * @return　String[] - 招待されたメンバー一覧ID
     * @throws Exception 例外
     */
    public String[] getEventMemberIdArray(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select distinct ");
        buff.append("C.member_id ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        buff.append("member_master C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        // This filter must stay identical to the one in getEventMemberCount. Otherwise the row
        // count no longer matches the array size.
        buff.append("and C.member_status_id = 2 "); // 2:CONF
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        // The count runs on its own connection before this query opens. For example, a count of 3
        // allocates new String[3], which the loop below then fills at indexes 0 to 2.
        int eventMemberNum = this.getEventMemberCount(entryId);
        String[] eventMemberId = new String[eventMemberNum];
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            while (ret.next()) {
                // Member ids are read as strings, although the column is bound as an int elsewhere
                // in this class.
                eventMemberId[count] = ret.getString("member_id");
                count++;
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberIdArray : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberIdArray : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberId;
    }


    /**
     * イベントメンバー一覧を取得する
     *
     * @param entryId - エントリーID
     * @return　List<Member> - 招待されたメンバー一覧
     * @throws Exception 例外
     */
    public List getEventMemberListByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select distinct ");
        buff.append("C.member_id, ");
        buff.append("C.nic_name, ");
        buff.append("C.group_id, ");
        buff.append("C.group_name ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        // membergroup_name supplies the group columns. A member without a row in it is left out.
        buff.append("membergroup_name C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        List eventMemberIdList = new ArrayList();
        Member m = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            while (ret.next()) {
                m = new Member();
                m.setMemberId(new Integer(ret.getInt("member_id")));
                m.setNicName(ret.getString("nic_name"));
                m.setGroupId(new Integer(ret.getInt("group_id")));
                m.setGroupName(ret.getString("group_name"));
                eventMemberIdList.add(m);
                // count is incremented here but never returned; the list size already gives the
                // same number.
                count++;
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberListByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberListByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberIdList;
    }


    /**
     * イベントメンバー数を取得する
     * ※プライベートメソッド
     *
     * @param entryId - エントリーID
     * @return int - イベントメンバー数
     * @throws Exception 例外
     */
    private int getEventMemberCount(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select ");
        buff.append("count(distinct C.member_id) ");
        buff.append("from ");
        buff.append("event_master A, ");
        buff.append("event_member_master B, ");
        buff.append("member_master C ");
        buff.append("where ");
        buff.append("A.event_id = B.event_id ");
        buff.append("and B.member_id = C.member_id ");
        buff.append("and C.member_status_id = 2 ");
        buff.append("and A.event_status_id = 1 ");
        buff.append("and B.event_member_status_id = 1 "); // 1:OPEN
        buff.append("and A.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int eventMemberNum = 0;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            // count always yields exactly one row, so 0 stays only if the query itself returns
            // nothing.
            if (ret.next()) {
                eventMemberNum = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventMemberCount : Exception ", e);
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
                log.warn("BlogListDao.getEventMemberCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventMemberNum;
    }


    /**
     * エントリーIDによるイベント取得
     *
     * @param entryId - エントリーID
     * @return　Event - イベント
     * @throws Exception 例外
     */
    public Event getEventByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        // create_date and update_date are selected but not copied into the Event.
        buff.append("select ");
        buff.append("event_id, ");
        buff.append("event_title, ");
        buff.append("event_schedule, ");
        buff.append("event_body, ");
        buff.append("event_status_id, ");
        buff.append("create_date, ");
        buff.append("update_date, ");
        buff.append("entry_id ");
        buff.append("from event_master ");
        buff.append("where entry_id = ? ");
        buff.append("and event_status_id = 1 ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Event event = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            if (ret.next()) {
                event = new Event();
                event.setEventId(new Integer(ret.getInt("event_id")));
                event.setEventTitle(ret.getString("event_title"));
                event.setEventSchedule(ret.getString("event_schedule"));
                event.setEventBody(ret.getString("event_body"));
                event.setEventStatusId(new Integer(ret.getInt("event_status_id")));
                event.setEntryId(new Integer(ret.getInt("entry_id")));
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return event;
    }


    /**
     * イベント取得
     *
     * @param eventId - イベントID
     * @return　Event - イベント
     * @throws Exception 例外
     */
    public Event getEvent(int eventId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select ");
        buff.append("event_id, ");
        buff.append("event_title, ");
        buff.append("event_schedule, ");
        buff.append("event_body, ");
        buff.append("event_status_id, ");
        buff.append("create_date, ");
        buff.append("update_date, ");
        buff.append("entry_id ");
        buff.append("from event_master ");
        buff.append("where event_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Event event = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventId);
            ret = smt.executeQuery();

            if (ret.next()) {
                event = new Event();
                event.setEventId(new Integer(ret.getInt("event_id")));
                event.setEventTitle(ret.getString("event_title"));
                event.setEventSchedule(ret.getString("event_schedule"));
                event.setEventBody(ret.getString("event_body"));
                event.setEventStatusId(new Integer(ret.getInt("event_status_id")));
                event.setEntryId(new Integer(ret.getInt("entry_id")));
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEvent : Exception ", e);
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
                log.warn("BlogListDao.getEvent : Fail to clean up connection.", e);
                throw e;
            }
        }
        return event;
    }


    /**
     * イベントIDによるイベント候補日を取得
     *
     * @param eventId - イベントID
     * @return　List<EventDate> - イベント候補日一覧
     * @throws Exception 例外
     */
    public List getEventDateList(int eventId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select event_date_id, ");
        buff.append("event_date_title, ");
        buff.append("event_date_status_id, ");
        buff.append("event_id ");
        buff.append("from event_date_master ");
        buff.append("where event_id = ? ");
        buff.append("and event_date_status_id = 1 ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventId);
            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
                list.add(eventdate);
            }

        } catch (Exception e) {
            log.error("BlogListDao.getEventDateList : Exception ", e);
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
                log.warn("BlogListDao.getEventDateList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * エントリーIDによるイベント候補日を取得
     *
     * @param entryId - エントリーID
     * @return　List<EventDate> - イベント候補日一覧
     * @throws Exception 例外
     */
    public List getEventDateListByEntryId(int entryId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select A.event_date_id, ");
        buff.append("A.event_date_title, ");
        buff.append("A.event_date_status_id, ");
        buff.append("A.event_id ");
        buff.append("from event_date_master A, ");
        buff.append("event_master B ");
        buff.append("where A.event_id = B.event_id ");
        buff.append("and A.event_date_status_id = 1 ");
        buff.append("and B.event_status_id = 1 ");
        buff.append("and B.entry_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, entryId);
            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
                list.add(eventdate);
            }
        } catch (Exception e) {
            log.error("BlogListDao.getEventDateListByEntryId : Exception ", e);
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
                log.warn("BlogListDao.getEventDateListByEntryId : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


    /**
     * イベント候補日IDによるイベント候補日を取得
     *
     * @param eventdateId - イベント候補日ID
     * @return　EventDate - イベント候補日
     * @throws Exception 例外
     */
    public EventDate getEventDate(int eventdateId) throws Exception {
        StringBuffer buff = new StringBuffer();
        buff.append("select event_date_id, ");
        buff.append("event_date_title, ");
        buff.append("event_date_status_id, ");
        buff.append("event_id ");
        buff.append("from event_date_master ");
        buff.append("where event_date_id = ? ");
        String sql = buff.toString();

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        EventDate eventdate = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, eventdateId);
            ret = smt.executeQuery();

            // Each row replaces the previous object, so if more than one row came back the last
            // would be returned.
            while (ret.next()) {
                eventdate = new EventDate();
                eventdate.setEventDateId(new Integer(ret.getInt("event_date_id")));
                eventdate.setEventDateTitle(ret.getString("event_date_title"));
                eventdate.setEventDateStatusId(new Integer(ret.getInt("event_date_status_id")));
                eventdate.setEventId(new Integer(ret.getInt("event_id")));
            }

        } catch (Exception e) {
            log.error("BlogListDao.getEventDate : Exception ", e);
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
                log.warn("BlogListDao.getEventDate : Fail to clean up connection.", e);
                throw e;
            }
        }
        return eventdate;
    }
}
