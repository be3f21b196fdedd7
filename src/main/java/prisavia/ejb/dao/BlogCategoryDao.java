/*
 * Reads and writes blog categories in CATEGORY_MASTER over JDBC, with each method taking its own
 * connection from DBUtil, running prepared SQL and closing result set, statement and connection in
 * a finally block. Categories form a tree through parent_id: some methods list the children of one
 * parent, and two walk the chain of parents upward one query at a time. List queries outer-join
 * blog_master, and sometimes blog membership and member tables, to attach blog, entry and
 * child-category counts to each row. Inserts take the new id and order number from the category_id
 * and category_order_num sequences through two private helpers, which are called before the insert
 * opens its own connection. Most category reads keep only rows with category_status_id 1, but the
 * parent-chain walks do not filter on status.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import prisavia.data.BlogCategory;
import prisavia.util.DBUtil;
import prisavia.util.Encoder;

import org.apache.log4j.Category;

/**
 * T[rp Dao \[
 * C[W
 * 
 * Oñt A
 * XV eÍ
 * ^O ó\
 * ^O íÌ \
 * ^OìÌ
 * S^OÌ ðìÔÌæÉàÊI\
 */
public class BlogCategoryDao {

	/**
	 * Shared by every method for debug traces of bound values and for warnings when closing
	 * resources fails.
	 */
	private final static Category log = Category.getInstance(BlogCategoryDao.class);
	
	/**
	 * ^Ol
	 * @param	blogCategory BlogCategory
	 * @throw Exception
	 */
	public void addCategory(BlogCategory blogCategory) throws Exception {
		
		// BG[`FbN
		
		String sql =
			"INSERT INTO CATEGORY_MASTER( " +
			"category_id, " +
			"category_name, " +
			"order_num, " +
			"category_status_id, " +
			"parent_id, " +
			"create_date, " +
			"regist_date) " +
			"VALUES(" +
			" ?,?,?,?,?,current_timestamp, current_timestamp " +
			")";

		// Only name and status are logged because the id and order number are not known until the
		// sequence calls below.
		log.debug("name   : " + blogCategory.getCategoryName());
		log.debug("status : " + blogCategory.getCategoryStatusId());
		
		Connection con = null;
		PreparedStatement smt = null;
		// Each call uses a separate short-lived connection, so both sequence values are drawn
		// before the insert's own connection exists; if either call throws, no insert is
		// attempted.
		int nextCategoryID = getNextCategoryId();
		// The order number comes from one global sequence rather than from the parent's children,
		// so a new category usually sorts after siblings that setBlogCategoryList has renumbered
		// from 1 upward.
		int nextOrderNum = getNextOrderNum();
		try {
			
			con = DBUtil.getConnection();

			// SQLÀs
			smt = con.prepareStatement(sql);
			// Placeholder order follows the column list: id, name, order number, status, parent.
			// create_date and regist_date are filled by current_timestamp inside the SQL.
			smt.setInt(1, nextCategoryID);
			smt.setString(2, blogCategory.getCategoryName());
			smt.setInt(3, nextOrderNum);
			smt.setInt(4, blogCategory.getCategoryStatusId());
			smt.setInt(5, blogCategory.getParentId());
			
			smt.executeUpdate();

		} catch (Exception e) {
			// The exception propagates unchanged once the finally block has run.
			throw e;
		} finally {
			// Failures while closing are only logged, so they never replace the insert's own
			// exception or turn a successful insert into a failure.
			try {
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogCategoryDao.addCategory : Fail to clean up connection.", e);
			}
		}
	}

	
	/**
	 * XV ( categoryId, categoryNameÅ~ )
	 * @param	blogCategory BlogCategory
	 * @throw Exception
	 */
	public void updateCategory(BlogCategory blogCategory) throws Exception {

		// Matches on category_id alone and never changes parent_id, so this cannot move a category
		// to another parent; update_date is stamped by the database.
		String sql =
			"UPDATE CATEGORY_MASTER " +
			"SET " +
			"category_name = ?, " +
			"order_num = ?, " +
			"category_status_id = ?, " +
			"update_date = current_timestamp " +
			"WHERE " +
			"category_id = ? ";

		log.debug("id     : " + blogCategory.getCategoryId());
		log.debug("name   : " + blogCategory.getCategoryName());
		log.debug("order  : " + blogCategory.getOrderNum());
		log.debug("status : " + blogCategory.getCategoryStatusId());

		Connection con = null;
		PreparedStatement smt = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);

