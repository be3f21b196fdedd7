/*
 * Bean extending DataObject that holds six values for a group, each with a plain getter and setter
 * and no validation. Fields start as null.
 */
package prisavia.data;

import java.util.Date;

public class Group extends DataObject {
	private Integer groupId;
	private String groupName;
	private Integer groupStatusId;
	private Integer groupTypeId;
	/**
	 * registDate and updateDate are independent; nothing here updates either one when another
	 * field changes.
	 */
	private Date registDate;
	private Date updateDate;

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getGroupStatusId() {
		return groupStatusId;
	}

	public void setGroupStatusId(Integer groupStatusId) {
		this.groupStatusId = groupStatusId;
	}

	public Integer getGroupTypeId() {
		return groupTypeId;
	}

	public void setGroupTypeId(Integer groupTypeId) {
		this.groupTypeId = groupTypeId;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
