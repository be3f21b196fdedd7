/*
 * Bean extending DataObject that holds eight values for one link, each with a plain getter and
 * setter. Strings are stored as given, with no URL checking.
 */
package prisavia.data;

import java.util.Date;

public class Link extends DataObject {
	private String linkDetail;
	private Integer linkId;
	private Integer linkStatusId;
	private String linkTitle;
	/**
	 * linkUrl is an unchecked String; any format rule must be applied before setLinkUrl.
	 */
	private String linkUrl;
	private Integer memberId;
	/**
	 * The Date getters return the stored object itself, so changing it changes this bean.
	 */
	private Date registDate;
	private Date updateDate;

	public String getLinkDetail() {
		return linkDetail;
	}

	public void setLinkDetail(String linkDetail) {
		this.linkDetail = linkDetail;
	}

	public Integer getLinkId() {
		return linkId;
	}

	public void setLinkId(Integer linkId) {
		this.linkId = linkId;
	}

	public Integer getLinkStatusId() {
		return linkStatusId;
	}

	public void setLinkStatusId(Integer linkStatusId) {
		this.linkStatusId = linkStatusId;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
