package prisavia.data;

/**
 * Pairs a bloodType key with a count and a maxCount; the bean neither computes nor checks either
 * count.
 */
public class ProfileBloodType extends DataObject {
	private Integer bloodType;
	private Integer count;
	private Integer maxCount;

	public Integer getBloodType() {
		return bloodType;
	}

	public void setBloodType(Integer bloodType) {
		this.bloodType = bloodType;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}
}
