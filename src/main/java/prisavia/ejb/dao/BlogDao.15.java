package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Member;
import prisavia.data.MyComment;
import prisavia.data.PopularEntry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

  /**
   * The log category is named by the literal text "BlogDao.class", not taken from the class
   * object. Logging configuration must refer to that exact string.
   */
  private static final Category log = Category.getInstance("BlogDao.class");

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
}
