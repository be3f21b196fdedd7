/*
 * Validates the fields of one CSV member record, with one static method per field. Each method
 * returns quietly on valid input. Otherwise it logs and throws CsvParseException with a fixed
 * number tied to that method and a message key naming the failed rule. Checks run in a fixed order
 * inside each method, so input that breaks two rules reports the earlier one; for example,
 * password "a!" fails the minimum length before the character check. Integer fields are only
 * range-checked. String fields are checked for blankness, length, allowed characters or membership
 * in a fixed set. The methods share only the logger and the unsupported-character constant.
 */
package prisavia.validator;

import java.util.Calendar;
import java.util.Iterator;

import prisavia.data.Prefecture;
import prisavia.exception.CsvParseException;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

public class CsvValidator {
    private static final Logger logger = Logger.getLogger(CsvValidator.class);
    /** 無効な文字。 */
    public static final char UNSUPPORTED_CHARACTER = '\uFFFD';

    /*==========================================================
     * method
     *==========================================================*/
    /**
     * メンバーアカウントバリデータ。
     *
     * @param account メンバーアカウント。
     *
     * @throws CsvParseException
     */
    public static void validateAccount(final String account) throws CsvParseException {

        // Whitespace-only text counts as blank here, so an account made only of spaces gets the
        // required key rather than the blank-character key below.
        if (GenericValidator.isBlankOrNull(account)) {
            logger.error("account is blank.");
            throw new CsvParseException(1, "errors.csv.required");
        }

        if(account.length() < 1){
            logger.error("account length invalid: " + account.length());
            throw new CsvParseException(1, "errors.csv.length.min");
        }

        // Accounts may be up to 100 chars long, and 101 fails with the maximum-length key.
        if(account.length() > 100){
            logger.error("account length invalid: " + account.length());
            throw new CsvParseException(1, "errors.csv.length.max");
        }

        if(account.matches("[,]+")) {
            logger.error("account has comma: " + account);
            throw new CsvParseException(1, "errors.mask.anyexceptcomma");
        }

        // 全角・半角スペースを含むアカウントは不可
        int loopIdxMax = account.length();
        // Each char is checked against the full-width ideographic space (U+3000) and the ASCII
        // space, so an account with a space anywhere, such as "ab cd", is rejected; this loop does
        // not catch tabs or other whitespace.
        for (int loopIndex = 0; loopIndex < loopIdxMax; loopIndex++) {
            char targetChar = account.charAt(loopIndex);
            if(targetChar == '　' || targetChar == ' '){
                throw new CsvParseException(1, "errors.csv.blank");
            }
        }
    }

    /**
     * パスワードバリデータ。
     *
     * @param password パスワード。
     */
    public static void validatePassword(final String password) throws CsvParseException {

        if (GenericValidator.isBlankOrNull(password)) {
            logger.error("password is blank.");
            throw new CsvParseException(2, "errors.csv.required");
        }

        // Passwords must be 4 to 16 chars long: "abc" fails the minimum and a 17-char value fails
        // the maximum.
        if(password.length() < 4){
            logger.error("password length invalid: " + password.length());
            throw new CsvParseException(2, "errors.csv.length.min");
        }

        if(password.length() > 16){
            logger.error("password length invalid: " + password.length());
            throw new CsvParseException(2, "errors.csv.length.max");
        }

        // matches needs the whole string to fit, so every char must be an ASCII letter or digit:
        // "pass1" passes and "pass_1" fails.
        if (!password.matches("[a-zA-Z0-9]+")) {
            logger.error("password has unsupported character.");
            throw new CsvParseException(2, "errors.csv.alphanumeric");
        }
    }

    /**
     * ニックネームバリデータ。
     *
     * @param nicName ニックネーム。
     */
    public static void validateNicName(final String nicName) throws CsvParseException {

        if (GenericValidator.isBlankOrNull(nicName)) {
            logger.error("nicName is blank.");
            throw new CsvParseException(3, "errors.csv.required");
        }

        // Nicknames may be up to 64 chars, with no minimum beyond being non-blank.
        if (nicName.length() > 64) {
            logger.error("nicName length invalid: " + nicName);
            throw new CsvParseException(3, "errors.csv.length.max");
        }

        // U+FFFD is the Unicode replacement character, which a decoder inserts for bytes it cannot
        // map, so its presence marks text that was not read cleanly.
        if (nicName.indexOf(UNSUPPORTED_CHARACTER) >= 0) {
            logger.error("nicName has unsupported character: " + nicName);
            throw new CsvParseException(3, "errors.csv.unsupported.character");
        }
    }

    /**
     * PCメールアドレスバリデータ。
     *
     * @param pcEmail PCメールアドレス。
     */
    public static void validatePcEmail(final String pcEmail) throws CsvParseException {

        // No blank check comes first, so an empty string passes the length test and is left to the
        // format checks. The address must then pass both Validator checks.
        if (pcEmail.length() > 128) {
            logger.error("pcEmail length invalid: " + pcEmail.length());
            throw new CsvParseException(7, "errors.csv.length.max");
        }

        if (!Validator.isEmail(pcEmail) || !Validator.isPcEmail(pcEmail)) {
            logger.error("pcEmail format invalid: " + pcEmail);
            throw new CsvParseException(7, "errors.csv.pcEmail.invalid");
        }
    }

