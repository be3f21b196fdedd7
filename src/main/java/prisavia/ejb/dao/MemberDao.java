/*
 * Reads and writes member records and the data hung off them, such as favorites, links, blog
 * membership and mail targets, plus aggregate profile statistics, all over plain JDBC. Every
 * method takes a connection from DBUtil.getConnection for the call, prepares one statement
 * (setLinkList prepares two in turn), binds placeholders by position, copies result rows into
 * beans such as Member, Favorite, Link and the Profile* types, and closes the result set,
 * statement and connection in a finally block. The class keeps no state between calls apart from
 * the static logger. New ids for members, favorites and links come from database sequences through
 * the private getNext*Id methods. Those run on a separate connection before the insert that uses
 * the id. Status filters are passed as fixed numbers, either bound or written into the SQL, and
 * readers lean on JDBC mapping SQL NULL to 0 or false.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import prisavia.data.BlogMember;
import prisavia.data.Favorite;
import prisavia.data.Link;
import prisavia.data.Member;
import prisavia.data.MemberBlogMemberCompo;
import prisavia.data.ProfileBirthMonth;
import prisavia.data.ProfileBloodType;
import prisavia.data.ProfileGroup;
import prisavia.data.ProfilePref;
import prisavia.data.ProfileSex;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;



/**
 * Holds no fields other than the logger, so one instance can be shared and every call works only
 * on its arguments and a connection obtained for that call.
 */
public class MemberDao implements PrisaviaDefine {
    /**
     * The log4j category is looked up by the literal text "MemberDao.class", not by the class
     * object, so log configuration must name that exact string to change this logger's level.
     */
    static private final Category log = Category.getInstance("MemberDao.class");

    /**
     * Inserts one MEMBER_MASTER row and returns the id it was given. The id is drawn first from
     * the member_id sequence by getNextMemberId, then the row is written with that id, the
     * database clock for create_date and the bean's values for everything else. The bean's own id
     * is not read.
     */
    public int addMember(Member member) throws Exception {
        // The column list has 24 names but only 23 placeholders, because create_date takes
        // current_timestamp in place of a ?. The last ? therefore binds regist_date. Adding a
        // column means adding a ? here and a bind at the same position below.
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

        // Debug trace of the incoming bean before anything is written. Only a mask stands in for
        // the password.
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

        // Declared outside the try so the finally block can close whichever of them was opened,
        // even when prepareStatement or a bind throws.
        Connection con  = null;
        PreparedStatement smt = null;
        // Runs before the try. If the sequence read fails, the exception leaves the method before
        // this method has opened any connection of its own.
        int nextID = getNextMemberId();

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // index walks the placeholders from 1 to 23. Each branch below binds either a value or
            // a typed NULL and advances index exactly once, which keeps every later column aligned
            // whichever branch is taken.
            int index = 1;
            // The sequence value goes into member_id. If getNextMemberId found no row, this would
            // be its fallback of -1.
            smt.setInt(index++,     nextID);
            // Account and password are bound without a null branch, unlike the optional columns
            // that follow.
            smt.setString(index++,  member.getAccount());
            smt.setString(index++,  member.getPassword());
            // Optional text columns: a null bean value is bound as an explicit SQL NULL of type
            // VARCHAR rather than passed to setString.
            if (member.getPcEmail() != null) smt.setString(index++, member.getPcEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            if (member.getChangePcEmail() != null) smt.setString(index++, member.getChangePcEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            if (member.getMbEmail() != null) smt.setString(index++, member.getMbEmail());
            else smt.setNull(index++, Types.VARCHAR);
            if (member.getChangeMbEmail() != null) smt.setString(index++, member.getChangeMbEmail());
            else  smt.setNull(index++, Types.VARCHAR);
            // A null groupId is stored as NULL. A groupId of 0 is stored as 0 here, whereas
            // updateMember turns 0 into NULL.
            if (member.getGroupId() != null) smt.setInt(index++, member.getGroupId().intValue());
            else smt.setNull(index++, Types.INTEGER);

            // nicName goes in unchecked. The two accept flags are unboxed with booleanValue, so a
            // null flag throws NullPointerException before any row is written.
            smt.setString(index++,  member.getNicName());
            smt.setBoolean(index++, member.getBlogReaderAcceptFlag().booleanValue());
            smt.setBoolean(index++, member.getBlogRegistAcceptFlag().booleanValue());

            // The profile fields and their publish flags are all optional on insert. Each missing
            // one becomes a NULL typed to its column: INTEGER for sex, VARCHAR for pref, BOOLEAN
            // for the flags.
            if (member.getSex() != null) smt.setInt(index++, member.getSex().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getSexPubFlag() != null) smt.setBoolean(index++, member.getSexPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            if (member.getPref() != null) smt.setString(index++, member.getPref());
            else smt.setNull(index++, Types.VARCHAR);
            if (member.getPrefPubFlag() != null) smt.setBoolean(index++, member.getPrefPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);

            // birthYear is carried as text. Null or empty text gives NULL, and any other value
            // must parse as an int: "1985" binds 1985, while "19x5" throws NumberFormatException
            // and nothing is inserted.
            if ( (member.getBirthYear() != null)
                 && (member.getBirthYear().length() > 0) ) {
                smt.setInt(index++, Integer.parseInt(member.getBirthYear()));
            }
            else {
                smt.setNull(index++, Types.INTEGER);
            }
            // The birth-year publish flag is independent of the year, so a stored NULL year can
            // still have a true flag.
            if (member.getBirthYearPubFlag() != null) smt.setBoolean(index++, member.getBirthYearPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            // birthMonth and bloodType are boxed integers. Null becomes an INTEGER NULL, and no
            // range check is made here.
            if (member.getBirthMonth() != null) smt.setInt(index++, member.getBirthMonth().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getBirthMonthPubFlag() != null) smt.setBoolean(index++, member.getBirthMonthPubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);
            if (member.getBloodType() != null) smt.setInt(index++, member.getBloodType().intValue());
            else smt.setNull(index++, Types.INTEGER);
            if (member.getBloodTypePubFlag() != null) smt.setBoolean(index++, member.getBloodTypePubFlag().booleanValue());
            else smt.setNull(index++, Types.BOOLEAN);

            // There is no null branch for the status: it must be present on the bean.
            smt.setInt(index++, member.getMemberStatusId());
            // With no registration date the column is NULL, while create_date still receives the
            // database's current time.
            if (member.getRegistDate() != null) smt.setTimestamp(index++, DBUtil.getTimestamp(member.getRegistDate()));
            else smt.setNull(index++, Types.TIMESTAMP);

            // The affected-row count is not examined. Success is signalled only by the absence of
            // an exception, after which the returned id refers to a written row.
            smt.executeUpdate();

        } catch (Exception e) {
            // Rethrown unchanged, so the caller sees the original SQL or runtime exception. The
            // catch only leads into the finally cleanup.
            throw e;
        }
        finally {
            // The statement is closed before the connection. A failure while closing is logged and
            // swallowed, so the insert result and the id still reach the caller.
            try {
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.addMember : Fail to clean up connection." , e);
            }
        }
        // The id sent in the insert is returned to the caller. This method does not write it back
        // into the bean.
        return nextID;
    }

    /**
     * Overwrites every editable column of one member row, found by memberId, from the bean's
     * current values. create_date is never touched. Because every listed column is set, the bean
     * should be a full record, for example from getMember with changes applied; a partly filled
     * bean writes whatever its unset fields hold.
     */
    public void updateMember(Member member) throws Exception {
        // There are 27 SET placeholders plus the WHERE key, 28 in all. Unlike addMember,
        // update_date and regist_date come from the bean rather than the database clock.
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
        // Debug trace of every bound value. Both password fields are masked.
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

        // Held outside the try so the finally block can close what was opened even if a bind fails
        // partway through.
        Connection con  = null;
        PreparedStatement smt = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The binding order mirrors the SET list, and the WHERE member_id is bound last, at
            // position 28.
            int index = 1;
            // The seven text columns are bound directly with setString, with none of the explicit
            // NULL branches used in addMember.
            smt.setString(index++,  member.getAccount());
            smt.setString(index++,  member.getPassword());
            smt.setString(index++,  member.getTmpPassword());
            smt.setString(index++,  member.getPcEmail());
            smt.setString(index++,  member.getChangePcEmail());
            smt.setString(index++,  member.getMbEmail());
            smt.setString(index++,  member.getChangeMbEmail());
            // A null or 0 groupId is written as NULL. This pairs with the readers, which turn a
            // NULL group_id into 0 through getInt, so reading a member and saving it back keeps an
            // unset group as NULL instead of storing 0.
            if( (member.getGroupId() != null) && (member.getGroupId().intValue() != 0)) {
                smt.setInt(index++,  member.getGroupId().intValue());
            }
            else {
                smt.setNull(index++, Types.INTEGER);
            }
            // Nickname is bound as given.
            smt.setString(index++,  member.getNicName());
            // From here the flags and integer profile fields are unboxed without null checks. sex,
            // every publish flag, birthMonth, bloodType and introPictureSize must be non-null or a
            // NullPointerException stops the update. The full-record readers here always fill
            // them, since getInt and getBoolean give 0 and false for SQL NULL.
            smt.setBoolean(index++, member.getBlogReaderAcceptFlag().booleanValue());
            smt.setBoolean(index++, member.getBlogRegistAcceptFlag().booleanValue());
            smt.setInt(index++, member.getSex().intValue());
            smt.setBoolean(index++, member.getSexPubFlag().booleanValue());
            smt.setString(index++, member.getPref());
            smt.setBoolean(index++, member.getPrefPubFlag().booleanValue());
            // Same text-to-int rule as addMember. The readers leave birthYear unset when the
            // stored year is 0 or NULL, so a read-then-save round trip keeps the column NULL.
            if ( (member.getBirthYear() != null)
                 && (member.getBirthYear().length() > 0) ) {
                smt.setInt(index++, Integer.parseInt(member.getBirthYear()));
            }
            else smt.setNull(index++, Types.INTEGER);

            // No null branch for this flag, unlike the insert path, so an unset flag fails here.
            smt.setBoolean(index++, member.getBirthYearPubFlag().booleanValue());
            smt.setInt(index++, member.getBirthMonth().intValue());
            smt.setBoolean(index++, member.getBirthMonthPubFlag().booleanValue());
            smt.setInt(index++, member.getBloodType().intValue());
            smt.setBoolean(index++, member.getBloodTypePubFlag().booleanValue());
            // intro and exitReason are free text from the bean, passed through unchanged.
            smt.setString(index++,  member.getIntro());
            // introPictureSize is unboxed, so a bean not loaded from a full-record reader must set
            // it before calling.
            smt.setInt(index++, member.getIntroPictureSize().intValue());
            smt.setString(index++,  member.getExitReason());
            smt.setInt(index++, member.getMemberStatusId());
            // Both dates pass through DBUtil.getTimestamp. update_date is whatever the caller put
            // on the bean, so the caller must set it to record when the change happened.
            smt.setTimestamp(index++, DBUtil.getTimestamp(member.getRegistDate()));
            smt.setTimestamp(index++, DBUtil.getTimestamp(member.getUpdateDate()));
            // The WHERE key. If no row has this id the update affects nothing and no error is
            // raised.
            smt.setInt(index++, member.getMemberId());

            // The row count is ignored, so an update that matched nothing looks the same to the
            // caller as one that succeeded.
            smt.executeUpdate();

        } catch (Exception e) {
            // Rethrown unchanged, after the finally block has closed the statement and connection.
            throw e;
        }
        finally {
            try {
                // The statement is closed before the connection. Errors here are logged and
                // swallowed, so a completed update is not reported as a failure.
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                // The log tag names this method so cleanup warnings can be told apart from the
                // other methods' warnings.
                log.warn("MemberDao.updateMember : Fail to clean up connection." , e);
            }
        }
    }

    /**
     * Changes only the status and the account of one member and stamps update_date with the
     * database clock. Every other column is left as stored, which lets a caller change status
     * without loading the full record.
     */
    public void updateMemberStatus(int memberId, int memberStatusId,
                                   String account) throws Exception {
        // Three placeholders, in the order status, account, then the member_id key.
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
            // Positions are numbered by hand to match the SET order.
            smt.setInt(1,   memberStatusId);
            smt.setString(2, account);
            smt.setInt(3,   memberId);
            // As with the other updates, a member_id that matches no row changes nothing and
            // raises no error.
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
                // Unlike most cleanup blocks here, a close failure is logged and then rethrown.
                // The caller can therefore get an exception even after the update has already been
                // executed.
                throw e;
            }
        }
    }

