/*
 * Bean extending DataObject that holds nine String values for one item, each with a plain getter
 * and setter. Nothing is converted, trimmed or escaped here, so text comes back exactly as it was
 * set.
 */
package prisavia.data;

public class BlogEntryItemRss extends DataObject {
	private String itemAbout;
	private String itemCreator;
	private String itemLink;
	/**
	 * Kept as a String, not a Date, so this class does no parsing or formatting; any date format
	 * is fixed by whoever calls setItemDate.
	 */
	private String itemDate;
	private String itemDescription;
	/**
	 * itemEncoded and itemDescription are independent strings; nothing here derives one from the
	 * other.
	 */
	private String itemEncoded;
	private String itemSubject;
	private String itemTitle;
	private String itemTrackback;

	public String getItemAbout() {
		return itemAbout;
	}

	public void setItemAbout(String itemAbout) {
		this.itemAbout = itemAbout;
	}

	public String getItemCreator() {
		return itemCreator;
	}

	public void setItemCreator(String itemCreator) {
		this.itemCreator = itemCreator;
	}

	public String getItemDate() {
		return itemDate;
	}

	public void setItemDate(String itemDate) {
		this.itemDate = itemDate;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getItemEncoded() {
		return itemEncoded;
	}

	public void setItemEncoded(String itemEncoded) {
		this.itemEncoded = itemEncoded;
	}

	public String getItemSubject() {
		return itemSubject;
	}

	public void setItemSubject(String itemSubject) {
		this.itemSubject = itemSubject;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemTrackback() {
		return itemTrackback;
	}

	public void setItemTrackback(String itemTrackback) {
		this.itemTrackback = itemTrackback;
	}

	public String getItemLink() {
		return itemLink;
	}

	public void setItemLink(String itemLink) {
		this.itemLink = itemLink;
	}
}
