/*
 * Holds one entry's values as a serializable bean, with one getter and one plain-assignment setter
 * per field and no logic of its own. Besides the entry's own fields, it carries values named after
 * its blog, its writer, its tags, its files and its event data. Nothing links these fields:
 * setting one never updates another, and the counts are stored as given rather than computed from
 * the lists.
 */
package prisavia.data;

import java.util.Date;
import java.util.List;

public class Entry extends DataObject {
	/**
	 * Every field is a wrapper type and starts as null. Callers that unbox, for example writing
	 * int n = getCommentNum(), get a NullPointerException when the value was never set.
	 */
	private Integer entryId;
	private Integer blogId;
	private String entryTitle;
	private String entryBody;
	private Integer dataDir;
	private Integer picturePositionId;
	private Integer pictureSize;
	private Boolean appendingFlag;
	private Boolean commentAcceptFlag;
	private Boolean trackbackAcceptFlag;
	private Boolean publicFlag;
	private Integer recType;
	private Integer commentSeq;
	/**
	 * dispDate, createDate and updateDate are independent and unchecked, so nothing here keeps
	 * updateDate at or after createDate. Each is a mutable Date shared by reference with whoever
	 * set or read it.
	 */
	private Date dispDate;
	private Integer entryStatusId;
	private Date createDate;
	private Date updateDate;
	/**
	 * commentNum, trackbackNum, accessNum and ratingNum are plain stored values. Nothing keeps
	 * commentNum in step with commentSeq or with any list's size.
	 */
	private Integer commentNum;
	private Integer trackbackNum;
	/**
	 * blogTitle, blogDataDir, nicName and imgType are held beside blogId and memberId, but
	 * changing either id leaves these values as they were.
	 */
	private String  blogTitle;
	private Integer blogDataDir;
	private String nicName;
	private Integer memberId;
	private String imgType;
	/**
	 * Despite the plural name, this is a single String and not a list of Comment objects.
	 */
	private String comments;
	/**
	 * Raw Lists with no element type, so readers must cast what they take out. Since Entry is
	 * Serializable, their elements must be serializable too for the object to be written out.
	 */
	private List  entrytagList;
	private List  fileList;
	private Integer accessNum;
	private Integer memberStatusId;
	private String groupName;
	private Boolean blogRead;
	private Integer ratingNum;
    /**
     * Boolean flags can be null. A test such as if (entry.getEntryPlainEditFlag()) unboxes the
     * value and throws NullPointerException when the flag was never set.
     */
    private Boolean entryPlainEditFlag;
    private Boolean entryEventEditFlag;
    private List eventMemberList;
    private List eventDateList;
    /**
     * The three event lists are set separately. The class never checks that they have matching
     * sizes or orders, so any pairing between them is up to the code that fills them.
     */
    private List eventMemberStatusMapList;
	
