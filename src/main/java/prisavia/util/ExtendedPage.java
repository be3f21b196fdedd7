/*
 * Extends Page with a list of PageURL links, one per page, and returns the links for the pages
 * just before and after the current one.
 */
package prisavia.util;

import java.util.ArrayList;
import java.util.List;

public class ExtendedPage extends Page {
	private static final int START_PAGE_NUM = 1;

	private int offset;
	private int limit;
	private int pageNum;
	private int listSize;
	private String action;
	private List totalPageList = new ArrayList();

	public ExtendedPage(Integer viewSize, Integer totalRecord,
						Integer pageNum, int offset, int limit, String action) {
		super(viewSize,totalRecord,pageNum);
		this.offset = offset;
		this.limit = limit;
		this.pageNum = pageNum.intValue();
		this.action = action;
		listSize = viewSize.intValue();

		int totalPage = getTotalPage();

		// Pages are numbered from 1, and each link's offset steps by viewSize from the given
		// offset; with offset 0 and viewSize 10, page 3 gets offset 20.
		for (int i = 0; i < totalPage; i++) {
			PageURL pageUrl = new PageURL();
			pageUrl.setPageNum(new Integer(i+START_PAGE_NUM));
			pageUrl.setAction(action);
			pageUrl.setOffset(offset + i*listSize);
			pageUrl.setLimit(limit);
			totalPageList.add(pageUrl);
		}
	}

	public PageURL getNext() {
		// pageNum is 1-based, so list index pageNum holds the following page; on the last page
		// this gives null.
		if(totalPageList.size() > pageNum) {
			return (PageURL) totalPageList.get(pageNum);
		} else {
			return null;
		}
	}

	public PageURL getPrev() {
		// Index pageNum-2 holds the previous page; page 1 has none and gets null.
		if(START_PAGE_NUM < pageNum) {
			return (PageURL) totalPageList.get(pageNum-2);
		} else {
			return null;
		}
	}

	public List getTotalPageList(){
		return totalPageList;
	}
}
