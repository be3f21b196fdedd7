/*
 * Reads and writes groups, the per-blog link rows that tie a group to a blog, and the per-member
 * blog rows derived from those links, all through hand-written JDBC statements. Every public
 * method opens its own connection with DBUtil.getConnection, binds literal status ids and caller
 * values, maps rows into Group, Member, BlogGroup or BlogMember beans, and closes statement and
 * connection in a finally block. Several write methods call the read helpers of this class, so one
 * call can hold two connections at once. The blogmember writes rely on those helpers reporting
 * blogmember_id 0 for a member who has no row yet. Group id -1 is kept out of the group listings
 * and is the group the guest methods read and write.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import prisavia.data.Blog;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Group;
import prisavia.data.Member;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class GroupDao implements PrisaviaDefine{
	/**
	 * Shared by every method. Cleanup failures are logged at warn. The blog-link write paths and a
	 * few reads also log at error before rethrowing.
	 */
	private static final Category log = Category.getInstance("GroupDao.class");

	/**
	 * グループを新規追加する
	 * @param grp グループ
	 * @throws Exception
	 */
	public void addGroup(Group grp) throws Exception{
		// The id bound as parameter 1 comes from the separate getNextGroupId call, and create_date
		// is set by the database clock, so only name, type, status and regist_date are taken from
		// the bean.
		String sql = "INSERT INTO GROUP_MASTER"
					+"( group_id, group_name, grouptype_id, group_status_id, create_date, regist_date)"
					+"VALUES( ?,?,?,?, current_timestamp,?)";
		// getNextGroupId runs before this method opens its connection and uses a connection of its
		// own, so if the id cannot be fetched the exception leaves before any insert is prepared.
		Connection con = null;
		PreparedStatement smt = null;

		// グループIDの取得
		int nextID = getNextGroupId();

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, nextID);
			smt.setString(2, grp.getGroupName());
			smt.setInt(3, grp.getGroupTypeId());
			smt.setInt(4, grp.getGroupStatusId());

			// regist_date is optional. A null date is bound as SQL NULL of type TIMESTAMP and is
			// never passed to DBUtil.getTimestamp.
			if(grp.getRegistDate() != null){
				smt.setTimestamp(5, DBUtil.getTimestamp(grp.getRegistDate()));
			}else{
				smt.setNull(5, Types.TIMESTAMP);
			}

			smt.executeUpdate();		 	// 実行

		}catch(Exception e){
			// Failures propagate unchanged. The finally block still closes statement and
			// connection, and a failure while closing is only logged here, so it does not replace
			// the exception being thrown.
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn( "GroupDao.addGroup : Fail to clean up connection." , e );
			}
		}

	}

	/**
	 * 次に利用可能なグループIDを取得する
	 * @throws Exception
	 */
    private int getNextGroupId() throws Exception{
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        // Stays -1 when the sequence query returns no row. The caller then receives -1 rather than
        // an exception.
        int result = -1;

    	// Each call advances the database sequence named group_id. A value taken for an insert
    	// that later fails is consumed all the same, so group ids can have gaps.
    	String sql = "SELECT NEXTVAL('group_id')";
        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
    		rs = smt.executeQuery();
    		if (rs.next()) {
    			result = rs.getInt(1);
    		}
        }catch (Exception e){
            throw e;
        }finally{
            try{
            	if ( rs != null ) rs.close();
            	if ( smt != null ) smt.close();
            	if ( con != null ) con.close();
            }catch(Exception e){
            	log.warn("GroupDao.getNextGroupId : Fail to clean up connection.",e);
            }
        }

        return result;
    }

	/**
	 * グループ数を返すメソッド(運営用)
	 * @return int グループ数
	 * @throws Exception
	 */
	public int getGroupCountForBackend() throws Exception {
		// Counts groups whose status id is 1 or 2 (bound below) and leaves out group -1. The paged
		// listing without a name uses a different status rule, so this total does not have to
		// equal the number of rows it can page through.
		String sql = "SELECT COUNT(group_id) FROM GROUP_MASTER WHERE group_status_id IN(?,?) AND group_id <> -1 ";
		Connection con = null;
		PreparedStatement smt = null;
	    ResultSet ret = null;
	    int count = 0;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, 1);
			smt.setInt( 2, 2);
			ret = smt.executeQuery();
			// COUNT yields one row even when no group matches, with value 0. The if only guards
			// the read.
			if ( ret.next() ) {
				count = ret.getInt( 1 );
			}
		}catch (Exception e){
			throw e;
		}finally{
			try{
				if ( ret != null ) ret.close ();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close ();
			}catch(Exception e){
				log.warn("GroupDao.getGroupCountForBackend : Fail to clean up connection", e);
				// Unlike most methods here, a cleanup failure is rethrown. Because it is thrown
				// from finally, it takes the place of any exception already leaving the try block.
				throw e;
			}
		}
		return count;
	}

	/**
	 * グループ数を返すメソッド(運営用)
	 * @param group_name
	 * @return int 指定したグループ名においてのグループ数
	 * @throws Exception
	 */
	public int getGroupCountByGroupNameForBackend( String group_name) throws Exception {
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int cnt = 0;

       	//動的にSQL文生成
        String sql = "SELECT COUNT(group_id) FROM GROUP_MASTER WHERE group_status_id IN(?,?) AND group_id <> -1 AND "
			+ DBUtil.createLikeStatement( "group_name", group_name );
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// setCnt numbers the parameters in order, giving index 1 for status 1 and index 2 for
			// status 2 in the IN list. The filter matches getGroupListByGroupNameForBackend, so
			// this count sizes its pages.
			int setCnt = 0;
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			rs = smt.executeQuery();
			if (rs.next()) {
				cnt = rs.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn("GroupDao.getGroupCountByGroupName : Fail to clean up connection", e);
			}
		}
		return cnt;
	}

	/**
	 * グループ覧を返すメソッド(運営用)
	 * @param offset 開始位置
	 * @param limit 取得最大数
	 * @return List グループ覧
	 * @throws Exception
	 */
	public List getGroupListForBackend( int offset, int limit) throws Exception {
		// Paged listing of every group whose status id is anything but 3, excluding group -1.
		// Ordering by group_id keeps pages stable: offset 20 with limit 10 returns the 21st to
		// 30th groups in id order.
		String sql = "SELECT g.group_id, g.group_name, g.group_status_id, g.regist_date "
			+ "FROM GROUP_MASTER g WHERE g.group_status_id <> ? AND group_id <> -1 ORDER BY g.group_id " + "OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Group group = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			smt.setInt( 1, 3);
			// OFFSET is bound before LIMIT because that is the order in which the placeholders
			// appear in the SQL text.
			smt.setInt( 2, offset);
			smt.setInt( 3, limit);

			rs = smt.executeQuery();

			// The list is created only after the query has run, so a caller receives either an
			// exception or a list (possibly empty), never null.
			list = new ArrayList();
			while ( rs.next() ){
				group = new Group();
				group.setGroupId( new Integer( rs.getInt("group_id")));
				group.setGroupName(rs.getString("group_name"));
				group.setGroupStatusId(new Integer(rs.getInt("group_status_id")));
				// regist_date can be NULL in the table, since addGroup stores NULL when the bean
				// has no date. The value read is handed to DBUtil.getDate as it is.
				group.setRegistDate( DBUtil.getDate( rs.getTimestamp("regist_date")));
				list.add(group);
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("GroupDao.getGroupListForBackend : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/**
	 * グループ覧を返すメソッド(運営用)
	 * @return List グループ覧
	 * @throws Exception
	 */
	public List getGroupListForBackend() throws Exception {
		// Unpaged variant that returns only groups with status id 1, ordered by id, excluding
		// group -1. It does not share the status rule of the paged overload, which excludes only
		// status 3.
		String sql = "SELECT g.group_id, g.group_name, g.group_status_id, g.regist_date "
			+ "FROM GROUP_MASTER g WHERE g.group_status_id = ? AND group_id <> -1 ORDER BY g.group_id ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Group group = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// The single placeholder is the status id, fixed at 1.
			smt.setInt( 1, 1);

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				group = new Group();
				group.setGroupId( new Integer( rs.getInt("group_id")));
				group.setGroupName(rs.getString("group_name"));
				group.setGroupStatusId(new Integer(rs.getInt("group_status_id")));
				group.setRegistDate( DBUtil.getDate( rs.getTimestamp("regist_date")));
				list.add(group);
			}
		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("GroupDao.getGroupListForBackend : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/**
	 * グループ覧を返すメソッド(運営用)
	 * @param group_name
	 * @param offset 開始位置
	 * @param limit 取得最大数
	 * @return List グループ覧
	 * @throws Exception
	 */
	public List getGroupListByGroupNameForBackend( String group_name, int offset, int limit) throws Exception {
    	//動的にSQL文生成
		String sql = "SELECT g.group_id, g.group_name, g.group_status_id, g.regist_date "
			+ "FROM GROUP_MASTER g WHERE "
			+ DBUtil.createLikeStatement( "g.group_name", group_name )
			+ " AND g.group_status_id IN(?,?) "
			+ "AND group_id <> -1 "
			+ "ORDER BY g.group_id "
			+ "OFFSET ? LIMIT ? ";

		// Paged name search. The LIKE fragment from DBUtil.createLikeStatement sits before the
		// placeholders, so indexes 1 to 4 (status 1, status 2, offset, limit) line up only if that
		// fragment adds no placeholder. Ordering by group_id keeps pages stable between calls.
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Group group = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			// Status ids 1 and 2 fill the IN list, the same filter as
			// getGroupCountByGroupNameForBackend, so the count and the pages cover the same
			// groups.
			smt.setInt( 1, 1);
			smt.setInt( 2, 2);
			smt.setInt( 3, offset);
			smt.setInt( 4, limit);

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				group = new Group();
				group.setGroupId( new Integer( rs.getInt("group_id")));
				group.setGroupName(rs.getString("group_name"));
				group.setGroupStatusId(new Integer(rs.getInt("group_status_id")));
				group.setRegistDate( DBUtil.getDate( rs.getTimestamp("regist_date")));
				list.add(group);
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("GroupDao.getGroupListByGroupName : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/** グループ情報を返すメソッド
	 * @param groupId グループID
	 * @return Group グループ
	 * @throws Exception
	 */
	public Group getGroup( int groupId ) throws Exception {
		// Looks up one group by id among statuses 1 and 2. Group -1 is never returned, whatever id
		// is passed. create_date and update_date are selected but not copied into the Group.
		String sql = "SELECT group_id, grouptype_id, group_status_id, regist_date, create_date"
					+", update_date, group_name FROM GROUP_MASTER WHERE group_id = ? AND group_status_id IN(?,?) AND group_id <> -1 ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Group group = null;

    	try{
    		con = DBUtil.getConnection();
    		smt = con.prepareStatement(sql);
			smt.setInt(1, groupId);
			smt.setInt(2, 1);
			smt.setInt(3, 2);
			rs = smt.executeQuery();

			// When no row matches, group stays null and null is returned. There is no exception
			// for an unknown or filtered-out id.
			if ( rs.next() ){
				group = new Group();
				group.setGroupId( new Integer( rs.getInt("group_id")));
				group.setGroupTypeId( new Integer( rs.getInt("grouptype_id")));
				group.setGroupName(rs.getString("group_name"));
				group.setGroupStatusId(new Integer(rs.getInt("group_status_id")));
				group.setRegistDate( DBUtil.getDate( rs.getTimestamp("regist_date")));
			}
    	}catch(Exception e){
    		throw e;
    	}finally{
			try{
				if( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn("MemberDao.getMember : Fail to clean up connection",e);
			}
    	}
		return group;
	}

	/** グループ情報を返すメソッド
	 * @param groupId グループID
	 * @return Group グループ
	 * @throws Exception
	 */
	public Group getValidGroup(int groupId) throws Exception {
		// Stricter than getGroup: only status id 1 qualifies. A group with status 2 yields null
		// here, while getGroup returns a Group for it.
		String sql = "SELECT group_id, grouptype_id, group_status_id, regist_date, create_date, update_date, group_name FROM GROUP_MASTER "
			+ "WHERE group_id = ? AND group_status_id = ? AND group_id <> -1 ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		Group group = null;

    	try{
    		con = DBUtil.getConnection();
    		smt = con.prepareStatement(sql);
			smt.setInt(1, groupId);
			// The status placeholder is fixed at 1. Group -1 is excluded in the SQL text itself.
			smt.setInt(2, 1);
			rs = smt.executeQuery();

			if ( rs.next() ){
				group = new Group();
				group.setGroupId( new Integer( rs.getInt( "group_id" )));
				group.setGroupTypeId( new Integer( rs.getInt( "grouptype_id" )));
				group.setGroupName( rs.getString( "group_name" ));
				group.setGroupStatusId( new Integer( rs.getInt( "group_status_id" )));
				group.setRegistDate( DBUtil.getDate( rs.getTimestamp( "regist_date" )));
			}
    	}catch(Exception e){
    		throw e;
    	}finally{
			try{
				if( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn("MemberDao.getMember : Fail to clean up connection",e);
			}
    	}
		return group;
	}

	/**
	 * グループ情報を更新するメソッド
	 * @param group グループ
	 * @throws Exception
	 */
	public void updateGroup( Group group) throws Exception {
		// Overwrites name, status and both dates, keyed by group_id. update_date comes from the
		// bean rather than the database clock. An id that matches no row updates nothing, and
		// executeUpdate reports 0 without an error.
		String sql = "UPDATE GROUP_MASTER SET group_name = ?, group_status_id = ?, regist_date = ?, update_date = ? WHERE group_id = ? ";
		Connection con = null;
		PreparedStatement smt = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);

			smt.setString( 1, group.getGroupName());
			smt.setInt( 2, group.getGroupStatusId());
			// Both timestamps go through DBUtil.getTimestamp with no null branch, unlike addGroup.
			// The caller therefore supplies the dates to store, including regist_date, which is
			// overwritten here.
			smt.setTimestamp( 3, DBUtil.getTimestamp( group.getRegistDate()));
			smt.setTimestamp( 4, DBUtil.getTimestamp( group.getUpdateDate()));
			smt.setInt( 5, group.getGroupId());

			smt.executeUpdate();		// 実行

		} catch ( Exception e) {
			throw e;
		} finally {
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn("GroupDao.updateGroup : Fail to clean up connection.",e);
			}
		}
	}

	/**
	 * グループに属するメンバー数を取得する
	 * @param groupid グループID
	 * @return int count グループに属するメンバー数
	 * @throws Exception
	 */
	public int getMemberCountByGroupId( int groupid ) throws Exception {
		// Counts members whose group_id matches and whose member_status_id is not 5.
		// getMemberListByGroupId uses the same exclusion, so this count sizes its pages.
		String sql = "SELECT count(member_id) as count "
			+ "FROM MEMBER_MASTER "
			+ "WHERE group_id = ? AND member_status_id <> ? " ;
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		int cnt = 0;
		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, groupid);
			smt.setInt( 2, 5);
			rs = smt.executeQuery();
			// The aggregate returns a single row, so the loop runs once and cnt takes that row's
			// count.
			while ( rs.next() ){
				cnt = rs.getInt( "count" );
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getMemberByGroupId : Fail to clean up connection", e);
			}
		}
		return cnt;
	}

	/** メンバー連絡先覧を返す指定した件数分取得する
	 * @return List メンバー連絡先覧
	 * @throws Exception
	 */
	public List getMemberListByGroupId(int groupid, int offset, int limit) throws Exception{
		// Same filter as getMemberCountByGroupId, paged and ordered by account. For example,
		// offset 0 and limit 20 return the first 20 accounts of the group in sort order.
		String sql ="SELECT member_id, account, password, tmp_password, group_id, pc_email, change_pc_email"
					+", mb_email, change_mb_email, nic_name, blogreader_accept_flag, blogregist_accept_flag, sex, sex_pub_flag"
					+", pref, pref_pub_flag, birth_year, birth_year_pub_flag, intro, intro_picture_size, exit_reason, member_status_id"
					+", create_date, regist_date, update_date FROM MEMBER_MASTER WHERE group_id = ?"
					+" AND member_status_id <> ? ORDER BY account"
					+ " OFFSET ? LIMIT ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1, groupid );
			// 5 is the excluded member status. Offset and limit follow in the order their
			// placeholders appear.
			smt.setInt(2, 5);
			smt.setInt(3, offset);
			smt.setInt(4, limit);

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString( "password" ));
				member.setTmpPassword(rs.getString( "tmp_password" ));
				member.setGroupId( new Integer( rs.getInt("group_id")));
				member.setPcEmail(rs.getString("pc_email"));
				member.setChangePcEmail(rs.getString("change_pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				member.setChangeMbEmail(rs.getString( "change_mb_email" ));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean( rs.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean( rs.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer( rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				// getInt reads a NULL birth_year as 0, so a missing, zero or negative year leaves
				// birthYear unset instead of storing "0". A positive year becomes its decimal
				// string: 1980 becomes "1980".
				if ( rs.getInt("birth_year") > 0 ) {
					member.setBirthYear(String.valueOf( rs.getInt("birth_year")));
				}
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize( new Integer( rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId( new Integer( rs.getInt("member_status_id")));
				// The three member dates go through DBUtil.getTimestamp here, whereas the group
				// and bloggroup mappings use DBUtil.getDate.
				member.setRegistDate(DBUtil.getTimestamp( rs.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp( rs.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp( rs.getTimestamp("update_date")));
				list.add(member);
			}
		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getMemberByGroupId : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/** メンバー覧をグループを条件に返す検索メソッド
	 * @return List メンバー覧
	 * @throws Exception
	 */
	public List getMemberListByGroupName(int blog_id, String groupname, int offset, int limit) throws Exception{
		// Subquery t joins members to membergroup_name by member_id and keeps rows whose
		// group_name matches the LIKE fragment. Subquery t3 groups, for the one blog given, each
		// member's blogmember rows, counting them and summing the blog's entry and access numbers.
		// Only blogs with status 1 and memberships with status 1 or 2 count. The outer query keeps
		// member status 2 and positive member ids.
		String sql = "SELECT t.member_id, t.account, t.nic_name, t.group_name, t.member_status_id, t.regist_date, "
			+ "t3.blog_num, t3.entry_num, t3.access_num "
			+ "FROM ( SELECT t1.member_id, t1.account, t1.password, t1.tmp_password, t1.group_id, t2.group_name"
			+ ", t1.pc_email, t1.change_pc_email, t1.mb_email, t1.change_mb_email, t1.nic_name, t1.blogreader_accept_flag"
			+ ", t1.blogregist_accept_flag, t1.sex, t1.sex_pub_flag, t1.pref, t1.pref_pub_flag, t1.birth_year, t1.birth_year_pub_flag"
			+ ", t1.intro, t1.intro_picture_size, t1.exit_reason, t1.member_status_id, t1.create_date, t1.regist_date, t1.update_date "
			+ "FROM MEMBER_MASTER t1, membergroup_name t2 "
			+ "WHERE t1.member_id = t2.member_id "
			+ "AND " + DBUtil.createLikeStatement( "t2.group_name", groupname ) + " ) t "
			+ "LEFT OUTER JOIN "
			+ "(SELECT bmm.member_id AS member_id, "
			+ "COUNT(bmm.member_id) AS blog_num, "
			+ "SUM(bm.entry_num) AS entry_num, "
			+ "SUM(bm.access_num) AS access_num "
			+ "FROM BLOG_MASTER bm, BLOGMEMBER_MASTER bmm "
			+ "WHERE bm.blog_id = ? "
			+ "AND bm.blog_id = bmm.blog_id "
			+ "AND bm.blog_status_id = ? "
			+ "AND bmm.blogmember_status_id IN (?, ?) "
			+ "GROUP BY bmm.member_id) t3 "
			+ "USING (member_id) "
			+ "WHERE t.member_status_id = ? "
			+ "AND t.member_id > 0 "
			+ "ORDER BY t.group_name, t.account, t.nic_name "
			+ "OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// Placeholders in order: blog_id for t3, blog status 1, membership statuses 1 and 2,
			// member status 2 for the outer filter, then offset and limit. The LIKE fragment is
			// spliced into t before them and must add no placeholder.
			smt.setInt( 1, blog_id );
			smt.setInt( 2, 1);
			smt.setInt( 3, 1);
			smt.setInt( 4, 2);
			smt.setInt( 5, 2);
			smt.setInt( 6, offset );
			smt.setInt( 7, limit );

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer( rs.getInt("member_status_id")));
				// This mapping fills only the columns the outer SELECT returns. Contact, flag and
				// profile fields of Member stay unset even though t selects them.
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				// A member with no matching row in t3 gets NULL from the LEFT OUTER JOIN, which
				// getInt reads as 0. Such a member shows blog_num, entry_num and access_num as 0.
				member.setBlogNum(new Integer( rs.getInt("blog_num")));
				member.setEntryNum(new Integer( rs.getInt("entry_num")));
				member.setAccessNum(new Integer( rs.getInt("access_num")));
				list.add(member);
			}

		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getMemberListByGroupName : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/** 籍移動のためのブログのメンバーを取得するメソッド
	 * @param blog_id ブログID
	 * @param groupname グループ名
	 * @param offset 開始位置
	 * @param limit 取得数
	 * @return List メンバー覧
	 * @throws Exception
	 */
	public List getMemberListByGroupNameForChangeBlogOwner( int blog_id, String groupname, int offset, int limit) throws Exception{
		// Same result shape as getMemberListByGroupName, plus a NOT IN subquery that drops every
		// member who already holds a blogmember row with status 1 on the given blog. The remaining
		// candidates are listed with their aggregate counts for that blog.
		String sql = "SELECT t.member_id, t.account, t.nic_name, t.group_name, t.member_status_id, t.regist_date, "
			+ "t3.blog_num, t3.entry_num, t3.access_num "
			+ "FROM ( SELECT t1.member_id, t1.account, t1.password, t1.tmp_password, t1.group_id, t2.group_name"
			+ ", t1.pc_email, t1.change_pc_email, t1.mb_email, t1.change_mb_email, t1.nic_name, t1.blogreader_accept_flag"
			+ ", t1.blogregist_accept_flag, t1.sex, t1.sex_pub_flag, t1.pref, t1.pref_pub_flag, t1.birth_year, t1.birth_year_pub_flag"
			+ ", t1.intro, t1.intro_picture_size, t1.exit_reason, t1.member_status_id, t1.create_date, t1.regist_date, t1.update_date "
			+ "FROM MEMBER_MASTER t1, membergroup_name t2 "
			+ "WHERE t1.member_id = t2.member_id "
			+ "AND t1.member_id not in ( "
			+ "select  m.member_id from  blog_master b, blogmember_master bm, member_master m "
			+ "where b.blog_id = bm.blog_id and bm.member_id = m.member_id "
			+ "and bm.member_id <> -1 "
			+ "and bm.blogmember_status_id = ? "
			+ "and b.blog_id = ? ) "
			+ "AND " + DBUtil.createLikeStatement( "t2.group_name", groupname ) + " ) t "
			+ "LEFT OUTER JOIN "
			+ "(SELECT bmm.member_id AS member_id, "
			+ "COUNT(bmm.member_id) AS blog_num, "
			+ "SUM(bm.entry_num) AS entry_num, "
			+ "SUM(bm.access_num) AS access_num "
			+ "FROM BLOG_MASTER bm, BLOGMEMBER_MASTER bmm "
			+ "WHERE bm.blog_id = ? "
			+ "AND bm.blog_id = bmm.blog_id "
			+ "AND bm.blog_status_id = ? "
			+ "AND bmm.blogmember_status_id IN (?, ?) "
			+ "GROUP BY bmm.member_id) t3 "
			+ "USING (member_id) "
			+ "WHERE t.member_status_id = ? "
			+ "AND t.member_id > 0 "
			+ "ORDER BY t.group_name, t.account, t.nic_name "
			+ "OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// The placeholder order differs from getMemberListByGroupName because the exclusion
			// subquery comes first. The nine values are: status 1 and blog_id for the exclusion,
			// blog_id again for t3, blog status 1, membership statuses 1 and 2, member status 2,
			// offset and limit.
			smt.setInt( 1, 1 );
			smt.setInt( 2, blog_id );
			smt.setInt( 3, blog_id );
			smt.setInt( 4, 1);
			smt.setInt( 5, 1);
			smt.setInt( 6, 2);
			smt.setInt( 7, 2);
			smt.setInt( 8, offset );
			smt.setInt( 9, limit );

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setGroupName(rs.getString("group_name"));
				member.setNicName(rs.getString("nic_name"));
				member.setMemberStatusId(new Integer( rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				member.setBlogNum(new Integer( rs.getInt("blog_num")));
				member.setEntryNum(new Integer( rs.getInt("entry_num")));
				member.setAccessNum(new Integer( rs.getInt("access_num")));
				list.add(member);
			}

		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getMemberListByGroupName : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/** メンバーに一致するグループを削除するメソッド
	 * @param memberId メンバーID
	 * @throws Exception
	 **/
	public void updateMemberGroupId( int memberId) throws Exception {
		// Detaches the member from any group by setting group_id to NULL and stamping update_date.
		// The member then matches the group_id IS NULL filter of the getNoGroupMember methods.
		// Only member_master is touched; blogmember rows stay as they are.
		String sql = "UPDATE MEMBER_MASTER SET group_id = null, update_date = current_timestamp WHERE member_id = ?";
		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt( 1,memberId);
			smt.executeUpdate();			 	// 実行

		}catch (Exception e){
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch (Exception e){
				// A cleanup failure is logged and rethrown from finally, so it takes the place of
				// any exception from the update.
				log.warn("GroupDao.updateMemberStatus : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/** グループに属していないメンバー数を取得するメソッド
	 * @return int count メンバー数
	 * @throws Exception
	 **/
	public int getNoGroupMemberCount() throws Exception{
		// Counts members with no group, skipping member -1 and member status 5.
		// getNoGroupMemberList uses the same filter, so this total sizes its pages.
		String sql = "SELECT count(member_id) as count FROM MEMBER_MASTER WHERE group_id is null AND member_id <> -1 AND member_status_id <> ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		int cnt = 0;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			// 5 is the excluded member status, the same value used by getMemberCountByGroupId.
			smt.setInt(1, 5);
			rs = smt.executeQuery();
			while ( rs.next() ){
				cnt = rs.getInt( "count" );
			}
		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getNoGroupMemberCount : Fail to clean up connection", e);
			}
		}
		return cnt;
	}

	/** グループに属していないメンバーを指定した件数分取得するメソッド
	 * @param offset 開始位置
	 * @param limit 取得数
	 * @return List メンバー連絡先覧
	 * @throws Exception
	 **/
	public List getNoGroupMemberList(int offset, int limit) throws Exception{
		// Paged, account-ordered listing under the same filter as getNoGroupMemberCount.
		// Placeholders are status 5, offset and limit.
		String sql ="SELECT member_id, account, password, tmp_password, group_id, pc_email, change_pc_email"
					+", mb_email, change_mb_email, nic_name, blogreader_accept_flag, blogregist_accept_flag, sex, sex_pub_flag"
					+", pref, pref_pub_flag, birth_year, birth_year_pub_flag, intro, intro_picture_size, exit_reason, member_status_id"
					+", create_date, regist_date, update_date FROM MEMBER_MASTER "
					+ "WHERE group_id is null AND member_id <> -1 AND member_status_id <> ? "
					+ "ORDER BY account"
					+ " OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1, 5);
			smt.setInt(2, offset);
			smt.setInt(3, limit);

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next() ){
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString( "password" ));
				member.setTmpPassword(rs.getString( "tmp_password" ));
				// group_id is NULL for every row this query returns, and getInt reads NULL as 0,
				// so each Member here gets groupId 0 rather than null.
				member.setGroupId( new Integer( rs.getInt("group_id")));
				member.setPcEmail(rs.getString("pc_email"));
				member.setChangePcEmail(rs.getString("change_pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				member.setChangeMbEmail(rs.getString( "change_mb_email" ));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean( rs.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean( rs.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer( rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				if ( rs.getInt("birth_year") > 0 ) {
					member.setBirthYear(String.valueOf( rs.getInt("birth_year")));
				}
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize( new Integer( rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId( new Integer( rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp( rs.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp( rs.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp( rs.getTimestamp("update_date")));
				list.add(member);
			}
		}catch ( Exception e ){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("MemberDao.getNoGroupMemberList : Fail to clean up connection", e);
			}
		}
		return list;
	}

	/**
	 * グループに属していない全メンバーをアカウントで検索し、指定した条件に一致した結果を返す
	 * @param word アカウントの頭文字
	 * @param offset 開始位置
	 * @param limit 取得数
	 * @return List メンバー連絡先覧
	 * @throws Exception
	 */
	public List getNoGroupMemberAllByAccount( String word, int offset, int limit )
		throws Exception {
		// Adds a LIKE condition on account from DBUtil.createLikeStatement to the no-group filter.
		// Results are ordered by nic_name and then account, unlike getNoGroupMemberList, which
		// orders by account alone.
		String sql = "SELECT member_id, account, password, tmp_password, group_id, pc_email"
			+ ", change_pc_email, mb_email, change_mb_email, nic_name, blogreader_accept_flag"
			+ ", blogregist_accept_flag, sex, sex_pub_flag, pref, pref_pub_flag, birth_year"
			+ ", birth_year_pub_flag, intro, intro_picture_size, exit_reason, member_status_id"
			+ ", create_date, regist_date, update_date FROM MEMBER_MASTER "
			+ "WHERE group_id is null AND member_id <> -1 AND member_status_id <> ? AND "
			+ DBUtil.createLikeStatement( "account", word )
			+ " ORDER BY nic_name, account " + "OFFSET ? LIMIT ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// Three placeholders follow the spliced fragment: status 5, offset, limit. The
			// fragment itself must contribute none.
			smt.setInt( 1, 5 );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit );

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next()) {
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString( "password" ));
				member.setTmpPassword(rs.getString( "tmp_password" ));
				member.setGroupId( new Integer( rs.getInt("group_id")));
				member.setPcEmail(rs.getString("pc_email"));
				member.setChangePcEmail(rs.getString("change_pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				member.setChangeMbEmail(rs.getString( "change_mb_email" ));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean( rs.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean( rs.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer( rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				if ( rs.getInt("birth_year") > 0 ) {
					member.setBirthYear(String.valueOf( rs.getInt("birth_year")));
				}
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize( new Integer( rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId( new Integer( rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp( rs.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp( rs.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp( rs.getTimestamp("update_date")));
				list.add( member );
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "GroupDao.getNoGroupMemberAllByAccount : Fail to clean up connection", e );
			}
		}
		return list;
	}

	/**
	 * グループに属していない全メンバーをニックネームで検索し、指定した条件に一致した結果を返す
	 * @param word ニックネームの頭文字
	 * @param offset 開始位置
	 * @param limit 取得数
	 * @return　List メンバー連絡先覧
	 * @throws Exception
	 */
	public List getNoGroupMemberAllByNicName( String word, int offset, int limit )
		throws Exception {
		// Identical to getNoGroupMemberAllByAccount except that the LIKE condition is on nic_name.
		// Filter, ordering and parameters are the same.
		String sql = "SELECT member_id, account, password, tmp_password, group_id, pc_email"
			+ ", change_pc_email, mb_email, change_mb_email, nic_name, blogreader_accept_flag"
			+ ", blogregist_accept_flag, sex, sex_pub_flag, pref, pref_pub_flag, birth_year"
			+ ", birth_year_pub_flag, intro, intro_picture_size, exit_reason, member_status_id"
			+ ", create_date, regist_date, update_date FROM MEMBER_MASTER "
			+ "WHERE group_id is null AND member_id <> -1 AND member_status_id <> ? AND "
			+ DBUtil.createLikeStatement( "nic_name", word )
			+ " ORDER BY nic_name, account "
			+ "OFFSET ? LIMIT ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		List list = null;
		Member member = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, 5 );
			smt.setInt( 2, offset );
			smt.setInt( 3, limit );

			rs = smt.executeQuery();

			list = new ArrayList();
			while ( rs.next()) {
				member = new Member();
				member.setMemberId( new Integer( rs.getInt("member_id")));
				member.setAccount(rs.getString("account"));
				member.setPassword(rs.getString( "password" ));
				member.setTmpPassword(rs.getString( "tmp_password" ));
				member.setGroupId( new Integer( rs.getInt("group_id")));
				member.setPcEmail(rs.getString("pc_email"));
				member.setChangePcEmail(rs.getString("change_pc_email"));
				member.setMbEmail(rs.getString("mb_email"));
				member.setChangeMbEmail(rs.getString( "change_mb_email" ));
				member.setNicName(rs.getString("nic_name"));
				member.setBlogReaderAcceptFlag(new Boolean( rs.getBoolean("blogreader_accept_flag")));
				member.setBlogRegistAcceptFlag(new Boolean( rs.getBoolean("blogregist_accept_flag")));
				member.setSex(new Integer( rs.getInt("sex")));
				member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
				member.setPref(rs.getString("pref"));
				member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
				if ( rs.getInt("birth_year") > 0 ) {
					member.setBirthYear(String.valueOf( rs.getInt("birth_year")));
				}
				member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
				member.setIntro(rs.getString("intro"));
				member.setIntroPictureSize( new Integer( rs.getInt("intro_picture_size")));
				member.setExitReason(rs.getString("exit_reason"));
				member.setMemberStatusId( new Integer( rs.getInt("member_status_id")));
				member.setRegistDate(DBUtil.getTimestamp( rs.getTimestamp("regist_date")));
				member.setCreateDate(DBUtil.getTimestamp( rs.getTimestamp("create_date")));
				member.setUpdateDate(DBUtil.getTimestamp( rs.getTimestamp("update_date")));
				list.add( member );
			}
		} catch ( Exception e ) {
			throw e;
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "GroupDao.getNoGroupMemberAllByNicName : Fail to clean up connection", e );
			}
		}
		return list;
	}

	/**
	 * BlogGroupオブジェクトを返すメソッド
	 * @param group_id グループID
	 * @param blog_id ブログID
	 * @return BlogGroup BlogGroupオブジェクト
	 * @throws Exception
	 */
	public BlogGroup getBlogGroup( int group_id, int blog_id )
		throws Exception{
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogGroup blogGroup = null;
		// Looks up the link row for one blog and one group. Returns null when the pair has no row.
		// If several rows exist for the pair, only the first one the database returns is mapped,
		// and no ORDER BY fixes which one that is.
		String sql = "SELECT bloggroup_id, group_id, blog_id, entry_mail_pc"
			+ ", entry_mail_mb, comment_mail_pc, comment_mail_mb"
			+ ", bloggroup_status_id, regist_date, create_date, update_date"
			+ ", blog_read, entry_write, entry_write_admit, comment_write"
			+ ", comment_write_admit, entry_summary_mail_flag, comment_summary_mail_flag"
			+ " from bloggroup_master where blog_id = ? and group_id = ? ";
		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// The SQL names blog_id first, so parameter 1 is blog_id even though the method takes
			// group_id as its first argument.
			smt.setInt( 1, blog_id);
			smt.setInt( 2, group_id);
			rs = smt.executeQuery();
			// Unlike getBlogGroupList, this mapping fills the four mail flags, the dates and the
			// blog id as well as the permission flags.
			if ( rs.next() ) {
				blogGroup = new BlogGroup();
				blogGroup.setBloggroupId( new Integer( rs.getInt( "bloggroup_id" )));
				blogGroup.setGroupId( new Integer( rs.getInt( "group_id" )));
				blogGroup.setBlogId( new Integer( rs.getInt( "blog_id" )));
				blogGroup.setEntryMailPc( rs.getBoolean( "entry_mail_pc" ));
				blogGroup.setEntryMailMb( rs.getBoolean( "entry_mail_mb" ));
				blogGroup.setCommentMailPc( rs.getBoolean( "comment_mail_pc" ));
				blogGroup.setCommentMailMb( rs.getBoolean( "comment_mail_mb" ));
				blogGroup.setBlogGroupStatusId( new Integer( rs.getInt( "bloggroup_status_id" )));
				blogGroup.setRegistDate( DBUtil.getDate( rs.getTimestamp( "regist_date" )));
				blogGroup.setCreateDate( DBUtil.getDate( rs.getTimestamp( "create_date" )));
				blogGroup.setUpdateDate( DBUtil.getDate( rs.getTimestamp( "update_date" )));
				blogGroup.setBlogRead( rs.getBoolean( "blog_read" ));
				blogGroup.setEntryWrite( rs.getBoolean( "entry_write" ));
				blogGroup.setEntryWriteAdmit( rs.getBoolean( "entry_write_admit" ));
				blogGroup.setCommentWrite( rs.getBoolean( "comment_write" ));
				blogGroup.setCommentWriteAdmit( rs.getBoolean( "comment_write_admit" ));
				blogGroup.setEntrySummaryMailFlag( rs.getBoolean( "entry_summary_mail_flag" ));
				blogGroup.setCommentSummaryMailFlag( rs.getBoolean( "comment_summary_mail_flag" ));
			}
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn( "GroupDao.getBlogGroup : Fail to clean up connection.",e);
			}
		}
		return blogGroup;
	}

	/**
	 * BlogGroupオブジェクトを登録する
	 * @param blogGroup BlogGroupオブジェクト
	 * @throws Exception
	 */
	public void addBlogGroup( BlogGroup blogGroup )
		throws Exception{
		// Inserts a link row with an id from the bloggroup_id sequence and both dates from the
		// database clock. Only blog id, group id and the four mail flags come from the bean. The
		// summary mail flags are not in the column list, so they get whatever the table supplies
		// for omitted columns.
		String sql = "insert into bloggroup_master ( bloggroup_id, blog_id, group_id, entry_mail_pc"
			+ ", entry_mail_mb, comment_mail_pc, comment_mail_mb, bloggroup_status_id, blog_read"
			+ ", entry_write, entry_write_admit, comment_write, comment_write_admit, regist_date"
			+ ", create_date ) values ( nextval('bloggroup_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", current_timestamp, current_timestamp )";
		Connection con = null;
		PreparedStatement smt = null;
		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, blogGroup.getBlogId());
			smt.setInt( 2, blogGroup.getGroupId());
			smt.setBoolean( 3, blogGroup.getEntryMailPc());
			smt.setBoolean( 4, blogGroup.getEntryMailMb());
			smt.setBoolean( 5, blogGroup.getCommentMailPc());
			smt.setBoolean( 6, blogGroup.getCommentMailMb());
			// Fixed defaults that ignore the bean: status 1, blog_read true, entry_write true,
			// entry_write_admit false, comment_write true, comment_write_admit false.
			// addBlogGroupList takes these values from the bean instead.
			smt.setInt( 7, 1);
			smt.setBoolean( 8, Boolean.TRUE);
			smt.setBoolean( 9, Boolean.TRUE);
			smt.setBoolean( 10, Boolean.FALSE);
			smt.setBoolean( 11, Boolean.TRUE);
			smt.setBoolean( 12, Boolean.FALSE);
			smt.executeUpdate();
		}catch (Exception e){
			// Errors are logged at error level before being rethrown, unlike the plain read
			// methods, which rethrow without logging.
			log.error("GroupDao.addBlogGroup : Exception ", e );
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch (Exception e){
				log.warn( "GroupDao.addBlogGroup : Fail to clean up connection.", e );
			}
		}
	}

	/**
	 * BlogGroupオブジェクトを更新する
	 * @param blogGroup BlogGroupオブジェクト
	 * @throws Exception
	 */
	public void updateBlogGroup( BlogGroup blogGroup )
		throws Exception {
		String sql = "update bloggroup_master set entry_mail_pc = ?, entry_mail_mb = ?, comment_mail_pc = ?"
			+ ", comment_mail_mb = ?, bloggroup_status_id = ?, blog_read = ?"
			+ ", entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where bloggroup_id = ?";
		// sql2 rewrites one blogmember row, keyed by blogmember_id, with the derived flags and
		// status. It runs once for each member returned by getBlogGroupMemberAllListForBackend.
		String sql2 = "update blogmember_master set entry_mail_pc = ?, entry_mail_mb = ?, comment_mail_pc = ?"
			+ ", comment_mail_mb = ?, blogmember_status_id = ?, blog_read = ?"
			+ ", entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where blogmember_id = ?";
		Connection con = null;
		PreparedStatement smt = null;
		BlogMember bm = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setBoolean( 1, blogGroup.getEntryMailPc());
			smt.setBoolean( 2, blogGroup.getEntryMailMb());
			smt.setBoolean( 3, blogGroup.getCommentMailPc());
			smt.setBoolean( 4, blogGroup.getCommentMailMb());
			smt.setInt( 5, blogGroup.getBlogGroupStatusId());
			smt.setBoolean( 6, blogGroup.getBlogRead());
			smt.setBoolean( 7, blogGroup.getEntryWrite());
			smt.setBoolean( 8, blogGroup.getEntryWriteAdmit());
			smt.setBoolean( 9, blogGroup.getCommentWrite());
			smt.setBoolean( 10, blogGroup.getCommentWriteAdmit());
			smt.setBoolean( 11, blogGroup.getEntrySummaryMailFlag());
			smt.setBoolean( 12, blogGroup.getCommentSummaryMailFlag());
			// The bloggroup row is addressed by its own id from the bean, not by the blog and
			// group pair.
			smt.setInt( 13, blogGroup.getBloggroupId());
			smt.executeUpdate();

			// レコードが存在している分だけ更新する
			List bmList = getBlogGroupMemberAllListForBackend( blogGroup.getBlogId());
			// The member list comes from getBlogGroupMemberAllListForBackend, which covers every
			// active non-guest group of the blog, not only the one just updated, and reads each
			// member's flags from its group's link row on a separate connection. A member with no
			// blogmember row comes back with blogmember_id 0. Because that helper only passes link
			// status 1, every status written here is 2.
			Iterator it = bmList.iterator();
			while ( it.hasNext()) {
				bm = (BlogMember) it.next();
				smt = con.prepareStatement( sql2 );
				smt.setBoolean( 1, bm.getEntryMailPc());
				smt.setBoolean( 2, bm.getEntryMailMb());
				smt.setBoolean( 3, bm.getCommentMailPc());
				smt.setBoolean( 4, bm.getCommentMailMb());
				smt.setInt( 5, bm.getBlogmemberStatusId());
				smt.setBoolean( 6, bm.getBlogRead());
				smt.setBoolean( 7, bm.getEntryWrite());
				smt.setBoolean( 8, bm.getEntryWriteAdmit());
				smt.setBoolean( 9, bm.getCommentWrite());
				smt.setBoolean( 10, bm.getCommentWriteAdmit());
				smt.setBoolean( 11, bm.getEntrySummaryMailFlag());
				smt.setBoolean( 12, bm.getCommentSummaryMailFlag());
				smt.setInt( 13, bm.getBlogmemberId());
				smt.executeUpdate();
			}
		} catch ( Exception e ) {
			log.error( "GroupDao.updateBlogGroup : Exception ",e);
			throw e;
		} finally {
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("GroupDao.updateBlogGroup : Fail to clean up connection.",e);
			}
		}
	}

	/**
	 * ゲストグループの設定を更新する
	 * @param blogGroup BlogGroupオブジェクト
	 * @throws Exception
	 */
	public void updateGuestBlogGroup( BlogGroup blogGroup )
		throws Exception {
		// Same link-row update as updateBlogGroup, followed by a single blogmember update for the
		// guest member from getGuestGroupMemberForBackend instead of a loop over every group.
		String sql = "update bloggroup_master set entry_mail_pc = ?, entry_mail_mb = ?, comment_mail_pc = ?"
			+ ", comment_mail_mb = ?, bloggroup_status_id = ?, blog_read = ?"
			+ ", entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where bloggroup_id = ?";
		String sql2 = "update blogmember_master set entry_mail_pc = ?, entry_mail_mb = ?, comment_mail_pc = ?"
			+ ", comment_mail_mb = ?, blogmember_status_id = ?, blog_read = ?"
			+ ", entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where blogmember_id = ?";
		Connection con = null;
		PreparedStatement smt = null;
		BlogMember bm = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setBoolean( 1, blogGroup.getEntryMailPc());
			smt.setBoolean( 2, blogGroup.getEntryMailMb());
			smt.setBoolean( 3, blogGroup.getCommentMailPc());
			smt.setBoolean( 4, blogGroup.getCommentMailMb());
			smt.setInt( 5, blogGroup.getBlogGroupStatusId());
			smt.setBoolean( 6, blogGroup.getBlogRead());
			smt.setBoolean( 7, blogGroup.getEntryWrite());
			smt.setBoolean( 8, blogGroup.getEntryWriteAdmit());
			smt.setBoolean( 9, blogGroup.getCommentWrite());
			smt.setBoolean( 10, blogGroup.getCommentWriteAdmit());
			smt.setBoolean( 11, blogGroup.getEntrySummaryMailFlag());
			smt.setBoolean( 12, blogGroup.getCommentSummaryMailFlag());
			smt.setInt( 13, blogGroup.getBloggroupId());
			smt.executeUpdate();

			// レコードが存在している分だけ更新する
			bm = getGuestGroupMemberForBackend( blogGroup.getBlogId());
			// getGuestGroupMemberForBackend never returns null, so bm is not checked. Its
			// blogmember_id selects the row to change.
			smt = con.prepareStatement( sql2 );
			smt.setBoolean( 1, bm.getEntryMailPc());
			smt.setBoolean( 2, bm.getEntryMailMb());
			smt.setBoolean( 3, bm.getCommentMailPc());
			smt.setBoolean( 4, bm.getCommentMailMb());
			smt.setInt( 5, bm.getBlogmemberStatusId());
			smt.setBoolean( 6, bm.getBlogRead());
			smt.setBoolean( 7, bm.getEntryWrite());
			smt.setBoolean( 8, bm.getEntryWriteAdmit());
			smt.setBoolean( 9, bm.getCommentWrite());
			smt.setBoolean( 10, bm.getCommentWriteAdmit());
			smt.setBoolean( 11, bm.getEntrySummaryMailFlag());
			smt.setBoolean( 12, bm.getCommentSummaryMailFlag());
			smt.setInt( 13, bm.getBlogmemberId());
			smt.executeUpdate();

		} catch ( Exception e ) {
			log.error( "GroupDao.updateBlogGroup : Exception ",e);
			throw e;
		} finally {
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e){
				log.warn("GroupDao.updateBlogGroup : Fail to clean up connection.",e);
			}
		}
	}

	/**
	 * BlogGroupのリストを登録する
	 * @param blogGroupList BlogGroupオブジェクトのリスト
	 * @throws Exception
	 */
	public void addBlogGroupList( List blogGroupList )
		throws Exception{
		// For each BlogGroup in the list, inserts its link row using the bean's own status and
		// permission flags (unlike addBlogGroup, which fixes them), then writes every member of
		// that group on that blog into blogmember_master.
		String sqlInsert = "insert into bloggroup_master ( bloggroup_id, blog_id, group_id, entry_mail_pc"
			+ ", entry_mail_mb, comment_mail_pc, comment_mail_mb, bloggroup_status_id, blog_read"
			+ ", entry_write, entry_write_admit, comment_write, comment_write_admit, regist_date"
			+ ", create_date ) values ( nextval('bloggroup_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", current_timestamp, current_timestamp )";
		// Like the link insert, the blogmember insert leaves out the summary mail flags, whereas
		// sqlUpdate2 writes them.
		String sqlInsert2 = "insert into blogmember_master ( blogmember_id, blog_id, member_id"
			+ ", entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb, blogmember_status_id"
			+ ", blog_read, entry_write, entry_write_admit, comment_write, comment_write_admit"
			+ ", regist_date, create_date ) values ( nextval('blogmember_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", ?, ?, ?, current_timestamp, current_timestamp )";
		String sqlUpdate2 = "update blogmember_master set entry_mail_pc = ?, entry_mail_mb = ?"
			+ ", comment_mail_pc = ?, comment_mail_mb = ?, blogmember_status_id = ?"
			+ ", blog_read = ?, entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where blogmember_id = ?";
		Connection con = null;
		PreparedStatement smt = null;
		BlogGroup blogGroup = null;
		BlogMember blogMember = null;

		try{
			con = DBUtil.getConnection();
			Iterator it = blogGroupList.iterator();
			while(it.hasNext()){
				blogGroup = (BlogGroup)it.next();

				// ブロググループ追加
				smt = con.prepareStatement( sqlInsert );
				smt.setInt( 1, blogGroup.getBlogId());
				smt.setInt( 2, blogGroup.getGroupId());
				smt.setBoolean( 3, blogGroup.getEntryMailPc());
				smt.setBoolean( 4, blogGroup.getEntryMailMb());
				smt.setBoolean( 5, blogGroup.getCommentMailPc());
				smt.setBoolean( 6, blogGroup.getCommentMailMb());
				// Status comes from the bean here. Only link rows with status 1 are seen by the
				// member helper below, so for any other status the member loop finds nothing.
				smt.setInt( 7, blogGroup.getBlogGroupStatusId());
				smt.setBoolean( 8, blogGroup.getBlogRead());
				smt.setBoolean( 9, blogGroup.getEntryWrite());
				smt.setBoolean( 10, blogGroup.getEntryWriteAdmit());
				smt.setBoolean( 11, blogGroup.getCommentWrite());
				smt.setBoolean( 12, blogGroup.getCommentWriteAdmit());
				smt.executeUpdate();

				// ブロググループのメンバー取得
				List blogGroupMemberList = getBlogGroupMemberListForBackend( blogGroup.getBlogId(), blogGroup.getGroupId() );
			     // The member list is read after the insert because its query derives each
			     // member's settings from a status-1 link row for this blog and group. It is read
			     // on the helper's own connection, so it depends on the insert being visible
			     // there.
			     Iterator it2 = blogGroupMemberList.iterator();
			     while( it2.hasNext() ){
			     	blogMember = (BlogMember)it2.next();
			     	// 0 is how the helper reports a member with no blogmember row: NULL from its
			     	// outer join, read by getInt. So 0 means insert a new row with an id from the
			     	// blogmember_id sequence, and any other id means update that row.
			     	if ( blogMember.getBlogmemberId().intValue() == 0 ) {
			     		// レコードが存在しないので、レコードを追加する
			     		smt = con.prepareStatement( sqlInsert2 );
						smt.setInt( 1, blogMember.getBlogId());
						smt.setInt( 2, blogMember.getMemberId());
						smt.setBoolean( 3, blogMember.getEntryMailPc());
						smt.setBoolean( 4, blogMember.getEntryMailMb());
						smt.setBoolean( 5, blogMember.getCommentMailPc());
						smt.setBoolean( 6, blogMember.getCommentMailMb());
						smt.setInt( 7, blogMember.getBlogmemberStatusId());
						smt.setBoolean( 8, blogMember.getBlogRead());
						smt.setBoolean( 9, blogMember.getEntryWrite());
						smt.setBoolean( 10, blogMember.getEntryWriteAdmit());
						smt.setBoolean( 11, blogMember.getCommentWrite());
						smt.setBoolean( 12, blogMember.getCommentWriteAdmit());
						smt.executeUpdate();
						log.debug("inserted blogmember");
			     	} else {
			     		// レコードが存在しているので更新する
			     		smt = con.prepareStatement( sqlUpdate2 );
			     		smt.setBoolean( 1, blogMember.getEntryMailPc());
						smt.setBoolean( 2, blogMember.getEntryMailMb());
						smt.setBoolean( 3, blogMember.getCommentMailPc());
						smt.setBoolean( 4, blogMember.getCommentMailMb());
						smt.setInt( 5, blogMember.getBlogmemberStatusId());
						smt.setBoolean( 6, blogMember.getBlogRead());
						smt.setBoolean( 7, blogMember.getEntryWrite());
						smt.setBoolean( 8, blogMember.getEntryWriteAdmit());
						smt.setBoolean( 9, blogMember.getCommentWrite());
						smt.setBoolean( 10, blogMember.getCommentWriteAdmit());
						smt.setBoolean( 11, blogMember.getEntrySummaryMailFlag());
						smt.setBoolean( 12, blogMember.getCommentSummaryMailFlag());
						smt.setInt( 13, blogMember.getBlogmemberId());
						smt.executeUpdate();
						log.debug("updated blogmember");
			     	}
				}
			}
		}catch ( Exception e ){
			log.error( "BlogDao.addBlogGroupList Exception: ", e );
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e ) {
				log.warn( "BlogDao.addBlogGroupList : Fail to clean up connection.", e );
			}
		}
	}

	/**
	 * ブログIDに一致するBlogGroupのステータスを返す
	 * @param blog_id ブログID
	 * @param bloggroup_status_id ブロググループステータスID
	 * @return List BlogGroupオブジェクトのリスト
	 * @throws Exception
	 */
	public List getBlogGroupList( int blog_id, int bloggroup_status_id )
		throws Exception {
		// Joins group, link and blog rows for one blog. It keeps groups with group status 1, link
		// rows with the caller's status, and every group except -1, ordered by group id. Only id,
		// group name, permissions, status and summary flags are mapped; blog id and the four mail
		// flags stay unset.
		String sql = "select t2.bloggroup_id,t1.group_id, t1.group_name"
			+ ", t2.blog_read, t2.entry_write, t2.entry_write_admit, t2.comment_write"
			+ ", t2.comment_write_admit,t2.bloggroup_status_id, t2.entry_summary_mail_flag, t2.comment_summary_mail_flag"
			+ " from group_master t1, bloggroup_master t2, blog_master t3 "
			+ "where t3.blog_id = ? and t1.group_status_id = ? and t2.bloggroup_status_id = ? "
			+ "and t2.blog_id = t3.blog_id and t1.group_id = t2.group_id and t1.group_id <> -1 order by t1.group_id ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		BlogGroup group = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, blog_id );
			// Group status is fixed at 1, while the link status comes from the caller. Passing 1
			// lists active links only.
			smt.setInt( 2, 1);
			smt.setInt( 3, bloggroup_status_id);

			ret = smt.executeQuery();

			list = new ArrayList();
			while ( ret.next() ){
				group = new BlogGroup();
				group.setBloggroupId( new Integer( ret.getInt( "bloggroup_id" )));
				group.setGroupId( new Integer( ret.getInt( "group_id" )));
				// group_name is filled only by this method, through the setter named
				// setGroup_name.
				group.setGroup_name( ret.getString( "group_name" ));
				group.setBlogRead( ret.getBoolean( "blog_read" ));
				group.setEntryWrite( ret.getBoolean( "entry_write" ));
				group.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
				group.setCommentWrite( ret.getBoolean( "comment_write" ));
				group.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
				group.setBlogGroupStatusId( new Integer ( ret.getInt( "bloggroup_status_id" )));
				group.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
				group.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
				list.add( group );
			}
		}catch ( Exception e ){
			log.error( "GroupDao.getBlogGroupList : Exception ",e);
			throw e;
		}finally{
			try{
				if ( ret != null ) ret.close ();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close ();
			}catch ( Exception e){
				log.warn("GroupDao.getBlogGroupList : Fail to clean up connection.",e);
				throw e;
			}
		}
		return list;
	}

	/**
	 * グループIDに一致するBlogGroupのステータスを返す
	 * @param group_id グループID
	 * @param bloggroup_status_id ブロググループステータスID
	 * @return List BlogGroupオブジェクトのリスト
	 * @throws Exception
	 */
	public List getBlogGroupListByGroupId( int group_id, int bloggroup_status_id )
		throws Exception {
		// Reads link rows by group instead of by blog, with no join. Rows are returned whatever
		// the group's own status is, and group -1 too if it is asked for. The mail flags are not
		// mapped.
		String sql = "select t2.bloggroup_id,t2.group_id, t2.blog_id,t2.blog_read, t2.entry_write"
			+ ", t2.entry_write_admit, t2.comment_write, t2.comment_write_admit,t2.bloggroup_status_id"
			+ ", t2.entry_summary_mail_flag, t2.comment_summary_mail_flag "
			+ "from bloggroup_master t2 where t2.bloggroup_status_id = ? "
			+ "and t2.group_id = ? ";
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List list = null;
		BlogGroup group = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			// The SQL names the status before the group id, so the binding order is the reverse of
			// the method's arguments.
			smt.setInt( 1, bloggroup_status_id);
			smt.setInt( 2, group_id );

			ret = smt.executeQuery();

			list = new ArrayList();
			while ( ret.next() ){
				group = new BlogGroup();
				group.setBloggroupId( new Integer( ret.getInt( "bloggroup_id" )));
				group.setGroupId( new Integer( ret.getInt( "group_id" )));
				group.setBlogId( new Integer( ret.getInt( "blog_id" )));
				group.setBlogRead( ret.getBoolean( "blog_read" ));
				group.setEntryWrite( ret.getBoolean( "entry_write" ));
				group.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
				group.setCommentWrite( ret.getBoolean( "comment_write" ));
				group.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
				group.setBlogGroupStatusId( new Integer ( ret.getInt( "bloggroup_status_id" )));
				group.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
				group.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
				list.add( group );
			}
		}catch ( Exception e ){
			log.error( "GroupDao.getBlogGroupListByGroupId : Exception ", e );
			throw e;
		}finally{
			try{
				if ( ret != null ) ret.close ();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close ();
			}catch ( Exception e){
				log.warn("GroupDao.getBlogGroupListByGroupId : Fail to clean up connection.", e );
				throw e;
			}
		}
		return list;
	}

	/**
	 * BlogGroupを削除する
	 * @param blog_id ブログID
	 * @param group_id グループIDの配列
	 * @throws Exception
	 */
	public void deleteBlogGroup( int blog_id, int[] group_id )
		throws Exception{
		// Link rows are not deleted: their status becomes 2 and update_date is stamped, so they
		// drop out of every query here that requires link status 1.
		String sql = "update bloggroup_master set bloggroup_status_id = ?"
			+ ", update_date = current_timestamp where blog_id = ? and group_id = ? ";
		// sql2 sets status 3 on the blogmember rows of members who belong to the group through
		// member_master.group_id and have member status 2, on blogs whose link to the group still
		// has status 1. Members who already hold a status-1 blogmember row on the blog are
		// skipped. update_date is not stamped.
		String sql2 = "update blogmember_master set blogmember_status_id = ? where blogmember_id in"
			+ " ( select b.blogmember_id from ( select  mm.member_id, bm.blog_id  from bloggroup_master bm"
			+ ",member_master mm where bm.group_id = mm.group_id and bm.blog_id = ? and bm.group_id = ?"
			+ " and bm.bloggroup_status_id = ? "
			+ "and mm.member_status_id = ? "
			+ "and mm.member_id not in ( "
			+ "select member_id  from blogmember_master m where m.blogmember_status_id = ? and m.blog_id = ? ) ) a, blogmember_master b where a.blog_id = b.blog_id and a.member_id = b.member_id ) ";
		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			// An empty array opens and closes a connection and changes nothing. Each group id gets
			// its own pair of updates, and an exception stops the loop at the group where it
			// occurs.
			for ( int i = 0; i < group_id.length; i++) {
				// ブロググループの削除に先だってブログメンバーのステータスを削除にする
				smt = con.prepareStatement( sql2 );
	       		// The member update must run first: its subquery only matches while the link row
	       		// still has status 1, and the link update below sets that status to 2, after which
	       		// it would find nothing. Parameters: new status 3, blog_id, group id, link status
	       		// 1, member status 2, then status 1 and blog_id for the exclusion.
	       		smt.setInt( 1, 3);
	       		smt.setInt( 2, blog_id);
	       		smt.setInt( 3, group_id[i]);
	       		smt.setInt( 4, 1);
	       		smt.setInt( 5, 2);
	       		smt.setInt( 6, 1);
	       		smt.setInt( 7, blog_id);
	       		smt.executeUpdate();
	       		// ブロググループ削除
				smt = con.prepareStatement( sql );
				// 2 is the link status written for a removed group, bound before blog_id and group
				// id as the SQL names them.
				smt.setInt( 1, 2);
				smt.setInt( 2, blog_id);
				smt.setInt( 3, group_id[i]);
				smt.executeUpdate();
			}
		}catch ( Exception e ) {
			log.error( "GroupDao.deleteBlogGroup : Exception ",e);
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch (Exception e){
				log.warn("GroupDao.deleteBlogGroup : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * ブログをグループに登録する
	 * @param blog ブログオブジェクト
	 * @param blogGroup ブロググループオブジェクト
	 * @throws Exception
	 */
	public void setBlogGroup(Blog blog, BlogGroup blogGroup) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		// Inserts the chosen group's link row and then a guest row for group -1, both on one
		// connection. Mail and summary flags come from the bean, while status and permissions are
		// fixed.
		String sql = "insert into bloggroup_master "
				+ "(bloggroup_id, group_id, blog_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb"
				+ ", bloggroup_status_id, blog_read, entry_write, entry_write_admit, comment_write"
				+ ", comment_write_admit, entry_summary_mail_flag, comment_summary_mail_flag, regist_date, create_date ) "
				+ "values ( nextval('bloggroup_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp)";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );

			//blogGroupのグループに追加
			smt.setInt( 1, blogGroup.getGroupId());
			// The column order here is group_id then blog_id, the reverse of addBlogGroup, so the
			// group id is parameter 1.
			smt.setInt( 2, blog.getBlogId());
			smt.setBoolean( 3, blogGroup.getEntryMailPc());
			smt.setBoolean( 4, blogGroup.getEntryMailMb());
			smt.setBoolean( 5, blogGroup.getCommentMailPc());
			smt.setBoolean( 6, blogGroup.getCommentMailMb());
			// Fixed values: status 1, blog_read true, entry_write true, entry_write_admit false,
			// comment_write true, comment_write_admit false. These are the same as addBlogGroup,
			// but here the summary flags are written as well.
			smt.setInt( 7, 1);
			smt.setBoolean( 8, true);
			smt.setBoolean( 9, true);
			smt.setBoolean( 10, false);
			smt.setBoolean( 11, true);
			smt.setBoolean( 12, false);
			smt.setBoolean( 13, blogGroup.getEntrySummaryMailFlag());
			smt.setBoolean( 14, blogGroup.getCommentSummaryMailFlag());
			smt.executeUpdate();
			// Closed here because smt is reassigned for the guest insert. The connection stays
			// open for that insert.
			smt.close();

		} catch( Exception e ){
			// The finally block below belongs only to the second try, so a failure of the first
			// insert rolls back and closes the connection here, then rethrows the original
			// exception without trying the guest row. If rollback itself fails, its SQLException
			// is thrown instead.
			try{
				con.rollback();
			}catch(SQLException ex){
				log.error( "GroupDao.addBlogGroup : SQLException", e );
				throw ex;
			}
			try{
				con.close();
			}catch ( Exception ce ){
				log.warn("GroupDao.addBlogGroup : Fail to clean up connection.", ce);
			}
			throw e;
		}

		// The guest row has fixed values: group -1, all four mail flags false, status 1, blog_read
		// true, entry_write false, entry_write_admit false, comment_write true,
		// comment_write_admit false. addGuestBlogGroup inserts an identical row.
		String sql2 = "insert into bloggroup_master "
			+ "(bloggroup_id, group_id, blog_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb"
			+ ", bloggroup_status_id, blog_read, entry_write, entry_write_admit, comment_write"
			+ ", comment_write_admit, regist_date, create_date) "
			+ "values (nextval('bloggroup_id'), -1, ?, false, false, false, false"
			+ ", 1, true, false, false, true, false, current_timestamp, current_timestamp)";

		try{
			// Reuses the connection from the first insert, so both rows are written on one
			// connection and a rollback below applies to that connection.
			smt = con.prepareStatement( sql2 );
			//ゲストにblogGroupのグループに追加
			smt.setInt( 1, blog.getBlogId());
			smt.executeUpdate();

		}catch( Exception e ){
			try{
				con.rollback();
			}catch(SQLException ex){
				log.error( "GroupDao.addBlogGroup : SQLException", e );
				throw ex;
			}
			throw e;
		}finally{
			try{
				if ( ret != null ) ret.close ();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close ();
			}catch ( Exception e){
				log.warn("GroupDao.addBlogGroup : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * ゲストグループの設定をする
	 * 上の方と変更がある場合は変更を忘れないようにしたい
	 * @param blog
	 * @throws Exception
	 */
	public void addGuestBlogGroup(Blog blog) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		// Inserts only the guest link row for the blog, with the same fixed values as the second
		// insert of setBlogGroup and the summary mail flags left to the table.
		String sql2 = "insert into bloggroup_master "
			+ "(bloggroup_id, group_id, blog_id, entry_mail_pc, entry_mail_mb, comment_mail_pc, comment_mail_mb"
			+ ", bloggroup_status_id, blog_read, entry_write, entry_write_admit, comment_write"
			+ ", comment_write_admit, regist_date, create_date) "
			+ "values (nextval('bloggroup_id'), -1, ?, false, false, false, false"
			+ ", 1, true, false, false, true, false, current_timestamp, current_timestamp)";

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql2 );
			//blogGroupのグループに追加
			smt.setInt( 1, blog.getBlogId());
			smt.executeUpdate();

		}catch( Exception e ){
			// Rollback is attempted before the original exception is rethrown. The finally block
			// then closes statement and connection, and a close failure is rethrown from there.
			try{
				con.rollback();
			}catch(SQLException ex){
				log.error( "GroupDao.addGuestBlogGroup : SQLException", e );
				throw ex;
			}
			throw e;
		}finally{
			try{
				if ( ret != null ) ret.close ();
				if ( smt != null ) smt.close();
			    if ( con != null ) con.close ();
			}catch ( Exception e){
				log.warn("GroupDao.addGuestBlogGroup : Fail to clean up connection.", e);
				throw e;
			}
		}
	}

	/**
	 * 指定したIDのBlogGrooupを返す
	 * @param bloggroup_id ブロググループID
	 * @return BlogGroup BlogGruopオブジェクト
	 * @throws Exception
	 */
	public BlogGroup getBlogGroupById( int bloggroup_id ) throws Exception {
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		BlogGroup blogGroup = null;
		// Same mapping as getBlogGroup but keyed by bloggroup_id. Returns null when no row has
		// that id.
		String sql = "SELECT bloggroup_id, group_id, blog_id, entry_mail_pc"
			+ ", entry_mail_mb, comment_mail_pc, comment_mail_mb"
			+ ", bloggroup_status_id, regist_date, create_date, update_date"
			+ ", blog_read, entry_write, entry_write_admit, comment_write"
			+ ", comment_write_admit, entry_summary_mail_flag, comment_summary_mail_flag"
			+ " from bloggroup_master where bloggroup_id = ? ";
		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sql );
			smt.setInt( 1, bloggroup_id);
			rs = smt.executeQuery();
			if ( rs.next() ) {
				blogGroup = new BlogGroup();
				blogGroup.setBloggroupId( new Integer( rs.getInt( "bloggroup_id" )));
				blogGroup.setGroupId( new Integer( rs.getInt( "group_id" )));
				blogGroup.setBlogId( new Integer( rs.getInt( "blog_id" )));
				blogGroup.setEntryMailPc( rs.getBoolean( "entry_mail_pc" ));
				blogGroup.setEntryMailMb( rs.getBoolean( "entry_mail_mb" ));
				blogGroup.setCommentMailPc( rs.getBoolean( "comment_mail_pc" ));
				blogGroup.setCommentMailMb( rs.getBoolean( "comment_mail_mb" ));
				blogGroup.setBlogGroupStatusId( new Integer( rs.getInt( "bloggroup_status_id" )));
				blogGroup.setRegistDate( DBUtil.getDate( rs.getTimestamp( "regist_date" )));
				blogGroup.setCreateDate( DBUtil.getDate( rs.getTimestamp( "create_date" )));
				blogGroup.setUpdateDate( DBUtil.getDate( rs.getTimestamp( "update_date" )));
				blogGroup.setBlogRead( rs.getBoolean( "blog_read" ));
				blogGroup.setEntryWrite( rs.getBoolean( "entry_write" ));
				blogGroup.setEntryWriteAdmit( rs.getBoolean( "entry_write_admit" ));
				blogGroup.setCommentWrite( rs.getBoolean( "comment_write" ));
				blogGroup.setCommentWriteAdmit( rs.getBoolean( "comment_write_admit" ));
				blogGroup.setEntrySummaryMailFlag( rs.getBoolean( "entry_summary_mail_flag" ));
				blogGroup.setCommentSummaryMailFlag( rs.getBoolean( "comment_summary_mail_flag" ));
			}
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if ( rs != null ) rs.close();
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch(Exception e){
				log.warn( "GroupDao.getBlogGroup : Fail to clean up connection.",e);
			}
		}
		return blogGroup;
	}

	/**
	 * ブログに登録されている全グループ(ゲスト以外)のブログメンバーを取得する
	 * @param blog_id ブログID
	 * @return List メンバーのリスト
	 * @throws Exception
	 */
	public List getBlogGroupMemberAllListForBackend( int blog_id ) throws Exception{
		// For every non-guest group with group status 1 and link status 1 on the blog, returns one
		// row per member of that group, found through member_master.group_id, carrying the link
		// row's flags. The result is what each member's blogmember row is derived to hold. The
		// LEFT OUTER JOIN adds the member's existing blogmember_id, which is NULL when there is
		// none.
		String sql = "select b.blogmember_id, a.member_id, a.blog_id, "
			+ " a.entry_mail_pc, a.entry_mail_mb, a.comment_mail_pc, a.comment_mail_mb, "
			+ " a.blog_read, a.entry_write, a.entry_write_admit, a.comment_write, "
			+ " a.comment_write_admit"
			+ ", CASE WHEN a.bloggroup_status_id = 1 then 2 WHEN a.bloggroup_status_id = 2 then 3 ELSE 2 END AS blogmember_status_id"
			+",a.entry_summary_mail_flag, a.comment_summary_mail_flag"
			+ ", a.regist_date, "
			+ " a.create_date, "
			+ " a.update_date from ( select mm.member_id, bm.blog_id, "
			+ " bm.entry_mail_pc, bm.entry_mail_mb, "
			+ " bm.comment_mail_pc, "
			+ " bm.comment_mail_mb, "
			+ " bm.blog_read, "
			+ " bm.entry_write, "
			+ " bm.entry_write_admit,"
			+ " bm.comment_write, "
			+ " bm.comment_write_admit, bm.bloggroup_status_id, "
			+ " bm.entry_summary_mail_flag, bm.comment_summary_mail_flag, bm.regist_date, "
			+ " bm.create_date, bm.update_date from bloggroup_master bm,member_master mm,group_master g where bm.group_id = mm.group_id"
			+ " and bm.blog_id = ?"
			+ " and bm.group_id <> -1"
			+ " and g.group_id = bm.group_id"
			+ " and g.group_status_id = ?"
			+ " and bm.bloggroup_status_id = ?"
			+ " and mm.member_id not in ( "
			+ "select member_id  from blogmember_master m where m.blogmember_status_id = ? and m.blog_id = ? ) ) a LEFT OUTER JOIN "
			+ "blogmember_master b "
			+ "on a.blog_id = b.blog_id and a.member_id = b.member_id ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List blogMemberList = null;

	    try{
	    	con = DBUtil.getConnection();
	    	smt = con.prepareStatement( sql );
	    	smt.setInt( 1 , blog_id);
	    	// Parameters: blog_id, group status 1, link status 1, then status 1 and blog_id for
	    	// excluding members who already hold a status-1 blogmember row. Since only link status
	    	// 1 passes, the CASE always yields blogmember status 2; link status 2 would map to 3
	    	// but is filtered out.
	    	smt.setInt( 2, 1);
	    	smt.setInt( 3, 1);
	    	smt.setInt( 4, 1);
	    	smt.setInt( 5 , blog_id);

		    ret = smt.executeQuery();

		    blogMemberList = new ArrayList();
		    while ( ret.next() ) {
		    	BlogMember member = new BlogMember();
		    	// A NULL blogmember_id from the outer join reads as 0. Callers use 0 to mean that
		    	// no row exists yet.
		    	member.setBlogmemberId( new Integer( ret.getInt( "blogmember_id" )));
		    	member.setMemberId( new Integer( ret.getInt( "member_id" )));
		    	member.setBlogId( new Integer( ret.getInt( "blog_id" )));
		    	member.setEntryMailPc( ret.getBoolean( "entry_mail_pc" ));
		    	member.setEntryMailMb( ret.getBoolean( "entry_mail_mb" ));
		    	member.setCommentMailPc( ret.getBoolean( "comment_mail_pc" ));
		    	member.setCommentMailMb( ret.getBoolean( "comment_mail_mb" ));
		    	member.setBlogRead( ret.getBoolean( "blog_read" ));
		    	member.setEntryWrite( ret.getBoolean( "entry_write" ));
		    	member.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
		    	member.setCommentWrite( ret.getBoolean( "comment_write" ));
		    	member.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
		    	member.setBlogmemberStatusId( new Integer( ret.getInt( "blogmember_status_id" )));
		    	member.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
		    	member.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
		    	// These dates are the link row's dates (a.regist_date comes from
		    	// bloggroup_master), not those of any existing blogmember row.
		    	member.setRegistDate( DBUtil.getTimestamp( ret.getTimestamp( "regist_date" )));
		    	member.setCreateDate( DBUtil.getTimestamp( ret.getTimestamp( "create_date" )));
		    	member.setUpdateDate( DBUtil.getTimestamp( ret.getTimestamp( "update_date" )));
		    	blogMemberList.add( member );
		    }
	    } catch ( Exception e ) {
	        throw e;
	    } finally {
	       	try {
	               if ( ret != null ) ret.close();
	               if ( smt != null ) smt.close();
	    		   if ( con != null ) con.close();
	       	} catch(Exception e){
	           log.warn("GroupDao.getBlogGroupMemberListForBackend : Fail to clean up connection", e);
			}
	    }
		return blogMemberList;
	}

	/**
	 * ブログメンバーを取得する
	 * @param blog_id ブログID
	 * @param group_id グループID
	 * @return List メンバーのリスト
	 * @throws Exception
	 */
	public List getBlogGroupMemberListForBackend( int blog_id, int group_id ) throws Exception{
		// Same derivation as getBlogGroupMemberAllListForBackend but for one group and without the
		// group_master join, so the group's own status is not checked.
		String sql = "select b.blogmember_id, a.member_id, a.blog_id, "
			+ " a.entry_mail_pc, a.entry_mail_mb, a.comment_mail_pc, a.comment_mail_mb, "
			+ " a.blog_read, a.entry_write, a.entry_write_admit, a.comment_write, "
			+ " a.comment_write_admit"
			+ ", CASE WHEN a.bloggroup_status_id = 1 then 2 WHEN a.bloggroup_status_id = 2 then 3 ELSE 2 END AS blogmember_status_id"
			+",a.entry_summary_mail_flag, a.comment_summary_mail_flag"
			+ ", a.regist_date, "
			+ " a.create_date, "
			+ " a.update_date from ( select mm.member_id, bm.blog_id, "
			+ " bm.entry_mail_pc, bm.entry_mail_mb, "
			+ " bm.comment_mail_pc, "
			+ " bm.comment_mail_mb, "
			+ " bm.blog_read, "
			+ " bm.entry_write, "
			+ " bm.entry_write_admit,"
			+ " bm.comment_write, "
			+ " bm.comment_write_admit, bm.bloggroup_status_id, "
			+ " bm.entry_summary_mail_flag, bm.comment_summary_mail_flag, bm.regist_date, "
			+ " bm.create_date, bm.update_date from bloggroup_master bm,member_master mm where bm.group_id = mm.group_id"
			+ " and bm.blog_id = ?"
			+ " and bm.group_id = ?"
			+ " and bm.bloggroup_status_id = ?"
			+ " and mm.member_id not in ( "
			+ "select member_id  from blogmember_master m where m.blogmember_status_id = ? and m.blog_id = ? ) ) a LEFT OUTER JOIN "
			+ "blogmember_master b "
			+ "on a.blog_id = b.blog_id and a.member_id = b.member_id ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List blogMemberList = null;

	    try{
	    	con = DBUtil.getConnection();
	    	smt = con.prepareStatement( sql );
	    	smt.setInt( 1 , blog_id);
	    	smt.setInt( 2, group_id);
	    	// Link status 1 is bound, so the CASE gives status 2 for every row. The last two
	    	// values exclude members already holding status 1 on the blog.
	    	smt.setInt( 3, 1);
	    	smt.setInt( 4, 1);
	    	smt.setInt( 5 , blog_id);

		    ret = smt.executeQuery();

		    blogMemberList = new ArrayList();
		    while ( ret.next() ) {
		    	BlogMember member = new BlogMember();
		    	member.setBlogmemberId( new Integer( ret.getInt( "blogmember_id" )));
		    	member.setMemberId( new Integer( ret.getInt( "member_id" )));
		    	member.setBlogId( new Integer( ret.getInt( "blog_id" )));
		    	member.setEntryMailPc( ret.getBoolean( "entry_mail_pc" ));
		    	member.setEntryMailMb( ret.getBoolean( "entry_mail_mb" ));
		    	member.setCommentMailPc( ret.getBoolean( "comment_mail_pc" ));
		    	member.setCommentMailMb( ret.getBoolean( "comment_mail_mb" ));
		    	member.setBlogRead( ret.getBoolean( "blog_read" ));
		    	member.setEntryWrite( ret.getBoolean( "entry_write" ));
		    	member.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
		    	member.setCommentWrite( ret.getBoolean( "comment_write" ));
		    	member.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
		    	member.setBlogmemberStatusId( new Integer( ret.getInt( "blogmember_status_id" )));
		    	member.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
		    	member.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
		    	member.setRegistDate( DBUtil.getTimestamp( ret.getTimestamp( "regist_date" )));
		    	member.setCreateDate( DBUtil.getTimestamp( ret.getTimestamp( "create_date" )));
		    	member.setUpdateDate( DBUtil.getTimestamp( ret.getTimestamp( "update_date" )));
		    	blogMemberList.add( member );
		    }
	    } catch ( Exception e ) {
	        throw e;
	    } finally {
	       	try {
	               if ( ret != null ) ret.close();
	               if ( smt != null ) smt.close();
	    		   if ( con != null ) con.close();
	       	} catch(Exception e){
	           log.warn("GroupDao.getBlogGroupMemberListForBackend : Fail to clean up connection", e);
			}
	    }
		return blogMemberList;
	}

	/**
	 * ゲストブログメンバーを取得する
	 * @param blog_id ブログID
	 * @return BlogMember ゲストのブログメンバー
	 * @throws Exception
	 */
	public BlogMember getGuestGroupMemberForBackend( int blog_id ) throws Exception {
		// Derivation restricted to the guest link row, group -1, for members whose
		// member_master.group_id is -1 and whose member status is 2.
		String sql = "select b.blogmember_id, a.member_id, a.blog_id, "
			+ " a.entry_mail_pc, a.entry_mail_mb, a.comment_mail_pc, a.comment_mail_mb, "
			+ " a.blog_read, a.entry_write, a.entry_write_admit, a.comment_write, "
			+ " a.comment_write_admit"
			+ ", CASE WHEN a.bloggroup_status_id = 1 then 2 WHEN a.bloggroup_status_id = 2 then 3 ELSE 2 END AS blogmember_status_id"
			+",a.entry_summary_mail_flag, a.comment_summary_mail_flag"
			+ ", a.regist_date, "
			+ " a.create_date, "
			+ " a.update_date from ( select mm.member_id, bm.blog_id, "
			+ " bm.entry_mail_pc, bm.entry_mail_mb, "
			+ " bm.comment_mail_pc, "
			+ " bm.comment_mail_mb, "
			+ " bm.blog_read, "
			+ " bm.entry_write, "
			+ " bm.entry_write_admit,"
			+ " bm.comment_write, "
			+ " bm.comment_write_admit, bm.bloggroup_status_id, "
			+ " bm.entry_summary_mail_flag, bm.comment_summary_mail_flag, bm.regist_date, "
			+ " bm.create_date, bm.update_date from bloggroup_master bm,member_master mm where bm.group_id = mm.group_id"
			+ " and bm.blog_id = ?"
			+ " and bm.group_id = -1"
			+ " and bm.bloggroup_status_id = ?"
			+ " and mm.member_status_id = ?"
			+ " and mm.member_id not in ( "
			+ "select member_id  from blogmember_master m where m.blogmember_status_id = ? and m.blog_id = ? ) ) a LEFT OUTER JOIN "
			+ "blogmember_master b "
			+ "on a.blog_id = b.blog_id and a.member_id = b.member_id ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		BlogMember member = null;

	    try{
	    	con = DBUtil.getConnection();
	    	smt = con.prepareStatement( sql );
	    	smt.setInt( 1 , blog_id);
	    	// Link status 1 and member status 2, then status 1 and blog_id for the exclusion
	    	// subquery.
	    	smt.setInt( 2, 1);
	    	smt.setInt( 3, 2);
	    	smt.setInt( 4, 1);
	    	smt.setInt( 5 , blog_id);

		    ret = smt.executeQuery();

		    // The bean is created before reading, so the method never returns null. With no row it
		    // returns a BlogMember with none of these fields set; with several rows each one
		    // overwrites the previous, leaving the last row's values.
		    member = new BlogMember();
		    while ( ret.next() ) {
		    	member.setBlogmemberId( new Integer( ret.getInt( "blogmember_id" )));
		    	member.setMemberId( new Integer( ret.getInt( "member_id" )));
		    	member.setBlogId( new Integer( ret.getInt( "blog_id" )));
		    	member.setEntryMailPc( ret.getBoolean( "entry_mail_pc" ));
		    	member.setEntryMailMb( ret.getBoolean( "entry_mail_mb" ));
		    	member.setCommentMailPc( ret.getBoolean( "comment_mail_pc" ));
		    	member.setCommentMailMb( ret.getBoolean( "comment_mail_mb" ));
		    	member.setBlogRead( ret.getBoolean( "blog_read" ));
		    	member.setEntryWrite( ret.getBoolean( "entry_write" ));
		    	member.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
		    	member.setCommentWrite( ret.getBoolean( "comment_write" ));
		    	member.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
		    	member.setBlogmemberStatusId( new Integer( ret.getInt( "blogmember_status_id" )));
		    	member.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
		    	member.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
		    	member.setRegistDate( DBUtil.getTimestamp( ret.getTimestamp( "regist_date" )));
		    	member.setCreateDate( DBUtil.getTimestamp( ret.getTimestamp( "create_date" )));
		    	member.setUpdateDate( DBUtil.getTimestamp( ret.getTimestamp( "update_date" )));
		    }
	    } catch ( Exception e ) {
	        throw e;
	    } finally {
	       	try {
	               if ( ret != null ) ret.close();
	               if ( smt != null ) smt.close();
	    		   if ( con != null ) con.close();
	       	} catch(Exception e){
	           log.warn("GroupDao.getBlogGroupMemberListForBackend : Fail to clean up connection", e);
			}
	    }
		return member;
	}

	/**
	 * ゲスト以外のグループのブログメンバーを取得する
	 * @param blog_id ブログID
	 * @return List メンバーのリスト
	 * @throws Exception
	 */
	public List getBlogGroupMemberForBackend( int blog_id ) throws Exception{
		// Covers every non-guest group of the blog like getBlogGroupMemberAllListForBackend, but
		// filters on member status 2 instead of joining group_master for group status 1.
		String sql = "select b.blogmember_id, a.member_id, a.blog_id, "
			+ " a.entry_mail_pc, a.entry_mail_mb, a.comment_mail_pc, a.comment_mail_mb, "
			+ " a.blog_read, a.entry_write, a.entry_write_admit, a.comment_write, "
			+ " a.comment_write_admit"
			+ ", CASE WHEN a.bloggroup_status_id = 1 then 2 WHEN a.bloggroup_status_id = 2 then 3 ELSE 2 END AS blogmember_status_id"
			+",a.entry_summary_mail_flag, a.comment_summary_mail_flag"
			+ ", a.regist_date, "
			+ " a.create_date, "
			+ " a.update_date from ( select mm.member_id, bm.blog_id, "
			+ " bm.entry_mail_pc, bm.entry_mail_mb, "
			+ " bm.comment_mail_pc, "
			+ " bm.comment_mail_mb, "
			+ " bm.blog_read, "
			+ " bm.entry_write, "
			+ " bm.entry_write_admit,"
			+ " bm.comment_write, "
			+ " bm.comment_write_admit, bm.bloggroup_status_id, "
			+ " bm.entry_summary_mail_flag, bm.comment_summary_mail_flag, bm.regist_date, "
			+ " bm.create_date, bm.update_date from bloggroup_master bm,member_master mm where bm.group_id = mm.group_id"
			+ " and bm.blog_id = ?"
			+ " and bm.group_id <> -1"
			+ " and bm.bloggroup_status_id = ?"
			+ " and mm.member_status_id = ?"
			+ " and mm.member_id not in ( "
			+ "select member_id  from blogmember_master m where m.blogmember_status_id = ? and m.blog_id = ? ) ) a LEFT OUTER JOIN "
			+ "blogmember_master b "
			+ "on a.blog_id = b.blog_id and a.member_id = b.member_id ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		List blogMemberList = null;

	    try{
	    	con = DBUtil.getConnection();
	    	smt = con.prepareStatement( sql );
	    	smt.setInt( 1 , blog_id);
	    	smt.setInt( 2, 1);
	    	// Link status 1, member status 2, then status 1 and blog_id for the exclusion, so
	    	// every derived status is 2.
	    	smt.setInt( 3, 2);
	    	smt.setInt( 4, 1);
	    	smt.setInt( 5 , blog_id);

		    ret = smt.executeQuery();

		    blogMemberList = new ArrayList();
		    while ( ret.next() ) {
		    	BlogMember member = new BlogMember();
		    	member.setBlogmemberId( new Integer( ret.getInt( "blogmember_id" )));
		    	member.setMemberId( new Integer( ret.getInt( "member_id" )));
		    	member.setBlogId( new Integer( ret.getInt( "blog_id" )));
		    	member.setEntryMailPc( ret.getBoolean( "entry_mail_pc" ));
		    	member.setEntryMailMb( ret.getBoolean( "entry_mail_mb" ));
		    	member.setCommentMailPc( ret.getBoolean( "comment_mail_pc" ));
		    	member.setCommentMailMb( ret.getBoolean( "comment_mail_mb" ));
		    	member.setBlogRead( ret.getBoolean( "blog_read" ));
		    	member.setEntryWrite( ret.getBoolean( "entry_write" ));
		    	member.setEntryWriteAdmit( ret.getBoolean( "entry_write_admit" ));
		    	member.setCommentWrite( ret.getBoolean( "comment_write" ));
		    	member.setCommentWriteAdmit( ret.getBoolean( "comment_write_admit" ));
		    	member.setBlogmemberStatusId( new Integer( ret.getInt( "blogmember_status_id" )));
		    	member.setEntrySummaryMailFlag( ret.getBoolean( "entry_summary_mail_flag" ));
		    	member.setCommentSummaryMailFlag( ret.getBoolean( "comment_summary_mail_flag" ));
		    	member.setRegistDate( DBUtil.getTimestamp( ret.getTimestamp( "regist_date" )));
		    	member.setCreateDate( DBUtil.getTimestamp( ret.getTimestamp( "create_date" )));
		    	member.setUpdateDate( DBUtil.getTimestamp( ret.getTimestamp( "update_date" )));
		    	blogMemberList.add( member );
		    }
	    } catch ( Exception e ) {
	        throw e;
	    } finally {
	       	try {
	               if ( ret != null ) ret.close();
	               if ( smt != null ) smt.close();
	    		   if ( con != null ) con.close();
	       	} catch(Exception e){
	           log.warn("GroupDao.getBlogGroupMemberListForBackend : Fail to clean up connection", e);
			}
	    }
		return blogMemberList;
	}

	/**
	 * メンバーのグループを変更する際にブログメンバーに追加する
	 * @param member
	 * @throws Exception
	 */
	public void addBlogMemberByBlogGroup( Member member ) throws Exception {
		// Rewrites one member's blogmember rows after a group change. Old rows that are not status
		// 1 in the group's blogs are deleted, then a row is inserted or updated for each status-1
		// link of the group.
		String sqlInsert2 = "insert into blogmember_master "
			+ "( blogmember_id, blog_id, member_id, entry_mail_pc, entry_mail_mb, "
			+ "comment_mail_pc, comment_mail_mb, blogmember_status_id, blog_read, "
			+ "entry_write, entry_write_admit, comment_write, comment_write_admit"
			+ ", regist_date, create_date ) "
			+ "values ( nextval('blogmember_id'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", current_timestamp, current_timestamp )";
		String sqlUpdate2 = "update blogmember_master set entry_mail_pc = ?, entry_mail_mb = ?"
			+ ", comment_mail_pc = ?, comment_mail_mb = ?, blogmember_status_id = ?"
			+ ", blog_read = ?, entry_write = ?, entry_write_admit = ?, comment_write = ?"
			+ ", comment_write_admit = ?, entry_summary_mail_flag = ?, comment_summary_mail_flag = ?"
			+ ", update_date = current_timestamp where blogmember_id = ?";
		Connection con = null;
		PreparedStatement smt = null;
		BlogGroup blogGroup = null;
		BlogMember blogMember = null;

		try {
			con = DBUtil.getConnection();
			// A member without a group gets nothing written, although the connection is still
			// opened and closed. Deletion runs first, so a deleted row has no blogmember_id when
			// the helper reads it (provided the delete is visible to that connection); it is
			// reported as 0 and inserted again with fresh settings.
			if ( member.getGroupId() != null ) {
				// 指定されたグループのブログでステータスが1以外のブログメンバーを削除する
				updateBlogMemberStatus( member.getGroupId(), member.getMemberId());

				// グループ変更後のグループに属しているブロググループのブログメンバーを登録する
				List blogGroupList = getBlogGroupListByGroupId( member.getGroupId(), 1 );
				// Only link rows with status 1 are used. Each one is read back member by member,
				// and only the entry whose member id equals this member's is written, so other
				// members of the group are untouched.
				Iterator iter = blogGroupList.iterator();
				while( iter.hasNext()) {
					blogGroup = (BlogGroup) iter.next();
					List blogGroupMemberList = getBlogGroupMemberListForBackend( blogGroup.getBlogId(), blogGroup.getGroupId());
					Iterator it2 = blogGroupMemberList.iterator();
					while( it2.hasNext()) {
						blogMember = (BlogMember)it2.next();
						// intValue is compared because the ids are Integer objects, and == on the
						// objects would compare references.
						if ( member.getMemberId().intValue() == blogMember.getMemberId().intValue()) {
							// 0 means the outer join found no blogmember row, so a row is
							// inserted. Any other id is updated in place.
							if ( blogMember.getBlogmemberId().intValue() == 0 ) {
								// レコードが存在しないので、レコードを追加する
								smt = con.prepareStatement( sqlInsert2 );
								smt.setInt( 1, blogMember.getBlogId());
								smt.setInt( 2, blogMember.getMemberId());
								smt.setBoolean( 3, blogMember.getEntryMailPc());
								smt.setBoolean( 4, blogMember.getEntryMailMb());
								smt.setBoolean( 5, blogMember.getCommentMailPc());
								smt.setBoolean( 6, blogMember.getCommentMailMb());
								smt.setInt( 7, blogMember.getBlogmemberStatusId());
								smt.setBoolean( 8, blogMember.getBlogRead());
								smt.setBoolean( 9, blogMember.getEntryWrite());
								smt.setBoolean( 10, blogMember.getEntryWriteAdmit());
								smt.setBoolean( 11, blogMember.getCommentWrite());
								smt.setBoolean( 12, blogMember.getCommentWriteAdmit());
								smt.executeUpdate();
							} else {
								// レコードが存在しているので更新する
								smt = con.prepareStatement( sqlUpdate2 );
								smt.setBoolean( 1, blogMember.getEntryMailPc());
								smt.setBoolean( 2, blogMember.getEntryMailMb());
								smt.setBoolean( 3, blogMember.getCommentMailPc());
								smt.setBoolean( 4, blogMember.getCommentMailMb());
								smt.setInt( 5, blogMember.getBlogmemberStatusId());
								smt.setBoolean( 6, blogMember.getBlogRead());
								smt.setBoolean( 7, blogMember.getEntryWrite());
								smt.setBoolean( 8, blogMember.getEntryWriteAdmit());
								smt.setBoolean( 9, blogMember.getCommentWrite());
								smt.setBoolean( 10, blogMember.getCommentWriteAdmit());
								smt.setBoolean( 11, blogMember.getEntrySummaryMailFlag());
								smt.setBoolean( 12, blogMember.getCommentSummaryMailFlag());
								smt.setInt( 13, blogMember.getBlogmemberId());
								smt.executeUpdate();
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			log.error( "GroupDao.addBlogMemberByBlogGroup Exception: ", e );
			throw e;
		} finally {
			try {
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			} catch ( Exception e ) {
				log.warn( "GroupDao.addBlogMemberByBlogGroup : Fail to clean up connection.", e );
			}
		}
	}

	/**
	 * グループに登録されているブログで、指定したメンバーのステータスが1以外のブログメンバーを削除する
	 * @param group_id グループID
	 * @param member_id メンバーID
	 * @throws Exception
	 */
	public void updateBlogMemberStatus( int group_id, int member_id ) throws Exception{
		// Deletes rather than updates. For each blog linked to group_id with link status 1, it
		// removes this member's blogmember row when that row's status is anything but 1, but only
		// while member_master still places the member in group_id. Example: member 42 in group 3,
		// with group 3 linked to blogs 7 and 8, loses status-2 rows on both blogs and keeps a
		// status-1 row.
		String sqlDelete = "delete from blogmember_master where blogmember_id in "
			+ "( select b.blogmember_id from ( select mm.member_id, bm.blog_id "
			+ "from bloggroup_master bm,member_master mm where bm.group_id = mm.group_id "
			+ "and bm.group_id = ? and bm.bloggroup_status_id = ? ) a, blogmember_master b "
			+ "where a.blog_id = b.blog_id and a.member_id = b.member_id "
			+ "and b.blogmember_status_id <> ? "
			+ "and b.member_id = ? ) ";
		Connection con = null;
		PreparedStatement smt = null;

		try{
			con = DBUtil.getConnection();
			smt = con.prepareStatement( sqlDelete );
				// Parameters: group_id, link status 1, the kept blogmember status 1, and
				// member_id.
				smt.setInt( 1, group_id );
				smt.setInt( 2, 1);
				smt.setInt( 3, 1);
				smt.setInt( 4, member_id );
				smt.executeUpdate();
		}catch ( Exception e ){
			log.error( "GroupDao.changeBlogGroup : Exception ", e );
			throw e;
		}finally{
			try{
				if ( smt != null ) smt.close();
				if ( con != null ) con.close();
			}catch ( Exception e ) {
				log.warn( "GroupDao.changeBlogGroup : Fail to clean up connection.", e );
				// A cleanup failure is rethrown from finally, replacing any exception from the
				// delete.
				throw e;
			}
		}
	}
}
