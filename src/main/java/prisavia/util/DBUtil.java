/*
 * Builds SQL literal text from Java values, converts between java.util.Date and the java.sql date
 * types, and obtains JNDI resources: a connection, a user transaction and sequence numbers. The
 * toSqlStr overloads render null as the word null, quote and escape strings, and wrap dates in
 * TO_DATE or TO_TIMESTAMP calls. escapeForLike and toSqlPartialMatchStr produce LIKE patterns that
 * use $ as the escape character, and createLikeStatement combines them with a case-folding
 * translate on the column.
 */
package prisavia.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

/**
 * DB向けユーティリティクラスです。<br>
 * また、新規の参照用SQL文は、Statementではなく、PreparedStatementを<br>
 * 使用するようにしてください。<br>
 *
 */
public class DBUtil {

    private static final Category logger =
        Category.getInstance(DBUtil.class);

    /**
     * SQL構文用文字列変換メソッドです<br>
     *
     * @param data
     *            変換するオブジェクト
     *
     * @return SQL構文用文字列
     */
	public static final String toSqlStr(Object data) {

        try{
            // Order matters: java.sql.Date and Timestamp are tested before java.util.Date, which
            // both extend, so they keep their own formats. A null argument matches no type and
            // returns a Java null rather than the text "null"; so do Boolean, Double and any other
            // type.
            if (Class.forName("java.lang.String").isInstance(data)) {
                // The cast makes the compiler pick the String overload, so this does not call back
                // into toSqlStr(Object).
                return (toSqlStr((String) data));
            }else if (Class.forName("java.lang.Short").isInstance(data)) {
                return (toSqlStr((Short) data));
            }else if (Class.forName("java.lang.Integer").isInstance(data)) {
                return (toSqlStr((Integer) data));
            }else if (Class.forName("java.lang.Long").isInstance(data)) {
                return (toSqlStr((Long) data));
            }else if (Class.forName("java.sql.Date").isInstance(data)) {
                return (toSqlStr((Date) data));
            }else if (Class.forName("java.sql.Timestamp").isInstance(data)) {
                return (toSqlStr((Timestamp) data));
            }else if (Class.forName("java.util.Date").isInstance(data)) {
                return (toSqlDateStr((java.util.Date) data));
            } else {
                return (null);
            }
        }catch(Exception ex){
            // Class.forName failures are swallowed and also reported as null.
            return(null);
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する真偽値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(boolean data) {
        if (data) {
            return("TRUE");
        }else{
            return("FALSE");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する真偽値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Boolean data) {
        if (data.booleanValue()) {
            return("TRUE");
        }else{
            return("FALSE");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(double data) {
        // String.valueOf can give exponent form, such as 1.0E7 for ten million, and NaN or
        // Infinity for those values.
        return (String.valueOf(data));
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Double data) {
        if (data != null) {
            return (data.toString());
        } else {
            return ("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(int data) {
        return (Integer.toString(data));
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Integer data) {
        if (data != null) {
            return (data.toString());
        } else {
            return ("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(short data) {
        return (Short.toString(data));
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Short data) {
        if (data != null) {
            return (data.toString());
        } else {
            return ("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する数値
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Long data) {
        if (data != null) {
            return (data.toString());
        } else {
            return ("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する文字列
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(String data) {

        if(null != data){
            // For example, it's becomes 'it''s'; a null string becomes the unquoted keyword null.
            return("\'" + escapeQuote(data) + "\'");
        } else {
            return("null");
        }
    }

    /**
     * SQL構文用（その１）文字列変換メソッドです。<br>
     * （TO_DATE('yyyy-mm-dd','YYYY-MM-DD')に類する文字列を作成します）<br>
     * @param date
     *            変換するDate
     * @return SQL構文用（その１）文字列
     */
    public static final String toSqlDateStr(java.util.Date date) {
        if (date != null) {
            // java.sql.Date.toString gives yyyy-mm-dd in the JVM default time zone, so the time of
            // day is dropped.
            return("TO_DATE('" + new Date(date.getTime()).toString() + "','YYYY-MM-DD')");
        } else {
            return("null");
        }
    }

    /**
     * SQL構文用（その１）文字列変換メソッドです。<br>
     * （TO_TIMESTAMP('yyyy-mm-dd hh:mm:ss','YYYY-MM-DD HH24:MI:SS')に類する文字列を作成します）<br>
     * @param date
     *            変換するDate
     * @return SQL構文用（その１）文字列
     */
    public static final String toSqlTimestampStr(java.util.Date date) {
        if (date != null) {
            // Timestamp.toString appends fractional seconds, so substring(0,19) keeps only
            // yyyy-mm-dd hh:mm:ss, which holds for four-digit years.
            return("TO_TIMESTAMP('" + new Timestamp(date.getTime()).toString().substring(0,19) + "','YYYY-MM-DD HH24:MI:SS')");
        } else {
            return("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換する日付
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Date data) {
        if (data != null) {
            return("TO_DATE('" + data.toString() + "','YYYY-MM-DD')");
        } else {
            return("null");
        }
    }

    /**
     * SQL構文用文字列変換メソッドです。<br>
     *
     * @param data
     *            変換するタイムスタンプ
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlStr(Timestamp data) {
        if (data != null) {
            // Same cut to 19 characters as toSqlTimestampStr, dropping fractional seconds.
            return("TO_TIMESTAMP('" + data.toString().substring(0,19) + "','YYYY-MM-DD HH24:MI:SS')");
        } else {
            return("null");
        }
    }

    /**
     * LIKE文字列演算子の部分一致する内容に対して、
     * 前後にワイルドカードをつけたSQL構文用の文字列を返します。 <br>
     *
     * @param data
     *            変換する文字列
     *
     * @return SQL構文用文字列
     */
    public static final String toSqlPartialMatchStr(String data) {
        if(null != data){
            // For example, a%b becomes '%a$%b%' escape '$', so the user's % matches literally
            // while the outer ones stay wildcards.
            return("\'%" + escapeForLike(data) + "%\' escape \'$\'");
        } else {
            return("null");
        }
    }

    /**
     * SQL照会文字列に含まれるシングルクォートをエスケープします。
     *
     * @param data
     *            変換する文字列
     *
     * @return SQL構文用文字列
     */
    public static final String escapeQuote(String data) {
        // Null returns the text null rather than a Java null.
        if(null == data){ return("null"); }
        StringBuffer buf = new StringBuffer(data);
        for(int i = 0; i < buf.length(); i++){
            char c = buf.charAt(i);
            if('\'' == c){
                buf.insert(i, '\'');
                // The insert shifts the original quote to i + 1; this step lands on it and the
                // loop increment moves past it, because otherwise the same quote would be found
                // and doubled endlessly.
                i++;
            }
        }
        return buf.toString();
    }

    /**
     * LIKE句対応文字列変換メソッドです。（DB共通）<br>
     *
     * 「%」や「_」などの、LIKE句において、ワイルドカードとして
     * 使われる文字をエスケープするメソッドです。<br>
     *
     * @param data
     *            変換する文字列
     *
     * @return LIKE句用文字列
     */
    public static final String escapeForLike(String data) {
        if(null == data){ return("null"); }
        StringBuffer buf = new StringBuffer(data);
        for(int i = 0; i < buf.length(); i++){
            char c = buf.charAt(i);
            // For example, 5%_a$ becomes 5$%$_a$$ and quotes are doubled as in escapeQuote; $ is
            // escaped too because it is the escape character named in toSqlPartialMatchStr.
            switch(c){
                case '\'':
                    buf.insert(i, '\'');
                    i++;
                    break;
                case '%':
                case '_':
                case '$':
                    buf.insert(i, '$');
                    i++;
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * java.sql.Date から java.util.Date にコンバートするユーティル
     *
     * @param sqlDate
     * @return 日付
     */
    public static final java.util.Date getDate(Date sqlDate) {
        long time = 0;
        java.util.Date date = null;
        if (sqlDate == null) {
            return null;
        }
        time = sqlDate.getTime();
        date = new java.util.Date(time);
        return date;
    }

    /**
     * java.sql.Timestamp から java.util.Date にコンバートするユーティル
     *
     * @param timestamp
     * @return 日付
     */
    public static final java.util.Date getDate(Timestamp timestamp) {
        long time = 0;
        if (timestamp == null) {
            return null;
        }
        // Only the millisecond value is copied, so any sub-millisecond part of the Timestamp is
        // lost.
        time = timestamp.getTime();
        return new java.util.Date(time);
    }

    /**
     * java.util.Date から java.sql.Timestamp にコンバートするユーティル
     *
     * @param utilDate
     * @return 日付
     */
    public static final Timestamp getTimestamp(java.util.Date utilDate) {
    	long time = 0;
        if (utilDate == null) {
            return null;
        }
        time = utilDate.getTime();
        return new Timestamp(time);
    }

    /**
     * SQLのSEQUENCEを取得します。
     *
     * @param type
     * @return SEQUENCE
     * @throws Exception
     */
    public static int getSequence(String type) throws Exception {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            // get_seq is a database function called with the type name as a bound parameter, so
            // the name needs no escaping.
            String sql = "select get_seq(?)";

            con = getConnection();

            pstmt = con.prepareStatement(sql);

            pstmt.setString(1, type);

            rs = pstmt.executeQuery();

            // Reads the first column of the single row the function returns.
            rs.next();

            result = rs.getInt(1);

            return result;

        } catch (Exception e) {
            throw e;
        } finally {
            // Resources close in reverse order of opening, whether or not the query failed.
            if (rs != null) {
				rs.close();
			}
            if (pstmt != null) {
				pstmt.close();
			}
            if (con != null) {
				con.close();
			}
        }

    }

    /**
     * コネクションを取得します(JBOSS)。<br>
     *
     * @return コネクション
     * @exception Exception
     *                処理例外が発生した際にスローされます
     */

    public static final Connection getConnection() throws Exception {
        try {
        	InitialContext ctx = new InitialContext();
        	// Each call looks up java:/PostgresDS afresh through a new InitialContext; a failure
        	// is logged at error level and rethrown.
        	DataSource ds = (DataSource) ctx.lookup( "java:/PostgresDS" );


            return ds.getConnection();

        } catch (Exception e) {
            logger.error("DBUTIl : Exception.", e);
            throw e;
        }
    }

    /**
     * BMトランザクションを取得します(JBOSS)。<br>
     *
     * @return トランザクション
     * @exception NamingException
     *                JNDI例外が発生した際にスローされます
     */
	public static final UserTransaction getBMTransaction() throws NamingException {
		try {
			Context ctx = new InitialContext();
			// Looks up java:comp/UserTransaction so the caller can begin and commit its own
			// transaction; failures are logged only at debug level before being rethrown.
			return (UserTransaction) ctx.lookup("java:comp/UserTransaction");
		} catch (NamingException e) {
			logger.debug("DBUtil : error.", e);
			throw e;
		}
	}

    /**
     *
     * translate文字列、like文字列を連結したSQL構文用の文字列を返します。
     *
     * @param column
     * @param keyword
     *
     * @return SQL構文用文字列
     */
    public static final String createLikeStatement(final String column, final String keyword){

        StringBuffer buff = new StringBuffer();
        // translate maps ASCII and full-width capital letters in the column to lowercase and the
        // keyword is lowercased in Java, so the match ignores case for those letters. column is
        // appended unescaped and must be a column name or expression, while keyword goes through
        // toSqlPartialMatchStr.
        buff.append(" translate(").append(column).append(",'ABCDEFGHIJKLMNOPQRSTUVWXYZＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ'")
            .append(",'abcdefghijklmnopqrstuvwxyzａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ')")
            .append(" like ").append(DBUtil.toSqlPartialMatchStr(keyword.toLowerCase()));
        return buff.toString();
    }
}
