package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prisavia.data.Blog;
import prisavia.data.BlogMember;
import prisavia.data.BlogReader;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Entrytag;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Favorite;
import prisavia.data.HotBlog;
import prisavia.data.Member;
import prisavia.data.MemberEntryCompo;
import prisavia.data.MyComment;
import prisavia.data.PopularEntry;
import prisavia.data.Tag;
import prisavia.data.Template;
import prisavia.data.Trackback;
import prisavia.exception.NoRecordException;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;








public class BlogDao {

	
	private static final Category log = Category.getInstance("BlogDao.class");

	private static final int BLOG_DIR_MAX = 1000;
	private static final int ENTRY_DIR_MAX = 1000;
    /**
     * Always 0. addComment and addCommentForAtomAPI declare a local commentSeq that hides this
     * field, so their display number never comes from here.
     */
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
				throw e;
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
				throw e;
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




	/**
	 * Gets a blog for backend operations
	 */
	public Blog getBlogForBackend(int blog_id) throws Exception {

		// The inner query A joins the blog to its category and to its members through
		// blogmember_master. The outer join B adds the title and display date of the entry named
		// by latest_entry_id.
		String sql = "select A.blog_id as blog_id, A.category_id as category_id, A.title as title,"
				+ " A.detail as detail, A.password as password,"
				+ " A.public_status_id as public_status_id, A.entry_num as entry_num,"
				+ " A.c_entry_num as c_entry_num, A.access_num as access_num,"
				+ " A.entry_admit_num as entry_admit_num, A.comment_admit_num as comment_admit_num,"
				+ " A.template_id as template_id, A.latest_entry_id as latest_entry_id,"
				+ " A.p_latest_entry_id as p_latest_entry_id,"
				+ " A.comment_accept_flag as comment_accept_flag,"
				+ " A.trackback_accept_flag as trackback_accept_flag, A.blogtype_id as blogtype_id,"
				+ " A.data_dir as data_dir, A.blog_status_id as blog_status_id,"
				+ " A.regist_date as regist_date, A.create_date as create_date,"
				+ " A.update_date as update_date, A.category_name as category_name,"
				+ " A.member_id as member_id, A.nic_name as nick_name, A.intro as intro,"
				+ " A.intro_picture_size as intro_picture_size, A.member_status_id,"
				+ " B.entry_title as entry_title, B.disp_date as disp_date"
				+ " from"
				+ " (select t1.blog_id, t1.category_id, t1.public_status_id, t1.title, t1.detail,"
				+ " t1.password, t1.entry_num, t1.c_entry_num, t1.access_num, t1.entry_admit_num,"
				+ " t1.comment_admit_num, t1.template_id, t1.latest_entry_id, t1.p_latest_entry_id,"
				+ " t1.comment_accept_flag, t1.trackback_accept_flag, t1.blogtype_id, t1.data_dir,"
				+ " t1.blog_status_id, t1.regist_date, t1.create_date, t1.update_date,"
				+ " t2.category_name, t3.member_id, t3.nic_name, t3.intro, t3.intro_picture_size,"
				+ " t3.member_status_id"
				+ " from blog_master t1, category_master t2, member_master t3, blogmember_master t4"
				+ " where t1.blog_id = ?"
				+ " and t1.category_id = t2.category_id"
				+ " and t1.blog_id = t4.blog_id"
				+ " and t3.member_id = t4.member_id"
				+ " and t4.blogmember_status_id = ? "
				+ ") A"
				+ " left outer join"
				+ " (select entry_id, entry_title, disp_date"
				+ " from entry_master" + " where entry_status_id = ?"
				+ ") B on (A.latest_entry_id = B.entry_id) ";

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Blog blog = null;
		try {
			try {
				con = DBUtil.getConnection();
				ps = con.prepareStatement(sql);

				// Set the values of our parameters
				ps.setInt(1, blog_id);
				// Parameter 2 limits the join to blog members whose blogmember_status_id is 1.
				ps.setInt(2, 1);
				// Parameter 3 limits the latest entry to entries whose entry_status_id is 1.
				// Because this is a left outer join, the blog row is still returned without such
				// an entry, and entry_title and disp_date then come back null.
				ps.setInt(3, 1);
				rs = ps.executeQuery();

				// Only the first row is read. A blog with several members in status 1 yields
				// several rows, and which member fills the member fields depends on row order. The
				// method returns null when there are no rows.
				if (rs.next()) {
					blog = new Blog();
					// getInt returns 0 for a SQL NULL, so null numeric columns arrive as 0, not as
					// null Integers.
					blog.setBlogId(new Integer(rs.getInt("blog_id")));
					blog
							.setCategoryId(new Integer(rs
									.getInt("category_id")));
					blog.setPublicStatusId(new Integer(rs
							.getInt("public_status_id")));
					blog.setTitle(rs.getString("title"));
					blog.setDetail(rs.getString("detail"));
					blog.setPassword(rs.getString("password"));
					blog.setEntryNum(new Integer(rs.getInt("entry_num")));
					blog.setCEntryNum(new Integer(rs.getInt("c_entry_num")));
					blog.setAccessNum(new Integer(rs.getInt("access_num")));
					blog.setTemplateId(new Integer(rs.getInt("template_id")));
					blog.setLatestEntryId(new Integer(rs
							.getInt("latest_entry_id")));
					blog.setPLatestEntryId(new Integer(rs
							.getInt("p_latest_entry_id")));
					blog.setCommentAcceptFlag(rs
							.getBoolean("comment_accept_flag"));
					blog.setTrackbackAcceptFlag(rs
							.getBoolean("trackback_accept_flag"));
					blog
							.setBlogTypeId(new Integer(rs
									.getInt("blogtype_id")));
					blog.setDataDir(new Integer(rs.getInt("data_dir")));
					blog.setBlogStatusId(new Integer(rs
							.getInt("blog_status_id")));
					blog.setCategoryName(rs.getString("category_name"));
					blog.setMemberId(new Integer(rs.getInt("member_id")));
					blog.setNicName(rs.getString("nick_name"));
					blog.setIntro(rs.getString("intro"));
					blog.setIntroPictureSize(new Integer(rs
							.getInt("intro_picture_size")));
					blog.setMemberStatusId(new Integer(rs
							.getInt("member_status_id")));

					// 最近の記事
					blog.setLatestEntryTitle(rs.getString("entry_title"));
					blog
							.setLatestDispDate(DBUtil.getDate(rs
									.getTimestamp("disp_date")));

					// 日付
					blog.setRegistDate(DBUtil.getDate(rs
							.getTimestamp("regist_date")));
					blog.setCreateDate(DBUtil.getDate(rs
							.getTimestamp("create_date")));
					blog.setUpdateDate(DBUtil.getDate(rs
							.getTimestamp("update_date")));

					blog
							.setEntryAdmitNum(new Integer(rs
									.getInt("entry_admit_num")));
					blog.setCommentAdmitNum(new Integer(rs
							.getInt("comment_admit_num")));
				}
			} catch (Exception e) {
				log.error("SQLException", e);
				throw e;
			}
		} finally {
			// The result set, statement and connection are closed in that order. Any failure while
			// closing is logged and rethrown, and it replaces an exception already thrown from the
			// try block.
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.error("SQLException e", e);
				throw e;
			}
		}
		return blog;
	}

	/**
	 * 1つのBlogを更新する。
	 */
	public void updateBlog(Blog blog) throws Exception {

		// Counters such as entry_num, access_num and latest_entry_id are not in this update and
		// keep their stored values. update_date is always set by the database.
		String sql = "update blog_master set category_id = ? , public_status_id = ?,"
				+ " title = ?, detail = ?,"
				+ " password = ?, template_id = ?, comment_accept_flag = ?,"
				+ " trackback_accept_flag = ?, blogtype_id = ?, blog_status_id = ?,"
				+ " update_date = current_timestamp where blog_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				// The Integer getters are unboxed, so category, public status, template, blog
				// type, blog status and blog id must all be non-null, or a NullPointerException is
				// thrown before the update runs.
				smt.setInt(1, blog.getCategoryId());
				smt.setInt(2, blog.getPublicStatusId());
				smt.setString(3, blog.getTitle());
				smt.setString(4, blog.getDetail());
				smt.setString(5, blog.getPassword());
				smt.setInt(6, blog.getTemplateId());
				smt.setBoolean(7, blog.getCommentAcceptFlag());
				smt.setBoolean(8, blog.getTrackbackAcceptFlag());
				smt.setInt(9, blog.getBlogTypeId());
				smt.setInt(10, blog.getBlogStatusId());
				smt.setInt(11, blog.getBlogId());
				smt.executeUpdate();
			} catch (Exception e) {
				log.error("BlogDao.updateBlog : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.update : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 1つのBlogのstatusのみを更新する。
	 */
	public void updateBlogStatus(int blog_id, int blog_status_id)
			throws Exception {

		// Changes only the status and update_date of one blog. No check for status 3 is made here,
		// unlike the Map overload.
		String sql = "update blog_master set blog_status_id = ?, update_date = current_timestamp where blog_id = ? ";

		log.debug("blog_id : " + blog_id);
		log.debug("blog_status_id : " + blog_status_id);

		Connection con = null;
		PreparedStatement smt = null;
		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, blog_status_id);
				smt.setInt(2, blog_id);
				smt.executeUpdate();
			} catch (Exception e) {
				log.error("BlogDao.updateBlogStatus : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.updateBlogStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 複数のBlogのstatusを更新する。
	 * 値は先頭12文字がエンコードされたblogId、残りがstatus。
	 */
	public void updateBlogStatus(Map blogStatus) throws Exception {

		Connection con = null;
		PreparedStatement smt = null;

		try {
			// まず、statusが3のblogが含まれていないかチェック
			Iterator it = blogStatus.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String s = (String) entry.getValue();
				// Only the map values are read; the keys are ignored. Each value holds the encoded
				// blog id in its first 12 characters and the new status in the rest, so a value of
				// 13 characters carries a one-digit status. A value shorter than 12 characters
				// throws here.
				int blogId = Encoder.decode(s.substring(0, 12));

				// Every blog in the map is checked before any row is updated, so a single blog
				// with status 3 stops the whole batch and leaves every blog unchanged.
				Blog blog = this.getBlogForBackend(blogId);
				if (blog.getBlogStatusId().intValue() == 3) {
					// getBlogForBackend returns null when no row matches, so every id in the map
					// must match a row that getBlogForBackend can find.
					throw new Exception();
				}
			}
		} catch (Exception e) {
			log.error("BlogDao.updateBlogStatus : Exception ", e);
			throw e;
		}

		String sql = "update blog_master set blog_status_id = ?, update_date = current_timestamp where blog_id = ? ";

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				Iterator it = blogStatus.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String s = (String) entry.getValue();
					// The value is decoded a second time here rather than reusing the first loop,
					// so both loops must parse it the same way.
					int blogId = Encoder.decode(s.substring(0, 12));
					// Everything after the first 12 characters must parse as an int, or the
					// updates stop partway and earlier blogs in the map keep their new status.
					int blogStatusId = Integer.parseInt(s.substring(12));

					log.debug("blogId : " + blogId);
					log.debug("blogStatusId : " + blogStatusId);

					smt.setInt(1, blogStatusId);
					smt.setInt(2, blogId);
					// One statement is reused with new parameters for each blog, and each
					// executeUpdate is issued separately as the loop runs.
					smt.executeUpdate();
				}
			} catch (Exception e) {
				log.error("BlogDao.updateBlogStatus : Exception ", e);
				throw e;
			}
		} finally {
			try {
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.updateBlogStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * memberIdとblogIdから一意なBlogMemberエンティティを取得する
	 */
	public BlogMember getBlogMember(int member_id, int blog_id)
			throws Exception {
		// member_id and blog_id are expected to identify at most one row. If more rows match, only
		// the first is used, and null is returned when none match.
		String sql = "SELECT blogmember_id, member_id, blog_id, "
				+ "entry_mail_pc, entry_mail_mb, "
				+ "comment_mail_pc, comment_mail_mb, "
				+ "blogmember_status_id, "
				+ "regist_date, create_date, update_date, "
				+ "blog_read, entry_write, entry_write_admit, "
				+ "comment_write, comment_write_admit, "
				+ "entry_summary_mail_flag, comment_summary_mail_flag "
				+ "from blogmember_master where member_id = ? and blog_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogMember blogMember = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, member_id);
			smt.setInt(2, blog_id);
			rs = smt.executeQuery();

			if (rs.next()) {
				blogMember = new BlogMember();

				blogMember.setBlogmemberId(new Integer(rs
						.getInt("blogmember_id")));
				blogMember.setMemberId(new Integer(rs.getInt("member_id")));
				blogMember.setBlogId(new Integer(rs.getInt("blog_id")));

				blogMember.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				blogMember.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				blogMember.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				blogMember.setCommentMailMb(rs.getBoolean("comment_mail_mb"));

				blogMember.setBlogmemberStatusId(new Integer(rs
						.getInt("blogmember_status_id")));
				blogMember.setRegistDate(DBUtil.getDate(rs
						.getTimestamp("regist_date")));
				blogMember.setCreateDate(DBUtil.getDate(rs
						.getTimestamp("create_date")));
				blogMember.setUpdateDate(DBUtil.getDate(rs
						.getTimestamp("update_date")));

				blogMember.setBlogRead(rs.getBoolean("blog_read"));
				blogMember.setEntryWrite(rs.getBoolean("entry_write"));
				blogMember.setEntryWriteAdmit(rs.getBoolean("entry_write_admit"));
				blogMember.setCommentWrite(rs.getBoolean("comment_write"));
				blogMember.setCommentWriteAdmit(rs
						.getBoolean("comment_write_admit"));
				blogMember.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
				blogMember.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
			}

		} catch (Exception e) {
			// Failures here are rethrown without logging, and errors while closing are only
			// logged. The caller still receives the BlogMember or null.
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("MemberDao.getBlogmember : Fail to clean up connection.", e);
			}
		}
		return blogMember;
	}

	/**
	 * メールアドレスからBlogMemberオブジェクトを取得する
	 */
	public BlogMember getBlogMember(String email, int blog_id) throws Exception {

		// A member matches on either the PC or the mobile address. The member must have
		// member_status_id 2 and blog membership status 1 or 2, and members in any other state
		// return null.
		String sql = "select t1.blogmember_id, t1.member_id, t1.blog_id, "
				+ "t1.entry_mail_pc, t1.entry_mail_mb, t1.comment_mail_pc, t1.comment_mail_mb, "
				+ "t1.blogmember_status_id, t1.regist_date, t1.create_date, t1.update_date, "
				+ "t1.blog_read, t1.entry_write, t1.entry_write_admit, "
				+ "t1.comment_write, t1.comment_write_admit, "
				+ "t1.entry_summary_mail_flag, t1.comment_summary_mail_flag "
				+ "from blogmember_master t1, member_master t2 where t1.blog_id = ? "
				+ "and t2.member_status_id = 2 "
				+ "and t1.member_id = t2.member_id "
				+ "and (t2.pc_email = ? or t2.mb_email = ?) "
				+ "and (t1.blogmember_status_id = 1 or t1.blogmember_status_id = 2)";

		log.debug("blog_id : " + blog_id);
		log.debug("email : " + email);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogMember blogMember = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, blog_id);
			smt.setString(2, email);
			// The same address is bound to both email placeholders.
			smt.setString(3, email);
			rs = smt.executeQuery();

			// If both address columns or several memberships match, only the first row returned is
			// used.
			if (rs.next()) {
				blogMember = new BlogMember();
				blogMember.setBlogmemberId(new Integer(rs
						.getInt("blogmember_id")));
				blogMember.setMemberId(new Integer(rs.getInt("member_id")));
				blogMember.setBlogId(new Integer(rs.getInt("blog_id")));

				blogMember.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
				blogMember.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
				blogMember.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
				blogMember.setCommentMailMb(rs.getBoolean("comment_mail_mb"));

				blogMember.setBlogmemberStatusId(new Integer(rs
						.getInt("blogmember_status_id")));
				blogMember.setRegistDate(DBUtil.getDate(rs
						.getTimestamp("regist_date")));
				blogMember.setCreateDate(DBUtil.getDate(rs
						.getTimestamp("create_date")));
				blogMember.setUpdateDate(DBUtil.getDate(rs
						.getTimestamp("update_date")));

				blogMember.setBlogRead(rs.getBoolean("blog_read"));
				blogMember.setEntryWrite(rs.getBoolean("entry_write"));
				blogMember.setEntryWriteAdmit(rs.getBoolean("entry_write_admit"));
				blogMember.setCommentWrite(rs.getBoolean("comment_write"));
				blogMember.setCommentWriteAdmit(rs
						.getBoolean("comment_write_admit"));
				blogMember.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
				blogMember.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
			}

		} catch (Exception e) {
			log.error("BlogDao.isBlogEntryMember : Exception ", e);
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogDao.isBlogEntryMember : Fail to clean up connection.", e);
				throw e;
			}
		}
		return blogMember;
	}


    /**
     * The logger is named by the literal string "BlogDao.class", not the class's own name, so log
     * configuration has to use that exact string.
     */

    /**
     * getBlogmember
     *
     * @param blogmemberId
     * @return BlogMember
     */
    public BlogMember getBlogMember(int blogmemberId) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        BlogMember blogMember = null;

        String sql = "SELECT "
                   + "blogmember_id, "
                   + "member_id, "
                   + "blog_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "regist_date, "
                   + "create_date, "
                   + "update_date, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "entry_summary_mail_flag, "
                   + "comment_summary_mail_flag "
                   + "from blogmember_master where blogmember_id = ? ";

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blogmemberId);

            rs = smt.executeQuery();

            if (rs.next()) {
                blogMember = new BlogMember();
                // getInt returns 0 for SQL NULL, so a null integer column comes back as 0, never
                // null. getBoolean likewise turns NULL into false.
                blogMember.setBlogmemberId(
                    new Integer(rs.getInt("blogmember_id")));
                blogMember.setMemberId(
                    new Integer(rs.getInt("member_id")));
                blogMember.setBlogId(
                    new Integer(rs.getInt("blog_id")));
                blogMember.setEntryMailPc(
                    rs.getBoolean("entry_mail_pc"));
                blogMember.setEntryMailMb(
                    rs.getBoolean("entry_mail_mb"));
                blogMember.setCommentMailPc(
                    rs.getBoolean("comment_mail_pc"));
                blogMember.setCommentMailMb(
                    rs.getBoolean("comment_mail_mb"));
                blogMember.setBlogmemberStatusId(
                    new Integer(rs.getInt("blogmember_status_id")));
                // DBUtil.getDate converts the JDBC Timestamp for each date column.
                blogMember.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
                blogMember.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
                blogMember.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
                blogMember.setBlogRead(
                    rs.getBoolean("blog_read"));
                blogMember.setEntryWrite(
                    rs.getBoolean("entry_write"));
                blogMember.setEntryWriteAdmit(
                    rs.getBoolean("entry_write_admit"));
                blogMember.setCommentWrite(
                    rs.getBoolean("comment_write"));
                blogMember.setCommentWriteAdmit(
                    rs.getBoolean("comment_write_admit"));
                blogMember.setEntrySummaryMailFlag(
                    rs.getBoolean("entry_summary_mail_flag"));
                blogMember.setCommentSummaryMailFlag(
                    rs.getBoolean("comment_summary_mail_flag"));
            }
        } catch (Exception e) {
            // Rethrowing without logging leaves logging to the caller, unlike the other methods,
            // which log before rethrowing.
            throw e;
        } finally {
            try {
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getBlogmember : Fail to clean up connection.", e);
            }
        }

        return blogMember;
    }

     /**
     * ブログメンバーを追加(ホーム)
     *
     * @param blogMember
     */
    public void addBlogMember(BlogMember blogMember) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sql = "insert into blogmember_master ( "
                   + "blogmember_id, "
                   + "blog_id, "
                   + "member_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "regist_date, "
                   + "create_date "
                   + ") values ( "
                   + "nextval('blogmember_id'), "
                   + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        // These debug lines unbox the ids before the try block, so a null blog id or member id
        // throws NullPointerException before any connection is opened.
        log.debug("blog_id : " + blogMember.getBlogId().intValue());
        log.debug("member_id : " + blogMember.getMemberId().intValue());

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setInt(1, blogMember.getBlogId());
            smt.setInt(2, blogMember.getMemberId());
            smt.setBoolean(3, blogMember.getEntryMailPc());
            smt.setBoolean(4, blogMember.getEntryMailMb());
            smt.setBoolean(5, blogMember.getCommentMailPc());
            smt.setBoolean(6, blogMember.getCommentMailMb());
            // The status id and the five permission flags are fixed constants here, so any values
            // set on blogMember for these fields are ignored. Only the four mail flags come from
            // the argument.
            smt.setInt(7, 2);
            smt.setBoolean(8, Boolean.TRUE);
            smt.setBoolean(9, Boolean.TRUE);
            smt.setBoolean(10, Boolean.FALSE);
            smt.setBoolean(11, Boolean.TRUE);
            smt.setBoolean(12, Boolean.FALSE);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.addBlogMember : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.addBlogMember : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーを更新(ホーム)
     *
     * @param blogMember
     */
    public void updateBlogMember(BlogMember blogMember) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sql = "update blogmember_master set "
                   + "entry_mail_pc = ?, "
                   + "entry_mail_mb = ?, "
                   + "comment_mail_pc = ?, "
                   + "comment_mail_mb = ?, "
                   + "blogmember_status_id = ?, "
                   + "blog_read = ?, "
                   + "entry_write = ?, "
                   + "entry_write_admit = ?, "
                   + "comment_write = ?, "
                   + "comment_write_admit = ?, "
                   + "entry_summary_mail_flag = ?, "
                   + "comment_summary_mail_flag = ?, "
                   + "update_date = current_timestamp "
                   + "where blogmember_id = ?";


        // A null blogmember id fails here, before a connection is taken.
        log.debug("blogmember_id : " + blogMember.getBlogmemberId().intValue());

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setBoolean(1, blogMember.getEntryMailPc());
            smt.setBoolean(2, blogMember.getEntryMailMb());
            smt.setBoolean(3, blogMember.getCommentMailPc());
            smt.setBoolean(4, blogMember.getCommentMailMb());
            smt.setInt(5, blogMember.getBlogmemberStatusId());
            smt.setBoolean(6, blogMember.getBlogRead());
            smt.setBoolean(7, blogMember.getEntryWrite());
            smt.setBoolean(8, blogMember.getEntryWriteAdmit());
            smt.setBoolean(9, blogMember.getCommentWrite());
            smt.setBoolean(10, blogMember.getCommentWriteAdmit());
            smt.setBoolean(11, blogMember.getEntrySummaryMailFlag());
            smt.setBoolean(12, blogMember.getCommentSummaryMailFlag());
            smt.setInt(13, blogMember.getBlogmemberId());

            smt.executeUpdate();

        } catch (Exception e) {
            log.error("BlogDao.updateBlogMember : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.updateBlogMember : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーを一括追加、更新
     *
     * @param blogMemberList
     */
    public void addBlogMemberList(List blogMemberList) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sqlUpdate = "update blogmember_master set "
                   + "entry_mail_pc = ?, "
                   + "entry_mail_mb = ?, "
                   + "comment_mail_pc = ?, "
                   + "comment_mail_mb = ?, "
                   + "blogmember_status_id = ?, "
                   + "blog_read = ?, "
                   + "entry_write = ?, "
                   + "entry_write_admit = ?, "
                   + "comment_write = ?, "
                   + "comment_write_admit = ?, "
                   + "update_date = current_timestamp "
                   + "where blogmember_id = ?";

        String sqlInsert = "insert into blogmember_master ( "
                   + "blogmember_id, "
                   + "blog_id, "
                   + "member_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "regist_date, "
                   + "create_date "
                   + ") values ( "
                   + "nextval('blogmember_id'), "
                   + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        BlogMember blogMember = null;

        try {
            con = DBUtil.getConnection();

            // Updateループ: updated members are removed from the list, the rest are inserted below
            smt = con.prepareStatement(sqlUpdate);

            // Update pass: a row whose id is null is skipped here and left in the list, so the
            // insert loop below adds it as a new row. A member whose update touches no rows also
            // stays in the list and is inserted, which gives it a new id from the blogmember_id
            // sequence.
            for (Iterator it = blogMemberList.iterator(); it.hasNext();) {
                blogMember = (BlogMember) it.next();
                if (blogMember.getBlogmemberId() == null) continue;

                smt.setBoolean(1, blogMember.getEntryMailPc());
                smt.setBoolean(2, blogMember.getEntryMailMb());
                smt.setBoolean(3, blogMember.getCommentMailPc());
                smt.setBoolean(4, blogMember.getCommentMailMb());
                smt.setInt(5, blogMember.getBlogmemberStatusId());
                smt.setBoolean(6, blogMember.getBlogRead());
                smt.setBoolean(7, blogMember.getEntryWrite());
                smt.setBoolean(8, blogMember.getEntryWriteAdmit());
                smt.setBoolean(9, blogMember.getCommentWrite());
                smt.setBoolean(10, blogMember.getCommentWriteAdmit());
                smt.setInt(11, blogMember.getBlogmemberId());

                if (smt.executeUpdate() > 0) {
                    // Removing through the iterator is the only safe way to drop an element while
                    // iterating. The caller's list is changed in place, so after the call it holds
                    // only the members that were inserted. The list must support remove(), or the
                    // iterator throws UnsupportedOperationException.
                    it.remove();
                    log.debug("updated blogmember : " + blogMember.getBlogmemberId().intValue());
                }
            }

            // Insertループ
            smt.close();
            smt = con.prepareStatement(sqlInsert);

            // Insert pass: this covers every member that was not updated above. Each of these
            // needs a non-null blog id, member id and status id, because setInt unboxes them and a
            // null throws NullPointerException partway through the batch. Rows written before that
            // failure are still committed unless DBUtil's connection does not auto-commit.
            for (Iterator it = blogMemberList.iterator(); it.hasNext();) {
                blogMember = (BlogMember) it.next();
                
                smt.setInt(1, blogMember.getBlogId());
                smt.setInt(2, blogMember.getMemberId());
                smt.setBoolean(3, blogMember.getEntryMailPc());
                smt.setBoolean(4, blogMember.getEntryMailMb());
                smt.setBoolean(5, blogMember.getCommentMailPc());
                smt.setBoolean(6, blogMember.getCommentMailMb());
                smt.setInt(7, blogMember.getBlogmemberStatusId());
                smt.setBoolean(8, blogMember.getBlogRead());
                smt.setBoolean(9, blogMember.getEntryWrite());
                smt.setBoolean(10, blogMember.getEntryWriteAdmit());
                smt.setBoolean(11, blogMember.getCommentWrite());
                smt.setBoolean(12, blogMember.getCommentWriteAdmit());

                smt.executeUpdate();
                log.debug("inserted blogmember.");
            }

        } catch (Exception e) {
            log.error("BlogDao.addBlogMemberList Exception: ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.addBlogMemberList : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーリストのレコード数をgetします。(ホーム)
     */
    public int getBlogMemberListCount(int blog_id, int blogmember_status_id) throws Exception {

        // The count query adds a member_id <> -1 filter that getBlogMemberList does not have. So a
        // member with id -1 that otherwise qualifies is counted here but still returned by the
        // list query, and the two results can differ by one.
        String sql ="select count(a.blogmember_id) as count from ( "
            + "select t2.blogmember_id, t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, t2.entry_write, "
            + "t2.entry_write_admit, t2.comment_write, t2.comment_write_admit, t2.blogmember_status_id, "
            + "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag "
            + "from member_master t1, blogmember_master t2, blog_master t3 "
            + "where t3.blog_id = ? "
            + "and t1.member_id <> -1 "
            + "and t1.member_status_id = ? "
            + "and t2.blogmember_status_id = ? "
            + "and t2.blog_id = t3.blog_id "
            + "and t1.member_id = t2.member_id "
            + ") a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " ;           
          Connection con = null;
          PreparedStatement smt = null;
          ResultSet ret = null;
          int count = 0;

          try {
            con = DBUtil.getConnection();
              smt = con.prepareStatement(sql);
              smt.setInt(1, blog_id);
              // The second parameter is a fixed member status of 2, matching the constant that
              // addBlogMember writes into blogmember_status_id. The caller chooses only the
              // blogmember status.
              smt.setInt(2, 2);
              smt.setInt(3, blogmember_status_id);
              ret = smt.executeQuery();
              if (ret.next()) {
                  count = ret.getInt(1);
              }
          } catch (Exception e) {
              log.error("BlogDao.getBlogMemberListCount : Exception ", e);
              throw e;
          } finally {
              try {
                  if (ret != null) ret.close();
                  if (smt != null) smt.close();
                  if (con != null) con.close();
              } catch (Exception e) {
                  log.warn("BlogDao.getBlogMemberListCount : Fail to clean up connection.", e);
                  // Unlike getBlogMember, a failure while closing is rethrown here. If the close
                  // runs after an earlier exception, this one replaces it, and a successful query
                  // can still end in an exception.
                  throw e;
              }
          }
          return count;
      }

    /**
     * ブログメンバーリストを取得します。(ホーム)
     */
    public List getBlogMemberList(int blog_id, int blogmember_status_id) throws Exception {

        // The left outer join keeps members with no matching group; group_name is then null. Rows
        // are ordered by group and then by member, so members of the same group stay together.
        String sql ="select a.blogmember_id, a.group_id, b.group_name, a.member_id,  a.account,  a.nic_name,  "
                + "a.blog_read,  a.entry_write,  a.entry_write_admit, a.comment_write,  a.comment_write_admit, "
                + "a.blogmember_status_id,  a.entry_summary_mail_flag, a.comment_summary_mail_flag  from ( "
                + "select t2.blogmember_id,t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, t2.entry_write, "
                + "t2.entry_write_admit, t2.comment_write, t2.comment_write_admit,t2.blogmember_status_id, "
                + "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag "
                + "from member_master t1, blogmember_master t2, blog_master t3 "
                + "where t3.blog_id = ? "
                + "and t1.member_status_id = ? "
                + "and t2.blogmember_status_id = ? "
                + "and t2.blog_id = t3.blog_id "
                + "and t1.member_id = t2.member_id "
                + ") a LEFT OUTER JOIN group_master b on a.group_id = b.group_id "
                + "order by a.group_id,a.member_id " ;           
          Connection con = null;
          PreparedStatement smt = null;
          ResultSet ret = null;
          List list = null;
          BlogMember member = null;

          log.debug("blog_id : " + blog_id);
          log.debug("blogmember_status_id : " + blogmember_status_id);

          try {
            con = DBUtil.getConnection();
              smt = con.prepareStatement(sql);
              smt.setInt(1, blog_id);
              smt.setInt(2, 2);
              smt.setInt(3, blogmember_status_id);
              ret = smt.executeQuery();


              // The list is created only after the query succeeds. It is empty, never null, when
              // nothing matches.
              list = new ArrayList();

              while (ret.next()) {

                  member = new BlogMember();
                  member.setBlogmemberId(new Integer(ret.getInt("blogmember_id")));
                  // group_id is selected but not copied onto the BlogMember; only the group name
                  // is set.
                  member.setGroupName(ret.getString("group_name"));
                  member.setMemberId(new Integer(ret.getInt("member_id")));
                  member.setAccount(ret.getString("account"));
                  member.setNicName(ret.getString("nic_name"));
                  member.setBlogRead(ret.getBoolean("blog_read"));
                  member.setEntryWrite(ret.getBoolean("entry_write"));
                  member.setEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
                  member.setCommentWrite(ret.getBoolean("comment_write"));
                  member.setCommentWriteAdmit(ret.getBoolean("comment_write_admit"));
                  member.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
                  member.setEntrySummaryMailFlag(ret.getBoolean("entry_summary_mail_flag"));
                  member.setCommentSummaryMailFlag(ret.getBoolean("comment_summary_mail_flag"));
                  list.add(member);
              }
          } catch (Exception e) {
              log.error("BlogDao.getBlogMemberList : Exception ", e);
              throw e;
          } finally {
              try {
                  if (ret != null) ret.close();
                  if (smt != null) smt.close();
                  if (con != null) con.close();
              } catch (Exception e) {
                  log.warn("BlogDao.getBlogMemberList : Fail to clean up connection.", e);
                  // As in the count method, a close failure is rethrown, so the caller never
                  // receives the list it built.
                  throw e;
              }
          }
          return list;
      }


    /**
     * Lists every member of a blog whose blogmember_status_id is 1 or 2 and whose member_status_id
     * is 2, ordered by group_id and then member_id. Members with no matching group_master row are
     * still listed because of the LEFT OUTER JOIN, and their group name is null. Rows set to
     * status 3 by deleteBlogMember never appear here. Member id -1 is always left out. Returns an
     * empty list, never null, when nothing matches.
     */
    public List getBlogMemberAndOwnerList(int blog_id) throws Exception{
        // The inner select does the filtering, and the outer select only adds group_name. Any
        // filter added to the outer level would act after the outer join.
        final String sql = 
            "select a.blogmember_id, a.group_id, b.group_name, a.member_id, " +
            " a.account, " +
            " a.nic_name, " +
            " a.blog_read, " +
            " a.entry_write, " +
            " a.entry_write_admit, " +
            "a.comment_write, " +
            " a.comment_write_admit, " +
            "a.blogmember_status_id, " +
            " a.entry_summary_mail_flag, " +
            "a.comment_summary_mail_flag " +
            " from ( " +
            " select t2.blogmember_id," +
            "t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, " +
            "t2.entry_write, t2.entry_write_admit, t2.comment_write, " +
            "t2.comment_write_admit,t2.blogmember_status_id, " +
            "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag " +
            "from member_master t1, blogmember_master t2, blog_master t3 " +
            "where " +
            "t3.blog_id = ? " +
            "and t1.member_status_id = ? and t1.member_id <> -1 " +
            "and t2.blogmember_status_id in (1,2)" +
            " and t2.blog_id = t3.blog_id " +
            "and t1.member_id = t2.member_id )" + " a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " + "order by " +
            "a.group_id," +
            "a.member_id ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        BlogMember member = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // Placeholders are numbered in the order they appear in the SQL text, so blog_id is
            // first and the member status is second.
            smt.setInt(1,blog_id);
            // member_status_id of the members to list
            smt.setInt(2,2);

            ret = smt.executeQuery();
            
            list = new ArrayList();
            while(ret.next()){
                member = new BlogMember();
                // getInt and getBoolean give 0 and false for SQL NULL, so a null flag column reads
                // as false.
                member.setBlogmemberId(new Integer(ret.getInt("blogmember_id")));
                member.setGroupName(ret.getString("group_name"));
                member.setMemberId(new Integer(ret.getInt("member_id")));
                member.setAccount(ret.getString("account"));
                member.setNicName(ret.getString("nic_name"));
                member.setBlogRead(ret.getBoolean("blog_read"));
                member.setEntryWrite(ret.getBoolean("entry_write"));
                member.setEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
                member.setCommentWrite(ret.getBoolean("comment_write"));
                member.setCommentWriteAdmit(ret.getBoolean("comment_write_admit"));

                member.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
                
                member.setEntrySummaryMailFlag(ret.getBoolean("entry_summary_mail_flag"));
                member.setCommentSummaryMailFlag(ret.getBoolean("comment_summary_mail_flag"));
                
                list.add(member);
            }
            
        }catch(Exception e){
            // The error is logged and then rethrown unchanged, so callers still see the original
            // exception.
            log.error("BlogDao.getBlogMemberList : Exception ",e);
            throw e;
        }finally{
            // Closing goes from result set to statement to connection, the reverse of the order
            // they were opened. A failure while closing is logged and rethrown to the caller.
            try{
                if(ret != null){
                    ret.close();
                }
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.getBlogMemberList : Fail to clean up connection.",e);
                throw e;
            }
        }
        
        return list;
    }

    /**
     * memberGroup付き。範囲指定あり
     * @param blog_id
     * @param blogmember_status_id
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getBlogMemberListLimit(int blog_id,int blogmember_status_id,
            int offset,int limit) throws Exception{
        // This is the same join as getBlogMemberAndOwnerList but with full member columns. The
        // blog member status must equal one given value, so one status is listed per call.
        final String sql = 
            "select " +
            "a.blogmember_id, b.group_name, " +
            "a.member_id, a.account, a.password, a.tmp_password,"+
            "a.group_id, a.pc_email, a.change_pc_email, a.mb_email, a.change_mb_email,"+
            "a.nic_name, a.blogreader_accept_flag,a.blogregist_accept_flag, "+
            "a.sex, a.sex_pub_flag, a.pref, a.pref_pub_flag, a.birth_year, "+
            "a.birth_year_pub_flag, "+
            "a.intro,a.intro_picture_size,a.exit_reason,a.member_status_id,"+
            "a.regist_date,a.create_date, a.update_date,"+
            "a.birth_month,a.birth_month_pub_flag,"+
            "a.blood_type,a.blood_type_pub_flag "+
 " from ( " +
            "select t2.blogmember_id," +
            "t1.member_id, t1.account, t1.password, t1.tmp_password, "+
            "t1.group_id, t1.pc_email, t1.change_pc_email, t1.mb_email, "+
            "t1.change_mb_email,"+
            "t1.nic_name, t1.blogreader_accept_flag, t1.blogregist_accept_flag, "+
            "t1.sex, t1.sex_pub_flag, t1.pref, t1.pref_pub_flag, t1.birth_year, "+
            "t1.birth_year_pub_flag,t1.intro,t1.intro_picture_size,"+
            "t1.exit_reason,t1.member_status_id,t1.regist_date, t1.create_date, "+
            "t1.update_date,"+
            "t1.birth_month,t1.birth_month_pub_flag,"+
            "t1.blood_type,t1.blood_type_pub_flag "+
            "from member_master t1, blogmember_master t2, blog_master t3 "+
            "where " +
            "t3.blog_id = ? and t1.member_id <> -1 "+
            "and t1.member_status_id = ? " +
            "and t2.blogmember_status_id = ?" +
            " and t2.blog_id = t3.blog_id " +
            "and t1.member_id = t2.member_id ) "+ "a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " + "order by a.group_id," +
            "a.member_id offset ? limit ? ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;

        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setInt(1,blog_id);
            // member_status_id of the members to list
            smt.setInt(2,2);
            // Placeholders 4 and 5 are bound in the SQL's own order of offset and then limit. They
            // are passed straight through, so negative values go to the database as they are.
            smt.setInt(3,blogmember_status_id);
            smt.setInt(4,offset);
            smt.setInt(5,limit);

            rs = smt.executeQuery();

            list = new ArrayList(); 
            while(rs.next()){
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
                // A member without a group gets group_id 0 here, because getInt turns NULL into 0.
                // Its group_name stays null.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // Birth year is set only when it is positive. For a NULL or 0 year the field is
                // left unset instead of becoming the string "0".
                if(rs.getInt("birth_year") >0){
                    member.setBirthYear(String.valueOf(rs.getInt("birth_year")));
                }
                member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
                // Unlike birth year, birth month and blood type become 0 when NULL.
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

        }catch(Exception e){
            log.error("BlogDao.getBlogMemberListLimit : Exception ",e);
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
                log.warn("BlogDao.getBlogMemberListLimit : Fail to clean up connection.",e);
                throw e;
            }
        }
        return list;
    }
    
    /**
     * メンバーの退会
     * @param blog_id
     * @param member_id
     * @throws Exception
     */
    public void deleteBlogMember(int blog_id,int member_id) throws Exception{
        final String sql =
            "update blogmember_master set " + "blogmember_status_id = ?, " + "update_date = current_timestamp where " +
            "blog_id = ? and member_id = ? ";
        log.debug("blog_id : " + blog_id);
        log.debug("member_id : " +member_id);
        Connection con = null;
        PreparedStatement smt = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // blogmember_status_id set on removal
            smt.setInt(1,3);
            smt.setInt(2,blog_id);
            smt.setInt(3,member_id);

            smt.executeUpdate();
        }catch(Exception e){
            log.error("BlogDao.deleteBlogMember : Exception ",e);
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
                log.warn("BlogDao.deleteBlogMember : Fail to clean up connection.",e);
                throw e;
            }
        }
    }
    
    
    /**
     * Removes several members from one blog. One statement is prepared and run once per id, and
     * only the member_id placeholder changes between runs. An empty array runs no update but still
     * opens and closes a connection. A duplicate id just repeats the same update.
     */
    public void deleteBlogMember(int blog_id,int[] member_id) throws Exception{
        final String sql =
            "update blogmember_master set " + "blogmember_status_id = ?, " + "update_date = current_timestamp where " +
            "blog_id = ? and member_id = ? ";
        log.debug("blog_id : " + blog_id);
        
        Connection con = null;
        PreparedStatement smt = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // blogmember_status_id set on removal
            smt.setInt(1,3);
            // Placeholders 1 and 2 keep their values across executions, so they are bound once
            // before the loop.
            smt.setInt(2,blog_id);
            for(int i=0;i< member_id.length;i++){
                log.debug("member_id["+i+"] : " + member_id[i]);
                // If an update throws, the loop stops and the remaining ids are left untouched by
                // this call.
                smt.setInt(3,member_id[i]);
                smt.executeUpdate();            
            }
        }catch(Exception e){
            log.error("BlogDao.deleteBlogMember : Exception ",e);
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
                log.warn("BlogDao.deleteBlogMember : Fail to clean up connection.",e);
                throw e;
            }
        }
    }

    
    /**
     * エントリ1件取得
     * @param entry_id
     * @return
     * @throws Exception
     */
    public Entry getEntry(int entry_id) throws Exception{
        // The two count subqueries come before the WHERE clause in the SQL text. Their
        // placeholders therefore take positions 1 to 4, and the entry's own id is placeholder 5.
        final String sql =
            "select " + 
            "t1.entry_id, t1.blog_id, t2.member_id, t2.group_name, t2.nic_name, "+
            "t2.member_status_id, t1.entry_title, t1.entry_body, t1.data_dir, " + "t1.picture_position_id, " + "t1.picture_size, " +
            "t1.appending_flag, " +
            "t1.comment_accept_flag, " + 
            "t1.trackback_accept_flag, " + 
            "t1.entry_plainedit_flag, " + "t1.entry_eventedit_flag, " + "t1.public_flag, " + "t1.rec_type, " +
            "t1.disp_date, " +
            "t1.entry_status_id, " + "(select count(comment_id) from comment_master where entry_id = ? " + 
            "and comment_status_id = ? " + ") as comment_num, " +
            "(select count(trackback_id) from trackback_master where entry_id = ? " + 
            "and trackback_status_id = ?) as trackback_num, " +
            "t1.create_date, t1.update_date," + "t1.comment_seq, " + "t1.img_type, " + 
            "t1.access_num, t1.rating_num, "+ 
            "t3.title, " + "t3.data_dir as blog_data_dir " +
            "from entry_master t1," + " membergroup_name t2," + " blog_master t3 where " +
            "t1.entry_id = ? and t1.member_id = t2.member_id and t1.blog_id = t3.blog_id";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Entry entry = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // only comments and trackbacks with status 1 are counted
            smt.setInt(1,entry_id);
            // Status 1 is bound for both the comment count and the trackback count.
            smt.setInt(2,1);
            smt.setInt(3,entry_id);
            smt.setInt(4,1);
            // entry_id is bound three times, at positions 1, 3 and 5. Every copy must change
            // together if the query is edited.
            smt.setInt(5,entry_id);

            ret = smt.executeQuery();

            // entry_id matches at most one entry row, so only the first row is read.
            if(ret.next()){
                entry = new Entry();
                entry.setEntryId(new Integer(ret.getInt("entry_id")));
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setGroupName(ret.getString("group_name"));
                entry.setNicName(ret.getString("nic_name"));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                entry.setDataDir(new Integer(ret.getInt("data_dir")));
                entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
                entry.setPictureSize(new Integer(ret.getInt("picture_size")));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
                entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
                entry.setEntryPlainEditFlag(ret.getBoolean("entry_plainedit_flag"));
                entry.setEntryEventEditFlag(ret.getBoolean("entry_eventedit_flag"));
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                // The dates are read as timestamps and turned into values by DBUtil.getDate. The
                // member listing uses DBUtil.getTimestamp instead.
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                // count() never returns NULL, so an entry with no counted comments or trackbacks
                // gets 0.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                entry.setCommentSeq(new Integer(ret.getInt("comment_seq")));
                entry.setBlogTitle(ret.getString("title"));
                // The blog's data_dir is aliased to blog_data_dir in the SQL so it does not clash
                // with the entry's own data_dir column.
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
            }

        }catch(Exception e){
            log.error("BlogDao.getEntry : Exception ",e);
            throw e;
        }finally{
            try{
                if(ret != null){
                    ret.close();
                }
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.getEntry : Fail to clean up connection.",e);
                throw e;
            }
        }

        return entry;
    }



    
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





    /**
     * 承認待ちのコメント一覧を取得する
     *
     * @param blog_id ブログID
     * @param offset オフセット
     * @param limit リミット
     * @return 一覧
     * @throws Exception
     */
    public List getWaitAdmitCommentList(int blog_id, int offset, int limit) throws Exception {

        // Status 4 is the status this method treats as waiting for approval. The three-table join
        // limits results to entries of the given blog, newest registration first. offset and limit
        // page through the result.
        String sql = "select t1.comment_id, t1.entry_id, t1.writer_name, t1.comment, t1.disp_num, t1.res_comment_id, t1.comment_status_id, t1.regist_date, t1.create_date, t1.update_date, t2.entry_title from comment_master t1, entry_master t2, blog_master t3 where t3.blog_id = ? and t1.comment_status_id = 4 and t1.entry_id = t2.entry_id and t2.blog_id = t3.blog_id order by t1.regist_date desc offset ? limit ?";
        log.debug("blog_id : " + blog_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blog_id);
            smt.setInt(2, offset);
            smt.setInt(3, limit);

            ret = smt.executeQuery();

            list = new ArrayList();

            while (ret.next()) {
                comment = new Comment();

                // getInt returns 0 for SQL NULL, so a missing res_comment_id or disp_num shows up
                // as 0, not null.
                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                // Timestamps go through DBUtil.getDate before being stored on the Comment.
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                comment.setEntryTitle(ret.getString("entry_title"));

                list.add(comment);
            }
        } catch (Exception e) {
            log.error("BlogDao.getWaitAdmitCommentList : Exception ", e);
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
                log.warn("BlogDao.getNewCommentList : Fail to clean up connection.", e);
                throw e;
            }
        }

        // An empty list means no waiting comments. The list is never null when the method returns
        // normally.
        return list;
    }

    /**
     * 承認待ちのコメントの件数を取得する
     *
     * @param blog_id ブログID
     * @return 件数
     * @throws Exception
     */
    public int getWaitAdmitCommentCount(int blog_id) throws Exception {

        // Counts the same status-4 comments for the blog as getWaitAdmitCommentList lists, but
        // joins entry_master directly without blog_master.
        String sql = "select count(t1.comment_id) from comment_master t1, entry_master t2 where t2.blog_id = ? and t1.comment_status_id = 4 and t1.entry_id = t2.entry_id";
        log.debug("blog_id : " + blog_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blog_id);

            ret = smt.executeQuery();

            // A count query returns one row. If none is returned, 0 is kept.
            if (ret.next()) {
                count = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogDao.getWaitAdmitCommentCount : Exception ", e);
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
                log.warn("BlogDao.getNewCommentCount : Fail to clean up connection.", e);
                throw e;
            }
        }

        return count;
    }

    /**
     * コメントを取得する
     *
     * @param entry_id エントリーID
     * @param comment_no コメント番号
     * @return コメント
     * @throws Exception
     */
    public Comment getComment(int entry_id, int comment_no) throws Exception {

        // Looks up a comment by its per-entry display number and returns it only if its status is
        // 1.
        String sql = "select comment_id, entry_id, writer_name, comment, disp_num, res_comment_id, comment_status_id, regist_date, create_date, update_date from comment_master where entry_id = ? and disp_num = ? and comment_status_id =1";
        log.debug("entry_id : " + entry_id);
        log.debug("comment_no : " + comment_no);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, entry_id);
            smt.setInt(2, comment_no);

            ret = smt.executeQuery();

            if (ret.next()) {
                comment = new Comment();

                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch (Exception e) {
            log.error("BlogDao.getComment : Exception ", e);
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
                log.warn("BlogDao.getComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Null when no matching comment exists.
        return comment;
    }

    /**
     * コメントを取得する
     *
     * @param comment_id コメントID
     * @return コメント
     * @throws Exception
     */
    public Comment getComment(int comment_id) throws Exception {

        // Looks up by comment id with no status filter, and also reads member_id, which the
        // per-entry lookup does not read.
        String sql = "select comment_id, entry_id, member_id, writer_name, comment, disp_num, res_comment_id, comment_status_id, regist_date, create_date, update_date from comment_master where comment_id = ?";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, comment_id);

            ret = smt.executeQuery();

            if (ret.next()) {
                comment = new Comment();

                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                // A stored -1 (no member) comes back as -1, not null.
                comment.setMemberId(new Integer(ret.getInt("member_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch (Exception e) {
            log.error("BlogDao.getComment : Exception ", e);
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
                log.warn("BlogDao.getComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Null when no comment has that id.
        return comment;
    }

    /**
     * コメント、ブログ閲覧情報を追加する
     *
     * @param commentMaster コメント情報
     * @param recType 記録種別
     * @throws Exception
     */
    public void addComment(Comment commentMaster, int recType) throws Exception {

        String sql1 = "insert into comment_master ( comment_id, entry_id, member_id, writer_name, comment, disp_num, rec_type, appending_flag, comment_status_id, res_comment_id, regist_date, create_date ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";
        String sql2 = "update entry_master set comment_seq = ?, update_date = current_timestamp where entry_id = ?";
        String sql3 = "insert into blog_reader ( blog_reader_id, blog_id, entry_id, member_id, entry_flag, blogreader_accept_flag, add_comment, reading_date ) values ( ?, ?, ?, ?, ?, ?, ?, current_timestamp )";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        try {
            // The display number is read per entry before the connection is opened. It is written
            // both as the comment's disp_num and as the entry's comment_seq, so the two stay equal
            // only if both statements succeed.
            int commentSeq = getCommentNextVal(commentMaster.getEntryId().intValue());
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql1);

            smt.setInt(1, commentMaster.getCommentId().intValue());
            smt.setInt(2, commentMaster.getEntryId().intValue());
            if (commentMaster.getMemberId() != null) {
                smt.setInt(3, commentMaster.getMemberId().intValue());
            } else {
                // A comment without a member is stored with member_id -1 rather than SQL NULL.
                smt.setInt(3, -1);
            }
            smt.setString(4, commentMaster.getWriterName());
            smt.setString(5, commentMaster.getComment());
            smt.setInt(6, commentSeq);
            smt.setInt(7, recType);
            // getAppendingFlag, getCommentStatusId, getResCommentId, getCommentId and getEntryId
            // are unboxed, so each must be non-null or a NullPointerException is raised, logged
            // and rethrown.
            smt.setBoolean(8, commentMaster.getAppendingFlag().booleanValue());
            smt.setInt(9, commentMaster.getCommentStatusId().intValue());
            smt.setInt(10, commentMaster.getResCommentId().intValue());

            // The entry's comment_seq is moved forward only when the comment row was inserted.
            if (smt.executeUpdate() > 0) {// コメントを追加
                smt = con.prepareStatement(sql2);
                smt.setInt(1, commentSeq);
                smt.setInt(2, commentMaster.getEntryId().intValue());

                // A blog_reader row is written only for a member's comment, and only when the
                // entry update matched at least one row. Anonymous comments (member id null) stop
                // here.
                if (smt.executeUpdate() > 0 && commentMaster.getMemberId() != null) {

                    int blogReaderId = getNextBlogReaderId();
                    // These lookups run after the comment insert and entry update, so a failure
                    // here still leaves those two writes in place.
                    int blogId = getEntry(commentMaster.getEntryId().intValue()).getBlogId();
                    boolean blogReaderFlag = getMember(commentMaster.getMemberId().intValue()).getBlogReaderAcceptFlag();

                    log.debug("blogReaderId: " + String.valueOf(blogReaderId));

                    smt = con.prepareStatement(sql3);

                    smt.setInt(1, blogReaderId);
                    smt.setInt(2, blogId);
                    smt.setInt(3, commentMaster.getEntryId().intValue());
                    smt.setInt(4, commentMaster.getMemberId().intValue());
                    // entry_flag is always false for a reader row created by commenting.
                    smt.setBoolean(5, false);
                    smt.setBoolean(6, blogReaderFlag);
                    // add_comment holds the new comment's display number, tying the reader row to
                    // that comment within the entry.
                    smt.setInt(7, commentSeq);

                    int cnt = smt.executeUpdate();

                    if (cnt > 0) {
                        //ブログ閲覧者情報を追加済み
                        smt.close();
                    } else {
                        // An insert that touched no rows is turned into a plain Exception, which
                        // the catch below logs and rethrows.
                        throw new Exception();
                    }
                }
            }
        } catch (Exception e) {
            log.error("BlogDao.addComment : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("BlogDao.addComment : Fail to clean up connection.", e);
                throw e;
            }
        }
    }

    /**
     * コメント情報を追加する
     *
     * @param commentMaster コメント情報
     * @return コメントID
     * @throws Exception
     */
    public int addCommentForAtomAPI(Comment commentMaster) throws Exception {

        // Unlike addComment, this insert sets no rec_type or appending_flag and never writes a
        // blog_reader row.
        String sql1 = "insert into comment_master ( comment_id, entry_id, member_id, writer_name, comment, disp_num, comment_status_id, res_comment_id, regist_date, create_date ) values ( ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";
        String sql2 = "update entry_master set comment_seq = ?, update_date = current_timestamp where entry_id = ?";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        int commentId = 0;

        try {
            // When the caller gives no id, a new one is taken and written back into commentMaster,
            // so the caller's object gains the id too.
            if (commentMaster.getCommentId() == null) {
                commentId = getNextCommentId();
                commentMaster.setCommentId(new Integer(commentId));
            } else {
                commentId = commentMaster.getCommentId().intValue();
            }

            int commentSeq = getCommentNextVal(commentMaster.getEntryId().intValue());
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql1);

            smt.setInt(1, commentMaster.getCommentId().intValue());
            smt.setInt(2, commentMaster.getEntryId().intValue());
            if (commentMaster.getMemberId() != null) {
                smt.setInt(3, commentMaster.getMemberId().intValue());
            } else {
                smt.setInt(3, -1);
            }
            smt.setString(4, commentMaster.getWriterName());
            smt.setString(5, commentMaster.getComment());
            smt.setInt(6, commentSeq);
            smt.setInt(7, commentMaster.getCommentStatusId().intValue());
            smt.setInt(8, commentMaster.getResCommentId().intValue());

            if (smt.executeUpdate() > 0) {
                smt = con.prepareStatement(sql2);

                smt.setInt(1, commentSeq);
                smt.setInt(2, commentMaster.getEntryId().intValue());
                // The update count is not checked. A missing entry row leaves the comment inserted
                // with no change to comment_seq.
                smt.executeUpdate();
            }

        } catch (Exception e) {
            log.error("BlogDao.addComment : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("BlogDao.addComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Returns the given id or the newly assigned one, whichever was used for the insert.
        return commentId;
    }

    /**
     * コメント情報を変更する
     *
     * @param commentMaster コメント情報
     * @throws Exception
     */
    public void updateComment(Comment commentMaster) throws Exception {

        // Only the text and status change. The writer, entry and display number stay as stored.
        String sql = "update comment_master set comment = ?, comment_status_id = ?, update_date = current_timestamp where comment_id = ?";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setString(1, commentMaster.getComment());
            smt.setInt(2, commentMaster.getCommentStatusId().intValue());
            smt.setInt(3, commentMaster.getCommentId().intValue());

            // No row matching the id is not reported as an error.
            smt.executeUpdate();

        } catch (Exception e) {
            log.error("BlogDao.updateComment : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("BlogDao.updateComment : Fail to clean up connection.", e);
                throw e;
            }
        }

    }

    /**
     * コメントを状態変更する
     *
     * @param comment_id コメントID
     * @param status 状態
     * @throws Exception
     */
    public void changeCommentStatus(int comment_id, int status) throws Exception {

        // Sets the status for one comment. An unknown comment_id updates nothing and raises no
        // error.
        String sql = "update comment_master set comment_status_id = ? where comment_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, status);
            smt.setInt(2, comment_id);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.changeCommentStatus : Exception", e);
            throw e;
        } finally {
            try {
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("BlogDao.changeCommentStatus : Fail to clean up connection.", e);
                throw e;
            }
        }
    }

    /**
     * コメントを削除する
     *
     * @param comment_id コメントID
     * @param comment_status_id 状態
     * @throws Exception
     */
    public void deleteComment(int comment_id, int comment_status_id) throws Exception {

        // Deleting only sets a status. The row stays in comment_master, and lookups that filter by
        // status stop returning it.
        String sql = "update comment_master set comment_status_id = ? where comment_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, comment_status_id);
            smt.setInt(2, comment_id);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.deleteComment : Exception", e);
            throw e;
        } finally {
            try {
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("BlogDao.deleteComment : Fail to clean up connection.", e);
                throw e;
            }
        }

    }




	/**
	 * コメントのステータスを更新する
	 *
	 */
	public void deleteComment( int[] comment_id, int comment_status_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		String sql = "update comment_master set comment_status_id = ? where comment_id = ? ";
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The status is bound once and stays set for every executeUpdate in the loop; only
			// parameter 2 changes per id. An empty array runs no update.
			smt.setInt( 1, comment_status_id );

			for ( int i = 0; i < comment_id.length; i++ ) {
							smt.setInt( 2, comment_id[i]);
							// Each id is its own autocommit-dependent update with no batch or
							// transaction here, so a failure midway leaves earlier ids already
							// changed.
							smt.executeUpdate();
			}
		} catch(Exception e) {
			log.error("BlogDao.deleteComment : Exception", e);
			throw e;
		} finally {
			// If smt.close() throws, con.close() is skipped and the exception replaces any one
			// thrown from the try block.
			try {
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch(Exception e) {
				log.warn("BlogDao.deleteComment : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 記事のコメントを削除する
	 *
	 */
	public void deleteComment(int entry_id) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		// Status 2 is the value the single-trackback and per-entry trackback deletes also write,
		// so here "delete" marks rows rather than removing them.
		String sql = "update comment_master set comment_status_id = 2 where entry_id = ?";
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, entry_id);
			smt.executeUpdate();
		} catch(Exception e) {
			log.error("BlogDao.deleteComment : Exception", e);
			throw e;
		} finally {
			try {
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch(Exception e) {
				log.warn("BlogDao.deleteComment : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 記事のトラックバック情報を取得する
	 *
	 */
	public List getTrackBackList( int entry_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		String sql = "select trackback_id, entry_id, title, url, excerpt, blog_name, trackback_status_id, regist_date, create_date, update_date from trackback_master where entry_id = ? and trackback_status_id = ? ";
		List list = null;
		Trackback trackback = null;

		log.debug( "entry_id : " + entry_id );

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, entry_id );
			// Only rows with trackback_status_id 1 are returned; rows set to 2 by the delete
			// methods drop out.
			smt.setInt( 2, 1 );
			ret = smt.executeQuery();
			// The list is created only after the query succeeds, so a caller gets either an
			// exception or a non-null list, empty when nothing matches.
			list = new ArrayList();
			while ( ret.next() ) {
				trackback = new Trackback();
				// getInt returns 0 for SQL NULL, so a null column comes back as Integer 0, never
				// null.
				trackback.setTrackbackId( new Integer( ret.getInt( "trackback_id" )));
				trackback.setEntryId( new Integer( ret.getInt( "entry_id" )));
				trackback.setTitle( ret.getString( "title" ) );
				trackback.setUrl( ret.getString( "url" ) );
				log.debug( "tb url : " + trackback.getUrl() );
				trackback.setExcerpt( ret.getString( "excerpt" ) );
				trackback.setBlogName( ret.getString( "blog_name" ) );
				trackback.setTrackbackStatusId( new Integer( ret.getInt( "trackback_status_id" )));
				trackback.setRegistDate( DBUtil.getDate( ret.getTimestamp( "regist_date" ) ) );
				trackback.setCreateDate( DBUtil.getDate( ret.getTimestamp( "create_date" ) ) );
				trackback.setUpdateDate( DBUtil.getDate( ret.getTimestamp( "update_date" ) ) );
				list.add( trackback );
			}
		} catch(Exception e) {
			log.error( "BlogDao.getTrackBackList : Exception ", e );
			throw e;
		} finally {
			try {
				if ( ret != null ) ret.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getTrackBackList : Fail to clean up connection.", e );
				throw e;
			}
		}
		return list;
	}

	/**
	 * ブログの新着トラックバック情報を取得する
	 *
	 */
	public List getNewTrackBackList( int blog_id, int offset, int limit ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		// The join keeps trackbacks only for entries with entry_status_id 1 and public_flag true
		// in the given blog. Newest regist_date first; offset 20, limit 10 gives the 21st through
		// 30th rows.
		String sql = "select t1.trackback_id, t1.entry_id, t1.title, t1.url, t1.excerpt, t1.blog_name, t1.trackback_status_id, t1.regist_date, t1.create_date, t1.update_date from trackback_master t1, entry_master t2, blog_master t3 where t3.blog_id = ? and t1.trackback_status_id = ? and t2.entry_status_id = ? and t2.public_flag = ? and t1.entry_id = t2.entry_id and t2.blog_id = t3.blog_id order by t1.regist_date desc offset ? limit ?";
		List list = null;
		Trackback trackback = null;

		log.debug( "blog_id : " + blog_id );

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, blog_id );
			smt.setInt( 2, 1 );
			smt.setInt( 3, 1 );
			smt.setBoolean( 4, Boolean.TRUE );
			// Parameter 5 is the OFFSET and 6 the LIMIT, matching the order written in the SQL,
			// not the order of this method's arguments.
			smt.setInt( 5, offset );
			smt.setInt( 6, limit );
			ret = smt.executeQuery();
			list = new ArrayList();
			while ( ret.next() ) {
				trackback = new Trackback();
				trackback.setTrackbackId( new Integer( ret.getInt( "trackback_id" )));
				trackback.setEntryId( new Integer( ret.getInt( "entry_id" )));
				trackback.setTitle( ret.getString( "title" ) );
				trackback.setUrl( ret.getString( "url" ) );
				trackback.setExcerpt( ret.getString( "excerpt" ) );
				trackback.setBlogName( ret.getString( "blog_name" ) );
				trackback.setTrackbackStatusId( new Integer( ret.getInt( "trackback_status_id" )));
				trackback.setRegistDate( DBUtil.getDate( ret.getTimestamp( "regist_date" ) ) );
				trackback.setCreateDate( DBUtil.getDate( ret.getTimestamp( "create_date" ) ) );
				trackback.setUpdateDate( DBUtil.getDate( ret.getTimestamp( "update_date" ) ) );
				list.add( trackback );
			}
		} catch(Exception e) {
			// The log text names getTrackBackList though the failure comes from
			// getNewTrackBackList.
			log.error( "BlogDao.getTrackBackList : Exception ", e );
			throw e;
		} finally {
			try {
				if ( ret != null ) ret.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getTrackBackList : Fail to clean up connection.", e );
				throw e;
			}
		}
		return list;
	}

	/**
	 * トラックバック情報を追加する
	 *
	 */
	public void addTrackBack( Trackback trackBack ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		// The id comes from the trackback_id sequence and regist_date from the database clock, so
		// neither is read from trackBack; update_date is left unset on insert.
		String sql = "insert into trackback_master ( trackback_id, entry_id, title, url, excerpt, blog_name, trackback_status_id, regist_date, create_date ) values ( nextval('trackback_id'), ?, ?, ?, ?, ?, ?, current_timestamp, current_date)";
		// Calling intValue() here means a null entry id or status id throws NullPointerException
		// before any connection is opened.
		log.debug( "entry_id : " + trackBack.getEntryId().intValue());
		log.debug( "title : " + trackBack.getTitle() );
		log.debug( "url : " + trackBack.getUrl() );
		log.debug( "excerpt : " + trackBack.getExcerpt() );
		log.debug( "blog_title : " + trackBack.getBlogName() );
		log.debug( "trackback_status_id : " + trackBack.getTrackbackStatusId().intValue() );
 
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// The Integer is auto-unboxed, so a null value throws NullPointerException instead of
			// binding SQL NULL.
			smt.setInt( 1, trackBack.getEntryId() );
			smt.setString( 2, trackBack.getTitle() );
			smt.setString( 3, trackBack.getUrl() );
			smt.setString( 4, trackBack.getExcerpt() );
			smt.setString( 5, trackBack.getBlogName() );
			smt.setInt( 6, trackBack.getTrackbackStatusId() );
			smt.executeUpdate();
		} catch(Exception e) {
			log.error( "BlogDao.addTrackback : Exception ", e );
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.addTrackBack : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * 記事のトラックバック情報を取得する
	 *
	 */
	public List getTrackBack( int entry_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		// Same query and filter as getTrackBackList, but excerpt is not read, so returned items
		// never carry an excerpt.
		String sql = "select trackback_id, entry_id, title, url, excerpt, blog_name, trackback_status_id, regist_date, create_date, update_date from trackback_master where entry_id = ? and trackback_status_id = ? ";
		Trackback trackBack = null;
		List list = null;

		log.debug( "entry_id : " + entry_id );
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, entry_id );
			smt.setInt( 2, 1 );
			ret = smt.executeQuery();
			list = new ArrayList();
			while ( ret.next() ) {
				trackBack = new Trackback();
				trackBack.setTrackbackId( new Integer( ret.getInt( "trackback_id" ) ) );
				trackBack.setEntryId( new Integer( ret.getInt( "entry_id" ) ) );
				trackBack.setTitle( ret.getString( "title" ) );
				trackBack.setUrl( ret.getString( "url" ) );
				trackBack.setBlogName( ret.getString( "blog_name" ) );
				trackBack.setTrackbackStatusId( new Integer( ret.getInt( "trackback_status_id" )));
				trackBack.setRegistDate( DBUtil.getDate( ret.getTimestamp( "regist_date" ) ) );
				trackBack.setCreateDate( DBUtil.getDate( ret.getTimestamp( "create_date" ) ) );
				trackBack.setUpdateDate( DBUtil.getDate( ret.getTimestamp( "update_date" ) ) );
				list.add( trackBack );
			}
		} catch(Exception e) {
			log.error( "BlogDao.getTrackBack : Exception ", e );
			throw e;
		} finally {
			try {
				if ( ret != null ) ret.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getTrackBack : Fail to clean up connection.", e );
				throw e;
			}
		}
		return list;
	}

	/**
	 * トラックバック情報を削除する
	 *
	 */
	public void deleteTrackBack( int trackback_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		// Status 2 marks the trackback as deleted; the row stays and update_date records the day
		// it changed.
		String sql = "update trackback_master set trackback_status_id = ?, update_date = current_date where trackback_id = ? ";
		log.debug( "trackback_id : " + trackback_id );

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, 2 );
			smt.setInt( 2, trackback_id );
			smt.executeUpdate();
		} catch(Exception e) {
			log.error("BlogDao.deleteTrackBack : Exception", e);
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.deleteTrackBack : Fail to clean up connection." , e);
				throw e;
			}
		}
	}

	/**
	 * トラックバック情報を削除する
	 *
	 */
	public void deleteTrackBack( int[] trackback_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		String sql = "update trackback_master set trackback_status_id = ?, update_date = current_date where trackback_id = ? ";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// The deleted status is bound once for all ids; an empty array opens and closes a
			// connection without updating anything.
			smt.setInt( 1, 2 );

			for ( int i = 0; i < trackback_id.length; i++ ) {
					log.debug( "trackback_id : " + trackback_id[ i ] );
					smt.setInt(2, trackback_id[ i ] );
					// Ids are updated one at a time, so an exception partway leaves the earlier
					// ids already marked.
					smt.executeUpdate();
			}
		} catch( Exception e ) {
			log.error("BlogDao.deleteTrackBack : Exception", e);
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch(Exception e) {
				log.warn( "BlogDao.deleteTrackBack : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 記事のトラックバック情報を削除する
	 *
	 */
	public void deleteTrackBackForEntryId( int entry_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		// Marks every trackback of the entry, whatever its current status, and sets update_date on
		// each.
		String sql = "update trackback_master set trackback_status_id = 2, update_date = current_date where entry_id = ? ";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, entry_id );
			smt.executeUpdate();
		} catch( Exception e ) {
			// The log text names deleteTrackBack though this is deleteTrackBackForEntryId.
			log.error("BlogDao.deleteTrackBack : Exception", e);
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch(Exception e) {
				log.warn( "BlogDao.deleteTrackBack : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * トラックバック情報を更新する
	 *
	 */
	public void updateTrackBack( Trackback trackBack ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		// Every column is overwritten from trackBack, so null strings are written as NULL;
		// trackback_id and the status id must be non-null or unboxing throws.
		String sql = "update trackback_master set entry_id = ?, title = ?, url = ?, excerpt = ?, blog_name = ?, trackback_status_id = ?, update_date = current_date where trackback_id = ? ";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, trackBack.getEntryId() );
			smt.setString( 2, trackBack.getTitle() );
			smt.setString( 3, trackBack.getUrl() );
			smt.setString( 4, trackBack.getExcerpt() );
			smt.setString( 5, trackBack.getBlogName());
			smt.setInt( 6, trackBack.getTrackbackStatusId() );
			smt.setInt( 7, trackBack.getTrackbackId() );
			smt.executeUpdate();
		} catch( Exception e ) {
			log.error( "BlogDao.updateTrackBack : Exception ", e );
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch(Exception e) {
				log.warn( "BlogDao.updateTrackBack : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * Hotblogを取得する
	 *
	 */
	public HotBlog getHotBlog( int blogId ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		// Only an active row (status 1) is read; if several match, only the first the database
		// returns is used.
		String sql = "select hotblog_id, blog_id, intro, hotblog_status_id, create_date, update_date from hotblog_master where blog_id = ? and hotblog_status_id = ?";
		HotBlog hotBlog = null;

		log.debug( "blog_id : " + blogId );
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, blogId );
			smt.setInt( 2, 1 );
			rs = smt.executeQuery();
			// Returns null when the blog has no active hotblog row, so callers must check for
			// null.
			if( rs.next()) {
				hotBlog = new HotBlog();
				hotBlog.setHotBlogId( new Integer( rs.getInt("hotblog_id")));
				hotBlog.setBlogId( new Integer( rs.getInt("blog_id")));
				hotBlog.setIntro( rs.getString("intro"));
				hotBlog.setHotblogStatusId( new Integer( rs.getInt("hotblog_status_id")));
				hotBlog.setCreateDate( DBUtil.getDate( rs.getTimestamp("create_date")));
				hotBlog.setUpdateDate( DBUtil.getDate( rs.getTimestamp("update_date")));
			}
		} catch( Exception e ) {
			log.error("BlogDao.getHotBlog : Exception ", e);
			throw e;
		}finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getHotBlog : Fail to clean up connection.", e );
				throw e;
			}
		}
		return hotBlog;
	}




	/**
	 * Hotblogを追加する
	 *
	 * @param HotBlog ホットブログ
	 */
	public void addHotBlog( HotBlog hotBlog ) throws Exception {

		final String sql = "insert into hotblog_master ( hotblog_id, blog_id, intro, order_num, hotblog_status_id, create_date, update_date)"
				+ " values ( nextval('hotblog_id'), ?, ?, ?, ?, current_timestamp, current_timestamp)";

		log.debug( "blog_id : " + hotBlog.getBlogId().intValue() );
		log.debug( "intro : " + hotBlog.getIntro() );
		log.debug( "hotblog_status_id : " + hotBlog.getHotblogStatusId().intValue() );

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt(  1, hotBlog.getBlogId()  );
			smt.setString(  2, hotBlog.getIntro()  );
			smt.setInt(  3, getNextHotBlogOrderNum()  );
			smt.setInt(  4, hotBlog.getHotblogStatusId()  );

			smt.executeUpdate();

		} catch( Exception e ) {
			log.error( "BlogDao.addHotBlog : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.addHotBlog : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * Hotblogを編集する
	 *
	 * @param HotBlog ホットブログ
	 */
	public void updateHotBlog( HotBlog hotBlog ) throws Exception {

		final String sql = "update hotblog_master set intro = ?, hotblog_status_id = ?, update_date = current_timestamp where hotblog_id = ? ";

		log.debug( "hotblog_id : " + hotBlog.getHotBlogId().intValue() );
		log.debug( "blog_id : " + hotBlog.getBlogId().intValue() );
		log.debug( "intro : " + hotBlog.getIntro() );
		log.debug( "hotblog_status_id : " + hotBlog.getHotblogStatusId().intValue() );

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setString(  1, hotBlog.getIntro()  );
			smt.setInt(  2, hotBlog.getHotblogStatusId()  );
			smt.setInt(  3, hotBlog.getHotBlogId()  );

			smt.executeUpdate();

		} catch( Exception e ) {
			log.error( "BlogDao.updateHotBlog : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.addHotBlog : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * テンプレートリストを返します。
	 *
	 * @return List テンプレートリスト
	 */
	public List getTemplateList() throws Exception {

		final String sql = "SELECT t1.template_id, t1.template_name, t1.file_name, t1.file_data, t1.template_status_id, t1.regist_date, t1.create_date, t1.update_date, t2.blog_num "+
			"FROM template_master t1 LEFT OUTER JOIN "+
			"(SELECT COUNT(bm.blog_id) as blog_num, bm.template_id as template_id "+
			 "FROM blog_master bm WHERE bm.blog_status_id = ? GROUP BY bm.template_id) t2 USING(template_id) WHERE t1.template_status_id = ? ORDER BY template_id ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;
		Template template = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt(  1,  1 );
			smt.setInt(  2, 1 );

			ret = smt.executeQuery();

			list = new ArrayList();
			while( ret.next() ) {
				template = new Template();
				template.setTemplateId(  new Integer( ret.getInt( "template_id" ) )  );
				template.setTemplateName(  ret.getString( "template_name" )  );
				template.setFileName(  ret.getString( "file_name" )  );
				template.setFileData(  ret.getString( "file_data" )  );
				template.setTemplateStatusId(  new Integer( ret.getInt( "template_status_id" ) )  );
				template.setRegistDate(  DBUtil.getDate(  ret.getTimestamp( "regist_date" )  )  );
				template.setCreateDate(  DBUtil.getDate(  ret.getTimestamp( "create_date" )  )  );
				template.setUpdateDate(  DBUtil.getDate(  ret.getTimestamp( "update_date" )  )  );
				template.setBlogNum(  new Integer( ret.getInt( "blog_num" ) )  );
				list.add(  template  );
			}

		} catch( Exception e ) {
			log.error( "BlogDao.getTemplateList : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( ret != null ) ret.close();
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getTemplateList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}

	/**
	 * テンプレート詳細を返します。
	 *
	 * @param template_id テンプレートID
	 * @return Template テンプレート
	 */
	public Template getTemplate( int template_id ) throws Exception {

		final String sql = "select template_id, template_name, file_name, file_data, template_status_id, regist_date, create_date, update_date "+
			"from template_master where template_id = ? and template_status_id = ? ";

		log.debug( "template_id : " + template_id );

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		Template template = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt(  1, template_id  );
			smt.setInt(  2, 1  );

			ret = smt.executeQuery();

			if( ret.next() ) {
				template = new Template();
				template.setTemplateId(  new Integer( ret.getInt( "template_id" ) )  );
				template.setTemplateName(  ret.getString( "template_name" )  );
				template.setFileName(  ret.getString( "file_name" )  );
				template.setFileData(  ret.getString( "file_data" )  );
				template.setTemplateStatusId(  new Integer ( ret.getInt( "template_status_id" ) )  );
				template.setRegistDate(  DBUtil.getDate(  ret.getTimestamp( "regist_date" )  )  );
				template.setCreateDate(  DBUtil.getDate(  ret.getTimestamp( "create_date" )  )  );
				template.setUpdateDate(  DBUtil.getDate(  ret.getTimestamp( "update_date" )  )  );
			}

		} catch( Exception e ) {
			log.error( "BlogDao.getTemplate : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( ret != null ) ret.close();
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getTemplate : Fail to clean up connection.", e );
				throw e;
			}
		}

		return template;
	}

	/**
	 * テンプレートを追加する
	 *
	 * @param Template テンプレート
	 */
	public void addTemplate( Template template ) throws Exception {

		final String sql = "insert into template_master ( template_id, template_name, file_name, file_data, template_status_id, regist_date, create_date ) "+
			"values ( ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;

		try {
			if( template.getTemplateId() == null ) {

			    template.setTemplateId(  new Integer( getNextTemplateId() )  );
			}

			con = DBUtil.getConnection();

			smt = con.prepareStatement( sql );
			smt.setInt(  1, template.getTemplateId()  );
			smt.setString(  2, template.getTemplateName()  );
			smt.setString(  3, template.getFileName()  );
			smt.setString(  4, template.getFileData()  );
			smt.setInt(  5, template.getTemplateStatusId()  );

			smt.executeUpdate();

		} catch( Exception e ) {
			log.error( "BlogDao.addTemplate : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.addTemplate : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * テンプレートを編集する
	 *
	 * @param Template テンプレート
	 */
	public void updateTemplate( Template template ) throws Exception {

		final String sql = "update template_master "+
			"set template_name = ?, file_name = ?, file_data = ?, template_status_id = ?, update_date = current_date where template_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setString(  1, template.getTemplateName()  );
			smt.setString(  2, template.getFileName()  );
			smt.setString(  3, template.getFileData()  );
			smt.setInt(  4, template.getTemplateStatusId()  );
			smt.setInt(  5, template.getTemplateId()  );

			smt.executeUpdate();

		} catch( Exception e ) {
			log.error( "BlogDao.updateTemplate : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.updateTemplate : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * テンプレートを論理削除します。
	 *
	 * @param template_id[] テンプレートID配列
	 */
	public void deleteTemplate( int [] template_id ) throws Exception {

		final String sql = "update template_master set template_status_id = ? where template_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt(  1, 2  );

			for( int i = 0; i < template_id.length; i++ ) {

				smt.setInt(  2, template_id[ i ]  );

				smt.executeUpdate();
			}

		} catch( Exception e ) {
			log.error( "BlogDao.deleteTemplate : Exception", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.deleteTemplate : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * アクセス報を更新する
	 *
	 * @param int blog_id ブログID
	 */
	public void updateAccessNum( int blog_id ) throws Exception {

		final String sql = "update blog_master set access_num = access_num + 1, update_date = current_timestamp where blog_id = ?";

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			smt.setInt(  1, blog_id  );

			smt.executeUpdate();

		} catch( Exception e ) {
			log.error( "BlogDao.updateAccessNum : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.updateAccessNum : Fail to clean up connection.", e );
				throw e;
			}
		}
	}

	/**
	 * ブログIDシーケンス
	 *
	 * @return ブログID
	 */
	public int getNextBlogId() throws Exception {

		int result = -1;

		result = getNextVal( "blog_id" );

		return result;
	}

	/**
	 * エントリーIDシーケンス
	 *
	 * @return エントリーID
	 */
	public int getNextEntryId() throws Exception {

		int result = -1;

		result = getNextVal( "entry_id" );

		return result;
	}

	/**
	 * コメントIDシーケンス
	 *
	 * @return コメントID
	 */
	public int getNextCommentId() throws Exception {

		return getNextVal( "comment_id" );
	}

	/**
	 * テンプレートIDシーケンス
	 *
	 * @return テンプレートID
	 */
	public int getNextTemplateId() throws Exception {

		int result = -1;

		result = getNextVal( "template_id" );

		return result;
	}

	/**
	 * サマリートメール情報リストを返します。
	 *
	 * @return List サマリートメール情報リスト
	 */
	public List getSummaryMailListForEntry( ) throws Exception {

		final String sql = "SELECT "+
							" ETRY.entry_id,"+
							"ETRY.member_id AS entry_member_id,"+
							"ETRY.blog_id,"+
							"ETRY.entry_title,"+
							"ETRY.entry_body,"+
							"MBR.nic_name,"+
							"	CASE A.entry_mail_pc "+
							"		WHEN TRUE THEN MBR.pc_email "+
							"		WHEN FALSE THEN NULL "+
							"	END AS pc_email, "+
							"	CASE A.entry_mail_mb "+
							"		WHEN TRUE THEN MBR.mb_email "+
							"		WHEN FALSE THEN NULL "+
							"	END AS mb_email,"+
							"BLG.title,"+
							"ETRY.disp_date,"+
							"A.member_id "+
						"FROM entry_master ETRY,member_master MBR,blog_master BLG,"+
						"(SELECT BM.blogmember_id,BM.member_id,BM.blog_id,BM.entry_mail_pc,BM.entry_mail_mb "+
						 "FROM blogmember_master BM,member_master MBR,blog_master BLG "+
						 "WHERE BM.blog_id = BLG.blog_id AND BM.member_id = MBR.member_id AND BM.blogmember_status_id in (1,2) "+
						 "AND MBR.member_status_id = 2 AND BLG.blog_status_id = 1 AND BM.entry_summary_mail_flag = FALSE "+
						 "AND BM.member_id != -1) A "+
						"WHERE ETRY.entry_status_id = 1 AND ETRY.public_flag = true AND ETRY.blog_id = A.blog_id AND ETRY.member_id != A.member_id "+
						"AND ETRY.blog_id = BLG.blog_id AND A.member_id = MBR.member_id AND to_char(ETRY.disp_date, 'yyyymmdd') = '" + getYYYYMMDD() + "'" + " ORDER BY" +
						" ETRY.blog_id, A.member_id, ETRY.disp_date desc";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			ret = smt.executeQuery();

			list = new ArrayList();
			while( ret.next() ) {
				Member member = new Member();
				Entry entry = new Entry();
				MemberEntryCompo memberEntryCompo = new MemberEntryCompo( member, entry );

				entry.setEntryId(  new Integer( ret.getInt( "entry_id" ) )  );
				entry.setMemberId(  new Integer( ret.getInt( "entry_member_id" ) )  );
				entry.setBlogId(  new Integer( ret.getInt( "blog_id" ) )  );
				entry.setEntryTitle(  ret.getString( "entry_title" )  );
				entry.setEntryBody(  ret.getString( "entry_body" )  );
				entry.setBlogTitle(  ret.getString( "title" )  );
				entry.setDispDate(  DBUtil.getDate(  ret.getTimestamp( "disp_date" )  )  );
				member.setMemberId(  new Integer( ret.getInt( "member_id" ) )  );
				member.setNicName( ret.getString("nic_name"));
				member.setPcEmail(  ret.getString( "pc_email" )  );
				member.setMbEmail(  ret.getString( "mb_email" )  );

				list.add(  memberEntryCompo  );
			}

		} catch( Exception e ) {
			log.error( "BlogDao.getSummaryMailListForEntry : Exception ", e );
			throw e;
		} finally {
			try {
				// 取得した接続などを全て解放する
				if( ret != null ) ret.close();
				if( smt != null ) smt.close();
				if( con != null ) con.close();
			} catch( Exception e ) {
				log.warn( "BlogDao.getSummaryMailListForEntry : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;
	}



	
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
	

	
	/** Log4J Category */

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



	/**
	 * The logger is looked up by the literal text "BlogDao.class", not by the class object.
	 */

	/**
	 * The unit string is spliced into the SQL text rather than bound, since it appears inside
	 * date_trunc literals that the placeholders cannot reach.
	 */
	public int getRankingPageCount(String target) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Counts the distinct truncated reading dates, i.e. how many periods of the given unit
		// have any reader rows; with no rows in blog_reader the result is 0.
		String sql = "select count(A.daycount) as count from "
				+ "(select date_trunc('" + target
				+ "', reading_date) as daycount " + "from blog_reader "
				+ "group by date_trunc('" + target + "', reading_date) "
				+ ") as A ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			ret = smt.executeQuery();
			// Stays 0 when the query returns no row; otherwise holds the last row's count.
			count = 0;
			while (ret.next()) {
				count = ret.getInt("count");
			}
		} catch (Exception e) {
			log.error("BlogDao.getRankingPageCount : Exception ", e);
			throw e;
		} finally {
			// Closing runs in reverse order of opening; a failure while closing is rethrown from
			// finally and replaces any exception already in flight, and the resources after the
			// failing one are left unclosed.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getRankingPageCount : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return count;

	}

	/**
	 * Returns the start of the period that is page_offset steps back from the newest one (0 is the
	 * newest), or null when the offset is past the last period.
	 */
	public Date getRankingTarget(String target, int page_offset) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Grouping then ordering descending lists each period once, newest first, so the offset
		// selects a period rather than a row.
		String sql = "select date_trunc('" + target + "', reading_date) as target "
					+ "from blog_reader " + "group by date_trunc('" + target + "', reading_date) "
					+ "order by date_trunc('" + target + "', reading_date) desc " + "offset ? limit 1 ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Date targetDate = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, page_offset);
			ret = smt.executeQuery();
			list = new ArrayList();
			// At most one row comes back because of limit 1, so the loop leaves either that
			// period's date or null.
			while (ret.next()) {
				targetDate = new Date();
				targetDate = DBUtil.getDate(ret.getTimestamp("target"));
			}
		} catch (Exception e) {
			log.error("BlogDao.getRankingTarget : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getRankingTarget : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return targetDate;
	}

	/**
	 * Lists entries ranked by a combined score of reads, comments and ratings within one period,
	 * visible to the given member; offset and limit page the ranked list.
	 */
	public List getVeryHotEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Score per entry is reads (entry_flag true) plus each approved comment weighted by 6 plus
		// each rating, summed across the union; e.g. 10 reads, 2 comments and 3 ratings give 10 +
		// 12 + 3 = 25.
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select unidata.entry_id, sum(unidata.access_num) as access_num from ( select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ( select date_trunc('" + target + "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.reading_date) = data.target "
				+ "and b.entry_flag = true "
				+ "group by b.entry_id "
				+ "union all "
				+ "select "
				+ "b.entry_id, "
				+ "count(b.create_date) * 6 as access_num "
				+ "from "
				+ "comment_master b, "
				+ "( "
				+ "select "
				+ "date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.create_date) = data.target "
				+ "and b.comment_status_id = 1 "
				+ "group by b.entry_id "
				+ "union all "
				+ "select "
				+ "b.entry_id, "
				+ "count(b.rating_date) as access_num "
				+ "from "
				+ "rating_master b, "
				+ "( "
				+ "select "
				+ "date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.rating_date) = data.target "
				+ "group by b.entry_id "
				+ ") as unidata "
				+ "group by unidata.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		// Rows are ordered by score, then newest display date, so ties stay in a stable order
		// across pages.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The same page_offset fills the three "offset ? limit 1" subqueries, so reads,
			// comments and ratings are all counted for one period; parameter order follows
			// placeholder order in the SQL text.
			smt.setInt(1, page_offset);
			smt.setInt(2, page_offset);
			smt.setInt(3, page_offset);
			// The member filter "in (-1, ?)" admits rows tied to -1 as well as those tied to the
			// given member.
			smt.setInt(4, member_id);
			smt.setInt(5, offset);
			smt.setInt(6, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			// Each of the text columns except group_name goes through new String, so a null in
			// those columns throws and aborts the whole list; group_name may be null.
			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getVeryHotEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getVeryHotEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}

	/**
	 * Ranks entries only by reads flagged with entry_flag within the chosen period; same
	 * visibility filters and paging as the combined ranking.
	 */
	public List getNewPopularEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ( select date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.reading_date) = data.target "
				+ "and b.entry_flag = true "
				+ "group by b.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Only one period subquery exists here, so the placeholders are page_offset,
			// member_id, offset, limit in that order.
			smt.setInt(1, page_offset);
			smt.setInt(2, member_id);
			smt.setInt(3, offset);
			smt.setInt(4, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getNewPopularEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getNewPopularEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}

	/**
	 * Ranks entries by the number of approved comments (comment_status_id 1) created within the
	 * chosen period; the period itself is still taken from blog_reader dates.
	 */
	public List getHotCommentEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
		// quote the unit so it cannot end its SQL string literal
		target = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
		// Because the period list comes from blog_reader, a period with comments but no reads is
		// never selected.
		String sql = "select distinct A.blog_id,A.blog_title,A.entry_id,A.entry_title,A.entry_body,A.disp_date,A.member_id,A.group_name,A.nic_name,A.member_status_id,A.access_num from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, a.disp_date,rank.access_num from entry_master a, ( select b.entry_id, count(b.create_date) as access_num from comment_master b, ( select date_trunc('"
				+ target
				+ "', reading_date) as target "
				+ "from blog_reader "
				+ "group by date_trunc('"
				+ target
				+ "', reading_date) "
				+ "order by date_trunc('"
				+ target
				+ "', reading_date) desc "
				+ "offset ? limit 1 ) data "
				+ "where "
				+ "date_trunc('"
				+ target
				+ "', b.create_date) = data.target "
				+ "and b.comment_status_id = 1 "
				+ "group by b.entry_id "
				+ ") rank "
				+ "where "
				+ "a.entry_id = rank.entry_id "
				+ "and a.entry_status_id = 1 "
				+ "and a.public_flag = true "
				+ ") ENTRY,blog_master b "
				+ "where "
				+ "ENTRY.blog_id = b.blog_id "
				+ "and b.blog_status_id = 1 "
				+ "and b.public_status_id = 1 "
				+ ") EN,membergroup_name m "
				+ "where "
				+ "EN.member_id = m.member_id "
				+ ") A, blogmember_master B "
				+ "where "
				+ "A.blog_id = B.blog_id "
				+ "and B.member_id in (-1, ?) "
				+ "and B.blogmember_status_id <> 3 "
				+ "and B.blog_read = true "
				+ "order by A.access_num desc,A.disp_date desc "
				+ "offset ? limit ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		PopularEntry popularEntry = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Placeholder order matches getNewPopularEntryList: page_offset, member_id, offset,
			// limit.
			smt.setInt(1, page_offset);
			smt.setInt(2, member_id);
			smt.setInt(3, offset);
			smt.setInt(4, limit);
			ret = smt.executeQuery();
			list = new ArrayList();

			while (ret.next()) {
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setEntryBody(new String(ret.getString("entry_body")));
				popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
				popularEntry.setGroupName(ret.getString("group_name"));
				popularEntry.setNicName(new String(ret.getString("nic_name")));
				popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				list.add(popularEntry);
			}
		} catch (Exception e) {
			log.error("BlogDao.getHotCommentEntryList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e2) {
				log.warn("BlogDao.getHotCommentEntryList : Fail to clean up connection.", e2);
				throw e2;
			}
		}
		return list;
	}



    public List getHotRatingEntryList(int member_id, String target, int page_offset, int offset, int limit) throws Exception {
        // date_trunc の単位は英字のみなので、それ以外の文字を除いてから SQL に埋め込む
        String unit = target == null ? null : target.replaceAll("[^A-Za-z]", "");
        StringBuilder sb = new StringBuilder();
        // "distinct" collapses rows repeated when a blog matches both the -1 row and the caller's
        // own blogmember row.
        sb.append("select distinct ");
        sb.append("A.blog_id,");
        sb.append("A.blog_title,");
        sb.append("A.entry_id,");
        sb.append("A.entry_title,");
        sb.append("A.entry_body,");
        sb.append("A.disp_date,");
        sb.append("A.member_id,");
        sb.append("A.group_name,");
        sb.append("A.nic_name,");
        sb.append("A.member_status_id,");
        sb.append("A.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("EN.blog_id,");
        sb.append("EN.blog_title,");
        sb.append("EN.entry_id,");
        sb.append("EN.entry_title,");
        sb.append("EN.entry_body,");
        sb.append("EN.member_id,");
        sb.append("m.group_name,");

        sb.append("m.nic_name,");
        sb.append("m.member_status_id,");
        sb.append("EN.disp_date,");
        sb.append("EN.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("ENTRY.blog_id,");
        sb.append("b.title as blog_title,");
        sb.append("ENTRY.entry_id,");
        sb.append("ENTRY.entry_title,");
        sb.append("ENTRY.entry_body, ");
        sb.append("ENTRY.member_id,");
        sb.append("ENTRY.disp_date,");
        sb.append("ENTRY.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("a.blog_id,");
        sb.append("a.entry_id,");
        sb.append("a.entry_title,");
        sb.append("a.entry_body,");
        sb.append("a.member_id, ");
        sb.append("a.disp_date,");
        sb.append("rank.access_num ");
        sb.append("from entry_master a, ");
        // Counts only ratings dated inside the chosen period. Entries without a rating in that
        // period do not appear.
        sb.append("( select b.entry_id, count(b.rating_date) as access_num from rating_master b, ");
        // Lists the distinct periods that have reads, newest first, and takes the one at
        // page_offset. Offset 0 is the latest period. An offset past the last period gives no row,
        // so the result list is empty.
        sb.append("( select date_trunc('" + unit + "', reading_date) as target ");
        sb.append("from blog_reader ");
        sb.append("group by date_trunc('" + unit + "', reading_date) ");
        sb.append("order by date_trunc('" + unit + "', reading_date) desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");
        sb.append("where ");
        sb.append("date_trunc('" + unit + "', b.rating_date) = data.target ");
        sb.append("group by b.entry_id ");
        sb.append(") rank ");
        sb.append("where ");
        sb.append("a.entry_id = rank.entry_id ");
        // Only entries with status 1 and public_flag set are ranked. The outer levels also require
        // blog status 1, public status 1, blog_read true and blogmember status other than 3.
        sb.append("and a.entry_status_id = 1 ");
        sb.append("and a.public_flag = true ");
        sb.append(") ENTRY,blog_master b ");
        sb.append("where ");
        sb.append("ENTRY.blog_id = b.blog_id ");
        sb.append("and b.blog_status_id = 1 ");
        sb.append("and b.public_status_id = 1 ");
        sb.append(") EN,membergroup_name m ");
        sb.append("where EN.member_id = " + "m.member_id ");
        sb.append(") A, blogmember_master B where A.blog_id = " + "B.blog_id ");
        // Blog member rows with member_id -1 match every caller. The rows for the given member_id
        // match only that member.
        sb.append("and B.member_id in (-1, ?) ");

        sb.append("and B.blogmember_status_id <> 3 ");
        sb.append("and B.blog_read = true ");

        // Equal counts are ordered newest disp_date first, which keeps the offset/limit pages in a
        // fixed order.
        sb.append("order by A.access_num desc,A.disp_date desc ");
        // offset and limit page through the ranked entries for the one period chosen above.
        sb.append("offset ? limit ? ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Bind indexes follow the order of "?" in the SQL text: the period offset, then the
            // member, then paging.
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                popularEntry = new PopularEntry();
                // getInt returns 0 for a SQL NULL.
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                // new String(...) throws NullPointerException if entry_title, entry_body,
                // blog_title or nic_name is NULL. group_name is passed as is and may be null.
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getHotRatingEntryList : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getHotRatingEntryList : Fail to clean up connection.", e);
                // A failure while closing is rethrown. It replaces any exception already thrown in
                // the try block, and callers see it even when the query succeeded.
                throw e;
            }
        }
        return list;
    }


//**************************************//
//            週間ビジネスロジック
//*************************************

    public Date getRankingTargetByWeek(int page_offset) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select MIN(reading_date) as target from blog_reader ");
        // Weeks are keyed by the year ('YYYY') and the week of the year ('WW', counted in 7-day
        // blocks from January 1). The week at page_offset is chosen newest first, as in the
        // ranking query.
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Date targetDate = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, page_offset);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                targetDate = new Date();
                targetDate = DBUtil.getDate(ret.getTimestamp("target"));
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingTargetByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingTargetByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return targetDate;

    }

    /**
     * Returns the latest reading_date of the same week that getRankingTargetByWeek selects. Null
     * when page_offset is out of range.
     */
    public Date getRankingTargetMaxByWeek(int page_offset) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select MAX(reading_date) as target from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Date targetDate = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, page_offset);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                targetDate = new Date();
                targetDate = DBUtil.getDate(ret.getTimestamp("target"));
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingTargetByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingTargetByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return targetDate;

    }

    /**
     * Number of distinct weeks that have reads. Valid page_offset values are 0 to count - 1.
     * Returns 0 when blog_reader is empty.
     */
    public int getRankingPageCountByWeek() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Year and week are concatenated only so each group yields one countable row.
        sb.append("select count(A.daycount) as count from ( select TO_CHAR(reading_date,'YYYY') || TO_CHAR(reading_date,'WW') as daycount from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append(") as A ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            ret = smt.executeQuery();

            while (ret.next()) {
                count = ret.getInt("count");
            }
        } catch (Exception e) {
            log.error("BlogDao.getRankingPageCountByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getRankingPageCountByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return count;
    }

    public List getVeryHotEntryListByWeek(int member_id, int page_offset, int offset, int limit) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("select distinct ");
        sb.append("A.blog_id,");
        sb.append("A.blog_title,");
        sb.append("A.entry_id,");
        sb.append("A.entry_title,");
        sb.append("A.entry_body,");
        sb.append("A.disp_date,");
        sb.append("A.member_id,");
        sb.append("A.group_name,");
        sb.append("A.nic_name,");
        sb.append("A.member_status_id,");
        sb.append("A.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("EN.blog_id,");
        sb.append("EN.blog_title,");
        sb.append("EN.entry_id,");
        sb.append("EN.entry_title,");
        sb.append("EN.entry_body,");
        sb.append("EN.member_id,");
        sb.append("m.group_name,");

        sb.append("m.nic_name,");
        sb.append("m.member_status_id,");
        sb.append("EN.disp_date,");
        sb.append("EN.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("ENTRY.blog_id,");
        sb.append("b.title as blog_title,");
        sb.append("ENTRY.entry_id,");
        sb.append("ENTRY.entry_title,");
        sb.append("ENTRY.entry_body, ");
        sb.append("ENTRY.member_id,");
        sb.append("ENTRY.disp_date,");
        sb.append("ENTRY.access_num ");
        sb.append("from( ");
        sb.append("select ");
        sb.append("a.blog_id,");
        sb.append("a.entry_id,");
        sb.append("a.entry_title,");
        sb.append("a.entry_body,");
        sb.append("a.member_id, ");
        sb.append("a.disp_date,");
        sb.append("rank.access_num ");
        sb.append("from entry_master a, ");
        // Adds up three weighted per-entry counts for one week: reads, comments and ratings.
        // Example: 10 reads, 2 comments and 3 ratings give 10 + 2*6 + 3 = 25.
        sb.append("( select unidata.entry_id, sum(unidata.access_num) as access_num from ( "); //閲覧数、コメント数、レート数の和を取得する

        //☆★☆★☆★閲覧数
        //週間ビジネスロジック
        sb.append("select b.entry_id, count(b.reading_date) as access_num from blog_reader b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");


        sb.append("where ");

        // Both year and week must match. Week number alone would also match the same week of other
        // years.
        sb.append("TO_CHAR(b.reading_date,'YYYY') = data.target1 and TO_CHAR(b.reading_date,'WW') = data.target2 "); //週
        // Only reads with entry_flag set are counted.
        sb.append("and b.entry_flag = true ");
        sb.append("group by b.entry_id ");
        // Must stay "union all". A plain union would merge identical (entry_id, count) rows from
        // different sources, and the sum would lose one of them.
        sb.append("union all ");

        //☆★☆★☆★コメント数
        sb.append("select b.entry_id, count(b.create_date) * 6 as access_num from comment_master b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");

        sb.append("where ");

        sb.append("TO_CHAR(b.create_date,'YYYY') = data.target1 and TO_CHAR(b.create_date,'WW') = data.target2 "); //週

        // Only comments with status 1 are counted.
        sb.append("and b.comment_status_id = 1 ");
        sb.append("group by b.entry_id ");
        sb.append("union all ");

        //☆★☆★☆★レート数
        sb.append("select b.entry_id, count(b.rating_date) as access_num from rating_master b, ");

        //西暦と週の組を新しい順に並べ、page_offset 番目の週を取得する
        sb.append("( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 from blog_reader ");
        sb.append("group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') ");
        sb.append("order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc ");
        sb.append("offset ? limit 1 ");
        sb.append(") data ");

        sb.append("where ");

        sb.append("TO_CHAR(b.rating_date,'YYYY') = data.target1 and TO_CHAR(b.rating_date,'WW') = data.target2 "); //週

        sb.append("group by b.entry_id ");
        sb.append(") as unidata ");
        sb.append("group by unidata.entry_id ");
        sb.append(") rank ");
        sb.append("where ");
        sb.append("a.entry_id = rank.entry_id ");
        sb.append("and a.entry_status_id = 1 ");
        sb.append("and a.public_flag = true ");
        sb.append(") ENTRY,blog_master b ");
        sb.append("where ");
        sb.append("ENTRY.blog_id = b.blog_id ");
        sb.append("and b.blog_status_id = 1 ");
        sb.append("and b.public_status_id = 1 ");
        sb.append(") EN,membergroup_name m ");
        sb.append("where EN.member_id = " + "m.member_id ");
        sb.append(") A, blogmember_master B where A.blog_id = " + "B.blog_id ");
        // Same member rule as the rating ranking: -1 rows match every caller.
        sb.append("and B.member_id in (-1, ?) ");

        sb.append("and B.blogmember_status_id <> 3 ");
        sb.append("and B.blog_read = true ");

        sb.append("order by A.access_num desc,A.disp_date desc ");
        sb.append("offset ? limit ? ");

        /* SQL文生成 */
        String sql = sb.toString();
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Placeholders 1 to 3 are the three week subqueries, in the order read, comment,
            // rating. They all get the same page_offset so every source counts the same week.
            // Indexes 4 to 6 follow the order of "?" in the SQL text.
            smt.setInt(1, page_offset);
            smt.setInt(2, page_offset);
            smt.setInt(3, page_offset);
            smt.setInt(4, member_id);
            smt.setInt(5, offset);
            smt.setInt(6, limit);
            ret = smt.executeQuery();
            list = new ArrayList();

            while (ret.next()) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getVeryHotEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            try {
                if (ret != null) ret.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.getVeryHotEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }


///////////////////////////////////////////////////////////////////////////////
// 変数とか(ログ
///////////////////////////////////////////////////////////////////////////////

///////////////////////////////////////////////////////////////////////////////
// メソッドとか(データベースアクセス
///////////////////////////////////////////////////////////////////////////////
    /** 週間アクセス記事ランキング ＆ 注目記事ランク */
    public List getNewPopularEntryListByWeek(int member_id, int page_offset, int offset, int limit)
                        throws Exception {
        // The innermost "data" subquery chooses one year/week pair from blog_reader. It groups
        // read dates by TO_CHAR year and 'WW' week and sorts them newest first. page_offset skips
        // that many pairs, so 0 is the latest week with any read and 1 the one before it. Weeks
        // with no reads are skipped, not counted. If page_offset is past the last week, the query
        // returns no rows and the method returns an empty list.
        String sql=
            "select distinct A.blog_id," +
                   "A.blog_title," +
                   "A.entry_id," +
                   "A.entry_title," +
                   "A.entry_body," +
                   "A.disp_date," +
                   "A.member_id," +
                   "A.group_name," +
                   "A.nic_name," +
                   "A.member_status_id," +
                   "A.access_num " +
            "from( " +
                "select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num " +
                "from( " +
                    "select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                    "from( " +
                        "select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                               "a.disp_date,rank.access_num " +
                        "from entry_master a, " +
                              "( " +
                              "select b.entry_id, count(b.reading_date) as access_num " +
                              "from blog_reader b, " +
                                   "( " +
                                   "select TO_CHAR(reading_date,'YYYY') as target1, " +
                                          "TO_CHAR(reading_date,'WW') as target2 " +
                                   "from blog_reader " +
                                   "group by TO_CHAR(reading_date,'YYYY'), " +
                                            "TO_CHAR(reading_date,'WW') " +
                                   "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                            "TO_CHAR(reading_date,'WW') desc " +
                                   "offset ? " +           // page_offset
                                   "limit 1 " +
                                   ") data " +
                              "where TO_CHAR(b.reading_date,'YYYY') = data.target1 " +
                              "and TO_CHAR(b.reading_date,'WW') = data.target2 " +
                              "and b.entry_flag = true " +
                              "group by b.entry_id " +
                              ") rank " +
                        "where a.entry_id = rank.entry_id " +
                        "and a.entry_status_id = 1 " +
                        "and a.public_flag = true " +
                        ") ENTRY,blog_master b "+
                    "where ENTRY.blog_id = b.blog_id " +
                    "and b.blog_status_id = 1 " +
                    "and b.public_status_id = 1 " +
                    ") EN,membergroup_name m " +
                "where EN.member_id = m.member_id " +
                ") A, blogmember_master B " +
            "where A.blog_id = B.blog_id " +
            "and B.member_id in (-1, ?) " +
            "and B.blogmember_status_id <> 3 " +
            "and B.blog_read = true " +
            "order by A.access_num desc,A.disp_date desc " +
            "offset ? " +       // offset
            "limit ? ";         // limit

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;

        PopularEntry popularEntry = null;

        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);

            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);

            // 実行
            ret = smt.executeQuery();
            // Stays null until the query has run, so a failure before this point surfaces only as
            // the rethrown exception, never as a partial list.
            list = new ArrayList();

            while( ret.next() ) {
                popularEntry = new PopularEntry();

                // getInt returns 0 for SQL NULL. A missing id therefore shows up as 0 rather than
                // null.
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                // Wrapping getString in new String throws NullPointerException when a column is
                // SQL NULL. That aborts the whole call, unlike group_name on line 115, which
                // passes a null through.
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                // access_num is the number of reads the entry had in the chosen week. Reads only
                // count when entry_flag is true.
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getNewPopularEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Resources are closed in reverse order of opening: result set, statement,
                // connection. An exception thrown here replaces any exception already propagating
                // from the try block.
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
                log.warn("BlogDao.getNewPopularEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** 人気記事ランキング */
    public List getHotCommentEntryListByWeek(int member_id,int page_offset,int offset,int limit) throws Exception {
        // The column layout matches getNewPopularEntryListByWeek, so the same mapping fills
        // PopularEntry. access_num here counts comments with comment_status_id 1 created in the
        // chosen week.
        String sql= "select distinct A.blog_id," +
                                    "A.blog_title," +
                                    "A.entry_id," +
                                    "A.entry_title," +
                                    "A.entry_body," +
                                    "A.disp_date," +
                                    "A.member_id," +
                                    "A.group_name," +
                                    "A.nic_name," +
                                    "A.member_status_id," +
                                    "A.access_num " +
                    "from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                            "from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                                         "a.disp_date,rank.access_num " +
                                        "from entry_master a, ( select b.entry_id, count(b.create_date) as access_num " +
                                                                "from comment_master b, " +
                                                                "( select TO_CHAR(reading_date,'YYYY') as target1, " +
                                                                        "TO_CHAR(reading_date,'WW') as target2 " +
                                                                        "from blog_reader " +
                                                                        "group by TO_CHAR(reading_date,'YYYY'), " +
                                                                                "TO_CHAR(reading_date,'WW') " +
                                                                        "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                                                                "TO_CHAR(reading_date,'WW') desc " +
                                                                        "offset ? " +           // page_offset
                                                                        "limit 1 " +
                                                                        ") data " +
                                                                "where TO_CHAR(b.create_date,'YYYY') = data.target1 " +
                                                                "and TO_CHAR(b.create_date,'WW') = data.target2 " +
                                                                "and b.comment_status_id = 1 " +
                                                                "group by b.entry_id " +
                                                            ") rank " +
                                                "where a.entry_id = rank.entry_id " +
                                                "and a.entry_status_id = 1 " +
                                                "and a.public_flag = true " +
                                            ") ENTRY,blog_master b " +
                                    "where ENTRY.blog_id = b.blog_id " +
                                    "and b.blog_status_id = 1 " +
                                    "and b.public_status_id = 1 " +
                                    ") EN,membergroup_name m " +
                            "where EN.member_id = m.member_id ) A, blogmember_master B " +
                    "where A.blog_id = B.blog_id " +
                    "and B.member_id in (-1, ?) " +
                    "and B.blogmember_status_id <> 3 " +
                    "and B.blog_read = true " +
                    "order by A.access_num desc,A.disp_date desc " +
                    "offset ? " +
                    "limit ? ";

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);
            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            // 実行
            ret = smt.executeQuery();
            list = new ArrayList();
            while( ret.next() ) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                // group_name is passed through as is and may be null. The other text columns go
                // through new String and must not be null.
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getHotCommentEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getHotCommentEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** 記事評価ランキング */
    public List getHotRatingEntryListByWeek(int member_id,int page_offset,int offset,int limit) throws Exception {
        // access_num counts rating rows whose rating_date falls in the chosen week. Unlike the
        // other two rankings, no status filter is applied to rating_master.
        String sql= "select distinct A.blog_id," +
                                    "A.blog_title," +
                                    "A.entry_id," +
                                    "A.entry_title," +
                                    "A.entry_body," +
                                    "A.disp_date," +
                                    "A.member_id," +
                                    "A.group_name," +
                                    "A.nic_name," +
                                    "A.member_status_id," +
                                    "A.access_num " +
                    "from( select EN.blog_id,EN.blog_title,EN.entry_id,EN.entry_title,EN.entry_body,EN.member_id,m.group_name,m.nic_name,m.member_status_id,EN.disp_date,EN.access_num from( select ENTRY.blog_id,b.title as blog_title,ENTRY.entry_id,ENTRY.entry_title,ENTRY.entry_body, ENTRY.member_id,ENTRY.disp_date,ENTRY.access_num " +
                            "from( select a.blog_id,a.entry_id,a.entry_title,a.entry_body,a.member_id, " +
                                         "a.disp_date,rank.access_num " +
                                        "from entry_master a, ( select b.entry_id, count(b.rating_date) as access_num " +
                                                                "from rating_master b, " +
                                                                "( select TO_CHAR(reading_date,'YYYY') as target1, " +
                                                                        "TO_CHAR(reading_date,'WW') as target2 " +
                                                                        "from blog_reader " +
                                                                        "group by TO_CHAR(reading_date,'YYYY'), " +
                                                                                "TO_CHAR(reading_date,'WW') " +
                                                                        "order by TO_CHAR(reading_date,'YYYY') desc, " +
                                                                                "TO_CHAR(reading_date,'WW') desc " +
                                                                        "offset ? " +           // page_offset
                                                                        "limit 1 " +
                                                                        ") data " +
                                                                "where TO_CHAR(b.rating_date,'YYYY') = data.target1 " +
                                                                "and TO_CHAR(b.rating_date,'WW') = data.target2 " +
                                                                "group by b.entry_id " +
                                                            ") rank " +
                                                "where a.entry_id = rank.entry_id " +
                                                "and a.entry_status_id = 1 " +
                                                "and a.public_flag = true " +
                                            ") ENTRY,blog_master b " +
                                    "where ENTRY.blog_id = b.blog_id " +
                                    "and b.blog_status_id = 1 " +
                                    "and b.public_status_id = 1 " +
                                    ") EN,membergroup_name m " +
                            "where EN.member_id = m.member_id ) A, blogmember_master B " +
                    "where A.blog_id = B.blog_id " +
                    "and B.member_id in (-1, ?) " +
                    "and B.blogmember_status_id <> 3 " +
                    "and B.blog_read = true " +
                    "order by A.access_num desc,A.disp_date desc " +
                    "offset ? " +
                    "limit ? ";

        Connection con = null;
        PreparedStatement smt= null;
        ResultSet ret = null;
        List list = null;
        PopularEntry popularEntry = null;
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();
            // Statement取得。
            smt = con.prepareStatement(sql);
            // バインド変数設定
            smt.setInt(1, page_offset);
            smt.setInt(2, member_id);
            smt.setInt(3, offset);
            smt.setInt(4, limit);
            // 実行
            ret = smt.executeQuery();
            list = new ArrayList();
            while( ret.next() ) {
                popularEntry = new PopularEntry();
                popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
                popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
                popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
                popularEntry.setEntryBody(new String(ret.getString("entry_body")));
                popularEntry.setBlogTitle(new String(ret.getString("blog_title")));
                popularEntry.setGroupName(ret.getString("group_name"));
                popularEntry.setNicName(new String(ret.getString("nic_name")));
                popularEntry.setMemberId(new Integer(ret.getInt("member_id")));
                popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
                popularEntry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                list.add(popularEntry);
            }
        } catch (Exception e) {
            log.error("BlogDao.getHotRatingEntryListByWeek : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getHotRatingEntryListByWeek : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /** コメントしたエントリーの件数 */
    public int getMyCommentCount(int memberId) throws Exception {
        /** select文 */
        String sql= "select count(E.blog_id) as count " +
                    "from ( " +
                        "select C.blog_id, C.title, C.entry_id, C.entry_title," +
                               "  C.member_id," +
                               "  max(C.regist_date) as regist_date " +
                        "from ( " +
                            "select BLOG.blog_id, BLOG.title, " +
                                  " A.entry_id, A.entry_title," +
                                  " B.member_id, " +
                                  " B.writer_name, " +
                                  " B.comment, B.disp_num, B.regist_date  " +
                            "from entry_master A, comment_master B, blog_master BLOG " +
                            "where " +
                                     " A.entry_id = B.entry_id" +
                                     " and A.blog_id = BLOG.blog_id" +
                                     " and BLOG.blog_status_id = ? " +
                                     " and BLOG.public_status_id = ? " +
                                     " and A.entry_status_id = ? " +
                                     " and (A.public_flag = ? or A.member_id = ?) " +
                                     " and B.member_id = ? " +
                                     " and B.comment_status_id = ? " +
                          " ) C, blogmember_master D " +
                        "where " +
                            " C.blog_id = D.blog_id" +
                            " and D.member_id in (-1,?) " +
                            " and D.blogmember_status_id <> ? " +
                            " and D.blog_read = ? " +
                        " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id" +
                    " ) E";

        /** DBコネクション */
        Connection con       = null;
        /** ステートメント */
        PreparedStatement smt= null;
        /** リザルトセット */
        ResultSet ret        = null;
        // Stays 0 if no row is read. The outer count query always yields exactly one row, so a
        // member with no matching comments gets 0 from the query itself.
        int count = 0;

        // The inner group by leaves one row per commented entry, because C.member_id is the
        // commenter and is always memberId. The result is the number of distinct entries the
        // member commented on, not the number of comments.
        try{
            // 必要なインスタンス取得。
            con = DBUtil.getConnection();

            // Statement取得。
            smt = con.prepareStatement(sql);

            // バインド変数設定
            smt.setInt(1, 1);
            // The status checks and the excluded blogmember status are bound as parameters here,
            // not written into the SQL as in the rankings. Their values must follow the
            // placeholder order in the query.
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            // Together with index 5, an entry counts if it is public or was written by this
            // member, so the member's own non-public entries are included.
            smt.setBoolean(4, true);
            smt.setInt(5, memberId);
            smt.setInt(6, memberId);
            // Index 7 is comment_status_id. Only comments in status 1 are counted.
            smt.setInt(7, 1);
            // Indexes 6 and 8 both take memberId. Index 6 selects the commenter, and index 8 sits
            // in the "in (-1, ?)" blogmember check.
            smt.setInt(8, memberId);
            // Blog memberships with status 3 are excluded, the same rule as the "<> 3" in the
            // ranking queries.
            smt.setInt(9, 3);
            smt.setBoolean(10, Boolean.TRUE);

            // 実行
            ret = smt.executeQuery();

            // The aggregate returns a single row. The loop keeps the last value read, which is
            // that row.
            while( ret.next() ) {
                count = ret.getInt("count");
            }

        } catch (Exception e) {
            log.error("BlogDao.getMyCommentCount : Exception ", e);
            throw e;
        } finally {
            /*
             * リソース開放。
             */
            try {
                // Reverse order of opening. An exception here replaces one already propagating
                // from the try block.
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
                log.warn("BlogDao.getMyCommentCount : Fail to clean up connection.", e);
                throw e;
            }
        }
        return count;
    }




	/**
	 * getMyCommentList
	 * <p>
	 * 自分が書き込んだコメントのリストを取得する
	 * 
	 * @param member_id
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getMyCommentList(int member_id, int offset, int limit) throws Exception {

		// One row per entry the member commented on, dated by their latest comment there. The
		// subquery keeps only live, publicly listed blogs and entries that are public or written
		// by the member. The outer join keeps blogs open to everyone (member_id -1) or to this
		// member, excluding blog membership status 3 and requiring read permission.
		String sql = "select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.member_status_id,  max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name,  MEMBER.member_status_id,  B.comment, B.comment_id, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG, member_master MEMBER where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ? "
				+ " and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?) "
				+ " and B.member_id = ? "
				+ " and B.comment_status_id = ? "
				+ " and B.member_id = MEMBER.member_id ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? "
				+ " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.member_status_id "
				+ "order by max(C.regist_date) desc " + "offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		MyComment myComment = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				// Placeholder order must match the SQL text. Positions 1 to 3 and 7 are status
				// filters set to 1; 5 and 6 are the member.
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Here the member is also the one whose blog access is checked;
				// getProfileCommentList passes a separate viewer at this position.
				smt.setInt(8, member_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);
				// Offset comes before limit, as in the SQL. For example, offset 20 and limit 10
				// give the third page of ten.
				smt.setInt(11, offset);
				smt.setInt(12, limit);

				ret = smt.executeQuery();

				list = new ArrayList();
				while (ret.next()) {
					myComment = new MyComment();
					myComment.setBlogId(new Integer(ret.getInt("blog_id")));
					// A SQL NULL title makes the String constructor throw, which aborts the whole
					// list through the catch below.
					myComment.setBlogTitle(new String(ret.getString("title")));
					myComment.setEntryId(new Integer(ret.getInt("entry_id")));
					myComment.setEntryTitle(new String(ret.getString("entry_title")));
					myComment.setMemberId(new Integer(ret.getInt("member_id")));
					myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
					myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));

					list.add(myComment);
				}
			} catch (Exception e) {
				log.error("BlogDao.getMyCommentList : Exception ", e);
				throw e;
			}
		}

		finally {
			// Closing runs in reverse order of opening. An exception thrown here replaces any
			// exception already propagating from the try block.
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getMyCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * getCommentListOrderByRegistDate
	 * <p>
	 * 
	 * @param entry_id
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getCommentListOrderByRegistDate(int entry_id, int offset, int limit) throws Exception {

		// Inner join with membergroup_name, so a comment whose member has no row there is left
		// out. Only comments with status 1 are returned, newest first.
		String sql = "select cm.comment_id, cm.entry_id, cm.member_id, m.group_name, " + "cm.writer_name, "
				+ "cm.comment, cm.disp_num, cm.res_comment_id, cm.comment_status_id, "
				+ "cm.regist_date, cm.create_date, cm.update_date, m.member_status_id from comment_master cm, "
				+ "membergroup_name m where cm.entry_id = ? and cm.comment_status_id = ? "
				+ "and cm.member_id = m.member_id " + "order by regist_date desc " + "offset ? limit ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment commentMaster = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, entry_id);
				smt.setInt(2, 1);
				smt.setInt(3, offset);
				smt.setInt(4, limit);

				ret = smt.executeQuery();
				list = new ArrayList();
				while (ret.next()) {
					commentMaster = new Comment();
					commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
					commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
					commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
					commentMaster.setGroupName(ret.getString("group_name"));
					commentMaster.setWriterName(ret.getString("writer_name"));
					commentMaster.setComment(ret.getString("comment"));
					commentMaster.setDispNum(new Integer(ret.getInt("disp_num")));
					// getInt returns 0 for SQL NULL, so a comment that answers no other comment
					// gets 0 here.
					commentMaster.setResCommentId(new Integer(ret.getInt("res_comment_id")));
					commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					commentMaster.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
					commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

					list.add(commentMaster);
				}
			} catch (Exception e) {
				log.error("BlogDao.getCommentListOrderByRegistDate : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getCommentListOrderByRegistDate : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * getMyCommentListOrderByRegistDate
	 * <p>
	 * 
	 * @param entry_id
	 * @param member_id
	 * @return
	 * @throws Exception
	 */
	public List getMyCommentListOrderByRegistDate(int entry_id, int member_id) throws Exception {

		// Like getCommentListOrderByRegistDate but limited to one member's comments, with no
		// paging, so every matching row is loaded.
		String sql = "select cm.comment_id, cm.entry_id, cm.member_id, m.group_name, " + "cm.writer_name, "
				+ "cm.comment, cm.disp_num, cm.res_comment_id, cm.comment_status_id, "
				+ "cm.regist_date, cm.create_date, cm.update_date, m.member_status_id from comment_master cm, "
				+ "membergroup_name m where cm.entry_id = ? and cm.member_id = ? and cm.comment_status_id = ? "
				+ "and cm.member_id = m.member_id " + "order by regist_date desc";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment commentMaster = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, entry_id);
				smt.setInt(2, member_id);
				smt.setInt(3, 1);

				ret = smt.executeQuery();
				list = new ArrayList();
				while (ret.next()) {
					commentMaster = new Comment();
					commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
					commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
					commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
					commentMaster.setGroupName(ret.getString("group_name"));
					commentMaster.setWriterName(ret.getString("writer_name"));
					commentMaster.setComment(ret.getString("comment"));
					commentMaster.setDispNum(new Integer(ret.getInt("disp_num")));
					commentMaster.setResCommentId(new Integer(ret.getInt("res_comment_id")));
					commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					commentMaster.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
					commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

					list.add(commentMaster);
				}
			} catch (Exception e) {
				log.error("BlogDao.getCommentListOrderByRegistDate : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getCommentListOrderByRegistDate : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * 
	 * getProfileCommentCount
	 * <p>
	 * プロフィールに表示するコメント数を取得する
	 * 
	 * @param member_id
	 * @param viewer_id
	 *            - プロフィールを見ているユーザのID
	 * @return コメント数
	 * @throws Exception
	 */
	public int getProfileCommentCount(int member_id, int viewer_id) throws Exception {

		// Counts the grouped rows of the profile query, one per entry commented on, so callers can
		// size pages for getProfileCommentList. Its filters and grouping need to stay in step with
		// that method.
		String sql = "select count(E.blog_id) as count from ( select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.writer_name,  max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name, "
				+ " B.comment, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ?  and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?)  and B.member_id = ? "
				+ " and B.comment_status_id = ?  ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? "
				+ " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.writer_name ) E";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		int count = 0;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Blog access is checked for the viewer, not the profile owner, so the count
				// depends on who is looking.
				smt.setInt(8, viewer_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);

				ret = smt.executeQuery();

				// The count query yields a single row; if none comes back, 0 is returned.
				while (ret.next()) {
					count = ret.getInt("count");
				}
			} catch (Exception e) {
				log.error("BlogDao.getProfileCommentCount : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getProfileCommentCount : Fail to clean up connection.", e);
				throw e;
			}
		}
		return count;
	}

	/**
	 * getProfileCommentList
	 * <p>
	 * プロフィールに表示するコメントを取得する
	 * 
	 * @param member_id
	 * @param viewer_id
	 *            - プロフィールを見ているユーザのID
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public List getProfileCommentList(int member_id, int viewer_id, int offset, int limit) throws Exception {

		// Same filters as getProfileCommentCount, with member_master joined to add the commenter's
		// status. The newest comment date per entry drives the descending order.
		String sql = "select C.blog_id, C.title, C.entry_id, C.entry_title, "
				+ " C.member_id,  C.writer_name,  C.member_status_id, max(C.regist_date) as regist_date from ( "
				+ "select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id,  B.writer_name, "
				+ " MEMBER.member_status_id,  B.comment, B.disp_num, B.regist_date "
				+ " from entry_master A, comment_master B, blog_master BLOG, member_master MEMBER where "
				+ " A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
				+ " and BLOG.public_status_id = ? " + " and A.entry_status_id = ? "
				+ " and (A.public_flag = ? or A.member_id = ?) " + " and B.member_id = ? "
				+ " and B.comment_status_id = ? " + " and B.member_id = MEMBER.member_id ) C, blogmember_master D where "
				+ " C.blog_id = D.blog_id and D.member_id in (-1,?) "
				+ " and D.blogmember_status_id <> ? " + " and D.blog_read = ? "
				+ " group by C.blog_id,C.title,C.entry_id,C.entry_title,C.member_id,C.writer_name,C.member_status_id "
				+ "order by max(C.regist_date) desc " + "offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		MyComment myComment = null;

		try {
			try {
				con = DBUtil.getConnection();
				smt = con.prepareStatement(sql);
				smt.setInt(1, 1);
				smt.setInt(2, 1);
				smt.setInt(3, 1);
				smt.setBoolean(4, true);
				smt.setInt(5, member_id);
				smt.setInt(6, member_id);
				smt.setInt(7, 1);
				// Viewer at position 8 decides which members-only blogs are visible; the owner at
				// 5 and 6 selects the comments and the owner's own non-public entries.
				smt.setInt(8, viewer_id);
				smt.setInt(9, 3);
				smt.setBoolean(10, Boolean.TRUE);
				smt.setInt(11, offset);
				smt.setInt(12, limit);

				ret = smt.executeQuery();

				list = new ArrayList();
				while (ret.next()) {
					myComment = new MyComment();
					myComment.setBlogId(new Integer(ret.getInt("blog_id")));
					myComment.setBlogTitle(new String(ret.getString("title")));
					myComment.setEntryId(new Integer(ret.getInt("entry_id")));
					myComment.setEntryTitle(new String(ret.getString("entry_title")));
					myComment.setMemberId(new Integer(ret.getInt("member_id")));
					myComment.setMemberName(new String(ret.getString("writer_name")));
					myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
					myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
					list.add(myComment);
				}
			} catch (Exception e) {
				log.error("BlogDao.getProfileCommentList : Exception ", e);
				throw e;
			}
		}

		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogDao.getProfileCommentList : Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}


  /**
   * The log category is named by the literal text "BlogDao.class", not taken from the class
   * object. Logging configuration must refer to that exact string.
   */

  public List getNewCommentListForPortal(int member_id, int offset, int limit)
      throws Exception {
    // DISTINCT is needed because blogmember_master rows with member_id -1 and with the caller's id
    // can both match one blog. Without it, the same comment would be returned once per matching
    // row. It compares every selected column, so adding a column that differs between those rows
    // brings the duplicates back.
    String sql = "select distinct C.blog_id, C.title, C.entry_id, C.entry_title, "
        + " C.member_id,  C.group_name,  C.writer_name,  C.member_status_id, "
        + "C.comment_id,  C.comment,  C.regist_date from "
        + "( select BLOG.blog_id, BLOG.title,  A.entry_id, A.entry_title, B.member_id, "
        + " MEMBER.group_name, B.writer_name,  MEMBER.member_status_id, "
        + " B.comment_id, B.comment, B.disp_num, B.regist_date "
        + " from entry_master A, comment_master B, blog_master BLOG, membergroup_name MEMBER "
        + "where  A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = ? "
        + " and BLOG.public_status_id = ? "
        + " and A.entry_status_id = ? "
        + " and A.public_flag = ? and B.comment_status_id = ? "
        + " and B.member_id = MEMBER.member_id ) C, blogmember_master D where "
        + " C.blog_id = D.blog_id and D.member_id in (-1,?) "
        + " and D.blogmember_status_id <> ? "
        + " and D.blog_read = ? "
        + " order by C.regist_date desc offset ? limit ? ";
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      // Binds follow the order of the ? marks in the SQL. Parameters 1 to 5 and 7 to 8 are fixed
      // status values, and only 6, 9 and 10 come from the caller. Moving a condition in the SQL
      // means renumbering everything after it.
      smt.setInt(1, 1);
      smt.setInt(2, 1);
      smt.setInt(3, 1);
      smt.setBoolean(4, true);
      smt.setInt(5, 1);
      smt.setInt(6, member_id);
      smt.setInt(7, 3);
      smt.setBoolean(8, Boolean.TRUE);
      // OFFSET comes before LIMIT in the SQL text, so parameter 9 is the number of rows skipped
      // and 10 is the page size.
      smt.setInt(9, offset);
      smt.setInt(10, limit);

      ret = smt.executeQuery();

      list = new ArrayList();
      while (ret.next()) {
        MyComment comment = new MyComment();
        comment.setBlogId(new Integer(ret.getInt("blog_id")));
        comment.setBlogTitle(new String(ret.getString("title")));
        comment.setEntryId(new Integer(ret.getInt("entry_id")));
        comment.setEntryTitle(new String(ret.getString("entry_title")));
        comment.setMemberId(new Integer(ret.getInt("member_id")));
        comment.setGroupName(ret.getString("group_name"));
        comment.setMemberName(new String(ret.getString("writer_name")));
        comment.setCommentId(new Integer(ret.getInt("comment_id")));
        comment.setComment(new String(ret.getString("comment")));
        comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
        comment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
        list.add(comment);
      }
    }
    catch (Exception e) {
      log.error("BlogDao.getNewCommentListForPortal : Exception ", e);
      throw e;
    }
    finally {
      // Closing runs in order: result set, statement, connection. If one close throws, the later
      // ones are skipped. The close failure is then rethrown, replacing any exception from the
      // query itself.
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
      }
      catch (Exception e) {
        log.warn("BlogDao.getNewCommentListForPortal : Fail to clean up connection.", e);
        throw e;
      }
    }
    return list;
  }

  /**
   * <p>期間内のアクセス数の取得</p>
   * @param blog_id 持ち主ブログID
   * @return 期間内のアクセス数
   */
  public int getAccessCountByDate(int blog_id, String start_day, String end_day)
      throws Exception {
    // Both bounds are exclusive, and each is current_date minus an interval string. A reading
    // counts only when it falls strictly between (today - end_day) and (today - start_day). For
    // example, start_day "1 day" and end_day "8 days" count readings newer than eight days ago and
    // older than yesterday. Both strings must parse as PostgreSQL intervals or the query fails.
    String sql = "select count(A.blog_id) as access_num from blog_reader A where A.blog_id = ? "
        + "and A.reading_date < (current_date - cast(? as interval)) "
        + "and A.reading_date > (current_date - cast(? as interval)) ";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    int count = 0;
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      smt.setInt(1, blog_id);
      smt.setString(2, start_day);
      smt.setString(3, end_day);
      ret = smt.executeQuery();

      // COUNT always yields exactly one row, so this loop runs once. The count is 0 when nothing
      // matches.
      while (ret.next()) {
        count = ret.getInt("access_num");
      }
    }
    catch (Exception e) {
      log.error("BlogDao.getAccessCountByDate : Exception ", e);
      throw e;
    }
    finally {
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
      }
      catch (Exception e) {
        log.warn("BlogDao.getAccessCountByDate : Fail to clean up connection.", e);
        throw e;
      }
    }
    return count;
  }

  /**
   * Returns a new, unpopulated Member rather than null when no row has this id. Callers cannot
   * detect absence by a null check.
   */
  private Member getMember(int p_member_id) throws Exception {
    Member member = new Member();
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = "select member_id, account, nic_name, blogreader_accept_flag,"
        + " blogregist_accept_flag, member_status_id from member_master where member_id = ? ";
    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      ps.setInt(1, p_member_id);
      rs = ps.executeQuery();
      if (rs.next()) {
        member.setMemberId(new Integer(rs.getInt("member_id")));
        member.setAccount(rs.getString("account"));
        member.setNicName(rs.getString("nic_name"));
        member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
        member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
        member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
      }
    }
    catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    }
    finally {
      // Unlike the public methods, a close failure here propagates directly and is not logged. A
      // failure in rs.close() also skips closing the statement and connection.
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
      if (con != null) {
        con.close();
      }
    }
    return member;
  }

  /**
   * 日別・週別・月別の日記投稿ランキング
   * @param target :日別=day 週別=week 月別=month
   * @param page_offset
   * @param offset
   * @param limit
   * @return
   */
  public List getEntryRankingMember(String target, int page_offset, int offset, int limit) throws
      Exception {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    List list = null;

    // target is placed inside SQL string literals, so backslashes and quotes are escaped
    String field = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
    // The inner query picks exactly one period. It truncates blog_reader.reading_date to the unit
    // named by target, sorts the distinct periods newest first and skips page_offset of them. So
    // page_offset 0 is the latest period with any reading, and 1 is the one before that. Entries
    // are then counted only if created in that same period. A period with readings but no entries
    // gives an empty list, and a period with entries but no readings can never be chosen. target
    // must be a unit that date_trunc accepts, such as day, week or month.
    String sql =
        "select b.member_id,b.group_name,b.nic_name,b.member_status_id,count(a.entry_id) as entry_num "
        + "from entry_master a,membergroup_name b,blog_master c, "
        + "( select date_trunc('" + field + "', reading_date) as target "
        + "from blog_reader "
        + "group by date_trunc('" + field + "', reading_date) "
        + "order by date_trunc('" + field + "', reading_date) desc "
        + "offset ? limit 1 "
        + ") as data "
        + "where "
        + "a.member_id = b.member_id "
        + "and a.blog_id = c.blog_id "
        + "and a.public_flag = true "
        + "and a.entry_status_id = 1 " // 有効フラグ
        + "and c.blog_status_id = 1 " // 公開フラグ
        + "and date_trunc('" + field + "', a.create_date) = data.target "
        + "group by b.member_id,b.group_name,b.nic_name,b.member_status_id "
        + "order by count(a.entry_id) desc "
        + "offset ? limit ? ";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      // page_offset binds first because the inner query's OFFSET appears earlier in the SQL text
      // than the outer OFFSET and LIMIT.
      ps.setInt(1, page_offset);
      ps.setInt(2, offset);
      ps.setInt(3, limit);
      rs = ps.executeQuery();
      list = new ArrayList();
      while (rs.next()) {
        Member member = new Member();
        member.setMemberId(new Integer(rs.getInt("member_id")));
        member.setGroupName(rs.getString("group_name"));
        member.setNicName(rs.getString("nic_name"));
        // The access-number field carries the entry count here, not an access count.
        member.setAccessNum(new Integer(rs.getInt("entry_num")));
        member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
        list.add(member);
      }
    }
    catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
      if (con != null) {
        con.close();
      }
    }
    return list;
  }

  /**
   * 週別の日記投稿ランキング
   */
  public List getEntryRankingMemberByWeek(int page_offset, int offset, int limit) throws
      Exception {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    List list = null;

    // Weeks are keyed by the text pair year ('YYYY') and week-of-year ('WW'). 'WW' counts
    // seven-day blocks from 1 January, so week 01 is 1 to 7 January, regardless of weekday. This
    // differs from date_trunc('week'), which starts on Monday. The last block of a year can be one
    // or two days long. Sorting the text is chronological because both parts are zero-padded.
    String sql =
        "select b.member_id,b.group_name,b.nic_name,b.member_status_id,count(a.entry_id) as entry_num "
        + "from entry_master a,membergroup_name b,blog_master c, "
        + "( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 "
        + "from blog_reader "
        + "group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') "
        + "order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc "
        + "offset ? limit 1 "
        + ") data "
        + "where a.member_id = b.member_id "
        + "and a.blog_id = c.blog_id "
        + "and a.public_flag = true "
        + "and a.entry_status_id = 1 " // 有効フラグ
        + "and c.blog_status_id = 1 " // 公開フラグ
        + "and TO_CHAR(a.create_date,'YYYY') = data.target1 "
        + "and TO_CHAR(a.create_date,'WW') = data.target2 "
        + "group by b.member_id,b.group_name,b.nic_name,b.member_status_id "
        + "order by count(a.entry_id) desc "
        + "offset ? limit ? ";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      // The same bind order as the generic ranking: period skip first, then the page offset and
      // page size of members.
      ps.setInt(1, page_offset);
      ps.setInt(2, offset);
      ps.setInt(3, limit);
      rs = ps.executeQuery();
      list = new ArrayList();
      while (rs.next()) {
        Member member = new Member();
        member.setMemberId(new Integer(rs.getInt("member_id")));
        member.setGroupName(rs.getString("group_name"));
        member.setNicName(rs.getString("nic_name"));
        member.setAccessNum(new Integer(rs.getInt("entry_num")));
        member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
        list.add(member);
      }
    }
    catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
      if (con != null) {
        con.close();
      }
    }
    return list;
  }

  /**
   * 日別・週別・月別のコメントランキング
   * @param target :日別=day 週別=week 月別=month
   * @param page_offset
   * @param offset
   * @param limit
   * @return
   */
  public List getCommentRankingMember(String target, int page_offset, int offset, int limit) throws
      Exception {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    List list = null;

    // target is placed inside SQL string literals, so backslashes and quotes are escaped
    String field = target == null ? null : target.replace("\\", "\\\\").replace("'", "''");
    String sql =
        "select b.member_id,b.group_name,b.nic_name,b.member_status_id,count(a.comment_id) as comment_num "
        + "from comment_master a,membergroup_name b,entry_master c,blog_master d, "
        + "( select date_trunc('" + field + "', reading_date) as target "
        + "from blog_reader "
        + "group by date_trunc('" + field + "', reading_date) "
        + "order by date_trunc('" + field + "', reading_date) desc "
        + "offset ? limit 1 "
        + ") as data "
        + "where "
        + "a.member_id = b.member_id "
        + "and a.entry_id = c.entry_id "
        + "and c.blog_id = d.blog_id "
        + "and a.comment_status_id = 1 " // 有効フラグ
        + "and c.entry_status_id = 1 " // 有効フラグ
        + "and d.blog_status_id = 1 " // 公開フラグ
        + "and date_trunc('" + field + "', a.create_date) = data.target "
        + "group by b.member_id,b.group_name,b.nic_name,b.member_status_id "
        + "order by count(a.comment_id) desc "
        + "offset ? limit ? ";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      ps.setInt(1, page_offset);
      ps.setInt(2, offset);
      ps.setInt(3, limit);
      rs = ps.executeQuery();
      list = new ArrayList();
      while (rs.next()) {
        Member member = new Member();
        member.setMemberId(new Integer(rs.getInt("member_id")));
        member.setGroupName(rs.getString("group_name"));
        member.setNicName(rs.getString("nic_name"));
        // The access-number field carries the comment count for this ranking.
        member.setAccessNum(new Integer(rs.getInt("comment_num")));
        member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
        list.add(member);
      }
    }
    catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
      if (con != null) {
        con.close();
      }
    }
    return list;
  }

  /**
   * 週別のコメントランキング
   */
  public List getCommentRankingMemberByWeek(int page_offset, int offset, int limit) throws
      Exception {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    List list = null;

    // Same week keying as getEntryRankingMemberByWeek, applied to comment creation dates. Keep the
    // two 'WW' formats identical on both sides, or no rows will match.
    String sql =
        "select b.member_id,b.group_name,b.nic_name,b.member_status_id,count(a.comment_id) as comment_num "
        + "from comment_master a,membergroup_name b,entry_master c,blog_master d, "
        + "( select TO_CHAR(reading_date,'YYYY') as target1, TO_CHAR(reading_date,'WW') as target2 "
        + "from blog_reader "
        + "group by TO_CHAR(reading_date,'YYYY'), TO_CHAR(reading_date,'WW') "
        + "order by TO_CHAR(reading_date,'YYYY') desc, TO_CHAR(reading_date,'WW') desc "
        + "offset ? limit 1 "
        + ") data "
        + "where a.member_id = b.member_id "
        + "and a.entry_id = c.entry_id "
        + "and c.blog_id = d.blog_id "
        + "and a.comment_status_id = 1 " // 有効フラグ
        + "and c.entry_status_id = 1 " // 有効フラグ
        + "and d.blog_status_id = 1 " // 公開フラグ
        + "and TO_CHAR(a.create_date,'YYYY') = data.target1 "
        + "and TO_CHAR(a.create_date,'WW') = data.target2 "
        + "group by b.member_id,b.group_name,b.nic_name,b.member_status_id "
        + "order by count(a.comment_id) desc "
        + "offset ? limit ? ";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      ps.setInt(1, page_offset);
      ps.setInt(2, offset);
      ps.setInt(3, limit);
      rs = ps.executeQuery();
      list = new ArrayList();
      while (rs.next()) {
        Member member = new Member();
        member.setMemberId(new Integer(rs.getInt("member_id")));
        member.setGroupName(rs.getString("group_name"));
        member.setNicName(rs.getString("nic_name"));
        member.setAccessNum(new Integer(rs.getInt("comment_num")));
        member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
        list.add(member);
      }
    }
    catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
      if (con != null) {
        con.close();
      }
    }
    return list;
  }

  public List getMostPopularEntryList(int member_id, int offset, int limit)
      throws Exception {
    // DISTINCT removes duplicates that arise when both the -1 row and the caller's
    // blogmember_master row match a blog. entry_body is part of the comparison. Rows are ordered
    // only by access_num, so entries with equal counts may come back in any order between pages.
    String sql =
        "select distinct D.blog_id,D.title,D.entry_id,D.entry_title,D.entry_body,D.member_id,D.nic_name,D.access_num,D.rating_num from ( "
        + "select c.blog_id,c.title,a.entry_id,a.entry_title,a.entry_body,b.member_id,b.nic_name,a.access_num,a.rating_num "
        + "from entry_master a,member_master b,blog_master c "
        + "where a.member_id = b.member_id "
        + "and a.blog_id = c.blog_id "
        + "and a.public_flag = true "
        + "and a.entry_status_id = ? "
        + "and c.blog_status_id = ? "
        + ") D, blogmember_master E  where"
        + "   D.blog_id = E.blog_id and E.member_id in (-1,?) "
        + " and E.blogmember_status_id <> ? and E.blog_read = true "
        + "  order by D.access_num desc offset ? limit ? ";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      // The first two parameters are the fixed entry status and blog status (both 1). The third is
      // the caller. The fourth is the member status excluded from blogmember_master.
      smt.setInt(1, 1);
      smt.setInt(2, 1);
      smt.setInt(3, member_id);
      smt.setInt(4, 3);
      smt.setInt(5, offset);
      smt.setInt(6, limit);

      ret = smt.executeQuery();

      list = new ArrayList();
      while (ret.next()) {
        PopularEntry popEntry = new PopularEntry();
        popEntry.setBlogId(new Integer(ret.getInt("blog_id")));
        popEntry.setBlogTitle(new String(ret.getString("title")));
        popEntry.setEntryId(new Integer(ret.getInt("entry_id")));
        popEntry.setEntryTitle(new String(ret.getString("entry_title")));
        // D.member_id is selected but not copied into the result. The returned entries carry only
        // the nickname of the author.
        popEntry.setEntryBody(new String(ret.getString("entry_body")));
        popEntry.setNicName(new String(ret.getString("nic_name")));
        popEntry.setAccessNum(new Integer(ret.getInt("access_num")));
        popEntry.setRatingNum(new Integer(ret.getInt("rating_num")));
        list.add(popEntry);
      }
    }
    catch (Exception e) {
      log.error("BlogDao.getMostPopularEntryList : Exception ", e);
      throw e;
    }
    finally {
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
      }
      catch (Exception e) {
        log.warn("BlogDao.getMostPopularEntryList : Fail to clean up connection.", e);
        throw e;
      }
    }
    return list;
  }

	// ロギング用
	

    /**
     * ブログの管理者になりうるメンバーリストを取得する(BlogMember)
     * @param blogId
     * @return List
     * @throws Exception
     */
    public List getMemberListForChangeBlogOwner(int blogId) throws Exception {

        // ローカル変数
        String sql = "select a.member_id, a.nic_name from member_master a where  a.member_status_id = ? and a.member_id <> -1 and a.member_id not in ( select  m.member_id from  blog_master b, blogmember_master bm, member_master m where b.blog_id = bm.blog_id and bm.member_id = m.member_id and bm.member_id <> -1 and bm.blogmember_status_id = ? and b.blog_id = ? ) order by a.member_id ";
       	Connection con = null;
                    PreparedStatement smt = null;
                        ResultSet ret = null;

        List list = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Parameter 1 is the member status required of candidates and parameter 2 the
            // blogmember status of members excluded from the list; blogmember status 1 is the same
            // value used as the owner status in getBlogOwner and changeBlogOwner.
            smt.setInt(1, 2);
            smt.setInt(2, 1);
            smt.setInt(3, blogId);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                BlogMember bm = new BlogMember();
                bm.setMemberId( new Integer(ret.getInt( "member_id" )));
                // new String throws NullPointerException when nic_name is null, so a member
                // without a nickname makes the whole call fail.
                bm.setNicName( new String(ret.getString( "nic_name" )));
                list.add(bm);
            }
        } catch (Exception e) {
            log.error("BlogDao.getMemberListForChangeBlogOwner : Exception ", e);
            throw e;
        } finally {
            try {

                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getMemberListForChangeBlogOwner : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;
    }

    /**
     * ブログの管理者を変更する
     * @param blog_id
     * @param member_id
     * @throws Exception
     */
    public void changeBlogOwner(int blog_id, int member_id) throws Exception {
        // ローカル変数
        String initsql = "delete from blogmember_master where blog_id = ? and member_id = ? ";
        // blogmember_id comes from the database sequence 'blogmember_id'; regist_date and
        // create_date are set by the database clock, so only the twelve placeholders below are
        // bound, in the order of the column list.
        String sql = "insert into blogmember_master ( blogmember_id, blog_id, member_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb, blogmember_status_id, blog_read, entry_write, entry_write_admit, comment_write, comment_write_admit, regist_date, create_date ) values ( nextval('blogmember_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();

            // 一旦該当データを削除
            smt = con.prepareStatement(initsql);
            smt.setInt(1, blog_id);
            smt.setInt(2, member_id);
            smt.executeUpdate();

            // 新たに行を追加する
            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            smt.setInt(2, member_id);
            smt.setBoolean(3, true);
            smt.setBoolean(4, true);
            smt.setBoolean(5, true);
            smt.setBoolean(6, true);
            // Status 1 here is the same value the owner queries filter on with
            // blogmember_status_id = ?, so this row is what getBlogOwner will later report for the
            // blog.
            smt.setInt(7, 1);
            smt.setBoolean(8,true);
            smt.setBoolean(9,true);
            // Parameters 8 to 12 follow the column order blog_read, entry_write,
            // entry_write_admit, comment_write, comment_write_admit; swapping any two silently
            // changes the member's permissions.
            smt.setBoolean(10,false);
            smt.setBoolean(11,true);
            smt.setBoolean(12,false);
            smt.executeUpdate();
            smt.close();

        } catch (Exception e) {
            log.error("BlogDao.changeBlogOwner : Exception", e);
            throw e;
        }
    }

    /**
     * ブログの管理者のメンバーIDを取得する
     * @param blog_id
     * @return int
     * @throws Exception
     */
    public int getBlogOwner(int blog_id) throws Exception {

        // ローカル変数
        String sql = "select member_id from blogmember_master where blog_id = ? and blogmember_status_id = ? ";

        // DAO
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        int owner = 0;

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);
            smt.setInt(1, blog_id);
            smt.setInt(2, 1);

            ret = smt.executeQuery();
            // If several rows carry status 1 for the blog, the loop keeps the last one the
            // database returns, and that order is not fixed because the query has no order by.
            // With no row, 0 is returned.
            while (ret.next()) {
                owner = ret.getInt("member_id");
            }
            // Only the statement is closed; the result set and the connection are left open, and
            // on an exception nothing is closed.
            smt.close();
        } catch (Exception e) {
            log.error("BlogDao.getBlogOwner : Exception", e);
            throw e;
        }
        return owner;
    }

   /**
    * ブログ閲覧可否を取得する
    */
   public boolean getBlogRead(int blog_id, int member_id) throws Exception {
       // ローカル変数
       String sql =  "select blog_read from blogmember_master a where a.blog_id = ? and a.member_id = ? ";

       // DAO
       Connection con = null;
       PreparedStatement smt = null;
       ResultSet ret = null;

       boolean blog_read = false;

       try {
    	   con = DBUtil.getConnection();

    	   smt = con.prepareStatement(sql);
    	   smt.setInt(1, blog_id);
    	   smt.setInt(2, member_id);

    	   ret = smt.executeQuery();
    	   // With no row for the pair, false is returned; with more than one, the value from the
    	   // last row read wins.
    	   while (ret.next()) {
    		   blog_read=ret.getBoolean("blog_read");
    	   }
    	   smt.close();
       } catch (Exception e) {
           log.error("BlogDao.getBlogRead : Exception", e);
           throw e;
       }
       return blog_read;
   }


    /**
     * 指定したお気に入り操作を取得する.
     *
     * @param favoriteId
     * @return favorite
     * @throws Exception 処理中に発生した例外
     */
    public Favorite getFavoriteBlog(int favoriteId) throws Exception {
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT");
        sql.append("    fm.favorite_id,");
        sql.append("    fm.blog_id,");
        // ブログのタイトルを取得
        sql.append("    bm.title,");
        // ブログの最新エントリーを取得
        sql.append("    bm.latest_entry_id,");
        sql.append("    fm.member_id,");
        sql.append("    fm.entry_mail_pc,");
        sql.append("    fm.entry_mail_mb,");
        sql.append("    fm.comment_mail_pc,");
        sql.append("    fm.comment_mail_mb,");
        sql.append("    fm.favorite_status_id,");
        sql.append("    fm.create_date,");
        sql.append("    fm.update_date,");
        // メール配信方法の追加
        sql.append("    fm.entry_summary_mail_flag,");
        sql.append("    fm.comment_summary_mail_flag");
        sql.append(" FROM");
        sql.append("    FAVORITE_MASTER fm, ");
        sql.append("    BLOG_MASTER bm ");
        sql.append(" WHERE");
        sql.append("    fm.favorite_id = ? ");
        sql.append(" AND");
        sql.append("    fm.favorite_status_id = ? ");
        sql.append(" AND");
        sql.append("    fm.blog_id = bm.blog_id ");

        log.debug("favoriteId: " + favoriteId);
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        Favorite favorite = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql.toString());
            smt.setInt(1, favoriteId);
            smt.setInt(2, 1);
            rs = smt.executeQuery();

            // Only the first row is read; favorite_id is the filter key, so at most one row is
            // expected. Null is returned when the favorite does not exist, is not in status 1, or
            // its blog row is missing because of the inner join.
            if (rs.next()) {
                favorite = new Favorite();
                favorite.setFavoriteId(new Integer(rs.getInt("favorite_id")));
                favorite.setBlogId(new Integer(rs.getInt("blog_id")));
                favorite.setTitle(rs.getString("title"));
                favorite.setMemberId(new Integer(rs.getInt("member_id")));
                favorite.setEntryMailPc(rs.getBoolean("entry_mail_pc"));
                favorite.setEntryMailMb(rs.getBoolean("entry_mail_mb"));
                favorite.setCommentMailPc(rs.getBoolean("comment_mail_pc"));
                favorite.setCommentMailMb(rs.getBoolean("comment_mail_mb"));
                favorite.setFavoriteStatusId(new Integer(rs.getInt("favorite_status_id")));
                favorite.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                favorite.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                // メール配信方法の追加
                favorite.setEntrySummaryMailFlag(rs.getBoolean("entry_summary_mail_flag"));
                favorite.setCommentSummaryMailFlag(rs.getBoolean("comment_summary_mail_flag"));
            }
        } catch (Exception e) {
            throw e;

        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("FavoriteDao.getFavorite : Fail to clean up connection", e);
            }

        }
        return favorite;
    }

    /**
     * コメントフォローリストの取得
     * @param member_id
     * @param offset
     * @param limit
     * @return コメントのリスト(MyComment)
     * @throws Exception
     */
    public List getCommentFollowList(int member_id, int offset, int limit) throws Exception {

        // ローカル変数
        String sql = "select MYCOM.blog_id, MYCOM.title, CM.entry_id, MYCOM.entry_title, " +
                "CM.comment_id, CM.comment, CM.member_id, CM.writer_name, MEMBER.group_name, " +
                "MEMBER.member_status_id, MAX(CM.regist_date) as regist_date from ( select " +
                "C.blog_id, C.title, C.entry_id, C.entry_title, C.comment_id, C.comment, C.disp_num, " +
                "C.member_id, C.member_status_id from ( select BLOG.blog_id, BLOG.title, A.entry_id, " +
                "A.entry_title, B.member_id, B.writer_name, MEMBER.member_status_id, B.comment, " +
                "B.comment_id, B.disp_num, B.regist_date from entry_master A, comment_master B, " +
                "blog_master BLOG, member_master MEMBER where A.entry_id = B.entry_id and A.blog_id = " +
                "BLOG.blog_id and BLOG.blog_status_id = 1 and BLOG.public_status_id = 1 and A.entry_status_id = 1 and " +
                "(A.public_flag = true or A.member_id = ?) and B.member_id = ? " +
                "and B.comment_status_id = 1 and B.member_id = MEMBER.member_id ) C, " +
                "blogmember_master D where C.blog_id = " +
                "D.blog_id and D.member_id in (-1,?) and D.blogmember_status_id <> 3 and D.blog_read = true ) MYCOM, " +
                "comment_master CM, membergroup_name MEMBER where " +
                "MYCOM.entry_id = CM.entry_id and CM.member_id = MEMBER.member_id and " +
                "MYCOM.disp_num < CM.disp_num and CM.comment_status_id = 1 and CM.member_id <> ? group by MYCOM.blog_id," +
                "MYCOM.title,CM.entry_id,MYCOM.entry_title,CM.comment_id,CM.comment,CM.member_id,CM.writer_name," +
                "MEMBER.group_name,MEMBER.member_status_id order by comment_id desc offset ? limit ?";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        MyComment commentMaster =null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, member_id);
            smt.setInt(2, member_id);
            smt.setInt(3, member_id);
            smt.setInt(4, member_id);
            // offset is bound before limit because the SQL writes offset ? limit ?; for example
            // offset 20, limit 10 returns rows 21 to 30 in descending comment_id order.
            smt.setInt(5, offset);
            smt.setInt(6, limit);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                commentMaster = new MyComment();
                commentMaster.setBlogId(new Integer(ret.getInt("blog_id")));
                // new String throws NullPointerException when the blog title is null, so one blog
                // without a title aborts the whole list.
                commentMaster.setBlogTitle(new String(ret.getString("title")));
                commentMaster.setEntryId(new Integer(ret.getInt("entry_id")));
                commentMaster.setEntryTitle(ret.getString("entry_title"));
                commentMaster.setCommentId(new Integer(ret.getInt("comment_id")));
                commentMaster.setComment(ret.getString("comment"));
                commentMaster.setMemberId(new Integer(ret.getInt("member_id")));
                commentMaster.setGroupName(ret.getString("group_name"));
                commentMaster.setMemberName(ret.getString("writer_name"));
                commentMaster.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                commentMaster.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                list.add(commentMaster);
            }
        } catch (Exception e) {
            log.error("BlogDao.getCommentFollowList : Exception ", e);
            throw e;

        } finally {
            try {
                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getCommentFollowList : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }

    /**
     * ポータル用の最新コメント情報
     * @param offset
     * @param limit
     * @return コメントのリスト(MyComment)
     */
    public List getNewCommentRSSListForPortal(int offset, int limit) throws Exception {

        // ローカル変数
        // サブ処理補足
        // 1.公開状態であるコメント
        // 2.ブログを閲覧できる
        String sql = "select AA.blog_id, AA.title, AA.entry_id, AA.entry_title, AA.member_id, "+
            "AA.group_name, AA.writer_name, AA.member_status_id, AA.comment_id, AA.comment, "+
            "AA.regist_date, BM.blog_read from "+
            "\t( select distinct C.blog_id, C.title, C.entry_id, C.entry_title, "+
            "C.member_id, C.group_name, C.writer_name, C.member_status_id, C.comment_id, C.comment, "+
            "C.regist_date from ( select BLOG.blog_id, BLOG.title, A.entry_id, A.entry_title, "+
            "B.member_id, MEMBER.group_name, B.writer_name, MEMBER.member_status_id, "+
            "B.comment_id, B.comment, B.disp_num, B.regist_date from entry_master A, "+
            "comment_master B, blog_master BLOG, membergroup_name MEMBER where "+
            "A.entry_id = B.entry_id and A.blog_id = BLOG.blog_id and BLOG.blog_status_id = 1 "+
            "and BLOG.public_status_id = 1 and A.entry_status_id = 1 and A.public_flag = true "+
            "and B.comment_status_id = 1 and B.member_id = MEMBER.member_id ) C, "+
            "blogmember_master D where C.blog_id = D.blog_id and D.blogmember_status_id <> "+
            "3 and D.blog_read = true ) AA, blogmember_master BM where AA.blog_id = BM.blog_id and "+
            "BM.member_id = -1 order by AA.regist_date desc offset ? limit ? ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // As in getCommentFollowList, offset comes first and limit second; results are ordered
            // newest regist_date first.
            smt.setInt(1, offset);
            smt.setInt(2, limit);

            ret = smt.executeQuery();

            list = new ArrayList();
            while (ret.next()) {
                MyComment myComment = new MyComment();
                myComment.setBlogId(new Integer(ret.getInt("blog_id")));
                myComment.setBlogTitle(new String(ret.getString("title")));
                myComment.setEntryId(new Integer(ret.getInt("entry_id")));
                myComment.setEntryTitle(new String(ret.getString("entry_title")));
                myComment.setMemberId(new Integer(ret.getInt("member_id")));
                myComment.setGroupName(ret.getString("group_name"));
                myComment.setMemberName(new String(ret.getString("writer_name")));
                myComment.setCommentId(new Integer(ret.getInt("comment_id")));
                myComment.setComment(new String(ret.getString("comment")));
                myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                myComment.setBlogRead(ret.getBoolean("blog_read"));
                list.add(myComment);
            }
        } catch (Exception e) {
            log.error("BlogDao.getNewCommentRSSListForPortal : Exception ", e);
            throw e;

        } finally {
            try {
                if (ret != null) { ret.close(); }
                if (smt != null) { smt.close(); }
                if (con != null) { con.close(); }
            } catch (Exception e) {
                log.warn("BlogDao.getNewCommentRSSListForPortal : Fail to clean up connection.", e);
                throw e;
            }
        }
        return list;
    }



	/*
	 * Add Rating
	 *
	 */
	public void addRating( int entry_id, int member_id )
	throws Exception
	{
		final String sql = "insert into rating_master ( rating_master_id, entry_id, member_id, rating_date ) values ( ?, ?, ?, current_timestamp )";
		Connection con = null;
		PreparedStatement smt = null;
		int ratingId = 0;

		try {
			// The id is drawn from the rating_master_id sequence before any connection is opened
			// here; a failed insert leaves that id consumed.
			ratingId = getNextRatingId();
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt( 1, ratingId );
			smt.setInt( 2, entry_id );
			smt.setInt( 3, member_id );

			int cnt = smt.executeUpdate();

			// An insert that reports zero rows is treated as a failure, so the rating_num
			// increment below is skipped.
			if (cnt <= 0) {
				throw new Exception();
			}

			// Closing here and again in finally is harmless because the finally block nulls the
			// reference only after its own close; a second close on a statement has no effect
			// under JDBC.
			smt.close();
		}
		catch ( Exception e ) {
			log.error( "BlogDao.addRating : Exception", e );
			throw e;
		}
		finally {
			// A cleanup failure on the insert is logged only, so the method still goes on to
			// increment rating_num.
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.error("BlogDao.addRating : Fail to clean up connection.", e);
			}
		}

		// Increments the rating_num of the entry_master table.
		final String ratingsql = "update entry_master set rating_num = rating_num + 1, update_date = current_timestamp where entry_id = ?";
		Connection ratingcon = null;
		PreparedStatement ratingsmt = null;

		try {
			ratingcon = DBUtil.getConnection();
			ratingsmt = ratingcon.prepareStatement(ratingsql);
			ratingsmt.setInt( 1, entry_id );

			ratingsmt.executeUpdate();
		}
		catch ( Exception e ) {
			log.error( "BlogDao.addRating : Exception ", e );
			throw e;
		}
		finally {
			// Unlike the insert step, a cleanup failure here is rethrown and reaches the caller
			// even though the update itself succeeded.
			try {
				if (ratingsmt != null) { ratingsmt.close(); ratingsmt = null; }
				if (ratingcon != null) { ratingcon.close(); ratingcon = null; }
			}
			catch ( Exception e ) {
				log.error("BlogDao.addRating : Fail to clean up connection.", e);
				throw e;
			}
		}
	}


	/*
	 * Get Rating Count
	 *
	 */
	public int getRatingCount( int entryId )
	throws Exception
	{
		// Reads the denormalised rating_num counter kept by addRating rather than counting
		// rating_master rows.
		final String sql =
			"select rating_num as count from entry_master where entry_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, entryId );

			ret = smt.executeQuery();
			// Returns 0 when no entry matches entryId; if several rows matched, the last one read
			// wins.
			int count = 0;

			while ( ret.next() )
			{
				count = ret.getInt("count");
			}

			return count;
		}
		catch ( Exception e ) {
			log.error( "BlogDao.getRatingCount : Exception ", e );
			throw e;
		}
		finally {
			// An exception thrown from this finally block replaces any value or exception from the
			// try block.
			try {
				if (ret != null) { ret.close(); ret = null; }
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.getRatingCount : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/*
	 * Get New Comment List
	 *
	 */
	public List getNewCommentRSSList( int blog_id, int offset, int limit )
	throws Exception
	{
		// Lists comments with status below 2 on public entries with entry_status_id 1, newest
		// regist_date first. The join to blogmember_master on member_id -1 supplies blog_read for
		// that row; a blog with no such row returns nothing. For example, offset 20 and limit 10
		// return the 21st to 30th newest comments.
		final String sql =
			"select AA.comment_id, AA.entry_id, AA.blog_id, AA.entry_title, AA.writer_name, AA.comment," +
				" AA.disp_num, AA.res_comment_id, AA.comment_status_id, AA.regist_date, AA.create_date," +
				" AA.update_date, BM.blog_read from" +
				" ( select t1.comment_id, t1.entry_id, t3.blog_id, t2.entry_title, t1.writer_name, t1.comment," +
					" t1.disp_num, t1.res_comment_id, t1.comment_status_id, t1.regist_date, t1.create_date," +
					" t1.update_date from comment_master t1, entry_master t2, blog_master t3 where t3.blog_id = ?" +
					" and t1.comment_status_id < 2 and t2.entry_status_id = 1 and t2.public_flag = true" +
					" and t1.entry_id = t2.entry_id and t2.blog_id = t3.blog_id ) AA, blogmember_master BM" +
					" where AA.blog_id = BM.blog_id and BM.member_id = -1" +
					" order by AA.regist_date desc offset ? limit ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		Comment comment = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, blog_id );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit );
			ret = smt.executeQuery();

			// A query with no matching rows yields an empty list, never null.
			list = new ArrayList();
			while ( ret.next() )
			{
				comment = new Comment();

				// getInt returns 0 for a SQL NULL, so a comment with no res_comment_id is reported
				// as 0.
				comment.setCommentId( new Integer( ret.getInt("comment_id") ) );
				comment.setEntryId( new Integer( ret.getInt("entry_id") ) );
				comment.setEntryTitle( ret.getString("entry_title") );
				comment.setWriterName( ret.getString("writer_name") );
				comment.setComment( ret.getString("comment") );
				comment.setDispNum( new Integer( ret.getInt("disp_num") ) );
				comment.setResCommentId( new Integer( ret.getInt("res_comment_id") ) );
				comment.setCommentStatusId( new Integer( ret.getInt("comment_status_id") ) );
				comment.setRegistDate( DBUtil.getDate( ret.getTimestamp("regist_date") ) );
				comment.setCreateDate( DBUtil.getDate( ret.getTimestamp("create_date") ) );
				comment.setUpdateDate( DBUtil.getDate( ret.getTimestamp("update_date") ) );
				comment.setBlogRead( ret.getBoolean("blog_read") );

				list.add(comment);
			}

			return list;
		}
		catch ( Exception e ) {
			log.error( "BlogDao.getNewCommentRSSList : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) { ret.close(); ret = null; }
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.getNewCommentRSSList : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/*
	 * Update CommentMaster Appending Flag
	 *
	 */
	public void updateCommentAppendingFlag( Comment commentMaster )
	throws Exception
	{
		final String sql =
			"update comment_master set appending_flag = ?, update_date = current_timestamp" +
				" where comment_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			// Unboxes the flag and id, so a null in either throws before the update runs. No
			// matching comment_id is not treated as an error.
			smt.setBoolean( 1, commentMaster.getAppendingFlag() );
			smt.setInt( 2, commentMaster.getCommentId() );
			smt.executeUpdate();

			smt.close();
		}
		catch ( Exception e ) {
			log.error( "BlogDao.updateCommentAppendingFlag : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.updateCommentAppendingFlag : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/*
	 * getNextRatingId
	 *
	 */
	public int getNextRatingId()
	throws Exception
	{
		// getNextVal is expected to return the next value of the named sequence; -1 is only the
		// initial value and is always overwritten.
		int result = -1;

		result = getNextVal("rating_master_id");

		return result;
	}

	/************
	 * Event
	 ************/
	/*
	 * getNextEventId
	 *
	 */
	public int getNextEventId()
	throws Exception
	{
		int result = -1;

		result = getNextVal("event_id");

		return result;
	}
	/*
	 * addEvent
	 *
	 */
	public void addEvent(Event event)
	throws Exception {
		String sql = "insert into event_master ( event_id, event_title, event_schedule, event_body, event_status_id, entry_id, create_date ) values ( ?, ?, ?, ?, ?, ?, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;

		ResultSet ret = null;

		try{

			// A caller-supplied id is kept; only a null id is replaced from the event_id sequence,
			// and the new id is written back into the event so the caller can read it.
			if (event.getEventId() == null) {
				event.setEventId(new Integer(getNextEventId()));
			}

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, event.getEventId().intValue() );
			smt.setString( 2, event.getEventTitle() );
			smt.setString( 3, event.getEventSchedule() );
			smt.setString( 4, event.getEventBody() );
			// New events are always stored with event_status_id 1, whatever status the event
			// object carries.
			smt.setInt( 5, 1 );
			// getEntryId is unboxed, so a null entry id throws before the insert.
			smt.setInt( 6, event.getEntryId() );

			smt.executeUpdate();

		}catch( Exception e){
			log.error( "BlogDao.addEvent : Exception ", e );
			throw e;
		}finally{
			try {
				if (ret != null) { ret.close(); ret = null; }
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.addEvent : Fail to clean up connection.", e);
			}
		}
	}
	/*
	 * updateEvent
	 *
	 */
	public void updateEvent(Event event)
	throws Exception {
		// Only events still in status 1 are changed; for any other status the update silently
		// affects no rows.
		final String sql = "update event_master set event_title = ?, event_schedule = ?, event_body = ?, event_status_id = ?, entry_id = ?, update_date = current_timestamp where event_id = ? and event_status_id = 1 ";

		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setString( 1, event.getEventTitle() );
			smt.setString( 2, event.getEventSchedule() );
			smt.setString( 3, event.getEventBody() );
			smt.setInt( 4, event.getEventStatusId() );
			smt.setInt( 5, event.getEntryId() );
			smt.setInt( 6, event.getEventId() );

			smt.executeUpdate();

		}catch( Exception e){
			log.error( "BlogDao.updateEvent : Exception ", e );
			throw e;
		}finally{
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.updateEvent : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/************
	 * EventDate
	 ************/
	/*
	 * getNextEventDateId
	 *
	 */
	public int getNextEventDateId()
	throws Exception
	{
		int result = -1;

		result = getNextVal("event_date_id");

		return result;
	}
	/*
	 * addEventDate
	 *
	 */
	public void addEventDate(EventDate eventdate)
	throws Exception {
		String sql = "insert into event_date_master ( event_date_id, event_date_title, event_date_status_id, event_id, create_date ) values ( ?, ?, ?, ?, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;

		ResultSet ret = null;

		try{

			// Same id rule as addEvent: a null id is filled from the event_date_id sequence and
			// set on the object.
			if (eventdate.getEventDateId() == null) {
				eventdate.setEventDateId(new Integer(getNextEventDateId()));
			}

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, eventdate.getEventDateId().intValue() );
			smt.setString( 2, eventdate.getEventDateTitle() );
			smt.setInt( 3, eventdate.getEventDateStatusId() );
			smt.setInt( 4, eventdate.getEventId() );

			smt.executeUpdate();

		}catch( Exception e){
			log.error( "BlogDao.addEventDate : Exception ", e );
			throw e;
		}finally{
			try {
				if (ret != null) { ret.close(); ret = null; }
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.addEventDate : Fail to clean up connection.", e);
			}
		}
	}

	/*
	 * updateEventDate
	 *
	 */
	public void updateEventDate(EventDate eventdate)
	throws Exception {
		// Matches only rows with event_date_status_id 1, so a date already moved to another status
		// cannot be edited or restored here.
		final String sql = "update event_date_master set event_date_title = ?, event_date_status_id = ?, event_id = ?, update_date = current_timestamp where event_date_id = ? and event_date_status_id = 1 ";

		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setString( 1, eventdate.getEventDateTitle() );
			smt.setInt( 2, eventdate.getEventDateStatusId() );
			smt.setInt( 3, eventdate.getEventId() );
			smt.setInt( 4, eventdate.getEventDateId() );

			smt.executeUpdate();

		} catch( Exception e) {
			log.error( "BlogDao.updateEventDate : Exception ", e );
			throw e;
		} finally {
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.updateEventDate : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/************
	 * EventMember
	 ************/
	/*
	 * getNextEventMemberId
	 *
	 */
	public int getNextEventMemberId()
	throws Exception
	{
		int result = -1;

		result = getNextVal("event_member_id");

		return result;
	}
	/*
	 * addEventMember
	 *
	 */
	public void addEventMember(EventMember eventmember)
	throws Exception {
		String sql = "insert into event_member_master ( event_member_id, event_member_title, event_member_status_id, event_id, event_date_id, member_id, status, create_date ) values ( ?, ?, ?, ?, ?, ?, ?, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;

		ResultSet ret = null;

		try{

			// Same id rule as addEvent: a null id is filled from the event_member_id sequence and
			// set on the object.
			if (eventmember.getEventMemberId() == null) {
				eventmember.setEventMemberId(new Integer(getNextEventMemberId()));
			}

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, eventmember.getEventMemberId().intValue() );
			smt.setString( 2, eventmember.getEventMemberTitle() );
			smt.setInt( 3, eventmember.getEventMemberStatusId() );
			smt.setInt( 4, eventmember.getEventId() );
			// Every integer field is unboxed, so a null event date id, member id or status throws
			// before the insert.
			smt.setInt( 5, eventmember.getEventDateId() );
			smt.setInt( 6, eventmember.getMemberId() );
			smt.setInt( 7, eventmember.getStatus() );

			smt.executeUpdate();

		}catch( Exception e){
			log.error( "BlogDao.addEventMember : Exception ", e );
			throw e;
		}finally{
			try {
				if (ret != null) { ret.close(); ret = null; }
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.addEventMember : Fail to clean up connection.", e);
			}
		}
	}

	/*
	 * updateEventMember
	 *
	 */
	public void updateEventMember(EventMember eventmember)
	throws Exception {
		// Unlike updateEvent and updateEventDate, this update has no status condition and changes
		// the row whatever its event_member_status_id.
		final String sql = "update event_member_master set event_member_title = ?, event_member_status_id = ?, event_id = ?, event_date_id = ?, member_id = ?, status = ?, update_date = current_timestamp where event_member_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setString( 1, eventmember.getEventMemberTitle() );
			smt.setInt( 2, eventmember.getEventMemberStatusId() );
			smt.setInt( 3, eventmember.getEventId() );
			smt.setInt( 4, eventmember.getEventDateId() );
			smt.setInt( 5, eventmember.getMemberId() );
			smt.setInt( 6, eventmember.getStatus() );
			smt.setInt( 7, eventmember.getEventMemberId() );

			smt.executeUpdate();

		} catch( Exception e) {
			log.error( "BlogDao.updateEventMember : Exception ", e );
			throw e;
		} finally {
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.updateEventMember : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * Sets the attendance status for one member on one event date, only where
	 * event_member_status_id is 1; a member with no active row is left unchanged and no error is
	 * raised.
	 */
	public void updateEventMemberStatus(int memberId, int eventdateId, int status)
	throws Exception {
		final String sql = "update event_member_master set status = ?, update_date = current_timestamp where event_date_id = ? and member_id = ? and event_member_status_id = 1 ";

		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt( 1, status );
			smt.setInt( 2, eventdateId );
			smt.setInt( 3, memberId );

			smt.executeUpdate();

		} catch( Exception e) {
			log.error( "BlogDao.updateEventMemberStatus : Exception ", e );
			throw e;
		} finally {
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				log.warn("BlogDao.updateEventMemberStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * Sets event_member_status_id, not the status column, for every member row of the event
	 * regardless of their current state.
	 */
	public void updateEventMemberStatusByEventId(int eventId, int status)
	throws Exception {
		final String sql = "update event_member_master set event_member_status_id = ?, update_date = current_timestamp where event_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setInt( 1, status );
			smt.setInt( 2, eventId );

			smt.executeUpdate();

		} catch( Exception e) {
			log.error( "BlogDao.updateEventMemberStatusByEventId : Exception ", e );
			throw e;
		} finally {
			try {
				if (smt != null) { smt.close(); smt = null; }
				if (con != null) { con.close(); con = null; }
			}
			catch ( Exception e ) {
				// Rethrowing here means a failure to close resources is reported to the caller
				// even when the update succeeded.
				log.warn("BlogDao.updateEventMemberStatusByEventId : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/** ロガー&#12290; */


	/*** イベント日時を指定してイベントメンバーステータスを更新&#12290;
	 * @param eventdateId イベント日時ID
	 * @param status イベントメンバーステータス
	 * @throws Exception
	 */
	public void updateEventMemberStatusByDate(int eventdateId, int status) throws Exception
	{
		// Each fragment ends in a space because the pieces are joined with no separator.
		StringBuffer sql = new StringBuffer();

		sql.append("update event_member_master ");
		sql.append("set event_member_status_id = ?, ");
		sql.append("update_date = ");
		sql.append("current_timestamp ");
		sql.append("where event_date_id = ? ");

		Connection con = null;
		PreparedStatement smt = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());
			smt.setInt(1, status);
			smt.setInt(2, eventdateId);
			// Every member row of the given event date gets the new status; no member is singled
			// out.
			smt.executeUpdate();
		}
		catch(Exception e)
		{
			log.error("BlogDao.updateEventMemberStatusByDate : Exception ", e);
			throw e;
		}
		finally
		{
			// A failure while closing is rethrown, and it takes the place of any exception already
			// leaving the try block.
			try
			{
				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.updateEventMemberStatusByDate : Fail to clean up connection.", e);
				throw e;
			}
		}
	}


	/** EventDateを更新&#12290;
	 * @throws Exception
	 */
	public void updateEventDate(int entryId, Map eventDateIdMap,Map eventDateTitleMap) throws Exception{

		StringBuffer sql = new StringBuffer();

		sql.append("update event_date_master ");
		sql.append("set event_date_title = ?, ");
		sql.append("update_date = current_timestamp ");
		sql.append("WHERE event_date_id = ? ");

		Connection con = null;
		PreparedStatement smt = null;

		String encEventDateId   =  null;
		int EventDateId         = 0;
		String EventDateTitle = null;

		try{
			con   = DBUtil.getConnection();
			smt   = con.prepareStatement(sql.toString());

			//batch処理によるSQL文の一括処理
			for (int i = 0; i < eventDateIdMap.size(); i++){
				//エンコードされたEventDateIdをデコードする
				encEventDateId   = (String)eventDateIdMap.get(""+i);
				// The title map is keyed by the decoded id as a string. For example, if index "0"
				// decodes to 15, its title is read from key "15".
				EventDateId      = Encoder.decode(encEventDateId);
				EventDateTitle  = (String)eventDateTitleMap.get(""+EventDateId);

				smt.setString(1,EventDateTitle);
				smt.setInt(2, EventDateId);
				smt.addBatch();
			}

			// All title updates are sent in one batch on a single statement.
			smt.executeBatch();
		}
		catch(Exception e){
			throw e;
		}
		finally{
			// Unlike the other methods, a failure while closing is only logged here and not
			// rethrown.
			try{
				if(smt != null){
					smt.close();
				}
				if(con != null){
					con.close();
				}
			}catch(Exception e){
				log.warn("BlogDao.updateEventDate : Fail to clean up connection.", e);
			}
		}
	}



	/*** イベントを削除&#12290;
	 * @param entry_id エントリーID
	 * @throws Exception
	 */
	public void deleteEvent(int entry_id) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("update event_master ");
		// Status 2 is the same value that deleteEventDate and deleteEventMember write to their own
		// tables.
		sql.append("set event_status_id = 2, ");
		sql.append("update_date = ");
		sql.append("current_timestamp ");
		sql.append("where entry_id = ?");

		Connection con = null;
		PreparedStatement smt = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());
			smt.setInt(1, entry_id);
			smt.executeUpdate();
		}
		catch(Exception e)
		{
			log.error("BlogDao.deleteEvent : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.deleteEvent : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/*** イベントステータスを指定してイベント日時を削除(無効化)&#12290;
	 * @param entry_id エントリーID
	 * @throws Exception
	 */
	public void deleteEventDate(int entry_id) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("update event_date_master ");
		sql.append("set event_date_status_id = 2, ");
		sql.append("update_date = ");
		sql.append("current_timestamp ");
		sql.append("where event_id in ");
		// Only events still at status 1 are matched. This must run before deleteEvent sets them to
		// 2, or the subquery finds nothing and no dates change.
		sql.append("(select event_id from event_master where entry_id = ? and event_status_id = 1 ) ");

		Connection con = null;
		PreparedStatement smt = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());
			smt.setInt(1, entry_id);
			smt.executeUpdate();
		}
		catch(Exception e)
		{
			log.error("BlogDao.deleteEventDate : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.deleteEventDate : Fail to clean up connection.", e);
				throw e;
			}
		}
	}



	/*** イベントステータスを指定してイベントメンバーを削除(無効化)&#12290;
	 * @param entry_id エントリーID
	 * @throws Exception
	 */
	public void deleteEventMember(int entry_id) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("update event_member_master ");
		sql.append("set event_member_status_id = 2, ");
		sql.append("update_date = ");
		sql.append("current_timestamp ");
		sql.append("where event_id in ");
		// Only events still at status 1 are matched. This must run before deleteEvent sets them to
		// 2, or no members are changed.
		sql.append("(select event_id from event_master where entry_id = ? and event_status_id = 1 ) ");

		Connection con = null;
		PreparedStatement smt = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());
			smt.setInt(1, entry_id);
			smt.executeUpdate();
		}
		catch(Exception e)
		{
			log.error("BlogDao.deleteEventMember : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.deleteEventMember : Fail to clean up connection.", e);
				throw e;
			}
		}
	}


	/** イベント編集フラグをfalseにする(初期値)&#12290;
	 * @param entry_id エントリーID
	 * @throws Exception
	 */
	public void updateEventEditFlag(int entry_id) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("update entry_master ");
		// Only the flag and update_date change; a missing entry_id updates no rows and raises no
		// error.
		sql.append("set entry_eventedit_flag = false, ");
		sql.append("update_date = ");
		sql.append("current_timestamp ");
		sql.append("where entry_id = ? ");

		Connection con = null;
		PreparedStatement smt = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());
			smt.setInt(1, entry_id);
			smt.executeUpdate();
		}
		catch(Exception e)
		{
			log.error("BlogDao.updateEventEditFlag : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.updateEventEditFlag : Fail to clean up connection.", e);
				throw e;
			}
		}
	}




	/*** 「足あと」の一覧を取得する
	 * 自分のエントリーを自分以外のメンバーが閲覧した履歴を、最新順に返す
	 * blog_reader.add_commentがnullのものだけを対象とする
	 *
	 * @param member_id メンバーID(myMemberId)
	 * @param offset 表示開始位置
	 * @param limit 1ページに表示させる数
	 * @return リスト
	 * @throws Exception
	 */
	public List getReaderList(int member_id, int offset, int limit) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("select ");
		sql.append(  "b.blog_id, b.title, ");
		sql.append(  "b.entry_id, b.entry_title, ");
		sql.append(  "b.member_id, b.group_name, b.nic_name, b.member_status_id, ");
		sql.append(  "b.comment, b.reading_date_org ");
		sql.append("from ");
		sql.append(  "( select a.blog_id, a.title, ");
		sql.append(      "a.entry_id, a.entry_title, ");
		sql.append(      "a.member_id, a.group_name, a.nic_name, a.member_status_id, ");
		// comment is always null here because only reads with no add_comment are selected.
		sql.append(      "null as comment, max(a.reading_date_org) as reading_date_org ");  //グループで日付を丸めているのでmax日付とあわないのでorg日付をとる
		sql.append(    "from ( select t1.blog_id, t3.title, ");
		sql.append(             "t2.entry_id, t2.entry_title, ");
		sql.append(             "t1.member_id, t4.group_name, t4.nic_name, t4.member_status_id, ");
		// Truncating to the day groups repeat reads of the same entry by the same member on the
		// same day into one row. The untruncated time is kept so the latest read of that day can
		// be shown and sorted. For example, reads at 09:10 and 18:40 on one day become a single
		// row dated 18:40.
		sql.append(             "date_trunc('day',t1.reading_date) as reading_date, t1.reading_date as reading_date_org ");
		sql.append(           "from blog_reader t1, entry_master t2, blog_master t3, membergroup_name t4 ");
		sql.append(           "where t2.member_id = ? ");
		sql.append(           "and t2.entry_status_id = 1 ");
		sql.append(           "and t3.blog_status_id = 1 ");
		sql.append(           "and t2.public_flag = true ");
		sql.append(           "and t1.blogreader_accept_flag = true ");
		sql.append(           "and t1.entry_flag = true ");
		sql.append(           "and t1.entry_id = t2.entry_id ");
		sql.append(           "and t1.member_id = t4.member_id ");
		sql.append(           "and t1.member_id <> ? "); //自分は除く
		sql.append(           "and t1.add_comment is null ");
		sql.append(           "and t2.blog_id = t3.blog_id ");
		sql.append(         ") a, blogmember_master t5 ");
		// A blog matches if its membership row has member_id -1 or the owner's own id, is not
		// status 3, and allows reading.
		sql.append(     "where a.blog_id = t5.blog_id and t5.member_id in (-1,?) and t5.blogmember_status_id <> 3 and t5.blog_read = true ");
		sql.append(     "group by a.blog_id,a.title,a.entry_id,a.entry_title,a.member_id,a.group_name,a.nic_name,a.member_status_id,a.reading_date ");
		sql.append(   ") b order by b.reading_date_org desc ");

		// PostgreSQL accepts offset before limit. Offset counts rows after the day grouping, not
		// raw reads.
		sql.append("offset ? ");
		sql.append("limit ? ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;
		BlogReader blogReader = null;

		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql.toString());

			// The parameters are bound in SQL order. The first is the entry owner, the second
			// excludes the owner's own reads, and the third is the owner's membership check. All
			// three take the same id.
			smt.setInt(1, member_id); //自分ははいる
			smt.setInt(2, member_id); //自分を除く
			smt.setInt(3, member_id); //自分ははいる
			smt.setInt(4, offset);
			smt.setInt(5, limit);

			ret = smt.executeQuery();

			list = new ArrayList();

			while (ret.next())
			{
				blogReader = new BlogReader();

				// getInt yields 0 for a SQL NULL, so a missing id becomes 0 rather than null.
				blogReader.setBlogId(new Integer(ret.getInt("blog_id")));
				blogReader.setBlogTitle(ret.getString("title"));
				blogReader.setEntryId(new Integer(ret.getInt("entry_id")));
				blogReader.setEntryTitle(ret.getString("entry_title"));
				blogReader.setMemberId(new Integer(ret.getInt("member_id")));
				blogReader.setGroupName(ret.getString("group_name"));
				blogReader.setNicName(ret.getString("nic_name"));
				blogReader.setComment(ret.getString("comment"));
				// This is the latest original read time within the day group, not the truncated
				// day.
				blogReader.setReadingDate(DBUtil.getDate(ret.getTimestamp("reading_date_org")));
				blogReader.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				list.add(blogReader);
			}
		}
		catch(Exception e)
		{
			log.error("BlogDao.getReaderList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(ret != null)
				{
					ret.close();
				}

				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.getReaderList : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}



	/*** お気に入りブログのエントリーに付いた最新のコメント一覧を取得
	 * 投稿日時の新しい順に返す
	 *
	 * @param memberId メンバーID
	 * @param offset 表示開始位置
	 * @param limit 1ページに表示させる数
	 * @return リスト
	 * @throws Exception
	 */
	public List getNewCommentListForMyEntry(int memberId, int offset, int limit) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		// distinct drops duplicate rows, which can appear when the same blog has several matching
		// membership rows.
		sql.append("select distinct ");
		sql.append(  "A.blog_id, A.title, A.entry_id, A.entry_title, ");
		sql.append(  "CM.member_id, MEMBER.group_name, CM.writer_name, MEMBER.member_status_id, ");
		// Comments are listed from entries in blogs the member has marked as favorites, not only
		// from the member's own entries.
		sql.append(  "CM.comment_id, CM.comment, CM.regist_date ");
		sql.append("from ");
		sql.append(  "( select distinct FAV_ENTRY.blog_id, FAV_ENTRY.title, FAV_ENTRY.entry_id, ");
		sql.append(      "FAV_ENTRY.entry_title, FAV_ENTRY.entry_body, FAV_ENTRY.access_num, FAV_ENTRY.rating_num, ");
		sql.append(      "FAV_ENTRY.disp_date, FAV_ENTRY.member_id, FAV_ENTRY.nic_name, MEMBER.group_name, MEMBER.member_status_id ");
		sql.append(    "from ");
		sql.append(    "( select C.blog_id, C.title, C.entry_id, C.entry_title, C.entry_body, ");
		sql.append(        "C.access_num, C.rating_num, C.disp_date, C.member_id, C.nic_name, C.member_status_id ");
		sql.append(      "from ");
		sql.append(      "( select BLOG.blog_id, BLOG.title, A.entry_id, A.entry_title, ");
		sql.append(          "A.entry_body, A.access_num, A.rating_num, A.disp_date, A.member_id, ");
		sql.append(          "MEMBER.nic_name, MEMBER.member_status_id ");
		sql.append(        "from entry_master A, favorite_master B, ");
		sql.append(          "blog_master BLOG, member_master MEMBER ");
		sql.append(        "where A.blog_id = BLOG.blog_id ");
		sql.append(        "and BLOG.blog_status_id = 1 ");
		sql.append(        "and BLOG.public_status_id = 1 ");
		sql.append(        "and A.entry_status_id = 1 ");
		sql.append(        "and A.public_flag = true ");
		sql.append(        "and A.member_id = MEMBER.member_id ");
		sql.append(        "and A.blog_id = B.blog_id ");
		sql.append(        "and B.favorite_status_id = 1 ");
		sql.append(        "and B.member_id = ? ");
		sql.append(      ") C, blogmember_master D ");
		// The second placeholder repeats memberId for the membership check, with -1 also accepted
		// as an open membership row.
		sql.append(   "where C.blog_id = D.blog_id and D.member_id in (-1,?) and D.blogmember_status_id <> 3 and D.blog_read = true ");
		sql.append(  ") FAV_ENTRY, membergroup_name MEMBER ");
		sql.append("where FAV_ENTRY.member_id = MEMBER.member_id ");
		sql.append(") as A , comment_master as CM, membergroup_name MEMBER ");
		// Only comments at status 1 are returned, newest registration first.
		sql.append("where A.entry_id = CM.entry_id and CM.member_id = MEMBER.member_id and CM.comment_status_id = 1 order by CM.regist_date desc ");

		sql.append("offset ? ");
		sql.append("limit ? ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;

		try
		{
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql.toString());

			// Both the favorite owner and the membership check use the same memberId.
			smt.setInt(1, memberId);
			smt.setInt(2, memberId);
			smt.setInt(3, offset);
			smt.setInt(4, limit);

			ret = smt.executeQuery();

			list = new ArrayList();

			while (ret.next())
			{
				MyComment myComment = new MyComment();
				myComment.setBlogId(new Integer(ret.getInt("blog_id")));
				// Wrapping in new String requires title, entry_title, writer_name and comment to
				// be non-null. A null value throws NullPointerException and fails the whole call.
				myComment.setBlogTitle(new String(ret.getString("title")));
				myComment.setEntryId(new Integer(ret.getInt("entry_id")));
				myComment.setEntryTitle(new String(ret.getString("entry_title")));
				myComment.setMemberId(new Integer(ret.getInt("member_id")));
				myComment.setGroupName(ret.getString("group_name"));
				myComment.setMemberName(new String(ret.getString("writer_name")));
				myComment.setCommentId(new Integer(ret.getInt("comment_id")));
				myComment.setComment(new String(ret.getString("comment")));
				myComment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
				myComment.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				list.add(myComment);
			}
		}
		catch(Exception e)
		{
			log.error("BlogDao.getNewCommentListForMyEntry : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(ret != null)
				{
					ret.close();
				}
				if(smt != null)
				{
					smt.close();
				}
				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.getNewCommentListForMyEntry : Fail to clean up connection.", e);
				throw e;
			}
		}

		return list;
	}



	/*** 人気のエントリを取得
	 * 評価数の多い順に公開エントリーを返す
	 *
	 * @param blog_id ブログID
	 * @param offset 表示開始位置
	 * @param limit 1ページに表示させる数
	 * @return リスト
	 * @throws Exception
	 */
	public List getPopularRatingEntryList(int blog_id, int offset, int limit) throws Exception
	{
		StringBuffer sql = new StringBuffer();

		sql.append("select ");
		sql.append("a.entry_id, a.blog_id, a.entry_title, a.disp_date, a.access_num, a.rating_num ");

		sql.append("from entry_master a ");
		// rating_num > 0 leaves out entries that have never been rated, so the list can hold fewer
		// rows than limit.
		sql.append("where a.blog_id = ? and a.entry_status_id = ? and a.public_flag = ? and a.rating_num > 0 ");

		// Sorting by entry_id breaks ties between equal ratings, so paging with offset is
		// repeatable.
		sql.append("order by a.rating_num desc,a.entry_id ");

		sql.append("offset ? ");
		sql.append("limit ?; ");

		log.debug("blog_id : " + blog_id);

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;

		List list = null;
		PopularEntry popularEntry = null;

		try
		{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql.toString());

			smt.setInt(1, blog_id);
			// The status and public flag are bound as the fixed values 1 and true. Only active,
			// public entries qualify.
			smt.setInt(2, 1);
			// Boolean.TRUE is unboxed to the primitive true for setBoolean.
			smt.setBoolean(3, Boolean.TRUE);
			smt.setInt(4, offset);
			smt.setInt(5, limit);

			ret = smt.executeQuery();

			list = new ArrayList();

			//結果をループする
			while (ret.next())
			{
				popularEntry = new PopularEntry();
				popularEntry.setEntryId(new Integer(ret.getInt("entry_id")));
				popularEntry.setBlogId(new Integer(ret.getInt("blog_id")));
				// A null entry_title makes new String throw, which aborts the whole list.
				popularEntry.setEntryTitle(new String(ret.getString("entry_title")));
				popularEntry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				popularEntry.setAccessNum(new Integer(ret.getInt("access_num")));
				popularEntry.setRatingNum(new Integer(ret.getInt("rating_num")));

				list.add(popularEntry);
			}
		}
		catch(Exception e)
		{
			log.error("BlogDao.getPopularRatingEntryList : Exception ", e);
			throw e;
		}
		finally
		{
			try
			{
				if(ret != null)
				{
					ret.close();
				}

				if(smt != null)
				{
					smt.close();
				}

				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				log.warn("BlogDao.getPopularRatingEntryList : Fail to clean up connection.", e);
				throw e;
			}
		}

		// An empty result gives an empty list, never null, unless an exception was thrown.
		return list;
	}

}
