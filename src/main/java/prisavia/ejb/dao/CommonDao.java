/*
 * Reads and writes the blog service's shared tables over JDBC. It covers the single-row
 * SERVICE_COMMON settings, a set of lookup tables that each hold an id, a name, an order number
 * and a creation time, and per-day and per-year/month entry counts for a blog. It also fetches the
 * data directories of an entry and its blog, and inserts login and access log rows. Each public
 * method gets a connection from DBUtil.getConnection, runs one or more prepared statements and
 * closes its JDBC objects in a finally block. No state is shared between calls apart from the
 * class logger, so the methods can be called in any order. The two insert methods first draw a key
 * from a PostgreSQL sequence through the private getNextVal helper, which opens and closes a
 * connection of its own.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prisavia.data.PrisaviaCalendar;
import prisavia.data.Service;
import prisavia.data.StatusList;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Holds no instance fields; every method works only with local JDBC objects and the static logger.
 */
public class CommonDao {
	/**
	 * Class-wide log4j logger. Debug lines trace bound values and counts, warn lines record
	 * failures while closing JDBC resources, and error lines record failures in the sequence and
	 * insert methods.
	 */
	private static final Category log = Category.getInstance( CommonDao.class );

	/**
	 * サービス共通マスター情報を取得する
	 *
	 * @return Service
	 * @throws Exception
	 */
	public Service getService() throws Exception {

		// Selects from SERVICE_COMMON with no WHERE clause; only the first row returned is read
		// below.
		String sql =
			"SELECT image_size, clip_size, tag_num, delete_blogreader_span, login_page_flag, "
				+ "member_reg_flag, mail_subject, mail_from, logo_picture_size, blog_reader_flag, "
				+ "cb_common_password, partner_id, create_date, update_date "
				+ "FROM SERVICE_COMMON";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		// Stays null when the table has no rows, and that null is what the method then returns.
		Service service = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			// Only the first row is mapped and any further rows are ignored. rs.getInt yields 0
			// and rs.getBoolean yields false for SQL NULL columns, so a NULL size comes back as
			// Integer 0 rather than null.
			if ( rs.next() ) {
				service = new Service();
				service.setImageSize( new Integer( rs.getInt( "image_size" ) ) );
				service.setClipSize( new Integer( rs.getInt( "clip_size" ) ) );
				service.setTagNum( new Integer( rs.getInt( "tag_num" ) ) );
				service.setDeleteBlogReaderSpan( new Integer( rs.getInt( "delete_blogreader_span" ) ) );
				service.setLoginPageFlag( rs.getBoolean( "login_page_flag" ) );
				service.setMemberRegFlag( rs.getBoolean( "member_reg_flag" ) );
				service.setMailSubject( rs.getString( "mail_subject" ) );
				service.setMailFrom( rs.getString( "mail_from" ) );
				service.setLogoPictureSize( new Integer( rs.getInt( "logo_picture_size" ) ) );
				service.setBlogReaderFlag( rs.getBoolean( "blog_reader_flag" ) );
				service.setCbCommonPassword( rs.getString( "cb_common_password" ) );
				service.setPartnerId( rs.getString( "partner_id" ) );
				service.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				service.setUpdateDate( DBUtil.getTimestamp( rs.getTimestamp( "update_date" ) ) );
			}

		} catch ( Exception e ) {
			// The exception propagates unchanged; the finally block below still runs and closes
			// resources first.
			throw e;
		} finally {
			// Resources are closed in reverse order of opening. A failure here is logged at warn
			// level and swallowed, so it neither replaces an exception from the try block nor
			// stops the service object from being returned.
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getService : Fail to clean up connection", e );
			}
		}

		return service;
	}

	/**
	 * サービス共通マスター情報を更新する
	 *
	 * @param service
	 * @throws Exception
	 */
	public void updateService( Service service ) throws Exception {

		// The UPDATE has no WHERE clause, so it writes these columns on every row of
		// SERVICE_COMMON. partner_id and create_date are not touched, and update_date comes from
		// the database's current_timestamp.
		String sql =
			"UPDATE SERVICE_COMMON SET image_size = ?, clip_size = ?, tag_num = ?, "
				+ "delete_blogreader_span = ?, login_page_flag = ?, member_reg_flag = ?, "
				+ "mail_subject = ?, mail_from = ?, logo_picture_size = ?, "
				+ "blog_reader_flag = ?, cb_common_password = ?,"
				+ "update_date = current_timestamp ";

		// These debug lines unbox the Integer and Boolean getters. A null image size, clip size,
		// tag number, delete span or either flag therefore throws NullPointerException here,
		// before any connection is opened.
		log.debug( "image : " + service.getImageSize().intValue() );
		log.debug( "clip  : " + service.getClipSize().intValue() );
		log.debug( "tag : " + service.getTagNum().intValue() );
		log.debug( "delete_blogreader_span : " + service.getDeleteBlogReaderSpan().intValue() );

		log.debug( "loginPageFlag  : " + service.getLoginPageFlag().booleanValue() );
		log.debug( "memberRegFlag  : " + service.getMemberRegFlag().booleanValue() );
		log.debug( "mailSubject  : " + service.getMailSubject() );
		log.debug( "mailFrom  : " + service.getMailFrom() );

		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			// Indexes 1 to 11 follow the placeholder order in the SQL above. The getters are
			// auto-unboxed, so logo picture size and the blog-reader flag must be non-null too.
			smt.setInt( 1, service.getImageSize() );
			smt.setInt( 2, service.getClipSize() );
			smt.setInt( 3, service.getTagNum() );
			smt.setInt( 4, service.getDeleteBlogReaderSpan() );
			smt.setBoolean( 5, service.getLoginPageFlag() );
			smt.setBoolean( 6, service.getMemberRegFlag() );
			smt.setString( 7, service.getMailSubject() );
			smt.setString( 8, service.getMailFrom() );
			smt.setInt( 9, service.getLogoPictureSize() );
			smt.setBoolean( 10, service.getBlogReaderFlag() );
			smt.setString( 11, service.getCbCommonPassword() );

			// The affected row count is not checked, so an empty SERVICE_COMMON table completes
			// without error and without changes.
			smt.executeUpdate();

		} catch ( Exception e ) {
			throw e;
		} finally {
			// Only the statement and connection need closing, since an update produces no result
			// set.
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.updateService : Fail to clean up connection.", e );
			}
		}
	}

	/**
	 * 会員データ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getMemberStatus() throws Exception {

		// This is the pattern every status lookup below follows: rows are sorted by order_num
		// ascending, and each row becomes one StatusList carrying id, name, order number and
		// creation time.
		String sql = "SELECT member_status_id, member_status, order_num, create_date FROM member_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			// Created only after the query has run. On success the method returns this list, which
			// is empty when the table has no rows, and never null.
			list = new ArrayList();

			// A fresh StatusList is built on each pass. The variable is reassigned while the
			// previous object stays in the list, so list order equals order_num order.
			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "member_status_id" ) ) );
				status.setName( rs.getString( "member_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			// Close failures are logged and swallowed, so they cannot mask the returned list or an
			// earlier exception.
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getMemberStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * カテゴリーデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getCategoryStatus() throws Exception {

		// Reads category_status with the same mapping as getMemberStatus; only the table and
		// column names differ.
		String sql = "SELECT category_status_id, category_status, order_num, create_date FROM category_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			// An empty category_status table yields an empty list, not null.
			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "category_status_id" ) ) );
				status.setName( rs.getString( "category_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getCategoryStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ブログデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getBlogStatus() throws Exception {

		// Reads blog_status into StatusList objects, ordered by order_num.
		String sql = "SELECT blog_status_id, blog_status, order_num, create_date FROM blog_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "blog_status_id" ) ) );
				status.setName( rs.getString( "blog_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getBlogStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * 記事データ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getEntryStatus() throws Exception {

		// Reads entry_status into StatusList objects, ordered by order_num.
		String sql = "SELECT entry_status_id, entry_status, order_num, create_date FROM entry_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "entry_status_id" ) ) );
				status.setName( rs.getString( "entry_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getEntryStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * コメントデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getCommentStatus() throws Exception {

		// Reads comment_status into StatusList objects, ordered by order_num.
		String sql = "SELECT comment_status_id, comment_status, order_num, create_date FROM comment_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "comment_status_id" ) ) );
				status.setName( rs.getString( "comment_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getCommentStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ブログメンバーリレーションデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getBlogMemberStatus() throws Exception {

		// Reads blogmember_status into StatusList objects, ordered by order_num.
		String sql = "SELECT blogmember_status_id, blogmember_status, order_num, create_date FROM blogmember_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "blogmember_status_id" ) ) );
				status.setName( rs.getString( "blogmember_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getBlogMemberStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * トラックバックデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getTrackbackStatus() throws Exception {

		// Reads trackback_status into StatusList objects, ordered by order_num.
		String sql = "SELECT trackback_status_id, trackback_status, order_num, create_date FROM trackback_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "trackback_status_id" ) ) );
				status.setName( rs.getString( "trackback_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getTrackbackStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * 画像ポジションデータ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getPicturePositionStatus() throws Exception {

		// Reads picture_position_status into StatusList objects, ordered by order_num.
		String sql = "SELECT picture_position_status_id, picture_position_status, order_num, create_date FROM picture_position_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "picture_position_status_id" ) ) );
				status.setName( rs.getString( "picture_position_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getPicturePositionStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ブログタイプ ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getBlogTypeStatus() throws Exception {

		// The blogtype table names its id and name columns blogtype_id and blogtype, with no
		// _status suffix. They still fill the same StatusList fields.
		String sql = "SELECT blogtype_id, blogtype, order_num, create_date FROM blogtype ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "blogtype_id" ) ) );
				status.setName( rs.getString( "blogtype" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getBlogTypeStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * 公開ステータス ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getPublicStatus() throws Exception {

		// Reads public_status into StatusList objects, ordered by order_num.
		String sql = "SELECT public_status_id, public_status, order_num, create_date FROM public_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "public_status_id" ) ) );
				status.setName( rs.getString( "public_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getPublicStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * テンプレートデータ ステータス一覧リストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getTemplateStatus() throws Exception {

		// Reads template_status into StatusList objects, ordered by order_num.
		String sql = "SELECT template_status_id, template_status, order_num, create_date FROM template_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "template_status_id" ) ) );
				status.setName( rs.getString( "template_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getTemplateStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ホットブログデータ ステータス一覧リストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getHotBlogStatus() throws Exception {

		// Reads hotblog_status into StatusList objects, ordered by order_num.
		String sql = "SELECT hotblog_status_id, hotblog_status, order_num, create_date FROM hotblog_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "hotblog_status_id" ) ) );
				status.setName( rs.getString( "hotblog_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getHotBlogStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * お気に入りブログデータ ステータス一覧リストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getFavoriteStatus() throws Exception {

		// The text is split across lines but selects the same four columns as the other lookups,
		// here from favorite_status.
		String sql =
			"SELECT favorite_status_id, "
				+ "favorite_status, "
				+ "order_num, "
				+ "create_date FROM favorite_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "favorite_status_id" ) ) );
				status.setName( rs.getString( "favorite_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getFavoriteStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * リンクステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getLinkStatus() throws Exception {

		// Reads link_status into StatusList objects, ordered by order_num.
		String sql = "SELECT link_status_id, link_status, order_num, create_date FROM link_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "link_status_id" ) ) );
				status.setName( rs.getString( "link_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getLinkStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * 作成者ステータスリストを取得する
	 *
	 * @return List
	 * @throws Exception
	 */
	public List getOperatorStatus() throws Exception {

		// Reads operator_status into StatusList objects, ordered by order_num.
		String sql = "SELECT operator_status_id, operator_status, order_num, create_date FROM operator_status ORDER BY order_num ASC";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		StatusList status = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			rs = smt.executeQuery();

			list = new ArrayList();

			while ( rs.next() ) {
				status = new StatusList();
				status.setId( new Integer( rs.getInt( "operator_status_id" ) ) );
				status.setName( rs.getString( "operator_status" ) );
				status.setOrderNum( new Integer( rs.getInt( "order_num" ) ) );
				status.setCreateDate( DBUtil.getTimestamp( rs.getTimestamp( "create_date" ) ) );
				list.add( status );
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getOperatorStatus : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ブログID、年、月、公開フラグを与えて、
	 * カレンダーを表示させるためのリストを取得する
	 *
	 * @param blogId
	 * @param publicFlag
	 * @param prisaviaCal
	 * @return List
	 * @throws Exception
	 */
	public List getPrisaviaCalendarList( int blogId, boolean publicFlag, PrisaviaCalendar prisaviaCal ) throws Exception {

		// Counts one blog's entries on a single display date. The placeholders are blog id, entry
		// status, member status, then year, month and day, which the SQL joins with '-' and parses
		// as YYYY-MM-DD. The public_flag condition is appended only when publicFlag is true and
		// adds no placeholder, so the indexes stay the same.
		StringBuffer sql = new StringBuffer();
		// No space follows COUNT(t1.entry_id), but the closing parenthesis keeps it apart from the
		// FROM that follows.
		sql.append( "SELECT COUNT(t1.entry_id)" );
		sql.append( "FROM entry_master t1, " );
		sql.append( "member_master t2 " );
		sql.append( "WHERE t1.blog_id = ? " );
		sql.append( "AND t1.entry_status_id = ? " );
		if ( publicFlag ) {
			sql.append( "AND t1.public_flag = true " );
		}
		// The join to member_master counts only entries whose author has the member status bound
		// as parameter 3.
		sql.append( "AND t1.member_id = t2.member_id " );
		sql.append( "AND t2.member_status_id = ? " );
		// disp_date is parsed with TO_DATE, so only its year, month and day take part in the
		// comparison.
		sql.append( "AND TO_DATE(t1.disp_date, 'YYYY-MM-DD') = " );
		sql.append( "TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') " );

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = new ArrayList();

		// Defaults to the current year and month when prisaviaCal leaves either one null.
		Calendar cal = Calendar.getInstance();
		// 月の切り替えで日付が翌月へ繰り越されないよう月初にする
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		// prisaviaCal itself must be non-null, because both of its getters are called
		// unconditionally.
		if ( prisaviaCal.getYear() != null ) {
			cal.set( Calendar.YEAR, prisaviaCal.getYear().intValue() );
		}

		// The month is zero-based like Calendar.MONTH. For example, getMonth() returning 1 selects
		// February, which is bound below as 2.
		if ( prisaviaCal.getMonth() != null ) {
			cal.set( Calendar.MONTH, prisaviaCal.getMonth().intValue() );
		}

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql.toString() );
			smt.setInt( 1, blogId );
			// Both status values are fixed literals rather than method parameters;
			// getPastEntryList binds the same two values.
			smt.setInt( 2, 1 ); // entry_status_id
			smt.setInt( 3, 2 ); // member_status_id
			smt.setInt( 4, cal.get( Calendar.YEAR ) );
			// Calendar.MONTH runs 0 to 11, while the date string needs 1 to 12, hence the +1.
			smt.setInt( 5, cal.get( Calendar.MONTH ) + 1 );

			// Days in the chosen month by the calendar's rules. For February this is 28 or 29
			// depending on the year, and the loop runs one query per day.
			int n = cal.getActualMaximum( Calendar.DAY_OF_MONTH );
			for ( int i = 1; i <= n; i++ ) {
				// The day is set on cal before the query so that the PrisaviaCalendar built from cal
				// below carries this day.
				cal.set( Calendar.DAY_OF_MONTH, i );
				// Only parameter 6 changes per pass. Parameters 1 to 5 keep their bound values
				// across executions of the same PreparedStatement.
				smt.setInt( 6, i );

				rs = smt.executeQuery();

				// COUNT without GROUP BY returns exactly one row, so every day of the month gets
				// an element, including days with a count of 0. The list size therefore equals n.
				if ( rs.next() ) {
					// A new PrisaviaCalendar is built for each day. The prisaviaCal parameter is only
					// used above for its year and month.
					prisaviaCal = new PrisaviaCalendar( cal );
					prisaviaCal.setEntryCount( new Integer( rs.getInt( 1 ) ) );
					log.debug(
						"entryCount " + cal.get( Calendar.YEAR ) + "/" + ( cal.get( Calendar.MONTH ) + 1 ) + "/" + i + ": "
							+ rs.getInt( 1 ) );
					list.add( prisaviaCal );
				}
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getPrisaviaCalendarList : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * ブログID、公開フラグを与えて、
	 * アーカイブ（記事数表示）を表示させるためのリストを取得する
	 *
	 * @param blogId
	 * @param publicFlag
	 * @return List
	 * @throws Exception
	 */
	public List getPastEntryList( int blogId, boolean publicFlag ) throws Exception {

		// 存在する最も古い年を取得
		StringBuffer sql1 = new StringBuffer();
		// Converts each matching entry's disp_date with TO_DATE(..., 'YYYY'). In ascending order
		// the first row carries the earliest year. The filter matches sql3 and sql4, so the year
		// range covers only entries those queries can count.
		sql1.append( "SELECT TO_DATE(t1.disp_date, 'YYYY') " );
		sql1.append( "FROM entry_master t1, " );
		sql1.append( "member_master t2 " );
		sql1.append( "WHERE t1.blog_id = ? " );
		sql1.append( "AND t1.entry_status_id = ? " );
		if ( publicFlag ) {
			sql1.append( "AND t1.public_flag = true " );
		}
		sql1.append( "AND t1.member_id = t2.member_id " );
		sql1.append( "AND t2.member_status_id = ? " );
		sql1.append( "ORDER BY t1.disp_date ASC " );

		// 存在する最新の年を取得
		StringBuffer sql2 = new StringBuffer();
		// The same query in descending order; its first row carries the latest year.
		sql2.append( "SELECT TO_DATE(t1.disp_date, 'YYYY') " );
		sql2.append( "FROM entry_master t1, " );
		sql2.append( "member_master t2 " );
		sql2.append( "WHERE t1.blog_id = ? " );
		sql2.append( "AND t1.entry_status_id = ? " );
		if ( publicFlag ) {
			sql2.append( "AND t1.public_flag = true " );
		}
		sql2.append( "AND t1.member_id = t2.member_id " );
		sql2.append( "AND t2.member_status_id = ? " );
		sql2.append( "ORDER BY t1.disp_date DESC " );

		// 年毎の記事数取得
		StringBuffer sql3 = new StringBuffer();
		// Yearly count. The year is bound as parameter 4, and both sides are parsed as YYYY before
		// comparison.
		sql3.append( "SELECT COUNT(t1.entry_id)" );
		sql3.append( "FROM entry_master t1, " );
		sql3.append( "member_master t2 " );
		sql3.append( "WHERE t1.blog_id = ? " );
		sql3.append( "AND t1.entry_status_id = ? " );
		if ( publicFlag ) {
			sql3.append( "AND t1.public_flag = true " );
		}
		sql3.append( "AND t1.member_id = t2.member_id " );
		sql3.append( "AND t2.member_status_id = ? " );
		sql3.append( "AND TO_DATE(t1.disp_date, 'YYYY') = " );
		sql3.append( "TO_DATE(?, 'YYYY') " );

		// 年月毎の記事数取得
		StringBuffer sql4 = new StringBuffer();
		// Monthly count. Parameter 4 is the year and parameter 5 the month 1 to 12; they are
		// joined as year-month and parsed as YYYY-MM.
		sql4.append( "SELECT COUNT(t1.entry_id)" );
		sql4.append( "FROM entry_master t1, " );
		sql4.append( "member_master t2 " );
		sql4.append( "WHERE t1.blog_id = ? " );
		sql4.append( "AND t1.entry_status_id = ? " );
		if ( publicFlag ) {
			sql4.append( "AND t1.public_flag = true " );
		}
		sql4.append( "AND t1.member_id = t2.member_id " );
		sql4.append( "AND t2.member_status_id = ? " );
		sql4.append( "AND TO_DATE(t1.disp_date, 'YYYY-MM') = " );
		sql4.append( "TO_DATE(? || '-' || ?, 'YYYY-MM') " );

		Connection con = null;
		PreparedStatement smt = null;
		PreparedStatement smt2 = null;
		ResultSet rs = null;
		List list = new ArrayList();
		PrisaviaCalendar prisaviaCal = null;

		// Both stay 0 when no entry matches, and the loop below then makes a single pass for year
		// 0.
		int startYear = 0;
		int endYear = 0;
		try {
			con = DBUtil.getConnection();

			// 存在する最も古い年を取得
			smt = con.prepareStatement( sql1.toString() );
			smt.setInt( 1, blogId );
			smt.setInt( 2, 1 ); // entry_status_id
			smt.setInt( 3, 2 ); // member_status_id
			rs = smt.executeQuery();
			if ( rs.next() ) {
				// The date is read back as text, and its first four characters are parsed as the
				// year. Only the first row is used.
				startYear = Integer.parseInt( rs.getString( 1 ).substring( 0, 4 ) );
			}

			// 存在する最新の年を取得
			smt = con.prepareStatement( sql2.toString() );
			smt.setInt( 1, blogId );
			smt.setInt( 2, 1 );
			smt.setInt( 3, 2 );
			rs = smt.executeQuery();
			if ( rs.next() ) {
				// Same parsing as for startYear, applied to the first row of the descending query.
				endYear = Integer.parseInt( rs.getString( 1 ).substring( 0, 4 ) );
			}

			// 年毎の記事数取得と年月毎の記事数
			smt = con.prepareStatement( sql3.toString() );
			// Parameters 1 to 3 are bound once on each of the two statements. The loops change
			// only the year and month parameters.
			smt.setInt( 1, blogId );
			smt.setInt( 2, 1 );
			smt.setInt( 3, 2 );
			smt2 = con.prepareStatement( sql4.toString() );
			smt2.setInt( 1, blogId );
			smt2.setInt( 2, 1 );
			smt2.setInt( 3, 2 );
			// The range from earliest to latest year is inclusive. Each year runs one yearly query
			// and twelve monthly ones; a span of three years issues 3 + 36 = 39 count queries.
			for ( int iyear = startYear; iyear <= endYear; iyear++ ) {
				smt.setInt( 4, iyear );
				rs = smt.executeQuery();
				// A year's element is added before its months. The list therefore reads: a year,
				// then that year's months in order, then the next year.
				if ( rs.next() && rs.getInt( 1 ) > 0 ) { // 記事がある年のみリストを生成する
					prisaviaCal = new PrisaviaCalendar();
					prisaviaCal.setYear( new Integer( iyear ) );
					prisaviaCal.setEntryCount( new Integer( rs.getInt( 1 ) ) );
					log.debug( "entryCount " + iyear + ": " + rs.getInt( 1 ) );
					list.add( prisaviaCal );
				}

				// The month stored on each element is zero-based, and imonth + 1 is what the SQL
				// receives; imonth 0 queries month 1. Months are queried even when the yearly
				// count was zero.
				for ( int imonth = 0; imonth <= 11; imonth++ ) {
					smt2.setInt( 4, iyear );
					smt2.setInt( 5, imonth + 1 );
					rs = smt2.executeQuery();
					if ( rs.next() && rs.getInt( 1 ) > 0 ) { // 記事がある年、月のみリストを生成する
						prisaviaCal = new PrisaviaCalendar();
						prisaviaCal.setYear( new Integer( iyear ) );
						prisaviaCal.setMonth( new Integer( imonth ) );
						prisaviaCal.setEntryCount( new Integer( rs.getInt( 1 ) ) );
						log.debug( "entryCount " + iyear + "/" + ( imonth + 1 ) + ": " + rs.getInt( 1 ) );
						list.add( prisaviaCal );
					}
				}
			}

		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getPastEntryList : Fail to clean up connection", e );
			}
		}

		return list;
	}

	/**
	 * 記事IDを渡して、
	 * Blog ID、記事データディレクトリの情報を取得する
	 *
	 * @param entry_id
	 * @return 整数配列<br>
	 * index |  取得情報<br>
	 * ----------------------<br>
	 * 0 |  blog_master.data_dir<br>
	 * 1 |  blog_master.blog_id<br>
	 * 2 |  entry_master.data_dir<br>
	 * 3 |  entry_master.entry_id<br>
	 *
	 *
	 * @throws Exception
	 */
	public int[] getEntryImageDir( int entry_id ) throws Exception {

		// All four slots start at 0 and stay 0 when no entry with this id joins a blog row.
		int[] result = new int[4];

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		// Joins the entry to its blog. The aliases keep the two data_dir columns apart when they
		// are read by name below.
		String sql =
			"select t1.data_dir as blog_data_dir, t1.blog_id, t2.data_dir as entry_data_dir, t2.entry_id "
				+ "from blog_master t1, entry_master t2 "
				+ "where t2.entry_id = ? "
				+ "and t2.blog_id = t1.blog_id";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, entry_id );

			rs = smt.executeQuery();

			if ( rs.next() ) {
				// Both data_dir columns are read with getInt, so they are expected to hold numeric
				// values.
				result[0] = rs.getInt( "blog_data_dir" );
				result[1] = rs.getInt( "blog_id" );
				result[2] = rs.getInt( "entry_data_dir" );
				result[3] = rs.getInt( "entry_id" );
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "CommonDao.getEntryImageDir : Fail to clean up connection", e );
			}
		}

		return result;
	}

	/**
	 * PostgreSQL のシーケンス処理
	 *
	 * @param value
	 * @return 次のシーケンス値
	 * @throws Exception
	 */
	private int getNextVal( String value ) throws Exception {

		// Returned as -1 when the query yields no row.
		int result = -1;

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The sequence name is bound as a string parameter, so one statement serves every
		// sequence. nextval advances the sequence even if the caller's later work fails.
		String sql = "select nextval(?)";

		try {
			con = DBUtil.getConnection();
			ps = con.prepareStatement( sql );
			ps.setString( 1, value );
			rs = ps.executeQuery();
			if ( rs.next() ) {
				result = rs.getInt( 1 );
			}
		} catch ( Exception e ) {
			// Logged at error level here and still rethrown to the caller.
			log.error( "SQLException", e );
			throw e;
		} finally {
			if ( rs != null ) rs.close();
			if ( ps != null ) ps.close();
			if ( con != null ) con.close();
		}

		return result;
	}

	/**
	 * ログイン ID を 1つ Sequenceから取得する。
	 *
	 * @return ログイン ID
	 * @throws Exception
	 */
	public int getNextLoginDataId() throws Exception {

		int result = -1;

		// Draws from the login_data_id sequence on a connection opened and closed inside
		// getNextVal.
		result =
			getNextVal( "login_data_id" );

		return result;
	}

	/**
	 * メンバーIDと記録種別を渡して、
	 * ログインデータを1件 ログインデータテーブルに登録する
	 *
	 * @param memberId
	 * @param recType
	 * @throws Exception
	 */
	public void addLoginData( int memberId, int recType ) throws Exception {
		// login_date comes from the database's current_timestamp rather than a bound value.
		String sql =
			"insert into login_data ( "
				+ "login_data_id, "
				+ "member_id, "
				+ "rec_type, "
				+ "login_date ) "
				+ "values ( ?, ?, ?, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;
		int loginDataId = 0;

		try {

			// The key is drawn first, on getNextVal's own connection, before this method opens its
			// connection. A number taken from the sequence is not given back if the insert fails.
			loginDataId = getNextLoginDataId();

			log.debug( "loginDataId: " + String.valueOf( loginDataId ) );
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			smt.setInt( 1, loginDataId );
			smt.setInt( 2, memberId );
			smt.setInt( 3, recType );

			int cnt = smt.executeUpdate();
			// An affected count of zero or less becomes an Exception with no message, which the
			// catch below logs and rethrows.
			if ( cnt <= 0 )
				throw new Exception();
			else
				smt.close();
		} catch ( Exception e ) {
			log.error( "CommonDao.addLoginData : Exception", e );
			throw e;
		} finally {
			// The connection is closed on both the success and the failure path.
			if ( con != null ) con.close();
		}
	}

	/**
	 * アクセス ID を 1つ Sequenceから取得する。
	 *
	 * @return アクセス ID
	 * @throws Exception
	 */
	public int getNextAccessDataId() throws Exception {

		int result = -1;

		// Uses the access_data_id sequence in the same way getNextLoginDataId uses login_data_id.
		result =
			getNextVal( "access_data_id" );

		return result;
	}

	/**
	 * メンバーIDを渡して、
	 * アクセスデータを1件 アクセスデータテーブルに登録する
	 *
	 * @param memberId
	 * @param recType
	 * @throws Exception
	 */
	public void addAccessData( int memberId, int recType ) throws Exception {
		// Same shape as addLoginData, writing to access_data with access_date taken from
		// current_timestamp.
		String sql =
			"insert into access_data ( "
				+ "access_data_id, "
				+ "member_id, "
				+ "rec_type, "
				+ "access_date ) "
				+ "values ( ?, ?, ?, current_timestamp )";

		Connection con = null;
		PreparedStatement smt = null;
		int accessDataId = 0;

		try {

			// The id comes from getNextAccessDataId before the insert connection is opened.
			accessDataId = getNextAccessDataId();

			log.debug( "accessDataId: " + String.valueOf( accessDataId ) );
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			smt.setInt( 1, accessDataId );
			smt.setInt( 2, memberId );
			smt.setInt( 3, recType );

			int cnt = smt.executeUpdate();
			// An insert that affects no row becomes a bare Exception and is logged at error level
			// below.
			if ( cnt <= 0 )
				throw new Exception();
			else
				smt.close();
		} catch ( Exception e ) {
			log.error( "CommonDao.addAccessData : Exception", e );
			throw e;
		} finally {
			if ( con != null ) con.close();
		}

	}
}
