package prisavia.data;

import java.util.Date;

/**
 * ブログ読者
 */
public class BlogReader extends DataObject {
    /**
     * Readers hold blog and entry titles beside their IDs; nothing here checks that a title
     * matches its ID.
     */
    private Integer blogReaderId; //ブログ読者ID
    private Integer blogId; //ブログID
    private String blogTitle; //ブログタイトル
    /**
     * entryId may be left null when a reading is not tied to one entry; callers should check for
     * null before unboxing.
     */
    private Integer entryId; //エントリーID
    private String entryTitle; //エントリータイトル
    private Integer memberId; //ユーザーID
    private String nicName; //ニックネーム
    private String comment; //コメント
    /**
     * A mutable Date stored by reference; changing the passed object later changes this value.
     */
    private Date readingDate; //閲覧日
    private Integer memberStatusId; //ユーザーステータスID
    private String groupName; //グループ名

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
     * Getter for blogReaderId
     * @return blogReaderId
     */
    public Integer getBlogReaderId() {
        return blogReaderId;
    }

    /**
     * Setter for blogReaderId
     * @param blogReaderId blogReaderId
     */
    public void setBlogReaderId(Integer blogReaderId) {
        this.blogReaderId = blogReaderId;
    }

    /**
     * Getter for entryId
     * @return entryId
     */
    public Integer getEntryId() {
        return entryId;
    }

    /**
     * Setter for entryId
     * @param entryId entryId
     */
    public void setEntryId(Integer entryId) {
        this.entryId = entryId;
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
     * Getter for readingDate
     * @return readingDate
     */
    public Date getReadingDate() {
        return readingDate;
    }

    /**
     * Setter for readingDate
     * @param readingDate readingDate
     */
    public void setReadingDate(Date readingDate) {
        this.readingDate = readingDate;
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
     * Getter for blogTitle
     * @return blogTitle
     */
    public String getBlogTitle() {
        return blogTitle;
    }

    /**
     * Setter for blogTitle
     * @param blogTitle blogTitle
     */
    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    /**
     * Getter for comment
     * @return comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Setter for comment
     * @param comment comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Getter for entryTitle
     * @return entryTitle
     */
    public String getEntryTitle() {
        return entryTitle;
    }

    /**
     * Setter for entryTitle
     * @param entryTitle entryTitle
     */
    public void setEntryTitle(String entryTitle) {
        this.entryTitle = entryTitle;
    }
    /**
     * Getter for memberStatusId
     * @return memberStatusId
     */
    
    public Integer getMemberStatusId() {
        return memberStatusId;
    }

    /**
     * Setter for memberStatusId
     * @param memberStatusId memberStatusId
     */
    
    public void setMemberStatusId(Integer memberStatusId) {
        this.memberStatusId = memberStatusId;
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
