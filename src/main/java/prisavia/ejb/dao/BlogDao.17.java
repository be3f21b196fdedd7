package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Comment;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao
{
	private static final Category log = Category.getInstance( "BlogDao.class" );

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
}
