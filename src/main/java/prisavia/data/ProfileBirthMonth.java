package prisavia.data;

/**
 * Pairs a birthMonth key with a count and a maxCount; nothing here relates the two counts or
 * checks that count does not exceed maxCount.
 */
public class ProfileBirthMonth extends DataObject {
	private Integer birthMonth;
	private Integer count;
	private Integer maxCount;

	public Integer getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(Integer birthMonth) {
		this.birthMonth = birthMonth;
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
