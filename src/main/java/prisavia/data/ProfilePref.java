package prisavia.data;

/**
 * Pairs a pref string key with a count and a maxCount; all three are set and read independently.
 */
public class ProfilePref extends DataObject {
	private Integer count;
	private Integer maxCount;
	private String pref;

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

	public String getPref() {
		return pref;
	}

	public void setPref(String pref) {
		this.pref = pref;
	}
}
