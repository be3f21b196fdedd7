package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.BlogMember;
import prisavia.data.Entry;
import prisavia.data.Member;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

public class BlogDao {
	private static final Category log = 
		Category.getInstance("BlogDao.class");

    /**
     * Lists every member of a blog whose blogmember_status_id is 1 or 2 and whose member_status_id
     * is 2, ordered by group_id and then member_id. Members with no matching group_master row are
     * still listed because of the LEFT OUTER JOIN, and their group name is null. Rows set to
     * status 3 by deleteBlogMember never appear here. Member id -1 is always left out. Returns an
     * empty list, never null, when nothing matches.
     */
    public List getBlogMemberAndOwnerList(int blog_id) throws Exception{
        // The inner select does the filtering, and the outer select only adds group_name. Any
        // filter added to the outer level would act after the outer join.
        final String sql = 
            "select a.blogmember_id, a.group_id, b.group_name, a.member_id, " +
            " a.account, " +
            " a.nic_name, " +
            " a.blog_read, " +
            " a.entry_write, " +
            " a.entry_write_admit, " +
            "a.comment_write, " +
            " a.comment_write_admit, " +
            "a.blogmember_status_id, " +
            " a.entry_summary_mail_flag, " +
            "a.comment_summary_mail_flag " +
            " from ( " +
            " select t2.blogmember_id," +
            "t1.group_id, t1.member_id, t1.account, t1.nic_name, t2.blog_read, " +
            "t2.entry_write, t2.entry_write_admit, t2.comment_write, " +
            "t2.comment_write_admit,t2.blogmember_status_id, " +
            "t2.entry_summary_mail_flag, t2.comment_summary_mail_flag " +
            "from member_master t1, blogmember_master t2, blog_master t3 " +
            "where " +
            "t3.blog_id = ? " +
            "and t1.member_status_id = ? and t1.member_id <> -1 " +
            "and t2.blogmember_status_id in (1,2)" +
            " and t2.blog_id = t3.blog_id " +
            "and t1.member_id = t2.member_id )" + " a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " + "order by " +
            "a.group_id," +
            "a.member_id ";
        
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        BlogMember member = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // Placeholders are numbered in the order they appear in the SQL text, so blog_id is
            // first and the member status is second.
            smt.setInt(1,blog_id);
            // member_status_id of the members to list
            smt.setInt(2,2);

            ret = smt.executeQuery();
            
            list = new ArrayList();
            while(ret.next()){
                member = new BlogMember();
                // getInt and getBoolean give 0 and false for SQL NULL, so a null flag column reads
                // as false.
                member.setBlogmemberId(new Integer(ret.getInt("blogmember_id")));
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
            
        }catch(Exception e){
            // The error is logged and then rethrown unchanged, so callers still see the original
            // exception.
            log.error("BlogDao.getBlogMemberList : Exception ",e);
            throw e;
        }finally{
            // Closing goes from result set to statement to connection, the reverse of the order
            // they were opened. A failure while closing is logged and rethrown to the caller.
            try{
                if(ret != null){
                    ret.close();
                }
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.getBlogMemberList : Fail to clean up connection.",e);
                throw e;
            }
        }
        
        return list;
    }

