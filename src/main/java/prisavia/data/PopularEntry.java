/*
 * Flat bean joining one entry's fields with its blog, author member and counts, such as title,
 * body, display date, nickname, group name, access count and rating, with only getters and
 * setters. All fields are wrapper or reference types, so any of them may be null until set.
 */
package prisavia.data;

public class PopularEntry extends DataObject {
  /**
   * entryId, blogId and memberId are separate Integers with no check that they belong together.
   */
  private Integer entryId;
  private Integer blogId;
  private String entryTitle;
  private String entryBody;
  private String blogTitle;
  /**
   * dispDate is a mutable Date shared with the caller, since neither accessor copies it.
   */
  private java.util.Date dispDate;
  private String nicName;
  private Integer memberId;
  /**
   * accessNum and ratingNum are plain stored values; nothing in this class computes, compares or
   * increments them.
   */
  private Integer accessNum;
  private Integer memberStatusId;
  private String groupName;
  private Integer ratingNum;
  
  
  public Integer getAccessNum() {
    return accessNum;
  }
  public void setAccessNum(Integer accessNum) {
    this.accessNum = accessNum;
  }
  public Integer getBlogId() {
    return blogId;
  }
  public void setBlogId(Integer blogId) {
    this.blogId = blogId;
  }
  public Integer getEntryId() {
    return entryId;
  }
  public void setEntryId(Integer entryId) {
    this.entryId = entryId;
  }
  public String getEntryTitle() {
    return entryTitle;
  }
  public void setEntryTitle(String entryTitle) {
    this.entryTitle = entryTitle;
  }
  public java.util.Date getDispDate() {
    return dispDate;
  }
  public void setDispDate(java.util.Date dispDate) {
    this.dispDate = dispDate;
  }
  public String getBlogTitle() {
    return blogTitle;
  }
  public void setBlogTitle(String blogTitle) {
    this.blogTitle = blogTitle;
  }
  public String getNicName() {
    return nicName;
  }
  public void setNicName(String nicName) {
    this.nicName = nicName;
  }
  public String getEntryBody() {
    return entryBody;
  }
  public void setEntryBody(String entryBody) {
    this.entryBody = entryBody;
  }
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
  public String getGroupName() {
    return groupName;
  }
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  public Integer getRatingNum() {
    return ratingNum;
  }
  public void setRatingNum(Integer ratingNum) {
    this.ratingNum = ratingNum;
  }
}
