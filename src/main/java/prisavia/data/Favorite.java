/*
 * Holds one favorite's values as a serializable bean, with a getter and a plain-assignment setter
 * per field and no logic. Alongside its own ids, status and mail flags, it carries a summary of a
 * latest entry and its writer, plus category fields. These are all stored independently, so
 * setting blogId or latestEntryId never refreshes the related title, body, writer or count fields.
 */
package prisavia.data;

import java.util.Date;

public class Favorite extends DataObject {
	private Integer favoriteId;
	private Integer blogId;
	private Integer memberId;
	private Integer dataDir;
	/**
	 * Four separate nullable flags, each set on its own. Nothing makes them consistent, and
	 * unboxing one that was never set throws NullPointerException.
	 */
	private Boolean entryMailPc;
	private Boolean entryMailMb;
	private Boolean commentMailPc;
	private Boolean commentMailMb;
	/**
	 * java.util.Date written out in full is the same type as the imported Date used for
	 * latestDispDate; only the spelling differs. Both are mutable and shared by reference.
	 */
	private java.util.Date createDate;
	private java.util.Date updateDate;
	private Integer favoriteStatusId;
	private String groupName;
	private String nicName;
	
	/**
	 * The latest-entry fields are filled one by one. A caller that sets latestEntryId must also
	 * set the matching title, body, picture size, data dir and image type, or they keep stale
	 * values.
	 */
	private String title;
	private String detail;
	private Integer latestEntryId;
	private String latestEntryTitle;
    private String latestEntryBody;
    private Integer latestEntryPictureSize;
    private Integer latestEntryDataDir;
    private String latestImgType;
	/**
	 * entryNum is a stored count, not derived from any list or id held here.
	 */
	private Integer entryNum;
	/**
	 * These two summary flags are separate from the four per-device mail flags, and the class ties
	 * neither group to the other.
	 */
	private Boolean entrySummaryMailFlag;
	private Boolean commentSummaryMailFlag;

	private String latestEntryWriterGroupName;
	private Integer latestEntryWriterId;
	private String latestEntryWriter;
	private String categoryName;
	private Integer categoryId;
	/**
	 * latestDispDate is held apart from createDate and updateDate, and no ordering between the
	 * three is enforced.
	 */
	private Date latestDispDate;
	
	public Integer getDataDir() {
		return dataDir;
	}

	public Integer getEntryNum() {
		return entryNum;
	}

	public void setDataDir(Integer dataDir) {
		this.dataDir = dataDir;
	}

	public void setEntryNum(Integer entryNum) {
		this.entryNum = entryNum;
	}

	public Integer getLatestEntryDataDir() {
		return latestEntryDataDir;
	}

	public Integer getLatestEntryPictureSize() {
		return latestEntryPictureSize;
	}

	public void setLatestEntryDataDir(Integer latestEntryDataDir) {
		this.latestEntryDataDir = latestEntryDataDir;
	}

	public void setLatestEntryPictureSize(Integer latestEntryPictureSize) {
		this.latestEntryPictureSize = latestEntryPictureSize;
	}

	public Integer getBlogId() {
		return blogId;
	}

	public Boolean getCommentMailMb() {
		return commentMailMb;
	}

	public Boolean getCommentMailPc() {
		return commentMailPc;
	}

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public Boolean getEntryMailMb() {
		return entryMailMb;
	}

	public Boolean getEntryMailPc() {
		return entryMailPc;
	}

	public Integer getFavoriteId() {
		return favoriteId;
	}

	public Integer getFavoriteStatusId() {
		return favoriteStatusId;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public String getNicName() {
		return nicName;
	}

	public java.util.Date getUpdateDate() {
		return updateDate;
	}

	public void setBlogId(Integer blogId) {
		this.blogId = blogId;
	}

	public void setCommentMailMb(Boolean commentMailMb) {
		this.commentMailMb = commentMailMb;
	}

	public void setCommentMailPc(Boolean commentMailPc) {
		this.commentMailPc = commentMailPc;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public void setEntryMailMb(Boolean entryMailMb) {
		this.entryMailMb = entryMailMb;
	}

	public void setEntryMailPc(Boolean entryMailPc) {
		this.entryMailPc = entryMailPc;
	}

	public void setFavoriteId(Integer favoriteId) {
		this.favoriteId = favoriteId;
	}

	public void setFavoriteStatusId(Integer favoriteStatusId) {
		this.favoriteStatusId = favoriteStatusId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getLatestEntryId() {
		return latestEntryId;
	}

	public String getLatestEntryTitle() {
		return latestEntryTitle;
	}

	public void setLatestEntryId(Integer latestEntryId) {
		this.latestEntryId = latestEntryId;
	}

	public void setLatestEntryTitle(String latestEntryTitle) {
		this.latestEntryTitle = latestEntryTitle;
	}

	public Integer getLatestEntryWriterId() {
		return latestEntryWriterId;
	}
	
	public void setLatestEntryWriterId(Integer latestEntryWriterId) {
		this.latestEntryWriterId = latestEntryWriterId;
	}

	public String getLatestEntryWriter() {
		return latestEntryWriter;
	}

	public void setLatestEntryWriter(String latestEntryWriter) {
		this.latestEntryWriter = latestEntryWriter;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Date getLatestDispDate() {
		return latestDispDate;
	}

	public void setLatestDispDate(Date latestDispDate) {
		this.latestDispDate = latestDispDate;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLatestEntryBody() {
		return latestEntryBody;
	}

	public void setLatestEntryBody(String latestEntryBody) {
		this.latestEntryBody = latestEntryBody;
	}

	public String getLatestImgType() {
		return latestImgType;
	}

	public void setLatestImgType(String latestImgType) {
		this.latestImgType = latestImgType;
	}

	/**
	 * @return Returns the commentSummaryMailFlag.
	 */
	public Boolean getCommentSummaryMailFlag() {
		return commentSummaryMailFlag;
	}
	/**
	 * @param commentMailSummaryFlag The commentSummaryMailFlag to set.
	 */
	public void setCommentSummaryMailFlag(Boolean commentMailSummaryFlag) {
		this.commentSummaryMailFlag = commentMailSummaryFlag;
	}

	/**
	 * @return Returns the entrySummaryMailFlag.
	 */
	public Boolean getEntrySummaryMailFlag() {
		return entrySummaryMailFlag;
	}
	/**
	 * @param entryMailSummaryFlag The entrySummaryMailFlag to set.
	 */
	public void setEntrySummaryMailFlag(Boolean entryMailSummaryFlag) {
		this.entrySummaryMailFlag = entryMailSummaryFlag;
	}

	/**
	 * @return Returns the latestEntryWriterGroupName.
	 */
	public String getLatestEntryWriterGroupName() {
		return latestEntryWriterGroupName;
	}
	/**
	 * @param latestEntryWriterGroupName The latestEntryWriterGroupName to set.
	 */
	public void setLatestEntryWriterGroupName(String latestEntryWriterGroupName) {
		this.latestEntryWriterGroupName = latestEntryWriterGroupName;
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
