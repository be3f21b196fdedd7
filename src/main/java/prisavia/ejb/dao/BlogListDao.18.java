package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.data.EventMember;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

	static private final Category log =
			Category.getInstance( "BlogListDao.class" );

	/**
	 * イベント参加申し込みの取得
	 * @param eventdateId イベント開催日ID
	 * @param memberId 会員ID
	 * @return EventMember イベント参加申し込み
	 * @throws Exception
	 */
	public EventMember getEventMember( int eventdateId, int memberId ) throws Exception {

		// Collapses every approved (status 2) application for this event date and member into one
		// row per distinct combination of title, status, event, date, member and status value,
		// taking the highest id in each. If more than one combination exists, the loop below keeps
		// only the last row read.
		String query_eventMemberMaster = ""
				+ "select max(event_member_id) as event_member_id, "
				+ "event_member_title, event_member_status_id, event_id, "
				+ "event_date_id, member_id, status "
				+ "from event_member_master "
				+ "where event_date_id = ? "
				+ "and member_id = ? "
				+ "and event_member_status_id = 2 "
				+ "group by event_member_title,event_member_status_id,event_id,event_date_id,member_id,status";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		EventMember     em      = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_eventMemberMaster );
			smt.setInt( 1 , eventdateId );
			smt.setInt( 2, memberId );

			ret = smt.executeQuery();
			// Each row overwrites em, so the result is whichever group the database returns last;
			// null is returned when the member has no approved application for that date.
			while( ret.next() ) {
				// EventMemberデータの詰め替え
				em = new EventMember();
				em.setEventMemberId(new Integer(ret.getInt("event_member_id")));
				em.setEventMemberTitle(ret.getString("event_member_title"));
				em.setEventMemberStatusId(new Integer(ret.getInt("event_member_status_id")));
				em.setEventId(new Integer(ret.getInt("event_id")));
				em.setEventDateId(new Integer(ret.getInt("event_date_id")));
				em.setMemberId(new Integer(ret.getInt("member_id")));
				em.setStatus(new Integer(ret.getInt("status")));
			}
		}
		catch( Exception e ) {
			log.error( "BlogListDao.getEventMember : Exception ", e );
			// The exception is logged here and rethrown unchanged so the caller still sees the
			// original failure.
			throw e;
		}
		finally {
			// Closing runs in reverse order of opening: result set, statement, then connection. If
			// closing throws, the later closes in this block are skipped and that exception
			// replaces any one already propagating from the try block.
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogListDao.getEventMember : Fail to clean up connection.", e );
				throw e;
			}
		}

		return em;

	}

	/**
	 * イベント参加申し込みの取得 一覧表示（承認前のデータも取得）
	 * @param eventdateId イベント開催日ID
	 * @return EventMember イベント参加申し込みのリスト
	 * @throws Exception
	 */
	public List getEventMemberList( int eventdateId ) throws Exception {

		// Unlike getEventMember, this reads only status 1 rows, the applications not yet approved,
		// and does no grouping, so one member can appear more than once.
		String query_eventMemberMaster = ""
				+ "select event_member_id, event_member_title, event_member_status_id, event_id, "
				+ "event_date_id, member_id, status "
				+ "from event_member_master where event_date_id = ? and event_member_status_id = 1";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		EventMember     em      = null;

		try {

			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_eventMemberMaster );
			smt.setInt( 1 , eventdateId );

			ret = smt.executeQuery();
			// The list is created only after the query succeeds, so a caller gets an empty list
			// when nothing matches and never sees a partial list, because any exception is
			// rethrown.
			list = new ArrayList();
			while( ret.next() ) {
				// EventMemberデータの詰め替え
				em = new EventMember();
				em.setEventMemberId(new Integer(ret.getInt("event_member_id")));
				em.setEventMemberTitle(ret.getString("event_member_title"));
				em.setEventMemberStatusId(new Integer(ret.getInt("event_member_status_id")));
				em.setEventId(new Integer(ret.getInt("event_id")));
				em.setEventDateId(new Integer(ret.getInt("event_date_id")));
				em.setMemberId(new Integer(ret.getInt("member_id")));
				em.setStatus(new Integer(ret.getInt("status")));

				list.add(em);
			}
		}
		catch( Exception e ) {
			log.error( "BlogListDao.getEventMemberList : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogListDao.getEventMemberList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}

	/**
	 * 　　Myエントリ　最新エントリリストを取得する。
	 * 		表示するエントリーは、
	 * 		ブログステータス：1(有効)・公開ブログステータス一覧：1(全体に公開)、
	 * 		エントリステータス：1(有効)・公開フラグ：on(公開)、
	 * 		ブログ参照権限：on(参照する)
	 * 		のエントリリストのみ。(公開制限を適用する)
	 * @param member_id		会員ID
	 * @param offset		取得一覧のオフセット位置
	 * @param limit			取得エントリ数
	 * @return エントリリスト
	 * @throws Exception
	 */
	public List getPortalMyEntryList( int member_id, int offset, int limit ) throws Exception {
		// Three nested levels: the innermost picks public, valid entries from valid, public blogs
		// that the member has registered as favorites; the middle keeps only blogs whose
		// blogmember_master read flag is on, either in a row for this member or in a row with
		// member_id -1 and a status other than 3; the outer adds the group name. The final
		// distinct removes duplicates that arise when both -1 and member rows match the same blog.
		String query_entry = ""
			+ "select distinct A.blog_id, A.title, A.entry_id, A.entry_title, A.entry_body, "
			+ "A.access_num, A.rating_num, A.disp_date, A.member_id, A.nic_name, A.group_name, A.member_status_id "
			+ "from ( "
				+ "select distinct FAV_ENTRY.blog_id, FAV_ENTRY.title, "
				+ "FAV_ENTRY.entry_id, FAV_ENTRY.entry_title, FAV_ENTRY.entry_body, "
				+ "FAV_ENTRY.access_num, FAV_ENTRY.rating_num, FAV_ENTRY.disp_date, FAV_ENTRY.member_id, FAV_ENTRY.nic_name, "
				+ "MEMBER.group_name, MEMBER.member_status_id "
				+ "from ( "
					+ "select C.blog_id, C.title, "
					+ "C.entry_id, C.entry_title, C.entry_body, "
					+ "C.access_num, C.rating_num, C.disp_date, C.member_id, C.nic_name, "
					+ "C.member_status_id "
					+ "from ( "
						+ "select BLOG.blog_id, BLOG.title, "
						+ "A.entry_id, A.entry_title, A.entry_body, "
						+ "A.access_num, A.rating_num, A.disp_date, A.member_id, "
						+ "MEMBER.nic_name, MEMBER.member_status_id "
						+ "from entry_master A, favorite_master B, blog_master BLOG, member_master MEMBER "
						+ "where "
						+ "A.blog_id = BLOG.blog_id "
						+ "and BLOG.blog_status_id = 1 "
						+ "and BLOG.public_status_id = 1 "
						+ "and A.entry_status_id = 1 "
						+ "and A.public_flag = true "
						+ "and A.member_id = MEMBER.member_id "
						+ "and A.blog_id = B.blog_id "
						+ "and B.favorite_status_id = 1 "
						+ "and B.member_id = ? "
					+ ") C, "
					+ "blogmember_master D "
					+ "where C.blog_id = D.blog_id and D.member_id in (-1,?) "
					+ "and D.blogmember_status_id <> 3 "
					+ "and D.blog_read = true "
				+ ") FAV_ENTRY, "
				+ "membergroup_name MEMBER "
				+ "where FAV_ENTRY.member_id = MEMBER.member_id "
			+ ") as A "
			+ "order by A.disp_date desc "
			+ "offset ? limit ? ";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		Entry               entry   = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_entry );
			// Both the favorite owner and the blog reader are the same member, so parameters 1 and
			// 2 carry the same value.
			smt.setInt( 1 , member_id );
			smt.setInt( 2 , member_id );
			smt.setInt( 3 , offset );
			smt.setInt( 4 , limit );

			ret = smt.executeQuery();
			list = new ArrayList();
			while( ret.next() ) {
				entry = new Entry();
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setEntryTitle(ret.getString("entry_title"));
				entry.setEntryBody(ret.getString("entry_body"));
				entry.setAccessNum(new Integer(ret.getInt("access_num")));
				entry.setRatingNum(new Integer(ret.getInt("rating_num")));
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				entry.setMemberId(new Integer(ret.getInt("member_id")));
				entry.setNicName(ret.getString("nic_name"));
				entry.setGroupName(ret.getString("group_name"));
				entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				// Each entry runs two more lookups for comment and trackback counts while this
				// result set is still open, so one page costs 1 + 2 × limit queries.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				list.add(entry);
			}
		}
		catch( Exception e ) {
			log.error( "BlogDao.getPortalMyEntryList : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogDao.getPortalMyEntryList : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}

	/**
	 * 　　Myエントリ　お気に入り登録しているエントリのうち、評価されたエントリを
	 * 		最新の評価日時順に取得する。
	 * 		表示するエントリーは、
	 * 		ブログステータス：1(有効)・公開ブログステータス一覧：1(公開に設定)、
	 * 		エントリステータス：1(有効)・公開フラグ：on(公開する)、
	 * 		ブログ参照権限：on(参照する)
	 * 		のエントリリストのみ。(公開制限を適用する)
	 * @param member_id		会員ID
	 * @param offset		取得一覧のオフセット位置
	 * @param limit			取得エントリ数
	 * @return エントリリスト
	 * @throws Exception
	 */
	public List getRatingEntryListForMyEntry( int member_id, int offset, int limit ) throws Exception {
		// Same filtering as getPortalMyEntryList, then joined with rating_master and grouped per
		// entry so that MAX(rating_date) gives each entry's newest rating time. Entries that were
		// never rated drop out of the inner join.
		String query_entry =
			"select AA.blog_id, AA.title, AA.entry_id, AA.entry_title, AA.entry_body, "
			+ "AA.access_num, AA.rating_num, AA.rating_date, AA.member_id, AA.nic_name, AA.group_name, AA.member_status_id "
			+ "from ( "
				+ "select A.blog_id, A.title, "
				+ "A.entry_id, A.entry_title, A.entry_body, "
				+ "A.access_num, A.rating_num, MAX(RM.rating_date) as rating_date, A.member_id, A.nic_name, A.group_name, A.member_status_id "
				+ "from ( "
					+ "select distinct FAV_ENTRY.blog_id, FAV_ENTRY.title, "
					+ "FAV_ENTRY.entry_id, FAV_ENTRY.entry_title, FAV_ENTRY.entry_body, "
					+ "FAV_ENTRY.access_num, FAV_ENTRY.rating_num, FAV_ENTRY.disp_date, FAV_ENTRY.member_id, FAV_ENTRY.nic_name, "
					+ "MEMBER.group_name, MEMBER.member_status_id "
					+ "from ( "
						+ "select C.blog_id, C.title, "
						+ "C.entry_id, C.entry_title, C.entry_body, "
						+ "C.access_num, C.rating_num, C.disp_date, C.member_id, C.nic_name, "
						+ "C.member_status_id "
						+ "from ( "
							+ "select BLOG.blog_id, BLOG.title, "
							+ "A.entry_id, A.entry_title, A.entry_body, "
							+ "A.access_num, A.rating_num, A.disp_date, A.member_id, "
							+ "MEMBER.nic_name, MEMBER.member_status_id "
							+ "from entry_master A, favorite_master B, blog_master BLOG, member_master MEMBER "
						+ "where "
						+ "A.blog_id = BLOG.blog_id "
						+ "and BLOG.blog_status_id = 1 "
						+ "and BLOG.public_status_id = 1 "
						+ "and A.entry_status_id = 1 "
						+ "and A.public_flag = true "
						+ "and A.member_id = MEMBER.member_id "
						+ "and A.blog_id = B.blog_id "
						+ "and B.favorite_status_id = 1 "
						+ "and B.member_id = ? "
					+ ") C, "
					+ "blogmember_master D "
					+ "where C.blog_id = D.blog_id and D.member_id in (-1,?) "
					+ "and D.blogmember_status_id <> 3 "
					+ "and D.blog_read = true "
				+ ") FAV_ENTRY, "
				+ "membergroup_name MEMBER "
				+ "where FAV_ENTRY.member_id = MEMBER.member_id "
				+ ") as A , "
				+ "rating_master as RM "
				+ "where A.entry_id = RM.entry_id "
				+ "group by A.blog_id, A.title, A.entry_id, A.entry_title, A.entry_body, "
				+ "A.access_num, A.rating_num, A.member_id, A.nic_name, A.group_name, A.member_status_id "
			+ ") as AA "
			+ "order by AA.rating_date desc "
			+ "offset ? limit ? ";

		Connection con          = null;
		PreparedStatement smt   = null;
		ResultSet       ret     = null;
		List             list   = null;
		Entry               entry   = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( query_entry );
			smt.setInt( 1 , member_id );
			smt.setInt( 2 , member_id );
			smt.setInt( 3 , offset );
			smt.setInt( 4 , limit );

			ret = smt.executeQuery();
			list = new ArrayList();
			while( ret.next() ) {
				entry = new Entry();
				entry.setBlogId(new Integer(ret.getInt("blog_id")));
				entry.setBlogTitle(ret.getString("title"));
				entry.setEntryId(new Integer(ret.getInt("entry_id")));
				entry.setEntryTitle(ret.getString("entry_title"));
				entry.setEntryBody(ret.getString("entry_body"));
				// Comment and trackback counts are fetched here per row, before the remaining
				// columns are read, again while the outer result set stays open.
				entry.setCommentNum(new Integer(getEntryCommentNum(entry.getEntryId().intValue())));
				entry.setTrackbackNum(new Integer(getEntryTrackbackNum(entry.getEntryId().intValue())));
				entry.setAccessNum(new Integer(ret.getInt("access_num")));
				entry.setRatingNum(new Integer(ret.getInt("rating_num")));
				// 表示日時には最新の評価日時を設定する
				entry.setDispDate(DBUtil.getDate(ret.getTimestamp("rating_date")));
				entry.setMemberId(new Integer(ret.getInt("member_id")));
				entry.setNicName(ret.getString("nic_name"));
				entry.setGroupName(ret.getString("group_name"));
				entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

				list.add(entry);
			}
		}
		catch( Exception e ) {
			log.error( "BlogDao.getRatingEntryListForMyEntry : Exception ", e );
			throw e;
		}
		finally {
			try {
				if (ret != null) ret.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			}
			catch( Exception e ) {
				log.warn( "BlogDao.getRatingEntryListForMyEntry : Fail to clean up connection.", e );
				throw e;
			}
		}

		return list;

	}
}
