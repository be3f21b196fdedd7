package prisavia.data;

/**
 * Pairs an integer sex key with a count and a maxCount; no computation happens here.
 */
public class ProfileSex extends DataObject {
	private Integer count;
	private Integer maxCount;
	private Integer sex;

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

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}
}
