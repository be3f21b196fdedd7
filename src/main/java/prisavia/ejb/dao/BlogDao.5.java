package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;

public class BlogDao {

    private static final Category log = Category.getInstance("BlogDao.class");

    
	/**
	 * Inserts one entry row. entry_id is taken from the Entry, or assigned first when it is null.
	 * Blog id, member id, picture position and size, the appending, comment, trackback and public
	 * flags, rec type and entry status must all be non-null.
	 */
	public void addEntry(Entry entry) throws Exception {
		// entry_id, blog_id, member_id, entry_title, entry_body, data_dir, picture_position_id, picture_size, appending_flag,
		// comment_accept_flag, trackback_accept_flag, entry_plainedit_flag, entry_eventedit_flag, public_flag, rec_type, comment_seq,
		// disp_date, entry_status_id, img_type, create_date
		// 19
		String sql = "insert into entry_master ( entry_id, blog_id, member_id, entry_title, entry_body, data_dir, " +
				"picture_position_id, picture_size, appending_flag, comment_accept_flag, trackback_accept_flag, " +
				"entry_plainedit_flag, entry_eventedit_flag, " +
				"public_flag, rec_type, comment_seq, disp_date, entry_status_id, img_type, create_date ) ";
		// 19 placeholders match the first 19 columns in order; create_date comes from the database
		// clock, not from the Entry.
		sql += "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp )";

		// These calls unbox with intValue() and booleanValue() without checking, so a null blog
		// id, member id, picture field, flag or rec type throws NullPointerException here, before
		// any connection is opened.
		log.debug("blog_id : " + entry.getBlogId().intValue());
		log.debug("memebr_id : " + entry.getMemberId().intValue());
		log.debug("entry_title : " + entry.getEntryTitle());
		log.debug("entry_body : " + entry.getEntryBody());
		log.debug("picture_position_id : " + entry.getPicturePositionId().intValue());
		log.debug("picture_size : " + entry.getPictureSize().intValue());
		log.debug("appending_flag : " + entry.getAppendingFlag().booleanValue());
		log.debug("comment_accept_flag : " + entry.getCommentAcceptFlag().booleanValue());
		log.debug("trackback_accept_flag : " + entry.getTrackbackAcceptFlag().booleanValue());
		log.debug("public_flag : " + entry.getPublicFlag().booleanValue());
		log.debug("rec_type : " + entry.getRecType().intValue());
		log.debug("disp_date : " + entry.getDispDate());
		log.debug("img_type : " + entry.getImgType());

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		try {
			// entry_idにnullが設定されている場合は、データベースから番号を取得する
			if( entry.getEntryId() == null ){
				// The generated id is stored back into the Entry before the insert, so the caller
				// can read the new id from the same object afterwards. data_dir below is derived
				// from it, so this must run before parameter 6 is bound.
				entry.setEntryId(new Integer( this.getNextEntryId() ));
			}

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry.getEntryId().intValue());
			smt.setInt(2, entry.getBlogId().intValue());
			smt.setInt(3, entry.getMemberId().intValue());
			smt.setString(4, entry.getEntryTitle());
			smt.setString(5, entry.getEntryBody());
			// data_dirは1000Entryごとに番号を振る
			smt.setInt(6, entry.getEntryId().intValue() / 1000 + 1);
			smt.setInt(7, entry.getPicturePositionId().intValue());
			smt.setInt(8, entry.getPictureSize().intValue());
			smt.setBoolean(9, entry.getAppendingFlag().booleanValue());
			smt.setBoolean(10, entry.getCommentAcceptFlag().booleanValue());
			smt.setBoolean(11, entry.getTrackbackAcceptFlag().booleanValue());
			// A null plain-edit flag is stored as true and a null event-edit flag as false;
			// updateEntry applies the same defaults, so both paths must be changed together.
			if( entry.getEntryPlainEditFlag() == null ){
				smt.setBoolean(12, true);
			}else{
				smt.setBoolean(12, entry.getEntryPlainEditFlag().booleanValue());
			}
			if( entry.getEntryEventEditFlag() == null ){
				smt.setBoolean(13, false);
			}else{
				smt.setBoolean(13, entry.getEntryEventEditFlag().booleanValue());
			}
			smt.setBoolean(14, entry.getPublicFlag().booleanValue());
			smt.setInt(15, entry.getRecType().intValue());
			// A new entry always starts with comment_seq 0; updateEntry writes the value carried
			// by the Entry instead.
			smt.setInt(16, 0);
			smt.setTimestamp(17, DBUtil.getTimestamp(entry.getDispDate()));
			smt.setInt(18, entry.getEntryStatusId().intValue());
			smt.setString(19, entry.getImgType());

			smt.executeUpdate();

		}catch(Exception e){
			log.error("BlogDao.addEntry : Exception ", e);
			throw e;
		}finally{
			// Resources are closed in reverse order of creation. A failure while closing is only
			// logged here, so it never hides an exception thrown by the insert.
			try{
				if( ret != null )
					ret.close();
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.addEntry : Fail to clean up connection.", e);
			}
		}
	}

	/**
	 * Entry情報更新。<br>
	 * data_dirは更新しない<br>
	 * @param entry
	 * @exception Exception
	 */
	public void updateEntry(Entry entry) throws Exception {
		// entry_title
		// entry_body
		// picture_position_id
		// picture_size
		// appending_flag
		// comment_accept_flag
		// trackback_accept_flag
		// entry_plainedit_flag
		// entry_eventedit_flag
		// public_flag
		// comment_seq
		// disp_date
		// entry_status_id
		// update_date
		// img_type
		String sql = "update entry_master set " +
				"entry_title = ?, " +
				"entry_body = ?, " +
				"picture_position_id = ?, " +
				"picture_size = ?, " +
				"appending_flag = ?, " +
				"comment_accept_flag = ?, " +
				"trackback_accept_flag = ?, " +
				"entry_plainedit_flag = ?, " +
				"entry_eventedit_flag = ?, " +
				"public_flag = ?, " +
				"comment_seq = ?, " +
				"disp_date = ?, " +
				"entry_status_id = ?, " +
				"update_date = current_timestamp, " +
				"img_type = ? where entry_id = ? and blog_id = ? and entry_status_id IN (?, ?) ";

		log.debug("entry_title : " + entry.getEntryTitle());
		log.debug("entry_body : " + entry.getEntryBody());
		log.debug("picture_position_id : " + entry.getPicturePositionId().intValue());
		log.debug("picture_size : " + entry.getPictureSize().intValue());
		log.debug("appending_flag : " + entry.getAppendingFlag().booleanValue());
		log.debug("comment_accept_flag : " + entry.getCommentAcceptFlag().booleanValue());
		log.debug("trackback_accepot_flag : " + entry.getTrackbackAcceptFlag().booleanValue());
		log.debug("public_flag : " + entry.getPublicFlag().booleanValue());
		log.debug("disp_date : " + entry.getDispDate());
		log.debug("entry_status_id : " + entry.getEntryStatusId().intValue());
		log.debug("entry_id : " + entry.getEntryId().intValue());
		log.debug("blog_id : " + entry.getBlogId().intValue());

		// Both entry_id and blog_id are keys here, so an entry can only be updated through the
		// blog that owns it.
		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setString(1, entry.getEntryTitle());
			smt.setString(2, entry.getEntryBody());
			smt.setInt(3, entry.getPicturePositionId().intValue());
			smt.setInt(4, entry.getPictureSize().intValue());
			smt.setBoolean(5, entry.getAppendingFlag().booleanValue());
			smt.setBoolean(6, entry.getCommentAcceptFlag().booleanValue());
			smt.setBoolean(7, entry.getTrackbackAcceptFlag().booleanValue());
			if( entry.getEntryPlainEditFlag() == null ){
				smt.setBoolean(8, true);
			}else{
				smt.setBoolean(8, entry.getEntryPlainEditFlag().booleanValue());
			}
			if( entry.getEntryEventEditFlag() == null ){
				smt.setBoolean(9, false);
			}else{
				smt.setBoolean(9, entry.getEntryEventEditFlag().booleanValue());
			}
			smt.setBoolean(10, entry.getPublicFlag().booleanValue());
			smt.setInt(11, entry.getCommentSeq().intValue());
			smt.setTimestamp(12, DBUtil.getTimestamp(entry.getDispDate()));
			smt.setInt(13, entry.getEntryStatusId().intValue());
			smt.setString(14, entry.getImgType());

			// キー項目
			smt.setInt(15, entry.getEntryId().intValue());
			smt.setInt(16, entry.getBlogId().intValue());
			// entry_status_idが 1 または 4 のEntryのみ更新する
			smt.setInt(17, 1);
			smt.setInt(18, 4);

			smt.executeUpdate();

		}catch(Exception e){
			log.error("BlogDao.updateEntry : Exception ", e);
			throw e;
		}finally{
			// Unlike addEntry, an exception while closing is rethrown after logging. The cleanup
			// methods below do the same.
			try{
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.updateEntry : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * entry_status_idを削除(2)に更新
	 * @param entry_id
	 * @exception Exception
	 */
	public void deleteEntry(int entry_id) throws Exception {
		String sql = "update entry_master set entry_status_id = ?, update_date = current_timestamp where entry_id = ? ";

		if (log.isDebugEnabled()) {
			log.debug("entry_id : " + entry_id);
		}

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Status 2 marks the entry as deleted; the row is kept. Only entry_id is matched, with
			// no blog_id or current-status condition.
			smt.setInt(1, 2);
			smt.setInt(2, entry_id);

			smt.executeUpdate();

		}catch(Exception e){
			log.error("BlogDao.deleteEntry : Exception ", e);
			throw e;
		}finally{
			try{
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.deleteEntry : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * entry_status_idを指定の値に更新
	 * @param entry_id
	 * @param status_id
	 * @exception Exception
	 */
	public void changeEntryStatus(int entry_id, int status_id) throws Exception {
		String sql = "update entry_master set entry_status_id = ?, update_date = current_timestamp where entry_id = ? ";

		if (log.isDebugEnabled()) {
			log.debug("entry_id : " + entry_id);
		}

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Any status value is written as given, with no check on the current status.
			smt.setInt(1, status_id);
			smt.setInt(2, entry_id);

			smt.executeUpdate();

		}catch(Exception e){
			log.error("BlogDao.admitEntry : Exception ", e);
			throw e;
		}finally{
			try{
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.admitEntry : Fail to clean up connection.", e);
				throw e;
			}
		}
	}


	/**
	 * entry_status_idを更新
	 * param Map entryStatus 値は エンコードされたentry_id[12文字] + entry_status_id である。
	 * @exception Exception
	 */
	public void updateEntryStatus(Map entryStatus) throws Exception {
		String sql = "update entry_master set entry_status_id = ?, update_date = current_timestamp where entry_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// An empty map performs no updates, but a connection and statement are still opened
			// and closed.
			Iterator it = entryStatus.entrySet().iterator();
			Map.Entry entry = null;

			int entryId = 0;
			int entryStatusId = 0; 
			String s = null;
			
			while(it.hasNext()){

				// Map keys are ignored; only the values are read. One prepared statement is
				// reused, and its parameters are rebound for each value.
				entry = (Map.Entry)it.next();

				s = (String)entry.getValue();
				// Each value holds the encoded entry_id in its first 12 characters and the status
				// number after them. A value shorter than 12 characters throws
				// StringIndexOutOfBoundsException, and a non-numeric tail throws
				// NumberFormatException. Either one stops the loop, and the values not yet reached
				// are not processed.
				entryId = Encoder.decode(s.substring(0, 12));
				entryStatusId = Integer.parseInt(s.substring(12));

				if (log.isDebugEnabled()) {
					log.debug("entryId : " + entryId);
					log.debug("entryStatusId : " + entryStatusId);
				}

				smt.setInt(1, entryStatusId);
				smt.setInt(2, entryId);

				smt.executeUpdate();

			}

		}catch(Exception e){
			log.error("BlogDao.updateEntryStatus : Exception ", e);
			throw e;
		}finally{
			try{
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.updateEntryStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}


	/**
	 * コメントの一覧を取得(comment_status_id=1のもの、disp_num順)
	 * @param entry_id
	 * @param offset
	 * @param limit
	 * @return List commentList
	 * @exception Exception
	 */
	public List getCommentList(int entry_id, int offset, int limit) throws Exception {
		// Only comments with status 1 are returned, in disp_num order. The offset and limit are
		// bound in that order, matching the "offset ? limit ?" clause.
		String sql = "select comment_id, entry_id, member_id, writer_name, " 
				   + "comment, disp_num, res_comment_id, regist_date, update_date "
				   + "from comment_master where entry_id = ? and comment_status_id = ? "
				   +"order by disp_num offset ? limit ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment commentMaster = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, 1);
			smt.setInt(3, offset);
			smt.setInt(4, limit);

			// The list is created only after the query succeeds, and it is empty, not null, when
			// there are no rows.
			ret = smt.executeQuery();

			list = new ArrayList();

			while(ret.next()){
				commentMaster = new Comment();

				commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
				commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
				commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
				commentMaster.setWriterName(ret.getString("writer_name"));
				commentMaster.setComment(ret.getString("comment"));
				commentMaster.setDispNum(new Integer(ret.getInt("disp_num")));
				// getInt returns 0 for SQL NULL, so a comment that answers no other comment gets
				// res_comment_id 0, not null. member_id and disp_num behave the same way.
				commentMaster.setResCommentId(new Integer(ret.getInt("res_comment_id")));
				commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				commentMaster.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));

				list.add(commentMaster);
			}

		}catch(Exception e){
			log.error("BlogDao.getCommentList : Exception ", e);
			throw e;
		}finally{
			try{
				if( ret != null )
					ret.close();
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.getCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}


	/**
	 * コメント一覧を取得
	 * @param entry_id
	 * @param comment_status_id
	 * @return List commentList
	 * @exception Exception
	 */
	public List getCommentList(int entry_id, int comment_status_id) throws Exception {
		// cm.comment_id, cm.entry_id, cm.member_id, m.group_name, cm.writer_name, cm.comment, 
		// cm.disp_num, cm.res_comment_id, cm.comment_status_id, cm.appending_flag,
		// cm.regist_date, cm.create_date, cm.update_date, m.member_status_id
		String sql = "select cm.comment_id, cm.entry_id, cm.member_id, m.group_name, "
				+ "cm.writer_name, cm.comment, cm.disp_num, cm.res_comment_id, "
				+ "cm.comment_status_id, cm.appending_flag, "
				+ "cm.regist_date, cm.create_date, cm.update_date, m.member_status_id "
				+ "from comment_master cm, membergroup_name m "
				+ "where cm.entry_id = ? and cm.comment_status_id < ? and cm.member_id = m.member_id "
				+ "order by cm.disp_num ";

		if (log.isDebugEnabled()) {
			log.debug("entry_id : " + entry_id);
			log.debug("comment_status_id : " + comment_status_id);
		}

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment comment = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, comment_status_id);

			ret = smt.executeQuery();

			list = new ArrayList();

			while(ret.next()){
				comment = new Comment();

				comment.setCommentId(new Integer(ret.getInt("comment_id")));
				comment.setEntryId(new Integer(ret.getInt("entry_id")));
				comment.setMemberId(new Integer(ret.getInt("member_id")));
				comment.setGroupName(ret.getString("group_name"));
				comment.setWriterName(ret.getString("writer_name"));
				comment.setComment(ret.getString("comment"));
				comment.setDispNum(new Integer(ret.getInt("disp_num")));
				comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
				comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
				// getBoolean returns false for SQL NULL, so a missing appending_flag reads as
				// false.
				comment.setAppendingFlag(new Boolean(ret.getBoolean("appending_flag")));
				comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				comment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				list.add(comment);
			}

		}catch(Exception e){
			log.error("BlogDao.getCommentList : Exception ", e);
			throw e;
		}finally{
			try{
				if( ret != null )
					ret.close();
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.getCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}

	/**
	 * コメント一覧を取得
	 * @param blog_id
	 * @param comment_status_id
	 * @param offset
	 * @param limit
	 * @return List commentList
	 * @exception Exception
	 */
	public List getNewCommentList(int blog_id, int comment_status_id, int offset, int limit) throws Exception {
		// t1.comment_id, t1.entry_id, t2.entry_title, t1.writer_name, t1.comment, t1.disp_num, t1.res_comment_id, 
		// t1.comment_status_id, t1.regist_date, t1.create_date, t1.update_date
		String sql = "select t1.comment_id, t1.entry_id, t2.entry_title, " 
				   + "t1.writer_name, t1.comment, t1.disp_num, t1.res_comment_id, t1.comment_status_id, " 
				   + "t1.regist_date, t1.create_date, t1.update_date "
				   + "from comment_master t1, entry_master t2, blog_master t3 "
				   + "where t3.blog_id = ? and t1.comment_status_id < ? and t2.entry_status_id = ? "
				   + "and t2.public_flag = ? "
				   + "and t1.entry_id = t2.entry_id and t2.blog_id = t3.blog_id "
				   + "order by t1.regist_date desc offset ? limit ?";

		if (log.isDebugEnabled()) {
			log.debug("blog_id : " + blog_id);
			log.debug("comment_status_id : " + comment_status_id);
		}

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment comment = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blog_id);
			smt.setInt(2, comment_status_id);
			// These two fixed values are the entry status and public-flag conditions of the query.
			smt.setInt(3, 1);
			smt.setBoolean(4, true);
			smt.setInt(5, offset);
			smt.setInt(6, limit);

			ret = smt.executeQuery();

			list = new ArrayList();

			while(ret.next()){
				comment = new Comment();

				comment.setCommentId(new Integer(ret.getInt("comment_id")));
				comment.setEntryId(new Integer(ret.getInt("entry_id")));
				comment.setEntryTitle(ret.getString("entry_title"));
				comment.setWriterName(ret.getString("writer_name"));
				comment.setComment(ret.getString("comment"));
				comment.setDispNum(new Integer(ret.getInt("disp_num")));
				comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
				comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
				comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));

				list.add(comment);
			}

		}catch(Exception e){
			log.error("BlogDao.getNewCommentList : Exception ", e);
			throw e;
		}finally{
			try{
				if( ret != null )
					ret.close();
				if( smt != null )
					smt.close();
				if( con != null )
					con.close();
			}catch(Exception e){
				log.warn("BlogDao.getNewCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}

}
