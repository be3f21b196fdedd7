/*
 * Splits a line on a delimiter that lies outside double quotes and hands the pieces out one at a
 * time. For each piece it removes one pair of surrounding quotes and any outer half-width and
 * full-width spaces.
 */
package prisavia.util;

import org.apache.commons.validator.GenericValidator;

/**
 * Custum Tokenizer.
 *
 */
public class CsvTokenizer {

    private static final String DEFAULT_DELIM = ",";
    private final String[] tokens;
    private int index = 0;

    public CsvTokenizer(final String str) {
        this(str, DEFAULT_DELIM);
    }

    public CsvTokenizer(final String str, final String delim) {
        // The lookahead lets a delimiter split only if an even number of quotes follows it to the
        // end, meaning it lies outside quotes; limit -1 keeps trailing empty tokens. delim is
        // inserted as regex text, so characters such as "|" or "." must be escaped by the caller.
        tokens = str.split("(?:" + delim + ")(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
    }

    public int countTokens() {
        return tokens.length;
    }

    public boolean hasMoreTokens() {
        return index < tokens.length;
    }

    public String nextToken() {
        // Calling past countTokens throws ArrayIndexOutOfBoundsException; blank tokens come back
        // untouched, so "  " stays two spaces.
        String str = tokens[index++];
        if (GenericValidator.isBlankOrNull(str)) {
            return str;
        }
        // Quotes are removed before trimming, so a token with spaces outside its quotes keeps
        // those quotes; doubled quotes inside are left as they are.
        return trim(removeDoubleQuote(str));
    }

    private String removeDoubleQuote(final String str) {
        if (str.startsWith("\"") && str.endsWith("\"")) {
            return str.substring(1, str.length() - 1); // remove a string "".
        }
        return str;
    }

    /**
     * 前後の半角・全角スペースを取り除きます。
     */
    private String trim(final String str) {
        int i = 0;
        while (i < str.length() && (str.charAt(i) == ' ' || str.charAt(i) == '　')) {
            i++;
        }
        // For an all-space token i already equals the length, so the empty string is returned.
        int j = str.length();
        while (j > i && (str.charAt(j - 1) == ' ' || str.charAt(j - 1) == '　')) {
            j--;
        }
        return str.substring(i, j);
    }

}
