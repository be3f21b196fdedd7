/*
 * Holds one event date's values as a serializable bean, with a getter and a plain-assignment
 * setter per field. It has no logic and no defaults, so unset fields read as null.
 */
package prisavia.data;

import java.util.Date;

public class EventDate extends DataObject {
	private Integer eventDateId;
	/**
	 * The title is a String, not a Date, so any date text stored here is neither parsed nor
	 * checked.
	 */
	private String eventDateTitle;
	private Integer eventDateStatusId;
	/**
	 * Both eventId and entryId are stored. The class does not check that they belong together, so
	 * setting one leaves the other unchanged.
	 */
	private Integer eventId;
	private Date createDate;
	private Date updateDate;
	private Integer entryId;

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
	public Integer getEventDateId() {
		return eventDateId;
	}
	public void setEventDateId(Integer eventDateId) {
		this.eventDateId = eventDateId;
	}
	public Integer getEventDateStatusId() {
		return eventDateStatusId;
	}
	public void setEventDateStatusId(Integer eventDateStatusId) {
		this.eventDateStatusId = eventDateStatusId;
	}
	public String getEventDateTitle() {
		return eventDateTitle;
	}
	public void setEventDateTitle(String eventDateTitle) {
		this.eventDateTitle = eventDateTitle;
	}
	public Integer getEventId() {
		return eventId;
	}
	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
