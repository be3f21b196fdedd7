package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prisavia.data.BlogMember;
import prisavia.data.Member;
import prisavia.data.MemberBlogMemberCompo;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

public class MemberDao implements PrisaviaDefine {

  /** Logger */
  private static final Category log = Category.getInstance("MemberDao.class");
  /**
   * Lists members whose account matches the given text, for the backend.
   *
   * @param account account text to match
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByAccountForBackend(String account) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.account", account)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id ";

    //-------------------------
    // LOG
    log.debug("account : "+account);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      int setCount = 0;
      smt.setInt(++setCount, 1);  // mm.member_status_id
      smt.setInt(++setCount, 2);  // mm.member_status_id
      smt.setInt(++setCount, 3);  // mm.member_status_id
      smt.setInt(++setCount, 4);  // mm.member_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
      try {
        if (rs != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e1);
      }
    }

    return list;
  }

  /**
   * Lists members whose account matches the given text, for the backend, one page at a time.
   *
   * @param account account text to match
   * @param offset  number of rows to skip
   * @param limit   maximum number of rows
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByAccountForBackend(String account, int offset, int limit) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.account", account)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id "+
        "OFFSET ? LIMIT ? ";

    //-------------------------
    // LOG
    log.debug("account : "+account);
    log.debug("limit   : "+limit);
    log.debug("offset  : "+offset);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      int setCount = 0;
      smt.setInt(++setCount, 1);       // mm.member_status_id
      smt.setInt(++setCount, 2);       // mm.member_status_id
      smt.setInt(++setCount, 3);       // mm.member_status_id
      smt.setInt(++setCount, 4);       // mm.member_status_id
      smt.setInt(++setCount, offset);  // OFFSET
      smt.setInt(++setCount, limit);   // LIMIT

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
      try {
        if (rs != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByAccount : Fail to clean up connection", e1);
      }
    }

    return list;
  }

  /**
   * Lists the members of a blog together with their blog member settings.
   *
   * @param blogId blog id
   * @return List list of MemberBlogMemberCompo
   * @exception Exception
   */
  public List getMemberListByBlogId(int blogId) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "select mm.member_id,\n"+
        "       mm.account,\n"+
        "       mm.nic_name,\n"+
        "       mm.member_status_id,\n"+
            "       mm.regist_date,\n"+
            "       bmm.entry_mail_pc,\n"+
            "       bmm.entry_mail_mb,\n"+
            "       bmm.comment_mail_pc,\n"+
            "       bmm.comment_mail_mb,\n"+
            "       bmm.blog_read,\n"+
            "       bmm.entry_write,\n"+
            "       bmm.entry_write_admit,\n"+
            "       bmm.comment_write,\n"+
            "       bmm.comment_write_admit,\n"+
            "       bmm.blogmember_status_id,\n"+
            "       bmm.entry_summary_mail_flag,\n"+
            "       bmm.comment_summary_mail_flag\n"+
        "  from member_master mm,\n"+
            "       blogmember_master bmm,\n"+
            "       blog_master bm\n"+
        " where bmm.member_id = mm.member_id\n"+
        "   and mm.member_status_id = ?\n"+
            "   and bmm.blog_id = bm.blog_id\n"+
            "   and bm.blog_status_id = ?\n"+
            "   and bm.blog_id = ?\n"+
            "   and mm.member_id > 0\n"+
        "   and bmm.blogmember_status_id = ?\n"+
        " order by\n"+
        "       mm.member_id\n";

