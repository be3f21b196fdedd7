package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.data.HotBlog;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogListDao {

  private static final Category log = Category.getInstance("BlogListDao.class");

  /**
   * ホットブログ一覧を取得する。<br>
   * @param offset 先頭行Offset
   * @param limit 取得件数
   * @param memberId ログインユーザID
   * @return ホットブログ一覧
   * @exception Exception
   */
  public List getHotBlogList(int memberId, int offset, int limit) throws Exception {
    // Paging (offset/limit) is applied inside subquery A, before the left join to blog members D.
    // Each page therefore holds up to limit hot blogs, but one row comes back per active member of
    // each blog. A blog with three members yields three HotBlog objects.
    String sql = "select A.hotblog_id, A.blog_id, A.intro, " +
                 "A.order_num, A.hotblog_status_id, A.create_date, A.update_date, " +
                 "B.title, B.data_dir, " +
                 "C.entry_id, C.member_id, C.entry_title, C.entry_body, C.picture_size, C.img_type, C.disp_date, " +
                 "C.data_dir as entry_data_dir, " +
                 "E.member_id, E.group_name, E.nic_name, " +
                 "F.member_id as latest_entry_writer_id, F.nic_name as latest_entry_writer, " +
                 "G.category_name " +
                 "from " +
                 "(select " +
                 "t1.hotblog_id, t1.blog_id, t1.intro, t1.order_num, t1.hotblog_status_id, t1.create_date, t1.update_date " +
                 "from hotblog_master t1 " +
                 "where hotblog_status_id = ? " +
                 "and exists " +
                 "(select blog_id " +
                 " from blog_master t2 " +
                 " where blog_status_id = ? " +
                 " and public_status_id = ? " +
                 " and blogtype_id = ? " +
                 " and not p_latest_entry_id is null " +
                 " and exists " +
                 " (select category_id " +
                 "  from category_master t3 " +
                 "  where category_status_id = ? " +
                 "  and t2.category_id = t3.category_id) " +
                 " and t1.blog_id = t2.blog_id) " +
                 "and exists " +
                 "(select blog_id " +
                 " from blogmember_master t4 " +
                 " where blogmember_status_id = ? " +
                 " and blog_id in " +
                 " (select distinct blog_id from blogmember_master bm " +
                 " where bm.member_id in (-1, ?) and blog_read = true and blogmember_status_id <> 3) " +
                 " and exists " +
                 " (select member_id " +
                 "  from member_master t5 " +
                 "  where member_status_id = ? " +
                 "  and t4.member_id = t5.member_id) " +
                 " and t1.blog_id = t4.blog_id) " +
                 "order by t1.order_num offset ? limit ?) A " +
                 "left outer join blog_master B on (A.blog_id = B.blog_id) " +
                 "left outer join entry_master C on (B.p_latest_entry_id = C.entry_id) " +
                 "left outer join (select blog_id, member_id " +
                 " from blogmember_master " +
                 " where blogmember_status_id = ?) D on (A.blog_id = D.blog_id) " +
                 "left outer join membergroup_name E on (D.member_id = E.member_id) " +
                 "left outer join member_master F on (C.member_id = F.member_id) " +
                 "left outer join category_master G on (B.category_id = G.category_id) " +
                 "order by A.order_num ";

    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    HotBlog hotBlog = null;
    int i = 0;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         // サブクエリ用パラメータ
         i++;
         // The eleven placeholders are bound strictly in the order they appear in the SQL, with i
         // counting up from 1. Adding or removing a "?" in the query means reordering every later
         // setInt.
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         // This binds blogtype_id to 2 in the blog subquery.
         smt.setInt(i, 2);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         // This fills the "member_id in (-1, ?)" slot. A blog passes when a member row with id -1
         // or with this user's id has blog_read = true and a status other than 3.
         smt.setInt(i, memberId);
         i++;
         // This binds member_status_id = 2 for the member check inside the blogmember subquery.
         // The earlier status slots are all bound to 1.
         smt.setInt(i, 2);

         i++;
         // Offset and limit bind to the paging inside subquery A, so they count hot blogs, not
         // output rows.
         smt.setInt(i, offset);
         i++;
         smt.setInt(i, limit);

         i++;
         // This binds the status filter on the blogmember join D, after the paging.
         smt.setInt(i, 1);

         ret = smt.executeQuery();
         list = new ArrayList();

         // データをHotBlogに詰める
         while (ret.next()) {
           hotBlog = new HotBlog();
           hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
           hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
           hotBlog.setIntro(ret.getString("intro"));
           hotBlog.setHotblogStatusId(new Integer(ret.getInt("hotblog_status_id")));
           hotBlog.setCreateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("create_date")));
           hotBlog.setUpdateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("update_date")));
           hotBlog.setBlogTitle(ret.getString("title"));
           hotBlog.setBlogDataDir(new Integer(ret.getInt("data_dir")));
           hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
           hotBlog.setEntryTitle(ret.getString("entry_title"));
           hotBlog.setEntryBody(ret.getString("entry_body"));
           hotBlog.setDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
           hotBlog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
           hotBlog.setEntryPictureSize(new Integer(ret.getInt("picture_size")));
           hotBlog.setImgType(ret.getString("img_type"));
           hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
           hotBlog.setGroupName(ret.getString("group_name"));
           hotBlog.setNicName(ret.getString("nic_name"));
           hotBlog.setEntryWriterId(new Integer(ret.getInt("latest_entry_writer_id")));
           hotBlog.setEntryWriter(ret.getString("latest_entry_writer"));
           hotBlog.setCategoryName(ret.getString("category_name"));
           // The comment and trackback counts come from getEntryCommentNum and
           // getEntryTrackbackNum, which run as extra calls for every row while this result set is
           // still open. A page of N rows therefore costs 2N further lookups. When the left join
           // found no entry, getInt returns 0, so the lookups run for entry id 0.
           hotBlog.setCommentNum(new Integer(getEntryCommentNum(hotBlog.getEntryId().intValue())));
           hotBlog.setTrackbackNum(new Integer(getEntryTrackbackNum(hotBlog.getEntryId().intValue())));

           list.add(hotBlog);
         }
      } catch (Exception e) {
        log.error("BlogListDao.getHotBlogList : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogList : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
      return list;
    } catch (Exception e) {
      log.warn("BlogListDao.getHotBlogList : Fail to clean up connection.", e);
      throw e;
    }
  }


  /**
   * ホットブログ一覧の総数を取得する。<br>
   * @return ホットブログ数
   * @exception Exception
   */
  public int getHotBlogCount() throws Exception {
    // This count uses the same filters as getHotBlogList, except the per-user blog_read check. The
    // total can therefore differ from the number of pages one user can actually see.
    String sql = "select count(t1.hotblog_id) " +
                 "from hotblog_master t1 " +
                 "where hotblog_status_id = ? " +
                 "and exists " +
                 "(select blog_id " +
                 " from blog_master t2 " +
                 " where blog_status_id = ? " +
                 " and public_status_id = ? " +
                 " and blogtype_id = ? " +
                 " and not p_latest_entry_id is null " +
                 " and exists " +
                 " (select category_id " +
                 "  from category_master t3 " +
                 "  where category_status_id = ? " +
                 "  and t2.category_id = t3.category_id) " +
                 " and t1.blog_id = t2.blog_id) " +
                 "and exists " +
                 "(select blog_id " +
                 " from blogmember_master t4 " +
                 " where blogmember_status_id = ? " +
                 " and exists " +
                 " (select member_id " +
                 "  from member_master t5 " +
                 "  where member_status_id = ? " +
                 "  and t4.member_id = t5.member_id) " +
                 " and t1.blog_id = t4.blog_id) ";
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    int cnt = 0;

    int i = 0;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         // There are seven placeholders here. They are bound in SQL order and match the first
         // eight slots of getHotBlogList with the member slot left out.
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 2);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 1);
         i++;
         smt.setInt(i, 2);

         ret = smt.executeQuery();

         // An aggregate count always returns one row, so cnt stays 0 only when no hot blog
         // matches.
         if (ret.next()) {
           cnt = ret.getInt(1);
         }
      } catch (Exception e) {
        log.error("BlogListDao.getHotBlogCount : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogCount : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
      return cnt;
    } catch (Exception e) {
      log.warn("BlogListDao.getHotBlogCount : Fail to clean up connection.", e);
      throw e;
    }
  }


  /**
   * Get hot blog list.<br>
   * @return hot blog list
   * @exception Exception
   */
  public List getHotBlogListForBackend() throws Exception {
    // Here entry status is a join condition, not a WHERE filter. A blog whose latest entry is
    // missing or inactive still appears, with null entry columns. getInt maps those nulls to 0.
    String sql = "select t1.hotblog_id as hotblog_id, t1.blog_id as blog_id, " +
                 "t1.intro as intro, " +
                 "t1.hotblog_status_id as hotblog_status_id, " +
                 "t1.create_date as create_date, t1.update_date as update_date, " +
                 "t2.title as blog_title, " +
                 "t2.data_dir as blog_data_dir, " +
                 "t3.entry_id as entry_id, " +
                 "t3.entry_title as entry_title, " +
                 "t3.disp_date as disp_date, " +
                 "t3.data_dir as entry_data_dir, " +
                 "t4.member_id as member_id, " +
                 "t4.account as account, " +
                 "t4.nic_name as nick_name, " +
                 "t5.category_name as category_name " +
                 "from " +
                 "hotblog_master t1, " +
                 "blog_master t2 left outer join entry_master t3 on " +
                 "(t2.latest_entry_id = t3.entry_id and t3.entry_status_id = ?), " +
                 "member_master t4, " +
                 "category_master t5, " +
                 "blogmember_master t6 " +
                 "where " +
                 "t1.hotblog_status_id = ? " +
                 "and t2.public_status_id = ? " +
                 "and t2.blogtype_id = ? " +
                 "and t2.blog_status_id = ? " +
                 "and t6.blogmember_status_id = ? " +
                 "and t1.blog_id = t2.blog_id " +
                 "and t2.blog_id = t6.blog_id " +
                 "and t4.member_id = t6.member_id " +
                 "and t2.category_id = t5.category_id " +
                 "order by t1.order_num";
    Connection con = null;
    PreparedStatement smt = null;
    ResultSet ret = null;
    List list = null;
    HotBlog hotBlog = null;
   // Unlike the other methods, cleanup runs in finally here. An exception thrown while closing
   // replaces any exception from the query.
   try {
      con = prisavia.util.DBUtil.getConnection();
      smt = con.prepareStatement(sql);

      // Parameter 1 is the entry status inside the left join's ON clause. Parameters 2 to 6 are
      // the WHERE filters in order: hotblog, public, blogtype (2), blog, and blogmember status.
      smt.setInt(1, 1);

      smt.setInt(2, 1);

      smt.setInt(3, 1);
      smt.setInt(4, 2);
      smt.setInt(5, 1);

      smt.setInt(6, 1);

      ret = smt.executeQuery();
      list = new ArrayList();

      // set data to HotBlog
      while (ret.next()) {
        hotBlog = new HotBlog();
        hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
        hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
        hotBlog.setIntro(ret.getString("intro"));
        hotBlog.setHotblogStatusId(new Integer(ret.getInt("hotblog_status_id")));
        hotBlog.setCreateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("create_date")));
        hotBlog.setUpdateDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("update_date")));
        hotBlog.setBlogTitle(ret.getString("blog_title"));
        hotBlog.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
        hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
        hotBlog.setEntryTitle(ret.getString("entry_title"));
        hotBlog.setDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
        hotBlog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
        hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
        hotBlog.setAccount(ret.getString("account"));
        hotBlog.setNicName(ret.getString("nick_name"));
        hotBlog.setCategoryName(ret.getString("category_name"));

        list.add(hotBlog);
      }
    } catch (Exception e) {
      log.error("BlogListDao.getHotBlogListForBackend : Exception ", e);
      throw e;
    } finally {
      try {
        if (ret != null) ret.close();
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.getHotBlogListForBackend : Fail to clean up connection.", e2);
        throw e2;
      }
    }
    return list;
  }

  /**
  ホットブログ順番登録
  @param hotBlogList セットするブログリスト
  @exception Exception
  */
  public void setHotBlogList(List hotBlogList) throws Exception {
    // Each hot blog's order_num is rewritten from its position in the list, so the list order
    // fully defines the display order.
    String sql = "update hotblog_master set order_num = ?, " +
                   "update_date = current_timestamp where hotblog_id = ?";
    Connection con = null;
    PreparedStatement smt = null;
    HotBlog hotBlog = null;
    try {
       try {
         con = prisavia.util.DBUtil.getConnection();
         smt = con.prepareStatement(sql);

         int n = hotBlogList.size();
         // An empty list issues no updates.
         for (int i = 0; i < n; i++) {
           hotBlog = (HotBlog)hotBlogList.get(i);
           // Positions are 1-based. A list of [hotblog 7, hotblog 3] stores order_num 1 for 7 and
           // 2 for 3. Hot blogs not in the list keep their old order_num, which may collide with
           // the new ones.
           smt.setInt(1, i+1);
           smt.setInt(2, hotBlog.getHotBlogId());
           // Each update is issued separately, with no explicit transaction handling. Whether a
           // failure mid-list leaves earlier rows changed depends on the connection's autocommit
           // setting.
           smt.executeUpdate();
         }
      } catch (Exception e) {
        log.error("BlogListDao.setHotBlogList : Exception ", e);
        throw e;
      }
    } catch (Throwable e) {
      try {
        if (smt != null) smt.close();
        if (con != null) con.close();
      } catch (Exception e2) {
        log.warn("BlogListDao.setHotBlogList : Fail to clean up connection.", e2);
        throw e2;
      }
      throw e;
    }
    try {
      if (smt != null) smt.close();
      if (con != null) con.close();
    } catch (Exception e) {
      log.warn("BlogListDao.setHotBlogList : Fail to clean up connection.", e);
      throw e;
    }
  }

  /**お知らせブログ取得
   *
   * @param memberId ユーザID
   * @param sort ソート順(1:更新順 or 2:書き込み数順)
   * @param offset 先頭行Offset
   * @param limit 取得件数
   * @return ブログリスト
   * @exception Exception
   */
   public List getNoticeBlogList(int memberId, int sort, int offset, int limit)
    throws Exception {

    StringBuffer buff = new StringBuffer();
    buff.append("select distinct t1.blog_id as blog_id, ");
    buff.append("t1.public_status_id as public_status_id, ");
    buff.append("t1.blogtype_id as blogtype_id, ");
    buff.append("t1.data_dir as data_dir, ");
    buff.append("t1.title as title, ");
    buff.append("t1.detail as detail, ");
    // The entry count is reported as entry_num minus c_entry_num, and sort 2 orders by the same
    // expression.
    buff.append("t1.entry_num - t1.c_entry_num as entry_num, ");
    buff.append("t1.regist_date as regist_date, ");
    buff.append("t1.p_latest_entry_id as p_latest_entry_id, ");
    buff.append("t2.member_id as member_id, ");
    buff.append("t2.nic_name as nick_name, ");
    buff.append("t3.entry_title as entry_title, ");
    buff.append("t3.entry_body as entry_body, ");
    buff.append("t3.disp_date as disp_date, ");
    buff.append("t3.data_dir as entry_data_dir, ");
    buff.append("t3.picture_size as entry_picture_size, ");
    buff.append("t3.img_type as latest_img_type, ");
    buff.append("t4.category_name as category_name ");
    buff.append("from blog_master t1, ");
    buff.append("member_master t2, ");
    buff.append("entry_master t3, ");
    buff.append("category_master t4, ");
    buff.append("blogmember_master t5 ");
    buff.append("where t1.blog_status_id = ? ");
    buff.append("and t1.public_status_id = ? ");
    buff.append("and t1.blogtype_id = ? ");
    buff.append("and t3.entry_status_id = ? ");
    buff.append("and t4.category_status_id = ? ");
    buff.append("and not t1.p_latest_entry_id is null ");
    // The filter on entry_num > 0 uses the raw count, not the difference, so a blog can qualify
    // with a reported count of 0.
    buff.append("and t1.entry_num > 0 ");
    // Entries with a future display date are excluded.
    buff.append("and t3.disp_date < current_timestamp ");
    buff.append("and t1.p_latest_entry_id = t3.entry_id ");
    buff.append("and t1.category_id = t4.category_id ");
    buff.append("and t2.member_id = t3.member_id ");
    buff.append("and t1.blog_id = t5.blog_id ");
    buff.append("and t5.blog_id in ");
    buff.append("(select distinct blog_id from blogmember_master bm ");
    // Placeholder 6 takes the member id. The rule is the same read-permission check as in
    // getHotBlogList: a member row for -1 or this user, with blog_read true and status not 3.
    buff.append("where bm.member_id in (-1, ?) and blog_read = true and blogmember_status_id <> 3) ");


  // Any sort value other than 2, including 0 or negative values, falls back to ordering by display
  // date.
  switch (sort) {
    // 最終更新日時順
    case 1: {
      buff.append("order by t3.disp_date desc, ");
    break;
    }
    // 書き込み数順
    case 2: {
      buff.append("order by t1.entry_num - t1.c_entry_num desc, ");
    break;
    }
    // デフォルトは１
    default: {
      buff.append("order by t3.disp_date desc, ");
    break;
    }
  }
  // The p_latest_entry_id desc tie-breaker keeps rows with equal sort keys in a stable order, so
  // offset/limit pages don't overlap or skip rows.
  buff.append("p_latest_entry_id desc ");

  buff.append("offset ? limit ?");

   Connection con = null;
   PreparedStatement smt = null;
   ResultSet ret = null;
   List list = null;
   Blog blog = null;

   try {
     try {
       con = prisavia.util.DBUtil.getConnection();
       smt = con.prepareStatement(buff.toString());

       // ブログステータス
       smt.setInt(1, 1);
       // 公開ステータス
       smt.setInt(2, 1);
       // ブログタイプ
       smt.setInt(3, 3);
       // 記事ステータス
       smt.setInt(4, 1);
       // カテゴリステータス
       smt.setInt(5, 1);

       smt.setInt(6, memberId);

       // 表示するレコード指定
       smt.setInt(7, offset);
       smt.setInt(8, limit);

       ret = smt.executeQuery();
       list = new ArrayList();

        // データをBlogにつめる
        while (ret.next()) {
          blog = new Blog();

          blog.setBlogId(new Integer(ret.getInt("blog_id")));
          blog.setPublicStatusId(new Integer(ret.getInt("public_status_id")));
          blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
          blog.setDataDir(new Integer(ret.getInt("data_dir")));
          blog.setTitle(ret.getString("title"));
          blog.setDetail(ret.getString("detail"));
          blog.setEntryNum(new Integer(ret.getInt("entry_num")));
          blog.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
          blog.setMemberId(new Integer(ret.getInt("member_id")));
          blog.setNicName(ret.getString("nick_name"));
          blog.setPLatestEntryId(new Integer(ret.getInt("p_latest_entry_id")));
          blog.setLatestEntryTitle(ret.getString("entry_title"));
          blog.setLatestEntryBody(ret.getString("entry_body"));
          blog.setLatestDispDate(prisavia.util.DBUtil.getDate(ret.getTimestamp("disp_date")));
          blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
          blog.setEntryPictureSize(new Integer(ret.getInt("entry_picture_size")));
          blog.setCategoryName(ret.getString("category_name"));
          blog.setLatestImgType(ret.getString("latest_img_type"));
          list.add(blog);
        }
    } catch (Exception e) {
      log.error("BlogListDao.getNoticeBlogList : Exception ", e);
      throw e;
    }
  } catch (Throwable e) {
    try {
      if (ret != null) ret.close();
      if (smt != null) smt.close();
      if (con != null) con.close();
    } catch (Exception e2) {
      log.warn("BlogListDao.getNoticeBlogList : Fail to clean up connection.", e2);
      throw e2;
    }
    throw e;
  }
  try {
    if (ret != null) ret.close();
    if (smt != null) smt.close();
    if (con != null) con.close();
    return list;
  } catch (Exception e) {
    log.warn("BlogListDao.getNoticeBlogList : Fail to clean up connection.", e);
    throw e;
  }
}
}
