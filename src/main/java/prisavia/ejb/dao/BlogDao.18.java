package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import prisavia.data.BlogReader;
import prisavia.data.MyComment;
import prisavia.data.PopularEntry;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;

public class BlogDao
{
	/** ロガー&#12290; */
	private static final Category log = Category.getInstance("BlogDao.class");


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