    //-------------------------
    // LOG
    log.debug("blog.blogId: " + blogId);
    log.debug("SQL:\n"+sql);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      int setCnt = 0;
      smt.setInt(++setCnt, 2);        // mm.member_status_id
      smt.setInt(++setCnt, 1);        // bm.blog_status_id
      smt.setInt(++setCnt, blogId);   // bm.blog_id
      smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();
      while (rs.next()) {
        // Member
        Integer            memberId             = new Integer(rs.getInt("member_id"));
        String             account              = rs.getString("account");
        String             nicName              = rs.getString("nic_name");
        Integer            memberStatusId       = new Integer(rs.getInt("member_status_id"));
        Date               registDate           = DBUtil.getDate(rs.getTimestamp("regist_date"));

        Member member = new Member();
        member.setMemberId(memberId);
        member.setAccount(account);
        member.setNicName(nicName);
        member.setMemberStatusId(memberStatusId);
        member.setRegistDate(registDate);


        // BlogMember
        Boolean            entryMailPc          = rs.getBoolean("entry_mail_pc");
        Boolean            entryMailMb          = rs.getBoolean("entry_mail_mb");
        Boolean            commentMailPc        = rs.getBoolean("comment_mail_pc");
        Boolean            commentMailMb        = rs.getBoolean("comment_mail_mb");
        Boolean            blogRead             = rs.getBoolean("blog_read");
        Boolean            entryWrite           = rs.getBoolean("entry_write");
        Boolean            entryWriteAdmit      = rs.getBoolean("entry_write_admit");
        Boolean            commentWrite         = rs.getBoolean("comment_write");
        Boolean            commentWriteAdmit    = rs.getBoolean("comment_write_admit");
        Integer            blogmemberStatusId   = new Integer(rs.getInt("blogmember_status_id"));
        Boolean            entrySummaryMailFlag = rs.getBoolean("entry_summary_mail_flag");
        Boolean            commentSummaryMailFlag = rs.getBoolean("comment_summary_mail_flag");

        BlogMember blogMember = new BlogMember();
        blogMember.setMemberId(memberId);
        blogMember.setBlogId(new Integer(blogId));
        blogMember.setEntryMailPc(entryMailPc);
        blogMember.setEntryMailMb(entryMailMb);
        blogMember.setCommentMailPc(commentMailPc);
        blogMember.setCommentMailMb(commentMailMb);
        blogMember.setBlogRead(blogRead);
        blogMember.setEntryWrite(entryWrite);
        blogMember.setEntryWriteAdmit(entryWriteAdmit);
        blogMember.setCommentWrite(commentWrite);
        blogMember.setCommentWriteAdmit(commentWriteAdmit);
        blogMember.setBlogmemberStatusId(blogmemberStatusId);
        blogMember.setEntrySummaryMailFlag(entrySummaryMailFlag);
        blogMember.setCommentSummaryMailFlag(commentSummaryMailFlag);

        MemberBlogMemberCompo compo = new MemberBlogMemberCompo(member, blogMember);

        list.add(compo);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Clean up
      try {
        if (rs  != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByBlogId : Fail to clean up connection", e1);
      }
    }

    return list;
  }

