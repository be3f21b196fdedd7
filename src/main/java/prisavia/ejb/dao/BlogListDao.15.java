package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Entry;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Reads tagged blog entries for one blog, paging newest first. Each method opens and closes its
 * own connection, so calls do not share a transaction.
 */
public class BlogListDao {

    private static final Category log = Category
    .getInstance("BlogListDao.class");



    /**
     * タグIDを元に日記記事リストを取得
     *
     * @param blogId
     * @param memberId
     * @param tagId
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getEntryListByTagId(int blogId, int memberId, int tagId, int offset, int limit)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT A.entry_id AS entry_id, ");
        buff.append(      "A.blog_id AS blog_id, ");
        buff.append(      "A.member_id AS member_id, ");
        buff.append(      "A.group_name AS group_name, ");
        buff.append(      "A.nic_name AS nic_name, ");
        buff.append(      "A.member_status_id AS member_status_id, ");
        buff.append(      "A.entry_title AS entry_title, ");
        buff.append(      "A.entry_body AS entry_body, ");
        buff.append(      "A.data_dir AS data_dir, ");
        buff.append(      "A.appending_flag AS appending_flag, ");
        buff.append(      "A.picture_position_id AS picture_position_id, ");
        buff.append(      "A.picture_size AS picture_size, ");
        buff.append(      "A.comment_accept_flag AS comment_accept_flag, ");
        buff.append(      "A.trackback_accept_flag AS trackback_accept_flag, ");
        buff.append(      "A.entry_eventedit_flag AS entry_eventedit_flag, ");
        buff.append(      "A.public_flag AS public_flag, ");
        buff.append(      "A.rec_type AS rec_type, ");
        buff.append(      "A.disp_date AS disp_date, ");
        buff.append(      "A.entry_status_id AS entry_status_id, ");
        buff.append(      "A.create_date AS create_date, ");
        buff.append(      "A.update_date AS update_date, ");
        buff.append(      "B.comment_num AS comment_num, ");
        buff.append(      "C.trackback_num AS trackback_num, ");
        buff.append(      "A.blog_title AS blog_title, ");
        buff.append(      "A.access_num AS access_num, ");
        buff.append(      "A.rating_num AS rating_num, ");
        buff.append(      "A.blog_data_dir AS blog_data_dir ");
        buff.append("FROM ");
        buff.append("(SELECT t1.entry_id, ");
        buff.append(       "t1.blog_id, ");
        buff.append(       "t2.member_id, ");
        buff.append(       "t2.group_name, ");
        buff.append(       "t2.nic_name, ");
        buff.append(       "t2.member_status_id, ");
        buff.append(       "t1.entry_title, ");
        buff.append(       "t1.entry_body, ");
        buff.append(       "t1.data_dir, ");
        buff.append(       "t1.appending_flag, ");
        buff.append(       "t1.picture_position_id, ");
        buff.append(       "t1.picture_size, ");
        buff.append(       "t1.comment_accept_flag, ");
        buff.append(       "t1.trackback_accept_flag, ");
        buff.append(       "t1.entry_eventedit_flag, ");
        buff.append(       "t1.public_flag, ");
        buff.append(       "t1.rec_type, ");
        buff.append(       "t1.disp_date, ");
        buff.append(       "t1.entry_status_id, ");
        buff.append(       "t1.create_date, ");
        buff.append(       "t1.update_date, ");
        buff.append(       "t1.access_num, ");
        buff.append(       "t1.rating_num, ");
        buff.append(       "t3.title as blog_title, ");
        buff.append(       "t3.data_dir as blog_data_dir ");

        buff.append(  "FROM entry_master t1, ");
        buff.append(       "membergroup_name t2, ");
        buff.append(       "blog_master t3, ");
        buff.append(       "entrytag_master t4 ");

        // Bound in order: 1 blogId, 2 entry status, 3 tag link status, 4 tagId, 5 public flag, 6
        // memberId. The setInt/setBoolean calls below depend on this order, so any clause added
        // here shifts every later index.
        buff.append(  "WHERE t1.blog_id = ? ");
        buff.append(    "AND entry_status_id = ? ");
        buff.append(    " AND t1.member_id = t2.member_id");
        buff.append(     " and t4.entrytag_status_id = ? ");
        // An entry is joined once per matching entrytag_master row. If the same entry and tag are
        // linked more than once with the given status, the entry shows up more than once.
        buff.append(     " and t1.entry_id = t4.entry_id ");
        buff.append(     " and t4.tag_id = ? ");
        buff.append(     " and t1.blog_id = t3.blog_id ");
        // Public entries are visible to everyone. The viewer's own entries are visible even when
        // they are not public, so memberId must be the viewing member, not the blog owner.
        buff.append(     " and (t1.public_flag = ? or t1.member_id = ?) ");
        buff.append(") A ");

        // The outer join keeps entries that have no comments or trackbacks. Their counts come back
        // as SQL NULL.
        buff.append("LEFT OUTER JOIN ");
        buff.append("(SELECT COUNT(comment_id) AS comment_num, ");
        buff.append("entry_id ");
        buff.append("FROM comment_master ");
        // Comments are counted unless they have the bound status (index 7). Trackbacks are counted
        // only if they have the bound status (index 8). The opposite operators are intended to
        // stay as they are.
        buff.append("WHERE comment_status_id <> ? ");
        buff.append(" GROUP BY entry_id) B ");
        buff.append("ON(A.entry_id=B.entry_id) ");
        buff.append("LEFT OUTER JOIN ");
        buff.append("(SELECT COUNT(trackback_id) AS trackback_num, ");
        buff.append("entry_id ");
        buff.append("FROM trackback_master ");
        buff.append("WHERE trackback_status_id = ? ");
        buff.append(" GROUP BY entry_id) C ");
        buff.append("ON(A.entry_id=C.entry_id) ");
        // entry_id breaks ties between entries with the same disp_date. Without it, the row order
        // for equal dates is undefined, and paging could repeat or skip rows.
        buff.append("ORDER BY disp_date desc, entry_id desc ");
        // offset is the number of rows to skip and limit is the page size. For example, offset 20
        // and limit 10 return the 21st to 30th rows.
        buff.append("OFFSET ? LIMIT ?");

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Entry entry = null;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            // The same value 1 is bound as both the entry status and the tag link status. These
            // are separate columns and can be changed independently.
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, tagId);
            // Bound with setBoolean, so public_flag is compared as a boolean column.
            smt.setBoolean(5, true);
            smt.setInt(6, memberId);
            smt.setInt(7, 3);
            smt.setInt(8, 1);
            smt.setInt(9, offset);
            smt.setInt(10, limit);

            ret = smt.executeQuery();

            // The list is created only after the query succeeds. A query that matches nothing
            // returns an empty list, not null.
            list = new ArrayList();

            while (ret.next()) {
                entry = new Entry();
                entry.setEntryId(new Integer(ret.getInt("entry_id")));
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setGroupName(ret.getString("group_name"));
                entry.setNicName(ret.getString("nic_name"));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                entry.setDataDir(new Integer(ret.getInt("data_dir")));
                entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
                entry.setPictureSize(new Integer(ret.getInt("picture_size")));
                entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
                entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
                entry.setEntryEventEditFlag(ret.getBoolean("entry_eventedit_flag"));
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                // getInt returns 0 for SQL NULL, so an entry with no counted comments or
                // trackbacks gets 0 from the outer joins above.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setBlogTitle(ret.getString("blog_title"));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));

                list.add(entry);
            }

        }catch(Exception e){
            // The exception is logged and then rethrown unchanged, so callers see the original
            // failure.
            log.error("BlogListDao.getEntryListByTagId : Exception ", e);
            throw e;
        }finally{
            // Closed in reverse order of opening. Each close is guarded because any of the three
            // may still be null if an earlier step failed.
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getEntryListByTagId : Fail to clean up connection.", e);
                // This rethrow comes from the finally block. An exception thrown here replaces any
                // exception that was already propagating from the try block.
                throw e;
            }
        }

        return list;
    }

    /**
     * 公開日記記事件数を取得
     *
     * @param blogId
     * @param tagId
     * @return
     * @throws Exception
     */
    public int getPublicEntryCountByTagId(int blogId, int tagId)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("select count(t1.entry_id) ");
        buff.append("from entry_master t1, ");
        buff.append("entrytag_master t4 ");
        // Bound in order: 1 blogId, 2 entry status, 3 public flag, 4 tag link status, 5 tagId. The
        // placeholder order here differs from the list queries.
        buff.append("where t1.blog_id = ? ");
        buff.append("and t1.entry_status_id = ? ");
        buff.append("and t1.public_flag = ? ");
        buff.append("and t4.entrytag_status_id = ? ");
        // Each matching tag link row adds one to the count, so duplicate links for the same entry
        // and tag are counted more than once.
        buff.append("and t1.entry_id = t4.entry_id ");
        buff.append("and t4.tag_id = ? ");


        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        int cnt = 0;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            smt.setBoolean(3, true);
            smt.setInt(4, 1);
            smt.setInt(5, tagId);

