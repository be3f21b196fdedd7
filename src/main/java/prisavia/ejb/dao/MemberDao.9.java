package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Member;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {
    /** logger */
	private static final Category log = Category.getInstance("MemberDao.class");
    
    
    /**
     * Returns one page of members whose birth month equals key and who have made that month
     * public. The list is empty, never null, when no row matches. Any query failure is passed on
     * to the caller, while a failure while closing resources is only logged.
     */
    public List getProfileMemberByBirthMonth (int key, int offset, int limit) throws Exception {
		// The rows are ordered by member_id so that OFFSET/LIMIT pages stay stable between calls.
		// For example, page 3 with 20 rows per page needs offset 40 and limit 20. Only rows with
		// member_status_id 2 and member_id other than -1 are returned.
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.birth_month = ? and A.birth_month_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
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
                // The query selects both B.group_id and A.group_id, and JDBC resolves a duplicated
                // label to the first matching column, so this reads B.group_id from
                // membergroup_name.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                // getBoolean yields false and getInt yields 0 for SQL NULL, so null columns become
                // false or 0 in these fields rather than null.
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // getInt returns 0 for SQL NULL, so a null or zero birth_year leaves birthYear
                // unset instead of storing "0".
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
                // Closing runs in reverse order of opening: result set, then statement, then
                // connection. Each close is skipped if its resource was never opened.
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getProfileMemberByBirthMonth : Fail to clean up connection.", e);
            }
        }
        return list;
	}

    
    
	/**
	 * Counts the members in prefecture key that the pages of getProfileMemberByPref would return.
	 * The WHERE clause and the join match that query, so a member without a membergroup_name row
	 * is not counted. Returns 0 if the query yields no row.
	 */
	public int getProfileMemberByPrefCount (String key) throws Exception {
		final String sql = "select count(A.member_id) as count from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.pref = ? and A.pref_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
		int count = 0;
        
        try {
            con = DBUtil.getConnection();        
            smt = con.prepareStatement(sql); 
            smt.setString(1, key);
            ret = smt.executeQuery();
            // An aggregate count always yields one row; the guard only keeps count at 0 if none
            // arrives.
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
                // Unlike the list methods, a failure while closing is rethrown here after logging.
                // The caller then gets an exception even though the count itself was read.
                throw e;
        	}
        }
		return count;
	}
 
    
    
    /**
     * Returns one page of members in prefecture key who have made their prefecture public. The
     * same status and id filters and member_id ordering as the birth-month query apply. Use
     * getProfileMemberByPrefCount for the total when paging.
     */
    public List getProfileMemberByPref (String key, int offset, int limit) throws Exception {
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.pref = ? and A.pref_pub_flag = true and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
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
                // As in the birth-month query, the first group_id column, B.group_id, is the one
                // read.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A null or non-positive birth_year leaves birthYear unset.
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
        return list;
	}

 
    
	/**
	 * Counts members of group key. This query reads only membergroup_name and filters on its
	 * group_id and member_status_id. The page query below filters on the member_master columns, so
	 * the two agree only while those columns hold the same values.
	 */
	public int getProfileMemberByGroupCount (int key) throws Exception {
        final String sql = "select count(B.member_id) as count from membergroup_name as B where B.group_id = ? and B.member_id <> -1 and B.member_status_id = 2 ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;
            
        try {
            con = DBUtil.getConnection();        
            smt = con.prepareStatement(sql); 
            smt.setInt(1, key);
            ret = smt.executeQuery();
            // Stays 0 if no row is returned.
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
                // A failure while closing is rethrown after logging, as in
                // getProfileMemberByPrefCount.
                throw e;
            }
        }
        return count;
    }
 
    
    
    /**
     * Returns one page of members of group key, ordered by member_id. There is no public-flag
     * condition here, unlike the prefecture and birth-month queries. An empty list means that no
     * row matched or that offset is past the end.
     */
    public List getProfileMemberByGroup (int key, int offset, int limit) throws Exception {
		// The group filter uses A.group_id, while the group_id value placed in each Member comes
		// from B.group_id.
		final String sql = "select B.group_id,B.group_name,A.member_id, A.account, A.password, A.tmp_password, A.group_id, A.pc_email, A.change_pc_email, A.mb_email, A.change_mb_email, A.nic_name, A.blogreader_accept_flag, A.blogregist_accept_flag, A.sex, A.sex_pub_flag, A.pref, A.pref_pub_flag, A.birth_year, A.birth_year_pub_flag, A.intro, A.intro_picture_size, A.exit_reason, A.member_status_id, A.regist_date, A.create_date, A.update_date, A.birth_month, A.birth_month_pub_flag, A.blood_type, A.blood_type_pub_flag from member_master as A,membergroup_name as B where A.member_id = B.member_id and A.group_id = ? and A.member_id <> -1 and A.member_status_id = 2 order by A.member_id OFFSET ? LIMIT ? ";
       
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;
        
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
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
                // This reads the first group_id column in the select list, B.group_id.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // A null or zero birth_year leaves birthYear unset.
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
                // A failure while closing is only logged here, so the page already read is still
                // returned.
                log.warn("MemberDao.getProfileMemberByGroup : Fail to clean up connection.", e);
            }
        }
        return list;
	}

}
