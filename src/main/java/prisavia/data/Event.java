/*
 * Holds one event's values as a serializable bean, with a getter and a plain-assignment setter for
 * each field. It does no validation or conversion, and every field is null until set.
 */
package prisavia.data;

import java.util.Date;

public class Event extends DataObject {
	private Integer eventId;
	private String eventTitle;
	/**
	 * The schedule is kept as a free String rather than a Date, so the class does no parsing or
	 * format checks.
	 */
	private String eventSchedule;
	private String eventBody;
	private Integer eventStatusId;
	private Date createDate;
	private Date updateDate;
	/**
	 * entryId is stored as given. Nothing checks that it matches any Entry object or is non-null.
	 */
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
	public String getEventSchedule() {
		return eventSchedule;
	}
	public void setEventSchedule(String eventSchedule) {
		this.eventSchedule = eventSchedule;
	}
	public String getEventBody() {
		return eventBody;
	}
	public void setEventBody(String eventBody) {
		this.eventBody = eventBody;
	}
	public Integer getEventId() {
		return eventId;
	}
	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}
	public Integer getEventStatusId() {
		return eventStatusId;
	}
	public void setEventStatusId(Integer eventStatusId) {
		this.eventStatusId = eventStatusId;
	}
	public String getEventTitle() {
		return eventTitle;
	}
	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
