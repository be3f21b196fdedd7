package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.Comment;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * Data access for blog comments. Each method opens its own connection from DBUtil and closes the
 * result set, statement and connection in finally, in that order.
 */
public class BlogDao {

    private static final Category log;
    /**
     * Always 0. addComment and addCommentForAtomAPI declare a local commentSeq that hides this
     * field, so their display number never comes from here.
     */
    static final int commentSeq = 0;

    static {
        // The logger name is the literal text "BlogDao.class", not the class name, so logging
        // configuration must match that string.
        log = Category.getInstance("BlogDao.class");
    }

    /**
     * 承認待ちのコメント一覧を取得する
     *
     * @param blog_id ブログID
     * @param offset オフセット
     * @param limit リミット
     * @return 一覧
     * @throws Exception
     */
    public List getWaitAdmitCommentList(int blog_id, int offset, int limit) throws Exception {

        // Status 4 is the status this method treats as waiting for approval. The three-table join
        // limits results to entries of the given blog, newest registration first. offset and limit
        // page through the result.
        String sql = "select t1.comment_id, t1.entry_id, t1.writer_name, t1.comment, t1.disp_num, t1.res_comment_id, t1.comment_status_id, t1.regist_date, t1.create_date, t1.update_date, t2.entry_title from comment_master t1, entry_master t2, blog_master t3 where t3.blog_id = ? and t1.comment_status_id = 4 and t1.entry_id = t2.entry_id and t2.blog_id = t3.blog_id order by t1.regist_date desc offset ? limit ?";
        log.debug("blog_id : " + blog_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blog_id);
            smt.setInt(2, offset);
            smt.setInt(3, limit);

            ret = smt.executeQuery();

            list = new ArrayList();

            while (ret.next()) {
                comment = new Comment();

                // getInt returns 0 for SQL NULL, so a missing res_comment_id or disp_num shows up
                // as 0, not null.
                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                // Timestamps go through DBUtil.getDate before being stored on the Comment.
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                comment.setEntryTitle(ret.getString("entry_title"));

                list.add(comment);
            }
        } catch (Exception e) {
            log.error("BlogDao.getWaitAdmitCommentList : Exception ", e);
            throw e;
        } finally {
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
            } catch (Exception e) {
                log.warn("BlogDao.getNewCommentList : Fail to clean up connection.", e);
                throw e;
            }
        }

        // An empty list means no waiting comments. The list is never null when the method returns
        // normally.
        return list;
    }

    /**
     * 承認待ちのコメントの件数を取得する
     *
     * @param blog_id ブログID
     * @return 件数
     * @throws Exception
     */
    public int getWaitAdmitCommentCount(int blog_id) throws Exception {

        // Counts the same status-4 comments for the blog as getWaitAdmitCommentList lists, but
        // joins entry_master directly without blog_master.
        String sql = "select count(t1.comment_id) from comment_master t1, entry_master t2 where t2.blog_id = ? and t1.comment_status_id = 4 and t1.entry_id = t2.entry_id";
        log.debug("blog_id : " + blog_id);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        int count = 0;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, blog_id);

            ret = smt.executeQuery();

            // A count query returns one row. If none is returned, 0 is kept.
            if (ret.next()) {
                count = ret.getInt(1);
            }
        } catch (Exception e) {
            log.error("BlogDao.getWaitAdmitCommentCount : Exception ", e);
            throw e;
        } finally {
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
            } catch (Exception e) {
                log.warn("BlogDao.getNewCommentCount : Fail to clean up connection.", e);
                throw e;
            }
        }

        return count;
    }

    /**
     * コメントを取得する
     *
     * @param entry_id エントリーID
     * @param comment_no コメント番号
     * @return コメント
     * @throws Exception
     */
    public Comment getComment(int entry_id, int comment_no) throws Exception {

        // Looks up a comment by its per-entry display number and returns it only if its status is
        // 1.
        String sql = "select comment_id, entry_id, writer_name, comment, disp_num, res_comment_id, comment_status_id, regist_date, create_date, update_date from comment_master where entry_id = ? and disp_num = ?and comment_status_id =1";
        log.debug("entry_id : " + entry_id);
        log.debug("comment_no : " + comment_no);

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, entry_id);
            smt.setInt(2, comment_no);

            ret = smt.executeQuery();

            if (ret.next()) {
                comment = new Comment();

                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch (Exception e) {
            log.error("BlogDao.getComment : Exception ", e);
            throw e;
        } finally {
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
            } catch (Exception e) {
                log.warn("BlogDao.getComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Null when no matching comment exists.
        return comment;
    }

    /**
     * コメントを取得する
     *
     * @param comment_id コメントID
     * @return コメント
     * @throws Exception
     */
    public Comment getComment(int comment_id) throws Exception {

        // Looks up by comment id with no status filter, and also reads member_id, which the
        // per-entry lookup does not read.
        String sql = "select comment_id, entry_id, member_id, writer_name, comment, disp_num, res_comment_id, comment_status_id, regist_date, create_date, update_date from comment_master where comment_id = ?";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Comment comment = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, comment_id);

            ret = smt.executeQuery();

            if (ret.next()) {
                comment = new Comment();

                comment.setCommentId(new Integer(ret.getInt("comment_id")));
                comment.setEntryId(new Integer(ret.getInt("entry_id")));
                // A stored -1 (no member) comes back as -1, not null.
                comment.setMemberId(new Integer(ret.getInt("member_id")));
                comment.setWriterName(ret.getString("writer_name"));
                comment.setComment(ret.getString("comment"));
                comment.setDispNum(new Integer(ret.getInt("disp_num")));
                comment.setResCommentId(new Integer(ret.getInt("res_comment_id")));
                comment.setCommentStatusId(new Integer(ret.getInt("comment_status_id")));
                comment.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                comment.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                comment.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch (Exception e) {
            log.error("BlogDao.getComment : Exception ", e);
            throw e;
        } finally {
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
            } catch (Exception e) {
                log.warn("BlogDao.getComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Null when no comment has that id.
        return comment;
    }

    /**
     * コメント、ブログ閲覧情報を追加する
     *
     * @param commentMaster コメント情報
     * @param recType 記録種別
     * @throws Exception
     */
    public void addComment(Comment commentMaster, int recType) throws Exception {

        String sql1 = "insert into comment_master ( comment_id, entry_id, member_id, writer_name, comment, disp_num, rec_type, appending_flag, comment_status_id, res_comment_id, regist_date, create_date ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";
        String sql2 = "update entry_master set comment_seq = ?, update_date = current_timestamp where entry_id = ?";
        String sql3 = "insert into blog_reader ( blog_reader_id, blog_id, entry_id, member_id, entry_flag, blogreader_accept_flag, add_comment, reading_date ) values ( ?, ?, ?, ?, ?, ?, ?, current_timestamp )";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        try {
            // The display number is read per entry before the connection is opened. It is written
            // both as the comment's disp_num and as the entry's comment_seq, so the two stay equal
            // only if both statements succeed.
            int commentSeq = getCommentNextVal(commentMaster.getEntryId().intValue());
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql1);

            smt.setInt(1, commentMaster.getCommentId().intValue());
            smt.setInt(2, commentMaster.getEntryId().intValue());
            if (commentMaster.getMemberId() != null) {
                smt.setInt(3, commentMaster.getMemberId().intValue());
            } else {
                // A comment without a member is stored with member_id -1 rather than SQL NULL.
                smt.setInt(3, -1);
            }
            smt.setString(4, commentMaster.getWriterName());
            smt.setString(5, commentMaster.getComment());
            smt.setInt(6, commentSeq);
            smt.setInt(7, recType);
            // getAppendingFlag, getCommentStatusId, getResCommentId, getCommentId and getEntryId
            // are unboxed, so each must be non-null or a NullPointerException is raised, logged
            // and rethrown.
            smt.setBoolean(8, commentMaster.getAppendingFlag().booleanValue());
            smt.setInt(9, commentMaster.getCommentStatusId().intValue());
            smt.setInt(10, commentMaster.getResCommentId().intValue());

            // The entry's comment_seq is moved forward only when the comment row was inserted.
            if (smt.executeUpdate() > 0) {// コメントを追加
                smt = con.prepareStatement(sql2);
                smt.setInt(1, commentSeq);
                smt.setInt(2, commentMaster.getEntryId().intValue());

                // A blog_reader row is written only for a member's comment, and only when the
                // entry update matched at least one row. Anonymous comments (member id null) stop
                // here.
                if (smt.executeUpdate() > 0 && commentMaster.getMemberId() != null) {

                    int blogReaderId = getNextBlogReaderId();
                    // These lookups run after the comment insert and entry update, so a failure
                    // here still leaves those two writes in place.
                    int blogId = getEntry(commentMaster.getEntryId().intValue()).getBlogId();
                    boolean blogReaderFlag = getMember(commentMaster.getMemberId().intValue()).getBlogReaderAcceptFlag();

                    log.debug("blogReaderId: " + String.valueOf(blogReaderId));

                    smt = con.prepareStatement(sql3);

                    smt.setInt(1, blogReaderId);
                    smt.setInt(2, blogId);
                    smt.setInt(3, commentMaster.getEntryId().intValue());
                    smt.setInt(4, commentMaster.getMemberId().intValue());
                    // entry_flag is always false for a reader row created by commenting.
                    smt.setBoolean(5, false);
                    smt.setBoolean(6, blogReaderFlag);
                    // add_comment holds the new comment's display number, tying the reader row to
                    // that comment within the entry.
                    smt.setInt(7, commentSeq);

                    int cnt = smt.executeUpdate();

                    if (cnt > 0) {
                        //ブログ閲覧者情報を追加済み
                        smt.close();
                    } else {
                        // An insert that touched no rows is turned into a plain Exception, which
                        // the catch below logs and rethrows.
                        throw new Exception();
                    }
                }
            }
        } catch (Exception e) {
            log.error("BlogDao.addComment : Exception ", e);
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
                log.warn("BlogDao.addComment : Fail to clean up connection.", e);
                throw e;
            }
        }
    }

    /**
     * コメント情報を追加する
     *
     * @param commentMaster コメント情報
     * @return コメントID
     * @throws Exception
     */
    public int addCommentForAtomAPI(Comment commentMaster) throws Exception {

        // Unlike addComment, this insert sets no rec_type or appending_flag and never writes a
        // blog_reader row.
        String sql1 = "insert into comment_master ( comment_id, entry_id, member_id, writer_name, comment, disp_num, comment_status_id, res_comment_id, regist_date, create_date ) values ( ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, current_timestamp )";
        String sql2 = "update entry_master set comment_seq = ?, update_date = current_timestamp where entry_id = ?";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        int commentId = 0;

        try {
            // When the caller gives no id, a new one is taken and written back into commentMaster,
            // so the caller's object gains the id too.
            if (commentMaster.getCommentId() == null) {
                commentId = getNextCommentId();
                commentMaster.setCommentId(new Integer(commentId));
            } else {
                commentId = commentMaster.getCommentId().intValue();
            }

            int commentSeq = getCommentNextVal(commentMaster.getEntryId().intValue());
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql1);

            smt.setInt(1, commentMaster.getCommentId().intValue());
            smt.setInt(2, commentMaster.getEntryId().intValue());
            if (commentMaster.getMemberId() != null) {
                smt.setInt(3, commentMaster.getMemberId().intValue());
            } else {
                smt.setInt(3, -1);
            }
            smt.setString(4, commentMaster.getWriterName());
            smt.setString(5, commentMaster.getComment());
            smt.setInt(6, commentSeq);
            smt.setInt(7, commentMaster.getCommentStatusId().intValue());
            smt.setInt(8, commentMaster.getResCommentId().intValue());

            if (smt.executeUpdate() > 0) {
                smt = con.prepareStatement(sql2);

                smt.setInt(1, commentSeq);
                smt.setInt(2, commentMaster.getEntryId().intValue());
                // The update count is not checked. A missing entry row leaves the comment inserted
                // with no change to comment_seq.
                smt.executeUpdate();
            }

        } catch (Exception e) {
            log.error("BlogDao.addComment : Exception ", e);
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
                log.warn("BlogDao.addComment : Fail to clean up connection.", e);
                throw e;
            }
        }

        // Returns the given id or the newly assigned one, whichever was used for the insert.
        return commentId;
    }

    /**
     * コメント情報を変更する
     *
     * @param commentMaster コメント情報
     * @throws Exception
     */
    public void updateComment(Comment commentMaster) throws Exception {

        // Only the text and status change. The writer, entry and display number stay as stored.
        String sql = "update comment_master set comment = ?, comment_status_id = ?, update_date = current_timestamp where comment_id = ?";

        log.debug("entry_id : " + commentMaster.getEntryId().intValue());
        log.debug("writer_name : " + commentMaster.getWriterName());
        log.debug("comment : " + commentMaster.getComment());
        log.debug("comment_status_id : " + commentMaster.getCommentStatusId().intValue());

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setString(1, commentMaster.getComment());
            smt.setInt(2, commentMaster.getCommentStatusId().intValue());
            smt.setInt(3, commentMaster.getCommentId().intValue());

            // No row matching the id is not reported as an error.
            smt.executeUpdate();

        } catch (Exception e) {
            log.error("BlogDao.updateComment : Exception ", e);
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
                log.warn("BlogDao.updateComment : Fail to clean up connection.", e);
                throw e;
            }
        }

    }

    /**
     * コメントを状態変更する
     *
     * @param comment_id コメントID
     * @param status 状態
     * @throws Exception
     */
    public void changeCommentStatus(int comment_id, int status) throws Exception {

        // Sets the status for one comment. An unknown comment_id updates nothing and raises no
        // error.
        String sql = "update comment_master set comment_status_id = ? where comment_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, status);
            smt.setInt(2, comment_id);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.changeCommentStatus : Exception", e);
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
                log.warn("BlogDao.changeCommentStatus : Fail to clean up connection.", e);
                throw e;
            }
        }
    }

    /**
     * コメントを削除する
     *
     * @param comment_id コメントID
     * @param comment_status_id 状態
     * @throws Exception
     */
    public void deleteComment(int comment_id, int comment_status_id) throws Exception {

        // Deleting only sets a status. The row stays in comment_master, and lookups that filter by
        // status stop returning it.
        String sql = "update comment_master set comment_status_id = ? where comment_id = ? ";

        Connection con = null;
        PreparedStatement smt = null;

        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);

            smt.setInt(1, comment_status_id);
            smt.setInt(2, comment_id);

            smt.executeUpdate();
        } catch (Exception e) {
            log.error("BlogDao.deleteComment : Exception", e);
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
                log.warn("BlogDao.deleteComment : Fail to clean up connection.", e);
                throw e;
            }
        }

    }

}
