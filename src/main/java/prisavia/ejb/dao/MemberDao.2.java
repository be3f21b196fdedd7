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

	private static final Category log = Category.getInstance("MemberDao.class");

	/**
	 * email アドレスを指定して、対応する会員レコードを取得する。
	 */
	public List getMember(String email) throws Exception {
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
			smt.setInt(3, 1);
			smt.setInt(4, 2);
			smt.setInt(5, 3);
			smt.setInt(6, 4);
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
						.warn("MemberDao.getMember : Fail to clean up connection",
								e);
			}
		}
		return list;
	}

	/**
	 * email アドレスを指定して、対応する会員レコードを取得する。
	 */
	public List getMemberByEmail(String email) throws Exception {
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
			smt.setInt(3, 1);
			smt.setInt(4, 2);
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
		return list;
	}

	public Member getMemberByAccount(String account) throws Exception {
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
			smt.setString(1, account);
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
		return member;
	}

	/**
	 * account，password を指定して、対応する会員レコードを取得する。
	 */
	public Member getMember(String account, String password) throws Exception {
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
		log.debug("account : " + account);
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet rs = null;
		Member member = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setString(1, account);
			smt.setString(2, password);
			smt.setInt(3, 1);
			smt.setInt(4, 2);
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
				member.setBlogReaderAcceptFlag(new Boolean(rs
						.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean(rs
						.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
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
		return member;
	}

	/**
	 * 会員数を取得する。
	 */
	public int getMemberCount() throws Exception {
		final String sql = "SELECT COUNT(member_id)" + " FROM "
				+ "MEMBER_MASTER" + " WHERE member_status_id = "
				+ "2" + " AND member_id > 0 ";
		Connection con = null;
		java.sql.PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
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
								"MemberDao.getMemberCount : Fail to clean up connection",
								e);
				throw e;
			}
		}
		return count;
	}

	/**
	 * バックエンド用として会員数を取得する。
	 */
	public int getMemberCountForBackend() throws Exception {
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
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);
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
								"MemberDao.getMemberCount : Fail to clean up connection",
								e);
				throw e;
			}
		}
		return count;
	}

	/**
	 * ライセンス対象となる会員数を取得する。
	 */
	public int getMemberCountUnderLicense() throws Exception {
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
				throw e;
			}
		}
		return count;
	}
}
