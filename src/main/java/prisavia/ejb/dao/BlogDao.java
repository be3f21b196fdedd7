package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import prisavia.data.Blog;
import prisavia.data.BlogMember;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;





public class BlogDao {

	
	private static final Category log = Category.getInstance("BlogDao.class");

	private static final int BLOG_DIR_MAX = 1000;
	private static final int ENTRY_DIR_MAX = 1000;
	static final int commentSeq = 0;

	public int addBlog( Blog blog , BlogMember blogMember ) throws Exception {
		String sql = "insert into blog_master( "                +
					"blog_id, "                      + 
					"category_id, "                  +
					"public_status_id, "             +
					"title, "                        +
					"detail, "                       +
					"password, "                     +
					"entry_num, "                    +
					"c_entry_num, "                  +
					"access_num, "                   +
					"template_id, "                  +
					"comment_accept_flag, "          +
					"trackback_accept_flag, "        +
					"blogtype_id, "                  +
					"data_dir, "                     +
					"blog_status_id, "               +
					"regist_date, "                  +
					"create_date "                   +
					") values ( "                    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"?, "    +
					"current_timestamp, "   +
					"current_timestamp )"
					;

		Connection con = null;
		PreparedStatement smt = null;
		final int ZERO = 0;
		int blogId = ZERO ;

		try {
			try {
				// A caller-supplied blog id is kept as is; otherwise one is drawn and written back
				// into the blog, so the caller sees the id that was inserted.
				if (blog.getBlogId() == null) {
					blogId = getNextBlogId();
				    blog.setBlogId(new Integer(blogId));
				} else {
					blogId = blog.getBlogId().intValue();
				}
				
				log.debug("blogId: "+String.valueOf(blog.getBlogId().intValue()));
				
				con = DBUtil.getConnection();
				smt = con.prepareStatement( sql );
				smt.setInt(1, blog.getBlogId().intValue() );
				smt.setInt(2, blog.getCategoryId().intValue() );
				smt.setInt(3, blog.getPublicStatusId().intValue() );
				smt.setString(4, blog.getTitle() );
				smt.setString(5, blog.getDetail() );
				smt.setString(6, blog.getPassword() );
				smt.setInt(7, ZERO );
				smt.setInt(8, ZERO );
				smt.setInt(9, ZERO );
				smt.setInt(10, blog.getTemplateId().intValue() );
				smt.setBoolean( 11,  blog.getCommentAcceptFlag() );
				smt.setBoolean( 12, blog.getTrackbackAcceptFlag() );
				smt.setInt(13, blog.getBlogTypeId().intValue() );
				// data_dir groups blogs into buckets of BLOG_DIR_MAX ids, starting at 1: ids 0-999
				// give 1, 1000-1999 give 2, 2500 gives 3.
				smt.setInt(14, blog.getBlogId().intValue()/BLOG_DIR_MAX + 1 );
				smt.setInt(15, blog.getBlogStatusId().intValue() );

				// An insert that reports no rows is treated as a failure, so the member rows below
				// are never written for a blog that was not stored.
				int cnt = smt.executeUpdate();
				if( cnt <= 0 ){
					throw new Exception();
				}
				smt.close();
			} catch( Exception e ) {
				
				log.error("BlogDao.addBlog : Exception",e);
				throw e;
			}

			// The creating member is linked to the new blog with fixed rights: status 1, may read,
			// write and comment, with neither writing nor commenting needing admission. Mail flags
			// come from blogMember.
			String sql2 = "insert into blogmember_master ("+
					"blogmember_id, "+
					"member_id, "+
					"blog_id, "+
					"entry_mail_pc, "+
					"entry_mail_mb, "+
					"comment_mail_pc, "+
					"comment_mail_mb, "+
					"blogmember_status_id, "+
					"blog_read, "+
					"entry_write, "+
					"entry_write_admit, "+
					"comment_write, "+
					"comment_write_admit, "+
					"entry_summary_mail_flag, "+
					"comment_summary_mail_flag, "+
					"regist_date, "+
					"create_date ) values ( "+
					"nextval('blogmember_id'), "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"?, "+
					"current_timestamp, "+
					"current_timestamp)";
				
				
			try{
				smt = con.prepareStatement( sql2 );
				smt.setInt(1, blogMember.getMemberId() );
				smt.setInt(2, blog.getBlogId().intValue() );
				smt.setBoolean(3, blogMember.getEntryMailPc() );
				smt.setBoolean(4, blogMember.getEntryMailMb() );
				smt.setBoolean(5, blogMember.getCommentMailPc() );
				smt.setBoolean(6, blogMember.getCommentMailMb() );
				// Positions 7 to 12 fill blogmember_status_id, blog_read, entry_write,
				// entry_write_admit, comment_write and comment_write_admit, in the column order of
				// sql2.
				smt.setInt(7, 1);
				smt.setBoolean(8, true);
				smt.setBoolean(9, true);
				smt.setBoolean(10, false);
				smt.setBoolean(11, true);
				smt.setBoolean(12, false);
				
				smt.setBoolean(13, blogMember.getEntrySummaryMailFlag());
				smt.setBoolean(14, blogMember.getCommentSummaryMailFlag());
			
				smt.executeUpdate();
				smt.close();
			}catch(Exception e){
				try {
					con.rollback();
				}catch(SQLException ex) {
					log.error("BlogDao.addBlog : SQLException",e);
					throw ex;
				}
			}
			// A second membership row with member_id -1 and status 2 is added for every new blog,
			// allowing reading and commenting but not writing, with all mail flags off.
			String sql3 = "insert into blogmember_master (" +
						"blogmember_id, " +
						"member_id, " +
						"blog_id, " +
						"entry_mail_pc, " +
						"entry_mail_mb, " +
						"comment_mail_pc, " +
						"comment_mail_mb, " +
						"blogmember_status_id, " +
						"blog_read, " +
						"entry_write, " +
						"entry_write_admit, " +
						"comment_write, " +
						"comment_write_admit, " +
						"regist_date, " +
						"create_date" +
						") values (" +
						"nextval('blogmember_id'), " +
						"-1, " +
						"?, " +
						"false, " +
						"false, " +
						"false, " +
						"false, " +
						"2, " +
						"true, " +
						"false, " +
						"false, " +
						"true, " +
						"false, " +
						"current_timestamp, " +
						"current_timestamp" +
						")";
			
			try {
				smt = con.prepareStatement(sql3);
				smt.setInt(1, blog.getBlogId().intValue());	
				smt.executeUpdate();
			} catch(Exception e) {
				try {
					con.rollback();
				} catch(SQLException ex) {
					log.error("BlogDao.addBlog : SQLException",e);
					throw ex;
				}
			}
		} finally {
			try {
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn("BlogDao.addBlog : Fail to clean up connection.",e );
				throw e;
			}
		}
		
		// This is the id used for every row written above, whether it was supplied or newly drawn.
		return blogId;
	}

