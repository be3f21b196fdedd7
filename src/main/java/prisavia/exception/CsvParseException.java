/*
 * Checked exception that records a message key with a row and column, both ints that stay 0 unless
 * a constructor or setRow sets them.
 */
package prisavia.exception;

/**
 * CSVファイルの解析エラーです。メッセージはエラーのキー、行と列はエラーの位置です。
 */
public class CsvParseException extends ApplicationException {

	private int row;
	private int column;

	public CsvParseException() {
		super();
	}

	public CsvParseException(String key) {
		super(key);
	}

	public CsvParseException(int column, String key) {
		super(key);
		this.column = column;
	}

	/**
	 * Sets column and key through the two-argument constructor, then the row; for example (3, 5,
	 * key) gives row 3 and column 5.
	 */
	public CsvParseException(int row, int column, String key) {
		this(column, key);
		this.row = row;
	}

	/**
	 * Lets the row be filled in after a constructor that took only a column.
	 */
	public void setRow(int row) {
		this.row = row;
	}
}
