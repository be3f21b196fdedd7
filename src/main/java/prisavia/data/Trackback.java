/*
 * Bean extending DataObject that holds eleven values for one trackback, each with a plain getter
 * and setter. Strings are stored as received, with no length limit, escaping or URL check here.
 */
package prisavia.data;

import java.util.Date;

public class Trackback extends DataObject {
	private String blogName;
	private Date createDate;
	private Integer entryId;
	private String excerpt;
	/**
	 * fromEntryStatusId and trackbackStatusId are separate fields; setting one never changes the
	 * other.
	 */
	private Integer fromEntryStatusId;
	private Date registDate;
	private String title;
	private Integer trackbackId;
	private Integer trackbackStatusId;
	private Date updateDate;
	/**
	 * url is a plain String; it is not parsed or checked here.
	 */
	private String url;

	public String getBlogName() {
		return blogName;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public Integer getFromEntryStatusId() {
		return fromEntryStatusId;
	}

	public void setFromEntryStatusId(Integer fromEntryStatusId) {
		this.fromEntryStatusId = fromEntryStatusId;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getTrackbackId() {
		return trackbackId;
	}

	public void setTrackbackId(Integer trackbackId) {
		this.trackbackId = trackbackId;
	}

	public Integer getTrackbackStatusId() {
		return trackbackStatusId;
	}

	public void setTrackbackStatusId(Integer trackbackStatusId) {
		this.trackbackStatusId = trackbackStatusId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
