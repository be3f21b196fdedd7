/*
 * Plain bean holding one member's account, contact, profile and counter values, with a getter and
 * setter per field and no other logic. Every field is a wrapper or reference type, so null stands
 * for a value not set, and each setter stores the given reference as it is.
 */
package prisavia.data;

public class Member extends DataObject{

	private Integer memberId;
	private String account;
	private String password;
	/**
	 * Kept as a field separate from password; this class never reads, compares or combines the
	 * two.
	 */
	private String tmpPassword;
	private String pcEmail;
	private String mbEmail;
	private String nicName;
	/**
	 * changePcEmail and changeMbEmail are stored apart from pcEmail and mbEmail, and nothing here
	 * copies one pair into the other.
	 */
	private String changePcEmail;
	private String changeMbEmail;
	/**
	 * sex and bloodType are Integer values whose meaning this class does not define or check.
	 */
	private Integer sex;
	/**
	 * Each PubFlag field is its own Boolean beside the profile value with the same prefix (sex,
	 * pref, birthYear, birthMonth, bloodType) and is set independently of that value.
	 */
	private Boolean sexPubFlag;
	private String pref;
	private Boolean prefPubFlag;
	/**
	 * birthYear is a String while birthMonth is an Integer, so callers must convert the two
	 * differently.
	 */
	private String birthYear;
	private Boolean birthYearPubFlag;
	private String intro;
	private Integer introPictureSize;
	private String exitReason;
	private Integer memberStatusId;
	/**
	 * The three Date fields are mutable objects shared with the caller, since neither getter nor
	 * setter copies them.
	 */
	private java.util.Date createDate;
	private java.util.Date registDate;
	private java.util.Date updateDate;
	/**
	 * blogNum, entryNum and accessNum are only stored here; nothing in this class counts or
	 * increments them.
	 */
	private Integer blogNum;
	private Integer entryNum;
	private Integer accessNum;
	private Boolean blogReaderAcceptFlag;
	private Boolean blogRegistAcceptFlag;
	/**
	 * groupId and groupName are set separately and never checked against each other.
	 */
	private Integer groupId;
	private String groupName;
	private Integer birthMonth;
	private Boolean birthMonthPubFlag;
	private Integer bloodType;
	private Boolean bloodTypePubFlag;
	
	
	public Integer getAccessNum() {
		return accessNum;
	}
	public void setAccessNum(Integer accessNum) {
		this.accessNum = accessNum;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getBirthYear() {
		return birthYear;
	}
	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}
	/**
	 * Boolean properties use get prefixes; for the wrapper type Boolean the JavaBeans convention
	 * expects get rather than is.
	 */
	public Boolean getBirthYearPubFlag() {
		return birthYearPubFlag;
	}
	public void setBirthYearPubFlag(Boolean birthYearPubFlag) {
		this.birthYearPubFlag = birthYearPubFlag;
	}
	public Integer getBlogNum() {
		return blogNum;
	}
	public void setBlogNum(Integer blogNum) {
		this.blogNum = blogNum;
	}
	public String getChangeMbEmail() {
		return changeMbEmail;
	}
	public void setChangeMbEmail(String changeMbEmail) {
		this.changeMbEmail = changeMbEmail;
	}
	public String getChangePcEmail() {
		return changePcEmail;
	}
	public void setChangePcEmail(String changePcEmail) {
		this.changePcEmail = changePcEmail;
	}
	public java.util.Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}
	public Integer getEntryNum() {
		return entryNum;
	}
	public void setEntryNum(Integer entryNum) {
		this.entryNum = entryNum;
	}
	public String getExitReason() {
		return exitReason;
	}
	public void setExitReason(String exitReason) {
		this.exitReason = exitReason;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public Integer getIntroPictureSize() {
		return introPictureSize;
	}
	public void setIntroPictureSize(Integer introPictureSize) {
		this.introPictureSize = introPictureSize;
	}
	public String getMbEmail() {
		return mbEmail;
	}
	public void setMbEmail(String mbEmail) {
		this.mbEmail = mbEmail;
	}
	/**
	 * memberId is an Integer, so a member without an id carries null here and code that unboxes it
	 * would throw.
	 */
	public Integer getMemberId() {
		return memberId;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	public Integer getMemberStatusId() {
		return memberStatusId;
	}
	public void setMemberStatusId(Integer memberStatusId) {
		this.memberStatusId = memberStatusId;
	}
	public String getNicName() {
		return nicName;
	}
	public void setNicName(String nicName) {
		this.nicName = nicName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTmpPassword() {
		return tmpPassword;
	}
	public void setTmpPassword(String tmpPassword) {
		this.tmpPassword = tmpPassword;
	}
	public String getPcEmail() {
		return pcEmail;
	}
	public void setPcEmail(String pcEmail) {
		this.pcEmail = pcEmail;
	}
	public String getPref() {
		return pref;
	}
	public void setPref(String pref) {
		this.pref = pref;
	}
	public Boolean getPrefPubFlag() {
		return prefPubFlag;
	}
	public void setPrefPubFlag(Boolean prefPubFlag) {
		this.prefPubFlag = prefPubFlag;
	}
	public java.util.Date getRegistDate() {
		return registDate;
	}
	public void setRegistDate(java.util.Date registDate) {
		this.registDate = registDate;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public Boolean getSexPubFlag() {
		return sexPubFlag;
	}
	public void setSexPubFlag(Boolean sexPubFlag) {
		this.sexPubFlag = sexPubFlag;
	}
	public java.util.Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}
	public Boolean getBlogReaderAcceptFlag() {
		return blogReaderAcceptFlag;
	}
	public void setBlogReaderAcceptFlag(Boolean blogReaderAcceptFlag) {
		this.blogReaderAcceptFlag = blogReaderAcceptFlag;
	}
	public Boolean getBlogRegistAcceptFlag() {
		return blogRegistAcceptFlag;
	}
	public void setBlogRegistAcceptFlag(Boolean blogRegistAcceptFlag) {
		this.blogRegistAcceptFlag = blogRegistAcceptFlag;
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
	public Integer getBirthMonth() {
		return birthMonth;
	}
	public void setBirthMonth(Integer birthMonth) {
		this.birthMonth = birthMonth;
	}
	public Boolean getBirthMonthPubFlag() {
		return birthMonthPubFlag;
	}
	public void setBirthMonthPubFlag(Boolean birthMonthPubFlag) {
		this.birthMonthPubFlag = birthMonthPubFlag;
	}
	public Integer getBloodType() {
		return bloodType;
	}
	public void setBloodType(Integer bloodType) {
		this.bloodType = bloodType;
	}
	public Boolean getBloodTypePubFlag() {
		return bloodTypePubFlag;
	}
	public void setBloodTypePubFlag(Boolean bloodTypePubFlag) {
		this.bloodTypePubFlag = bloodTypePubFlag;
	}
}
