package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.HotBlog;
import prisavia.data.Trackback;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

	private static final Category  log = Category.getInstance( "BlogDao.class" );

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

}
