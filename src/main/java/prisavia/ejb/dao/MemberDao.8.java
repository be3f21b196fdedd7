package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Member;
import prisavia.data.ProfileGroup;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {

    private static final Category log = Category.getInstance("MemberDao.class");

    /**
     * グループ別メンバー件数一覧を取得する（最大件数付き）
     * @return profileGroupList ArrayList
     */
    public List getProfileGroup() throws Exception {
        // The single-row subquery MAX is cross-joined onto every group row of A, so each row
        // carries the largest group count as well as its own. For example, groups with counts 3, 7
        // and 5 come back as three rows that all have maxcount 7. A and B must keep identical
        // filters, or maxcount can differ from the largest count in the list. If no member
        // matches, A is empty and the method returns an empty list.
        String strSQL =
            "select A.group_id, A.group_name, A.count, MAX.maxcount " +
            "from " +
            "( " +
                "select count(member_id) as count, group_id, group_name " +
                "from membergroup_name " +
                "where member_status_id = 2" +
                " and member_id <> -1" +
                " and group_id is not null " +
                "group by group_id,group_name " +
            ") as A, " +
            "( " +
                "select max(B.count) as maxcount " +
                "from ( " +
                    "select count(member_id) as count, group_id, group_name " +
                    "from membergroup_name " +
                    "where member_status_id = 2" +
                    " and group_id is not null" +
                    " and member_id <> -1" +
                    " group by group_id,group_name " +
                ") as B " +
            ") as MAX " +
            "order by A.group_name";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        ProfileGroup p = null;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            rs = smt.executeQuery();
            // ResultSetから値を取り出す
            list = new ArrayList();
            // The rows keep the group_name order set by the SQL. The first getInt for group_id
            // turns a SQL NULL into 0, but the query already excludes null group ids.
            while (rs.next()) {
                p = new ProfileGroup();
                p.setCount(new Integer(rs.getInt("count")));
                p.setGroupId(new Integer(rs.getInt("group_id")));
                p.setGroupName(rs.getString("group_name"));
                p.setCount(new Integer(rs.getInt("count")));
                p.setMaxCount(new Integer(rs.getInt("maxcount")));
                list.add(p);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
            try {
                if (rs != null) {
                    rs.close();
                }
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("MemberDao.getProfileGroup : Fail to clean up connection.", e);
            }
        }
        // On a normal return the list is never null; any failure in the query is rethrown before
        // this point.
        return list;
    }

    /**
     * 性別別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberBySexCount(int key) throws Exception {
        // The count is taken over the joined rows, so a member with several membergroup_name rows
        // is counted once per row. Rows with member_id -1 are excluded.
        String strSQL =
            "select count(A.member_id) as count " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.sex = ? and A.sex_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        // An aggregate query always returns one row, so this 0 is only a default.
        int count = 0;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            smt.setInt(1, key);
            ret = smt.executeQuery();
            // ResultSetから値を取り出す
            if (ret.next()) {
                count = ret.getInt("count");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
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
                log.warn("MemberDao.getProfileMemberBySexCount : Fail to clean up connection", e);
                // Unlike the list methods, a failure while closing is rethrown here after logging.
                // Because it is thrown from finally, it replaces any exception already thrown by
                // the query.
                throw e;
            }
        }
        return count;
    }

    /**
     * 性別別メンバーを取得する
     * @return memberList ArrayList
     */
    public List getProfileMemberBySex(int key, int offset, int limit) throws Exception {
        // B.group_id and A.group_id both appear under the name group_id. JDBC lookup by column
        // name returns the first match, so the value read below comes from membergroup_name.
        // Ordering by member_id keeps pages stable between calls.
        String strSQL =
            "select B.group_id,B.group_name," +
            "A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, " +
            "A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, " +
            "A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, " +
            "A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, " +
            "A.blood_type, A.blood_type_pub_flag " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.sex = ? and A.sex_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 " +
            "order by A.member_id OFFSET ? LIMIT ? ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            smt.setInt(1, key);
            // The parameter order follows the SQL: OFFSET, then LIMIT. For example, offset 20 and
            // limit 10 returns rows 21 to 30 in member_id order.
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            // ResultSetから値を取り出す
            list = new ArrayList();
            while (rs.next()) {
                member = new Member();
                member.setMemberId(new Integer(rs.getInt("member_id")));
                member.setAccount(rs.getString("account"));
                member.setPassword(rs.getString("password"));
                member.setTmpPassword(rs.getString("tmp_password"));
                member.setPcEmail(rs.getString("pc_email"));
                member.setChangePcEmail(rs.getString("change_pc_email"));
                member.setMbEmail(rs.getString("mb_email"));
                member.setChangeMbEmail(rs.getString("change_mb_email"));
                member.setGroupName(rs.getString("group_name"));
                // This reads the first group_id column, which is B.group_id from membergroup_name.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                // getInt and getBoolean return 0 and false for SQL NULL, so missing values become
                // 0 or false rather than null.
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A NULL or 0 birth year leaves birthYear unset instead of storing "0".
                if (rs.getInt("birth_year") > 0) {
                    member.setBirthYear(String.valueOf(rs.getInt("birth_year")));
                }
                member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
                member.setBirthMonth(new Integer(rs.getInt("birth_month")));
                member.setBirthMonthPubFlag(rs.getBoolean("birth_month_pub_flag"));
                member.setBloodType(new Integer(rs.getInt("blood_type")));
                member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
                member.setIntro(rs.getString("intro"));
                member.setIntroPictureSize(new Integer(rs.getInt("intro_picture_size")));
                member.setExitReason(rs.getString("exit_reason"));
                member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
                // Timestamps are passed through DBUtil.getTimestamp before being stored on the
                // member.
                member.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
                member.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                member.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                list.add(member);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
            try {
                if (rs != null) {
                    rs.close();
                }
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                // Only logged here, so a cleanup failure does not hide the page that was already
                // read.
                log.warn("MemberDao.getProfileMemberBySex : Fail to clean up connection.", e);
            }
        }
        return list;
    }

    /**
     * 血液型別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberByBloodTypeCount(int key) throws Exception {
        String strSQL =
            "select count(A.member_id) as count " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.blood_type = ? and A.blood_type_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            smt.setInt(1, key);
            ret = smt.executeQuery();
            // ResultSetから値を取り出す
            if (ret.next()) {
                count = ret.getInt("count");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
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
                log.warn("MemberDao.getProfileMemberByBloodTypeCount : Fail to clean up connection", e);
                // A close failure is rethrown after logging. It replaces any earlier exception
                // from the query.
                throw e;
            }
        }
        return count;
    }

    /**
     * 血液型別メンバーを取得する
     * @return memberList ArrayList
     */
    public List getProfileMemberByBloodType(int key, int offset, int limit) throws Exception {
        String strSQL =
            "select B.group_id,B.group_name," +
            "A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, " +
            "A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, " +
            "A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, " +
            "A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, " +
            "A.blood_type, A.blood_type_pub_flag " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.blood_type = ? and A.blood_type_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 " +
            "order by A.member_id OFFSET ? LIMIT ? ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            smt.setInt(1, key);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            // ResultSetから値を取り出す
            list = new ArrayList();
            while (rs.next()) {
                member = new Member();
                member.setMemberId(new Integer(rs.getInt("member_id")));
                member.setAccount(rs.getString("account"));
                member.setPassword(rs.getString("password"));
                member.setTmpPassword(rs.getString("tmp_password"));
                member.setPcEmail(rs.getString("pc_email"));
                member.setChangePcEmail(rs.getString("change_pc_email"));
                member.setMbEmail(rs.getString("mb_email"));
                member.setChangeMbEmail(rs.getString("change_mb_email"));
                member.setGroupName(rs.getString("group_name"));
                // This reads the first group_id column, which is B.group_id from membergroup_name.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A NULL or 0 birth year leaves birthYear unset.
                if (rs.getInt("birth_year") > 0) {
                    member.setBirthYear(String.valueOf(rs.getInt("birth_year")));
                }
                member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
                member.setBirthMonth(new Integer(rs.getInt("birth_month")));
                member.setBirthMonthPubFlag(rs.getBoolean("birth_month_pub_flag"));
                member.setBloodType(new Integer(rs.getInt("blood_type")));
                member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
                member.setIntro(rs.getString("intro"));
                member.setIntroPictureSize(new Integer(rs.getInt("intro_picture_size")));
                member.setExitReason(rs.getString("exit_reason"));
                member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
                member.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
                member.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                member.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                list.add(member);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
            try {
                if (rs != null) {
                    rs.close();
                }
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByBloodType : Fail to clean up connection.", e);
            }
        }
        return list;
    }

    /**
     * 誕生月別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberByBirthMonthCount(int key) throws Exception {
        String strSQL =
            "select count(A.member_id) as count " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.birth_month = ? and A.birth_month_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            smt.setInt(1, key);
            ret = smt.executeQuery();
            // ResultSetから値を取り出す
            if (ret.next()) {
                count = ret.getInt("count");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // DBコネクション切断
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
                log.warn("MemberDao.getProfileMemberByBirthMonthCount : Fail to clean up connection", e);
                // A close failure is rethrown after logging. It replaces any earlier exception
                // from the query.
                throw e;
            }
        }
        return count;
    }

}
