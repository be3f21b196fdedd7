/*
 * Holds one comment's values as a serializable bean. Each private field has a public getter that
 * returns it and a setter that assigns it, with no checks, defaults or derived values. Every field
 * therefore stays null until a caller sets it, and the entry, writer and blog fields are kept
 * apart from entryId, memberId and blogId.
 */
package prisavia.data;

import java.util.List;

public class Comment extends DataObject {
	/**
	 * Numeric, date and flag fields use wrapper types, so null stays distinct from 0 or false.
	 * Unboxing a null Integer or Boolean into an int or boolean throws NullPointerException.
	 */
	private Integer commentId;
	private Integer entryId;
	private Integer memberId;
	private String writerName;
	private String comment;
	private Integer dispNum;
	private Integer commentStatusId;
	private Integer resCommentId;
	/**
	 * The three dates are mutable java.util.Date objects, stored and returned by reference, so
	 * changing a Date obtained from a getter also changes this object's field.
	 */
	private java.util.Date createDate;
	private java.util.Date registDate;
	private java.util.Date updateDate;
	private String entryTitle;
	private Integer memberStatusId;
	private String groupName;
	private Integer blogId;
	private Boolean blogRead;
	private Boolean appendingFlag;
	/**
	 * Raw List with no element type, so readers must cast each element. Because the class is
	 * Serializable, every element must also be serializable for the object to be written out.
	 */
	private List fileList;
	
	public String getEntryTitle() {
		return entryTitle;
	}
	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Integer getCommentId() {
		return commentId;
	}
	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}
	public Integer getDispNum() {
		return dispNum;
	}
	public void setDispNum(Integer dispNum) {
		this.dispNum = dispNum;
	}
	public Integer getCommentStatusId() {
		return commentStatusId;
	}
	public void setCommentStatusId(Integer commentStatusId) {
		this.commentStatusId = commentStatusId;
	}
	public java.util.Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}
	public Integer getEntryId() {
		return entryId;
	}
	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}
	public java.util.Date getRegistDate() {
		return registDate;
	}
	public void setRegistDate(java.util.Date registDate) {
		this.registDate = registDate;
	}
	public Integer getResCommentId() {
		return resCommentId;
	}
	public void setResCommentId(Integer resCommentId) {
		this.resCommentId = resCommentId;
	}
	public java.util.Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}
	public Integer getMemberId() {
		return memberId;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	public String getWriterName() {
		return writerName;
	}
	public void setWriterName(String writerName) {
		this.writerName = writerName;
	}
	public Integer getMemberStatusId() {
		return memberStatusId;
	}
	public void setMemberStatusId(Integer memberStatusId) {
		this.memberStatusId = memberStatusId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public Integer getBlogId() {
		return blogId;
	}
	public void setBlogId(Integer blogId) {
		this.blogId = blogId;
	}
	public Boolean getBlogRead() {
		return blogRead;
	}
	public void setBlogRead(Boolean blogRead) {
		this.blogRead = blogRead;
	}
	public Boolean getAppendingFlag() {
		return appendingFlag;
	}
	public void setAppendingFlag(Boolean appendingFlag) {
		this.appendingFlag = appendingFlag;
	}
	public List getFileList() {
		return fileList;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes made through that
	 * reference show up in this object.
	 */
	public void setFileList(List fileList) {
		this.fileList = fileList;
	}
}
