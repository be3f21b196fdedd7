package prisavia.data;

import java.util.Date;

/**
 * ブログ所属ユーザー
 */
public class BlogMember extends DataObject {

    /**
     * The same constant value as in BlogGroup.
     */
    private static final long serialVersionUID = 6466800548493482866L;
    private Integer blogmemberId; //ブログ所属ユーザーID
    private Integer memberId; //ユーザーID
    private String account; //アカウント
    /**
     * Display fields such as nicName and account are copied onto this row; nothing here keeps them
     * in step with the member's own record.
     */
    private String nicName; //ニックネーム
    private Integer blogId; //ブログID
    private Boolean entryMailPc; //パソコンエントリーメール
    private Boolean entryMailMb; //携帯エントリーメール
    private Boolean commentMailPc; //パソコンコメントメール
    private Boolean commentMailMb; //携帯コメントメール
    private Boolean entrySummaryMailFlag; //サマリー送信日変更
    private Boolean commentSummaryMailFlag; //サマリー送信日変更
    /**
     * Named groupName here, unlike BlogGroup's group_name, so the two classes expose differently
     * named properties.
     */
    private String groupName; //グループ名
    /**
     * Every field is a wrapper, so an unset flag reads as null, not false.
     */
    private Integer blogmemberStatusId; //ブログーメンバーステータスID
    private Boolean blogRead; //ブログ閲覧権限
    private Boolean entryWrite; //エントリー作成権限
    private Boolean entryWriteAdmit; //エントリー作成承認権限
    private Boolean commentWrite; //コメント作成権限
    private Boolean commentWriteAdmit; //コメント作成承認権限
    private Date registDate; //登録日時
    private Date createDate; //作成日時
    private Date updateDate; //更新日時

    /**
     * Getter for account
     * @return account
     */    
    public String getAccount() {
        return account;
    }

    /**
     * Setter for account
     * @param account account
     */    
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Getter for nicName
     * @return nicName
     */    
    public String getNicName() {
        return nicName;
    }

    /**
     * Setter for nicName
     * @param nicName nicName
     */    
    public void setNicName(String nicName) {
        this.nicName = nicName;
    }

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
     * Getter for blogmemberId
     * @return blogmemberId
     */
    
    public Integer getBlogmemberId() {
        return blogmemberId;
    }

    /**
     * Setter for blogmemberId
     * @param blogmemberId blogmemberId
     */
    
    public void setBlogmemberId(Integer blogmemberId) {
        this.blogmemberId = blogmemberId;
    }

    /**
     * Getter for blogmemberStatusId
     * @return blogmemberStatusId
     */
    
    public Integer getBlogmemberStatusId() {
        return blogmemberStatusId;
    }

    /**
     * Setter for blogmemberStatusId
     * @param blogmemberStatusId blogmemberStatusId
     */
    
    public void setBlogmemberStatusId(Integer blogmemberStatusId) {
        this.blogmemberStatusId = blogmemberStatusId;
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
     * Getter for memberId
     * @return memberId
     */
    
    public Integer getMemberId() {
        return memberId;
    }

    /**
     * Setter for memberId
     * @param memberId memberId
     */
    
    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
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

    /**
     * Getter for groupName
     * @return groupName
     */    
    public String getGroupName() {
        return groupName;
    }

    /**
     * Setter for groupName
     * @param groupName groupName
     */    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
