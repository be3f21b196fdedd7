package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entrytag;
import prisavia.data.Tag;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Queries that count and look up tags and entry-tag links for a blog.
 */
public class BlogListDao {

	/** Logger */
	private static final Category log = Category.getInstance("BlogListDao.class");

	/**
	 * Counts the active tags of a blog.
	 *
	 * @param  blogId
	 * @return
	 * @throws Exception
	 */
	public int getTagCount(int blogId) throws Exception {
		String sql = 
		"select count(tag_id) from tag_master where blog_id = ? and tag_status_id = ? ";

		Connection con  = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int tag_num =0;
		
		try{
			con = DBUtil.getConnection();
			
			smt = con.prepareStatement(sql);
			smt.setInt(1, blogId);
			// Status 1 is the value every query in this class uses to select active rows.
			smt.setInt(2, 1);
			
			ret = smt.executeQuery();
			
			// A count query always yields one row; the check only guards the read.
			if(ret.next()){
				tag_num = ret.getInt(1);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagCount : "+ "Exception ", e);
			// The error is logged here and passed on unchanged so the caller decides how to handle
			// it.
			throw e;
		}finally{
			// Closing runs in reverse order of opening: result set, then statement, then
			// connection.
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagCount : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tag_num;
	}
			
	
	/**
	 * Returns an active tag of a blog together with its number of active entries.
	 *
	 * @param  blogId
	 * @param  tagId
	 * @return
	 * @throws Exception
	 */
	public Tag getTag(int blogId, int tagId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id, ");
		buff.append("t1.blog_id, ");
		buff.append("t1.tag_name, ");
		buff.append("t4.entry_num, ");
		buff.append("t1.tag_status_id, ");
		buff.append("t1.regist_date, ");
		buff.append("t1.create_date, ");
		buff.append("t1.update_date ");
		buff.append("from tag_master t1 ");
		buff.append("left join ");
		buff.append("(select t2.tag_id, ");
		buff.append("count(t2.entry_id) as entry_num ");
		buff.append("from entrytag_master t2, ");
			buff.append("entry_master t3 ");
			buff.append("where ");
			// The tag and blog filters are repeated inside the derived table so the count is taken
			// only over this tag's links in this blog, rather than grouping every tag.
			buff.append("t2.tag_id = ? ");
			buff.append("and t3.blog_id = ? ");
			buff.append("and t2.entrytag_status_id = ? ");
			buff.append("and t3.entry_status_id = ? ");
			buff.append("and t2.entry_id = t3.entry_id ");
			buff.append("group by t2.tag_id) t4 ");
			buff.append("on t1.tag_id = t4.tag_id ");
			buff.append("where ");
			buff.append("t1.tag_id = ? ");
			buff.append("and t1.blog_id = ? ");
			buff.append("and t1.tag_status_id = ? ");
			buff.append("order by t1.tag_name ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		Tag tag             		= null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			// Parameters 1 to 4 bind the inner count query and 5 to 7 the outer tag row; the order
			// must follow the placeholders in the SQL text above.
			smt.setInt(1, tagId);
			smt.setInt(2, blogId);
			smt.setInt(3, 1);
			smt.setInt(4, 1);
			smt.setInt(5, tagId);
			smt.setInt(6, blogId);
			smt.setInt(7, 1);
					
			ret = smt.executeQuery();

			// At most one row is expected for one tag id; if several came back, only the last
			// would be kept. Null is returned when the tag is missing or not active.
			while (ret.next()) {
				tag = new Tag();
				tag.setTagId( new Integer(ret.getInt("tag_id")));
				tag.setBlogId( new Integer(ret.getInt("blog_id")));
				tag.setTagName(ret.getString("tag_name"));
				// A tag with no active entries finds no row in the left join, so entry_num is SQL
				// null and getInt turns it into 0.
				tag.setEntryNum( new Integer(ret.getInt("entry_num")));
				tag.setTagStatusId( new Integer(ret.getInt("tag_status_id")));
				tag.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				tag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				tag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagListForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagListForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tag;
	}

	/**
	 * Returns the ids of the active tags linked to an entry of a blog.
	 *
	 * @param  blogId
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public String[] getTagIdArrayForBackend(int blogId, int entryId) throws Exception {
		
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where ");
		// No space follows this placeholder, but the next fragment begins with "and", so the SQL
		// still parses as "? and".
		buff.append("t1.blog_id = ?");
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entry_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id");
		
		log.debug("getTagIdArrayForBackend blogId  : " + blogId);
		log.debug("getTagIdArrayForBackend entryId : " + entryId);
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		int count = 0;
		// The array is sized from a separate count query on its own connection; the fill loop
		// below assumes the list query returns no more rows than this count, since both use the
		// same joins and filters but run apart.
		int tagNum = getTagCount(blogId, entryId);
		// An entry with no active tags in this blog gets a zero-length array, not null.
		String[] tagId = new String[tagNum];
		
		log.debug("getTagIdArrayForBackend tagNum : " + tagNum);
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, entryId);
			smt.setInt(4, 1);

			ret = smt.executeQuery();

			// If the table gains a matching row between the count and this query, count reaches
			// tagNum and the assignment throws ArrayIndexOutOfBoundsException; if rows vanish, the
			// trailing slots stay null.
			while (ret.next()) {
				tagId[count] = ret.getString("tag_id");
				log.debug("getTagIdArrayForBackend tag_id : " + tagId[count]);
				count ++;
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagIdArrayForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getTagIdArrayForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tagId;
	}
	

	/**
	 * Counts the active tags linked to an entry of a blog.
	 *
	 * @param  blogId
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	private int getTagCount(int blogId, int entryId) throws Exception {
		
		StringBuffer buff = new StringBuffer();
		buff.append("select count(t1.tag_id) ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where ");
		// Same text as in getTagIdArrayForBackend so the count and the list stay in step; change
		// both together.
		buff.append("t1.blog_id = ?");
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entry_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id");
		
		log.debug("getTagCount blogId  : " + blogId);
		log.debug("getTagCount entryId : " + entryId);
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		int tagNum = 0;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, entryId);
			smt.setInt(4, 1);

			ret = smt.executeQuery();

			if (ret.next()) {
				tagNum = ret.getInt(1);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getTagCount : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogDao.getTagCount : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return tagNum;
	}
			
	/**
	 * Returns the active entry-tag links of an entry, ordered by tag name.
	 *
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public List getEntrytagList(int entryId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select t1.tag_id, ");
		buff.append("t1.tag_name, ");
		buff.append("t2.entrytag_id, ");
		buff.append("t2.entry_id, ");
		buff.append("t2.entrytag_status_id, ");
		buff.append("t2.create_date, ");
		buff.append("t2.update_date ");
		buff.append("from tag_master t1, ");
		buff.append("entrytag_master t2 ");
		buff.append("where t2.entry_id = ? ");
		// Only the tag and link statuses are filtered; the entry's own status and blog are not
		// checked.
		buff.append("and t1.tag_status_id = ? ");
		buff.append("and t2.entrytag_status_id = ? ");
		buff.append("and t1.tag_id = t2.tag_id ");
		buff.append("order by t1.tag_name ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		List list	              = null;
		Entrytag entrytag		  = null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, entryId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);

			ret = smt.executeQuery();

			// The list is created only after the query succeeds, so callers get an empty list,
			// never null, for an entry with no active links.
			list = new ArrayList();
			while (ret.next()) {
				entrytag = new Entrytag();
				entrytag.setEntrytagId(new Integer(ret.getInt("entrytag_id")));
				entrytag.setTagId(new Integer(ret.getInt("tag_id")));
				entrytag.setEntryId(new Integer(ret.getInt("entry_id")));
				entrytag.setTagName(ret.getString("tag_name"));
				entrytag.setEntrytagStatusId(new Integer(ret.getInt("entrytag_status_id")));
				entrytag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entrytag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				
				list.add(entrytag);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return list;
	}


	/**
	 * Returns all entry-tag links of an entry, each marked with status 2.
	 *
	 * @param  entryId
	 * @return
	 * @throws Exception
	 */
	public List getEntrytagListInStatusInvalidForBackend(int entryId) throws Exception {
		StringBuffer buff = new StringBuffer();
		buff.append("select ");
		buff.append("entrytag_id, ");
		buff.append("tag_id, ");
		buff.append("entry_id, ");
		buff.append("create_date, ");
		buff.append("update_date ");
		buff.append("from ");
		buff.append("entrytag_master ");
		buff.append("where ");
		buff.append("entry_id = ? ");
		
		Connection con            = null;
		PreparedStatement smt     = null;
		ResultSet         ret     = null;
		List list	              = null;
		Entrytag entrytag		  = null;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			smt.setInt(1, entryId);

			ret = smt.executeQuery();

			list = new ArrayList();
			while (ret.next()) {
				entrytag = new Entrytag();
				entrytag.setEntrytagId(new Integer(ret.getInt("entrytag_id")));
				entrytag.setTagId(new Integer(ret.getInt("tag_id")));
				entrytag.setEntryId(new Integer(ret.getInt("entry_id")));
				// Status 2 is stamped on every returned link regardless of the stored status, and
				// no status filter is applied, so all links of the entry are returned.
				entrytag.setEntrytagStatusId(new Integer(2));
				entrytag.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
				entrytag.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
				
				list.add(entrytag);
			}
		}catch (Exception e) {
			log.error("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Exception ", e);
			throw e;
		}finally{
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
			}catch (Exception e1) {
				log.warn("BlogListDao.getEntrytagListInStatusInvalidForBackend : "+ "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return list;
	}
			
	/**
	 * Counts the active entries of a blog carrying a tag that are public
	 * or belong to the given member.
	 *
	 * @param  blogId
	 * @param  memberId
	 * @param  tagId
	 * @return
	 * @throws Exception
	 */ 
	public int getEntryCountByTagId(int blogId, int memberId, int tagId) throws Exception { 
		StringBuffer buff = new StringBuffer();
		buff.append("select count(t1.entry_id) ");
		buff.append("from entry_master t1, ");
		buff.append("entrytag_master t4 ");
		buff.append("where t1.blog_id = ? ");
		buff.append("and t1.entry_status_id = ? ");
		buff.append("and t4.entrytag_status_id = ? ");
		buff.append("and t1.entry_id = t4.entry_id ");
		buff.append("and t4.tag_id = ? ");
		buff.append("and (t1.public_flag = ? or t1.member_id = ?) ");
		
		Connection con         = null;
		PreparedStatement smt  = null;
		ResultSet         ret  = null;
		int cnt = 0;
		
		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(buff.toString());
			
			smt.setInt(1, blogId);
			smt.setInt(2, 1);
			smt.setInt(3, 1);
			smt.setInt(4, tagId);
			// Public entries match through the flag; otherwise only the given member's own entries
			// are counted.
			smt.setBoolean(5, true);
			smt.setInt(6, memberId);
			

			ret = smt.executeQuery();

			if( ret.next() ) {				
				cnt = ret.getInt(1);
			}

		}
		catch (Exception e)
		{
			log.error("BlogListDao.getEntryCountByTagId : " + "Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if( ret != null )
				{
					ret.close();
				}
				if( smt != null )
				{
					smt.close();
				}
				if( con != null )
				{
					con.close();
				}
			}
			catch (Exception e1)
			{
				log.warn("BlogListDao.getEntryCountByTagId : " + "Fail to clean up connection.", e1);
				throw e1;
			}
		}
		return cnt;
	}
			
}
