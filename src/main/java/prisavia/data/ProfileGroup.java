package prisavia.data;

/**
 * Pairs a group, by id and name, with a count and a maxCount. The id and name are set separately
 * and nothing here keeps them consistent or checks the counts.
 */
public class ProfileGroup extends DataObject {
	private Integer count;
	private Integer groupId;
	private String groupName;
	private Integer maxCount;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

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

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}
}