    /**
     * memberGroup付き。範囲指定あり
     * @param blog_id
     * @param blogmember_status_id
     * @param offset
     * @param limit
     * @return
     * @throws Exception
     */
    public List getBlogMemberListLimit(int blog_id,int blogmember_status_id,
            int offset,int limit) throws Exception{
        // This is the same join as getBlogMemberAndOwnerList but with full member columns. The
        // blog member status must equal one given value, so one status is listed per call.
        final String sql = 
            "select " +
            "a.blogmember_id, b.group_name, " +
            "a.member_id, a.account, a.password, a.tmp_password,"+
            "a.group_id, a.pc_email, a.change_pc_email, a.mb_email, a.change_mb_email,"+
            "a.nic_name, a.blogreader_accept_flag,a.blogregist_accept_flag, "+
            "a.sex, a.sex_pub_flag, a.pref, a.pref_pub_flag, a.birth_year, "+
            "a.birth_year_pub_flag, "+
            "a.intro,a.intro_picture_size,a.exit_reason,a.member_status_id,"+
            "a.regist_date,a.create_date, a.update_date,"+
            "a.birth_month,a.birth_month_pub_flag,"+
            "a.blood_type,a.blood_type_pub_flag "+
 " from ( " +
            "select t2.blogmember_id," +
            "t1.member_id, t1.account, t1.password, t1.tmp_password, "+
            "t1.group_id, t1.pc_email, t1.change_pc_email, t1.mb_email, "+
            "t1.change_mb_email,"+
            "t1.nic_name, t1.blogreader_accept_flag, t1.blogregist_accept_flag, "+
            "t1.sex, t1.sex_pub_flag, t1.pref, t1.pref_pub_flag, t1.birth_year, "+
            "t1.birth_year_pub_flag,t1.intro,t1.intro_picture_size,"+
            "t1.exit_reason,t1.member_status_id,t1.regist_date, t1.create_date, "+
            "t1.update_date,"+
            "t1.birth_month,t1.birth_month_pub_flag,"+
            "t1.blood_type,t1.blood_type_pub_flag "+
            "from member_master t1, blogmember_master t2, blog_master t3 "+
            "where " +
            "t3.blog_id = ? and t1.member_id <> -1 "+
            "and t1.member_status_id = ? " +
            "and t2.blogmember_status_id = ?" +
            " and t2.blog_id = t3.blog_id " +
            "and t1.member_id = t2.member_id ) "+ "a LEFT OUTER JOIN group_master b on a.group_id = b.group_id " + "order by a.group_id," +
            "a.member_id offset ? limit ? ";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet rs = null;
        List list = null;
        Member member = null;

        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            smt.setInt(1,blog_id);
            // member_status_id of the members to list
            smt.setInt(2,2);
            // Placeholders 4 and 5 are bound in the SQL's own order of offset and then limit. They
            // are passed straight through, so negative values go to the database as they are.
            smt.setInt(3,blogmember_status_id);
            smt.setInt(4,offset);
            smt.setInt(5,limit);

            rs = smt.executeQuery();

            list = new ArrayList(); 
            while(rs.next()){
                member = new Member();

                member.setMemberId(new Integer(rs.getInt("member_id")));
                member.setAccount(rs.getString("account"));
                member.setPassword(rs.getString("password"));
                member.setTmpPassword(rs.getString("tmp_password"));
                member.setPcEmail(rs.getString("pc_email"));
                member.setChangePcEmail(rs.getString("change_pc_email"));
                member.setMbEmail(rs.getString("mb_email"));
                member.setChangeMbEmail(rs.getString("change_mb_email"));
                member.setGroupName(rs.getString("group_name"));
                // A member without a group gets group_id 0 here, because getInt turns NULL into 0.
                // Its group_name stays null.
                member.setGroupId(new Integer(rs.getInt("group_id")));
                member.setNicName(rs.getString("nic_name"));
                member.setBlogReaderAcceptFlag(new Boolean(rs.getBoolean("blogreader_accept_flag")));
                member.setBlogRegistAcceptFlag(new Boolean(rs.getBoolean("blogregist_accept_flag")));
                
                member.setSex(new Integer(rs.getInt("sex")));
                member.setSexPubFlag(rs.getBoolean("sex_pub_flag"));
                member.setPref(rs.getString("pref"));
                member.setPrefPubFlag(rs.getBoolean("pref_pub_flag"));
                // Birth year is set only when it is positive. For a NULL or 0 year the field is
                // left unset instead of becoming the string "0".
                if(rs.getInt("birth_year") >0){
                    member.setBirthYear(String.valueOf(rs.getInt("birth_year")));
                }
                member.setBirthYearPubFlag(rs.getBoolean("birth_year_pub_flag"));
                // Unlike birth year, birth month and blood type become 0 when NULL.
                member.setBirthMonth(new Integer(rs.getInt("birth_month")));
                member.setBirthMonthPubFlag(rs.getBoolean("birth_month_pub_flag"));
                member.setBloodType(new Integer(rs.getInt("blood_type")));
                member.setBloodTypePubFlag(rs.getBoolean("blood_type_pub_flag"));
                
                member.setIntro(rs.getString("intro"));
                member.setIntroPictureSize(new Integer(rs.getInt("intro_picture_size")));
                member.setExitReason(rs.getString("exit_reason"));
                member.setMemberStatusId(new Integer(rs.getInt("member_status_id")));
                member.setRegistDate(DBUtil.getTimestamp(rs.getTimestamp("regist_date")));
                member.setCreateDate(DBUtil.getTimestamp(rs.getTimestamp("create_date")));
                member.setUpdateDate(DBUtil.getTimestamp(rs.getTimestamp("update_date")));
                list.add(member);
            }

        }catch(Exception e){
            log.error("BlogDao.getBlogMemberListLimit : Exception ",e);
            throw e;
        }finally{
            try{
                if(rs != null){
                    rs.close();
                }
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.getBlogMemberListLimit : Fail to clean up connection.",e);
                throw e;
            }
        }
        return list;
    }
    
    /**
     * メンバーの退会
     * @param blog_id
     * @param member_id
     * @throws Exception
     */
    public void deleteBlogMember(int blog_id,int member_id) throws Exception{
        final String sql =
            "update blogmember_master set " + "blogmember_status_id = ?, " + "update_date = current_timestamp where " +
            "blog_id = ? and member_id = ? ";
        log.debug("blog_id : " + blog_id);
        log.debug("member_id : " +member_id);
        Connection con = null;
        PreparedStatement smt = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // blogmember_status_id set on removal
            smt.setInt(1,3);
            smt.setInt(2,blog_id);
            smt.setInt(3,member_id);

            smt.executeUpdate();
        }catch(Exception e){
            log.error("BlogDao.deleteBlogMember : Exception ",e);
            throw e;
        }finally{
            try{
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.deleteBlogMember : Fail to clean up connection.",e);
                throw e;
            }
        }
    }
    
    
    /**
     * Removes several members from one blog. One statement is prepared and run once per id, and
     * only the member_id placeholder changes between runs. An empty array runs no update but still
     * opens and closes a connection. A duplicate id just repeats the same update.
     */
    public void deleteBlogMember(int blog_id,int[] member_id) throws Exception{
        final String sql =
            "update blogmember_master set " + "blogmember_status_id = ?, " + "update_date = current_timestamp where " +
            "blog_id = ? and member_id = ? ";
        log.debug("blog_id : " + blog_id);
        
        Connection con = null;
        PreparedStatement smt = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // blogmember_status_id set on removal
            smt.setInt(1,3);
            // Placeholders 1 and 2 keep their values across executions, so they are bound once
            // before the loop.
            smt.setInt(2,blog_id);
            for(int i=0;i< member_id.length;i++){
                log.debug("member_id["+i+"] : " + member_id[i]);
                // If an update throws, the loop stops and the remaining ids are left untouched by
                // this call.
                smt.setInt(3,member_id[i]);
                smt.executeUpdate();            
            }
        }catch(Exception e){
            log.error("BlogDao.deleteBlogMember : Exception ",e);
            throw e;
        }finally{
            try{
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.deleteBlogMember : Fail to clean up connection.",e);
                throw e;
            }
        }
    }

    
    /**
     * エントリ1件取得
     * @param entry_id
     * @return
     * @throws Exception
     */
    public Entry getEntry(int entry_id) throws Exception{
        // The two count subqueries come before the WHERE clause in the SQL text. Their
        // placeholders therefore take positions 1 to 4, and the entry's own id is placeholder 5.
        final String sql =
            "select " + 
            "t1.entry_id, t1.blog_id, t2.member_id, t2.group_name, t2.nic_name, "+
            "t2.member_status_id, t1.entry_title, t1.entry_body, t1.data_dir, " + "t1.picture_position_id, " + "t1.picture_size, " +
            "t1.appending_flag, " +
            "t1.comment_accept_flag, " + 
            "t1.trackback_accept_flag, " + 
            "t1.entry_plainedit_flag, " + "t1.entry_eventedit_flag, " + "t1.public_flag, " + "t1.rec_type, " +
            "t1.disp_date, " +
            "t1.entry_status_id, " + "(select count(comment_id) from comment_master where entry_id = ? " + 
            "and comment_status_id = ? " + ") as comment_num, " +
            "(select count(trackback_id) from trackback_master where entry_id = ? " + 
            "and trackback_status_id = ?) as trackback_num, " +
            "t1.create_date, t1.update_date," + "t1.comment_seq, " + "t1.img_type, " + 
            "t1.access_num, t1.rating_num, "+ 
            "t3.title, " + "t3.data_dir as blog_data_dir " +
            "from entry_master t1," + " membergroup_name t2," + " blog_master t3 where " +
            "t1.entry_id = ? and t1.member_id = t2.member_id and t1.blog_id = t3.blog_id";

        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Entry entry = null;
        try{
            con = DBUtil.getConnection();

            smt = con.prepareStatement(sql);

            // only comments and trackbacks with status 1 are counted
            smt.setInt(1,entry_id);
            // Status 1 is bound for both the comment count and the trackback count.
            smt.setInt(2,1);
            smt.setInt(3,entry_id);
            smt.setInt(4,1);
            // entry_id is bound three times, at positions 1, 3 and 5. Every copy must change
            // together if the query is edited.
            smt.setInt(5,entry_id);

            ret = smt.executeQuery();

            // entry_id matches at most one entry row, so only the first row is read.
            if(ret.next()){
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
                entry.setAppendingFlag(ret.getBoolean("appending_flag"));
                entry.setCommentAcceptFlag(ret.getBoolean("comment_accept_flag"));
                entry.setTrackbackAcceptFlag(ret.getBoolean("trackback_accept_flag"));
                entry.setEntryPlainEditFlag(ret.getBoolean("entry_plainedit_flag"));
                entry.setEntryEventEditFlag(ret.getBoolean("entry_eventedit_flag"));
                entry.setPublicFlag(ret.getBoolean("public_flag"));
                entry.setRecType(new Integer(ret.getInt("rec_type")));
                // The dates are read as timestamps and turned into values by DBUtil.getDate. The
                // member listing uses DBUtil.getTimestamp instead.
                entry.setDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
                entry.setEntryStatusId(new Integer(ret.getInt("entry_status_id")));
                // count() never returns NULL, so an entry with no counted comments or trackbacks
                // gets 0.
                entry.setCommentNum(new Integer(ret.getInt("comment_num")));
                entry.setTrackbackNum(new Integer(ret.getInt("trackback_num")));
                entry.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                entry.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
                entry.setCommentSeq(new Integer(ret.getInt("comment_seq")));
                entry.setBlogTitle(ret.getString("title"));
                // The blog's data_dir is aliased to blog_data_dir in the SQL so it does not clash
                // with the entry's own data_dir column.
                entry.setBlogDataDir(new Integer(ret.getInt("blog_data_dir")));
                entry.setImgType(ret.getString("img_type"));
                
                entry.setAccessNum(new Integer(ret.getInt("access_num")));
                entry.setRatingNum(new Integer(ret.getInt("rating_num")));
                
                entry.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
            }

        }catch(Exception e){
            log.error("BlogDao.getEntry : Exception ",e);
            throw e;
        }finally{
            try{
                if(ret != null){
                    ret.close();
                }
                if(smt != null){
                    smt.close();
                }
                if(con != null){
                    con.close();
                }
            }catch(Exception e){
                log.warn("BlogDao.getEntry : Fail to clean up connection.",e);
                throw e;
            }
        }

        return entry;
    }
}
