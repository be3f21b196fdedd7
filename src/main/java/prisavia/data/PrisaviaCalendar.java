/*
 * Bean extending DataObject holding a year, month, day and entry count, either set one by one or
 * copied from a Calendar.
 */
package prisavia.data;

import java.util.Calendar;

/**
 * カレンダーとアーカイブの一日、一月または一年分です。月は Calendar と同じく0から数えます。
 */
public class PrisaviaCalendar extends DataObject {
	private Integer year;
	private Integer month;
	private Integer date;
	private Integer entryCount;

	public PrisaviaCalendar() {
	}

	/**
	 * Copies year, month and day of month from the Calendar; month stays zero-based, so the third
	 * month gives 2. entryCount is left null.
	 */
	public PrisaviaCalendar(Calendar cal) {
		this.year = new Integer(cal.get(Calendar.YEAR));
		this.month = new Integer(cal.get(Calendar.MONTH));
		this.date = new Integer(cal.get(Calendar.DAY_OF_MONTH));
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Integer getDate() {
		return date;
	}

	public void setDate(Integer date) {
		this.date = date;
	}

	public Integer getEntryCount() {
		return entryCount;
	}

	public void setEntryCount(Integer entryCount) {
		this.entryCount = entryCount;
	}
}