	/**
	 * Returns null when no row matches. A row is found only if the blog has status 1, has a member
	 * row with status 1, and has a category and a template row; a missing category or template
	 * hides the blog.
	 */
	public Blog getBlog( int blog_id ) throws Exception {
		Blog blog = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql =
					 "select "                              +
					 "A.blog_id as blog_id, "               +
					 "A.category_id as category_id, "       +
					 "A.title as title, "                   +
					 "A.detail as detail, "                 +
					 "A.password as password, "             +
					 "A.public_status_id as public_status_id, " +
					 "A.entry_num as entry_num, "             +
					 "A.c_entry_num as c_entry_num, "         +
					 "A.access_num as access_num, "           +
					 "A.entry_admit_num as entry_admit_num, " +
					 "A.comment_admit_num as comment_admit_num, " 	+
					 "A.template_id as template_id, "         +
					 "A.latest_entry_id as latest_entry_id, " +
					 "A.p_latest_entry_id as p_latest_entry_id, " 	+
					 "A.comment_accept_flag as comment_accept_flag, "	+
					 "A.trackback_accept_flag as trackback_accept_flag, "	+
					 "A.blogtype_id as blogtype_id, "			+
					 "A.data_dir as data_dir, "					+
					 "A.blog_status_id as blog_status_id, "		+
					 "A.regist_date as regist_date, "			+
					 "A.create_date as create_date, "			+
					 "A.update_date as update_date, "			+
					 "A.category_name as category_name, "		+
					 "A.member_id as member_id, "				+
					 "A.group_name as group_name, "				+
					 "A.nic_name as nick_name, "				+
					 "A.intro as intro, "						+
					 "A.intro_picture_size as intro_picture_size, "	+
					 "A.template_name as template_name, "			+
					 "A.file_name as template_file_name, "			+
					 "A.member_status_id as member_status_id, "		+ 
					 "B.entry_title as entry_title, "			+
					 "B.disp_date as disp_date "				+
					 "from "									+
					 "(select "									+
					 "t1.blog_id, "								+
					 "t1.category_id, "							+
					 "t1.public_status_id, "						+
					 "t1.title, "								+
					 "t1.detail, "								+
					 "t1.password, "								+
					 "t1.entry_num, "							+
					 "t1.c_entry_num, "									+
					 "t1.access_num, "									+
					 "t1.entry_admit_num, "								+
					 "t1.comment_admit_num, " 							+
					 "t1.template_id, "							+
					 "t1.latest_entry_id, "						+
					 "t1.p_latest_entry_id, "						+
					 "t1.comment_accept_flag, "					+
					 "t1.trackback_accept_flag, "					+
					 "t1.blogtype_id, "							+
					 "t1.data_dir, "								+
					 "t1.blog_status_id, "						+
					 "t1.regist_date, "							+
					 "t1.create_date, "							+
					 "t1.update_date, "							+
					 "t2.category_name, "							+
					 "t3.member_id, "								+
					 "t3.group_name, "									+
					 "t3.nic_name, "							+
					 "t3.member_status_id, "						+
					 "t3.intro, "								+
					 "t3.intro_picture_size, "					+
					 "t5.template_name, "                   +
					 "t5.file_name "                        +
					 "from "                                           +
					 "blog_master t1, "                          +
					 "category_master t2, "                          +
					 "membergroup_name t3, "                          +
					 "blogmember_master t4, "                          +
					 "template_master t5 "                           +
					 "where "                                          +
					 "t1.blog_id = ? "                    +
					 "and t1.blog_status_id = ? "                    +
					 "and t4.blogmember_status_id = ? "                        +
					 " and t1.category_id = t2.category_id "           +
					 "and t1.blog_id = t4.blog_id "                  +
					 "and t3.member_id = t4.member_id "                     +
					 "and t1.template_id = t5.template_id) A "  +
					 "left outer join "                       +
					 "(select entry_id, entry_title, disp_date "                    +
					 "from entry_master "                   +
					 "where entry_status_id = ?) B "              +
					 "on (A.latest_entry_id = B.entry_id) "    ;

		try {
			con = DBUtil.getConnection();

			ps = con.prepareStatement( sql );
			// The same value 1 binds blog_status_id, blogmember_status_id and entry_status_id, in
			// that order.
			ps.setInt( 1, blog_id );
			ps.setInt( 2, 1 );
			ps.setInt( 3, 1 );
			ps.setInt( 4, 1 );

			rs = ps.executeQuery();
			// Several member rows with status 1 give several result rows; only the first is read,
			// and its member, nickname and group come from whichever row the database returns
			// first.
			if( rs.next() )
			{
				blog = new Blog();

				blog.setBlogId( new Integer( rs.getInt( "blog_id" ) ) );
				blog.setCategoryId( new Integer( rs.getInt( "category_id" ) ) );
				blog.setPublicStatusId( new Integer( rs.getInt( "public_status_id" ) ) );
				blog.setTitle( rs.getString( "title" ) );  
				blog.setDetail( rs.getString( "detail" ) );  
				blog.setPassword( rs.getString( "password" ) );  
				blog.setEntryNum( new Integer( rs.getInt( "entry_num" ) ) );  
				blog.setCEntryNum( new Integer( rs.getInt( "c_entry_num" ) ) );  
				blog.setAccessNum( new Integer( rs.getInt( "access_num" ) ) );  
				blog.setTemplateId( new Integer( rs.getInt( "template_id" ) ) );  
				// getInt turns a SQL null into 0, so a blog with no latest entry gets a latest
				// entry id of 0 here, not null.
				blog.setLatestEntryId( new Integer( rs.getInt( "latest_entry_id" ) ) );  
				blog.setPLatestEntryId( new Integer( rs.getInt( "p_latest_entry_id" ) ) );  
				blog.setCommentAcceptFlag( rs.getBoolean( "comment_accept_flag" ) );
				blog.setTrackbackAcceptFlag( rs.getBoolean( "trackback_accept_flag" ) );
				blog.setBlogTypeId( new Integer( rs.getInt( "blogtype_id" ) ) );  
				blog.setDataDir( new Integer( rs.getInt( "data_dir" ) ) );
				blog.setBlogStatusId( new Integer( rs.getInt( "blog_status_id" ) ) );
				blog.setCategoryName( rs.getString( "category_name" ) );  
				blog.setMemberId( new Integer( rs.getInt( "member_id" ) ) );
				blog.setGroupName( rs.getString( "group_name" ) );  
				// The column is selected as nic_name but aliased to nick_name, so this name must
				// follow the alias.
				blog.setNicName( rs.getString( "nick_name" ) );  
				blog.setIntro( rs.getString( "intro" ) );  
				blog.setIntroPictureSize( new Integer( rs.getInt( "intro_picture_size" ) ) );  	
				blog.setLatestEntryTitle( rs.getString( "entry_title" ) );
				blog.setTemplateName( rs.getString( "template_name" ) );
				blog.setTemplateFileName( rs.getString( "template_file_name") );
				
				blog.setLatestDispDate( DBUtil.getDate( rs.getTimestamp( "disp_date" ) ) );

				blog.setRegistDate( DBUtil.getDate( rs.getTimestamp( "regist_date" ) ) );
				blog.setCreateDate( DBUtil.getDate( rs.getTimestamp( "create_date" ) ) );
				blog.setUpdateDate( DBUtil.getDate( rs.getTimestamp( "update_date" ) ) );
				blog.setEntryAdmitNum( new Integer( rs.getInt( "entry_admit_num" ) ) );
				blog.setCommentAdmitNum( new Integer( rs.getInt( "comment_admit_num" ) ) );
				blog.setMemberStatusId( new Integer( rs.getInt( "member_status_id" ) ) );				
			}

		}
		catch( Exception e )
	    {
	     log.error( "SQLException", e );
	      throw e;
	    }
	    finally
	    {
	      try
	      {
	        if( rs != null ){ rs.close(); }
	        if( ps != null ){ ps.close(); }
	        if( con != null ){ con.close(); }
	      }
	      catch( Exception e )
	      {
	        log.error( "SQLException e",e );
	        throw e;
	      }
	    }
		
		return blog;
	}

}
