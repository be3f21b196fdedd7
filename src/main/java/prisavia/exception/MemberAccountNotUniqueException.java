/*
 * CsvParseException subtype that can only be built with a row, a column and a key.
 */
package prisavia.exception;

/**
 * CSVで登録するメンバのアカウントが既に存在します。
 */
public class MemberAccountNotUniqueException extends CsvParseException {

	public MemberAccountNotUniqueException(int row, int column, String key) {
		super(row, column, key);
	}
}
