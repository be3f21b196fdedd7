/*
 * Finds the CB_CLOGIN cookies on a request, decrypts each with CBCrypt and accepts the first whose
 * plaintext has four colon-separated parts and whose last part equals the MD5 hex of the account,
 * the hashed shared password, the expiry part and a fixed word. getInstance runs getCookies, then
 * validateCookies, which calls validateCookie for each cookie. It returns a manager only when a
 * cookie passes, and because the constructor is private every instance holds such a cookie.
 * DecodeCookie decrypts that held cookie again on demand.
 */
package prisavia.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ＣＢクッキー用のクラスです。
 *
 */
public class CBCookieManager {
    /**
     * ロガーです。
     */
    private static Log log = LogFactory.getLog(CBCookieManager.class);

    /**
     * クッキーの名前
     */
    private static final String COOKIE_NAME = "CB_CLOGIN";

    /**
     * マジックワード
     */
    private static String MAGIC_WORD = "MAGIC_WORD_PLACEHOLDER";

    /**
     * 文字列を分割するための区切り文字
     */
    private static String SPLIT_STRING = ":";

    /**
     * 区切り文字で分割して取得される要素の数。
     */
    private static int SPLIT_STRING_LENGTH = 4;

    /**
     * クッキーコンテナ
     */
    private Cookie CB_CLOGIN;

    /**
     * リクエストオブジェクト
     */
    private HttpServletRequest request;

    /**
     * レスポンスオブジェクト
     */
    private HttpServletResponse response;

    /**
     * CBCrypt 復号化用
     */
    private CBCrypt crypt;

