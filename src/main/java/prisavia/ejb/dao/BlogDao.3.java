package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import prisavia.data.BlogMember;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {

    /**
     * The logger is named by the literal string "BlogDao.class", not the class's own name, so log
     * configuration has to use that exact string.
     */
    private static final Category log =
        Category.getInstance("BlogDao.class");

    /**
     * getBlogmember
     *
     * @param blogmemberId
     * @return BlogMember
     */
    public BlogMember getBlogMember(int blogmemberId) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        BlogMember blogMember = null;

        String sql = "SELECT "
                   + "blogmember_id, "
                   + "member_id, "
                   + "blog_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "regist_date, "
                   + "create_date, "
                   + "update_date, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "entry_summary_mail_flag, "
                   + "comment_summary_mail_flag "
                   + "from blogmember_master where blogmember_id = ? ";

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blogmemberId);

            rs = smt.executeQuery();

            if (rs.next()) {
                blogMember = new BlogMember();
                // getInt returns 0 for SQL NULL, so a null integer column comes back as 0, never
                // null. getBoolean likewise turns NULL into false.
                blogMember.setBlogmemberId(
                    new Integer(rs.getInt("blogmember_id")));
                blogMember.setMemberId(
                    new Integer(rs.getInt("member_id")));
                blogMember.setBlogId(
                    new Integer(rs.getInt("blog_id")));
                blogMember.setEntryMailPc(
                    rs.getBoolean("entry_mail_pc"));
                blogMember.setEntryMailMb(
                    rs.getBoolean("entry_mail_mb"));
                blogMember.setCommentMailPc(
                    rs.getBoolean("comment_mail_pc"));
                blogMember.setCommentMailMb(
                    rs.getBoolean("comment_mail_mb"));
                blogMember.setBlogmemberStatusId(
                    new Integer(rs.getInt("blogmember_status_id")));
                // DBUtil.getDate converts the JDBC Timestamp for each date column.
                blogMember.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
                blogMember.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
                blogMember.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
                blogMember.setBlogRead(
                    rs.getBoolean("blog_read"));
                blogMember.setEntryWrite(
                    rs.getBoolean("entry_write"));
                blogMember.setEntryWriteAdmit(
                    rs.getBoolean("entry_write_admit"));
                blogMember.setCommentWrite(
                    rs.getBoolean("comment_write"));
                blogMember.setCommentWriteAdmit(
                    rs.getBoolean("comment_write_admit"));
                blogMember.setEntrySummaryMailFlag(
                    rs.getBoolean("entry_summary_mail_flag"));
                blogMember.setCommentSummaryMailFlag(
                    rs.getBoolean("comment_summary_mail_flag"));
            }
        } catch (Exception e) {
            // Rethrowing without logging leaves logging to the caller, unlike the other methods,
            // which log before rethrowing.
            throw e;
        } finally {
            try {
                if (rs != null) rs.close();
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("MemberDao.getBlogmember : Fail to clean up connection.", e);
            }
        }

        return blogMember;
    }

     /**
     * ブログメンバーを追加(ホーム)
     *
     * @param blogMember
     */
    public void addBlogMember(BlogMember blogMember) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sql = "insert into blogmember_master ( "
                   + "blogmember_id, "
                   + "blog_id, "
                   + "member_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "regist_date, "
                   + "create_date "
                   + ") values ( "
                   + "nextval('blogmember_id'), "
                   + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        // These debug lines unbox the ids before the try block, so a null blog id or member id
        // throws NullPointerException before any connection is opened.
        log.debug("blog_id : " + blogMember.getBlogId().intValue());
        log.debug("member_id : " + blogMember.getMemberId().intValue());

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setInt(1, blogMember.getBlogId());
            smt.setInt(2, blogMember.getMemberId());
            smt.setBoolean(3, blogMember.getEntryMailPc());
            smt.setBoolean(4, blogMember.getEntryMailMb());
            smt.setBoolean(5, blogMember.getCommentMailPc());
            smt.setBoolean(6, blogMember.getCommentMailMb());
            // The status id and the five permission flags are fixed constants here, so any values
            // set on blogMember for these fields are ignored. Only the four mail flags come from
            // the argument.
            smt.setInt(7, 2);
            smt.setBoolean(8, Boolean.TRUE);
            smt.setBoolean(9, Boolean.TRUE);
            smt.setBoolean(10, Boolean.FALSE);
            smt.setBoolean(11, Boolean.TRUE);
            smt.setBoolean(12, Boolean.FALSE);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.addBlogMember : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.addBlogMember : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーを更新(ホーム)
     *
     * @param blogMember
     */
    public void updateBlogMember(BlogMember blogMember) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sql = "update blogmember_master set "
                   + "entry_mail_pc = ?, "
                   + "entry_mail_mb = ?, "
                   + "comment_mail_pc = ?, "
                   + "comment_mail_mb = ?, "
                   + "blogmember_status_id = ?, "
                   + "blog_read = ?, "
                   + "entry_write = ?, "
                   + "entry_write_admit = ?, "
                   + "comment_write = ?, "
                   + "comment_write_admit = ?, "
                   + "entry_summary_mail_flag = ?, "
                   + "comment_summary_mail_flag = ?, "
                   + "update_date = current_timestamp "
                   + "where blogmember_id = ?";


        // A null blogmember id fails here, before a connection is taken.
        log.debug("blogmember_id : " + blogMember.getBlogmemberId().intValue());

        try {
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setBoolean(1, blogMember.getEntryMailPc());
            smt.setBoolean(2, blogMember.getEntryMailMb());
            smt.setBoolean(3, blogMember.getCommentMailPc());
            smt.setBoolean(4, blogMember.getCommentMailMb());
            smt.setInt(5, blogMember.getBlogmemberStatusId());
            smt.setBoolean(6, blogMember.getBlogRead());
            smt.setBoolean(7, blogMember.getEntryWrite());
            smt.setBoolean(8, blogMember.getEntryWriteAdmit());
            smt.setBoolean(9, blogMember.getCommentWrite());
            smt.setBoolean(10, blogMember.getCommentWriteAdmit());
            smt.setBoolean(11, blogMember.getEntrySummaryMailFlag());
            smt.setBoolean(12, blogMember.getCommentSummaryMailFlag());
            smt.setInt(13, blogMember.getBlogmemberId());

            smt.executeUpdate();

        } catch (Exception e) {
            log.error("BlogDao.updateBlogMember : Exception ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.updateBlogMember : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーを一括追加、更新
     *
     * @param blogMemberList
     */
    public void addBlogMemberList(List blogMemberList) throws Exception {

        Connection con = null;
        PreparedStatement smt = null;

        /* SQL文 */
        String sqlUpdate = "update blogmember_master set "
                   + "entry_mail_pc = ?, "
                   + "entry_mail_mb = ?, "
                   + "comment_mail_pc = ?, "
                   + "comment_mail_mb = ?, "
                   + "blogmember_status_id = ?, "
                   + "blog_read = ?, "
                   + "entry_write = ?, "
                   + "entry_write_admit = ?, "
                   + "comment_write = ?, "
                   + "comment_write_admit = ?, "
                   + "update_date = current_timestamp "
                   + "where blogmember_id = ?";

        String sqlInsert = "insert into blogmember_master ( "
                   + "blogmember_id, "
                   + "blog_id, "
                   + "member_id, "
                   + "entry_mail_pc, "
                   + "entry_mail_mb, "
                   + "comment_mail_pc, "
                   + "comment_mail_mb, "
                   + "blogmember_status_id, "
                   + "blog_read, "
                   + "entry_write, "
                   + "entry_write_admit, "
                   + "comment_write, "
                   + "comment_write_admit, "
                   + "regist_date, "
                   + "create_date "
                   + ") values ( "
                   + "nextval('blogmember_id'), "
                   + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";

        BlogMember blogMember = null;

        try {
            con = DBUtil.getConnection();

            // Updateループ: updated members are removed from the list, the rest are inserted below
            smt = con.prepareStatement(sqlUpdate);

            // Update pass: a row whose id is null is skipped here and left in the list, so the
            // insert loop below adds it as a new row. A member whose update touches no rows also
            // stays in the list and is inserted, which gives it a new id from the blogmember_id
            // sequence.
            for (Iterator it = blogMemberList.iterator(); it.hasNext();) {
                blogMember = (BlogMember) it.next();
                if (blogMember.getBlogmemberId() == null) continue;

                smt.setBoolean(1, blogMember.getEntryMailPc());
                smt.setBoolean(2, blogMember.getEntryMailMb());
                smt.setBoolean(3, blogMember.getCommentMailPc());
                smt.setBoolean(4, blogMember.getCommentMailMb());
                smt.setInt(5, blogMember.getBlogmemberStatusId());
                smt.setBoolean(6, blogMember.getBlogRead());
                smt.setBoolean(7, blogMember.getEntryWrite());
                smt.setBoolean(8, blogMember.getEntryWriteAdmit());
                smt.setBoolean(9, blogMember.getCommentWrite());
                smt.setBoolean(10, blogMember.getCommentWriteAdmit());
                smt.setInt(11, blogMember.getBlogmemberId());

                if (smt.executeUpdate() > 0) {
                    // Removing through the iterator is the only safe way to drop an element while
                    // iterating. The caller's list is changed in place, so after the call it holds
                    // only the members that were inserted. The list must support remove(), or the
                    // iterator throws UnsupportedOperationException.
                    it.remove();
                    log.debug("updated blogmember : " + blogMember.getBlogmemberId().intValue());
                }
            }

            // Insertループ
            smt.close();
            smt = con.prepareStatement(sqlInsert);

            // Insert pass: this covers every member that was not updated above. Each of these
            // needs a non-null blog id, member id and status id, because setInt unboxes them and a
            // null throws NullPointerException partway through the batch. Rows written before that
            // failure are still committed unless DBUtil's connection does not auto-commit.
            for (Iterator it = blogMemberList.iterator(); it.hasNext();) {
                blogMember = (BlogMember) it.next();
                
                smt.setInt(1, blogMember.getBlogId());
                smt.setInt(2, blogMember.getMemberId());
                smt.setBoolean(3, blogMember.getEntryMailPc());
                smt.setBoolean(4, blogMember.getEntryMailMb());
                smt.setBoolean(5, blogMember.getCommentMailPc());
                smt.setBoolean(6, blogMember.getCommentMailMb());
                smt.setInt(7, blogMember.getBlogmemberStatusId());
                smt.setBoolean(8, blogMember.getBlogRead());
                smt.setBoolean(9, blogMember.getEntryWrite());
                smt.setBoolean(10, blogMember.getEntryWriteAdmit());
                smt.setBoolean(11, blogMember.getCommentWrite());
                smt.setBoolean(12, blogMember.getCommentWriteAdmit());

                smt.executeUpdate();
                log.debug("inserted blogmember.");
            }

        } catch (Exception e) {
            log.error("BlogDao.addBlogMemberList Exception: ", e);
            throw e;
        } finally {
            try {
                if (smt != null) smt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                log.warn("BlogDao.addBlogMemberList : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * ブログメンバーリストのレコード数をgetします。(ホーム)
     */
    public int getBlogMemberListCount(int blog_id, int blogmember_status_id) throws Exception {

        // The count query adds a member_id <> -1 filter that getBlogMemberList does not have. So a
        // member with id -1 that otherwise qualifies is counted here but still returned by the
        // list query, and the two results can differ by one.
        String sql ="select count(a.blogmember_id) as count from ( "
            + "select t2.blogmember_id, t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, t2.entry_write, "
            + "t2.entry_write_admit, t2.comment_write, t2.comment_write_admit, t2.blogmember_status_id, "
            + "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag "
            + "from member_master t1, blogmember_master t2, blog_master t3 "
            + "where t3.blog_id = ? "
            + "and t1.member_id <> -1 "
            + "and t1.member_status_id = ? "
            + "and t2.blogmember_status_id = ? "
            + "and t2.blog_id = t3.blog_id "
            + "and t1.member_id = t2.member_id "
            + ") a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " ;           
          Connection con = null;
          PreparedStatement smt = null;
          ResultSet ret = null;
          int count = 0;

          try {
            con = DBUtil.getConnection();
              smt = con.prepareStatement(sql);
              smt.setInt(1, blog_id);
              // The second parameter is a fixed member status of 2, matching the constant that
              // addBlogMember writes into blogmember_status_id. The caller chooses only the
              // blogmember status.
              smt.setInt(2, 2);
              smt.setInt(3, blogmember_status_id);
              ret = smt.executeQuery();
              if (ret.next()) {
                  count = ret.getInt(1);
              }
          } catch (Exception e) {
              log.error("BlogDao.getBlogMemberListCount : Exception ", e);
              throw e;
          } finally {
              try {
                  if (ret != null) ret.close();
                  if (smt != null) smt.close();
                  if (con != null) con.close();
              } catch (Exception e) {
                  log.warn("BlogDao.getBlogMemberListCount : Fail to clean up connection.", e);
                  // Unlike getBlogMember, a failure while closing is rethrown here. If the close
                  // runs after an earlier exception, this one replaces it, and a successful query
                  // can still end in an exception.
                  throw e;
              }
          }
          return count;
      }

    /**
     * ブログメンバーリストを取得します。(ホーム)
     */
    public List getBlogMemberList(int blog_id, int blogmember_status_id) throws Exception {

        // The left outer join keeps members with no matching group; group_name is then null. Rows
        // are ordered by group and then by member, so members of the same group stay together.
        String sql ="select a.blogmember_id, a.group_id, b.group_name, a.member_id,  a.account,  a.nic_name,  "
                + "a.blog_read,  a.entry_write,  a.entry_write_admit, a.comment_write,  a.comment_write_admit, "
                + "a.blogmember_status_id,  a.entry_summary_mail_flag, a.comment_summary_mail_flag  from ( "
                + "select t2.blogmember_id,t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, t2.entry_write, "
                + "t2.entry_write_admit, t2.comment_write, t2.comment_write_admit,t2.blogmember_status_id, "
                + "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag "
                + "from member_master t1, blogmember_master t2, blog_master t3 "
                + "where t3.blog_id = ? "
                + "and t1.member_status_id = ? "
                + "and t2.blogmember_status_id = ? "
                + "and t2.blog_id = t3.blog_id "
                + "and t1.member_id = t2.member_id "
                + ") a LEFT OUTER JOIN group_master b on a.group_id = b.group_id "
                + "order by a.group_id,a.member_id " ;           
          Connection con = null;
          PreparedStatement smt = null;
          ResultSet ret = null;
          List list = null;
          BlogMember member = null;

          log.debug("blog_id : " + blog_id);
          log.debug("blogmember_status_id : " + blogmember_status_id);

          try {
            con = DBUtil.getConnection();
              smt = con.prepareStatement(sql);
              smt.setInt(1, blog_id);
              smt.setInt(2, 2);
              smt.setInt(3, blogmember_status_id);
              ret = smt.executeQuery();


              // The list is created only after the query succeeds. It is empty, never null, when
              // nothing matches.
              list = new ArrayList();

              while (ret.next()) {

                  member = new BlogMember();
                  member.setBlogmemberId(new Integer(ret.getInt("blogmember_id")));
                  // group_id is selected but not copied onto the BlogMember; only the group name
                  // is set.
                  member.setGroupName(ret.getString("group_name"));
                  member.setMemberId(new Integer(ret.getInt("member_id")));
                  member.setAccount(ret.getString("account"));
                  member.setNicName(ret.getString("nic_name"));
                  member.setBlogRead(ret.getBoolean("blog_read"));
                  member.setEntryWrite(ret.getBoolean("entry_write"));
                  member.setEntryWriteAdmit(ret.getBoolean("entry_write_admit"));
                  member.setCommentWrite(ret.getBoolean("comment_write"));
                  member.setCommentWriteAdmit(ret.getBoolean("comment_write_admit"));
                  member.setBlogmemberStatusId(new Integer(ret.getInt("blogmember_status_id")));
                  member.setEntrySummaryMailFlag(ret.getBoolean("entry_summary_mail_flag"));
                  member.setCommentSummaryMailFlag(ret.getBoolean("comment_summary_mail_flag"));
                  list.add(member);
              }
          } catch (Exception e) {
              log.error("BlogDao.getBlogMemberList : Exception ", e);
              throw e;
          } finally {
              try {
                  if (ret != null) ret.close();
                  if (smt != null) smt.close();
                  if (con != null) con.close();
              } catch (Exception e) {
                  log.warn("BlogDao.getBlogMemberList : Fail to clean up connection.", e);
                  // As in the count method, a close failure is rethrown, so the caller never
                  // receives the list it built.
                  throw e;
              }
          }
          return list;
      }
}
