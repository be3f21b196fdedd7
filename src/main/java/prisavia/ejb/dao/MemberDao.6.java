package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import prisavia.data.Link;
import prisavia.data.Member;
import prisavia.data.ProfileSex;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {

	private static final Category log = Category.getInstance("MemberDao.class");

	/**
	 * Link List 削除
	 * @param member_id
	 * @throws Exception
	 */
	public void deleteLinkList(int member_id) throws Exception {

		String sql = "UPDATE LINK_MASTER SET link_status_id = ?, update_date = current_timestamp WHERE member_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try{

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			// Rows are not removed: every link of the member gets status 2 and a new update_date.
			// A member with no links updates nothing and raises no error.
			smt.setInt(1,2);
			smt.setInt(2,member_id);

			smt.executeUpdate();

		}catch(Exception e){
			// Errors go to the caller unchanged; the finally block still releases the statement
			// and connection.
			throw e;
		}finally{
			// A failure while closing is only logged, so it never hides the result or the
			// exception of the update.
			try{
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.deleteLinkList : Fail to clean up connection.", innerException);
			}
		}

	}

	/**
	 * Link List 更新
	 * @param linkList
	 * @throws Exception
	 */
	public void setLinkList(List linkList) throws Exception {

		// The update pass runs first and removes every link it updated from the caller's list, so
		// the insert pass only sees links that have no id or whose id matched no row for that
		// member. The caller's list is changed by this method.
		String sqlUpdate = "UPDATE LINK_MASTER SET link_title = ?, link_detail = ?, link_url = ?, link_status_id = ?, update_date = current_timestamp WHERE link_id = ? AND member_id = ? ";
		String sqlInsert = "INSERT INTO LINK_MASTER( " +
							"link_id" +
							", member_id" +
							", link_title" +
							", link_detail" +
							", link_url" +
							", link_status_id" +
							", regist_date" +
							", create_date" +
							")VALUES(" +
							" ?" +
							",?" +
							",?" +
							",?" +
							",?" +
							",?" +
							", current_timestamp" +
							", current_timestamp" +
							")";

        Connection con = null;
        PreparedStatement smt = null;

        Link link = null;
        Iterator it = null;
        int nextID = -1;

        try{

			con = DBUtil.getConnection();

			// Update
			smt = con.prepareStatement(sqlUpdate);
			for(it = linkList.iterator() ; it.hasNext() ;){

				link = (Link)it.next();

				// Links without an id are never updated here; they stay in the list and are
				// inserted below.
				if(link.getLinkId() != null){
					smt.setString( 1,link.getLinkTitle());
					smt.setString( 2,link.getLinkDetail());
					smt.setString( 3,link.getLinkUrl());
					smt.setInt( 4,link.getLinkStatusId());
					smt.setInt( 5,link.getLinkId().intValue());
					smt.setInt( 6,link.getMemberId());
					// Zero rows means no row has this link_id and member_id together, so the link
					// stays in the list and gets a new row with a new id instead.
					if(smt.executeUpdate() > 0){
						// Update が成功したらInsertしない
						it.remove();
					}
				}
			}
			// Closed here because smt is reused for the insert statement; the finally block only
			// closes the last statement.
			smt.close();

			// Insert
			smt = con.prepareStatement(sqlInsert);
			// Every link left in the list is inserted, whatever its own link id or status was.
			for(it = linkList.iterator() ; it.hasNext() ;){
				link = (Link)it.next();

				// Each insert takes a fresh id from the link_id sequence through its own
				// connection, so ids used by a failed insert are not reused.
				nextID = this.getNextLinkId();

				smt.setInt( 1,nextID);
				smt.setInt( 2,link.getMemberId());
				smt.setString( 3,link.getLinkTitle());
				smt.setString( 4,link.getLinkDetail());
				smt.setString( 5,link.getLinkUrl());
				// New links always start with status 1, ignoring the status held in the link.
				smt.setInt( 6,1);
				smt.executeUpdate();

			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.setLinkList : Fail to clean up connection.", innerException);
			}
		}

	}

	/**
	 * 主ブログメンバー通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getBlogMemberEntryEmail(int blog_id) throws Exception{

		//主遷移メンバー通知
		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.entry_mail_pc," +
				" t2.entry_mail_mb" +
				" from member_master t1," +
					" blogmember_master t2" +
				" where t2.blog_id = ?" +
					" and t2.blogmember_status_id in(1,2)" +
					" and t2.entry_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			// Each row's PC and mobile address are kept only when the matching entry mail flag is
			// true and the address is not null.
			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				// A member with neither address left has nothing to send to and is dropped, so the
				// list can be empty but is never null on success.
				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			// Closing happens in reverse order of opening: result set, then statement, then
			// connection.
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		return list;

	}

	/**
	 * ブログオーナ取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public Member getBlogOwnerByEmail(int blog_id) throws Exception{

		// オーナ取得(ブログからの通知を行う）
		String sql = "SELECT a.nic_name, a.account, a.pc_email, a.mb_email, b.entry_mail_pc, b.entry_mail_mb" +
				" FROM member_master a, blogmember_master b" +
				" WHERE a.member_id = b.member_id" +
				" and b.blog_id = ?" +
				" and b.blogmember_status_id = 1" +
				" ";

		Member member = null;

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			// If several owner rows match, the last one read wins; with no row the method returns
			// null. The address fields stay null when the member's entry mail flags are off.
			while(rs.next()){
				member = new Member();
				member.setNicName(rs.getString("nic_name"));
				member.setAccount(rs.getString("account"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}
			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		return member;

	}

	/**
	 * 主ブログメンバーコメント通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getBlogMemberCommentEmail(int blog_id) throws Exception{

		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.comment_mail_pc," +
				" t2.comment_mail_mb" +
				" from member_master t1," +
					" blogmember_master t2" +
				" where t2.blog_id = ?" +
					" and t2.blogmember_status_id in(1,2)" +
					"and t2.comment_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			// Same filtering as the entry list, but driven by the comment mail flags.
			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("comment_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("comment_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getBlogMemberCommentEmail : Fail to clean up connection.", innerException);
			}

		}

		return list;

	}

	/**
	 * お気に入りメンバーへの遷移通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getFavoriteBlogEntryEmail(int blog_id) throws Exception{

		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.entry_mail_pc," +
				" t2.entry_mail_mb" +
				" from member_master t1," +
					" favorite_master t2" +
				" where t2.blog_id = ?" +
					" and t2.favorite_status_id = 1" +
					" and t2.entry_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			// Favorite rows use favorite_status_id 1 instead of blog member statuses 1 and 2;
			// address filtering is the same as for blog members.
			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("entry_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("entry_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getFavoriteBlogEntryEmail : Fail to clean up connection.", innerException);
			}

		}

		return list;

	}

	/**
	 * お気に入りメンバーへのコメント通知対象者一覧の取得
	 * @param blog_id
	 * @return
	 * @throws Exception
	 */
	public List getFavoriteBlogCommentEmail(int blog_id) throws Exception{

		String sql =
				"select " +
				"t1.member_id," +
				" t1.nic_name," +
				" t1.pc_email," +
				" t1.mb_email," +
				" t2.comment_mail_pc," +
				" t2.comment_mail_mb" +
				" from member_master t1," +
					" favorite_master t2" +
				" where t2.blog_id = ?" +
					" and t2.favorite_status_id = 1" +
					" and t2.comment_summary_mail_flag = true" +
					" and t2.member_id = t1.member_id" +
					" and t1.member_status_id = 2";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        Member member = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			smt.setInt(1,blog_id);
			rs = smt.executeQuery();

			list = new ArrayList();

			// Favorite rows with comment mail flags; a member without any usable address is left
			// out.
			while(rs.next()){

				member = new Member();
				member.setMemberId(new Integer(rs.getInt("member_id")));
				member.setNicName(rs.getString("nic_name"));

				//PCメールアドレスあり
				if(rs.getBoolean("comment_mail_pc") && rs.getString("pc_email") != null){
					member.setPcEmail(rs.getString("pc_email"));
				}

				//携帯メールアドレスあり
				if(rs.getBoolean("comment_mail_mb") && rs.getString("mb_email") != null){
					member.setMbEmail(rs.getString("mb_email"));
				}

				if(member.getPcEmail() != null || member.getMbEmail() != null){
					list.add(member);
				}

			}

		}catch(Exception e){
			throw e;
		}finally{

			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getFavoriteBlogCommentEmail : Fail to clean up connection.", innerException);
			}

		}

		return list;

	}

	private int getNextMemberId() throws Exception{

		String sql = "SELECT NEXTVAL('member_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			// If the sequence query returns no row the result stays -1.
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextMemberId : Fail to clean up connection.", innerException);
			}
		}

		return result;

	}

	private int getNextFavoriteId() throws Exception{

		String sql = "SELECT NEXTVAL('favorite_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			// If the sequence query returns no row the result stays -1.
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextFavoriteId : Fail to clean up connection.", innerException);
			}
		}

		return result;

	}

	private int getNextLinkId() throws Exception{

		String sql = "SELECT NEXTVAL('link_id')";
		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        int result = -1;
        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			// If the sequence query returns no row the result stays -1, and setLinkList would
			// insert with that id.
			if(rs.next()){
				result = rs.getInt(1);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getNextLinkId : Fail to clean up connection.", innerException);
			}
		}

		return result;

	}

	/**
	 * メンバーのブログリーダー設定をすべて更新する
	 * @throws Exception
	 */
	public void updateMemberBlogReaderAcceptFlag(boolean blogReaderFlag)  throws Exception {

		// Every member with an id above 0 is changed, so rows with id 0 or negative ids keep their
		// setting.
		String sql = "UPDATE MEMBER_MASTER SET blogreader_accept_flag = ?, update_date = ? where member_id > 0 ";

        Connection con = null;
        PreparedStatement smt = null;

        try{

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setBoolean(1, blogReaderFlag);
            // The update time comes from the application clock, unlike the link updates, which use
            // the database's current_timestamp.
            smt.setTimestamp(2,DBUtil.getTimestamp(new Date()));

            smt.executeUpdate();

        }catch(Exception e){
            throw e;
        }finally{
            try{
                if(smt != null) smt.close();
                if(con != null) con.close();
            }catch(Exception innerException){
                log.warn("MemberDao.updateMemberBlogReaderAcceptFlag : Fail to clean up connection.", innerException);
            }
        }
    }

	/**
	 * 性別をすべて取得
	 * @return
	 * @throws Exception
	 */
	public List getProfileSex() throws Exception{

		// The right outer join with the fixed rows for sex 1 and 2 makes both values appear even
		// when no member counts for one of them; that count becomes 0. The same counts are
		// computed again to find the largest, which every row carries as maxcount. For example, 5
		// public members of sex 1 and 3 of sex 2 give rows (1, 5, 5) and (2, 3, 5). Only members
		// with status 2, an id other than -1 and a public sex are counted.
		String sql =
			"select A.sex, A.count, MAX.maxcount from " +
			"(" +
			" select sex.sex, case when count.count is null then 0 else count.count end as count" +
			" from" +
			" (" +
			" select sex, count(a.member_id) as count" +
			" from member_master a" +
			" where a.member_status_id = 2" +
			" and a.member_id <> -1" +
			" and a.sex_pub_flag = true" +
			" group by sex" +
			" ) as count" +
			" RIGHT OUTER JOIN" +
			" (" +
			" select 1 as sex union all" +
			" select 2 as sex" +
			" )" +
			" as sex" +
			" ON (count.sex = sex.sex)" +
			" ) as A" +
			", ( select max(MAX.count) as maxcount from" +
			" (" +
			" select sex.sex, case when count.count is null then 0 else count.count end as count" +
			" from" +
			" (" +
			" select sex, count(a.member_id) as count" +
			" from member_master a" +
			" where a.member_status_id = 2" +
			" and a.member_id <> -1" +
			" and a.sex_pub_flag = true" +
			" group by sex" +
			" ) as count" +
			" RIGHT OUTER JOIN" +
			" (" +
			" select 1 as sex union all" +
			" select 2 as sex" +
			" )" +
			" as sex" +
			" ON (count.sex = sex.sex)" +
			" ) as MAX" +
			" ) as MAX" +
			" order by A.count desc ";

		Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        ProfileSex p = null;

        try{

			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();

			list = new ArrayList();

			// The rows arrive ordered by count, highest first, so list order follows that order,
			// not the sex value.
			while(rs.next()){
				p = new ProfileSex();
				p.setSex(new Integer(rs.getInt("sex")));
				p.setCount(new Integer(rs.getInt("count")));
				p.setMaxCount(new Integer(rs.getInt("maxcount")));
				list.add(p);
			}

		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(rs != null) rs.close();
				if(smt != null) smt.close();
				if(con != null) con.close();
			}catch(Exception innerException){
				log.warn("MemberDao.getProfileSex : Fail to clean up connection.", innerException);
			}
		}

		return list;

	}

}
