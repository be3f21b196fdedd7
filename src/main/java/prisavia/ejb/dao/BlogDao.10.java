package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import prisavia.data.BlogReader;
import prisavia.data.Entrytag;
import prisavia.data.PopularEntry;
import prisavia.exception.NoRecordException;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {
	
	/** Log4J Category */
	private static final Category log
	= Category.getInstance("BlogDao.class");

	/**
	 * Entrytag(タグとエントリの関連)の更新・挿入をおこなう。
	 * 渡されたリストの内全てに変更を加える．
	 * 
	 * @param entrytagList
	 * @throws Exception
	 */
	public void updateEntrytagList(List entrytagList)
	throws Exception {
		// 更新時のSQL
		String sqlUpdate= "update entrytag_master set "
		+ "tag_id = ?, entry_id = ?, entrytag_status_id = ?, "
		+ "update_date = current_timestamp "
		+ "where entrytag_id = ?";
		
		String sqlInsert= "insert into entrytag_master ( "
		+ "entrytag_id, tag_id, entry_id, entrytag_status_id, create_date ) "
		+ "values ( nextval('entrytag_id'), ?, ?, ?, current_timestamp )";
		
		Connection con = null;
		PreparedStatement smt = null;
		Entrytag entrytag;
		
		// The update pass and the insert pass share one connection, and no commit or rollback is
		// issued here, so whether a failure midway leaves earlier rows written depends on how that
		// connection is configured.
		try {
			con = DBUtil.getConnection();
			
			// UPDATE1
			smt = con.prepareStatement(sqlUpdate);
			Iterator it = entrytagList.iterator();
			
			while (it.hasNext()) {
				entrytag = (Entrytag)it.next();
				
				// Only rows that already carry an entrytag id are tried as updates; rows with a
				// null id fall through to the insert pass below.
				if (entrytag.getEntrytagId() != null) {
					smt.setInt(1, entrytag.getTagId().intValue());
					smt.setInt(2, entrytag.getEntryId().intValue());
					smt.setInt(3, entrytag.getEntrytagStatusId().intValue());
					smt.setInt(4, entrytag.getEntrytagId().intValue());
					
					if (smt.executeUpdate() > 0) {
						// A row whose update touched at least one record is removed from the
						// caller's list, so the insert pass sees only what is left. The passed
						// list must therefore support Iterator.remove and is changed in place.
						it.remove();
						log.debug("updated entrytag : "
						+ entrytag.getEntrytagId().intValue());
					}
				}
			}
			
			// INSERT
			smt = con.prepareStatement(sqlInsert);
			// Everything still in the list here is inserted, including rows that had an id but
			// matched no record. The new id always comes from the entrytag_id sequence, never from
			// the object.
			Iterator it2 = entrytagList.iterator();
			
			while (it2.hasNext()) {
				entrytag = (Entrytag)it2.next();
				smt.setInt(1, entrytag.getTagId().intValue());
				smt.setInt(2, entrytag.getEntryId().intValue());
				smt.setInt(3, entrytag.getEntrytagStatusId().intValue());
				smt.executeUpdate();
				log.debug("inserted entrytag.");
			}
			
			
		}catch (Exception e) {
			log.error("BlogDao.updateEntrytagList Exception: ", e);
			throw e;
		}finally{
			try{
				if (smt!=null) smt.close();
				if (con!=null) con.close();
			}catch(Exception e){
				log.warn("BlogDao.updateEntrytagList : Fail to clean up connection.", e);
			}
		}
	}
	
	/**
	 * Entrytag(タグとエントリの関連)の更新・挿入をおこなう。
	 * 渡されたリストの内全てに変更を加える．
	 * 
	 * この関数はAtom用です。
	 * 
	 * @param entryId
	 * @param entrytagList
	 * @throws Exception
	 */
	public void updateEntrytagListForAtom(int entryId, List entrytagList)
	throws Exception {
		// 既に存在しているかチェックするSQL
		String sqlSelect1 = "select t1.tag_id from tag_master t1, blog_master t2, entry_master t3 "
		+ "where t1.tag_id = ? and t1.tag_status_id = ? "
		+ "and t3.entry_id = ? "
		+ "and t1.blog_id = t2.blog_id "
		+ "and t2.blog_id = t3.blog_id";
		
		// ステータスをOFFにするSQL
		String sqlUpdate1= "update entrytag_master set entrytag_status_id = ? "
		+ "where entry_id = ?";
		
		// ステータスを再びONにするSQL
		String sqlUpdate2= "update entrytag_master set "
		+ "tag_id = ?, entry_id = ?, entrytag_status_id = ?, "
		+ "update_date = current_timestamp "
		+ "where tag_id = ? and entry_id = ?";
		
		// 新規挿入SQL
		String sqlInsert= "insert into entrytag_master ( "
		+ "entrytag_id, tag_id, entry_id, entrytag_status_id, create_date ) "
		+ "values ( nextval('entrytag_id'), ?, ?, ?, current_timestamp )";
		
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Entrytag entrytag;
		
		try {
			con = DBUtil.getConnection();
			
			// 既に存在しているかチェック。
			smt = con.prepareStatement(sqlSelect1);
			// Every tag is checked before anything is written. One tag that is missing, not of
			// status 1, or not in the same blog as the entry aborts the whole call with
			// NoRecordException.
			Iterator it = entrytagList.iterator();
			
			while (it.hasNext()) {
				entrytag = (Entrytag)it.next();
				smt.setInt(1, entrytag.getTagId().intValue());
				smt.setInt(2, 1);
				smt.setInt(3, entryId);
				// Each iteration reassigns rs without closing the previous result set, and only
				// the last one is closed in the finally block.
				rs = smt.executeQuery();
				if (!rs.next()) {
					log.error("tag not found.");
					log.error("tagId: " + entrytag.getTagId().intValue());
					log.error("entryId: " + entryId);
					throw new NoRecordException("Entry tag not found.");
				}
			}
			
			// ステータスを全てOFF
			smt = con.prepareStatement(sqlUpdate1);
			// All of the entry's tag links are set to status 2 first, so any tag not in the list
			// stays at 2 after the call.
			smt.setInt(1, 2);
			smt.setInt(2, entryId);
			smt.executeUpdate();
			
			// ステータス再びON + update
			smt = con.prepareStatement(sqlUpdate2);
			// Tags in the list that already have a link row for this entry are set back to status
			// 1 and removed from the list. What remains is inserted below, so the list is changed
			// in place.
			Iterator it1 = entrytagList.iterator();
			
			// The status-2 step has already run, so if the loop fails partway the entry can be
			// left with some of its tags switched off.
			while (it1.hasNext()) {
				entrytag = (Entrytag)it1.next();
				smt.setInt(1, entrytag.getTagId().intValue());
				smt.setInt(2, entryId);
				smt.setInt(3, 1);
				smt.setInt(4, entrytag.getTagId().intValue());
				smt.setInt(5, entryId);
				
				if (smt.executeUpdate() > 0) {
					it1.remove();
					log.debug("updated entrytag.");
				}
			}
			
			// INSERT
			smt = con.prepareStatement(sqlInsert);
			Iterator it2 = entrytagList.iterator();
			
			while (it2.hasNext()) {
				entrytag = (Entrytag)it2.next();
				smt.setInt(1, entrytag.getTagId().intValue());
				smt.setInt(2, entryId);
				smt.setInt(3, 1);
				smt.executeUpdate();
				log.debug("inserted entrytag.");
			}
			
			
		}catch (Exception e) {
			log.error("BlogDao.updateEntrytagListForAtom Exception: ", e);
			throw e;
		}finally{
			try{
				if (rs!=null) rs.close();
				if (smt!=null) smt.close();
				if (con!=null) con.close();
			}catch(Exception e){
				log.warn("BlogDao.updateEntrytagListForAtom : Fail to clean up connection.", e);
			}
		}
	}
	
	/**
	 * 閲覧履歴を追加するためのメソッド。
	 * 
	 * @param blog_id
	 * @param entry_id
	 * @param blogMember_id
	 * @param delete_blogreader_span（どれぐらい前までのBlogReaderレコードを生かしておくか）
	 * @param entry_flag（個別エントリの閲覧か、Blogごとの閲覧か）
	 * @param blogreader_accept_flag
	 * @throws Exception
	 */
	public void addBlogReader(int blog_id, int entry_id, int blogMember_id, int delete_blogreader_span, boolean entry_flag, boolean blogreader_accept_flag) throws Exception {
		
		// delete_blogreader_span日より前のBlogReaderレコードを削除する
		String delsql = "delete from blog_reader where reading_date < (current_date - interval '"
			+ delete_blogreader_span
			+ " days')";
		
		Connection delcon = null;
		PreparedStatement delsmt= null;
		Connection con = null;
		PreparedStatement smt = null;
		
		// Old rows are purged on every call before the new row is added, using a separate
		// connection that stays open until the finally block.
		try {
			delcon = DBUtil.getConnection();
			delsmt = delcon.prepareStatement(delsql);
			// 削除対象のレコード件数は戻り値見ないで良いので削除を実行するだけ。
			delsmt.executeUpdate();
			delsmt.close();
			
			String sql = "insert into blog_reader ( "
			+ "blog_reader_id, blog_id, entry_id, member_id, entry_flag, blogreader_accept_flag, reading_date ) "
			+ "values ( ?, ?, ?, ?, ?, ?, current_timestamp )";
			
			int blogReaderId = 0;

			// The id is taken from the blog_reader_id sequence before the insert connection is
			// opened. A number drawn on a failed insert is not reused.
			blogReaderId = getNextBlogReaderId();
			log.debug("blogReaderId: " + String.valueOf(blogReaderId));
			
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blogReaderId);
			smt.setInt(2, blog_id);
			smt.setInt(3, entry_id);
			smt.setInt(4, blogMember_id);
			smt.setBoolean(5, entry_flag);
			smt.setBoolean(6, blogreader_accept_flag);
			
			int cnt = smt.executeUpdate();
			// An insert that reports zero rows is turned into a bare Exception so that the caller
			// sees a failure.
			if (cnt <= 0) throw new Exception();
			
			// The insert statement and delsmt are closed only on the success path; after an
			// exception only the connections are closed.
			smt.close();
			
		}catch (Exception e) {
			log.error("BlogDao.addBlogReader : Exception", e);
			throw e;
		}finally{
			try{
				if (delcon!=null) delcon.close();
				if (con!=null) con.close();
			}catch(Exception e){
				log.warn("BlogDao.addBlogReader : Fail to clean up connection.", e);
			}
		}
		
	}
	
	/**
	 * エントリ毎のアクセス数をインクリメントするためのメソッド。
	 * 
	 * @param entry_id
	 * @throws Exception
	 */
	public void updateEntryAccessNum(int entry_id) throws Exception {

		// The counter is incremented in SQL rather than read and written back, so concurrent views
		// do not overwrite each other. A missing entry_id updates nothing and raises no error.
		String accesssql = "update entry_master set access_num = access_num + 1, update_date = current_timestamp where entry_id = ?";

		Connection accesscon = null;
		PreparedStatement accesssmt = null;
		
		try {
			accesscon = DBUtil.getConnection();
			accesssmt = accesscon.prepareStatement(accesssql);
			accesssmt.setInt(1, entry_id);
			accesssmt.executeUpdate();
			
		}catch (Exception e) {
			log.error("BlogDao.updateEntryAccessNum : Exception ", e);
			throw e;
		}finally{
			try{
				if (accesssmt!=null) accesssmt.close();
				if (accesscon!=null) accesscon.close();
			}catch(Exception e){
				log.warn("BlogDao.updateEntryAccessNum : Fail to clean up connection.", e);
				// This rethrow leaves the finally block with the cleanup exception, which replaces
				// any exception already thrown from the try block.
				throw e;
			}
		}
		
	}
	
	/**
	 * 採番されたblogReaderIdを返す
	 * 
	 * @return int
	 * @throws Exception
	 */
	public int getNextBlogReaderId() throws Exception {
		// The -1 is overwritten at once, and getNextVal's result is returned as is.
		int result = -1;
		
		result = getNextVal("blog_reader_id");
		return result;
	}
	
	/**
	 * 渡されたblog_id（＝自分のBlog）に対するアクセスを
	 * BlogReaderテーブルから取得し、新着リストとして返す。
	 * 
	 * @param blog_id
	 * @param member_id（自分のmember_id）
	 * @return List
	 */
	public List getNewBlogReaderList(int blog_id, int member_id, int offset, int limit) throws Exception {
	
		String sql = "select b.blog_id, b.title, b.entry_id, b.entry_title, b.member_id, b.group_name, b.nic_name, b.member_status_id, b.comment, b.reading_date_org "
		+ "from ( "
		+ "select  a.blog_id, a.title, a.entry_id, a.entry_title,   a.member_id,  a.group_name, a.nic_name, a.member_status_id, null as comment,  max(a.reading_date_org) as reading_date_org "
		+ " from  (  select  t1.blog_id, t3.title, t1.entry_id, t2.entry_title, "
		+ "t1.member_id,  t4.group_name,  t4.nic_name, "
		+ " t4.member_status_id,  "
		+ "date_trunc('day',t1.reading_date) as reading_date,  t1.reading_date as reading_date_org "
		+ "from blog_reader t1,  entry_master t2,  blog_master t3,  membergroup_name t4  "
		+ "where t3.blog_id = ? "
		+ "  and t2.entry_status_id = ? and t2.public_flag = ? and t1.blogreader_accept_flag = ? "
		+ " and t1.entry_id = t2.entry_id  and t2.blog_id = t3.blog_id  and t1.member_id = t4.member_id "
		+ " and t1.member_id <> ? and t1.add_comment is null "
		+ "  ) a  group by"
		+ " a.blog_id,a.title,a.entry_id,a.entry_title,a.member_id,a.group_name,a.nic_name,a.member_status_id,a.reading_date "
		+ " )"
		+ " b order by b.reading_date_org desc  offset ? limit ? ";
				
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		BlogReader blogReader;
		
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blog_id);
			// Parameters 2 to 4 fix the filter to entry status 1, public entries, and readers
			// whose blogreader_accept_flag is true.
			smt.setInt(2, 1);
			smt.setBoolean(3, true);			
			smt.setBoolean(4, true);
			smt.setInt(5, member_id);
			// PostgreSQL accepts offset before limit. offset counts rows to skip, so page n of
			// size s uses offset n*s.
			smt.setInt(6, offset);
			smt.setInt(7, limit);
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while (ret.next()) {
				blogReader = new BlogReader();
				blogReader.setBlogId(new Integer(ret.getInt("blog_id")));
				blogReader.setBlogTitle(ret.getString("title"));
				blogReader.setEntryId(new Integer(ret.getInt("entry_id")));
				blogReader.setEntryTitle(ret.getString("entry_title"));
				blogReader.setMemberId(new Integer(ret.getInt("member_id")));
				blogReader.setGroupName(ret.getString("group_name"));
				blogReader.setNicName(ret.getString("nic_name"));
				blogReader.setComment(ret.getString("comment"));
				blogReader.setReadingDate(DBUtil.getDate(ret.getTimestamp("reading_date_org")));
				blogReader.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(blogReader);		
			}
			
		}catch (Exception e) {
			log.error("BlogDao.getNewBlogReaderList : Exception ", e);
			throw e;
		}finally{
			try{
				if (ret!=null) ret.close();
				if (smt!=null) smt.close();
				if (con!=null) con.close();
			}catch(Exception e){
				log.warn("BlogDao.getNewBlogReaderList : Fail to clean up connection.", e);
				throw e;
			}
		}
		
		return list;

	}
	
	/**
	 * 渡されたentry_id（＝自分のEntry）に対するアクセスを
	 * BlogReaderテーブルから取得し、新着リストとして返す。
	 * 
	 * @param entry_id
	 * @param member_id（自分のmember_id）
	 * @return List
	 */
	public List getNewEntryReaderList(int entry_id, int member_id, int offset, int limit) throws Exception {
		
		String sql = 
		"select b.blog_id, b.entry_id, b.entry_title, b.member_id, b.group_name, b.nic_name, b.member_status_id, b.comment, b.reading_date_org "
		+ "from ( "
		+ "select a.blog_id, null as entry_id, null as entry_title, a.member_id, a.group_name, a.nic_name,"
        + " a.member_status_id, null as comment, max(a.reading_date_org) as reading_date_org from ("
		+ " select t1.blog_id, t1.member_id, t4.group_name,"
        + " t4.nic_name, t4.member_status_id,"
        + " date_trunc('day',t1.reading_date) as reading_date,"
        + " t1.reading_date as reading_date_org"
        + " from blog_reader t1,"
        + " entry_master t2,"  
        + " membergroup_name t4"
        + " where t2.entry_id = ? "
        + "and t2.entry_status_id = 1"
        + " and t2.public_flag = true "
        + "and t1.blogreader_accept_flag = true and t1.entry_flag = true "
        + "and t1.entry_id = t2.entry_id"
        + " and t1.member_id = t4.member_id "
        + "and t1.member_id <> ? "
        + "and t1.add_comment is null "
        + ") a "
        + "group by "
        + "a.blog_id,a.member_id,a.group_name,a.nic_name,a.member_status_id,a.reading_date "
        + ") b order by b.reading_date_org desc "
        + "offset ? limit ? ";
        
				
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		BlogReader blogReader;
		
				
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.setInt(2, member_id);
			smt.setInt(3, offset);			
			smt.setInt(4, limit);
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while (ret.next()) {
				blogReader = new BlogReader();
				blogReader.setBlogId(new Integer(ret.getInt("blog_id")));
				blogReader.setEntryId(new Integer(ret.getInt("entry_id")));
				blogReader.setEntryTitle(ret.getString("entry_title"));
				blogReader.setMemberId(new Integer(ret.getInt("member_id")));
				blogReader.setGroupName(ret.getString("group_name"));
				blogReader.setNicName(ret.getString("nic_name"));
				blogReader.setComment(ret.getString("comment"));
				blogReader.setReadingDate(DBUtil.getDate(ret.getTimestamp("reading_date_org")));
				blogReader.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(blogReader);		
			}
			
		}catch (Exception e) {
			log.error("BlogDao.getNewEntryReaderList : Exception ", e);
			throw e;
		}finally{
			try{
				if (ret!=null) ret.close();
				if (smt!=null) smt.close();
				if (con!=null) con.close();
			}catch(Exception e){
				log.warn("BlogDao.getNewEntryReaderList : Fail to clean up connection.", e);
				throw e;
			}
		}
		
		return list;

	}

	
	 /**
     * 渡されたblog_id（＝自分のBlog）に対するアクセスを
     * EntryMasterテーブルから取得し、アクセスが多いエントリリストとして返す。
     * 
     * @param blog_id
     * @return List
     */
    public List getPopularEntryList(int blog_id, int offset, int limit) throws Exception {
        
        String sql = 
        "select a.entry_id, a.blog_id,"
        + " a.entry_title, a.disp_date, a.access_num,"
        + " a.rating_num"
        + " from entry_master a"
        + " where a.blog_id = ?"
        + " and a.entry_status_id = ?"
        + " and a.public_flag = ?"
        + " order by a.access_num desc,a.entry_id"
        + " offset ? limit ?; ";
        
        log.debug("blog_id : " + blog_id);
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;
               
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            smt.setInt(2, 1);
            smt.setBoolean(3, true);            
            smt.setInt(4, offset);
            smt.setInt(5, limit);
            ret = smt.executeQuery();
            list = new ArrayList();
            
            while (ret.next()) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                // If entry_title is null the String constructor throws NullPointerException, which
                // ends the whole query with an error.
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setRatingNum(new Integer(ret.getInt("rating_num")));
                list.add(popularEntry);           
            }
            
        }catch (Exception e) {
            log.error("BlogDao.getPopularEntryList : Exception ", e);
            throw e;
        }finally{
            try{
                if (ret!=null) ret.close();
                if (smt!=null) smt.close();
                if (con!=null) con.close();
            }catch(Exception e){
                log.warn("BlogDao.getPopularEntryList : Fail to clean up connection.", e);
                throw e;
            }
        }
        
        return list;
        
    }

}