			// The row count from executeUpdate is ignored, so an unknown id leaves the table
			// unchanged without any error.
			smt.setString(1, blogCategory.getCategoryName());
			smt.setInt(2, blogCategory.getOrderNum());
			smt.setInt(3, blogCategory.getCategoryStatusId());
			smt.setInt(4, blogCategory.getCategoryId());
			
			smt.executeUpdate();

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogCategoryDao.updateCategory : Fail to clean up connection.", e);
			}
		}
	}

	
	/**
	 * XV
	 * @param	categoryIdMap Map of encoded category ids keyed by index
	 * @param	categoryNameMap Map of category names keyed by index
	 * @throw Exception
	 */
	public void updateCategory(Map categoryIdMap, Map categoryNameMap) throws Exception {

		// Bulk rename: only category_name and update_date change, with one batched statement per
		// map entry.
		String sql =
			"UPDATE CATEGORY_MASTER " +
			"SET " +
			"category_name = ?, " +
			"update_date = current_timestamp " +
			"WHERE " +
			"category_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);

			// The loop assumes keys "0" to size-1, built with i+"", in both maps; for example, ids
			// {"0": x, "1": y} with names {"0": "News", "1": "Travel"} queue two updates in that
			// order.
			int size = categoryIdMap.size();
			for(int i=0; i<size; i++){
				String encCategoryId = (String)categoryIdMap.get(i+"");
				// The map holds encoded ids, and Encoder.decode turns each one back into the
				// integer key used in the WHERE clause.
				int categoryId = Encoder.decode(encCategoryId);
				String categoryName = (String)categoryNameMap.get(i+"");
				smt.setString(1, categoryName);
				smt.setInt(2, categoryId);
				smt.addBatch();
			}
			// All queued updates are sent together; the returned array holds one count per
			// addBatch call in the same order, and here it is only logged.
			int updateCounts[] = smt.executeBatch();
			for (int i=0; i<updateCounts.length; i++) {
				log.debug("updateCounts: " + i + "-" + updateCounts[i]);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (smt != null) {
					smt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.warn("BlogCategoryDao.updateCategory : Fail to clean up connection.", e);
			}
		}
	}


	/**
	 * JeS[амæðæ¾
	 * @return int ÀÒð
	 * @throw Exception
	 */
	public int getCategoryCount(int parentId) throws Exception {

		// Counts the active direct children of one parent. COUNT(*) always returns one row, so cnt
		// is 0 when the parent has no active children.
		String sql =
			"SELECT COUNT(*) FROM CATEGORY_MASTER " +
			"WHERE category_status_id = 1 and parent_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		int cnt = 0;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			smt.setInt(1, parentId);

			rs = smt.executeQuery();

			if (rs.next())
				cnt = rs.getInt(1);

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getCategoryCount : Fail to clean up connection", e);
			}
		}

		return cnt;

	}

	
	/**
	 * JeS[æUæð(categoryListÆÄÔ·)
	 * @return List BlogCategoryIXgð ÔµÜ·
	 * @throw Exception
	 */
	public List getCategoryList() throws Exception {

		// Returns every active category with its number of blogs in status 1. The LEFT OUTER JOIN
		// keeps categories that have no such blogs, and ordering by parent_id first keeps siblings
		// together in order_num order.
		String sql =
			"SELECT " + 
			"cm.category_id as category_id, " +
			"cm.category_name as category_name, " +
			"cm.order_num as order_num, " +
			"cm.category_status_id as category_status_id, " +
			"cm.regist_date as regist_date, " +
			"cm.create_date as create_date, " +
			"cm.update_date as update_date, " +
			"t1.blog_num as blog_num " +
			"FROM category_master cm LEFT OUTER JOIN " + 
			"(SELECT " + 
			"COUNT(bm.blog_id) as blog_num, " +
			"bm.category_id as category_id " +
			"FROM blog_master bm " +
			"WHERE bm.blog_status_id = 1 " + 
			"GROUP BY bm.category_id) t1 USING(category_id) " +
			"WHERE cm.category_status_id = 1 " +
			"ORDER BY cm.parent_id asc, cm.order_num ASC, cm.category_id ASC ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		List list = null;
		BlogCategory blogCategory = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);

			rs = smt.executeQuery();

			list = new ArrayList();
			while (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setCategoryName(rs.getString("category_name")); 
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
				blogCategory.setRegistDate(DBUtil.getDate(rs.getTimestamp("regist_date")));
				blogCategory.setCreateDate(DBUtil.getDate(rs.getTimestamp("create_date")));
				blogCategory.setUpdateDate(DBUtil.getDate(rs.getTimestamp("update_date")));
				// rs.getInt gives 0 for SQL NULL, so a category with no joined blog row gets
				// blogNum 0 rather than null.
				blogCategory.setBlogNum(new Integer(rs.getInt("blog_num")));
				list.add(blogCategory);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getCategoryList : Fail to clean up connection", e);
			}
		}

		return list;

	}

	
	/**
	 * JeS[æUæð(categoryListÆÄÔ·i[~Ò¥Öp)
	 * @return List BlogCategoryIXgð ÔµÜ·
	 * @throw Exception
	 */
	public List getCategoryListForBackend(int parentId) throws Exception {

		// Lists the active children of parentId with three counts: B counts blogs in status 1, C
		// counts blogs in status 1 or 2, and D counts active child categories, grouped by parent
		// and joined back on A.category_id.
		String sql =
			"select A.category_id, A.category_name, A.parent_id, A.order_num, A.category_status_id, " +
			"B.blog_num, C.blog_num_all, D.category_num " +
			"from " +
			"(select category_id, category_name, parent_id, order_num, category_status_id from category_master where parent_id = ? and category_status_id = 1 order by category_id asc) A " +
			"left outer join " +
			"(select count(t1.blog_id) as blog_num, t1.category_id from blog_master t1 where t1.blog_status_id = 1 group by t1.category_id) B " +
			"on (A.category_id = B.category_id) " +
			"left outer join " +
			"(select count(t1.blog_id) as blog_num_all, t1.category_id from blog_master t1 where t1.blog_status_id in (1, 2) group by t1.category_id) C " +
			"on (A.category_id = C.category_id) " +
			"left outer join " +
			"(select count(category_id) as category_num, parent_id from category_master where parent_id = parent_id and category_status_id = 1 group by parent_id) D " +
			"on (A.category_id = D.parent_id) " +
			"order by A.parent_id asc, A.order_num asc, A.category_id asc ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		List list = null;
		BlogCategory blogCategory = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			smt.setInt(1, parentId);

			rs = smt.executeQuery();

			list = new ArrayList();
			while (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setCategoryName(rs.getString("category_name"));
				blogCategory.setParentId(new Integer(rs.getInt("parent_id")));
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
				// blogNum here takes blog_num_all (status 1 or 2), not blog_num, so the admin view
				// also counts blogs in status 2.
				blogCategory.setBlogNum(new Integer(rs.getInt("blog_num_all")));
				blogCategory.setCategoryNum(new Integer(rs.getInt("category_num")));
				// Deletable depends only on blogs in status 1 or 2; child categories are not
				// considered. A category with no such blogs but three children still gets TRUE.
				if(rs.getInt("blog_num_all") > 0){
					blogCategory.setDeletable(Boolean.FALSE);
				}else{
					blogCategory.setDeletable(Boolean.TRUE);
				}
				list.add(blogCategory);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getCategoryList : Fail to clean up connection", e);
			}
		}

		return list;

	}
    /**
     * JeS[æUæð(categoryListÆÄÔ·)
     * @return List BlogCategoryIXgð ÔµÜ·
     * @throw Exception
     */
    public List getCategoryList(int offset, int limit) throws Exception {

        // A plain page of active categories with no counts, in the same parent, order number, id
        // order as the unpaged list. PostgreSQL-style OFFSET then LIMIT applies, so offset 20 with
        // limit 10 returns rows 21 to 30.
        String sql =
            "SELECT " + 
            "category_id, " +
            "category_name, " +
            "order_num, " +
            "category_status_id, " +
            "regist_date, " +
            "update_date " +
            "FROM CATEGORY_MASTER " +
            "WHERE " +
            "category_status_id = ? " +
            "ORDER BY parent_id ASC, order_num ASC, category_id ASC " +
            "OFFSET ? LIMIT ? ";


        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;

        List list = null;
        BlogCategory blogCategory = null;

        try {

            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);
            // Binds the status placeholder to 1, so only active categories are paged.
            smt.setInt(1, 1);
            smt.setInt(2, offset);
            smt.setInt(3, limit);

            rs = smt.executeQuery();

            list = new ArrayList();
            while (rs.next()) {
                blogCategory = new BlogCategory();
                blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
                blogCategory.setCategoryName(rs.getString("category_name")); 
                blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
                blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
                blogCategory.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
                blogCategory.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                list.add(blogCategory);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (smt != null)
                    smt.close();
                if (con != null)
                    con.close();
            } catch (Exception e) {
                log.warn("BlogListDao.getCategoryList : Fail to clean up connection", e);
            }
        }

        return list;

    }
	/**
	 * JeS[æUæð(categoryListÆÄÔ·)
	 * @return List BlogCategoryIXgð ÔµÜ·
	 * @throw Exception
	 */
	public List getCategoryList(int sort, int offset, int limit, int memberId) throws Exception {

		// ubOÌÜæÍóÔ ¢¢ú  sinceo
		StringBuffer sql = new StringBuffer();
		// Builds one page of active categories with per-category counts of readable blogs and
		// their entries, sorted by blog count (sort 1), entry count (sort 2) or order_num (any
		// other value).
		sql.append("SELECT t1.category_id, ");
		sql.append("t1.category_name, ");
		sql.append("t1.order_num, ");
		sql.append("t1.category_status_id, ");
		sql.append("t1.regist_date, ");
		sql.append("t1.update_date, ");
		sql.append("t2.blog_num, ");
		sql.append("t2.entry_num ");
		sql.append("FROM category_master t1 ");
		sql.append("LEFT OUTER JOIN ");
		sql.append("(SELECT COUNT(v1.blog_id) AS blog_num, "); 
		// The inner DISTINCT keeps one row per blog, so a blog joined to several member rows
		// adds its entry_num minus c_entry_num only once.
		sql.append("SUM(v1.entry_num) AS entry_num, ");
		sql.append("v1.category_id AS category_id ");
		sql.append("FROM (SELECT DISTINCT t3.blog_id, (t3.entry_num - t3.c_entry_num) AS entry_num, t3.category_id ");
		sql.append("FROM blog_master t3, ");
		sql.append("blogmember_master t4, ");
		sql.append("member_master t5 ");
		// Blogs count only if they are in status 1, of type 1 or 2, public, readable through a
		// membership in status 1 or 2 that belongs to member -1 or memberId with member status 2,
		// and have a positive entry difference.
		sql.append("WHERE t3.blog_status_id = ? ");
		sql.append("AND t3.blogtype_id in (1, 2)");
		sql.append("AND t4.blogmember_status_id IN (?, ?) ");
		sql.append("AND t4.blog_read = true ");
		sql.append("AND t5.member_id IN (-1, ?) ");
		sql.append("AND t5.member_status_id = ? ");
		sql.append("AND t3.blog_id = t4.blog_id ");
		sql.append("AND t3.public_status_id = 1 ");
		// An entry count is entry_num minus c_entry_num; blogs where this is zero or less are
		// excluded and add nothing to blog_num.
		sql.append("AND (t3.entry_num - t3.c_entry_num) > 0 ");
		sql.append("AND t4.member_id = t5.member_id ");
		sql.append(") v1 GROUP BY v1.category_id) t2 ");
		sql.append("ON (t1.category_id = t2.category_id) ");
		sql.append("WHERE t1.category_status_id = ? ");
		// Sorting on "IS NULL" first puts categories with no qualifying blogs last, because false
		// sorts before true; counts 5, none and 2 come out as 5, 2, none.
		switch(sort){
			case 1 :{
				sql.append("ORDER BY t2.blog_num IS NULL, t2.blog_num DESC, ");
				break;
			}
			case 2 :{
				sql.append("ORDER BY t2.entry_num IS NULL, t2.entry_num DESC, ");
				break;
			}
			default :{
				sql.append("ORDER BY t1.order_num ASC, ");
			}
		}
        // Each switch branch ends with a comma, so these tie-break columns must always be appended
        // straight after it for the ORDER BY to be complete.
        sql.append("t1.parent_id asc, t1.order_num asc, t1.category_id asc ");
		sql.append("OFFSET ? LIMIT ? ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		List list = null;
		BlogCategory blogCategory = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql.toString());
			// Values in placeholder order: blog status 1, membership statuses 1 and 2, member id,
			// member status 2, category status 1, offset, limit.
			smt.setInt(1, 1);
			smt.setInt(2, 1);
			smt.setInt(3, 2);
			smt.setInt(4, memberId);
			smt.setInt(5, 2);
			smt.setInt(6, 1);
			smt.setInt(7, offset);
			smt.setInt(8, limit);

			rs = smt.executeQuery();

			list = new ArrayList();
			while (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setCategoryName(rs.getString("category_name")); 
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
				blogCategory.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
				blogCategory.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
				// Categories without qualifying blogs read NULL counts, which getInt turns into 0.
				blogCategory.setBlogNum(new Integer(rs.getInt("blog_num")));
				blogCategory.setEntryNum(new Integer(rs.getInt("entry_num")));
				list.add(blogCategory);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getCategoryList : Fail to clean up connection", e);
			}
		}

		return list;

	}
	
	/**
	 * JeS[æUæð(categoryListÆÄÔ·)
	 * @return List BlogCategoryIXgð ÔµÜ·
	 * @throw Exception
	 */
	public List getCategoryList(int sort, int offset, int limit, int memberId, int categoryId) throws Exception {
		// Pages the active children of categoryId, with counts of blogs readable by member -1 or
		// memberId and of active child categories. Unlike the four-argument version, it has no
		// public-status or member-status filter.
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("A.category_id, ");
		sql.append("A.parent_id, ");
		sql.append("A.category_name, ");
		sql.append("A.order_num, ");
		sql.append("B.blog_num, ");
		sql.append("B.entry_num, ");
		sql.append("C.category_num ");
		sql.append("from ");
		sql.append("(select ");
		sql.append("category_id, ");
		sql.append("parent_id, ");
		sql.append("category_name, ");
		sql.append("order_num ");
		sql.append("from ");
		sql.append("category_master ");
		sql.append("where category_status_id = 1 ");
		sql.append("and parent_id = ?) A ");
		sql.append("left outer join ");
		sql.append("(select ");
		sql.append("count(blog_id) as blog_num, ");
		sql.append("sum(entry_num) as entry_num, ");
		sql.append("category_id ");
		sql.append("from ");
		sql.append("(select ");
		sql.append("t1.blog_id, ");
		// Grouping by blog_id and category_id collapses the extra join rows when a blog has
		// membership rows for both -1 and memberId. Every copy has the same difference, so max
		// keeps that value once per blog.
		sql.append("max(t1.entry_num - t1.c_entry_num) as entry_num, ");
		sql.append("t1.category_id ");
		sql.append("from ");
		sql.append("blog_master t1, ");
		sql.append("blogmember_master t2 ");
		sql.append("where t2.member_id in (-1, ?) ");
		sql.append("and t2.blog_read = true ");
		sql.append("and t1.blog_id = t2.blog_id ");
		sql.append("and t1.blog_status_id = 1 ");
		sql.append("and t1.blogtype_id in (1, 2) ");
		sql.append("and (t1.entry_num - t1.c_entry_num) > 0 ");
		sql.append("group by t1.blog_id, t1.category_id) v1 ");
		sql.append("group by v1.category_id) B ");
		sql.append("on (A.category_id = B.category_id) ");
		sql.append("left outer join ");
		sql.append("(select ");
		sql.append("count(distinct category_id) as category_num, ");
		sql.append("parent_id ");
		sql.append("from ");
		sql.append("category_master ");
		sql.append("where category_status_id = 1 ");
		sql.append("and parent_id = parent_id ");
		sql.append("group by parent_id ) C ");
		sql.append("on (A.category_id = C.parent_id) ");
		// The same three sort orders as the four-argument version; categories with NULL counts go
		// last under sorts 1 and 2.
		switch(sort){
			case 1:{
				sql.append("order by B.blog_num is NULL, B.blog_num desc, ");
				break;
				}
			case 2:{
				sql.append("order by B.entry_num is NULL, B.entry_num desc, ");
				break;
				}
			default:{
				sql.append("order by A.order_num asc, ");
				}
		}
        sql.append("A.parent_id asc, A.order_num asc, A.category_id asc ");
		sql.append("offset ? limit ? ");

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		List list = null;
		BlogCategory blogCategory = null;

		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql.toString());
			// categoryId fills the parent_id placeholder in subquery A, so the result lists that
			// category's children, not the category itself; the other values follow their order in
			// the SQL text.
			smt.setInt(1, categoryId);
			smt.setInt(2, memberId);
			smt.setInt(3, offset);
			smt.setInt(4, limit);

			rs = smt.executeQuery();

			list = new ArrayList();
			while (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setParentId(new Integer(rs.getInt("parent_id")));
				blogCategory.setCategoryName(rs.getString("category_name")); 
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setBlogNum(new Integer(rs.getInt("blog_num")));
				blogCategory.setEntryNum(new Integer(rs.getInt("entry_num")));
				blogCategory.setCategoryNum(new Integer(rs.getInt("category_num")));
				list.add(blogCategory);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getCategoryList : Fail to clean up connection", e);
			}
		}

		return list;
	}
	
	/**
	 * JeS[æð ðæ¾
	 * @param	categoryId int
	 * @return BlogCategory
	 * @throw Exception
	 */
	public BlogCategory getCategory(int categoryId) throws Exception {

		// Looks up one active category by id.
		String sql =
			"SELECT category_id, category_name, order_num, parent_id, category_status_id, regist_date, update_date " +
			"FROM CATEGORY_MASTER " +
			"WHERE " +
			"category_id = ? " +
			"AND category_status_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		BlogCategory blogCategory = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			smt.setInt(1, categoryId);
			smt.setInt(2, 1);

			rs = smt.executeQuery();

			// Returns null when no row matches, including when the category exists but its status
			// is not 1.
			if (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setCategoryName(rs.getString("category_name"));
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setParentId(new Integer(rs.getInt("parent_id")));
				blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
				blogCategory.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
				blogCategory.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
			}


		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getCategory : Fail to clean up connection", e);
			}
		}

		return blogCategory;

	}

	/**
	 * JeS[æð ðæ¾
	 * @param	categoryName String
	 * @return BlogCategory
	 * @throw Exception
	 */
	public BlogCategory getCategory(String categoryName) throws Exception {

		// Looks up an active category by name. parent_id is not selected, so parentId stays unset
		// on the result.
		String sql =
			"SELECT category_id, category_name, order_num, category_status_id, regist_date, update_date " +
			"FROM CATEGORY_MASTER " +
			"WHERE " +
			"category_name = ? " +
			"AND category_status_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		BlogCategory blogCategory = null;

		try {

			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			smt.setString(1, categoryName);
			smt.setInt(2, 1);
			rs = smt.executeQuery();

			// Only the first row is read and there is no ORDER BY, so when active categories under
			// different parents share a name, which one is returned is not fixed.
			if (rs.next()) {
				blogCategory = new BlogCategory();
				blogCategory.setCategoryId(new Integer(rs.getInt("category_id")));
				blogCategory.setCategoryName(rs.getString("category_name"));
				blogCategory.setOrderNum(new Integer(rs.getInt("order_num")));
				blogCategory.setCategoryStatusId(new Integer(rs.getInt("category_status_id")));
				blogCategory.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
				blogCategory.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getCategory : Fail to clean up connection", e);
			}
		}

		return blogCategory;

	}

	/**
	 * Counts blogs in status 1 or 2 in one category, the same statuses that decide deletability in
	 * getCategoryListForBackend.
	 */
	public int getCategoryBlogNum(int categoryId) throws Exception {
		String sql = "select count(t1.blog_id) as blog_num from blog_master t1 where t1.category_id = ? and t1.blog_status_id in (1, 2) ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		int num = 0;

		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
			smt.setInt(1, categoryId);

			rs = smt.executeQuery();

			if (rs.next())
					num = rs.getInt("blog_num");

			} catch (Exception e) {
			throw e;
			} finally {
				try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			 } catch (Exception e) {
			log.warn("BlogCategoryDao.getCategoryBlogNum : Fail to clean up connection", e);
		}
		}

		return num;
	}

	// Walks up the parent chain from the given category to the root.
	public List getCategoryBreadCrumbs(int categoryId) throws Exception {
		// The result runs from the given category up to its top ancestor, so callers that show the
		// root first must reverse it. For example, 12 with parent 5, whose parent is 0, gives [12,
		// 5].
		List result = new ArrayList();
		BlogCategory bc = null;
				
		String sql = "select category_name, parent_id from category_master where category_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);
	
			// Stops when the parent id is 0 or less, or when the id has no row. Status is not
			// checked, and there is no depth limit, so the walk relies on parent chains ending.
			while(categoryId > 0){
				// The same prepared statement is reused each time, with only the parameter
				// rebound.
				smt.setInt(1, categoryId);
				rs = smt.executeQuery();
				if (rs.next()){
					bc = new BlogCategory();
					bc.setCategoryId(new Integer(categoryId));
					bc.setParentId(new Integer(rs.getInt("parent_id")));
					bc.setCategoryName(rs.getString("category_name"));
					categoryId = bc.getParentId();
					result.add(bc);
				} else {
					break;
				}
				log.debug("category_id : " + String.valueOf(categoryId));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getCategory : Fail to clean up connection", e);
			}
		}
		return result;
	}

	// Counts the levels from the given category up to the root.
	public int getCategoryLevel(int categoryId) throws Exception {
		// Counts the rows found on the walk up. 12 → 5 → 0 gives 2, a top-level category gives 1,
		// and an unknown or non-positive id gives 0.
		int result = 0;
		
		String sql = "select parent_id from category_master where category_id = ?";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			result = 0;
			
			while(categoryId > 0){
				smt.setInt(1, categoryId);
				rs = smt.executeQuery();
				if (rs.next()){
					categoryId = rs.getInt("parent_id");
				} else {
					break;
				}
				log.debug("category_id : " + String.valueOf(categoryId));
				// Incremented only after a row is found, so a missing id ends the walk without
				// adding a level.
				result++;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getCategory : Fail to clean up connection", e);
			}
		}
		return result;
	}

