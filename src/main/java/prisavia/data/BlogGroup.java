package prisavia.data;

import java.util.Date;

/**
 * 所属グループ
 */
public class BlogGroup extends DataObject {
    /**
     * This value is the same as the one in BlogMember; each class still has its own constant.
     */
    private static final long serialVersionUID = 6466800548493482866L;

    private Integer bloggroupId; //ブロググループID
    private Integer groupId; //グループID
    /**
     * The underscore name carries through to getGroup_name and setGroup_name, so any code that
     * finds properties by name must use group_name.
     */
    private String group_name; //所属グループ名
    private Integer blogId; //ブログID
    private Boolean entryMailPc; //パソコンエントリーメール
    private Boolean entryMailMb; //携帯エントリーメール
    private Boolean commentMailPc; //パソコンコメントメール
    private Boolean commentMailMb; //携帯コメントメール
    private Boolean entrySummaryMailFlag; //サマリー送信日変更
    /**
     * Both summary flags have the same field comment; entry and comment summary settings are still
     * stored separately.
     */
    private Boolean commentSummaryMailFlag; //サマリー送信日変更
    /**
     * Wrapper types throughout: null means "not set", and unboxing an unset value throws
     * NullPointerException.
     */
    private Integer blogGroupStatusId; //ブロググループステータスID
    private Boolean blogRead; //ブログ閲覧権限
    private Boolean entryWrite; //エントリー作成権限
    private Boolean entryWriteAdmit; //エントリー作成承認権限
    private Boolean commentWrite; //コメント作成権限
    private Boolean commentWriteAdmit; //コメント作成承認権限
    private Date registDate; //登録日時
    private Date createDate; //作成日時
    private Date updateDate; //更新日時
    /**
     * Member count carried on the group row; nothing here keeps it in step with the actual
     * members.
     */
    private Integer memberNum; // ユーザー件数	
    
    /**
     * Getter for blogId
     * @return blogId
     */
    public Integer getBlogId() {
        return blogId;
    }

    /**
     * Setter for blogId
     * @param blogId blogId
     */
    public void setBlogId(Integer blogId) {
        this.blogId = blogId;
    }

    /**
     * Getter for commentMailMb
     * @return commentMailMb
     */
    public Boolean getCommentMailMb() {
        return commentMailMb;
    }

    /**
     * Setter for commentMailMb
     * @param commentMailMb commentMailMb
     */
    public void setCommentMailMb(Boolean commentMailMb) {
        this.commentMailMb = commentMailMb;
    }

    /**
     * Getter for commentMailPc
     * @return commentMailPc
     */
    public Boolean getCommentMailPc() {
        return commentMailPc;
    }

    /**
     * Setter for commentMailPc
     * @param commentMailPc commentMailPc
     */
    public void setCommentMailPc(Boolean commentMailPc) {
        this.commentMailPc = commentMailPc;
    }

    /**
     * Getter for createDate
     * @return createDate
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Setter for createDate
     * @param createDate createDate
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Getter for entryMailMb
     * @return entryMailMb
     */
    public Boolean getEntryMailMb() {
        return entryMailMb;
    }

    /**
     * Setter for entryMailMb
     * @param entryMailMb entryMailMb
     */
    public void setEntryMailMb(Boolean entryMailMb) {
        this.entryMailMb = entryMailMb;
    }

    /**
     * Getter for entryMailPc
     * @return entryMailPc
     */
    public Boolean getEntryMailPc() {
        return entryMailPc;
    }

    /**
     * Setter for entryMailPc
     * @param entryMailPc entryMailPc
     */
    public void setEntryMailPc(Boolean entryMailPc) {
        this.entryMailPc = entryMailPc;
    }

    /**
     * Getter for registDate
     * @return registDate
     */
    public Date getRegistDate() {
        return registDate;
    }

    /**
     * Setter for registDate
     * @param registDate registDate
     */
    public void setRegistDate(Date registDate) {
        this.registDate = registDate;
    }

    /**
     * Getter for updateDate
     * @return updateDate
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Setter for updateDate
     * @param updateDate updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Getter for blogRead
     * @return blogRead
     */
    public Boolean getBlogRead() {
        return blogRead;
    }

