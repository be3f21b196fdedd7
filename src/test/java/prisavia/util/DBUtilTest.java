/*
 * Pins the exact output of DBUtil's SQL string helpers: doubling quotes, escaping LIKE wildcards
 * with $, wrapping a partial-match literal with an escape clause, and folding case in a LIKE
 * clause.
 */
package prisavia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LIKE patterns use '$' as the escape character; quotes are doubled. */
public class DBUtilTest {

    @Test
    public void escapeQuoteDoublesSingleQuotesOnly() {
        // %, _ and $ are left as they are; only the quotes change.
        assertEquals("O''Reilly ''x'' 100%_$", DBUtil.escapeQuote("O'Reilly 'x' 100%_$"));
    }

    @Test
    public void escapeForLikeEscapesWildcardsEscapeCharAndQuote() {
        assertEquals("$%a$_b$$c''d", DBUtil.escapeForLike("%a_b$c'd"));
    }

    @Test
    public void partialMatchWrapsInWildcardsWithEscapeClause() {
        // 50%'s_$ becomes %50$%''s$_$$% inside quotes, followed by escape '$'; a null argument
        // yields the SQL word null.
        assertEquals("'%50$%''s$_$$%' escape '$'", DBUtil.toSqlPartialMatchStr("50%'s_$"));
        assertEquals("null", DBUtil.toSqlPartialMatchStr(null));
    }

    @Test
    public void likeStatementLowercasesKeywordAndFoldsColumnCase() {
        String sql = DBUtil.createLikeStatement("nic_name", "AbＣ%");
        // Both ASCII and full-width capitals are folded in the column, and the keyword AbＣ%
        // becomes abｃ with its % escaped.
        assertEquals(" translate(nic_name,'ABCDEFGHIJKLMNOPQRSTUVWXYZＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ'"
                + ",'abcdefghijklmnopqrstuvwxyzａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ')"
                + " like '%abｃ$%%' escape '$'", sql);
    }
}
