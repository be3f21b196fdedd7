/*
 * Bean extending DataObject that gathers a comment together with the ids and display names of its
 * blog, entry, group and member, each with a plain getter and setter. All values are set
 * separately and nothing here checks that they belong together.
 */
package prisavia.data;

import java.util.Date;

public class MyComment extends DataObject {
	private Integer blogId;
	/**
	 * The only primitive field: it defaults to false rather than null and is read through
	 * isBlogRead, while every other field here starts as null.
	 */
	private boolean blogRead;
	private String blogTitle;
	private String comment;
	/**
	 * commentId, entryId, blogId and memberId are independent ids; the bean does not look any of
	 * them up or keep them consistent with the title and name strings.
	 */
	private Integer commentId;
	private Integer entryId;
	private String entryTitle;
	private String groupName;
	private Integer memberId;
	private String memberName;
	private Integer memberStatusId;
	private Date registDate;

	public Integer getBlogId() {
		return blogId;
	}

	public void setBlogId(Integer blogId) {
		this.blogId = blogId;
	}

	public boolean isBlogRead() {
		return blogRead;
	}

	public void setBlogRead(boolean blogRead) {
		this.blogRead = blogRead;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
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

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public String getEntryTitle() {
		return entryTitle;
	}

	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public Integer getMemberStatusId() {
		return memberStatusId;
	}

	public void setMemberStatusId(Integer memberStatusId) {
		this.memberStatusId = memberStatusId;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}
}
