package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.HotBlog;
import prisavia.data.Member;
import prisavia.data.MemberEntryCompo;
import prisavia.data.Template;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

	private static final Category log = Category.getInstance( "BlogDao.class" );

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

}
