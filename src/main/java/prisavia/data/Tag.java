package prisavia.data;

import java.util.Date;

/**
 * Bean extending DataObject that holds eight values for a tag, each with a plain getter and
 * setter. Fields are null until set.
 */
public class Tag extends DataObject {
	private Integer blogId;
	private Date createDate;
	/**
	 * entryNum is stored as given; it is not counted from any entries here, so it stays correct
	 * only if the caller sets it.
	 */
	private Integer entryNum;
	private Date registDate;
	private Integer tagId;
	private String tagName;
	/**
	 * tagStatusId is a plain Integer; no set of allowed values is enforced here.
	 */
	private Integer tagStatusId;
	private Date updateDate;

	public Integer getBlogId() {
		return blogId;
	}

	public void setBlogId(Integer blogId) {
		this.blogId = blogId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getEntryNum() {
		return entryNum;
	}

	public void setEntryNum(Integer entryNum) {
		this.entryNum = entryNum;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public Integer getTagId() {
		return tagId;
	}

	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Integer getTagStatusId() {
		return tagStatusId;
	}

	public void setTagStatusId(Integer tagStatusId) {
		this.tagStatusId = tagStatusId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
