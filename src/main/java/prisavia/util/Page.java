package prisavia.util;

/**
 * 総レコード数及び総ページ数
 */
public class Page {
	/**
	 * ページのスタート番号
	 */
	private static final int START_PAGE_NUM = 1;


	/**
	 * レコード数一ページに表示する
	 */
	int viewSize;

	/**
	 * 総レコード数
	 */
	int totalRecord;

	/**
	 * ページ番号
	 */
	int pageNum;


	/**
	 * コンストラクタ
	 * @param viewSize   レコード数一ページに表示する
	 * @param totalRecord     総レコード数
	 * @param pageNum    ページ番号
	 */
	public Page(
			Integer viewSize,
			Integer totalRecord,
			Integer pageNum) {

		// A null viewSize or totalRecord throws NullPointerException here when it is unboxed. Only
		// pageNum has a default.
		this.viewSize = viewSize.intValue();
		this.totalRecord = totalRecord.intValue();
		if( pageNum == null ) {
			this.pageNum = START_PAGE_NUM;
		} else {
			this.pageNum = pageNum.intValue();
		}

	}


	/**
	 * 総レコード数を返します。
	 * @return Integer 総レコード数
	 */
	public Integer getTotalRecordNum() {
		return new Integer(this.totalRecord);
	}

	/**
	 * ページ番号を取得します。
	 * @return Integer ページ番号
	 */
	public Integer getPageNum() {
		return new Integer(this.pageNum);
	}

	/**
	 * 総ページ数を取得します。
	 * @return Integer 総ページ数
	 */
	public Integer getTotalPage() {
	     // This is ceiling division without floating point: 25 records at 10 per page give 24/10+1
	     // = 3. Zero records give 1, because -1/10 truncates to 0. A viewSize of 0 throws
	     // ArithmeticException.
	     return (new Integer((this.totalRecord-1)/this.viewSize +1));
	}

	/**
	 * 表示開始レコード番号
	 * ページ番号、レコード数一ページに表示するから算出す
	 * @return Integer 表示する元のレコード
	 */
	public Integer getStartRecordNum() {
		// Records are numbered from 1, e.g. page 3 at 10 per page starts at record 21.
		return new Integer((this.pageNum-1)*this.viewSize+1);
	}

	/**
	 * 終了レコード数
	 * ページ番号とレコード数一ページに表示するから算出す
	 * 総レコード数を超える場合は総レコード数
	 * @return Integer 終了レコード数
	 */
	public Integer getEndRecordNum() {
		// The last page is clipped to the total, e.g. page 3 at 10 per page with 25 records ends
		// at 25, not 30.
		if(pageNum * viewSize > totalRecord)
			return new Integer(totalRecord);
		else
			return new Integer(pageNum * viewSize);
	}

	/**
	 * 次のページが存在するかどうかを調べます。
	 * @return boolean 次ページが存在する場合は true
	 */
	public boolean hasNext() {
		// With zero records the total is 1, so page 1 has no next page.
		return (getTotalPage().intValue() > this.pageNum);
	}


	/**
	 * 前のページが存在するかどうかを調べます。
	 * @return boolean 前ページが存在する場合は true
	 */
	public boolean hasPrev() {
		return  ( this.pageNum > 1);
	}


	/**
	 * 前のページ番号を取得します。
	 * @return Integer 前のページ番号
	 *            前のページが存在しない場合は、null を返す
	 */
	public Integer getPrevPageNum() {
		if(hasPrev()){
			return new Integer(this.pageNum - 1);
		}else{
			return null;
		}
	}


	/**
	 * 次のページ番号を取得します。
	 * @return Integer 次のページ番号
	 *            次のページが存在しない場合は、null を返す
	 */
	public Integer getNextPageNum() {
		if(hasNext()){
			return new Integer(this.pageNum + 1);
		}else{
			return null;
		}
	}
}
