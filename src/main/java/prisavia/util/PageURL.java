/*
 * Plain holder for one paging link: a boxed page number, an action string, and offset and limit
 * ints.
 */
package prisavia.util;

/**
 * ページングのリンク一つ分です。
 */
public class PageURL {

	private Integer pageNum;
	private String action;
	/**
	 * offset and limit are primitives, so they read 0 until set, while pageNum and action start as
	 * null.
	 */
	private int offset;
	private int limit;

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
