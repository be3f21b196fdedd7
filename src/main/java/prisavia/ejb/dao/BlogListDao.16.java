package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao
{
	private static final Category log = Category.getInstance("BlogListDao.class");


	/*
	 * Newest public entries of all public blogs, paged by start and size.
	 */
	public List getNewEntryRSSList( final int start , final int size ) throws Exception
	{
		// Only entries with public_flag true, status 1 and a display date already past are listed,
		// and only from blogs that have a readable member row with status 1 or 2, a blog row with
		// status 1, public status 1 or 3 and an active category, an active member row whose member
		// exists, and an author present in member_master.
		final String sql = "select AA.entry_id, AA.blog_id, AA.member_id, AA.entry_title, AA.entry_body, AA.img_type, " +
							"       AA.data_dir, AA.picture_position_id, AA.picture_size, AA.comment_accept_flag, " + 
							"       AA.trackback_accept_flag, AA.public_flag, AA.rec_type, AA.disp_date, AA.entry_status_id, " + 
							"       AA.create_date, AA.update_date, AA.access_num, AA.rating_num, " + 
							"       AA.blog_title, AA.blog_data_dir, AA.group_name, AA.nic_name, AA.member_status_id, BM.blog_read " + 
							"  from ( " +
							"		select A.entry_id, A.blog_id, A.member_id, A.entry_title, A.entry_body, A.img_type, " +
							"			   A.data_dir, A.picture_position_id, A.picture_size, A.comment_accept_flag, " +
							"			   A.trackback_accept_flag, A.public_flag, A.rec_type, A.disp_date, A.entry_status_id, " +
							"			   A.create_date, A.update_date, A.access_num, A.rating_num, " +
							"			   B.title as blog_title, B.data_dir as blog_data_dir, " +
							"			   C.group_name, C.nic_name, C.member_status_id " +
							"  from (select t1.entry_id, t1.blog_id, t1.member_id, t1.entry_title, t1.entry_body, t1.data_dir," +
							"               t1.picture_position_id, t1.picture_size, t1.img_type, t1.appending_flag," +
							"               t1.comment_accept_flag, t1.trackback_accept_flag, t1.public_flag," +
							"               t1.rec_type, t1.comment_seq, t1.disp_date, t1.entry_status_id," +
							"               t1.create_date, t1.update_date, t1.access_num, t1.rating_num" +
							"          from entry_master t1" +
							"         where t1.public_flag = true" +
							"           and t1.entry_status_id = 1" +
							"           and t1.disp_date < current_timestamp" +
							"           and exists (select blog_id" +
							"		                  from blogmember_master t2" +
							"  						 where blog_read = true" +
							"                          and (blogmember_status_id = 1" +
							"		                       or  blogmember_status_id = 2)" +
							"                          and t1.blog_id = t2.blog_id" +
							"                        group by blog_id)" +
							"           and exists (select blog_id" +
							"		                  from blog_master t3" +
							"  						 where blog_status_id = 1" +
							"                          and (public_status_id = 1" +
							"		                       or  public_status_id = 3)" +
							"                          and exists (select category_id" +
							"                                        from category_master t4" +
							"                                       where category_status_id = 1" +
							"                                         and t3.category_id = t4.category_id)" +
							"                          and t1.blog_id = t3.blog_id)" +
							"           and exists (select blog_id" +
							"                         from blogmember_master t5" +
							"                        where blogmember_status_id = 1" +
							"                          and exists (select member_id" +
							"                                        from member_master t6" +
							"                                       where t5.member_id = t6.member_id)" +
							"                          and t1.blog_id = t5.blog_id)" +
							"           and exists (select member_id" +
							"                         from member_master t7" +
							"                        where t1.member_id = t7.member_id)" + 
							"         order by t1.disp_date desc, t1.entry_id desc offset ? limit ?" +							 
							" 		 ) A left outer join blog_master B on (A.blog_id = B.blog_id)" +
							"		   left outer join membergroup_name C on (A.member_id = C.member_id)" +
							" ) AA, blogmember_master BM " +
							" where AA.blog_id = BM.blog_id " +
							"   and BM.member_id = -1 " +
							" order by AA.disp_date desc, AA.entry_id desc " ;
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;

		int i = 0;
		
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// The inner query pages before the outer join to blogmember_master, so offset and
			// limit count entries, not joined rows; an entry whose blog has no row with member_id
			// -1 is dropped after paging, so a page can hold fewer than size rows.
			smt.setInt( ++i, start );
			smt.setInt( ++i, size  ); 
			ret = smt.executeQuery();
			
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				
				// getInt returns 0 for a SQL null, so a missing numeric column becomes 0 here, not
				// null.
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setMemberId       ( new Integer( ret.getInt("member_id")) );
				// group_name, nic_name and member_status_id come from a left outer join, so they
				// can be null when the author has no membergroup_name row; member_status_id then
				// reads as 0.
				entry.setGroupName( ret.getString("group_name"));
				entry.setNicName(ret.getString( ("nic_name")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setDataDir( new Integer( ret.getInt("data_dir")) );
				entry.setPicturePositionId(new Integer( ret.getInt("picture_position_id")));
				entry.setPictureSize( new Integer( ret.getInt("picture_size")) );
				entry.setCommentAcceptFlag( ret.getBoolean("comment_accept_flag") );
				entry.setTrackbackAcceptFlag( ret.getBoolean("trackback_accept_flag") );
				entry.setPublicFlag( ret.getBoolean("public_flag"));
				entry.setRecType(new Integer( ret.getInt("rec_type")) );
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("disp_date")) );
				entry.setEntryStatusId( new Integer( ret.getInt("entry_status_id") ) );
				entry.setCreateDate( DBUtil.getDate( ret.getTimestamp("create_date")) );
				entry.setUpdateDate( DBUtil.getDate( ret.getTimestamp("update_date")) );
				
				
				entry.setBlogTitle( ret.getString("blog_title"));
				entry.setBlogDataDir( new Integer( ret.getInt("blog_data_dir")) );
				entry.setImgType( ret.getString("img_type") );
				// Each row runs two more lookups for comment and trackback counts, so one page of
				// size rows costs 2 * size extra queries; for size 20 that is 40.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				entry.setMemberStatusId(new Integer( ret.getInt("member_status_id")));
				entry.setBlogRead(ret.getBoolean("blog_read"));
				
				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogListDao.getNewEntryRSSList : Exception ", e);
			// The original exception is rethrown after logging so callers see the database error,
			// not an empty list.
			throw e;
		}
		finally
		{
			// Result set, statement and connection are closed in reverse order of opening; a
			// failure while closing is rethrown and replaces any exception already propagating
			// from the try block.
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogListDao.getNewEntryRSSList : Fail to clean up connection.", e );
				// If ret.close throws, smt and con are not closed in this block.
				throw e;
			}
		}

		// An empty result gives an empty list, never null, because the list is created before the
		// loop.
		return list;
	}
	
	
	 
	/*
	 * Public entries of one blog, newest first, paged by offset and limit.
	 */
	public List getPublicEntryRSSList(final int blog_id, final int offset, final int limit ) throws Exception
	{
		// Unlike getNewEntryRSSList, this query does not check display date, blog status or member
		// status, and uses inner joins, so an entry whose author has no membergroup_name row or
		// whose blog has no blog_master row is left out.
		final String sql = 
					      "select AA.entry_id, AA.blog_id, AA.member_id, AA.group_name, AA.nic_name, AA.entry_title, AA.entry_body, " +
					      "       AA.img_type,	AA.appending_flag, AA.data_dir, AA.picture_position_id, AA.picture_size, " +    
					      "		  AA.comment_accept_flag, AA.trackback_accept_flag, AA.public_flag, AA.rec_type, AA.disp_date, AA.entry_status_id, " +  
					      "  	  AA.create_date, AA.update_date, AA.access_num, AA.rating_num, " +
						  "		  AA.blog_data_dir, BM.blog_read " +
					      "  from ( " +
					      " select t1.entry_id, t1.blog_id, t2.member_id, t2.group_name, t2.nic_name, t1.entry_title, " +
					      "  		t1.entry_body, t1.img_type, t1.appending_flag, t1.data_dir, t1.picture_position_id, t1.picture_size," +
					      "  	    t1.comment_accept_flag, t1.trackback_accept_flag, t1.public_flag, t1.rec_type, t1.disp_date," + 
					      "  	 	t1.entry_status_id, t1.create_date, t1.update_date, t1.access_num, t1.rating_num, " +
					      "		  	t3.data_dir as blog_data_dir " +
					      " from entry_master t1, membergroup_name t2, blog_master t3" +
					      "	    where t1.blog_id = ?" +
					      "	      and t1.entry_status_id = 1" +
					      "	      and t1.public_flag = true " +
					      "		  and t1.member_id = t2.member_id " +
					      "		  and t1.blog_id = t3.blog_id " +					      
					      " 	  ) AA, blogmember_master BM " +
					      " where AA.blog_id = BM.blog_id " +
					      "   and BM.member_id = -1 " +
					      " order by AA.disp_date desc, AA.entry_id desc offset ? limit ? ";
	    			
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;
				
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// Parameters are bound in the order they appear in the SQL: blog id, then offset, then
			// limit.
			smt.setInt( 1, blog_id );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit ); 
			
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setMemberId       ( new Integer( ret.getInt("member_id")) );
				entry.setGroupName( ret.getString("group_name"));
				entry.setNicName(ret.getString( ("nic_name")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setDataDir(new Integer( ret.getInt("data_dir")) );
				entry.setPicturePositionId(new Integer( ret.getInt("picture_position_id")));
				entry.setPictureSize( new Integer( ret.getInt("picture_size")) );
				entry.setCommentAcceptFlag( ret.getBoolean("comment_accept_flag") );
				entry.setTrackbackAcceptFlag( ret.getBoolean("trackback_accept_flag") );
				entry.setPublicFlag( ret.getBoolean("public_flag"));
				entry.setRecType(new Integer( ret.getInt("rec_type")) );
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("disp_date")) );
				entry.setEntryStatusId(new Integer( ret.getInt("entry_status_id") )) ;
				entry.setCreateDate( DBUtil.getDate( ret.getTimestamp("create_date")) );
				entry.setUpdateDate( DBUtil.getDate( ret.getTimestamp("update_date")) );
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				
				entry.setBlogDataDir( new Integer( ret.getInt("blog_data_dir")) );
				entry.setImgType( ret.getString("img_type") );
				// Only this list fills appending_flag; getNewEntryRSSList does not select it.
				entry.setAppendingFlag( ret.getBoolean("appending_flag") );
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				entry.setBlogRead(ret.getBoolean("blog_read"));


				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogListDao.getPublicEntryRSSList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogDao.getPublicEntryRSSList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}
	
	
	 
	/*
	 * Rated entries visible to the given member, ordered by their latest rating date.
	 */
	public List getRatingEntryList(final int member_id, final int offset, final int limit ) throws Exception
	{
		// Entries need a nonzero rating_num, an open entry and a blog with status 1 and public
		// status 1; the member id -1 row or the caller's own blogmember_master row must allow
		// reading and not have status 3.
		final String sql = 
							  "select E.blog_id, E.title, E.entry_id, E.entry_title, E.entry_body, E.access_num, E.rating_num, " +
							  "       E.member_id, E.nic_name, E.group_name, E.member_status_id, RM.rating_date " +
							  "  from ( " +
							  "		select distinct RATE_ENTRY.blog_id, RATE_ENTRY.title, RATE_ENTRY.entry_id, RATE_ENTRY.entry_title, " +
							  " 	      RATE_ENTRY.entry_body, RATE_ENTRY.access_num, RATE_ENTRY.rating_num, " +
							  "           RATE_ENTRY.member_id, RATE_ENTRY.nic_name, MEMBER.group_name, MEMBER.member_status_id " +
							  " 	  from ( " +				 					     
							  "				 select C.blog_id, C.title, C.entry_id, C.entry_title, " +
							  "        		       	C.entry_body, C.access_num, C.rating_num, C.member_id, C.nic_name, C.member_status_id " +
							  "				  from ( " +
							  "	        			   select BLOG.blog_id, BLOG.title, A.entry_id, A.entry_title, " +
							  "			   		  	   	 A.entry_body, A.access_num, A.rating_num, A.member_id, MEMBER.nic_name, MEMBER.member_status_id " +					        
							  "					      from entry_master A, blog_master BLOG, member_master MEMBER " +
							  "						 where A.blog_id = BLOG.blog_id " +
							  "	                       and BLOG.blog_status_id = 1 " +
							  "						   and BLOG.public_status_id = 1 " +
							  "                          and A.entry_status_id = 1 " +
							  "                          and A.public_flag = true " +                          
							  "						   and A.rating_num <> 0 " +
							  "	                       and A.member_id = MEMBER.member_id " +
							  "				) C, blogmember_master D " +
							  "	               where C.blog_id = D.blog_id " +
							  "				 and D.member_id in (-1,?) " +   
							  "				 and D.blogmember_status_id <> 3 " +
							  "				 and D.blog_read = true " +
							  "		 ) RATE_ENTRY, membergroup_name MEMBER " +
							  "	   where RATE_ENTRY.member_id = MEMBER.member_id " +
							  " ) E , ( " +
							  " 	select entry_id, max(rating_date) as rating_date " +
							  "      from rating_master " +
							  " 	group by entry_id " +
							  " ) as RM " +
							  " where E.entry_id = RM.entry_id " +
							  " order by RM.rating_date desc offset ? limit ? ";
	    			
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Entry entry = null;
				
		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			// Passing -1 as member_id matches only the -1 rows, the same as asking for public
			// access alone.
			smt.setInt( 1, member_id );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit ); 
			
			ret = smt.executeQuery();
			list = new ArrayList();
			
			while ( ret.next() )
			{
				entry = new Entry();
				entry.setBlogId        ( new Integer( ret.getInt("blog_id")) );
				entry.setBlogTitle        ( ret.getString("title") );
				entry.setEntryId        ( new Integer( ret.getInt("entry_id")) );
				entry.setEntryTitle( ret.getString("entry_title"));
				entry.setEntryBody( ret.getString("entry_body"));
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer( ret.getInt("access_num")));
				entry.setRatingNum(new Integer( ret.getInt("rating_num")));
				// The display date is filled with the latest rating date, not the entry's own
				// display date, so callers show when the entry was last rated.
				entry.setDispDate( DBUtil.getDate( ret.getTimestamp("rating_date"))  );
				entry.setMemberId( new Integer( ret.getInt("member_id"))  );
				entry.setNicName( ret.getString("nic_name")  );
				entry.setGroupName( ret.getString("group_name")  );
				entry.setMemberStatusId( new Integer( ret.getInt("member_status_id") )  );

				list.add( entry );
			}
		}
		catch ( Exception e )
		{
			log.error("BlogDao.getRatingEntryList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if ( ret != null )
				{
					ret.close();
				}
				if ( smt != null )
				{
					smt.close();
				}
				if ( con != null )
				{
					con.close();
				}

			}
			catch ( Exception e )
			{
				log.warn("BlogDao.getRatingEntryList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}
}
