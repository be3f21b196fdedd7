/*
 * Holds one hot-blog record as a serializable bean, with a getter and a plain-assignment setter
 * per field and no logic. Besides its own id, intro, status and dates, it carries blog, entry,
 * writer and count values as independent fields. Nothing keeps them consistent with one another,
 * so callers must set each field they later read.
 */
package prisavia.data;

import java.util.Date;

public class HotBlog extends DataObject {
	/**
	 * hotBlogId and hotblogStatusId differ in capitalisation. JavaBeans property names follow the
	 * getter names exactly, so anything that binds by property name must use hotBlogId and
	 * hotblogStatusId as written.
	 */
	private Integer hotBlogId;
	private Integer blogId;
	private String intro;
	private Integer hotblogStatusId;
	private Date createDate;
	private Date updateDate;
	
	/**
	 * The blog and entry fields describe a single entry. Setting entryId does not update
	 * entryTitle, entryBody, dispDate or the writer fields.
	 */
	private String blogTitle;
	private Integer blogDataDir;
	private Integer entryId;
	private String entryTitle;
	private String entryBody;
	private String entryWriter;
	/**
	 * entryWriterId and memberId are separate fields that are never compared, so they can hold
	 * different values.
	 */
	private Integer entryWriterId;
	private Date dispDate;
	private Integer entryDataDir;
	private Integer entryPictureSize;
	private Integer memberId;
	/**
	 * account appears only in this bean among the data classes shown, so code copying values from
	 * an Entry or Favorite has nothing to fill it from.
	 */
	private String account;
	private String nicName;
	private String categoryName;
	/**
	 * commentNum and trackbackNum are stored counts, not computed. They stay null until set, and
	 * unboxing them then throws NullPointerException.
	 */
	private Integer commentNum;
	private Integer trackbackNum;
	private String imgType;
	private Integer memberStatusId;
	private String groupName;
	
	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Integer getBlogDataDir() {
		return blogDataDir;
	}

	public Integer getBlogId() {
		return blogId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getDispDate() {
		return dispDate;
	}

	public Integer getEntryDataDir() {
		return entryDataDir;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public String getEntryTitle() {
		return entryTitle;
	}

	public String getEntryBody() {
		return entryBody;
	}

	public Integer getEntryPictureSize() {
		return entryPictureSize;
	}

	public String getEntryWriter() {
		return entryWriter;
	}

	public Integer getEntryWriterId() {
		return entryWriterId;
	}

	public Integer getHotBlogId() {
		return hotBlogId;
	}

	public Integer getHotblogStatusId() {
		return hotblogStatusId;
	}

	public String getIntro() {
		return intro;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public String getNicName() {
		return nicName;
	}

	public Integer getTrackbackNum() {
		return trackbackNum;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setBlogDataDir(Integer blogDataDir) {
		this.blogDataDir = blogDataDir;
	}

	public void setBlogId(Integer blogId) {
		this.blogId = blogId;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setDispDate(Date dispDate) {
		this.dispDate = dispDate;
	}

	public void setEntryDataDir(Integer entryDataDir) {
		this.entryDataDir = entryDataDir;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}

	public void setEntryBody(String entryBody) {
		this.entryBody = entryBody;
	}

	public void setEntryPictureSize(Integer entryPictureSize) {
		this.entryPictureSize = entryPictureSize;
	}

	public void setEntryWriter(String entryWriter) {
		this.entryWriter = entryWriter;
	}

	public void setEntryWriterId(Integer entryWriterId) {
		this.entryWriterId = entryWriterId;
	}

	public void setHotBlogId(Integer hotBlogId) {
		this.hotBlogId = hotBlogId;
	}

	public void setHotblogStatusId(Integer hotblogStatusId) {
		this.hotblogStatusId = hotblogStatusId;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public void setTrackbackNum(Integer trackbackNum) {
		this.trackbackNum = trackbackNum;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return Returns the memberStatusId.
	 */
	public Integer getMemberStatusId() {
		return memberStatusId;
	}
	/**
	 * @param memberStatusId The memberStatusId to set.
	 */
	public void setMemberStatusId(Integer memberStatusId) {
		this.memberStatusId = memberStatusId;
	}

	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return groupName;
	}
	/**
	 * @param groupName The groupName to set.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