  /**
   * Lists members whose nickname matches the given text, with their counts for the given blog.
   *
   * @param blogId         blog id
   * @param nic_name       nickname text to match
   * @param offset         number of rows to skip
   * @param limit          maximum number of rows
   * @return List          list of Member
   * @exception Exception
   */
  public List getMemberListByNicname(int blogId, String nic_name, int offset, int limit) throws Exception {
    String sql =
            "SELECT mm.member_id, "+
                    "mm.account, "+
                    "mm.group_name, "+
                    "mm.nic_name, "+
                    "mm.member_status_id, "+
                    "mm.regist_date, "+
                    "t1.blog_num, "+
                    "t1.entry_num, "+
                    "t1.access_num "+
                    "FROM ( select t1.member_id, t1.account, t2.group_name, t1.nic_name, t1.member_status_id, t1.regist_date from MEMBER_MASTER t1,membergroup_name t2 WHERE t1.member_id = t2.member_id ) mm "+
                    "LEFT OUTER JOIN "+
                    "(SELECT bmm.member_id AS member_id, "+
                    "COUNT(bmm.member_id) AS blog_num, "+
                    "SUM(bm.entry_num) AS entry_num, "+
                    "SUM(bm.access_num) AS access_num "+
                    "FROM BLOG_MASTER bm, "+
                    "BLOGMEMBER_MASTER bmm "+
                    "WHERE bm.blog_id = ? "+
                    "AND bm.blog_id = bmm.blog_id "+
                    "AND bm.blog_status_id = ? "+
                    "AND bmm.blogmember_status_id IN (?, ?) "+
                    "GROUP BY bmm.member_id) t1 USING (member_id) "+
                    "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
                    "AND mm.member_status_id = ? "+
                    "AND mm.member_id > 0 "+
                    "ORDER BY mm.group_name, mm.account, mm.nic_name "+
                    "OFFSET ? LIMIT ? ";

    //-------------------------
    // LOG
    log.debug("nic_name: "+nic_name);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      int setCnt = 0;
      smt.setInt(++setCnt, blogId);   // bm.blog_id
      smt.setInt(++setCnt, 1);        // bm.blog_status_id
      smt.setInt(++setCnt, 1);        // bmm.blogmember_status_id
      smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id
      smt.setInt(++setCnt, 2);        // mm.member_status_id
      smt.setInt(++setCnt, offset);   // OFFSET
      smt.setInt(++setCnt, limit);    // LIMIT

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();
      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account = rs.getString("account");
        member.setAccount(account);

        String groupName = rs.getString("group_name");
        member.setGroupName(groupName);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Clean up
      try {
        if (rs  != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e) {
        log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e);
      }
    }
    return list;
  }

    /**
     * Lists members whose nickname matches the given text, leaving out the members
     * already in the given blog, for choosing a new blog owner.
     *
     * @param blogId         blog id
     * @param nic_name       nickname text to match
     * @param offset         number of rows to skip
     * @param limit          maximum number of rows
     * @return List          list of Member
     * @exception Exception
     */
    public List getMemberListByNicnameForChangeBlogOwner(int blogId, String nic_name, int offset, int limit) throws Exception {
        String sql =
                "SELECT mm.member_id, "+
                        "mm.account, "+
                        "mm.group_name, "+
                        "mm.nic_name, "+
                        "mm.member_status_id, "+
                        "mm.regist_date, "+
                        "t1.blog_num, "+
                        "t1.entry_num, "+
                        "t1.access_num "+
                        "FROM ( select t1.member_id, t1.account, t2.group_name, t1.nic_name, t1.member_status_id, t1.regist_date from MEMBER_MASTER t1,membergroup_name t2 WHERE t1.member_id = t2.member_id " +
                        "AND t1.member_id not in ( select  m.member_id from  blog_master b, blogmember_master bm, member_master m where b.blog_id = bm.blog_id and bm.member_id = m.member_id and bm.member_id <> -1 and bm.blogmember_status_id = ? and b.blog_id = ? ) ) mm "+
                        "LEFT OUTER JOIN "+
                        "(SELECT bmm.member_id AS member_id, "+
                        "COUNT(bmm.member_id) AS blog_num, "+
                        "SUM(bm.entry_num) AS entry_num, "+
                        "SUM(bm.access_num) AS access_num "+
                        "FROM BLOG_MASTER bm, "+
                        "BLOGMEMBER_MASTER bmm "+
                        "WHERE bm.blog_id = ? "+
                        "AND bm.blog_id = bmm.blog_id "+
                        "AND bm.blog_status_id = ? "+
                        "AND bmm.blogmember_status_id IN (?, ?) "+
                        "GROUP BY bmm.member_id) t1 USING (member_id) "+
                        "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
                        "AND mm.member_status_id = ? "+
                        "AND mm.member_id > 0 "+
                        "ORDER BY mm.group_name, mm.account, mm.nic_name "+
                        "OFFSET ? LIMIT ? ";

        //-------------------------
        // LOG
        log.debug("nic_name: "+nic_name);

        //-------------------------
        // DB
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;

        try {
            //-------------------------
            // Connect
            con = DBUtil.getConnection();

            //-------------------------
            // Prepare SQL
            smt = con.prepareStatement(sql);

            int setCnt = 0;
            smt.setInt(++setCnt, 1);        // bm.blogmember_status_id (excluded members)
            smt.setInt(++setCnt, blogId);   // b.blog_id
            smt.setInt(++setCnt, blogId);   // bm.blog_id
            smt.setInt(++setCnt, 1);        // bm.blog_status_id
            smt.setInt(++setCnt, 1);        // bmm.blogmember_status_id
            smt.setInt(++setCnt, 2);        // bmm.blogmember_status_id
            smt.setInt(++setCnt, 2);        // mm.member_status_id
            smt.setInt(++setCnt, offset);   // OFFSET
            smt.setInt(++setCnt, limit);    // LIMIT

            //-------------------------
            // Execute SQL
            rs = smt.executeQuery();

            //-------------------------
            // Build result list
            list = new ArrayList();
            while (rs.next()) {
                //-------------------------
                // Member
                member = new Member();

                int memberId = rs.getInt("member_id");
                member.setMemberId(new Integer(memberId));

                String account = rs.getString("account");
                member.setAccount(account);

                String groupName = rs.getString("group_name");
                member.setGroupName(groupName);

                String nicName = rs.getString("nic_name");
                member.setNicName(nicName);

                int memberStatusId = rs.getInt("member_status_id");
                member.setMemberStatusId(new Integer(memberStatusId));

                Timestamp registDate = rs.getTimestamp("regist_date");
                member.setRegistDate(DBUtil.getDate(registDate));

                Integer blogNum = new Integer(rs.getInt("blog_num"));
                member.setBlogNum(blogNum);

                Integer entryNum = new Integer(rs.getInt("entry_num"));
                member.setEntryNum(entryNum);

                Integer accessNum = new Integer(rs.getInt("access_num"));
                member.setAccessNum(accessNum);

                list.add(member);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Clean up
            try {
                if (rs  != null) {
                    rs.close();
                }
                if (smt != null) {
                    smt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e);
            }
        }
        return list;
    }


  /**
   * Lists members whose nickname matches the given text, for the backend.
   *
   * @param nic_name nickname text to match
   * @return List list of Member
   * @exception Exception
   */
  public List getMemberListByNicnameForBackend(String nic_name) throws Exception {

    //-------------------------
    // SQL
    String sql =
        "SELECT mm.member_id, "+
        "mm.account, "+
        "mm.nic_name, "+
        "mm.member_status_id, "+
        "mm.regist_date, "+
        "t1.blog_num, "+
        "t1.entry_num, "+
        "t1.access_num "+
        "FROM MEMBER_MASTER mm "+
        "LEFT OUTER JOIN "+
        "(SELECT bmm.member_id AS member_id, "+
        "COUNT(bmm.member_id) AS blog_num, "+
        "SUM(bm.entry_num) AS entry_num, "+
        "SUM(bm.access_num) AS access_num "+
        "FROM BLOG_MASTER bm, "+
        "BLOGMEMBER_MASTER bmm "+
        "WHERE bm.blog_id = bmm.blog_id "+
        "AND bm.blog_status_id = 1 "+
            "AND bmm.blogmember_status_id = 1 "+
        "GROUP BY bmm.member_id) t1 USING (member_id) "+
        "WHERE "+DBUtil.createLikeStatement("mm.nic_name", nic_name)+
        "AND mm.member_status_id IN(?,?,?,?) "+
        "AND mm.member_id > 0 "+
        "ORDER BY mm.account, mm.member_id ";

    //-------------------------
    // LOG
    log.debug("nic_name: "+nic_name);

    //-------------------------
    // DB
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet rs = null;
    List list = null;
    Member member = null;

    try {
      //-------------------------
      // Connect
      con = DBUtil.getConnection();

      //-------------------------
      // Prepare SQL
      smt = con.prepareStatement(sql);

      int setCnt = 0;
      smt.setInt(++setCnt, 1);  // mm.member_status_id
      smt.setInt(++setCnt, 2);  // mm.member_status_id
      smt.setInt(++setCnt, 3);  // mm.member_status_id
      smt.setInt(++setCnt, 4);  // mm.member_status_id

      //-------------------------
      // Execute SQL
      rs = smt.executeQuery();

      //-------------------------
      // Build result list
      list = new ArrayList();

      while (rs.next()) {
        //-------------------------
        // Member
        member = new Member();

        int memberId = rs.getInt("member_id");
        member.setMemberId(new Integer(memberId));

        String account1 = rs.getString("account");
        member.setAccount(account1);

        String nicName = rs.getString("nic_name");
        member.setNicName(nicName);

        int memberStatusId = rs.getInt("member_status_id");
        member.setMemberStatusId(new Integer(memberStatusId));

        Timestamp registDate = rs.getTimestamp("regist_date");
        member.setRegistDate(DBUtil.getDate(registDate));

        Integer blogNum = new Integer(rs.getInt("blog_num"));
        member.setBlogNum(blogNum);

        Integer entryNum = new Integer(rs.getInt("entry_num"));
        member.setEntryNum(entryNum);

        Integer accessNum = new Integer(rs.getInt("access_num"));
        member.setAccessNum(accessNum);

        list.add(member);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      //-------------------------
      // Clean up
      try {
        if (rs != null) {
            rs.close();
        }
        if (smt != null) {
            smt.close();
        }
        if (con != null) {
            con.close();
        }
      } catch (Exception e1) {
        log.warn("MemberDao.getMemberListByNicname : Fail to clean up connection", e1);
      }
    }

    return list;
  }
}
