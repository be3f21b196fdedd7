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

	// ログ
	private static final Category log = Category.getInstance("MemberDao.class");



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
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);

			// 取得件数格納
			ret = smt.executeQuery();
			if(ret.next()){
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
				throw e;
			}
		}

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
		log.debug("nic_name : "+nic_name);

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
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 3);
			smt.setInt(++setCnt, 4);

			// 取得件数格納
			rs = smt.executeQuery();
			if(rs.next())
			{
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
				log.warn("MemberDao.getMemberCountByNicname : Fail to clean up connection", e);
			}
		}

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
			int setCnt = 0;
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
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
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString("password"));
				member.setNicName(rs.getString("nic_name"));
				member.setGroupId(new Integer(rs.getInt("group_id")));
				member.setBlogReaderAcceptFlag(rs.getBoolean("blogreader_accept_flag"));
				member.setBlogRegistAcceptFlag(rs.getBoolean("blogregist_accept_flag"));
				member.setPcEmail(rs.getString("pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				member.setBirthYear(rs.getString("birth_year"));
				member.setBirthMonth(new Integer(rs.getInt("birth_month")));
				member.setBloodType(new Integer(rs.getInt("blood_type")));
				member.setSex(new Integer(rs.getInt("sex")));
				member.setPref(rs.getString("pref"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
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

		log.debug("limit   : "+limit);
		log.debug("offset  : "+offset);
		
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
			smt.setInt(1, 1);
			smt.setInt(2, 2);
			smt.setInt(3, 3);
			smt.setInt(4, 4);
			smt.setInt(5, offset);
			smt.setInt(6, limit);

			// 取得件数格納
			rs = smt.executeQuery();
			list = new ArrayList();
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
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

		log.debug("account : "+account);
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			int setCnt = 0;
			
			smt.setInt(++setCnt, blogId);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);
			
			
			
			rs = smt.executeQuery();
			list = new ArrayList();
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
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
		
		
		log.debug("account : "+account);
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			int setCnt = 0;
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
			while(rs.next()){
				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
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
		return list;
	}

}