	public Boolean getAppendingFlag() {
		return appendingFlag;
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

	public Boolean getCommentAcceptFlag() {
		return commentAcceptFlag;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Integer getDataDir() {
		return dataDir;
	}

	public Date getDispDate() {
		return dispDate;
	}

	public String getEntryBody() {
		return entryBody;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public Integer getEntryStatusId() {
		return entryStatusId;
	}

	public String getEntryTitle() {
		return entryTitle;
	}

	public String getNicName() {
		return nicName;
	}

	public Integer getPicturePositionId() {
		return picturePositionId;
	}

	public Integer getPictureSize() {
		return pictureSize;
	}

	public Boolean getPublicFlag() {
		return publicFlag;
	}

	public Integer getRecType() {
		return recType;
	}

	public Integer getCommentSeq() {
		return commentSeq;
	}
	
	public Boolean getTrackbackAcceptFlag() {
		return trackbackAcceptFlag;
	}

	public Integer getTrackbackNum() {
		return trackbackNum;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setAppendingFlag(Boolean appendingFlag) {
		this.appendingFlag = appendingFlag;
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

	public void setCommentAcceptFlag(Boolean commentAcceptFlag) {
		this.commentAcceptFlag = commentAcceptFlag;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setDataDir(Integer dataDir) {
		this.dataDir = dataDir;
	}

	public void setDispDate(Date dispDate) {
		this.dispDate = dispDate;
	}

	public void setEntryBody(String entryBody) {
		this.entryBody = entryBody;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public void setEntryStatusId(Integer entryStatusId) {
		this.entryStatusId = entryStatusId;
	}

	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public void setPicturePositionId(Integer picturePositionId) {
		this.picturePositionId = picturePositionId;
	}

	public void setPictureSize(Integer pictureSize) {
		this.pictureSize = pictureSize;
	}

	public void setPublicFlag(Boolean publicFlag) {
		this.publicFlag = publicFlag;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public void setCommentSeq(Integer commentSeq) {
		this.commentSeq = commentSeq;
	}

	public void setTrackbackAcceptFlag(Boolean trackbackAcceptFlag) {
		this.trackbackAcceptFlag = trackbackAcceptFlag;
	}

	public void setTrackbackNum(Integer trackbackNum) {
		this.trackbackNum = trackbackNum;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List getEntrytagList() {
		return entrytagList;
	}

	/**
	 * Stores the caller's list reference itself, so later edits made through that reference appear
	 * here as well.
	 */
	public void setEntrytagList(List entrytagList) {
		this.entrytagList = entrytagList;
	}

	public List getFileList() {
		return fileList;
	}

	public void setFileList(List fileList) {
		this.fileList = fileList;
	}

	public Integer getAccessNum() {
		return accessNum;
	}

	public void setAccessNum(Integer accessNum) {
		this.accessNum = accessNum;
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

	/**
	 * @return Returns the blogRead.
	 */
	public Boolean getBlogRead() {
		return blogRead;
	}
	/**
	 * @param blogRead The blogRead to set.
	 */
	public void setBlogRead(Boolean blogRead) {
		this.blogRead = blogRead;
	}

	/**
	 * @return Returns the ratingNum.
	 */
	public Integer getRatingNum() {
		return ratingNum;
	}
	/**
	 * @param ratingNum The ratingNum to set.
	 */
	public void setRatingNum(Integer ratingNum) {
		this.ratingNum = ratingNum;
	}

	/**
	 * @return Returns the entryPlainEditFlag.
	 */
	public Boolean getEntryPlainEditFlag() {
		return entryPlainEditFlag;
	}
	/**
	 * @param entryPlainEditFlag The entryPlainEditFlag to set.
	 */
	public void setEntryPlainEditFlag(Boolean entryPlainEditFlag) {
		this.entryPlainEditFlag = entryPlainEditFlag;
	}

	/**
	 * @return Returns the entryEventEditFlag.
	 */
	public Boolean getEntryEventEditFlag() {
		return entryEventEditFlag;
	}
	/**
	 * @param entryEventEditFlag The entryEventEditFlag to set.
	 */
	public void setEntryEventEditFlag(Boolean entryEventEditFlag) {
		this.entryEventEditFlag = entryEventEditFlag;
	}

    /**
     * @return Returns the eventDateList.
     */
    public List getEventDateList() {
        return eventDateList;
    }
    /**
     * @param eventDateList The eventDateList to set.
     */
    public void setEventDateList(List eventDateList) {
        this.eventDateList = eventDateList;
    }

    /**
     * @return Returns the eventMemberList.
     */
    public List getEventMemberList() {
        return eventMemberList;
    }
    /**
     * @param eventMemberList The eventMemberList to set.
     */
    public void setEventMemberList(List eventMemberList) {
        this.eventMemberList = eventMemberList;
    }

    /**
     * @return Returns the eventMemberStatusMapList.
     */
    public List getEventMemberStatusMapList() {
        return eventMemberStatusMapList;
    }
    /**
     * @param eventMemberStatusMapList The eventMemberStatusMapList to set.
     */
    public void setEventMemberStatusMapList(List eventMemberStatusMapList) {
        this.eventMemberStatusMapList = eventMemberStatusMapList;
    }
}
