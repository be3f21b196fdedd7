package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Favorite;
import prisavia.data.Link;
import prisavia.data.Member;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {

	private static final Category log = Category.getInstance("MemberDao.class");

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
			
			int setCnt = 0;
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			smt.setInt(++setCnt, 3);
			smt.setInt(++setCnt, 4);
			smt.setInt(++setCnt, offset);
			smt.setInt(++setCnt, limit);
			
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

		return list;
	}

	/**
	 * blogIdとmemberIdに対応する有効なお気に入り情報を取得。
	 */
	public Favorite getFavorite(int blogId, int memberId)
	throws Exception {
		String sql = "SELECT favorite_id, blog_id, member_id,"
			+" entry_mail_pc, entry_mail_mb,"
			+" comment_mail_pc, comment_mail_mb,"
			+" favorite_status_id, create_date, update_date"
			+" FROM FAVORITE_MASTER"
			+" WHERE blog_id = ?"
			+" AND member_id = ?"
			+" AND favorite_status_id = ?";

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

			smt.setInt(1, blogId);
			smt.setInt(2, memberId);
			smt.setInt(3, 1);
			rs = smt.executeQuery();

			if(rs.next()){
				favorite = new Favorite();
				favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
				favorite.setBlogId(new Integer(rs.getInt("blog_id")));
				favorite.setMemberId(new Integer(rs.getInt("member_id")));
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

		return favorite;
	}

	/**
	 * favoriteIdに対応する有効なお気に入り情報を、
	 * ブログの最新記事とその書き手の情報と合わせて取得。
	 */
	public Favorite getFavorite(int favoriteId)
	throws Exception {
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

			smt.setInt(1, favoriteId);
			smt.setInt(2, 1);
			rs = smt.executeQuery();

			if(rs.next()){
				favorite = new Favorite();
				favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
				favorite.setMemberId(new Integer(rs.getInt("member_id")));
				favorite.setBlogId(new Integer(rs.getInt("blog_id")));
				favorite.setTitle(rs.getString("title"));
				favorite.setGroupName(rs.getString("group_name"));
				favorite.setNicName(rs.getString("nic_name"));
				favorite.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				favorite.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				favorite.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				favorite.setCommentMailMb(rs.getBoolean("comment_mail_mb"));
				favorite.setFavoriteStatusId(new Integer(rs.getInt("favorite_status_id")));
				favorite.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
				favorite.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
				favorite.setLatestEntryWriterId(new Integer(rs.getInt("latest_entry_writer_id")));
				favorite.setLatestEntryWriterGroupName(rs.getString("latest_entry_writer_group_name"));
				favorite.setLatestEntryWriter(rs.getString("latest_entry_writer"));
				favorite.setLatestEntryId(new Integer(rs.getInt("entry_id")));
				favorite.setLatestEntryTitle(rs.getString("entry_title"));
				favorite.setLatestDispDate(DBUtil.getTimestamp(rs.getTimestamp("disp_date")));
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

		return favorite;
	}

	/**
	 * FAVORITE_MASTERへのレコードの追加。
	 */
	public void addFavorite(Favorite favorite)
	throws Exception{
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

		log.debug("blogid : " + favorite.getBlogId());
		log.debug("mmberid: " + favorite.getMemberId());
		log.debug("entryPC: " + favorite.getEntryMailPc());
		log.debug("entryMB: " + favorite.getEntryMailMb());
		log.debug("comm_PC: " + favorite.getCommentMailPc());
		log.debug("comm_MB: " + favorite.getCommentMailMb());			
		log.debug("status : " + favorite.getFavoriteStatusId());

		Connection con = null;
		PreparedStatement smt = null;
		int nextID = getNextFavoriteId();

		try{
			//--------------------------------------
			// 接続開始
			//--------------------------------------
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt(1, nextID);
			smt.setInt(2, favorite.getBlogId());
			smt.setInt(3, favorite.getMemberId());
			smt.setBoolean(4, favorite.getEntryMailPc());
			smt.setBoolean(5, favorite.getEntryMailMb());
			smt.setBoolean(6, favorite.getCommentMailPc());
			smt.setBoolean(7, favorite.getCommentMailMb());
			smt.setInt(8, favorite.getFavoriteStatusId());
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

			smt.setBoolean(1, favorite.getEntryMailPc());
			smt.setBoolean(2, favorite.getEntryMailMb());
			smt.setBoolean(3, favorite.getCommentMailPc());			
			smt.setBoolean(4, favorite.getCommentMailMb());
			smt.setInt(5, favorite.getFavoriteStatusId());
			smt.setBoolean(6, favorite.getEntrySummaryMailFlag());
			smt.setBoolean(7, favorite.getCommentSummaryMailFlag());
			smt.setInt(8, favorite.getFavoriteId());
			smt.setInt(9, favorite.getBlogId());
			smt.setInt(10, favorite.getMemberId());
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

		log.debug("linkid : " + link.getLinkId());
		log.debug("member : " + link.getMemberId());
		log.debug("title  : " + link.getLinkTitle());
		log.debug("detail : " + link.getLinkDetail());
		log.debug("url    : " + link.getLinkUrl());
		log.debug("status : " + link.getLinkStatusId());

		Connection con = null;
		PreparedStatement smt = null;
		int nextID = getNextLinkId();

		try{
			// DBコネクション取得
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt(1, nextID);
			smt.setInt(2, link.getMemberId());
			smt.setString(3, link.getLinkTitle());
			smt.setString(4, link.getLinkDetail());
			smt.setString(5, link.getLinkUrl());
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
		String sql = "UPDATE LINK_MASTER SET"
			+" link_title = ?,"
			+" link_detail = ?,"
			+" link_url = ?,"
			+" link_status_id = ?,"
			+" update_date = current_timestamp "
			+"WHERE link_id = ? "
			+"AND member_id = ? ";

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

			smt.setString(1, link.getLinkTitle());
			smt.setString(2, link.getLinkDetail());
			smt.setString(3, link.getLinkUrl());
			smt.setInt(4, link.getLinkStatusId());
			smt.setInt(5, link.getLinkId());
			smt.setInt(6, link.getMemberId());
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
		String sql = "SELECT link_id, member_id, link_title,"
			+ " link_detail, link_url, link_status_id,"
			+ " regist_date, update_date"
			+ " FROM link_master"
			+ " WHERE member_id = ?"
			+ " AND link_status_id = ?"
			+ " ORDER BY regist_date";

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
			smt.setInt(2, 1);
			rs  = smt.executeQuery();
			list = new ArrayList();

			while(rs.next()){
				link = new Link();
				link.setMemberId(new Integer(rs.getInt("member_id")));
				link.setLinkId(new Integer(rs.getInt("link_id")));
				link.setLinkTitle(rs.getString("link_title"));
				link.setLinkDetail(rs.getString("link_detail"));
				link.setLinkUrl(rs.getString("link_url"));
				link.setLinkStatusId(new Integer(rs.getInt("link_status_id")));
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

		return list;
	}

	/**
	 * linkIdに対応するリンク情報を取得。
	 */
	public Link getLink(int linkId)
	throws Exception {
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

			smt.setInt(1, linkId);
			rs =smt.executeQuery();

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

		return link;
	}

}//class
