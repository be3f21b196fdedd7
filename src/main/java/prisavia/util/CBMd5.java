/*
 * Hashes a string with MD5 as soon as the object is constructed, then renders the stored digest as
 * lowercase hexadecimal. CBCookieManager uses it both for the shared password and for the rebuilt
 * cookie key. The digest is fixed at construction, so getEncodeString returns the same text on
 * every call.
 */
package prisavia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文字列をハッシュエンコーディングするクラスです。
 *
 */
public class CBMd5 {

    private static Log log = LogFactory.getLog(CBMd5.class);

    /**
     * ハッシュアルゴリズム名
     */
    private final String ALGORITHM = "MD5";

    /**
     * メッセージダイジェスト
     */
    private MessageDigest md5;

    /**
     * エンコードされる文字列
     */
    private String value;

    /**
     *
     * エンコードされる文字列(bytes)
     */
    private byte[] valueAsByte;

    /**
     * ダイジェスト(bytes)
     */
    private byte[] digest;

    /**
     * コンストラクタ
     *
     * @param value
     *            エンコード対象文字列
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public CBMd5(String value)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // 入力文字列の取り込み
        this.value = value;

        // 入力文字列をbytes型で取り込み
        this.valueAsByte = this.value.getBytes("8859_1");

        // ハッシュ方式の設定
        this.md5 = MessageDigest.getInstance(ALGORITHM);

        // The bytes come from ISO-8859-1 ("8859_1" is a Java alias for it), so characters outside
        // Latin-1 are replaced by '?' before hashing; a null value fails earlier at getBytes with
        // NullPointerException.
        md5.update(valueAsByte);

        // ダイジェストの取得
        this.digest = md5.digest();

        // Logs only the algorithm name and the digest length, 16 bytes for MD5, and not the input.
        log.info("Algorithm used:" + md5.getAlgorithm());
        log.info("bytes:" + digest.length);
    }

    // ///////////////////////////////////////////
    // public Method
    // ///////////////////////////////////////////

    /**
     *
     * ハッシュエンコーディングされた文字列を取得します。
     *
     * @return エンコードされた文字列
     */
    public String getEncodeString() {
        StringBuffer encode = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {

            byte b = digest[i];

            // Masking with 0xFF keeps negative bytes positive, so -1 prints as "ff" rather than
            // "ffffffff"; one-digit values get a leading zero, so 0x0a gives "0a" and the output
            // is 32 characters.
            if (Integer.toHexString(b & 0xFF).length() == 1) {
                encode.append("0").append(
                        Integer.toHexString(b & 0xFF));

            } else {

                encode.append(Integer.toHexString(b & 0xFF));

            }
        }
        log.info("encode string length:" + encode.length());

        return encode.toString();

    }

}