            ret = smt.executeQuery();

            // count() always returns one row, but cnt stays 0 if no row is read.
            if (ret.next()) {
            	cnt = ret.getInt(1);
            }

        }catch(Exception e){
            log.error("BlogListDao.getPublicEntryCountByTagId : Exception ", e);
            throw e;
        }finally{
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getPublicEntryCountByTagId : Fail to clean up connection.", e);
                throw e;
            }
        }

        return cnt;
    }

    /**
     * タグIDによる公開日記リストを取得
     *
     * @param blogId
     * @param tagId
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getPublicEntryListByTagId(int blogId, int tagId, int offset, int limit)
        throws Exception {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT A.entry_id AS entry_id, ");
        buff.append(      "A.blog_id AS blog_id, ");
        buff.append(      "A.member_id AS member_id, ");
        buff.append(      "A.group_name AS group_name, ");
        buff.append(      "A.nic_name AS nic_name, ");
        buff.append(      "A.member_status_id AS member_status_id, ");
        buff.append(      "A.entry_title AS entry_title, ");
        buff.append(      "A.entry_body AS entry_body, ");
        buff.append(      "A.data_dir AS data_dir, ");
        buff.append(      "A.appending_flag AS appending_flag, ");
        buff.append(      "A.picture_position_id AS picture_position_id, ");
        buff.append(      "A.picture_size AS picture_size, ");
        buff.append(      "A.comment_accept_flag AS comment_accept_flag, ");
        buff.append(      "A.trackback_accept_flag AS trackback_accept_flag, ");
        buff.append(      "A.entry_eventedit_flag AS entry_eventedit_flag, ");
        buff.append(      "A.public_flag AS public_flag, ");
        buff.append(      "A.rec_type AS rec_type, ");
        buff.append(      "A.disp_date AS disp_date, ");
        buff.append(      "A.entry_status_id AS entry_status_id, ");
        buff.append(      "A.create_date AS create_date, ");
        buff.append(      "A.update_date AS update_date, ");
        buff.append(      "B.comment_num AS comment_num, ");
        buff.append(      "C.trackback_num AS trackback_num, ");
        buff.append(      "A.blog_title AS blog_title, ");
        buff.append(      "A.access_num AS access_num, ");
        buff.append(      "A.rating_num AS rating_num, ");
        buff.append(      "A.blog_data_dir AS blog_data_dir ");
        buff.append("FROM ");
        buff.append("(SELECT t1.entry_id, ");
        buff.append(       "t1.blog_id, ");
        buff.append(       "t2.member_id, ");
        buff.append(       "t2.group_name, ");
        buff.append(       "t2.nic_name, ");
        buff.append(       "t2.member_status_id, ");
        buff.append(       "t1.entry_title, ");
        buff.append(       "t1.entry_body, ");
        buff.append(       "t1.data_dir, ");
        buff.append(       "t1.appending_flag, ");
        buff.append(       "t1.picture_position_id, ");
        buff.append(       "t1.picture_size, ");
        buff.append(       "t1.comment_accept_flag, ");
        buff.append(       "t1.trackback_accept_flag, ");
        buff.append(       "t1.entry_eventedit_flag, ");
        buff.append(       "t1.public_flag, ");
        buff.append(       "t1.rec_type, ");
        buff.append(       "t1.disp_date, ");
        buff.append(       "t1.entry_status_id, ");
        buff.append(       "t1.create_date, ");
        buff.append(       "t1.update_date, ");
        buff.append(       "t1.access_num, ");
        buff.append(       "t1.rating_num, ");
        buff.append(       "t3.title as blog_title, ");
        buff.append(       "t3.data_dir as blog_data_dir ");

        buff.append(  "FROM entry_master t1, ");
        buff.append(       "membergroup_name t2, ");
        buff.append(       "blog_master t3, ");
        buff.append(       "entrytag_master t4 ");

        // Bound in order: 1 blogId, 2 entry status, 3 tag link status, 4 tagId, 5 public flag, 6
        // comment status excluded, 7 trackback status, 8 offset, 9 limit. There is one placeholder
        // fewer than in getEntryListByTagId, so the later indexes are shifted down by one.
        buff.append(  "WHERE t1.blog_id = ? ");
        buff.append(    "AND entry_status_id = ? ");
        buff.append(    " AND t1.member_id = t2.member_id");
        buff.append(     " and t4.entrytag_status_id = ? ");
        buff.append(     " and t1.entry_id = t4.entry_id ");
        buff.append(     " and t4.tag_id = ? ");
        buff.append(     " and t1.public_flag = ? ");
        buff.append(     " and t1.blog_id = t3.blog_id ");
        buff.append(") A ");
        buff.append("LEFT OUTER JOIN ");
        buff.append("(SELECT COUNT(comment_id) AS comment_num, ");
        buff.append("entry_id ");
        buff.append("FROM comment_master ");
        buff.append("WHERE comment_status_id <> ? ");
        buff.append(" GROUP BY entry_id) B ");
        buff.append("ON(A.entry_id=B.entry_id) ");
        buff.append("LEFT OUTER JOIN ");
        buff.append("(SELECT COUNT(trackback_id) AS trackback_num, ");
        buff.append("entry_id ");
        buff.append("FROM trackback_master ");
        buff.append("WHERE trackback_status_id = ? ");
        buff.append(" GROUP BY entry_id) C ");
        buff.append("ON(A.entry_id=C.entry_id) ");
        buff.append("ORDER BY disp_date desc, entry_id desc ");
        buff.append("OFFSET ? LIMIT ?");

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;

        List list = null;
        Entry entry = null;

        try{
            con = DBUtil.getConnection();
            smt = con.prepareStatement(buff.toString());
            smt.setInt(1, blogId);
            smt.setInt(2, 1);
            smt.setInt(3, 1);
            smt.setInt(4, tagId);
            smt.setBoolean(5, true);
            // The comment and trackback status values are the same as in getEntryListByTagId, but
            // they are bound at indexes 6 and 7 here.
            smt.setInt(6, 3);
            smt.setInt(7, 1);
            smt.setInt(8, offset);
            smt.setInt(9, limit);

            ret = smt.executeQuery();

            list = new ArrayList();

            while (ret.next()) {
                entry = new Entry();
                entry.setEntryId(new Integer(ret.getInt("entry_id")));
                entry.setBlogId(new Integer(ret.getInt("blog_id")));
                entry.setMemberId(new Integer(ret.getInt("member_id")));
                entry.setGroupName(ret.getString("group_name"));
                entry.setNicName(ret.getString("nic_name"));
                entry.setEntryTitle(ret.getString("entry_title"));
                entry.setEntryBody(ret.getString("entry_body"));
                entry.setDataDir(new Integer(ret.getInt("data_dir")));
                entry.setPicturePositionId(new Integer(ret.getInt("picture_position_id")));
                entry.setPictureSize(new Integer(ret.getInt("picture_size")));
                entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
                entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
                entry.setEntryEventEditFlag(ret.getBoolean("entry_eventedit_flag"));
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                // As in the member view, a missing count from the outer join is read as 0.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));

                list.add(entry);
            }

        }catch(Exception e){
            log.error("BlogListDao.getPublicEntryListByTagId : Exception ", e);
            throw e;
        }finally{
            try{
                if(ret!=null){ret.close();}
                if(smt!=null){smt.close();}
                if(con!=null){con.close();}
            }catch(Exception e){
                log.warn("BlogListDao.getPublicEntryListByTagId : Fail to clean up connection.", e);
                throw e;
            }
        }

        return list;
    }



}