    /**
     * 携帯メールアドレスバリデータ。
     *
     * @param mbEmail 携帯メールアドレス。
     */
    public static void validateMbEmail(final String mbEmail) throws CsvParseException {

        // Same scheme as the PC address, with number 8 and the mobile-specific check in place of
        // the PC one.
        if (mbEmail.length() > 128) {
            logger.error("mbEmail length invalid: " + mbEmail.length());
            throw new CsvParseException(8, "errors.csv.length.max");
        }

        if (!Validator.isEmail(mbEmail) || !Validator.isMobileEmail(mbEmail)) {
            logger.error("mbEmail format invalid: " + mbEmail);
            throw new CsvParseException(8, "errors.csv.mbEmail.invalid");
        }
    }

    /**
     * 誕生年バリデータ。
     *
     * @param birthYear 誕生年。
     */
    public static void validateBirthYear(final Integer birthYear) throws CsvParseException {

        java.util.Calendar cal = java.util.Calendar.getInstance();

        // The year range is 1900 to the current year from the default calendar, both inclusive.
        // The current year passes, next year fails with the maximum key and 1899 fails with the
        // minimum key.
        if (birthYear.intValue() > cal.get(Calendar.YEAR)) {
            logger.error("birthYear out of range: " + birthYear);
            throw new CsvParseException(9, "errors.csv.range.max");
        }

        if (birthYear.intValue() < 1900) {
            logger.error("birthYear out of range: " + birthYear);
            throw new CsvParseException(9, "errors.csv.range.min");
        }
    }

    /**
     * 誕生月バリデータ。
     *
     * @param birthMonth 誕生月。
     */
    public static void validateBirthMonth(final Integer birthMonth) throws CsvParseException {

        // Months are 1-based here, 1 to 12 inclusive, unlike Calendar's 0-based MONTH field.
        if (birthMonth.intValue() < 1 || birthMonth.intValue() > 12) {
            logger.error("birthMonth invalid: " + birthMonth);
            throw new CsvParseException(10, "errors.csv.oneToTwelve");
        }
    }

    /**
     * 血液型バリデータ。
     *
     * @param bloodType 血液型。
     */
    public static void validateBloodType(final Integer bloodType) throws CsvParseException {

        // Only the five codes 1 to 5 are accepted, so 0 and 6 fail.
        if (bloodType.intValue() < 1 || bloodType.intValue() > 5) {
            logger.error("bloodType invalid: " + bloodType);
            throw new CsvParseException(11, "errors.csv.oneToFive");
        }

    }

    /**
     * 性別バリデータ。
     *
     * @param sex 性別。
     */
    public static void validateSex(final Integer sex) throws CsvParseException {

        // Exactly two codes are accepted, 1 and 2, and any other value, including 0, fails.
        if (sex.intValue() != 1
                && sex.intValue() != 2) {
            logger.error("sex invalid: " + sex);
            throw new CsvParseException(12, "errors.csv.oneOrTwo");
        }

    }

    /**
     * 都道府県バリデータ。
     *
     * @param pref 都道府県。
     */
    public static void validatePref(final String pref) throws CsvParseException {

        // The prefecture text must exactly equal, case included, the toString of one entry in
        // Prefecture.VALUES. The scan returns on the first match and throws only after every entry
        // has been tried.
        Iterator it = Prefecture.VALUES.iterator();

        while (it.hasNext()) {
            if (pref.equals(((Prefecture) it.next()).toString())) {
                return;
            }
        }

        logger.error("pref is invalid: " + pref);
        throw new CsvParseException(13, "errors.csv.pref.invalid");
    }

    /**
     * ブログ読者設定バリデータ。
     *
     * @param blogReaderAcceptFlag ブログ読者設定。
     *
     */
    public static void validateBlogReaderAcceptFlag(final String blogReaderAcceptFlag) throws CsvParseException {

        if (GenericValidator.isBlankOrNull(blogReaderAcceptFlag)) {
            logger.error("blogReaderAcceptFlag is blank.");
            throw new CsvParseException(5, "errors.csv.required");
        }

        // The comparison ignores case but not surrounding spaces, so "TRUE" and "False" pass while
        // " true" and "yes" fail.
        if (!blogReaderAcceptFlag.equalsIgnoreCase("true") && !blogReaderAcceptFlag.equalsIgnoreCase("false")) {
            logger.error("blogReaderAcceptFlag invalid: " + blogReaderAcceptFlag);
            throw new CsvParseException(5, "errors.csv.trueOrFalse");
        }
    }

    /**
     * ブログ登録許可設定バリデータ。
     *
     * @param blogRegistAcceptFlag ブログ登録許可設定。
     *
     */
    public static void validateBlogRegistAcceptFlag(final String blogRegistAcceptFlag) throws CsvParseException {

        // Same rule as the reader flag, reported with number 6 instead of 5.
        if (GenericValidator.isBlankOrNull(blogRegistAcceptFlag)) {
            logger.error("blogRegistAcceptFlag is blank.");
            throw new CsvParseException(6, "errors.csv.required");
        }

        if (!blogRegistAcceptFlag.equalsIgnoreCase("true") && !blogRegistAcceptFlag.equalsIgnoreCase("false")) {
            logger.error("blogRegistAcceptFlag invalid: " + blogRegistAcceptFlag);
            throw new CsvParseException(6, "errors.csv.trueOrFalse");
        }
    }
}
