/*
 * Reads and writes daily and summary service statistics in the report_summary and day_report
 * tables, mapping each result row into a Report object. Every method gets its own connection from
 * DBUtil, runs one statement and closes the result set, statement and connection in a finally
 * block, so no connection state is kept between calls. The read methods return the summary, day
 * rows filtered by year, month, day or unfiltered, and month or week aggregates newest first, with
 * matching group counts for paging. The write path starts at setDayReport, which calls
 * getTodayRecord and then either insertDayReport with an id from the day_report_id sequence or
 * updateDayReport. The static logger is the only shared field.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prisavia.data.Report;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * レポート情報をアクセスするためのDAOクラスです。
 */
public class ReportDao
{

  /**
   * The log category is named by the literal string "ReportDao.class", not by the class object, so
   * logging settings must use that exact text.
   */
  private static final Category log = Category.getInstance("ReportDao.class");

  /**
   * サービス統計情報のサマリー を取得します。
   *
   * @return Report サービス統計情報のサマリー
   * @exception Exception 検索時の例外
   */
  public Report getServiceSummary() throws Exception
  {
    // There is no WHERE or ORDER BY, so the summary is whichever row the table returns first.
    final String sql = 
       "SELECT total_blog_num, total_entry_num, total_member_num, total_access_num, create_date, update_date "  + 
       "FROM REPORT_SUMMARY";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    // Stays null when REPORT_SUMMARY has no rows, so callers must handle a null Report.
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      
      rs = smt.executeQuery();
      // Only the first row is read; any further rows are ignored.
      if(rs.next()) {
        report = new Report();
        // ResultSet.getInt returns 0 for SQL NULL, so an empty counter column becomes Integer 0
        // rather than null.
        report.setBlogNum(new Integer(rs.getInt("total_blog_num"))); 
        report.setEntryNum(new Integer(rs.getInt("total_entry_num"))); 
        report.setMemberNum(new Integer(rs.getInt("total_member_num"))); 
        report.setAccessNum(new Integer(rs.getInt("total_access_num"))); 
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        report.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
      }

    } catch(Exception e) {
      // The original exception is rethrown unchanged; the finally block still closes the resources
      // before it reaches the caller.
      throw e;
    } finally {
       // A failure while closing is only logged as a warning. It neither replaces the returned
       // report nor hides an exception already thrown from the try block.
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("reportDao.getServiceSummary : Fail to clean up connection", e);
       }
    }

    return report;
  }

  /**
   * 年毎の日別統計情報リストを取得します。
   *
   * @param year リストの取得年
   * @return List 年毎の日別統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportList(int year) throws Exception
  {
    // Both sides of the comparison are parsed with the 'YYYY' pattern, so a row matches when the
    // year part of its create_date equals the given year. For example, 2023 gives 2023-01-01 on
    // both sides for every row dated in 2023.
    final String sql = 
      "SELECT day_report_id, blog_num, pc_entry_num, mb_entry_num, " +  
      "pc_comment_num, mb_comment_num, pc_access_num, mb_access_num, " +  
      "pc_login_num, mb_login_num, member_num, create_date "  + 
      "FROM day_report " +
      "WHERE TO_DATE(create_date, 'YYYY') = TO_DATE(?, 'YYYY') " +
      "ORDER BY day_report_id ASC";

    log.debug("year : " + year);
    
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      // The year is bound as an int and turned into text by the database for TO_DATE.
      smt.setInt(1, year);
      
      rs = smt.executeQuery();
      // The list is created only after the query runs, so a year with no rows gives an empty list,
      // not null.
      list = new ArrayList();
      // Rows come in day_report_id order, not create_date order. Each row gets its own Report,
      // with reportId and all ten counters filled.
      while(rs.next()) {
        report = new Report();
        report.setReportId(new Integer(rs.getInt("day_report_id"))); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportList : Fail to clean up connection", e);
       }
    }

    return list;
  }
  
  /**
   * 月毎の日別統計情報リストを取得します。
   *
   * @param year リストの取得年
   * @param month リストの取得月
   * @return List 月毎の日別統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportList(int year, int month) throws Exception
  {
    // The two parameters are joined with '-' before parsing, so year 2023 and month 5 give
    // '2023-5', read as 2023-05-01. A row matches when its create_date also reduces to that first
    // day of the month.
    final String sql = 
      "SELECT day_report_id, blog_num, pc_entry_num, mb_entry_num, " +  
      "pc_comment_num, mb_comment_num, pc_access_num, mb_access_num, " +  
      "pc_login_num, mb_login_num, member_num, create_date "  + 
      "FROM day_report " +
      "WHERE TO_DATE(create_date, 'YYYY-MM') = TO_DATE(? || '-' || ?, 'YYYY-MM') " +
      "ORDER BY day_report_id ASC";

    log.debug("year  : " + year);
    log.debug("month : " + month);
    
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      smt.setInt(1, year);
      // Binding order follows the placeholders: year first, then month.
      smt.setInt(2, month);
      
      rs = smt.executeQuery();
      list = new ArrayList();
      while(rs.next()) {
        report = new Report();
        report.setReportId(new Integer(rs.getInt("day_report_id"))); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportList : Fail to clean up connection", e);
       }
    }

    return list;
  }
  
  /**
   * 日毎の統計情報リストを取得します。
   *
   * @param year リストの取得年
   * @param month リストの取得月
   * @param day リストの取得日
   * @return List 日毎の統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportList(int year, int month, int day) throws Exception
  {
    // Three parameters are joined into one date text, so 2023, 5, 4 give '2023-5-4', read as
    // 2023-05-04. This is compared with create_date parsed by the same pattern.
    final String sql = 
      "SELECT day_report_id, blog_num, pc_entry_num, mb_entry_num, " +  
      "pc_comment_num, mb_comment_num, pc_access_num, mb_access_num, " +  
      "pc_login_num, mb_login_num, member_num, create_date "  + 
      "FROM day_report " +
      "WHERE TO_DATE(create_date, 'YYYY-MM-DD') = TO_DATE(? || '-' || ? || '-' || ?, 'YYYY-MM-DD') " +
      "ORDER BY day_report_id ASC";

    log.debug("year  : " + year);
    log.debug("month : " + month);
    log.debug("day   : " + day);
    
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      smt.setInt(1, year);
      smt.setInt(2, month);
      // The day is the third placeholder, after year and month.
      smt.setInt(3, day);
      
      rs = smt.executeQuery();
      list = new ArrayList();
      while(rs.next()) {
        report = new Report();
        report.setReportId(new Integer(rs.getInt("day_report_id"))); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportList : Fail to clean up connection", e);
       }
    }

    return list;
  }

  /**
   * サービス統計情報をセットします。
   *
   * @param type セットするカラムのタイプ
   * @exception Exception 更新時の例外
   */
  public void setDayReport(int type) throws Exception
  {
    // Counters are read here and written back in a separate call. Within the caller's
    // transaction getTodayRecord locks day_report first, so a second call of the same day waits,
    // then reads the count or the row that this call wrote.
    Report r = getTodayRecord();

    // A null record means today has no day_report row yet, so one is inserted. Otherwise the row
    // that was read is incremented.
    if (r == null) {
      // Insert
      r = new Report();
      // The new row's id is taken from the day_report_id sequence through getNextDayReportId.
      r.setReportId(new Integer(getNextDayReportId()));
      // All four counters start at zero, so insertDayReport never unboxes a null Integer.
      r.setBlogNum(new Integer(0));
      r.setPcEntryNum(new Integer(0));
      r.setMbEntryNum(new Integer(0));
      r.setMemberNum(new Integer(0));

      // Type 1 counts blogs, 2 PC entries, 3 mobile entries and 4 members. Any other value still
      // inserts today's row, with all four counters at zero.
      switch (type) {
        case 1: r.setBlogNum(new Integer(1)); break;
        case 2: r.setPcEntryNum(new Integer(1)); break;
        case 3: r.setMbEntryNum(new Integer(1)); break;
        case 4: r.setMemberNum(new Integer(1)); break;
      }
      // Only id, the four counters and create_date are written. The comment, access and login
      // columns are left to the table's defaults.
      insertDayReport(r);
    } else {
      // Update
      switch (type) {
        // Example: if today's row has blog_num 7 and type is 1, the record carries 8 into
        // updateDayReport.
        case 1: r.setBlogNum(new Integer(r.getBlogNum().intValue()+1)); break;
        case 2: r.setPcEntryNum(new Integer(r.getPcEntryNum().intValue()+1)); break;
        case 3: r.setMbEntryNum(new Integer(r.getMbEntryNum().intValue()+1)); break;
        case 4: r.setMemberNum(new Integer(r.getMemberNum().intValue()+1)); break;
      }
      // All four counters are written back by id, including the three this call did not change. An
      // unknown type rewrites the row with the same values.
      updateDayReport(r);
    }

  }

  /**
   * 本日の日別統計情報を取得します。
   *
   * @return Report 日別統計情報
   * @exception Exception 検索時の例外
   */
  private Report getTodayRecord() throws Exception {

    Report result = null;
    // The current time in the JVM's default time zone is the base for today's date.
    Calendar cal = Calendar.getInstance();
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    // Sets the time to midnight. set() leaves the millisecond field as it was, but the query
    // applies date_trunc('day') to both sides, so stray milliseconds don't matter.
    cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,0);

    // Matches any row whose create_date falls on the same calendar day as the bound midnight
    // timestamp.
    String sql =  "select day_report_id, blog_num, pc_entry_num, mb_entry_num, member_num from day_report where date_trunc('day',create_date) = (select date_trunc('day',cast(? as timestamp)))";

    try {
      con = DBUtil.getConnection();
      // The table lock runs on the same connection and before the select, so it is in place when
      // today's row is read.
      ps = con.prepareStatement("lock table day_report in share row exclusive mode");
      ps.execute();
      // The lock statement is closed before ps is reused for the query, so it does not stay open
      // until the finally block.
      ps.close();
      ps = con.prepareStatement(sql);

      ps.setTimestamp(1,new Timestamp(cal.getTimeInMillis()));

      rs = ps.executeQuery();
      // Only the first row for today is used, and only its id and four counters are loaded. The
      // comment, access and login fields stay unset on this Report.
      if (rs.next()) {
        result = new Report();
        result.setReportId(new Integer(rs.getInt("day_report_id")));
        result.setBlogNum(new Integer(rs.getInt("blog_num")));
        result.setPcEntryNum(new Integer(rs.getInt("pc_entry_num")));
        result.setMbEntryNum(new Integer(rs.getInt("mb_entry_num")));
        result.setMemberNum(new Integer(rs.getInt("member_num")));
      }
    } catch (Exception e) {
      // Logged here and then rethrown, so setDayReport stops before any insert or update.
      log.error("SQLException", e);
      throw e;
    } finally {
      // Unlike the read methods, this finally has no catch. An exception thrown while closing goes
      // to the caller.
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
      if (con != null)
        con.close();
    }
    return result;
  }



  /**
   * 新規の日別統計情報を作成します。
   *
   * @param r 登録する日別統計情報
   * @exception Exception 登録時の例外
   */
  private void insertDayReport(Report r) throws Exception{
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    // create_date comes from the database clock through current_timestamp, not from the JVM time
    // that getTodayRecord used.
    String sql = "insert into day_report ( day_report_id, blog_num, pc_entry_num, mb_entry_num, member_num, create_date ) values ( ?,?,?,?,?,current_timestamp)";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);

      // The Integer getters are auto-unboxed for setInt, so a null field would throw
      // NullPointerException before the insert runs.
      ps.setInt(1,r.getReportId());
      ps.setInt(2,r.getBlogNum());
      ps.setInt(3,r.getPcEntryNum());
      ps.setInt(4,r.getMbEntryNum());
      ps.setInt(5,r.getMemberNum());

      ps.executeUpdate();
    } catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    } finally {
      if (ps != null)
        ps.close();
      if (con != null)
        con.close();
    }
  }

  /**
   * 既存の日別統計情報を更新します。
   *
   * @param r 更新する日別統計情報
   * @exception Exception 更新時の例外
   */
  private void updateDayReport(Report r) throws Exception{
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    // Only the four counters are changed; create_date and the other counters keep their stored
    // values.
    String sql = "update day_report set blog_num = ?, pc_entry_num = ?, mb_entry_num = ?, member_num = ? where day_report_id = ?";
    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);

      ps.setInt(1,r.getBlogNum());
      ps.setInt(2,r.getPcEntryNum());
      ps.setInt(3,r.getMbEntryNum());
      ps.setInt(4,r.getMemberNum());
      // The id is bound last because it fills the WHERE placeholder. If no row has that id, zero
      // rows change and no error is raised.
      ps.setInt(5,r.getReportId());

      ps.executeUpdate();
    } catch (Exception e) {
      log.error("SQLException", e);
      throw e;
    } finally {
      if (ps != null)
        ps.close();
      if (con != null)
        con.close();
    }
  }

  /**
   * 次に挿入される日別統計情報IDを取得します。
   *
   * @return int 次に挿入される日別統計情報ID
   * @exception Exception 
   */

  public int getNextDayReportId() throws Exception {
    // Delegates to getNextVal with the sequence name day_report_id; each call advances that
    // sequence.
    int result = -1;
    result = getNextVal("day_report_id");
    return result;
  }


  /**
   * 次に挿入されるサービス統計情報IDを取得します。
   *
   * @return int 次に挿入されるサービス統計情報ID
   * @exception Exception 
   */

  public int getNextReportSummaryId() throws Exception {
    // Same pattern as getNextDayReportId, using the report_summary_id sequence.
    int result = -1;
    result = getNextVal("report_summary_id");
    return result;
  }
  
  /**
   * 指定したシーケンスの次の値を取得します。
   *
   * @param value シーケンスの名前
   * @return int 次の値
   * @exception Exception 
   */
  private int getNextVal(String value) throws Exception {
    // Stays -1 only if the query returns no row. Callers get that value, not an exception.
    int result = -1;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    // The sequence name is bound as a text parameter, so it is passed as data instead of being
    // joined into the SQL.
    String sql = "select nextval(?)";

    try {
      con = DBUtil.getConnection();
      ps = con.prepareStatement(sql);
      ps.setString(1, value);

      rs = ps.executeQuery();
      if (rs.next()) {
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

  /**
   * 最新の月毎の統計情報リストを取得します。
   *
   * @param offset リストの取得開始
   * @param limit リストの取得件数
   * @return List 月毎の統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportByMonth(int offset, int limit) throws Exception {
    // Groups day rows by calendar month and sums every counter, newest month first. For example,
    // offset 0 and limit 12 give the twelve latest months that have rows. Months with no rows
    // produce no entry.
    final String sql = 
      "select date_trunc('month', create_date) as create_date, " + 
      "sum(blog_num) as blog_num, sum(pc_entry_num) as pc_entry_num, sum(mb_entry_num) as mb_entry_num, " +
      "sum(pc_comment_num) as pc_comment_num, sum(mb_comment_num) as mb_comment_num, " +
      "sum(pc_access_num) as pc_access_num, sum(mb_access_num) as mb_access_num, " +
      "sum(pc_login_num) as pc_login_num, sum(mb_login_num) as mb_login_num, " +
      "sum(member_num) as member_num " +
      "from day_report group by date_trunc('month', create_date) order by date_trunc('month', create_date) desc " +
      "offset ? limit ?";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      // The SQL has offset before limit, so offset is parameter 1 and limit is parameter 2.
      smt.setInt(1,offset);
      smt.setInt(2,limit);
      
      rs = smt.executeQuery();
      list = new ArrayList();
      while(rs.next()) {
        report = new Report();
        
        // Marks the row as a month aggregate. reportId is not set because a group has no single
        // id.
        report.setDivision("month"); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        // create_date here is the first instant of the month, produced by date_trunc.
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportByMonth : Fail to clean up connection", e);
       }
    }

    return list;
  }
  
  /**
   * 最新の週毎の統計情報リストを取得します。
   *
   * @param offset リストの取得開始
   * @param limit リストの取得件数
   * @return List 週毎の統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportByWeek(int offset, int limit) throws Exception {
    // Groups by year text and the 'WW' week-of-year number together. Because the year is part of
    // the key, days in different years never share a group. Groups are ordered newest first by
    // their earliest day, then paged with offset and limit.
    final String sql = 
      "select MIN(create_date) as create_date, TO_CHAR(create_date,'YYYY'), TO_CHAR(create_date,'WW'), " + 
      "sum(blog_num) as blog_num, sum(pc_entry_num) as pc_entry_num, sum(mb_entry_num) as mb_entry_num, " +
      "sum(pc_comment_num) as pc_comment_num, sum(mb_comment_num) as mb_comment_num, " +
      "sum(pc_access_num) as pc_access_num, sum(mb_access_num) as mb_access_num, " +
      "sum(pc_login_num) as pc_login_num, sum(mb_login_num) as mb_login_num, " +
      "sum(member_num) as member_num " +
      "from day_report group by TO_CHAR(create_date,'YYYY'), TO_CHAR(create_date,'WW') order by MIN(create_date) desc " +
      "offset ? limit ?";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      smt.setInt(1,offset);
      smt.setInt(2,limit);
      
      rs = smt.executeQuery();
      list = new ArrayList();
      while(rs.next()) {
        report = new Report();
        
        // Marks the row as a week aggregate. The two TO_CHAR key columns are not read.
        report.setDivision("week"); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        // create_date is the earliest create_date in the week group, taken through MIN.
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportByWeek : Fail to clean up connection", e);
       }
    }

    return list;
  }
  
  /**
   * 全ての日別統計情報リストを取得します。
   *
   * @return List 日別統計情報リスト
   * @exception Exception 検索時の例外
   */
  public List getReportList() throws Exception
  {
    // Returns every day_report row in id order with no filter or paging, so the list grows with
    // the table.
    final String sql = 
      "SELECT day_report_id, blog_num, pc_entry_num, mb_entry_num, " +  
      "pc_comment_num, mb_comment_num, pc_access_num, mb_access_num, " +  
      "pc_login_num, mb_login_num, member_num, create_date "  + 
      "FROM day_report " +
      "ORDER BY day_report_id ASC";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Report report = null;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);
      
      rs = smt.executeQuery();
      list = new ArrayList();
      while(rs.next()) {
        report = new Report();
        report.setReportId(new Integer(rs.getInt("day_report_id"))); 
        report.setBlogNum(new Integer(rs.getInt("blog_num"))); 
        report.setPcEntryNum(new Integer(rs.getInt("pc_entry_num"))); 
        report.setMbEntryNum(new Integer(rs.getInt("mb_entry_num"))); 
        report.setPcCommentNum(new Integer(rs.getInt("pc_comment_num"))); 
        report.setMbCommentNum(new Integer(rs.getInt("mb_comment_num"))); 
        report.setPcAccessNum(new Integer(rs.getInt("pc_access_num"))); 
        report.setMbAccessNum(new Integer(rs.getInt("mb_access_num"))); 
        report.setPcLoginNum(new Integer(rs.getInt("pc_login_num"))); 
        report.setMbLoginNum(new Integer(rs.getInt("mb_login_num"))); 
        report.setMemberNum(new Integer(rs.getInt("member_num"))); 
        report.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
        list.add(report);
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportList : Fail to clean up connection", e);
       }
    }

    return list;
  }

  /**
   * 全ての月毎のレポート統計数を取得します。
   * @return レポートの月毎の統計数 
   * @exception Exception
   */
  public int getReportByMonthCount() throws Exception {
    // Counts the month groups built the same way as in getReportByMonth, giving the total for
    // paging through that method.
    final String sql = 
      "select count(create_date) as count from " +
      "( " +
      "select date_trunc('month', create_date) as create_date, " +
      "sum(blog_num) as blog_num, sum(pc_entry_num) as pc_entry_num, sum(mb_entry_num) as mb_entry_num, " +
      "sum(pc_comment_num) as pc_comment_num, sum(mb_comment_num) as mb_comment_num, " +
      "sum(pc_access_num) as pc_access_num, sum(mb_access_num) as mb_access_num, " +
      "sum(pc_login_num) as pc_login_num, sum(mb_login_num) as mb_login_num, " +
      "sum(member_num) as member_num " +
      "from day_report group by date_trunc('month', create_date) " +
      ") as A ";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    int count = 0;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);

      rs = smt.executeQuery();
      // The outer count returns a single row, so the loop runs once. count stays 0 only if no row
      // comes back.
      while (rs.next()) {
        count = rs.getInt("count");
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportByMonthCount : Fail to clean up connection", e);
       }
    }

    return count;
  }
  
  /**
   * 全ての週毎のレポート統計数を取得します。
   * @return レポートの週毎の統計数 
   * @exception Exception
   */
  public int getReportByWeekCount() throws Exception {
    // Counts the year and week groups built the same way as in getReportByWeek, giving the total
    // for paging through that method.
    final String sql = 
      "select count(create_date) as count from " +
      "( " +
      "select MIN(create_date) as create_date, " +
      "TO_CHAR(create_date,'YYYY'), TO_CHAR(create_date,'WW'), " +
      "sum(blog_num) as blog_num, sum(pc_entry_num) as pc_entry_num, sum(mb_entry_num) as mb_entry_num, " +
      "sum(pc_comment_num) as pc_comment_num, sum(mb_comment_num) as mb_comment_num, " +
      "sum(pc_access_num) as pc_access_num, sum(mb_access_num) as mb_access_num, " +
      "sum(pc_login_num) as pc_login_num, sum(mb_login_num) as mb_login_num, " +
      "sum(member_num) as member_num " +
      "from day_report group by TO_CHAR(create_date,'YYYY'), TO_CHAR(create_date,'WW') " + 
      ") as A";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    int count = 0;
    
    try {
      con = DBUtil.getConnection();
      smt = con.prepareStatement(sql);

      rs = smt.executeQuery();
      // As in getReportByMonthCount, the single aggregate row sets count, and 0 remains only
      // without a row.
      while (rs.next()) {
        count = rs.getInt("count");
      }

    } catch(Exception e) {
      throw e;
    } finally {
       try{
         if ( rs != null ) {
           rs.close();
         }
         if ( smt != null ) { 
           smt.close();
         }
         if ( con != null ) { 
           con.close();
         }
       } catch (Exception e) {
          log.warn("ReportDao.getReportByWeekCount : Fail to clean up connection", e);
       }
    }

    return count;
  }
  
}
