/*
 * Bean extending DataObject that holds seven values pairing an entry with a tag, each with a plain
 * getter and setter. Fields are null until set.
 */
package prisavia.data;

import java.util.Date;

public class Entrytag extends DataObject {
	private Date createDate;
	private Integer entryId;
	private Integer entrytagId;
	private Integer entrytagStatusId;
	/**
	 * tagId and tagName are set separately, and nothing here keeps the name in step with the id.
	 */
	private Integer tagId;
	private String tagName;
	private Date updateDate;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public Integer getEntrytagId() {
		return entrytagId;
	}

	public void setEntrytagId(Integer entrytagId) {
		this.entrytagId = entrytagId;
	}

	public Integer getEntrytagStatusId() {
		return entrytagStatusId;
	}

	public void setEntrytagStatusId(Integer entrytagStatusId) {
		this.entrytagStatusId = entrytagStatusId;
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

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
