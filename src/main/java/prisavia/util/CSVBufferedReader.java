/*
 * Reads one logical CSV record at a time, letting a quoted field contain line breaks, and splits
 * it into fields. readLine collects characters until a line feed that falls outside quotes.
 * readCSVLine calls it, passes the text through HtmlUtil.sanitize and hands the result to parse,
 * which uses CsvTokenizer to split on commas outside quotes.
 */
package prisavia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 *
 * 値の途中に改行がある場合に、対応した物①
 */
public class CSVBufferedReader extends BufferedReader {

    private static Character LINEFEED = new Character('\n');
    private static Character DOUBLEQUOTE = new Character('\"');
    private static Character CARRIAGERETURN = new Character('\r');

    public CSVBufferedReader(Reader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {
        try {
            String line = null;
            boolean keepReading = true;
            boolean inQuoteRegion = false;
            // Quote parity decides the region: an odd count of double quotes so far means inside a
            // quoted value, so a doubled quote within a value adds two and leaves the state
            // unchanged.
            int quoteCount = 0;
            // One character is read ahead before the loop; -1 means the stream was already at its
            // end.
            int charIntVal = read();
            Character character = null;
            if (charIntVal != -1)
                character = new Character((char)charIntVal);
            while (charIntVal != -1 && keepReading) {
                if (DOUBLEQUOTE.compareTo(character) == 0)
                    quoteCount++;
                if (quoteCount == 0 || (quoteCount % 2) == 0)
                    inQuoteRegion = false;
                else
                    inQuoteRegion = true;
                // A line feed ends the record only outside quotes and is not added to it; inside
                // quotes it is kept as data.
                if (!inQuoteRegion && (LINEFEED.compareTo(character) == 0))
                    keepReading = false;
                if (keepReading) {
                    // Carriage returns are dropped outside quotes, so CRLF and LF endings give the
                    // same text, but they are kept inside quoted values.
                    if (inQuoteRegion || CARRIAGERETURN.compareTo(character) != 0) {
                        if (line == null)
                            line = new String();
                        line = line + new String(character.toString());
                    }
                    // Reading advances only while the record continues, so the line feed that
                    // ended it has been consumed and the next call does not see it.
                    charIntVal = read();
                    if (charIntVal != -1)
                        character = new Character((char)charIntVal);
                }
            }
            // Separates an empty record from end of stream: "\r\n" alone returns "", while end of
            // stream with nothing read, or with only a lone "\r", returns null.
            if (line == null && charIntVal != -1)
                line = new String();
            return line;
        }
        catch (IOException e) {
            throw e;
        }
    }

    /**
     * 行をテキスト出力ファイルの行に沿って読み込みます。
     * String[]は、\rといった改行コードを取り除いたものを、parseで配列に格納しています。<br>
     * 改行コードとは次の文字列のいずれか
     * \n（ライン フィード、0x0A 文字）\r（キャリッジ リターン、0x0D 文字）
     *
     * @exception IOException
     *                I/O Exceptionの発生時にスローされます
     *
     * @return 行文字列の配列
     */
    public String[] readCSVLine() throws IOException {
        // Null at end of stream is passed on instead of an empty array, so callers can loop until
        // null.
        String line = readLine();
        if (line == null)
            return null;
        line =HtmlUtil.sanitize(line);
        return parse(line);
    }

    /**
     * 各項目に分解し配列で返します。<br>
     *
     * @param line
     *            行文字列
     *
     * @return 行文字列の配列
     */
    public String[] parse(String line) {
        // Fields come back in order, one per comma outside quotes, so "a,b," gives three fields
        // with the last one empty.
        CsvTokenizer token = new CsvTokenizer(line);
        int size = token.countTokens();
        String[] value = new String[size];
        for (int i = 0; i < size; i++) {
            value[i] = token.nextToken();
        }
        return value;
    }


}