    /**
     *
     * リクエストオブジェクトからクッキーの取得を行います。
     *
     * @param request
     *            リクエストオブジェクト
     *
     * @return クッキーのリスト
     */
    private static List getCookies(HttpServletRequest request) {
        // Returns null, not an empty list, when there is no request or no cookies at all; a list
        // comes back even if no cookie is named CB_CLOGIN, and getInstance then ends with null
        // through validateCookies.
        List cookieList = null;
        if (request != null) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null && cookies.length > 0) {
                cookieList = new ArrayList();
                for (int i = 0; i < cookies.length; i++) {
                    Cookie ck = cookies[i];
                    // Matching is exact and case-sensitive, and several cookies with this name are
                    // all kept, in request order, for validation.
                    if (ck.getName().equals(COOKIE_NAME)) {
                        cookieList.add(ck);
                    }
                }
            }
        }

        return cookieList;
    }

    /**
     *
     * クッキーの新規作成を行います。
     *
     *
     * @param response
     */
    private static void createCookie(HttpServletResponse response) {
        // Without a response nothing is written and no error is raised.
        if (response != null) {

            // Issues a CB_CLOGIN cookie with a fixed literal value that is not derived from any
            // account or key here.
            Cookie cookie = new Cookie("CB_CLOGIN",
                    "uNRBMPaZicqpiEfWMsvdjUxKYCKiHxJkjXgYiXfBMGvdjcxXRbKhuPJTjagTiPfXEZvJjUxXYNKAHSJNjdgpikfZMYvajPETYCKAHRJkiogkiXfBMPvGjPxkRbKSudJZjxqPiPfWMQAdiYxoYtKAHBJTiaggicpBMYvQiYDL");
            // Path "/" makes the browser send the cookie with requests for every path on the host.
            cookie.setPath("/");
            response.addCookie(cookie);
        }
    }

    /**
     *
     * クッキーを検証します。
     *
     * @param cookieList
     * 		クッキーのリスト
     * @param cbCommonPassword
     * 		共有パスワード(クッキー検証用)
     * @return
     * 		検証されたクッキーオブジェクト
     */
    private static Cookie validateCookies(List cookieList,
            String cbCommonPassword) {

        // Returns null for a null or empty list; otherwise returns the first cookie, in list
        // order, whose decrypted value passes validateCookie, leaving later ones unchecked.
        Cookie cookie = null;
        CBCrypt crypt = new CBCrypt();

        // 検証対象のクッキーリストが渡されていることを確認
        if (crypt == null || cookieList == null || cookieList.size() <= 0) {
            return cookie;
        }

        for (int i = 0; i < cookieList.size(); i++) {
            Cookie ck = (Cookie) cookieList.get(i);
            if (ck != null) {
                // decrypt2 returns null for malformed values and validateCookie turns null into
                // false, so a bad cookie is skipped instead of ending the search.
                String decode = crypt.decrypt2(ck.getValue());
                if (validateCookie(decode, cbCommonPassword)) {
                    cookie = ck;
                    return cookie;
                }
            }
        }
        return cookie;
    }

    /**
     *
     * 1クッキーの検証を行います。
     *
     * @param decode
     *            文字列(クッキー復号化済み)
     * @param cbCommonPassword
     *            共通パスワード(クッキー検証用)
     * @return 検証結果
     */
	private static boolean validateCookie(String decode, String cbCommonPassword) {

		// Starts false so that every early return and a caught exception all report failure.
		boolean ok = false;

        // 復号化された文字列がない場合
		// 安全のため共通パスワードもなければ検証処理は行わない
		if (decode == null || cbCommonPassword == null) {

            return ok;
        }

        // 文字列を':'で分割入力されていることが正しい形式となるため
		String[] strArray = decode.split(SPLIT_STRING);

        // 分割結果が想定外の場合
        if ((strArray == null) || (strArray.length <= 0)
                || (strArray == null)
                || (strArray.length != SPLIT_STRING_LENGTH)) {
            // String.split drops trailing empty parts, so "u:p:t:" yields three parts and fails
            // here, and an extra colon inside any part gives five; only exactly four pass.
            return ok;
        }

        // アカウントを取り出す。
        String account = strArray[0];

        // 暗号化されたパスワードを取り出す。
        String md5Password = strArray[1];

        // 有効期限を取り出す。
        String expireTime = strArray[2];

        // キーを取り出す。
        String complexKey = strArray[3];

        // The key is rebuilt as the MD5 hex of "account:MD5hex(common password):expiry:MAGIC_WORD"
        // and must equal the fourth part exactly, which means 32 lowercase hex characters as CBMd5
        // produces them.
        try {

            // 共通パスワードをハッシュエンコードする
            CBMd5 md5 = new CBMd5(cbCommonPassword);

            // キー生成のための文字列を生成する
            StringBuffer value = new StringBuffer();

            // アカウント部を格納する
            value.append(account).append(SPLIT_STRING);

            // ハッシュエンコードした共通パスワードを格納する
            value.append(md5.getEncodeString()).append(SPLIT_STRING);

            // 有効期限を格納する
            value.append(expireTime).append(SPLIT_STRING);

            // マジックワードを格納する
            value.append(MAGIC_WORD);

            // クッキーに付加されたキー生成
            md5 = new CBMd5(value.toString());

            // 新しいキーを取得する
            String complexKeyX = md5.getEncodeString();

            // クッキーに付加されたキーと新しいキーは一致すべきである
            if (complexKeyX.equals(complexKey)) {
                ok = true;
            }

        } catch (Exception e) {
            // CBMd5 can throw for an unsupported charset or a missing algorithm; the error is
            // logged and the cookie counts as invalid.
            log.error(e.getMessage(), e.getCause());
        }

        return ok;
    }

    /**
     * コンストラクタ
     *
     * @param request
     *            リクエストオブジェクト
     * @param response
     *            レスポンスオブジェクト
     * @param cookie
     *            クッキーオブジェクト
     */
    private CBCookieManager(HttpServletRequest request,
            HttpServletResponse response, Cookie cookie) {
        this.request = request;
        this.response = response;
        this.CB_CLOGIN = cookie;
        this.crypt = new CBCrypt();

    }

    /**
     *
     * CBCookieManagerのインスタンスの取得を行います。
     *
     * @param request
     *            リクエストオブジェクト
     * @param response
     *            レスポンスオブジェクト
     * @param cbCommonPassword
     *            共通パスワード（クッキー検証用）
     * @return CBCookieManagerのインスタンス
     */
    public static CBCookieManager getInstance(HttpServletRequest request,
            HttpServletResponse response, String cbCommonPassword) {
        List cookieList = null;
        Cookie cookie = null;
        // A null list (no cookies) and a null validation result both yield null, so callers must
        // check for null before using the manager.
        if ((cookieList = getCookies(request)) != null) {
            if ((cookie = validateCookies(cookieList,
                    cbCommonPassword)) != null) {
                // Only this path creates an instance, so CB_CLOGIN always holds a cookie that
                // passed validation.
                return new CBCookieManager(request, response, cookie);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // public method
    // ///////////////////////////////////////////////////////////////////

    /**
     * クッキーを復号化します。
     *
     * @return 復号化された文字列
     */
    public String DecodeCookie() {

        // 文字列復号化用Objectの初期化
        String decode = null;

        // インスタンス変数としての復号化クラスが有効で
        // さらにクッキーが有効な場合のみ復号化する
        if (crypt != null && CB_CLOGIN != null) {
            // クッキーを暗号解除
            decode = crypt.decrypt2(CB_CLOGIN.getValue());
        }

        // Logs only whether decryption succeeded, never the plaintext, which holds the account and
        // key parts.
        log.info("decoded:" + (decode != null));

        // 復号化された文字列を返却
        return decode;
    }

}