    /**
     * Setter for blogRead
     * @param blogRead blogRead
     */
    public void setBlogRead(Boolean blogRead) {
        this.blogRead = blogRead;
    }

    /**
     * Getter for commentWrite
     * @return commentWrite
     */
    public Boolean getCommentWrite() {
        return commentWrite;
    }

    /**
     * Setter for commentWrite
     * @param commentWrite commentWrite
     */
    public void setCommentWrite(Boolean commentWrite) {
        this.commentWrite = commentWrite;
    }

    /**
     * Getter for commentWriteAdmit
     * @return commentWriteAdmit
     */
    public Boolean getCommentWriteAdmit() {
        return commentWriteAdmit;
    }

    /**
     * Setter for commentWriteAdmit
     * @param commentWriteAdmit commentWriteAdmit
     */
    public void setCommentWriteAdmit(Boolean commentWriteAdmit) {
        this.commentWriteAdmit = commentWriteAdmit;
    }

    /**
     * Getter for entryWrite
     * @return entryWrite
     */
    public Boolean getEntryWrite() {
        return entryWrite;
    }

    /**
     * Setter for entryWrite
     * @param entryWrite entryWrite
     */
    public void setEntryWrite(Boolean entryWrite) {
        this.entryWrite = entryWrite;
    }

    /**
     * Getter for entryWriteAdmit
     * @return entryWriteAdmit
     */
    public Boolean getEntryWriteAdmit() {
        return entryWriteAdmit;
    }

    /**
     * Setter for entryWriteAdmit
     * @param entryWriteAdmit entryWriteAdmit
     */
    public void setEntryWriteAdmit(Boolean entryWriteAdmit) {
        this.entryWriteAdmit = entryWriteAdmit;
    }

    /**
     * Getter for commentSummaryMailFlag
     * @return commentSummaryMailFlag
     */
    public Boolean getCommentSummaryMailFlag() {
        return commentSummaryMailFlag;
    }

    /**
     * Setter for commentSummaryMailFlag
     * @param commentSummaryMailFlag commentSummaryMailFlag
     */
    public void setCommentSummaryMailFlag(
    Boolean commentSummaryMailFlag) {
        this.commentSummaryMailFlag = commentSummaryMailFlag;
    }

    /**
     * Getter for entrySummaryMailFlag
     * @return entrySummaryMailFlag
     */
    public Boolean getEntrySummaryMailFlag() {
        return entrySummaryMailFlag;
    }

    /**
     * Setter for entrySummaryMailFlag
     * @param entrySummaryMailFlag entrySummaryMailFlag
     */
    public void setEntrySummaryMailFlag(Boolean entrySummaryMailFlag) {
        this.entrySummaryMailFlag = entrySummaryMailFlag;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Getter for bloggroupId
     * @return bloggroupId
     */
    
    public Integer getBloggroupId() {
        return bloggroupId;
    }

    /**
     * Setter for bloggroupId
     * @param bloggroupId bloggroupId
     */
    
    public void setBloggroupId(Integer bloggroupId) {
        this.bloggroupId = bloggroupId;
    }

    /**
     * Getter for group_name
     * @return group_name
     */    
    public String getGroup_name() {
        return group_name;
    }

    /**
     * Setter for group_name
     * @param group_name group_name
     */

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * Getter for groupId
     * @return groupId
     */
    
    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Setter for groupId
     * @param groupId groupId
     */
    
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * Getter for blogGroupStatusId
     * @return blogGroupStatusId
     */
    
    public Integer getBlogGroupStatusId() {
        return blogGroupStatusId;
    }

    /**
     * Setter for blogGroupStatusId
     * @param blogGroupStatusId blogGroupStatusId
     */
    
    public void setBlogGroupStatusId(Integer blogGroupStatusId) {
        this.blogGroupStatusId = blogGroupStatusId;
    }

    /**
     * Getter for memberNum
     * @return memberNum
     */
    
    public Integer getMemberNum() {
        return memberNum;
    }

    /**
     * Setter for memberNum
     * @param memberNum memberNum
     */
    
    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
    }
}