    /**
     * Loads one member together with its group name, or returns null. A row is found only if it
     * has a matching membergroup_name row, because of the inner join, and a status from 1 to 4.
     * getAllMember drops both conditions.
     */
    public Member getMember(int memberId) throws Exception {
        // mn.group_name is the only column taken from the joined table. The four status
        // placeholders are filled with fixed values below rather than from arguments.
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

        // Opened inside the try and closed in reverse order in finally.
        Connection con  = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        // Stays null unless a row is read, which is how the caller tells "not found".
        Member member = null;

        try {
            con  = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Placeholder 1 is the key, and placeholders 2 to 5 carry the allowed statuses.
            smt.setInt(1, memberId);
            // only members whose status id is 1 to 4
            smt.setInt(2, 1);
            smt.setInt(3, 2);
            smt.setInt(4, 3);
            smt.setInt(5, 4);
            // The query runs once. Members outside the status list are filtered by the database,
            // not in Java.
            rs = smt.executeQuery();

            // member_id is matched by equality. If the group join ever yields more than one row,
            // only the first is read.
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
                // getInt returns 0 for SQL NULL, so a member without a group comes back with
                // groupId 0 rather than null. updateMember turns that 0 back into NULL.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                // The flag setters take the primitive result directly, so a NULL publish flag
                // reads as false.
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A stored year of 0 or NULL, both read as 0, leaves birthYear unset. Otherwise
                // the year is turned back into text, for example 1985 becomes "1985", the same
                // form addMember and updateMember parse.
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
                // Single-record readers convert dates with DBUtil.getTimestamp. The list readers
                // further down use DBUtil.getDate.
                member.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
                member.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                member.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
            }
        } catch (Exception e) {
            throw e;
        }
        finally {
            try {
                // The result set is closed first, then the statement, then the connection, the
                // reverse of the order they were opened.
                if (rs!=null) rs.close();
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getMember : Fail to clean up connection", e);
            }
        }
        // Null when no row matched, including when the member exists but has a status outside 1 to
        // 4 or no membergroup_name row.
        return member;
    }

    /**
     * Loads one member by id with no status filter and no group join. It therefore also finds
     * members in any status and members without a membergroup_name row. groupName is not set.
     * Returns null only if the id is absent.
     */
    public Member getAllMember(int memberId) throws Exception {
        // The select list is the same as getMember's minus group_name, read from MEMBER_MASTER
        // alone.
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
            // The key is the only placeholder, since no status list applies here.
            smt.setInt(1, memberId);
            rs = smt.executeQuery();

            // member_id is matched by equality, so at most the first row is mapped.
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
                // A NULL group_id becomes 0 here too, consistent with getMember.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // The same positive-year test as getMember, so 0 and NULL both leave birthYear
                // unset.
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
        // Null only when no row has this id.
        return member;
    }



	/**
	 * email アドレスを指定して、対応する会員レコードを取得する。
	 */
	public List getMember(String email) throws Exception {
		// Returns every member whose PC or mobile address equals email, with a status from 1 to 4,
		// ordered by member_id. The same value is bound to both address columns. The test is plain
		// equality, not a LIKE pattern. An empty list means no match.
		final String sql = "SELECT " + "member_id" + ", " + "account" + ", "
				+ "password" + ", " + "tmp_password" + ", " + "pc_email" + ", "
				+ "change_pc_email" + ", " + "mb_email" + ", " + "change_mb_email"
				+ ", " + "group_id" + ", " + "nic_name" + ", "
				+ "blogreader_accept_flag" + ", " + "blogregist_accept_flag"
				+ ", " + "sex" + ", " + "sex_pub_flag" + ", " + "pref" + ", "
				+ "pref_pub_flag" + ", " + "birth_year" + ", "
				+ "birth_year_pub_flag" + ", " + "birth_month" + ", "
				+ "birth_month_pub_flag" + ", " + "blood_type" + ", "
				+ "blood_type_pub_flag" + ", " + "intro" + ", "
				+ "intro_picture_size" + ", " + "exit_reason" + ", "
				+ "member_status_id" + ", " + "create_date" + ", "
				+ "regist_date" + ", " + "update_date" + " FROM "
				+ "MEMBER_MASTER" + " WHERE (pc_email = ? or mb_email = ?)"
				+ " AND member_status_id IN(?,?,?,?)" + " ORDER BY member_id";
		// The looked-up address is logged at debug level before the query runs.
		log.debug("email : " + email);
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet rs = null;
		// Stays null if the query throws, but then the exception propagates, so a caller that gets
		// a return value always gets a list.
		List list = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Placeholders 1 and 2 both take the address, so one call covers both columns.
			// Placeholders 3 to 6 take the statuses 1 to 4.
			smt.setString(1, email);
			smt.setString(2, email);
			smt.setInt(3, 1);
			smt.setInt(4, 2);
			smt.setInt(5, 3);
			smt.setInt(6, 4);
			rs = smt.executeQuery();
			// The list is created only after the query succeeds. A query with no matches returns
			// it empty.
			list = new ArrayList();
			// The ORDER BY makes the oldest id come first when one address is shared by several
			// members.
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
				member.setGroupId(new Integer(rs.getInt("group_id")));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean(rs
						.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean(rs
						.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				// A year of 0 or NULL leaves birthYear unset, as in the single-record readers.
				if (rs.getInt("birth_year") > 0)
					member
							.setBirthYear(String.valueOf(rs.getInt("birth_year")));
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBirthMonthPubFlag(rs
						.getBoolean("birth_month_pub_flag"));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize(new Integer(
						rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId(new Integer(
						rs.getInt("member_status_id")));
				// Dates are converted with DBUtil.getTimestamp, the same as the single-record
				// readers, not getDate.
				member.setRegistDate(DBUtil.getTimestamp(rs
						.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp(rs
						.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp(rs
						.getTimestamp("update_date")));
				// Each row gets its own Member instance.
				list.add(member);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Each reference is cleared after closing. The locals go out of scope anyway, so
				// this only marks the resources as closed.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn("MemberDao.getMember : Fail to clean up connection",
								e);
			}
		}
		// Never null on normal return, only possibly empty.
		return list;
	}

	/**
	 * email アドレスを指定して、対応する会員レコードを取得する。
	 */
	public List getMemberByEmail(String email) throws Exception {
		// Same lookup as getMember(String), but restricted to statuses 1 and 2, so members in
		// status 3 or 4 sharing the address are not returned. Ordering and column mapping are
		// identical.
		final String sql = "SELECT " + "member_id" + ", " + "account" + ", "
				+ "password" + ", " + "tmp_password" + ", " + "pc_email" + ", "
				+ "change_pc_email" + ", " + "mb_email" + ", " + "change_mb_email"
				+ ", " + "group_id" + ", " + "nic_name" + ", "
				+ "blogreader_accept_flag" + ", " + "blogregist_accept_flag"
				+ ", " + "sex" + ", " + "sex_pub_flag" + ", " + "pref" + ", "
				+ "pref_pub_flag" + ", " + "birth_year" + ", "
				+ "birth_year_pub_flag" + ", " + "birth_month" + ", "
				+ "birth_month_pub_flag" + ", " + "blood_type" + ", "
				+ "blood_type_pub_flag" + ", " + "intro" + ", "
				+ "intro_picture_size" + ", " + "exit_reason" + ", "
				+ "member_status_id" + ", " + "create_date" + ", "
				+ "regist_date" + ", " + "update_date" + " FROM "
				+ "MEMBER_MASTER"
				+ " WHERE (pc_email = ? or mb_email = ?)" + " AND member_status_id IN(?,?)" + " ORDER BY member_id";
		// The address is traced at debug level.
		log.debug("email : " + email);
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setString(1, email);
			smt.setString(2, email);
			// Only two status values are bound here, matching the two placeholders in IN(?,?).
			smt.setInt(3, 1);
			smt.setInt(4, 2);
			rs = smt.executeQuery();
			list = new ArrayList();
			// Every row matching either address column becomes one list entry.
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
				member.setGroupId(new Integer(rs.getInt("group_id")));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean(rs
						.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean(rs
						.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				// A stored 0 or NULL year leaves birthYear unset.
				if (rs.getInt("birth_year") > 0)
					member
							.setBirthYear(String.valueOf(rs.getInt("birth_year")));
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBirthMonthPubFlag(rs
						.getBoolean("birth_month_pub_flag"));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize(new Integer(
						rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId(new Integer(
						rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp(rs
						.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp(rs
						.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp(rs
						.getTimestamp("update_date")));
				list.add(member);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn(
								"MemberDao.getMemberByEmail : Fail to clean up connection",
								e);
			}
		}
		// An empty list means no member in status 1 or 2 holds the address.
		return list;
	}

	/**
	 * Finds a member by exact account with a status from 1 to 4, or returns null. There is no
	 * ORDER BY, so if several rows share the account, which one comes back is left to the
	 * database.
	 */
	public Member getMemberByAccount(String account) throws Exception {
		// A single account placeholder is followed by four status placeholders, bound below as 1
		// to 4.
		final String sql = "SELECT " + "member_id" + ", " + "account" + ", "
				+ "password" + ", " + "tmp_password" + ", " + "pc_email" + ", "
				+ "change_pc_email" + ", " + "mb_email" + ", " + "change_mb_email"
				+ ", " + "group_id" + ", " + "nic_name" + ", "
				+ "blogreader_accept_flag" + ", " + "blogregist_accept_flag"
				+ ", " + "sex" + ", " + "sex_pub_flag" + ", " + "pref" + ", "
				+ "pref_pub_flag" + ", " + "birth_year" + ", "
				+ "birth_year_pub_flag" + ", " + "birth_month" + ", "
				+ "birth_month_pub_flag" + ", " + "blood_type" + ", "
				+ "blood_type_pub_flag" + ", " + "intro" + ", "
				+ "intro_picture_size" + ", " + "exit_reason" + ", "
				+ "member_status_id" + ", " + "create_date" + ", "
				+ "regist_date" + ", " + "update_date" + " FROM "
				+ "MEMBER_MASTER" + " WHERE account = ?"
				+ " AND member_status_id IN(?,?,?,?)";
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet rs = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The account is bound as given, with no trimming or case change.
			smt.setString(1, account);
			smt.setInt(2, 1);
			smt.setInt(3, 2);
			smt.setInt(4, 3);
			smt.setInt(5, 4);
			rs = smt.executeQuery();
			// Only the first row is mapped, and any further rows are ignored.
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
				member.setBlogReaderAcceptFlag(new Boolean(rs
						.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean(rs
						.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				// The same birth-year rule as the other full-record readers.
				if (rs.getInt("birth_year") > 0)
					member
							.setBirthYear(String.valueOf(rs.getInt("birth_year")));
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBirthMonthPubFlag(rs
						.getBoolean("birth_month_pub_flag"));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize(new Integer(
						rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId(new Integer(
						rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp(rs
						.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp(rs
						.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp(rs
						.getTimestamp("update_date")));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn(
								"MemberDao.getMemberByAccount : Fail to clean up connection",
								e);
			}
		}
		// Null when no member in status 1 to 4 has this account.
		return member;
	}

	/**
	 * account，password を指定して、対応する会員レコードを取得する。
	 */
	public Member getMember(String account, String password) throws Exception {
		// Returns the member whose account and stored password both equal the arguments and whose
		// status is 1 or 2, or null. The password is compared in SQL with the column value exactly
		// as passed, so the caller must supply it in the same form the column holds.
		final String sql = "SELECT " + "member_id" + ", " + "account" + ", "
				+ "password" + ", " + "tmp_password" + ", " + "pc_email" + ", "
				+ "change_pc_email" + ", " + "mb_email" + ", " + "change_mb_email"
				+ ", " + "group_id" + ", " + "nic_name" + ", "
				+ "blogreader_accept_flag" + ", " + "blogregist_accept_flag"
				+ ", " + "sex" + ", " + "sex_pub_flag" + ", " + "pref" + ", "
				+ "pref_pub_flag" + ", " + "birth_year" + ", "
				+ "birth_year_pub_flag" + ", " + "birth_month" + ", "
				+ "birth_month_pub_flag" + ", " + "blood_type" + ", "
				+ "blood_type_pub_flag" + ", " + "intro" + ", "
				+ "intro_picture_size" + ", " + "exit_reason" + ", "
				+ "member_status_id" + ", " + "create_date" + ", "
				+ "regist_date" + ", " + "update_date" + " FROM "
				+ "MEMBER_MASTER" + " WHERE account = ?" + " AND password = ?"
				+ " AND member_status_id IN(?,?)";
		// Only the account is logged, and the password argument is kept out of the log.
		log.debug("account : " + account);
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet rs = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Position 1 is the account and position 2 the password, followed by the statuses 1
			// and 2.
			smt.setString(1, account);
			smt.setString(2, password);
			smt.setInt(3, 1);
			smt.setInt(4, 2);
			// Members in status 3 or 4 are not matched even with the right password, so for them
			// the result is null just as for a wrong password.
			rs = smt.executeQuery();
			// A matching row is mapped in full, including both password columns.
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
				member.setBlogReaderAcceptFlag(new Boolean(rs
						.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean(rs
						.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				// A stored 0 or NULL year leaves birthYear unset.
				if (rs.getInt("birth_year") > 0)
					member
							.setBirthYear(String.valueOf(rs.getInt("birth_year")));
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBirthMonthPubFlag(rs
						.getBoolean("birth_month_pub_flag"));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize(new Integer(
						rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId(new Integer(
						rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp(rs
						.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp(rs
						.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp(rs
						.getTimestamp("update_date")));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn("MemberDao.getMember : Fail to clean up connection",
								e);
			}
		}
		// Null means either no such account in status 1 or 2 or a password that does not match;
		// the two cases are not distinguished.
		return member;
	}

	/**
	 * 会員数を取得する。
	 */
	public int getMemberCount() throws Exception {
		// Counts members whose status is 2, with that value written into the SQL text rather than
		// bound. Rows with member_id of 0 or below are excluded.
		final String sql = "SELECT COUNT(member_id)" + " FROM "
				+ "MEMBER_MASTER" + " WHERE member_status_id = "
				+ "2" + " AND member_id > 0 ";
		// Initialised to 0 so a query that returns no row yields zero.
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			ret = smt.executeQuery();
			// COUNT returns one row even when nothing matches, so in practice count is always
			// assigned.
			if (ret.next()) {
				count = ret.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
					ret = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn(
								"MemberDao.getMemberCount : Fail to clean up connection",
								e);
				// A close failure is logged and then rethrown, so the caller can see an exception
				// even though the count was read.
				throw e;
			}
		}
		// Number of rows with status 2 and a positive id.
		return count;
	}

	/**
	 * バックエンド用として会員数を取得する。
	 */
	public int getMemberCountForBackend() throws Exception {
		// Counts members in any of the statuses 1 to 4 with a positive id. This is the widest of
		// the three counts in this group.
		final String sql = "SELECT COUNT(member_id)" + " FROM "
				+ "MEMBER_MASTER" + " WHERE member_status_id IN(?,?,?,?) "
				+ "AND member_id > 0 ";
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The four statuses are bound in ascending order, 1 to 4.
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);
			ret = smt.executeQuery();
			// One row always comes back from COUNT, with 0 when nothing matches.
			if (ret.next()) {
				count = ret.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
					ret = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn(
								"MemberDao.getMemberCount : Fail to clean up connection",
								e);
				// Rethrown after logging, as in getMemberCount.
				throw e;
			}
		}
		return count;
	}

	/**
	 * ライセンス対象となる会員数を取得する。
	 */
	public int getMemberCountUnderLicense() throws Exception {
		// A single placeholder inside IN(?).
		final String sql = "SELECT COUNT(member_id)" + " FROM "
				+ "MEMBER_MASTER" + " WHERE member_status_id IN(?) "
				+ "AND member_id > 0 ";
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Bound to 2, so this returns the same figure as getMemberCount; only the way the
			// status reaches the SQL differs.
			smt.setInt(1, 2);
			ret = smt.executeQuery();
			if (ret.next()) {
				count = ret.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (ret != null) {
					ret.close();
					ret = null;
				}
				if (smt != null) {
					smt.close();
					smt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				log
						.warn(
								"MemberDao.getMemberCountUnderLicense : Fail to clean up connection",
								e);
				// Close failures propagate here as well.
				throw e;
			}
		}
		// Count of members in status 2 with a positive id.
		return count;
	}


	// ログ



	/**
	 * 登録アカウントを利用している会員数の取得(バックエンド向けメンバー用)<br>
	 * 正会員：仮会員：入会手続中：休会中
	 * @param account 同じ会員アカウントを利用している会員数を取得
	 * @return 同じ会員アカウントを利用している会員数
	 */
	public int getMemberCountByAccountForBackend(String account) throws Exception {
		// SQL文
		String sql = "SELECT COUNT(member_id) as count FROM MEMBER_MASTER WHERE " +
						"member_status_id IN(?,?,?,?)" +
						"AND "+DBUtil.createLikeStatement("account",account)+
						"AND member_id > 0 ";


		// 会員数
		int count = 0;

		// The account condition is produced by DBUtil.createLikeStatement and spliced into the SQL
		// text instead of being bound. The four status placeholders come before it, so they keep
		// positions 1 to 4 whatever the fragment contains.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		try{
			// DBコネクション取得
			con = DBUtil.getConnection();

			// SQLステートメント取得
			smt = con.prepareStatement(sql);

			// プレースホルダーに値をセット
			smt.setInt(1, 1);
			// Statuses 2 to 4 complete the IN list begun with 1 at position 1.
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);

			// 取得件数格納
			ret = smt.executeQuery();
			// One row is always returned by COUNT.
			if(ret.next()){
				// Read by the alias count given in the select list rather than by position.
				count = ret.getInt("count");
			}

		}catch (Exception e){
			throw e;
		}finally{
			try{
				if(ret != null) ret.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				log.warn("MemberDao.getMemberCountByAccountForBackend : Fail to clean up connection", e);
				// A cleanup failure is logged and rethrown to the caller.
				throw e;
			}
		}

		// Zero when no member in statuses 1 to 4 matches the account condition.
		return count;
	}

	/**
	 * 登録ニックネームを利用している会員数の取得(バックエンド向けメンバー用)<br>
	 * 正会員：仮会員：入会手続中：休会中
	 * @param nic_name 同じニックネームを利用している会員数を取得
	 * @return 同じニックネームを利用している会員数
	 */
	public int getMemberCountByNicnameForBackend(String nic_name) throws Exception
	{
		// SQL文
		String sql =	"SELECT COUNT(member_id) FROM MEMBER_MASTER WHERE " +
						"member_status_id IN(?,?,?,?)" +
						"AND "+DBUtil.createLikeStatement("nic_name",nic_name)+
						"AND member_id > 0 ";
		// The raw nickname is logged before it is turned into a LIKE condition.
		log.debug("nic_name : "+nic_name);

		// Same structure as the account count: the nickname test is built by
		// DBUtil.createLikeStatement and embedded after the four status placeholders, so only
		// those four are bound.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		int cnt = 0;
		try
		{
			// DBコネクション取得
			con = DBUtil.getConnection();

			// SQLステートメント取得
			smt = con.prepareStatement(sql);

			// プレースホルダーに値をセット
			int setCnt = 0;
			// Pre-incrementing from 0 makes the first placeholder 1, so lines can be added or
			// removed without renumbering the rest.
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 3);
			smt.setInt(++setCnt, 4);

			// 取得件数格納
			rs = smt.executeQuery();
			if(rs.next())
			{
				// Read by column position, since this select gives the count no alias.
				cnt = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}
			catch (Exception e)
			{
				// Here a cleanup failure is only logged, unlike the account variant, which
				// rethrows.
				log.warn("MemberDao.getMemberCountByNicname : Fail to clean up connection", e);
			}
		}

		// Zero when nothing matches.
		return cnt;
	}

	/**
	 * メンバーリスト情報を取得<br>
	 * 正会員
	 * @param blogId メンバーリスト情報を取得するブログID
	 * @param offset オフセット
	 * @param limit リミット
	 * @return メンバーリスト情報Listオブジェクト
	 * @throws Exception
	 */
	public List getMemberList(int blogId, int offset, int limit) throws Exception {
		// SQL文
		String sql =
			"SELECT mm.member_id, " +
				   "mm.account, " +
				   "mm.group_name, " +
				   "mm.nic_name, " +
				   "mm.member_status_id, " +
				   "mm.regist_date, " +
				   "t1.blog_num, " +
				   "t1.entry_num, " +
				   "t1.access_num " +
			"FROM " +
				   "( " +
					// 後程メンバーグループ名で並び替えるので、一度サブクエリでメンバーグループテーブルと
					// タイアップします
					"select " +
						"t1.member_id, " +
						"t1.account, " +
						"t2.group_name, " +
						"t1.nic_name, " +
						"t1.member_status_id, " +
						"t1.regist_date " +
					"from " +
						"MEMBER_MASTER t1," +
						"membergroup_name t2 " +
					"WHERE " +
						// タイアップ条件
						"t1.member_id = t2.member_id " +
				   ") mm " +
			"LEFT OUTER JOIN " +
		
			// ブログIDでブログ-メンバーテーブルより検索
			"(" +
				// 会員数、日記数、アクセス数を取得するサブクエリ
				"SELECT " +
					   "bmm.member_id AS member_id, " +
				
					   // ブログ数を取得
					   "COUNT(bmm.member_id) AS blog_num, " +
				
					   // 日記数を取得
					   "SUM(bm.entry_num) AS entry_num, " +
				
					   // アクセス数を取得
					   "SUM(bm.access_num) AS access_num " +
				"FROM " +
					   "BLOG_MASTER bm, " +
					   "BLOGMEMBER_MASTER bmm " +
				"WHERE " +
					   "bm.blog_id = ? " +
				"AND " +
						// アカウントに紐付いたブログのみを取得
					   "bm.blog_id = bmm.blog_id " +
				"AND " +
					   //「稼働中のブログ」に絞り込み
					   "bm.blog_status_id = ? " +
				"AND " +
					   // ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
					   "bmm.blogmember_status_id IN (?, ?) " +
				"GROUP BY " +
					   // ブログ数を取得するためのグルーピング
					   "bmm.member_id " +
			") t1 " +
			// 会員数、日記数、アクセス数を USING で結合
			"USING (member_id) " +
			"WHERE " +
				   "mm.member_status_id = ? " + //正会員
			
			"AND " +
			
				   "mm.member_id > 0 " +
			
			"ORDER BY " +
				   "mm.group_name, " +
				   "mm.account, " +
				   "mm.nic_name " +
			"OFFSET ? LIMIT ? " ;

		// Pages through members with status 2 that have a membergroup_name row, each with figures
		// for the single blog given. Blog status must be 1 and membership status 1 or 2. blog_num
		// is the member's membership rows in that blog, and entry_num and access_num sum the
		// blog's totals once per row. Example: one membership in blog 7, which has entry_num 12
		// and access_num 340, gives 1, 12 and 340. A member with no row there gets NULLs, read as
		// 0.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try{
			// DBコネクション取得
			con = DBUtil.getConnection();

			// SQLステートメント取得
			smt = con.prepareStatement(
				"SELECT mm.member_id, " +
				"mm.account, " +
				"mm.group_name, " +
				"mm.nic_name, " +
				"mm.member_status_id, " +
				"mm.regist_date, " +
				"t1.blog_num, " +
				"t1.entry_num, " +
				"t1.access_num " +
				"FROM " +
				"( " +
				"select " +
				"t1.member_id, " +
				"t1.account, " +
				"t2.group_name, " +
				"t1.nic_name, " +
				"t1.member_status_id, " +
				"t1.regist_date " +
				"from " +
				"MEMBER_MASTER t1," +
				"membergroup_name t2 " +
				"WHERE " +
				// タイアップ条件
				"t1.member_id = t2.member_id " +
				") mm " +
				"LEFT OUTER JOIN " +
		
				// ブログIDでブログ-メンバーテーブルより検索
				"(" +
				"SELECT " +
				"bmm.member_id AS member_id, " +
				// ブログ数を取得
				"COUNT(bmm.member_id) AS blog_num, " +
				// 日記数を取得
				"SUM(bm.entry_num) AS entry_num, " +
				// アクセス数を取得
				"SUM(bm.access_num) AS access_num " +
				"FROM " +
				"BLOG_MASTER bm, " +
				"BLOGMEMBER_MASTER bmm " +
				"WHERE " +
				"bm.blog_id = ? " +
				"AND " +
				// アカウントに紐付いたブログのみを取得
				"bm.blog_id = bmm.blog_id " +
				"AND " +
				//「稼働中のブログ」に絞り込み
				"bm.blog_status_id = ? " +
				"AND " +
				// ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
				"bmm.blogmember_status_id IN (?, ?) " +
				"GROUP BY " +
				// ブログ数を取得するためのグルーピング
				"bmm.member_id " +
				") t1 " +
				// 会員数、日記数、アクセス数を USING で結合
				"USING (member_id) " +
				"WHERE " +
				"mm.member_status_id = ? " +
				"AND " +
				"mm.member_id > 0 " +
				"ORDER BY " +
				"mm.group_name, " +
				"mm.account, " +
				"mm.nic_name " +
				"OFFSET ? LIMIT ? "
			);
			// The bindings follow the SQL order: blog id, blog status 1, membership statuses 1 and
			// 2, member status 2, then OFFSET and LIMIT.
			int setCnt = 0;
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 2);
			// offset is the number of rows skipped and limit the page size. For example, page 3
			// with 20 rows per page needs offset 40 and limit 20.
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			// The rows arrive sorted by group name, then account, then nickname, which the list
			// keeps.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				// List readers convert regist_date with DBUtil.getDate, not with getTimestamp as
				// the single-record readers do.
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// Members with no matching membership rows get NULL from the outer join, which
				// getInt reads as 0 for all three figures.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				list.add(member);
			}

		}catch (Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				// The warning text is shared with other list methods, so it does not pinpoint this
				// method.
				log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e);
			}
		}
		// An empty list means no status-2 member falls in the requested page.
		return list;
	}


	/**
	 * 会員情報リスト(バックエンド向けメンバー用)
	 * @return 会員情報リスト
	 * @throws Exception 発生例外
	 */
	public List getMemberListForBackend() throws Exception {
		// SQL文
		String sql =
			"SELECT mm.member_id, " +
				   "mm.account, " +
				   "mm.password, " +
				   "mm.nic_name, " +
				   "mm.group_id, " +
				   "mm.blogreader_accept_flag, " +
				   "mm.blogregist_accept_flag, " +
				   "mm.pc_email, " +
				   "mm.mb_email, " +
				   "mm.birth_year, " +
				   "mm.birth_month, " +
				   "mm.blood_type, " +
				   "mm.sex, " +
				   "mm.pref, " +
				   "mm.member_status_id, " +
				   "mm.regist_date, " +
				   "t1.blog_num, " +
				   "t1.entry_num, " +
				   "t1.access_num " +
			"FROM " +
				   "MEMBER_MASTER mm " +
			"LEFT OUTER JOIN " +
			
			// ブログIDでブログ-メンバーテーブルより検索
			"(" +
				// 会員数、日記数、アクセス数を取得するサブクエリ
				"SELECT " +
					   "bmm.member_id AS member_id, " +
				
					   // ブログ数を取得
					   "COUNT(bmm.member_id) AS blog_num, " +
				
					   // 日記数を取得
					   "SUM(bm.entry_num) AS entry_num, " +
				
					   // アクセス数を取得
					   "SUM(bm.access_num) AS access_num " +
				"FROM " +
					   "BLOG_MASTER bm, " +
					   "BLOGMEMBER_MASTER bmm " +
				"WHERE " +
					   // アカウントに紐付いたブログのみを取得
					   "bm.blog_id = bmm.blog_id " +
				"AND " +
					   //「稼働中のブログ」に絞り込み
					   "bm.blog_status_id = 1 " +
				"AND " +
					   // ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
					   "bmm.blogmember_status_id = 1 " +
				"GROUP BY " +
					   // ブログ数を取得するためのグルーピング
					   "bmm.member_id " +
			") t1 " +
			// 会員数、日記数、アクセス数を USING で結合
			"USING (member_id) " +
			"WHERE " +
				   "mm.member_status_id IN(?,?,?,?) " +
			"AND " +
					"mm.member_id > 0 " +
			"ORDER BY " +
				   "mm.account, " +
				   "mm.member_id ";

		// Lists, unpaged, every member with status 1 to 4 and a positive id, with profile fields
		// and figures across all blogs. Only blogs with status 1 and memberships with status 1 are
		// counted. There is no group join, so members without a membergroup_name row are included,
		// and sorting by account then member_id keeps equal accounts in a stable order.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try{
			// DBコネクション取得
			con = DBUtil.getConnection();

			// SQLステートメント取得
			smt = con.prepareStatement(
				"SELECT mm.member_id, " +
				"mm.account, " +
				"mm.password, " +
				"mm.nic_name, " +
				"mm.group_id, " +
				"mm.blogreader_accept_flag, " +
				"mm.blogregist_accept_flag, " +
				"mm.pc_email, " +
				"mm.mb_email, " +
				"mm.birth_year, " +
				"mm.birth_month, " +
				"mm.blood_type, " +
				"mm.sex, " +
				"mm.pref, " +
				"mm.member_status_id, " +
				"mm.regist_date, " +
				"t1.blog_num, " +
				"t1.entry_num, " +
				"t1.access_num " +
				"FROM " +
				"MEMBER_MASTER mm " +
				"LEFT OUTER JOIN " +
		
				// ブログIDでブログ-メンバーテーブルより検索
				"(" +
				// 会員数、日記数、アクセス数を取得するサブクエリ
				"SELECT " +
				"bmm.member_id AS member_id, " +
				// ブログ数を取得
				"COUNT(bmm.member_id) AS blog_num, " +
				// 日記数を取得
				"SUM(bm.entry_num) AS entry_num, " +
				// アクセス数を取得
				"SUM(bm.access_num) AS access_num " +
				"FROM " +
				"BLOG_MASTER bm, " +
				"BLOGMEMBER_MASTER bmm " +
				"WHERE " +
				// アカウントに紐付いたブログのみを取得
				"bm.blog_id = bmm.blog_id " +
				"AND " +
				//「稼働中のブログ」に絞り込み
				"bm.blog_status_id = 1 " +
				"AND " +
				// ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
				"bmm.blogmember_status_id = 1 " +
				"GROUP BY " +
				// ブログ数を取得するためのグルーピング
				"bmm.member_id " +
				") t1 " +
				// 会員数、日記数、アクセス数を USING で結合
				"USING (member_id) " +
				"WHERE " +
				"mm.member_status_id IN(?,?,?,?) " +
				"AND " +
				"mm.member_id > 0 " +
				"ORDER BY " +
				"mm.account, " +
				"mm.member_id ");
			// Only the four member statuses are bound. The blog and membership statuses are
			// literals in the SQL.
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			// Every member in statuses 1 to 4 becomes one entry, so the list grows with the whole
			// member table.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString("password"));
				member.setNicName(rs.getString("nic_name"));
				// A NULL group_id reads as 0.
				member.setGroupId(new Integer(rs.getInt("group_id")));
				// getBoolean results go straight to the flag setters, so NULL flags read as false.
				member.setBlogReaderAcceptFlag(rs.getBoolean("blogreader_accept_flag"));
				member.setBlogRegistAcceptFlag(rs.getBoolean("blogregist_accept_flag"));
				member.setPcEmail(rs.getString("pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				// birth_year is read as text here, without the positive test used by the
				// single-record readers. A NULL year gives null, while a stored 0 gives "0".
				member.setBirthYear(rs.getString("birth_year"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setPref(rs.getString("pref"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				// Dates are turned into Date values through DBUtil.getDate.
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// NULL figures from the outer join become 0.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				list.add(member);
			}

		}catch (Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e);
			}
		}
		// Returned whole, with no paging.
		return list;
	}
	
	
	
	
	
	/**
	 * 会員情報リスト(バックエンド向けメンバー用)
	 * @param offset オフセット位置
	 * @param limit 取得する件数
	 * @return 会員情報リスト
	 * @throws Exception 発生例外
	 */
	public List getMemberListForBackend(int offset, int limit ) throws Exception {
		// SQL文
		String sql = 
			"SELECT mm.member_id, " +
				   "mm.account, " +
				   "mm.nic_name, " +
				   "mm.member_status_id, " +
				   "mm.regist_date, " +
				   "t1.blog_num, " +
				   "t1.entry_num, " +
				   "t1.access_num " +
			"FROM " +
				   "MEMBER_MASTER mm " +
			"LEFT OUTER JOIN " +
			
			// ブログIDでブログ-メンバーテーブルより検索
			"(" +
				// 会員数、日記数、アクセス数を取得するサブクエリ
				"SELECT " +
					   "bmm.member_id AS member_id, " +
				
					   // ブログ数を取得
					   "COUNT(bmm.member_id) AS blog_num, " +
				
					   // 日記数を取得
					   "SUM(bm.entry_num) AS entry_num, " +
				
					   // アクセス数を取得
					   "SUM(bm.access_num) AS access_num " +
				"FROM " +
					   "BLOG_MASTER bm, " +
					   "BLOGMEMBER_MASTER bmm " +
				"WHERE " +
					   // アカウントに紐付いたブログのみを取得
					   "bm.blog_id = bmm.blog_id " +
				"AND " +
					   //「稼働中のブログ」に絞り込み
					   "bm.blog_status_id = 1 " +
				"AND " +
					   // ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
					   "bmm.blogmember_status_id = 1 " +
				"GROUP BY " +
					   // ブログ数を取得するためのグルーピング
					   "bmm.member_id " +
			") t1 " +
			// 会員数、日記数、アクセス数を USING で結合
			"USING (member_id) " +
			"WHERE " +
				   "mm.member_status_id IN(?,?,?,?) " +
			"AND " +
					"mm.member_id > 0 " +
			"ORDER BY " +
				   "mm.account, " + 
				   "mm.member_id " +
			"OFFSET ? LIMIT ? " ;  

		// Page bounds are logged at debug level.
		log.debug("limit   : "+limit);
		log.debug("offset  : "+offset);
		
		// Paged form of the backend list with fewer columns. The member statuses are 1 to 4, and
		// the figures again count only blogs with status 1 and memberships with status 1.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try{
			// DBコネクション取得
			con = DBUtil.getConnection();

			// SQLステートメント取得
			smt = con.prepareStatement(
				"SELECT mm.member_id, " +
				"mm.account, " +
				"mm.nic_name, " +
				"mm.member_status_id, " +
				"mm.regist_date, " +
				"t1.blog_num, " +
				"t1.entry_num, " +
				"t1.access_num " +
				"FROM " +
				"MEMBER_MASTER mm " +
				"LEFT OUTER JOIN " +
		
				// ブログIDでブログ-メンバーテーブルより検索
				"(" +
				// 会員数、日記数、アクセス数を取得するサブクエリ
				"SELECT " +
				"bmm.member_id AS member_id, " +
				// ブログ数を取得
				"COUNT(bmm.member_id) AS blog_num, " +
				// 日記数を取得
				"SUM(bm.entry_num) AS entry_num, " +
				// アクセス数を取得
				"SUM(bm.access_num) AS access_num " +
				"FROM " +
				"BLOG_MASTER bm, " +
				"BLOGMEMBER_MASTER bmm " +
				"WHERE " +
				// アカウントに紐付いたブログのみを取得
				"bm.blog_id = bmm.blog_id " +
				"AND " +
				//「稼働中のブログ」に絞り込み
				"bm.blog_status_id = 1 " +
				"AND " +
				// ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
				"bmm.blogmember_status_id = 1 " +
				"GROUP BY " +
				// ブログ数を取得するためのグルーピング
				"bmm.member_id " +
				") t1 " +
				// 会員数、日記数、アクセス数を USING で結合
				"USING (member_id) " +
				"WHERE " +
				"mm.member_status_id IN(?,?,?,?) " +
				"AND " +
				"mm.member_id > 0 " +
				"ORDER BY " +
				"mm.account, " +
				"mm.member_id " +
				"OFFSET ? LIMIT ? ");
			// The statuses take positions 1 to 4, before OFFSET at 5 and LIMIT at 6, matching
			// their order in the text.
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);
			// For example, offset 40 with limit 20 returns rows 41 to 60 in account order.
			smt.setInt(5, offset);
			smt.setInt(6, limit);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			// At most limit rows come back.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				// Registration dates become Date values through DBUtil.getDate.
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// Figures default to 0 for members without counted blogs.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				list.add(member);
			}

		}catch (Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e);
			}
		}
		// Empty when the offset is past the last member.
		return list;
	}

	/**
	 * アカウント検索時の会員情報リスト取得
	 * @param blogId ブログID
	 * @param account アカウント
	 * @param offset オフセット位置
	 * @param limit リミット量
	 * @return 会員情報リスト
	 * @throws Exception 発生例外
	 */
	public List getMemberListByAccount(int blogId, String account, int offset, int limit) throws Exception
	{
		// SQL文
		String sql = 
			  "SELECT mm.member_id, " +
					 "mm.account, " +
					 "mm.group_name, " +
					 "mm.nic_name, " +
					 "mm.member_status_id, " +
					 "mm.regist_date, " +
					 "t1.blog_num, " +
					 "t1.entry_num, " +
					 "t1.access_num " +
			  "FROM " +
					 "( " +
					  // 後程メンバーグループ名で並び替えるので、一度サブクエリでメンバーグループテーブルと
					  // タイアップします
					  "select " +
						  "t1.member_id, " +
						  "t1.account, " +
						  "t2.group_name, " +
						  "t1.nic_name, " +
						  "t1.member_status_id, " +
						  "t1.regist_date " +
					  	"from " +
						  "MEMBER_MASTER t1," +
						  "membergroup_name t2 " +
					  "WHERE " +
						  // タイアップ条件
						  "t1.member_id = t2.member_id " +
					 ") mm " +
			  "LEFT OUTER JOIN " +
			  
				  // ブログIDでブログ-メンバーテーブルより検索
				   "(" +
				   // 会員数、日記数、アクセス数を取得するサブクエリ
				    "SELECT " +
						   "bmm.member_id AS member_id, " +
						  
						   // ブログ数を取得
						   "COUNT(bmm.member_id) AS blog_num, " +
						  
						   // 日記数を取得
						   "SUM(bm.entry_num) AS entry_num, " +
						  
						   // アクセス数を取得
						   "SUM(bm.access_num) AS access_num " +
					"FROM " +
						   "BLOG_MASTER bm, " +
						   "BLOGMEMBER_MASTER bmm " +
					"WHERE " +
						   "bm.blog_id = ? " + 
					"AND " +
							// アカウントに紐付いたブログのみを取得
						   "bm.blog_id = bmm.blog_id " + 
					"AND " +
						   //「稼働中のブログ」に絞り込み
						   "bm.blog_status_id = ? " + 
					"AND " +
						   // ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
						   "bmm.blogmember_status_id IN (?, ?) " +
					"GROUP BY " +
						   // ブログ数を取得するためのグルーピング
						   "bmm.member_id " +
					") t1 " +
					// 会員数、日記数、アクセス数を USING で結合
					"USING (member_id) " +
			  "WHERE " +
					// アカウント
					DBUtil.createLikeStatement("mm.account",account) + 
			  "AND " +
					"mm.member_status_id = ? " + //正会員
					
			  "AND " +
					   "mm.member_id > 0 " +
					   
			  "ORDER BY " + 
					 "mm.group_name, " +
					 "mm.account, " +
					 "mm.nic_name " +
			  "OFFSET ? LIMIT ? " ;

		// The raw account text is logged before the query is prepared.
		log.debug("account : "+account);
		
		// Declared before the try so finally can release them.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try
		{
			con = DBUtil.getConnection();

			// The account match is already part of the prepared text, built by
			// DBUtil.createLikeStatement between the count subquery and the member-status
			// placeholder.
			smt = con.prepareStatement(sql);
			// The placeholders run: blog id, blog status 1, membership statuses 1 and 2, then the
			// embedded account test, then member status 2, OFFSET and LIMIT. The seven binds below
			// hold only while that account fragment adds no placeholder of its own; otherwise
			// every later value would shift by one.
			int setCnt = 0;
			
			// Position 1 is the blog whose figures are counted.
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);
			
			
			
			rs = smt.executeQuery();
			list = new ArrayList();
			// One Member per row, carrying id, account, group name, nickname, status, registration
			// date and the three figures.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				// group_name comes from the inner join with membergroup_name, so members without
				// such a row never appear.
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// NULL figures, meaning no membership in this blog, become 0.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				list.add(member);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e);
			}
		}
		// Empty when no matching status-2 member falls in the page.
		return list;
	}
	
	/**
	 * アカウント検索時の会員情報リスト取得
	 * （ブログオーナー変更画面用）
	 * 
	 * 「引数のブログIDに紐づいていないメンバー」の一覧を取得
	 * 
	 * @param blogId ブログID
	 * @param account アカウント
	 * @param offset オフセット位置
	 * @param limit リミット量
	 * @return 会員情報リスト
	 * @throws Exception 発生例外
	 */
	public List getMemberListByAccountForChangeBlogOwner(int blogId, String account, int offset, int limit) throws Exception
	{
		// SQL文
		String sql = 
			  "SELECT mm.member_id, " +
					 "mm.account, " +
					 "mm.group_name, " +
					 "mm.nic_name, " +
					 "mm.member_status_id, " +
					 "mm.regist_date, " +
					 "t1.blog_num, " +
					 "t1.entry_num, " +
					 "t1.access_num " +
			  "FROM " +
					 "( " +
					  // 後程メンバーグループ名で並び替えるので、一度サブクエリでメンバーグループテーブルと
					  // タイアップします
					  "select " +
						  "t1.member_id, " +
						  "t1.account, " +
						  "t2.group_name, " +
						  "t1.nic_name, " +
						  "t1.member_status_id, " +
						  "t1.regist_date " +
					  	"from " +
						  "MEMBER_MASTER t1," +
						  "membergroup_name t2 " +
					  "WHERE " +
						  // タイアップ条件
						  "t1.member_id = t2.member_id " +
					  //引数のブログIDに紐づいていないメンバー
					"AND " +
					"t1.member_id not in ( " +
					"select  " +
					"m.member_id " +
					"from  " +
					"blog_master b, " +
					"blogmember_master bm, " +
					"member_master m " +
					"where " +
					"b.blog_id = bm.blog_id " +
					"and " +
					"bm.member_id = m.member_id " +
					"and " +
					"bm.member_id <> -1 " +
					"and " +
					"bm.blogmember_status_id = ? " +
				  	"and " +
					 "b.blog_id = ? " +
					") " +
					 ") mm " +
					  
			  "LEFT OUTER JOIN " +
			  
				  // ブログIDでブログ-メンバーテーブルより検索
				   "(" +
				   // 会員数、日記数、アクセス数を取得するサブクエリ
				    "SELECT " +
						   "bmm.member_id AS member_id, " +
						  
						   // ブログ数を取得
						   "COUNT(bmm.member_id) AS blog_num, " +
						  
						   // 日記数を取得
						   "SUM(bm.entry_num) AS entry_num, " +
						  
						   // アクセス数を取得
						   "SUM(bm.access_num) AS access_num " +
					"FROM " +
						   "BLOG_MASTER bm, " +
						   "BLOGMEMBER_MASTER bmm " +
					"WHERE " +
						   "bm.blog_id = ? " + 
					"AND " +
							// アカウントに紐付いたブログのみを取得
						   "bm.blog_id = bmm.blog_id " + 
					"AND " +
						   //「稼働中のブログ」に絞り込み
						   "bm.blog_status_id = ? " + 
					"AND " +
						   // ブログメンバーステータスで引き当て(1:申請中,2:メンバー)
						   "bmm.blogmember_status_id IN (?, ?) " +
					"GROUP BY " +
						   // ブログ数を取得するためのグルーピング
						   "bmm.member_id " +
					") t1 " +
					// 会員数、日記数、アクセス数を USING で結合
					"USING (member_id) " +
			  "WHERE " +
					// アカウント
					DBUtil.createLikeStatement("mm.account",account) + 
			  "AND " +
					"mm.member_status_id = ? " + //正会員
					
			  "AND " +
					   "mm.member_id > 0 " +
					   
			  "ORDER BY " + 
					 "mm.group_name, " +
					 "mm.account, " +
					 "mm.nic_name " +
			  "OFFSET ? LIMIT ? " ;
		
		
		// The raw account text is logged before the query is prepared.
		log.debug("account : "+account);
		
		// Held outside the try for cleanup in finally.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try
		{
			con = DBUtil.getConnection();

			// The prepared text already contains the account test from DBUtil.createLikeStatement,
			// placed after the count subquery.
			smt = con.prepareStatement(sql);
			// Nine binds follow the SQL order: the exclusion subquery's membership status 1 and
			// blog id, then the count subquery's blog id, blog status 1 and membership statuses 1
			// and 2, then member status 2, OFFSET and LIMIT.
			int setCnt = 0;
			// Members holding a status-1 membership in this blog are removed by the NOT IN. The
			// count subquery still admits statuses 1 and 2, but with status-1 holders gone, only
			// status-2 rows can add to a listed member's figures.
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);
		
			rs = smt.executeQuery();
			list = new ArrayList();
			// Rows are ordered by group name, account and nickname, as in getMemberListByAccount.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// A listed member with no status-2 membership in the blog shows 0 for all three
				// figures.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				list.add(member);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch (Exception e){
				log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e);
			}
		}
		// Empty when every matching member is excluded or the page is past the end.
		return list;
	}



  /** Logger */
  /**
   * Lists members whose account matches the given text, for the backend.
   *
   * @param account account text to match
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByAccountForBackend(String account) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.account", account)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id ";

    //-------------------------
    // LOG
    log.debug("account : "+account);

    //-------------------------
    // DB
    Connection con = null;
    // Held outside the try so the finally block can close it.
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      // Only the four member statuses are bound. The account test is embedded text, and the count
      // subquery uses literal statuses 1, so nothing else needs a value.
      int setCount = 0;
      smt.setInt(++setCount, 1);  // mm.member_status_id
      smt.setInt(++setCount, 2);  // mm.member_status_id
      smt.setInt(++setCount, 3);  // mm.member_status_id
      smt.setInt(++setCount, 4);  // mm.member_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      // Rows are sorted by account, then member_id.
      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        // Each column is read into a local before being set, which is the only difference from the
        // compact mapping style used elsewhere.
        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        // regist_date becomes a Date through DBUtil.getDate.
        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        // blog_num counts the member's status-1 memberships in blogs with status 1 across all
        // blogs. NULL from the outer join becomes 0.
        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      // Rethrown after the finally block releases the resources.
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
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
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e1);
      }
    }

    // Unpaged, so it holds every matching member in statuses 1 to 4.
    return list;
  }

  /**
   * Lists members whose account matches the given text, for the backend, one page at a time.
   *
   * @param account account text to match
   * @param offset  number of rows to skip
   * @param limit   maximum number of rows
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByAccountForBackend(String account, int offset, int limit) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.account", account)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id "+
        "OFFSET ? LIMIT ? ";

    //-------------------------
    // LOG
    log.debug("account : "+account);
    // Page bounds are logged at debug level together with the account.
    log.debug("limit   : "+limit);
    log.debug("offset  : "+offset);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      // The statuses are bound before OFFSET and LIMIT because the account test sits earlier in
      // the text as embedded SQL and takes no placeholder slot.
      int setCount = 0;
      smt.setInt(++setCount, 1);       // mm.member_status_id
      smt.setInt(++setCount, 2);       // mm.member_status_id
      smt.setInt(++setCount, 3);       // mm.member_status_id
      smt.setInt(++setCount, 4);       // mm.member_status_id
      // For example, offset 40 and limit 20 return rows 41 to 60 in account order.
      smt.setInt(++setCount, offset);  // OFFSET
      smt.setInt(++setCount, limit);   // LIMIT

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      // At most limit rows are mapped.
      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        // Figures across all blogs, 0 when the member has no counted memberships.
        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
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
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e1);
      }
    }

    // Empty when the offset is past the last match.
    return list;
  }

  /**
   * Lists the members of a blog together with their blog member settings.
   *
   * @param blogId blog id
   * @return List list of MemberBlogMemberCompo
   * @exception Exception
   */
  public List getMemberListByBlogId(int blogId) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "select mm.member_id,\n"+
        "       mm.account,\n"+
        "       mm.nic_name,\n"+
        "       mm.member_status_id,\n"+
            "       mm.regist_date,\n"+
            "       bmm.entry_mail_pc,\n"+
            "       bmm.entry_mail_mb,\n"+
            "       bmm.comment_mail_pc,\n"+
            "       bmm.comment_mail_mb,\n"+
            "       bmm.blog_read,\n"+
            "       bmm.entry_write,\n"+
            "       bmm.entry_write_admit,\n"+
            "       bmm.comment_write,\n"+
            "       bmm.comment_write_admit,\n"+
            "       bmm.blogmember_status_id,\n"+
            "       bmm.entry_summary_mail_flag,\n"+
            "       bmm.comment_summary_mail_flag\n"+
        "  from member_master mm,\n"+
            "       blogmember_master bmm,\n"+
            "       blog_master bm\n"+
        " where bmm.member_id = mm.member_id\n"+
        "   and mm.member_status_id = ?\n"+
            "   and bmm.blog_id = bm.blog_id\n"+
            "   and bm.blog_status_id = ?\n"+
            "   and bm.blog_id = ?\n"+
            "   and mm.member_id > 0\n"+
        "   and bmm.blogmember_status_id = ?\n"+
        " order by\n"+
        "       mm.member_id\n";

    //-------------------------
    // LOG
    log.debug("blog.blogId: " + blogId);
    // The whole SQL text is logged at debug level, including the fixed statuses written into it.
    log.debug("SQL:\n"+sql);

    //-------------------------
    // DB
    Connection con = null;
    // Held outside the try so the finally block can release it.
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      // Unlike the list queries above, this is an inner join: only members with status 2 who hold
      // a status-2 membership in the given blog, and only if that blog has status 1. A blog in any
      // other status therefore yields an empty list.
      int setCnt = 0;
      smt.setInt(++setCnt, 2);        // mm.member_status_id
      smt.setInt(++setCnt, 1);        // bm.blog_status_id
      smt.setInt(++setCnt, blogId);   // bm.blog_id
      smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();
      // Rows come in member_id order, one per member and membership pair.
      while (rs.next()) {
        // Member
        Integer            memberId             = new Integer(rs.getInt("member_id"));
        String             account              = rs.getString("account");
        String             nicName              = rs.getString("nic_name");
        Integer            memberStatusId       = new Integer(rs.getInt("member_status_id"));
        // The registration date becomes a Date through DBUtil.getDate.
        Date               registDate           = DBUtil.getDate(rs.getTimestamp("regist_date"));

        // The Member half carries only the identifying fields, while the mail and permission
        // settings go into the BlogMember half.
        Member member = new Member();
        member.setMemberId(memberId);
        member.setAccount(account);
        member.setNicName(nicName);
        member.setMemberStatusId(memberStatusId);
        member.setRegistDate(registDate);


        // BlogMember
        Boolean            entryMailPc          = rs.getBoolean("entry_mail_pc");
        Boolean            entryMailMb          = rs.getBoolean("entry_mail_mb");
        Boolean            commentMailPc        = rs.getBoolean("comment_mail_pc");
        Boolean            commentMailMb        = rs.getBoolean("comment_mail_mb");
        Boolean            blogRead             = rs.getBoolean("blog_read");
        Boolean            entryWrite           = rs.getBoolean("entry_write");
        Boolean            entryWriteAdmit      = rs.getBoolean("entry_write_admit");
        Boolean            commentWrite         = rs.getBoolean("comment_write");
        Boolean            commentWriteAdmit    = rs.getBoolean("comment_write_admit");
        // This always reads 2 here, because the WHERE clause admits no other membership status.
        Integer            blogmemberStatusId   = new Integer(rs.getInt("blogmember_status_id"));
        Boolean            entrySummaryMailFlag = rs.getBoolean("entry_summary_mail_flag");
        Boolean            commentSummaryMailFlag = rs.getBoolean("comment_summary_mail_flag");

        // A new BlogMember per row, tied to the same member id as the Member built above.
        BlogMember blogMember = new BlogMember();
        blogMember.setMemberId(memberId);
        // The blog id is taken from the argument rather than read back from the row. The WHERE
        // clause guarantees they are equal.
        blogMember.setBlogId(new Integer(blogId));
        blogMember.setEntryMailPc(entryMailPc);
        blogMember.setEntryMailMb(entryMailMb);
        blogMember.setCommentMailPc(commentMailPc);
        blogMember.setCommentMailMb(commentMailMb);
        blogMember.setBlogRead(blogRead);
        blogMember.setEntryWrite(entryWrite);
        blogMember.setEntryWriteAdmit(entryWriteAdmit);
        blogMember.setCommentWrite(commentWrite);
        blogMember.setCommentWriteAdmit(commentWriteAdmit);
        blogMember.setBlogmemberStatusId(blogmemberStatusId);
        blogMember.setEntrySummaryMailFlag(entrySummaryMailFlag);
        blogMember.setCommentSummaryMailFlag(commentSummaryMailFlag);

        // The pair is kept together so callers get member identity and membership settings from
        // one list entry.
        MemberBlogMemberCompo compo = new MemberBlogMemberCompo(member, blogMember);

        list.add(compo);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Clean up
      try {
        if (rs  != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByBlogId : Fail to clean up connection", e1);
      }
    }

    // Empty when the blog has no status-2 members, or when the blog itself is not in status 1.
    return list;
  }

  /**
   * Lists members whose nickname matches the given text, with their counts for the given blog.
   *
   * @param blogId         blog id
   * @param nic_name       nickname text to match
   * @param offset         number of rows to skip
   * @param limit          maximum number of rows
   * @return List          list of Member
   * @exception Exception
   */
  public List getMemberListByNicname(int blogId, String nic_name, int offset, int limit) throws Exception {
    // Same shape as getMemberList with a nickname match added. The LIKE fragment comes before the
    // member-status placeholder, so the seven binds below line up only while that fragment
    // contains no placeholder of its own.
    String sql =
            "SELECT mm.member_id, "+
                    "mm.account, "+
                    "mm.group_name, "+
                    "mm.nic_name, "+
                    "mm.member_status_id, "+
                    "mm.regist_date, "+
                    "t1.blog_num, "+
                    "t1.entry_num, "+
                    "t1.access_num "+
                    "FROM ( select t1.member_id, t1.account, t2.group_name, t1.nic_name, t1.member_status_id, t1.regist_date from MEMBER_MASTER t1,membergroup_name t2 WHERE t1.member_id = t2.member_id ) mm "+
                    "LEFT OUTER JOIN "+
                    "(SELECT bmm.member_id AS member_id, "+
                    "COUNT(bmm.member_id) AS blog_num, "+
                    "SUM(bm.entry_num) AS entry_num, "+
                    "SUM(bm.access_num) AS access_num "+
                    "FROM BLOG_MASTER bm, "+
                    "BLOGMEMBER_MASTER bmm "+
                    "WHERE bm.blog_id = ? "+
                    "AND bm.blog_id = bmm.blog_id "+
                    "AND bm.blog_status_id = ? "+
                    "AND bmm.blogmember_status_id IN (?, ?) "+
                    "GROUP BY bmm.member_id) t1 USING (member_id) "+
                    "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
                    "AND mm.member_status_id = ? "+
                    "AND mm.member_id > 0 "+
                    "ORDER BY mm.group_name, mm.account, mm.nic_name "+
                    "OFFSET ? LIMIT ? ";

    //-------------------------
    // LOG
    log.debug("nic_name: "+nic_name);

    //-------------------------
    // DB
    Connection con = null;
    // Held outside the try for the finally cleanup.
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      // The counter starts at 0 and is pre-incremented, so the first bind lands on position 1.
      int setCnt = 0;
      smt.setInt(++setCnt, blogId);   // bm.blog_id
      smt.setInt(++setCnt, 1);        // bm.blog_status_id
      smt.setInt(++setCnt, 1);        // bmm.blogmember_status_id
      smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id
      smt.setInt(++setCnt, 2);        // mm.member_status_id
      smt.setInt(++setCnt, offset);   // OFFSET
      smt.setInt(++setCnt, limit);    // LIMIT

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();
      // Ordered by group name, account and nickname.
      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account = rs.getString("account");
        member.setAccount(account);

        // group_name comes from the membergroup_name join inside mm.
        String groupName = rs.getString("group_name");
        member.setGroupName(groupName);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        // The member's membership rows in this one blog, or 0.
        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Clean up
      try {
        if (rs  != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e) {
        log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e);
      }
    }
    // Empty when nothing matches in the requested page.
    return list;
  }

    /**
     * Lists members whose nickname matches the given text, leaving out the members
     * already in the given blog, for choosing a new blog owner.
     *
     * @param blogId         blog id
     * @param nic_name       nickname text to match
     * @param offset         number of rows to skip
     * @param limit          maximum number of rows
     * @return List          list of Member
     * @exception Exception
     */
    public List getMemberListByNicnameForChangeBlogOwner(int blogId, String nic_name, int offset, int limit) throws Exception {
        // Nickname counterpart of getMemberListByAccountForChangeBlogOwner. Members holding a
        // status-1 membership in blogId are removed inside the mm subquery before the outer join.
        // The remaining members' figures can therefore only come from status-2 rows in the same
        // blog.
        String sql =
                "SELECT mm.member_id, "+
                        "mm.account, "+
                        "mm.group_name, "+
                        "mm.nic_name, "+
                        "mm.member_status_id, "+
                        "mm.regist_date, "+
                        "t1.blog_num, "+
                        "t1.entry_num, "+
                        "t1.access_num "+
                        "FROM ( select t1.member_id, t1.account, t2.group_name, t1.nic_name, t1.member_status_id, t1.regist_date from MEMBER_MASTER t1,membergroup_name t2 WHERE t1.member_id = t2.member_id " +
                        "AND t1.member_id not in ( select  m.member_id from  blog_master b, blogmember_master bm, member_master m where b.blog_id = bm.blog_id and bm.member_id = m.member_id and bm.member_id <> -1 and bm.blogmember_status_id = ? and b.blog_id = ? ) ) mm "+
                        "LEFT OUTER JOIN "+
                        "(SELECT bmm.member_id AS member_id, "+
                        "COUNT(bmm.member_id) AS blog_num, "+
                        "SUM(bm.entry_num) AS entry_num, "+
                        "SUM(bm.access_num) AS access_num "+
                        "FROM BLOG_MASTER bm, "+
                        "BLOGMEMBER_MASTER bmm "+
                        "WHERE bm.blog_id = ? "+
                        "AND bm.blog_id = bmm.blog_id "+
                        "AND bm.blog_status_id = ? "+
                        "AND bmm.blogmember_status_id IN (?, ?) "+
                        "GROUP BY bmm.member_id) t1 USING (member_id) "+
                        "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
                        "AND mm.member_status_id = ? "+
                        "AND mm.member_id > 0 "+
                        "ORDER BY mm.group_name, mm.account, mm.nic_name "+
                        "OFFSET ? LIMIT ? ";

        //-------------------------
        // LOG
        log.debug("nic_name: "+nic_name);

        //-------------------------
        // DB
        Connection con = null;
        // Declared before the try so finally can close it.
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;

        try {
            //-------------------------
            // Connect
            con = DBUtil.getConnection();

            //-------------------------
            // Prepare SQL
            smt = con.prepareStatement(sql);

            // The alias bm names blogmember_master inside the exclusion subquery but BLOG_MASTER
            // inside the count subquery, so the inline labels on the first and third binds refer
            // to different tables.
            int setCnt = 0;
            smt.setInt(++setCnt, 1);        // bm.blogmember_status_id (excluded members)
            smt.setInt(++setCnt, blogId);   // b.blog_id
            smt.setInt(++setCnt, blogId);   // bm.blog_id
            smt.setInt(++setCnt, 1);        // bm.blog_status_id
            smt.setInt(++setCnt, 1);        // bmm.blogmember_status_id
            smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id
            smt.setInt(++setCnt, 2);        // mm.member_status_id
            smt.setInt(++setCnt, offset);   // OFFSET
            smt.setInt(++setCnt, limit);    // LIMIT

            //-------------------------
            // Execute SQL
            rs = smt.executeQuery();

            //-------------------------
            // Build result list
            list = new ArrayList();
            // One Member per remaining row, in group name, account and nickname order.
            while (rs.next()) {
                //-------------------------
                // Member
                member = new Member();

                int memberId = rs.getInt("member_id");
                member.setMemberId(new Integer(memberId));

                String account = rs.getString("account");
                member.setAccount(account);

                // The group name is taken from the membergroup_name join in the mm subquery.
                String groupName = rs.getString("group_name");
                member.setGroupName(groupName);

                String nicName = rs.getString("nic_name");
                member.setNicName(nicName);

                int memberStatusId = rs.getInt("member_status_id");
                member.setMemberStatusId(new Integer(memberStatusId));

                Timestamp registDate = rs.getTimestamp("regist_date");
                member.setRegistDate(DBUtil.getDate(registDate));

                // Figures default to 0 when the member has no status-2 membership in this blog.
                Integer blogNum = new Integer(rs.getInt("blog_num"));
                member.setBlogNum(blogNum);

                Integer entryNum = new Integer(rs.getInt("entry_num"));
                member.setEntryNum(entryNum);

                Integer accessNum = new Integer(rs.getInt("access_num"));
                member.setAccessNum(accessNum);

                list.add(member);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Clean up
            try {
                if (rs  != null) {
                    rs.close();
                }
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e);
            }
        }
        // Empty when all matching members are excluded or the page lies past the end.
        return list;
    }


  /**
   * Lists members whose nickname matches the given text, for the backend.
   *
   * @param nic_name nickname text to match
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByNicnameForBackend(String nic_name) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id ";

    //-------------------------
    // LOG
    log.debug("nic_name: "+nic_name);

    //-------------------------
    // DB
    Connection con = null;
    // Held outside the try so it can be closed in finally.
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      // Only the four statuses are bound. The nickname test and the count subquery's statuses are
      // part of the SQL text.
      int setCnt = 0;
      smt.setInt(++setCnt, 1);  // mm.member_status_id
      smt.setInt(++setCnt, 2);  // mm.member_status_id
      smt.setInt(++setCnt, 3);  // mm.member_status_id
      smt.setInt(++setCnt, 4);  // mm.member_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      // Ordered by account, then member_id.
      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        // Status-1 memberships across all blogs with status 1, or 0.
        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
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
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e1);
      }
    }

    // Unpaged result for every match.
    return list;
  }



	/**
	 * 管理画面用。会員一覧を取得する。
	 * ユーザ名による絞り込み、ページ送り、表示数限定しつつ、
	 * ブログ数を取得し、一覧表示する。
	 * @param nic_name ユーザ名
	 * @param offset 表示開始位置
	 * @param limit 表示数
	 * @return MemberのList
	 * @throws Exception
	 */
	public List getMemberListByNicnameForBackend(String nic_name, int offset, int limit) throws Exception{
		// Same text as the unpaged nickname variant plus OFFSET ? LIMIT ?, assembled with
		// StringBuilder. The nickname test comes from DBUtil.createLikeStatement and is embedded
		// between the subquery and the status list.
		String sql = new StringBuilder()
			.append("SELECT mm.member_id, mm.account, mm.nic_name, mm.member_status_id, mm.regist_date, t1.blog_num, t1.entry_num, t1.access_num")
			.append(" FROM MEMBER_MASTER mm")
			.append(" LEFT OUTER JOIN (")
			.append("SELECT bmm.member_id AS member_id, COUNT(bmm.member_id) AS blog_num, ")
			.append("SUM(bm.entry_num) AS entry_num, ")
			.append("SUM(bm.access_num) AS access_num ")
			.append("FROM BLOG_MASTER bm, BLOGMEMBER_MASTER bmm WHERE ")
			.append("bm.blog_id = bmm.blog_id ")
			.append("AND bm.blog_status_id = 1 ")
			.append("AND bmm.blogmember_status_id = 1 ")
			.append("GROUP BY bmm.member_id")
			.append(") t1 USING (member_id) ")
			.append("WHERE ")
			.append(DBUtil.createLikeStatement("mm.nic_name", nic_name))
			.append("AND mm.member_status_id IN(?,?,?,?) ")
			.append("AND mm.member_id > 0 ")
			.append("ORDER BY mm.account, mm.member_id ")
			.append("OFFSET ? LIMIT ? ")
			.toString();
		
		// The nickname and page bounds are logged at debug level.
		log.debug("nic_name: " + nic_name);
		log.debug("limit   : " + limit);
		log.debug("offset  : " + offset);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try {
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			
			// The statuses 1 to 4 take positions 1 to 4, then OFFSET at 5 and LIMIT at 6.
			int setCnt = 0;
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 3);
			smt.setInt(++setCnt, 4);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);
			
			rs = smt.executeQuery();
			list = new ArrayList();

			// At most limit rows.
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				
				// NULL figures from the outer join read as 0.
				member.setBlogNum(new Integer(rs.getInt("blog_num")));
				member.setEntryNum(new Integer(rs.getInt("entry_num")));
				member.setAccessNum(new Integer(rs.getInt("access_num")));
				
				list.add(member);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs!= null)rs.close();
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection",e);
			}//try-catch
		}//try-finally

		// Empty when the page is past the last match.
		return list;
	}

	/**
	 * blogIdとmemberIdに対応する有効なお気に入り情報を取得。
	 */
	public Favorite getFavorite(int blogId, int memberId)
	throws Exception {
		// Looks up the favorite for one blog and member pair with status 1. If several rows match,
		// only the first is returned, and without ORDER BY which one that is is not fixed.
		String sql = "SELECT favorite_id, blog_id, member_id,"
			+" entry_mail_pc, entry_mail_mb,"
			+" comment_mail_pc, comment_mail_mb,"
			+" favorite_status_id, create_date, update_date"
			+" FROM FAVORITE_MASTER"
			+" WHERE blog_id = ?"
			+" AND member_id = ?"
			+" AND favorite_status_id = ?";

		// Both keys are logged before the lookup.
		log.debug("blogId: " + blogId);
		log.debug("memberId: " + memberId);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Favorite favorite = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// The blog id takes position 1 and the member id position 2.
			smt.setInt(1, blogId);
			smt.setInt(2, memberId);
			// Only status 1 is read. A favorite in any other status is treated as absent, and the
			// method returns null.
			smt.setInt(3, 1);
			rs = smt.executeQuery();

			// At most one row is mapped.
			if(rs.next()){
				favorite = new Favorite();
				favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
				favorite.setBlogId(new Integer(rs.getInt("blog_id")));
				favorite.setMemberId(new Integer(rs.getInt("member_id")));
				// getBoolean values go straight in, so NULL mail flags read as false.
				favorite.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				favorite.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				favorite.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				favorite.setCommentMailMb(rs.getBoolean("comment_mail_mb"));
				favorite.setFavoriteStatusId(new Integer(rs.getInt("favorite_status_id")));
				favorite.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
				favorite.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs!= null)rs.close();
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("FavoriteDao.getFavorite : Fail to clean up connection",e);
			}//try-catch
		}//try-finally

		// Null when the pair has no favorite with status 1.
		return favorite;
	}

	/**
	 * favoriteIdに対応する有効なお気に入り情報を、
	 * ブログの最新記事とその書き手の情報と合わせて取得。
	 */
	public Favorite getFavorite(int favoriteId)
	throws Exception {
		// Combines the favorite with its blog title, the blog's latest entry and that entry's
		// writer. All joins are inner, so a blog without a latest entry, or whose writer lacks a
		// membergroup_name row, gives no row and null. group_name and nic_name come from mm1, the
		// member holding the blog's status-1 membership, not from the favorite's own member.
		String sql = "SELECT fm.favorite_id, fm.member_id, fm.blog_id, bm.title, mm1.group_name, mm1.nic_name,"
			+" fm.entry_mail_pc, fm.entry_mail_mb, fm.comment_mail_pc, fm.comment_mail_mb,"
			+" fm.favorite_status_id, fm.create_date, fm.update_date,"
			+" mm2.member_id as latest_entry_writer_id, mm2.group_name as latest_entry_writer_group_name, mm2.nic_name as latest_entry_writer,"
			+" em.entry_id, em.entry_title, em.disp_date,"
			+" fm.entry_summary_mail_flag,fm.comment_summary_mail_flag"
			+" FROM FAVORITE_MASTER fm, BLOG_MASTER bm, ENTRY_MASTER em, membergroup_name mm1, membergroup_name mm2 , blogmember_master bmm"
			+" WHERE fm.favorite_id = ?"
			+" AND fm.favorite_status_id = ?"
			+" AND fm.blog_id = bm.blog_id"
			+" AND bm.latest_entry_id = em.entry_id"
			+" AND em.member_id = mm2.member_id"
			+" AND bmm.blog_id = bm.blog_id"
			+" AND bmm.member_id = mm1.member_id"
			+" AND bmm.blogmember_status_id = 1 ";

		// The key is logged before the lookup.
		log.debug("favoriteId: " + favoriteId);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Favorite favorite = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// Position 1 is the favorite id.
			smt.setInt(1, favoriteId);
			// The favorite must be in status 1, so a favorite in another status returns null even
			// if it exists.
			smt.setInt(2, 1);
			rs = smt.executeQuery();

			// If the blog has several status-1 memberships the join produces several rows, and
			// only the first is read.
			if(rs.next()){
				favorite = new Favorite();
				favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
				favorite.setMemberId(new Integer(rs.getInt("member_id")));
				favorite.setBlogId(new Integer(rs.getInt("blog_id")));
				// title is the blog's title from BLOG_MASTER.
				favorite.setTitle(rs.getString("title"));
				// These come from mm1, the status-1 blog member joined through blogmember_master.
				favorite.setGroupName(rs.getString("group_name"));
				favorite.setNicName(rs.getString("nic_name"));
				favorite.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				favorite.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				favorite.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				favorite.setCommentMailMb(rs.getBoolean("comment_mail_mb"));
				favorite.setFavoriteStatusId(new Integer(rs.getInt("favorite_status_id")));
				favorite.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
				favorite.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
				// The latest_entry_writer aliases read mm2, the writer of the entry named by
				// bm.latest_entry_id.
				favorite.setLatestEntryWriterId(new Integer(rs.getInt("latest_entry_writer_id")));
				favorite.setLatestEntryWriterGroupName(rs.getString("latest_entry_writer_group_name"));
				favorite.setLatestEntryWriter(rs.getString("latest_entry_writer"));
				favorite.setLatestEntryId(new Integer(rs.getInt("entry_id")));
				favorite.setLatestEntryTitle(rs.getString("entry_title"));
				// The display date of that latest entry, converted with DBUtil.getTimestamp.
				favorite.setLatestDispDate(DBUtil.getTimestamp(rs.getTimestamp("disp_date")));
				// The summary flags are read only by this overload; getFavorite(int, int) does not
				// select them.
				favorite.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
				favorite.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs!= null)rs.close();
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("FavoriteDao.getFavorite : Fail to clean up connection",e);
			}//try-catch
		}//try-finally

		// Null when the favorite is missing, not in status 1, or dropped by any of the inner
		// joins.
		return favorite;
	}

	/**
	 * FAVORITE_MASTERへのレコードの追加。
	 */
	public void addFavorite(Favorite favorite)
	throws Exception{
		// Eight placeholders, with create_date taken from the database clock. The summary mail
		// flags and update_date are not among the inserted columns.
		String sql = "INSERT INTO FAVORITE_MASTER"
			+"("
			+" favorite_id, blog_id, member_id,"
			+" entry_mail_pc, entry_mail_mb,"
			+" comment_mail_pc, comment_mail_mb,"
			+" favorite_status_id, create_date"
			+")"
			+"VALUES("
			+" ?,?,?,?,?,?,?,?,"
			+" current_timestamp"
			+")";

		// Debug trace of the bean's fields before the insert.
		log.debug("blogid : " + favorite.getBlogId());
		log.debug("mmberid: " + favorite.getMemberId());
		log.debug("entryPC: " + favorite.getEntryMailPc());
		log.debug("entryMB: " + favorite.getEntryMailMb());
		log.debug("comm_PC: " + favorite.getCommentMailPc());
		log.debug("comm_MB: " + favorite.getCommentMailMb());			
		log.debug("status : " + favorite.getFavoriteStatusId());

		Connection con = null;
		PreparedStatement smt = null;
		// The id comes from the favorite_id sequence on a separate connection, before this insert
		// opens its own.
		int nextID = getNextFavoriteId();

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// The sequence value is bound at position 1, and the bean's id is not consulted.
			smt.setInt(1, nextID);
			smt.setInt(2, favorite.getBlogId());
			smt.setInt(3, favorite.getMemberId());
			smt.setBoolean(4, favorite.getEntryMailPc());
			smt.setBoolean(5, favorite.getEntryMailMb());
			smt.setBoolean(6, favorite.getCommentMailPc());
			smt.setBoolean(7, favorite.getCommentMailMb());
			// The status is taken from the bean, unlike addLink, which always writes 1.
			smt.setInt(8, favorite.getFavoriteStatusId());
			// The row count is not checked, and the new id is neither returned nor written back to
			// the bean.
			smt.executeUpdate();

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.addFavorite : Fail to clean up connection.",e);
			}//try-catch
		}//try-finally
	}

	/**
	 * FAVORITE_MASTERのレコードの修正。
	 */
	public void updateFavorite(Favorite favorite)
	throws Exception{
		// Rewrites the mail settings, status and summary flags of one favorite. All three keys,
		// favorite_id, blog_id and member_id, must match. A bean carrying the wrong blog or member
		// id changes nothing, and that zero count is not reported.
		String sql = "UPDATE FAVORITE_MASTER SET"
			+" entry_mail_pc = ?,"
			+" entry_mail_mb = ?,"
			+" comment_mail_pc = ?,"
			+" comment_mail_mb = ?,"
			+" favorite_status_id = ?,"
			+" update_date = current_timestamp,"
			+" entry_summary_mail_flag = ?,"
			+" comment_summary_mail_flag = ? "
			+"WHERE favorite_id = ? "
			+"AND blog_id = ? "
			+"AND member_id = ? ";

		// Debug trace of the new values and the three keys.
		log.debug("entryPC: " + favorite.getEntryMailPc());
		log.debug("entryMB: " + favorite.getEntryMailMb());
		log.debug("comm PC: " + favorite.getCommentMailPc());
		log.debug("comm MB: " + favorite.getCommentMailMb());			
		log.debug("stat   : " + favorite.getFavoriteStatusId());
		log.debug("fid    : " + favorite.getFavoriteId());
		log.debug("bid    : " + favorite.getBlogId());
		log.debug("mid    : " + favorite.getMemberId());

		Connection con = null;
		PreparedStatement smt = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// The four per-channel mail flags are bound in the order of the SET list.
			smt.setBoolean(1, favorite.getEntryMailPc());
			smt.setBoolean(2, favorite.getEntryMailMb());
			smt.setBoolean(3, favorite.getCommentMailPc());			
			smt.setBoolean(4, favorite.getCommentMailMb());
			// The status is written from the bean, so this can move a favorite out of status 1,
			// after which both getFavorite overloads stop finding it.
			smt.setInt(5, favorite.getFavoriteStatusId());
			// The summary flags are set here, although addFavorite does not insert them.
			smt.setBoolean(6, favorite.getEntrySummaryMailFlag());
			smt.setBoolean(7, favorite.getCommentSummaryMailFlag());
			// Positions 8 to 10 are the WHERE keys: favorite id, blog id and member id.
			smt.setInt(8, favorite.getFavoriteId());
			smt.setInt(9, favorite.getBlogId());
			smt.setInt(10, favorite.getMemberId());
			// update_date takes the database clock in the SET list.
			smt.executeUpdate();

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.updateFavorite : Fail to clean up connection.",e);
			}//try-catch
		}//try-finally
	}

	/**
	 * リンク情報の登録
	 */
	public void addLink(Link link)
	throws Exception {
		// Six placeholders. regist_date and create_date both take current_timestamp.
		String sql = "INSERT INTO LINK_MASTER"
			+"("
			+" link_id, member_id, link_title, link_detail,"
			+" link_url, link_status_id,"
			+" regist_date, create_date"
			+")"
			+"VALUES("
			+" ?,?,?,?,?,?,"
			+" current_timestamp, current_timestamp"
			+")";

		// Debug trace of the incoming link.
		log.debug("linkid : " + link.getLinkId());
		log.debug("member : " + link.getMemberId());
		log.debug("title  : " + link.getLinkTitle());
		log.debug("detail : " + link.getLinkDetail());
		log.debug("url    : " + link.getLinkUrl());
		log.debug("status : " + link.getLinkStatusId());

		Connection con = null;
		PreparedStatement smt = null;
		// The id is drawn from the link_id sequence before this method opens its own connection.
		int nextID = getNextLinkId();

		try{
			// DBコネクション取得
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// The sequence value, not the bean's link id, becomes the key.
			smt.setInt(1, nextID);
			smt.setInt(2, link.getMemberId());
			smt.setString(3, link.getLinkTitle());
			smt.setString(4, link.getLinkDetail());
			smt.setString(5, link.getLinkUrl());
			// The status is fixed at 1, the value getLinkList and getLink look for, whatever the
			// bean holds.
			smt.setInt(6, 1);
			smt.executeUpdate();

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.addLink : Fail to clean up connection.",e);
			}//try-catch
		}
	}

	/**
	 * リンク情報の修正
	 */
	public void updateLink(Link link)
	throws Exception {
		// Changes title, detail, URL and status of one link owned by the member, with the database
		// clock for update_date. regist_date is not touched, so an edited link keeps its place in
		// getLinkList's order.
		String sql = "UPDATE LINK_MASTER SET"
			+" link_title = ?,"
			+" link_detail = ?,"
			+" link_url = ?,"
			+" link_status_id = ?,"
			+" update_date = current_timestamp "
			+"WHERE link_id = ? "
			+"AND member_id = ? ";

		// Debug trace of the new values and keys.
		log.debug("title  : " + link.getLinkTitle());
		log.debug("detail : " + link.getLinkDetail());
		log.debug("url    : " + link.getLinkUrl());
		log.debug("status : " + link.getLinkStatusId());
		log.debug("linkid : " + link.getLinkId());
		log.debug("member : " + link.getMemberId());

		Connection con = null;
		PreparedStatement smt = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// Title, detail and URL are bound in SET order.
			smt.setString(1, link.getLinkTitle());
			smt.setString(2, link.getLinkDetail());
			smt.setString(3, link.getLinkUrl());
			// The status comes from the bean, so a value other than 1 hides the link from
			// getLinkList and getLink.
			smt.setInt(4, link.getLinkStatusId());
			// Both the link id and the member id must match, so a link belonging to another member
			// is left unchanged.
			smt.setInt(5, link.getLinkId());
			smt.setInt(6, link.getMemberId());
			// A zero row count is not reported back.
			smt.executeUpdate();

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.updateLink : Fail to clean up connection.",e); 
			}//try-catch
		}//try-finally
	}

	/**
	 * memberIdの持つリンク一覧を取得。
	 * 登録順で取得。
	 */
	public List getLinkList(int memberId)
	throws Exception {
		// Only links in status 1, oldest registration first. Links set to status 2 by
		// deleteLinkList drop out of this list.
		String sql = "SELECT link_id, member_id, link_title,"
			+ " link_detail, link_url, link_status_id,"
			+ " regist_date, update_date"
			+ " FROM link_master"
			+ " WHERE member_id = ?"
			+ " AND link_status_id = ?"
			+ " ORDER BY regist_date";

		// The member id is logged before the query.
		log.debug("memberId : " + memberId);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Link link = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt(1, memberId);
			// Status 1 is bound here, where getLink writes it into the SQL text.
			smt.setInt(2, 1);
			rs  = smt.executeQuery();
			// Created after the query succeeds, so a member with no active links gets an empty
			// list.
			list = new ArrayList();

			// Rows arrive in regist_date order.
			while(rs.next()){
				link = new Link();
				link.setMemberId(new Integer(rs.getInt("member_id")));
				link.setLinkId(new Integer(rs.getInt("link_id")));
				link.setLinkTitle(rs.getString("link_title"));
				link.setLinkDetail(rs.getString("link_detail"));
				link.setLinkUrl(rs.getString("link_url"));
				link.setLinkStatusId(new Integer(rs.getInt("link_status_id")));
				// Dates become Date values through DBUtil.getDate.
				link.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				link.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
				list.add(link);
			}

		}catch(Exception e){ 
			throw e;
		}finally{
			try{
				if(rs != null)rs.close();
				if(smt != null)smt.close();
				if(con != null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.getLinkList : Fail to clean up connection",e);
			}//try-catch
		}//try-finally

		// Never null on normal return.
		return list;
	}

	/**
	 * linkIdに対応するリンク情報を取得。
	 */
	public Link getLink(int linkId)
	throws Exception {
		// A link is returned only in status 1, with the status written into the SQL. A link in
		// status 2 gives null just like a missing id.
		String sql = "SELECT link_id, member_id, link_title,"
			+" link_detail, link_url, link_status_id,"
			+" regist_date, update_date"
			+" FROM LINK_MASTER"
			+" WHERE link_id = ?"
			+" AND link_status_id = 1";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Link link = null;

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// The link id is the only bound value.
			smt.setInt(1, linkId);
			rs =smt.executeQuery();

			// link_id is matched by equality, so at most one row is mapped.
			if(rs.next()){
				link = new Link();
				link.setLinkId(new Integer(rs.getInt("link_id")));
				link.setMemberId(new Integer(rs.getInt("member_id")));
				link.setLinkTitle(rs.getString("link_title"));
				link.setLinkDetail(rs.getString("link_detail"));
				link.setLinkUrl(rs.getString("link_url"));
				link.setLinkStatusId(new Integer(rs.getInt("link_status_id")));
				link.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				link.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs!= null)rs.close();
				if(smt!= null)smt.close();
				if(con!= null)con.close();
			}catch(Exception e){
				log.warn("MemberDao.getLinkList : Fail to clean up connection.",e);
			}//try-catch
		}//try-finally

		// Null when the id is absent or the link is not in status 1.
		return link;
	}




	/**
	 * Link List 削除
	 * @param member_id
	 * @throws Exception
	 */
	public void deleteLinkList(int member_id) throws Exception {

		// Sets every link of the member to status 2 and stamps update_date. No row is removed, but
		// getLinkList and getLink, which read status 1 only, stop returning them. Links already in
		// status 2 are stamped again.
		String sql = "UPDATE LINK_MASTER SET link_status_id = ?, update_date = current_timestamp WHERE member_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try{

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			// Status 2 is the value written.
			smt.setInt(1,2);
			smt.setInt(2,member_id);

			// Affects all of the member's links in one statement, and a member with no links is
			// not an error.
			smt.executeUpdate();

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.deleteLinkList : Fail to clean up connection.", innerException);
			}
		}

	}

	/**
	 * Link List 更新
	 * @param linkList
	 * @throws Exception
	 */
	public void setLinkList(List linkList) throws Exception {

		// Saves a list of links in two phases on one connection. Links with an id are updated
		// first, and each one whose update hits a row is removed from the caller's list through
		// the iterator. Whatever remains is inserted with fresh ids. The list must therefore
		// support Iterator.remove, and after the call it holds only the inserted links.
		String sqlUpdate = "UPDATE LINK_MASTER SET link_title = ?, link_detail = ?, link_url = ?, link_status_id = ?, update_date = current_timestamp WHERE link_id = ? AND member_id = ? ";
		// The insert's six placeholders are id, member, title, detail, URL and status. Both dates
		// use the database clock.
		String sqlInsert = "INSERT INTO LINK_MASTER( " +
							"link_id" +
							", member_id" +
							", link_title" +
							", link_detail" +
							", link_url" +
							", link_status_id" +
							", regist_date" +
							", create_date" +
							")VALUES(" +
							" ?" +
							",?" +
							",?" +
							",?" +
							",?" +
							",?" +
							", current_timestamp" +
							", current_timestamp" +
							")";

        // One connection serves both phases, while each new id is drawn on a separate connection.
        Connection con = null;
        PreparedStatement smt = null;

        // Reused for each element, which is cast from the raw List.
        Link link = null;
        Iterator it = null;
        // Holds the most recent sequence value drawn for an insert.
        int nextID = -1;

        try{

			con = DBUtil.getConnection();

			// Update
			smt = con.prepareStatement(sqlUpdate);
			// Example: for a list holding A with id 5 owned by the member, B with no id, and C
			// with id 9 owned by someone else, A is updated and removed, while B and C stay and
			// are inserted with new ids.
			for(it = linkList.iterator() ; it.hasNext() ;){

				// The cast fails with ClassCastException if the list holds anything other than
				// Link.
				link = (Link)it.next();

				// Links without an id skip the update and go straight to the insert phase.
				if(link.getLinkId() != null){
					smt.setString( 1,link.getLinkTitle());
					smt.setString( 2,link.getLinkDetail());
					smt.setString( 3,link.getLinkUrl());
					smt.setInt( 4,link.getLinkStatusId());
					smt.setInt( 5,link.getLinkId().intValue());
					smt.setInt( 6,link.getMemberId());
					// A link whose id matches no row for this member affects zero rows and stays
					// in the list, so it is inserted in the second phase under a new id.
					if(smt.executeUpdate() > 0){
						// Update が成功したらInsertしない
						it.remove();
					}
				}
			}
			// The update statement is closed before the variable is reused. From here the finally
			// block only sees the insert statement.
			smt.close();

			// Insert
			smt = con.prepareStatement(sqlInsert);
			// A fresh iterator walks whatever the update phase left in the list.
			for(it = linkList.iterator() ; it.hasNext() ;){
				link = (Link)it.next();

				// Each insert draws a new id through getNextLinkId, which opens and closes a
				// separate connection per link while this one stays open.
				nextID = this.getNextLinkId();

				smt.setInt( 1,nextID);
				smt.setInt( 2,link.getMemberId());
				smt.setString( 3,link.getLinkTitle());
				smt.setString( 4,link.getLinkDetail());
				smt.setString( 5,link.getLinkUrl());
				// Inserted links always get status 1, and their new ids are not written back into
				// the beans.
				smt.setInt( 6,1);
				smt.executeUpdate();

			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				// Closes whichever statement is current, the update one if the first phase threw,
				// otherwise the insert one.
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.setLinkList : Fail to clean up connection.", innerException);
			}
		}

	}

	/**
	 * 主ブログメンバー通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getBlogMemberEntryEmail(int blog_id) throws Exception{

		//主遷移メンバー通知
		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.entry_mail_pc," +
				" t2.entry_mail_mb" +
				" from member_master t1," +
					" blogmember_master t2" +
				" where t2.blog_id = ?" +
					" and t2.blogmember_status_id in(1,2)" +
					" and t2.entry_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		// Collects mail targets for a new entry in blog_id. The query takes members with status 2
		// who hold a membership with status 1 or 2 and entry_summary_mail_flag true. Each address
		// is copied only if its per-channel flag is on and the address is present, and a member is
		// kept only if at least one address survives.
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The blog id is the only bound value. The statuses and the summary flag are literals
			// in the SQL.
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			// Created after the query so a blog without targets yields an empty list.
			list = new ArrayList();

			// There is no ORDER BY, so the list order is whatever the database returns.
			while(rs.next()){

				// A fresh Member per row carrying only id, nickname and the chosen addresses.
				// Other fields are left unset.
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					// Set only when entry_mail_pc is true and pc_email is not NULL.
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				// Example: entry_mail_pc true with a pc_email, and entry_mail_mb true but mb_email
				// NULL, keeps the member with only the PC address. With both flags false the
				// member is skipped.
				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		// A member who also has a favorite for this blog can appear here and in
		// getFavoriteBlogEntryEmail; neither method removes that overlap.
		return list;

	}

	/**
	 * ブログオーナ取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public Member getBlogOwnerByEmail(int blog_id) throws Exception{

		// オーナ取得(ブログからの通知を行う）
		String sql = "SELECT a.nic_name, a.account, a.pc_email, a.mb_email, b.entry_mail_pc, b.entry_mail_mb" +
				" FROM member_master a, blogmember_master b" +
				" WHERE a.member_id = b.member_id" +
				" and b.blog_id = ?" +
				" and b.blogmember_status_id = 1" +
				" ";

		// Starts null, so a blog with no status-1 membership returns null.
		Member member = null;

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			// Each row replaces member, so with several status-1 memberships the last row read
			// wins, and there is no ORDER BY to fix which one that is. Unlike the list methods, no
			// member status filter is applied and a member without any address is still returned.
			while(rs.next()){
				member = new Member();
				member.setNicName(rs.getString("nic_name"));
				// Only nickname and account identify the owner, since no member_id is selected.
				member.setAccount(rs.getString("account"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					// The PC address is copied only when entry_mail_pc is on.
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}
			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		// The address fields are null unless the matching entry_mail flag allowed them.
		return member;

	}

	/**
	 * 主ブログメンバーコメント通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getBlogMemberCommentEmail(int blog_id) throws Exception{

		// Comment counterpart of getBlogMemberEntryEmail: the same membership and member filters,
		// but keyed on comment_summary_mail_flag and the comment_mail_pc and comment_mail_mb
		// flags.
		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.comment_mail_pc," +
				" t2.comment_mail_mb" +
				" from member_master t1," +
					" blogmember_master t2" +
				" where t2.blog_id = ?" +
					" and t2.blogmember_status_id in(1,2)" +
					"and t2.comment_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			while(rs.next()){

				member = new Member();
				// Only id, nickname and the allowed addresses are filled.
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("comment_mail_pc") && rs.getString("pc_email") != null){
					// Copied only when comment_mail_pc is on and the PC address exists.
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("comment_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				// Members left with no address after the flag checks are dropped.
				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberCommentEmail : Fail to clean up connection.", innerException);
			}

		}

		// Empty when no member qualifies.
		return list;

	}

	/**
	 * お気に入りメンバーへの遷移通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getFavoriteBlogEntryEmail(int blog_id) throws Exception{

		// Same filtering as the blog-member entry list, but the targets come from favorite_master
		// rows in status 1 for the blog instead of memberships. The member must still be in status
		// 2 and have entry_summary_mail_flag set on the favorite.
		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.entry_mail_pc," +
				" t2.entry_mail_mb" +
				" from member_master t1," +
					" favorite_master t2" +
				" where t2.blog_id = ?" +
					" and t2.favorite_status_id = 1" +
					" and t2.entry_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		// Held outside the try for release in finally.
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				// Kept only when at least one address passed its flag check.
				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getFavoriteBlogEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		// Empty when no favorite of this blog asks for entry mail.
		return list;

	}

	/**
	 * お気に入りメンバーへのコメント通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getFavoriteBlogCommentEmail(int blog_id) throws Exception{

		// Comment-mail form of getFavoriteBlogEntryEmail, keyed on comment_summary_mail_flag and
		// the favorite's comment_mail flags.
		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.comment_mail_pc," +
				" t2.comment_mail_mb" +
				" from member_master t1," +
					" favorite_master t2" +
				" where t2.blog_id = ?" +
					" and t2.favorite_status_id = 1" +
					" and t2.comment_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("comment_mail_pc") && rs.getString("pc_email") != null){
					// Copied only when comment_mail_pc is on and pc_email is not NULL.
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("comment_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				// Dropped when neither channel survives the checks.
				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getFavoriteBlogCommentEmail : Fail to clean up connection.", innerException);
			}

		}

		// Empty when no favorite of this blog asks for comment mail.
		return list;

	}

	/**
	 * Draws the next value of the member_id sequence on a connection of its own. The sequence
	 * advances on every call, so a value drawn for an insert that then fails is not handed out
	 * again.
	 */
	private int getNextMemberId() throws Exception{

		// NEXTVAL with the sequence name as text; the sequence must exist in the database under
		// that name.
		String sql = "SELECT NEXTVAL('member_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        // Returned as is if the query yields no row.
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			// A single-value select always returns one row when it succeeds.
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextMemberId : Fail to clean up connection.", innerException);
			}
		}

		// The new id, or -1 if no row came back.
		return result;

	}

	/**
	 * Same as getNextMemberId, but for favorite ids, and used by addFavorite.
	 */
	private int getNextFavoriteId() throws Exception{

		// Reads the favorite_id sequence.
		String sql = "SELECT NEXTVAL('favorite_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextFavoriteId : Fail to clean up connection.", innerException);
			}
		}

		return result;

	}

	/**
	 * Same as getNextMemberId, but for link ids. It is called once per insert by addLink and
	 * setLinkList.
	 */
	private int getNextLinkId() throws Exception{

		// Reads the link_id sequence.
		String sql = "SELECT NEXTVAL('link_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextLinkId : Fail to clean up connection.", innerException);
			}
		}

		return result;

	}

	/**
	 * メンバーのブログリーダー設定をすべて更新する
	 * @throws Exception
	 */
	public void updateMemberBlogReaderAcceptFlag(boolean blogReaderFlag)  throws Exception {

		// Sets blogreader_accept_flag for every member with member_id above 0 in one statement.
		// update_date comes from the application server's clock through new Date(), not from the
		// database's current_timestamp as in updateMemberStatus.
		String sql = "UPDATE MEMBER_MASTER SET blogreader_accept_flag = ?, update_date = ? where member_id > 0 ";

        Connection con = null;
        PreparedStatement smt = null;

        try{

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            // The same value is applied to all members regardless of status.
            smt.setBoolean(1, blogReaderFlag);
            // The current time is converted by DBUtil.getTimestamp before binding.
            smt.setTimestamp(2,DBUtil.getTimestamp(new Date()));

            // The number of rows changed is not returned.
            smt.executeUpdate();

        }catch(Exception e){
            throw e;
        }finally{
            try{
                if(smt != null) smt.close();
                if(con != null) con.close();
            }catch(Exception innerException){
                log.warn("MemberDao.updateMemberBlogReaderAcceptFlag : Fail to clean up connection.", innerException);
            }
        }
    }

	/**
	 * 性別をすべて取得
	 * @return
	 * @throws Exception
	 */
	public List getProfileSex() throws Exception{

		// Counts status-2 members with a public sex for the values 1 and 2. A RIGHT OUTER JOIN
		// against the literal rows 1 and 2 keeps both even with no members, the CASE turning their
		// NULL count into 0, and drops every other value including NULL. The repeated subquery's
		// maximum is joined onto each row. Example: 30 with sex 1 and none with 2 give (1,30,30)
		// then (2,0,30).
		String sql =
			"select A.sex, A.count, MAX.maxcount from " +
			"(" +
			" select sex.sex, case when count.count is null then 0 else count.count end as count" +
			" from" +
			" (" +
			" select sex, count(a.member_id) as count" +
			" from member_master a" +
			" where a.member_status_id = 2" +
			" and a.member_id <> -1" +
			" and a.sex_pub_flag = true" +
			" group by sex" +
			" ) as count" +
			" RIGHT OUTER JOIN" +
			" (" +
			" select 1 as sex union all" +
			" select 2 as sex" +
			" )" +
			" as sex" +
			" ON (count.sex = sex.sex)" +
			" ) as A" +
			", ( select max(MAX.count) as maxcount from" +
			" (" +
			" select sex.sex, case when count.count is null then 0 else count.count end as count" +
			" from" +
			" (" +
			" select sex, count(a.member_id) as count" +
			" from member_master a" +
			" where a.member_status_id = 2" +
			" and a.member_id <> -1" +
			" and a.sex_pub_flag = true" +
			" group by sex" +
			" ) as count" +
			" RIGHT OUTER JOIN" +
			" (" +
			" select 1 as sex union all" +
			" select 2 as sex" +
			" )" +
			" as sex" +
			" ON (count.sex = sex.sex)" +
			" ) as MAX" +
			" ) as MAX" +
			" order by A.count desc ";

		// Held outside the try so finally can close it.
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        ProfileSex p = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();

			list = new ArrayList();

			// Always two rows, ordered by count, highest first.
			while(rs.next()){
				p = new ProfileSex();
				p.setSex(new Integer(rs.getInt("sex")));
				// The count for this sex value, 0 when none are public.
				p.setCount(new Integer(rs.getInt("count")));
				// The same largest count on every row, so count divided by maxcount gives each
				// row's share of the top value.
				p.setMaxCount(new Integer(rs.getInt("maxcount")));
				list.add(p);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getProfileSex : Fail to clean up connection.", innerException);
			}
		}

		// Empty only if the query returned nothing.
		return list;

	}




    /**
     * 血液型データを取得する(全体)。
     * @return ProfileBloodType のリスト
     */
    public List getProfileBloodType() throws Exception {
        // Same pattern for blood types 1 to 5: members with status 2 and a public blood type,
        // zero-filled by the RIGHT OUTER JOIN and ordered by blood type. Example: counts 4, 0, 7,
        // 2 and 0 give five rows, each with maxcount 7, so the first row's share is 4/7.
        String sql =
              "select A.blood_type, A.count, MAX.maxcount "
            + // 血液型別人数テーブル結合
              "from "
            + "( "
              // 血液型別＞人数
            + "select blood_type.blood_type, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select blood_type, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.blood_type_pub_flag = true "
            + "group by blood_type "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as blood_type "
            + "union all select 2 as blood_type "
            + "union all select 3 as blood_type "
            + "union all select 4 as blood_type "
            + "union all select 5 as blood_type "
            + ") as blood_type "
            + "ON (count.blood_type = blood_type.blood_type) "
            + ") as A, "
            + "( "
              // 血液型別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select blood_type.blood_type, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select blood_type, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.blood_type_pub_flag = true "
            + "group by blood_type "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as blood_type "
            + "union all select 2 as blood_type "
            + "union all select 3 as blood_type "
            + "union all select 4 as blood_type "
            + "union all select 5 as blood_type "
            + ") as blood_type "
            + "ON (count.blood_type = blood_type.blood_type) "
            + ") as A "
            + ") as MAX "
            + "order by A.blood_type asc "
            ;

        // Declared before the try so the finally block can close them.
        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfileBloodType p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            rs = smt.executeQuery();

            list = new ArrayList() ;

            // Five rows in blood type order.
            while (rs.next()) {
                p = new ProfileBloodType();
                p.setBloodType(new Integer(rs.getInt("blood_type"))) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                // The shared maximum from the cross-joined MAX subquery.
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            throw e ;
        } finally {
            try {
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                log.warn("MemberDao.getProfileBloodType : Fail to clean up connection.",e);
            }
        }
        // Always five entries when the query succeeds.
        return list;
    }


    /**
     * 誕生月データを取得する。
     * @return ProfileBirthMonth のリスト
     */
    public List getProfileBirthMonth() throws Exception {
        // Same pattern for birth months 1 to 12. Every month appears, with 0 where no status-2
        // member has a public birth month in it, ordered from 1 to 12.
        String sql =
              "select A.birth_month, A.count, MAX.maxcount "
            + // 誕生日月別人数テーブル結合
              "from "
            + "( "
              // 誕生月別＞人数
            + "select birth_month.birth_month, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select birth_month, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.birth_month_pub_flag = true "
            + "group by birth_month "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as birth_month "
            + "union all select 2 as birth_month "
            + "union all select 3 as birth_month "
            + "union all select 4 as birth_month "
            + "union all select 5 as birth_month "
            + "union all select 6 as birth_month "
            + "union all select 7 as birth_month "
            + "union all select 8 as birth_month "
            + "union all select 9 as birth_month "
            + "union all select 10 as birth_month "
            + "union all select 11 as birth_month "
            + "union all select 12 as birth_month "
            + ") as birth_month "
            + "ON (count.birth_month = birth_month.birth_month) "
            + ") as A, "
            + "( "
              // 誕生月別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select birth_month.birth_month, "
            + "case when count.count is null then 0 else count.count end as count  "
            + "from "
            + "( "
            + "select birth_month, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.birth_month_pub_flag = true "
            + "group by birth_month "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as birth_month "
            + "union all select 2 as birth_month "
            + "union all select 3 as birth_month "
            + "union all select 4 as birth_month "
            + "union all select 5 as birth_month "
            + "union all select 6 as birth_month "
            + "union all select 7 as birth_month "
            + "union all select 8 as birth_month "
            + "union all select 9 as birth_month "
            + "union all select 10 as birth_month "
            + "union all select 11 as birth_month "
            + "union all select 12 as birth_month "
            + ") as birth_month "
            + "ON (count.birth_month = birth_month.birth_month) "
            + ") as A "
            + ") as MAX "
            + "order by A.birth_month asc "
            ;

        // Declared before the try so the finally block can close them.
        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfileBirthMonth p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            rs = smt.executeQuery();

            list = new ArrayList() ;

            // Twelve rows in month order.
            while (rs.next()) {
                p = new ProfileBirthMonth();
                p.setBirthMonth(new Integer(rs.getInt("birth_month"))) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            throw e ;
        } finally {
            try {
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                log.warn("MemberDao.getProfileBirthMonth : Fail to clean up connection.",e);
            }
        }
        // Twelve entries whenever the query succeeds.
        return list;
    }


    /**
     * 地域データを取得する。
     * @return ProfilePref のリスト
     */
    public List getProfilePref() throws Exception {
        // Counts status-2 members with a public pref against a fixed list of 48 names, matched by
        // exact text. Unlike the other profile counts, the final WHERE A.count > 0 drops names
        // with no members, and rows are ordered by count, highest first. Stored pref values not in
        // the list are not counted.
        String sql =
              "select A.pref, A.count, MAX.maxcount "
            + // 地域別人数テーブル結合
              "from "
            + "( "
              // 地域別＞人数
            + "select pref.pref, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select pref, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.pref_pub_flag = true "
            + "group by pref "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select '北海道' as pref union all select '青森県' as pref "
            + "union all select '岩手県' as pref union all select '宮城県' as pref "
            + "union all select '秋田県' as pref union all select '山形県' as pref "
            + "union all select '福島県' as pref union all select '茨城県' as pref "
            + "union all select '栃木県' as pref union all select '群馬県' as pref "
            + "union all select '埼玉県' as pref union all select '千葉県' as pref "
            + "union all select '東京都' as pref union all select '神奈川県' as pref "
            + "union all select '静岡県' as pref union all select '山梨県' as pref "
            + "union all select '長野県' as pref union all select '新潟県' as pref "
            + "union all select '富山県' as pref union all select '石川県' as pref "
            + "union all select '福井県' as pref union all select '岐阜県' as pref "
            + "union all select '愛知県' as pref union all select '三重県' as pref "
            + "union all select '滋賀県' as pref union all select '京都府' as pref "
            + "union all select '大阪府' as pref union all select '兵庫県' as pref "
            + "union all select '奈良県' as pref union all select '和歌山県' as pref "
            + "union all select '鳥取県' as pref union all select '島根県' as pref "
            + "union all select '岡山県' as pref union all select '広島県' as pref "
            + "union all select '山口県' as pref union all select '徳島県' as pref "
            + "union all select '香川県' as pref union all select '愛媛県' as pref "
            + "union all select '高知県' as pref union all select '福岡県' as pref "
            + "union all select '佐賀県' as pref union all select '長崎県' as pref "
            + "union all select '熊本県' as pref union all select '大分県' as pref "
            + "union all select '宮崎県' as pref union all select '鹿児島県' as pref "
            + "union all select '沖縄県' as pref union all select 'その他' as pref "
            + ") as pref "
            + "ON (count.pref = pref.pref) "
            + ") as A, "
            + "( "
              // 地域別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select pref.pref, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select pref, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.pref_pub_flag = true "
            + "group by pref "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select '北海道' as pref union all select '青森県' as pref "
            + "union all select '岩手県' as pref union all select '宮城県' as pref "
            + "union all select '秋田県' as pref union all select '山形県' as pref "
            + "union all select '福島県' as pref union all select '茨城県' as pref "
            + "union all select '栃木県' as pref union all select '群馬県' as pref "
            + "union all select '埼玉県' as pref union all select '千葉県' as pref "
            + "union all select '東京都' as pref union all select '神奈川県' as pref "
            + "union all select '静岡県' as pref union all select '山梨県' as pref "
            + "union all select '長野県' as pref union all select '新潟県' as pref "
            + "union all select '富山県' as pref union all select '石川県' as pref "
            + "union all select '福井県' as pref union all select '岐阜県' as pref "
            + "union all select '愛知県' as pref union all select '三重県' as pref "
            + "union all select '滋賀県' as pref union all select '京都府' as pref "
            + "union all select '大阪府' as pref union all select '兵庫県' as pref "
            + "union all select '奈良県' as pref union all select '和歌山県' as pref "
            + "union all select '鳥取県' as pref union all select '島根県' as pref "
            + "union all select '岡山県' as pref union all select '広島県' as pref "
            + "union all select '山口県' as pref union all select '徳島県' as pref "
            + "union all select '香川県' as pref union all select '愛媛県' as pref "
            + "union all select '高知県' as pref union all select '福岡県' as pref "
            + "union all select '佐賀県' as pref union all select '長崎県' as pref "
            + "union all select '熊本県' as pref union all select '大分県' as pref "
            + "union all select '宮崎県' as pref union all select '鹿児島県' as pref "
            + "union all select '沖縄県' as pref union all select 'その他' as pref "
            + ") as pref "
            + "ON (count.pref = pref.pref) "
            + ") as A "
            + ") as MAX "
            + "where A.count > 0 "
            + "order by A.count desc "
            ;

        // Declared before the try for release in finally.
        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfilePref p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            rs = smt.executeQuery();

            list = new ArrayList() ;

            // Only names with at least one member come back, so the list can be shorter than 48 or
            // empty.
            while (rs.next()) {
                p = new ProfilePref();
                // The pref name exactly as it appears in the fixed list.
                p.setPref(rs.getString("pref")) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            throw e ;
        } finally {
            try {
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                log.warn("MemberDao.getProfilePref : Fail to clean up connection.",e);
            }
        }
        // Empty when no status-2 member has a public pref from the list.
        return list;
    }




    /**
     * グループ別メンバー件数一覧を取得する（最大件数付き）
     * @return profileGroupList ArrayList
     */
    public List getProfileGroup() throws Exception {
        // Counts status-2 members per group straight from membergroup_name, skipping rows with a
        // NULL group_id and the member -1. There is no fixed group list, so groups without such
        // members do not appear. Each row carries the largest group count, and rows are ordered by
        // group name.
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

        // Held outside the try for cleanup.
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
            // One ProfileGroup per group and name pair.
            while (rs.next()) {
                p = new ProfileGroup();
                p.setCount(new Integer(rs.getInt("count")));
                // A group id stored as text-less NULL never reaches this point, because the query
                // excludes it.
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
        // Empty when no status-2 member belongs to a group.
        return list;
    }

    /**
     * 性別別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberBySexCount(int key) throws Exception {
        // Counts what getProfileMemberBySex pages through, using the same join with
        // membergroup_name and the same filters. The total therefore matches the rows available
        // across all pages.
        String strSQL =
            "select count(A.member_id) as count " +
            "from member_master as A,membergroup_name as B " +
            "where A.member_id = B.member_id and A.sex = ? and A.sex_pub_flag = true " +
            "and A.member_id <> -1 " +
            "and A.member_status_id = 2 ";

        // Held outside the try for the finally block.
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
        try {
            // DBコネクション取得
            con = DBUtil.getConnection();
            String sql = strSQL;
            smt = con.prepareStatement(sql);
            // key is the sex value being counted.
            smt.setInt(1, key);
            ret = smt.executeQuery();
            // ResultSetから値を取り出す
            if (ret.next()) {
                // Read by the alias count.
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
                // Cleanup failures are rethrown after logging.
                throw e;
            }
        }
        // Zero when no status-2 member with a public sex has this value.
        return count;
    }

    /**
     * 性別別メンバーを取得する
     * @return memberList ArrayList
     */
    public List getProfileMemberBySex(int key, int offset, int limit) throws Exception {
        // Pages through status-2 members with the given public sex, ordered by member_id. Both
        // B.group_id and A.group_id are selected. Reading group_id by name returns the first
        // column with that label, which is B.group_id from membergroup_name.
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

        // Held outside the try for the finally block.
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
            // For example, offset 20 with limit 10 returns the 21st to 30th matching members by
            // id.
            smt.setInt(1, key);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            // ResultSetから値を取り出す
            list = new ArrayList();
            // Each row is mapped in full, passwords included.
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
                // Read by label, so this is membergroup_name's group_id, with NULL giving 0.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A stored 0 or NULL year leaves birthYear unset.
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
                // Single-record style date conversion through DBUtil.getTimestamp.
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
                log.warn("MemberDao.getProfileMemberBySex : Fail to clean up connection.", e);
            }
        }
        // Empty when the offset passes the count from getProfileMemberBySexCount.
        return list;
    }

    /**
     * 血液型別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberByBloodTypeCount(int key) throws Exception {
        // Counts status-2 members with the given public blood type who have a membergroup_name
        // row, the same set that getProfileMemberByBloodType pages.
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
            // key is the blood type value.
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
                // Close failures are rethrown after logging.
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
        // Pages through status-2 members with the given public blood type, ordered by member_id.
        // As in the sex variant, group_id resolves to the first selected column, B.group_id.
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
            // The blood type key is followed by offset and limit.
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
                // The first group_id column in the select list, from membergroup_name.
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
        // Empty when no row falls in the page.
        return list;
    }

    /**
     * 誕生月別メンバー件数を取得する
     * @return memberCount int
     */
    public int getProfileMemberByBirthMonthCount(int key) throws Exception {
        // Counts status-2 members with the given public birth month who have a membergroup_name
        // row, matching what getProfileMemberByBirthMonth returns.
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
            // key is the month number compared with birth_month.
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
                // Close failures are rethrown after logging.
                throw e;
            }
        }
        return count;
    }


    /** logger */
    
    
    public List getProfileMemberByBirthMonth (int key, int offset, int limit) throws Exception {
		// Pages through status-2 members with the given public birth month, ordered by member_id.
		// The single-line SQL selects the same columns as the other profile member queries, with
		// group_id resolving to B.group_id.
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.birth_month = ? and A.birth_month_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        // Declared before the try so the finally block can close them.
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The month key is followed by offset and limit.
            smt.setInt(1, key);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            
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
                // The group_id label resolves to the first column selected, membergroup_name's.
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
                list.add(member);
            }
        	
        } 
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByBirthMonth : Fail to clean up connection.", e);
            }
        }
        // Empty when no row falls in the page.
        return list;
	}

    
    
	/**
	 * Counts status-2 members whose public pref equals key exactly, restricted to those with a
	 * membergroup_name row so the total lines up with getProfileMemberByPref.
	 */
	public int getProfileMemberByPrefCount (String key) throws Exception {
		// The key is a text placeholder, compared by equality rather than LIKE.
		final String sql = "select count(A.member_id) as count from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.pref = ? and A.pref_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
		int count = 0;
        
        try {
            con = DBUtil.getConnection();        
            smt = con.prepareStatement(sql); 
            // The pref text is bound unchanged, so it must match the stored value exactly.
            smt.setString(1, key);
            ret = smt.executeQuery();
            if (ret.next()) count = ret.getInt("count");
           
        } 
        catch (Exception e) {
        	throw e;
        }
        finally {
        	try {
        		if (ret != null) ret.close();
        		if (smt != null) smt.close();
        		if (con != null) con.close();
        	} catch (Exception e) {
        		log.warn("MemberDao.getProfileMemberByPrefCount : Fail to clean up connection",e);
                // A cleanup failure is rethrown after the warning.
                throw e;
        	}
        }
		return count;
	}
 
    
    
    /**
     * Pages through status-2 members whose public pref equals key, ordered by member_id. The
     * mapping is the same as the other profile member lists.
     */
    public List getProfileMemberByPref (String key, int offset, int limit) throws Exception {
		// Same select list as the other profile member queries, filtered on pref and
		// pref_pub_flag.
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.pref = ? and A.pref_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The text key is followed by offset and limit.
            smt.setString(1, key);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            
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
                list.add(member);
            }
        	
        } 
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByPref : Fail to clean up connection.", e);
            }
        }
        // Empty when no member matches or the page is past the end.
        return list;
	}

 
    
	/**
	 * Counts status-2 members in one group, excluding member -1.
	 */
	public int getProfileMemberByGroupCount (int key) throws Exception {
        // Counted from membergroup_name alone by its own group_id and status, while
        // getProfileMemberByGroup filters on member_master's group_id joined to membergroup_name.
        final String sql = "select count(B.member_id) as count from membergroup_name as B where B.group_id = ? and B.member_id <> -1 and B.member_status_id = 2 ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
            
        try {
            con = DBUtil.getConnection();        
            smt = con.prepareStatement(sql); 
            // key is the group id.
            smt.setInt(1, key);
            ret = smt.executeQuery();
            if (ret.next()) count = ret.getInt("count");
           
        } 
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByGroupCount : Fail to clean up connection",e);
                // A cleanup failure is rethrown after the warning.
                throw e;
            }
        }
        return count;
    }
 
    
    
    /**
     * Pages through status-2 members whose member_master group_id equals key, ordered by
     * member_id. There is no publish flag for groups, so every such member is listed.
     */
    public List getProfileMemberByGroup (int key, int offset, int limit) throws Exception {
		// The filter is on A.group_id, while the group_id read back by label is B.group_id, the
		// first such column in the select list.
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.group_id = ? and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The group key is followed by offset and limit.
            smt.setInt(1, key);
            smt.setInt(2, offset);
            smt.setInt(3, limit);
            rs = smt.executeQuery();
            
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
                list.add(member);
            }
        	
        } 
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByGroup : Fail to clean up connection.", e);
            }
        }
        // Empty when the group has no status-2 members in the requested page.
        return list;
	}

}
