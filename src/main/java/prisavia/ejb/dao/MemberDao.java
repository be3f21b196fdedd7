package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import prisavia.data.Member;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {
    static private final Category log = Category.getInstance("MemberDao.class");

    public int addMember(Member member) throws Exception {
        String sql =
                "INSERT INTO MEMBER_MASTER("
                + " member_id,"
                + " account,"
                + " password,"
                + " pc_email,"
                + " change_pc_email,"
                + " mb_email,"
                + " change_mb_email,"
                + " group_id,"
                + " nic_name,"
                + " blogreader_accept_flag,"
                + " blogregist_accept_flag,"
                + " sex,"
                + " sex_pub_flag,"
                + " pref,"
                + " pref_pub_flag,"
                + " birth_year,"
                + " birth_year_pub_flag,"
                + " birth_month,"
                + " birth_month_pub_flag,"
                + " blood_type,"
                + " blood_type_pub_flag,"
                + " member_status_id,"
                + " create_date,"
                + " regist_date"
                + ")"
                + "VALUES( "
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?, current_timestamp,?"
                + ")";

        log.debug("account: "+member.getAccount());
        log.debug("passwd : ********");
        log.debug("pc_mail: "+member.getPcEmail());
        log.debug("mb_mail: "+member.getMbEmail());
        log.debug("change_pc_email : "+member.getChangePcEmail());
        log.debug("change_mb_email : "+member.getChangeMbEmail());
        log.debug("groupId: "+member.getGroupId());
        log.debug("nicname: "+member.getNicName());
        log.debug("blogReaderAcceptFlag: "+member.getBlogReaderAcceptFlag());
        log.debug("blogRegistAcceptFlag: "+member.getBlogRegistAcceptFlag());
        log.debug("sex    : "+member.getSex());
        log.debug("sex_pub: "+member.getSexPubFlag());
        log.debug("pref   : "+member.getPref());
        log.debug("prefpub: "+member.getPrefPubFlag());
        log.debug("year   : "+member.getBirthYear());
        log.debug("yearpub: "+member.getBirthYearPubFlag());
        log.debug("status : "+member.getMemberStatusId());

        Connection con  = null;
        PreparedStatement smt = null;
        // The id is taken before a connection is opened, so the row is inserted on a separate
        // connection from the one getNextMemberId uses; the caller gets this id back even though
        // the insert itself does not generate it.
        int nextID = getNextMemberId();

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            int index = 1;
            // Parameter order must match the column list exactly: index starts at 1 and every
            // branch below advances it once, so a new column needs both a list entry and one bind
            // here. The insert binds 23 placeholders; create_date is filled by the database with
            // current_timestamp.
            smt.setInt(index++,     nextID);
            smt.setString(index++,  member.getAccount());
            smt.setString(index++,  member.getPassword());
            if (member.getPcEmail() != null) smt.setString(index++, member.getPcEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            if (member.getChangePcEmail() != null) smt.setString(index++, member.getChangePcEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            if (member.getMbEmail() != null) smt.setString(index++, member.getMbEmail());
            else smt.setNull(index++, Types.VARCHAR);
            if (member.getChangeMbEmail() != null) smt.setString(index++, member.getChangeMbEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            if (member.getGroupId() != null) smt.setInt(index++, member.getGroupId().intValue());
            else smt.setNull(index++, Types.INTEGER);

            smt.setString(index++,  member.getNicName());
            // These two flags are not null-checked, unlike the optional fields around them, so a
            // Member without them set fails with a NullPointerException before the insert runs.
            smt.setBoolean(index++, member.getBlogReaderAcceptFlag().booleanValue());
            smt.setBoolean(index++, member.getBlogRegistAcceptFlag().booleanValue());

            if (member.getSex() != null) smt.setInt(index++, member.getSex().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getSexPubFlag() != null) smt.setBoolean(index++, member.getSexPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            if (member.getPref() != null) smt.setString(index++, member.getPref());
            else smt.setNull(index++, Types.VARCHAR);
            if (member.getPrefPubFlag() != null) smt.setBoolean(index++, member.getPrefPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);

            // An empty birth year string is stored as NULL rather than parsed; a non-numeric value
            // throws NumberFormatException from parseInt and nothing is inserted. For example
            // "1985" binds 1985, while "" and null both bind NULL.
            if ( (member.getBirthYear() != null)
                 && (member.getBirthYear().length() > 0) ) {
                smt.setInt(index++, Integer.parseInt(member.getBirthYear()));
            }
            else {
                smt.setNull(index++, Types.INTEGER);
            }
            if (member.getBirthYearPubFlag() != null) smt.setBoolean(index++, member.getBirthYearPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            if (member.getBirthMonth() != null) smt.setInt(index++, member.getBirthMonth().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getBirthMonthPubFlag() != null) smt.setBoolean(index++, member.getBirthMonthPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            if (member.getBloodType() != null) smt.setInt(index++, member.getBloodType().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getBloodTypePubFlag() != null) smt.setBoolean(index++, member.getBloodTypePubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);

            // getMemberStatusId is bound with setInt, so a null status cannot be stored here.
            smt.setInt(index++, member.getMemberStatusId());
            if (member.getRegistDate() != null) smt.setTimestamp(index++, DBUtil.getTimestamp(member.getRegistDate()));
            else smt.setNull(index++, Types.TIMESTAMP);

            smt.executeUpdate();

        } catch (Exception e) {
            throw e;
        }
        finally {
            // Statement is closed before its connection; close failures are only logged so that
            // they do not hide the result of the insert.
            try {
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.addMember : Fail to clean up connection." , e);
            }
        }
        return nextID;
    }

    public void updateMember(Member member) throws Exception {
        String sql =
                "UPDATE MEMBER_MASTER SET"
                + " account = ?,"
                + " password = ?,"
                + " tmp_password = ?,"
                + " pc_email = ?,"
                + " change_pc_email = ?,"
                + " mb_email = ?,"
                + " change_mb_email = ?,"
                + " group_id = ?,"
                + " nic_name = ?,"
                + " blogreader_accept_flag = ?,"
                + " blogregist_accept_flag = ?,"
                + " sex = ?,"
                + " sex_pub_flag = ?,"
                + " pref = ?,"
                + " pref_pub_flag = ?,"
                + " birth_year = ?,"
                + " birth_year_pub_flag = ?,"
                + " birth_month = ?,"
                + " birth_month_pub_flag = ?,"
                + " blood_type = ?,"
                + " blood_type_pub_flag = ?,"
                + " intro = ?,"
                + " intro_picture_size = ?,"
                + " exit_reason = ?,"
                + " member_status_id = ?,"
                + " regist_date = ?,"
                + " update_date = ?"
                + " WHERE member_id = ? ";
        log.debug("acocunt: "+member.getAccount());
        log.debug("passwd : ********");
        log.debug("tmppass: ********");
        log.debug("pc_mail: "+member.getPcEmail());
        log.debug("cpcmail: "+member.getChangePcEmail());
        log.debug("mb_mail: "+member.getMbEmail());
        log.debug("cmbmail: "+member.getChangeMbEmail());
        log.debug("groupId: "+member.getGroupId());
        log.debug("nicname: "+member.getNicName());
        log.debug("blogReaderAcceptFlag: "+member.getBlogReaderAcceptFlag());
        log.debug("blogRegistAcceptFlag: "+member.getBlogRegistAcceptFlag());
        log.debug("sex    : "+member.getSex());
        log.debug("sex_pub: "+member.getSexPubFlag());
        log.debug("pref   : "+member.getPref());
        log.debug("prefpub: "+member.getPrefPubFlag());
        log.debug("year   : "+member.getBirthYear());
        log.debug("yearpub: "+member.getBirthYearPubFlag());
        log.debug("intro  : "+member.getIntro());
        log.debug("introps: "+member.getIntroPictureSize());
        log.debug("exitReason: "+member.getExitReason());
        log.debug("status : "+member.getMemberStatusId());
        log.debug("regist : "+member.getRegistDate());
        log.debug("update : "+member.getUpdateDate());
        log.debug("member : " + member.getMemberId());

        Connection con  = null;
        PreparedStatement smt = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            int index = 1;
            smt.setString(index++,  member.getAccount());
            smt.setString(index++,  member.getPassword());
            smt.setString(index++,  member.getTmpPassword());
            // String columns passed as null are bound through setString, which most drivers store
            // as NULL.
            smt.setString(index++,  member.getPcEmail());
            smt.setString(index++,  member.getChangePcEmail());
            smt.setString(index++,  member.getMbEmail());
            smt.setString(index++,  member.getChangeMbEmail());
            // A group id of 0 is written as NULL. getMember and getAllMember read a NULL group_id
            // back as 0 through getInt, so this keeps a read-then-update round trip from storing 0
            // in place of NULL.
            if( (member.getGroupId() != null) && (member.getGroupId().intValue() != 0)) {
                smt.setInt(index++,  member.getGroupId().intValue());
            }
            else {
                smt.setNull(index++, Types.INTEGER);
            }
            smt.setString(index++,  member.getNicName());
            smt.setBoolean(index++, member.getBlogReaderAcceptFlag().booleanValue());
            smt.setBoolean(index++, member.getBlogRegistAcceptFlag().booleanValue());
            // Unlike addMember, the optional profile fields from here on are not null-checked, so
            // updateMember expects a fully populated Member, typically one loaded by getMember or
            // getAllMember.
            smt.setInt(index++, member.getSex().intValue());
            smt.setBoolean(index++, member.getSexPubFlag().booleanValue());
            smt.setString(index++, member.getPref());
            smt.setBoolean(index++, member.getPrefPubFlag().booleanValue());
            if ( (member.getBirthYear() != null)
                 && (member.getBirthYear().length() > 0) ) {
                smt.setInt(index++, Integer.parseInt(member.getBirthYear()));
            }
            else smt.setNull(index++, Types.INTEGER);

            smt.setBoolean(index++, member.getBirthYearPubFlag().booleanValue());
            smt.setInt(index++, member.getBirthMonth().intValue());
            smt.setBoolean(index++, member.getBirthMonthPubFlag().booleanValue());
            smt.setInt(index++, member.getBloodType().intValue());
            smt.setBoolean(index++, member.getBloodTypePubFlag().booleanValue());
            smt.setString(index++,  member.getIntro());
            smt.setInt(index++, member.getIntroPictureSize().intValue());
            smt.setString(index++,  member.getExitReason());
            smt.setInt(index++, member.getMemberStatusId());
            // Every column in the row is overwritten, including regist_date and update_date, so
            // the caller must carry over any value it does not mean to change.
            smt.setTimestamp(index++, DBUtil.getTimestamp(member.getRegistDate()));
            smt.setTimestamp(index++, DBUtil.getTimestamp(member.getUpdateDate()));
            // The member id is the last placeholder because it belongs to the WHERE clause after
            // the 27 SET columns.
            smt.setInt(index++, member.getMemberId());

            smt.executeUpdate();

        } catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.updateMember : Fail to clean up connection." , e);
            }
        }
    }

    /**
     * Changes only the status and account columns and stamps update_date with the database clock;
     * a memberId that matches no row updates nothing without any error.
     */
    public void updateMemberStatus(int memberId, int memberStatusId,
                                   String account) throws Exception {
        String sql = "UPDATE MEMBER_MASTER SET"
                + " member_status_id = ?,"
                + " account = ?,"
                + " update_date = current_timestamp"
                + " WHERE member_id = ?";

        Connection con  = null;
        PreparedStatement smt = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1,   memberStatusId);
            smt.setString(2, account);
            smt.setInt(3,   memberId);
            smt.executeUpdate();
        } catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.updateMemberStatus : Fail to clean up connection." , e);
                // Unlike the other methods, a cleanup failure here is rethrown after logging, so a
                // failed close surfaces to the caller even when the update succeeded.
                throw e;
            }
        }
    }

    /**
     * Returns null when no row matches, when the member's status id is outside 1 to 4, or when the
     * member has no row in membergroup_name, because of the inner join.
     */
    public Member getMember(int memberId) throws Exception {
        String sql =
                "SELECT "
                + "m.member_id,"
                + " m.account,"
                + " m.password,"
                + " m.tmp_password,"
                + " m.pc_email,"
                + " m.change_pc_email,"
                + " m.mb_email,"
                + " m.change_mb_email,"
                + " mn.group_name,"
                + " m.group_id,"
                + " m.nic_name,"
                + " m.blogreader_accept_flag,"
                + " m.blogregist_accept_flag,"
                + " m.sex,"
                + " m.sex_pub_flag,"
                + " m.pref,"
                + " m.pref_pub_flag,"
                + " m.birth_year,"
                + " m.birth_year_pub_flag,"
                + " m.birth_month,"
                + " m.birth_month_pub_flag,"
                + " m.blood_type,"
                + " m.blood_type_pub_flag,"
                + " m.intro,"
                + " m.intro_picture_size,"
                + " m.exit_reason,"
                + " m.member_status_id,"
                + " m.create_date,"
                + " m.regist_date,"
                + " m.update_date"
                + " FROM MEMBER_MASTER m, membergroup_name mn"
                + " WHERE m.member_id = ? AND m.member_id = mn.member_id"
                + " AND m.member_status_id in (?,?,?,?) ";

        Connection con  = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        Member member = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, memberId);
            // only members whose status id is 1 to 4
            smt.setInt(2, 1);
            smt.setInt(3, 2);
            smt.setInt(4, 3);
            smt.setInt(5, 4);
            rs = smt.executeQuery();

            if (rs.next()) {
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
                // getInt returns 0 for a NULL column, so a member with no group comes back with
                // group id 0, not null.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A NULL or 0 birth year leaves the field unset, which updateMember and addMember
                // then write back as NULL.
                if (rs.getInt("birth_year") > 0) {
                    member.setBirthYear(String.valueOf(rs.getInt("birth_year")));
                }
                member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
                // NULL birth month, blood type and sex come back as 0, not null, so they cannot be
                // told apart from a stored 0.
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
            }
        } catch (Exception e) {
            throw e;
        }
        finally {
            // Resources are closed in reverse order of opening: result set, statement, then
            // connection.
            try {
                if (rs!=null) rs.close();
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getMember : Fail to clean up connection", e);
            }
        }
        return member;
    }

    /**
     * Same mapping as getMember but with no status filter and no join, so it also finds members in
     * any status and without a group name; group name is never set here.
     */
    public Member getAllMember(int memberId) throws Exception {
        String sql =
                "SELECT"
                + " member_id,"
                + " account,"
                + " password,"
                + " tmp_password,"
                + " pc_email,"
                + " change_pc_email,"
                + " mb_email,"
                + " change_mb_email,"
                + " group_id,"
                + " nic_name,"
                + " blogreader_accept_flag,"
                + " blogregist_accept_flag,"
                + " sex,"
                + " sex_pub_flag,"
                + " pref,"
                + " pref_pub_flag,"
                + " birth_year,"
                + " birth_year_pub_flag,"
                + " birth_month,"
                + " birth_month_pub_flag,"
                + " blood_type,"
                + " blood_type_pub_flag,"
                + " intro,"
                + " intro_picture_size,"
                + " exit_reason,"
                + " member_status_id,"
                + " create_date,"
                + " regist_date,"
                + " update_date"
                + " FROM MEMBER_MASTER"
                + " WHERE member_id = ? ";

        Connection con  = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        Member member = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, memberId);
            rs = smt.executeQuery();

            if (rs.next()) {
                member = new Member();
                member.setMemberId(new Integer(rs.getInt("member_id")));
                member.setAccount(rs.getString("account"));
                member.setPassword(rs.getString("password"));
                member.setTmpPassword(rs.getString("tmp_password"));
                member.setPcEmail(rs.getString("pc_email"));
                member.setChangePcEmail(rs.getString("change_pc_email"));
                member.setMbEmail(rs.getString("mb_email"));
                member.setChangeMbEmail(rs.getString("change_mb_email"));
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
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
            }
        } catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (rs!=null) rs.close();
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getMember : Fail to clean up connection", e);
            }
        }
        return member;
    }
}
