/*
 * Bean extending DataObject that holds seven values linking a member to an event, each with a
 * plain getter and setter and no checks. All fields are boxed or String, so each is null until
 * set.
 */
package prisavia.data;

public class EventMember extends DataObject {
	private Integer eventDateId;
	private Integer eventId;
	private Integer eventMemberId;
	private Integer eventMemberStatusId;
	private String eventMemberTitle;
	private Integer memberId;
	/**
	 * status and eventMemberStatusId are separate fields; setting one does not change the other.
	 */
	private Integer status;

	public Integer getEventDateId() {
		return eventDateId;
	}

	public void setEventDateId(Integer eventDateId) {
		this.eventDateId = eventDateId;
	}

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public Integer getEventMemberId() {
		return eventMemberId;
	}

	public void setEventMemberId(Integer eventMemberId) {
		this.eventMemberId = eventMemberId;
	}

	public Integer getEventMemberStatusId() {
		return eventMemberStatusId;
	}

	public void setEventMemberStatusId(Integer eventMemberStatusId) {
		this.eventMemberStatusId = eventMemberStatusId;
	}

	public String getEventMemberTitle() {
		return eventMemberTitle;
	}

	public void setEventMemberTitle(String eventMemberTitle) {
		this.eventMemberTitle = eventMemberTitle;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
