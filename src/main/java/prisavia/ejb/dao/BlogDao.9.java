package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Member;
import prisavia.data.MemberEntryCompo;
import prisavia.data.Tag;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;

public class BlogDao {

	private static final Category log = Category.getInstance("BlogDao.class");
	
	/**
	 * 各ユーザーに配信するサマリーメールメール情報一覧を取得（コメント情報）
	 * @return 前日分のサマリメール一覧データ
	 * @throws Exception
	 */
	public List getSummaryMailListForComment() throws Exception {

		String sql = "";
		sql = sql + "SELECT ";
		sql = sql + " CMNT.comment_id,";
		sql = sql + "CMNT.member_id AS comment_member_id,";
		sql = sql + "ETRY.blog_id,";
		sql = sql + "ETRY.entry_id,";
		sql = sql + "ETRY.entry_title,";
		sql = sql + "CMNT.comment,";
		sql = sql + "MBR.nic_name,";
		// The CASE yields NULL when the member has not opted in to PC mail, so callers must treat
		// a null pc_email as "do not send" rather than as a missing address.
		sql = sql + " CASE C.comment_mail_pc ";
		sql = sql + "   WHEN TRUE THEN MBR.pc_email ";
		sql = sql + "   WHEN FALSE THEN NULL ";
		sql = sql + " END AS pc_email,";
		sql = sql + " CASE C.comment_mail_mb ";
		sql = sql + "   WHEN TRUE THEN MBR.mb_email ";
		sql = sql + "   WHEN FALSE THEN NULL ";
		sql = sql + " END AS mb_email,";
		sql = sql + "BLG.title,";
		sql = sql + "C.member_id "; 
		sql = sql + "FROM comment_master CMNT,entry_master ETRY,member_master MBR,blog_master BLG,";
		// Subquery C lists the members of each active blog who get comment mail: blog-member
		// status 1 or 2, member status 2, blog status 1, comment_summary_mail_flag false, and
		// member_id not -1.
		sql = sql + "(SELECT BM.blogmember_id,BM.member_id,BM.blog_id,BM.comment_mail_pc,BM.comment_mail_mb FROM blogmember_master BM,member_master MBR,blog_master BLG WHERE BM.blog_id = BLG.blog_id AND BM.member_id = MBR.member_id AND BM.blogmember_status_id in (1,2) AND MBR.member_status_id = 2 AND BLG.blog_status_id = 1 AND BM.comment_summary_mail_flag = FALSE AND BM.member_id != -1) C ";
	 	// CMNT.member_id != C.member_id keeps members from being notified about their own
	 	// comments. Only comments with status 1 on public entries with status 1 are counted.
	 	sql = sql + "WHERE ETRY.entry_status_id = 1 AND ETRY.public_flag = true AND CMNT.entry_id = ETRY.entry_id AND ETRY.blog_id = C.blog_id AND CMNT.comment_status_id = 1 AND CMNT.member_id != C.member_id AND ETRY.blog_id = BLG.blog_id AND C.member_id = MBR.member_id ";
		// Only comments registered on the previous calendar day are selected, because getYYYYMMDD
		// returns yesterday's date. Matching uses to_char on regist_date, so the date is taken in
		// the database session's time zone, while the compared string uses the JVM's default zone.
		sql = sql + "AND to_char(CMNT.regist_date, 'yyyymmdd') = '" + getYYYYMMDD() + "'";
		sql = sql + " ORDER BY";
		// Rows are grouped by blog, then by recipient, newest comment first, so a caller can build
		// one mail per recipient and blog by detecting a change in blog_id or member_id between
		// rows.
		sql = sql + " ETRY.blog_id, C.member_id, CMNT.regist_date desc";
		
		
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			ret = smt.executeQuery();

			list = new ArrayList();

			while (ret.next()) {
				Member member = new Member();
				Entry entry = new Entry();
				Comment comment = new Comment();
				// Each row yields a new triple: comment, the entry it was posted on, and the
				// member to notify. A member with several comments on the same day appears in
				// several rows.
				MemberEntryCompo memberEntryCompo= new MemberEntryCompo(member,entry,comment);
				
				
				//コメントはCommentオブジェクトに編集する。
				comment.setCommentId(new Integer(ret.getInt("comment_id")));
				comment.setComment(ret.getString("comment"));
				comment.setMemberId(new Integer(ret.getInt("comment_member_id")));
				comment.setEntryTitle(ret.getString("entry_title"));
				comment.setEntryId(new Integer(ret.getInt("entry_id")));
				comment.setBlogId(new Integer(ret.getInt("blog_id")));
				
				//コメントが記載されたエントリー情報はEntryオブジェクトに編集する。	
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				
				//通知先情報はMemberオブジェクトに編集する。
				member.setMemberId(new Integer(ret.getInt("member_id")));
				member.setNicName(ret.getString("nic_name"));
				member.setPcEmail(ret.getString("pc_email"));
				member.setMbEmail(ret.getString("mb_email"));
				
				list.add(memberEntryCompo);
			}
		} catch (Exception e) {
			log.error("BlogDao.getSummaryMailListForEntry : Exception ", e);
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
				log.warn("BlogDao.getSummaryMailListForEntry : Fail to clean up connection.",e);
				// Rethrowing here replaces any exception already propagating from the try block,
				// and a failure closing ret or smt leaves the later closes undone.
				throw e;
			}
		}
		return list;
	}

	public List getSummaryMailListForFavoriteEntry() throws Exception {

			String sql = "";
			sql = sql + "SELECT ";
			sql = sql + " ETRY.entry_id,";
			sql = sql + "ETRY.member_id AS entry_member_id,";
			sql = sql + "ETRY.blog_id,";
			sql = sql + "ETRY.entry_title,";
			sql = sql + "ETRY.entry_body,";
			sql = sql + "MBR.nic_name,";
			sql = sql + " CASE A.entry_mail_pc ";
			sql = sql + "   WHEN TRUE THEN MBR.pc_email ";
			sql = sql + "   WHEN FALSE THEN NULL ";
			sql = sql + " END AS pc_email,";
			sql = sql + " CASE A.entry_mail_mb ";
			sql = sql + "   WHEN TRUE THEN MBR.mb_email ";
			sql = sql + "   WHEN FALSE THEN NULL ";
			sql = sql + " END AS mb_email,";
			sql = sql + "BLG.title,";
			sql = sql + "ETRY.disp_date," ;
			sql = sql + "A.member_id "; 
			sql = sql + "FROM entry_master ETRY,member_master MBR,blog_master BLG,";
			// Subquery A lists active favorites with entry mail still enabled. Blogs with
			// blogtype_id 3 are excluded for entries only; the favorite comment query has no such
			// filter.
			sql = sql + "(SELECT FV.favorite_id,FV.member_id,FV.blog_id,FV.entry_mail_pc,FV.entry_mail_mb FROM favorite_master FV,member_master MBR,blog_master BLG WHERE FV.blog_id = BLG.blog_id AND FV.member_id = MBR.member_id AND FV.favorite_status_id = 1 AND MBR.member_status_id = 2 AND BLG.blog_status_id = 1 AND BLG.blogtype_id <> 3 AND FV.entry_summary_mail_flag = FALSE) A ";
			// ETRY.member_id != A.member_id keeps a member from being notified about entries they
			// wrote themselves.
			sql = sql + "WHERE ETRY.entry_status_id = 1 AND ETRY.public_flag = true AND ETRY.blog_id = A.blog_id AND ETRY.member_id != A.member_id AND ETRY.blog_id = BLG.blog_id AND A.member_id = MBR.member_id ";
			// Entries are matched on disp_date, not on a registration date, so an entry whose
			// display date is yesterday is included whenever it was actually written.
			sql = sql + "AND to_char(ETRY.disp_date, 'yyyymmdd') = '" + getYYYYMMDD() + "'";
			sql = sql + " ORDER BY";
			sql = sql + " ETRY.blog_id, A.member_id, ETRY.disp_date desc";
			
			
			Connection con = null;
			PreparedStatement smt = null;
			ResultSet ret = null;
			List list = null;
			
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				ret = smt.executeQuery();

				list = new ArrayList();

				while (ret.next()) {
					Member member = new Member();
					Entry entry = new Entry();
					MemberEntryCompo memberEntryCompo= new MemberEntryCompo(member,entry);
					
					
					//エントリー情報はEntryオブジェクトに編集する。	
					entry.setEntryId(new Integer(ret.getInt("entry_id")));
					entry.setMemberId(new Integer(ret.getInt("entry_member_id")));
					entry.setBlogId(new Integer(ret.getInt("blog_id")));
					entry.setEntryTitle(ret.getString("entry_title"));
					entry.setEntryBody(ret.getString("entry_body"));
					entry.setBlogTitle(ret.getString("title"));
					entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));

			//通知先情報はMemberオブジェクトに編集する。
					member.setMemberId(new Integer(ret.getInt("member_id")));
					member.setNicName(ret.getString("nic_name"));
					member.setPcEmail(ret.getString("pc_email"));
					member.setMbEmail(ret.getString("mb_email"));
					
					list.add(memberEntryCompo);
				}
			} catch (Exception e) {
				log.error("BlogDao.getSummaryMailListForEntry : Exception ", e);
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
					log.warn("BlogDao.getSummaryMailListForEntry : Fail to clean up connection.",e);
					throw e;
				}
			}
			return list;
		}

	public List getSummaryMailListForFavoriteComment() throws Exception {

		String sql = "";
		sql = sql + "SELECT ";
		sql = sql + " CMNT.comment_id,";
		sql = sql + "CMNT.member_id AS comment_member_id,";
		sql = sql + "ETRY.blog_id,";
		sql = sql + "ETRY.entry_id,";
		sql = sql + "ETRY.entry_title,";
		sql = sql + "CMNT.comment,";
		sql = sql + "MBR.nic_name,";
		sql = sql + " CASE C.comment_mail_pc ";
		sql = sql + "   WHEN TRUE THEN MBR.pc_email ";
		sql = sql + "   WHEN FALSE THEN NULL ";
		sql = sql + " END AS pc_email,";
		sql = sql + " CASE C.comment_mail_mb ";
		sql = sql + "   WHEN TRUE THEN MBR.mb_email ";
		sql = sql + "   WHEN FALSE THEN NULL ";
		sql = sql + " END AS mb_email,";
		sql = sql + "BLG.title,";
		sql = sql + "C.member_id "; 
		sql = sql + "FROM comment_master CMNT,entry_master ETRY,member_master MBR,blog_master BLG,";
		// Unlike the blog-member comment query, this subquery has no member_id != -1 filter and
		// reads favorite_master status 1 in place of blog-member statuses 1 and 2.
		sql = sql + "(SELECT FV.favorite_id,FV.member_id,FV.blog_id,FV.comment_mail_pc,FV.comment_mail_mb FROM favorite_master FV,member_master MBR,blog_master BLG WHERE FV.blog_id = BLG.blog_id AND FV.member_id = MBR.member_id AND FV.favorite_status_id = 1 AND MBR.member_status_id = 2 AND BLG.blog_status_id = 1 AND FV.comment_summary_mail_flag = FALSE) C ";
 	sql = sql + "WHERE ETRY.entry_status_id = 1 AND ETRY.public_flag = true AND CMNT.entry_id = ETRY.entry_id AND ETRY.blog_id = C.blog_id AND CMNT.comment_status_id = 1 AND CMNT.member_id != C.member_id AND ETRY.blog_id = BLG.blog_id AND C.member_id = MBR.member_id ";
		sql = sql + "AND to_char(CMNT.regist_date, 'yyyymmdd') = '" + getYYYYMMDD() + "'";
		sql = sql + " ORDER BY";
		sql = sql + " ETRY.blog_id, C.member_id, CMNT.regist_date desc";
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			ret = smt.executeQuery();

			list = new ArrayList();

			while (ret.next()) {
				Member member = new Member();
				Entry entry = new Entry();
				Comment comment = new Comment();
				MemberEntryCompo memberEntryCompo= new MemberEntryCompo(member,entry,comment);
				
				//コメントはCommentオブジェクトに編集する。
				comment.setCommentId(new Integer(ret.getInt("comment_id")));
				comment.setComment(ret.getString("comment"));
				comment.setMemberId(new Integer(ret.getInt("comment_member_id")));
				comment.setEntryTitle(ret.getString("entry_title"));
				comment.setEntryId(new Integer(ret.getInt("entry_id")));
				comment.setBlogId(new Integer(ret.getInt("blog_id")));
				
				//コメントが記載されたエントリー情報はEntryオブジェクトに編集する。	
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				
				//通知先情報はMemberオブジェクトに編集する。
				member.setMemberId(new Integer(ret.getInt("member_id")));
				member.setNicName(ret.getString("nic_name"));
				member.setPcEmail(ret.getString("pc_email"));
				member.setMbEmail(ret.getString("mb_email"));
				
				list.add(memberEntryCompo);
			}
		} catch (Exception e) {
			log.error("BlogDao.getSummaryMailListForEntry : Exception ", e);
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
				log.warn("BlogDao.getSummaryMailListForEntry : Fail to clean up connection.",e);
				throw e;
			}
		}
		return list;
	}
	
	/**
	 * 指定シーケンスの次の値を取得
	 */
	private int getNextVal(String value) throws Exception{
		// Stays -1 only if the query returns no row; nextval normally always returns one.
		int result = -1;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The sequence name is bound as a string parameter and resolved by nextval at run time.
		String sql = "select nextval(?)";

		try {
			con = DBUtil.getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1, value);
			rs = ps.executeQuery();

			if(rs.next()){
				result = rs.getInt(1);
			}

		} catch (Exception e) {
			log.error("SQLException", e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
		return result;
	}

	public int getCommentNextVal(int entryId) throws Exception{
		int result = -1;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT comment_seq FROM ENTRY_MASTER WHERE entry_id = ? ";

		try {
			con = DBUtil.getConnection();
			ps = con.prepareStatement(sql);
			ps.setInt(1, entryId);
			rs = ps.executeQuery();

			if(rs.next()){
				result = rs.getInt(1);
			}

		} catch (Exception e) {
			log.error("SQLException", e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
		// Returns the stored comment_seq plus one without writing it back. Two callers reading the
		// same entry at the same time get the same number. If the entry is missing, the result is
		// 0, from -1 + 1.
		return result + 1;
	}

	private int getNextHotBlogOrderNum() throws Exception{
		int result = -1;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT max(order_num) from hotblog_master where hotblog_status_id = ?";

		try {
			con = DBUtil.getConnection();
			ps = con.prepareStatement(sql);
			ps.setInt(1, 1);
			rs = ps.executeQuery();

			if(rs.next()){
				result = rs.getInt(1);
			}

		} catch (Exception e) {
			log.error("SQLException", e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
		// max() on an empty set returns NULL, which getInt reads as 0, so the first order number
		// is 1. The placeholder is always bound to status 1.
		return result + 1;
	}
	/**
	 * Returns yesterday's date as yyyyMMdd in the JVM's default time zone. For example, a run on
	 * 2024-03-01 returns "20240229"; Calendar handles rollover across months and years.
	 */
	private String getYYYYMMDD() {
		DateFormat dfm = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -1);
		return dfm.format(cal.getTime());
	}
	/**
	 * タグ名の重複チェック
	 */
	public boolean duplicationTagNameCheck(int blogId, String tagName) throws Exception {
		
		boolean result = false;
		
		// Only tags with status 1 count as duplicates, so a name used by a tag set to status 2 by
		// deleteTag can be reused.
		String sql = "select count(tag_id) from tag_master where blog_id = ? and tag_status_id = ? and tag_name = ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setString(3, tagName);
			rs = smt.executeQuery();
			if(rs.next()){
				int i = rs.getInt(1);
				// タグ名の重複あり
				if(i > 0){
					result = true;
				}
			}
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null){
					rs.close();
				}
				if(smt != null){
					smt.close();	
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				// Close failures here are only logged, so a successful result is still returned.
				log.warn("BlogDao. duplicationTagNameCheck : Fail to clean up connection",e);
			}
		}
		
		return result;
	}
	
	
	/**
	 * TAG追加
	 */
	public void addTag(Tag tag)  throws Exception {
		
		String sql = "insert into tag_master( tag_id, blog_id, tag_name, tag_status_id, create_date, regist_date) VALUES( ?,?,?,?,current_timestamp, current_timestamp )";
		
		log.debug("name   : " + tag.getTagName());
		log.debug("blog_id: " + tag.getBlogId());
		log.debug("status : " + tag.getTagStatusId());

		Connection con = null;
		PreparedStatement smt = null;
		
		try{
			
			// An id is assigned only when the caller has not set one. The Tag object is updated in
			// place, so the caller can read the new id afterwards.
			if(tag.getTagId() == null){
				tag.setTagId(new Integer(getNextTagId()));
			}
			log.debug("tagId : " + tag.getTagId());
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// setInt unboxes the Integer getters here, so a null blogId or tagStatusId throws
			// NullPointerException before the insert runs.
			smt.setInt(1, tag.getTagId());
			smt.setInt(2, tag.getBlogId());
			smt.setString(3, tag.getTagName());
			smt.setInt(4, tag.getTagStatusId());
			
			smt.executeUpdate();
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt != null){
					smt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				log.warn("BlogDao.addTag : Fail to clean up connection.",e);
			}
		}	
	}
	
	
	public int getNextTagId() throws Exception{
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		int result = -1;
		// Tag ids are drawn from the 'category_id' sequence, so tags and categories share one id
		// space.
		String sql = "SELECT NEXTVAL('category_id')";
		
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
				if(rs != null){
					rs.close();
				}
				if(smt != null){
					smt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				log.warn("BlogCategoryDao.getNextCategoryId : Fail to clean up connection.",e);
			}
		}
		return result;
	}
	/**
	 * TAG更新
	 *
	 */
	public void updateTag(Tag tag) throws Exception{

		String sql = "update tag_master set tag_name = ?, tag_status_id = ?, update_date = current_timestamp WHERE tag_id = ? and blog_id = ? ";
		
		log.debug("tag_id        : " + tag.getTagId());
		log.debug("blog_id       : " + tag.getBlogId());
		log.debug("tag_name      : " + tag.getTagName());
		log.debug("tag_status_id : " + tag.getTagStatusId());
		
		Connection con = null;
		PreparedStatement smt = null;
		
		try{
			
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			
			smt.setString(1, tag.getTagName());
			smt.setInt(2, tag.getTagStatusId());
			smt.setInt(3, tag.getTagId());
			smt.setInt(4, tag.getBlogId());
			
			smt.executeUpdate();
			
		}catch(Exception e){
			throw e;
			
		}finally{
			try{
				if(smt != null){	
					smt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				log.warn("BlogDao.updateTag : Fail to clean up connection.",e);
			}
		}
		
	}
	
	/**
	 * TAG削除
	 * 
	 * @param tagId
	 * @throws Exception
	 */
	public void deleteTag(int tagId) throws Exception{
		
		// This is a soft delete: status is set to 2 and the row is kept. Unlike updateTag, the
		// statement is not limited by blog_id.
		String sql = "update tag_master set tag_status_id = ?, update_date = current_timestamp WHERE tag_id = ? ";
		
		log.debug("tag_id        : " + tagId);
		
		Connection con = null;
		PreparedStatement smt = null;
		
		try{
			
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			
			smt.setInt(1, 2);
			smt.setInt(2, tagId);
			
			smt.executeUpdate();
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt != null){
					smt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				log.warn("BlogDao.deleteTag : Fail to clean up connection.",e);
			}
		}
	}
	/**
	 * TAG情報一括更新
	 * @param blogId
	 * @param tagIdMap
	 * @param tagNameMap
	 */
	public void updateTag(int blogId, Map tagIdMap, Map tagNameMap) throws Exception{
		
		String sql = "update tag_master set tag_name = ?, update_date = current_timestamp WHERE tag_id = ? and blog_id = ? ";
		
		Connection con = null;
		PreparedStatement smt = null;
		
		String encTagId = null;
		String tagName = null;
		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			log.debug("tagIdMap.size() : " + tagIdMap.size());
			
			// tagIdMap must have keys "0" to size-1. A missing key yields null for Encoder.decode.
			// Names are looked up in tagNameMap by the decoded id in decimal text, not by the loop
			// index.
			for(int i = 0; i < tagIdMap.size(); ++i){
				encTagId = (String)tagIdMap.get("" + i);
				
				int tagId = Encoder.decode(encTagId);
				
				tagName = (String)tagNameMap.get("" + tagId);
				
				log.debug("blogId  : " + blogId);
				log.debug("tagId   : " + tagId);
				log.debug("tagName : " + tagName);
				
				smt.setString(1, tagName);
				smt.setInt(2, tagId);
				// blog_id in the WHERE clause limits each update to tags of the given blog; an id
				// from another blog updates 0 rows.
				smt.setInt(3, blogId);
				
				smt.addBatch();
				
			}
			
			// All updates are sent as one batch on one connection. No transaction is opened here,
			// so if one update fails, whether the earlier ones stay depends on the connection's
			// auto-commit setting.
			int[] updateCounts = smt.executeBatch();
			for(int i = 0; i < updateCounts.length; ++i){
				log.debug("updateCounts: " + i + "-" + updateCounts[i]);
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt != null){
					smt.close();
				}
				if(con != null){
					con.close();
				}
				
			}catch(Exception e){
				log.warn("BlogDao.updateTag : Fail to clean up connection.",e);
			}
		}
		

	}
	
}