// ¯¼Ì½SíÌ½pC
	public boolean duplicationCategoryNameCheck(int parentId, String categoryName) throws Exception {

		// Returns true when any active sibling under parentId already has exactly this name;
		// inactive categories and other parents are not counted.
		boolean result = false;
		String sql = "select count(category_id) as cnt from category_master where parent_id = ? and category_status_id = 1 and category_name = ? ";

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			
			smt.setInt(1, parentId);
			smt.setString(2, categoryName);
			rs = smt.executeQuery();

			if (rs.next()){
				int i = rs.getInt("cnt");
				if(i > 0){
					result = true;	
				}else{
					result = false;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao. duplicationCategoryNameCheck : Fail to clean up connection", e);
			}
		}
		return result;
	}


	/**
	 * ÍÉ_æ¾
	 * @return int 
	 * @throw Exception
	 */
	private int getNextCategoryId() throws Exception {

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		int result = -1;

		// PostgreSQL NEXTVAL advances the category_id sequence and returns the new value. The
		// result stays -1 only if no row comes back.
		String sql = "SELECT NEXTVAL('category_id')";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			if(rs.next()) {
				result = rs.getInt(1);	
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getNextCategoryId : Fail to clean up connection.", e);
			}
		}

		return result;	
	}

	
	/**
	 * \ÔÉæ¾
	 * @return int 
	 * @throw Exception
	 */
	private int getNextOrderNum() throws Exception {

		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rs = null;
		int result = -1;

		// Draws the next value from the category_order_num sequence in the same way; -1 means no
		// row was returned.
		String sql = "SELECT NEXTVAL('category_order_num')";

		try {
			con = DBUtil.getConnection();
			smt = con.prepareStatement(sql);
			rs = smt.executeQuery();
			if(rs.next()) {
				result = rs.getInt(1);	
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.getNextOrderNum : Fail to clean up connection.", e);
			}
		}

		return result;	

	}


	/**
	 * Writes each list entry's position, counted from 1, as its order_num; [C, A, B] gives C=1,
	 * A=2, B=3. Updates run one at a time, not batched.
	 */
	public void setBlogCategoryList(List categoryList) throws Exception {
		String sql =
			"update category_master set order_num = ?, update_date = current_timestamp where category_id = ? and parent_id = ? ";

		Connection con = null;
		PreparedStatement smt = null;
		BlogCategory category = null;

		try {
			con = DBUtil.getConnection();

			smt = con.prepareStatement(sql);

			int n = categoryList.size();
			for(int i=0; i<n; i++){
				category = (BlogCategory)categoryList.get(i);
				smt.setInt(1, (i+1));
				smt.setInt(2, category.getCategoryId());
				// The WHERE clause also matches parent_id, so an entry whose parentId differs from
				// the stored one updates nothing.
				smt.setInt(3, category.getParentId());
				smt.executeUpdate();
			}
		} catch (Exception e) {
			// Unlike the other methods, failures are logged at error level before rethrowing, and
			// failures while closing are rethrown as well as logged.
			log.error("BlogCategoryDao.setBlogCategoryList : Exception ", e);
			throw e;
		} finally {
			try {
				if(smt != null) smt.close();
				if(con != null) con.close();
			} catch (Exception e) {
				log.warn("BlogCategoryDao.setBlogCategoryList : Fail to clean up connection.", e);
				throw e;
			}
		}
	}
}
