/*
 * Drives each static CsvValidator check with boundary and malformed cell values. Each bad value
 * goes through refused, which asserts that the CsvParseException message equals the expected key.
 * The test then calls the check with a value just inside the limit, and that call passes only if
 * nothing is thrown.
 */
package prisavia.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Calendar;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import prisavia.exception.CsvParseException;

/** Cell rules of the member CSV import: each refusal is checked by its message key. */
public class CsvValidatorTest {

    /**
     * assertThrows returns the caught exception, so its message can be compared to the key; the
     * test fails if nothing is thrown or if an exception of another type escapes.
     */
    private static void refused(String key, ThrowingRunnable call) {
        assertEquals(key, assertThrows(CsvParseException.class, call).getMessage());
    }

    private static String repeat(char c, int n) {
        // A new char array is filled with '\0', and replace turns every one of those into c; for
        // example, repeat('a', 3) gives "aaa", and n of 0 gives an empty string.
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void account() throws Exception {
        refused("errors.csv.required", () -> CsvValidator.validateAccount(null));
        refused("errors.csv.required", () -> CsvValidator.validateAccount("  "));
        refused("errors.csv.length.max", () -> CsvValidator.validateAccount(repeat('a', 101)));
        refused("errors.mask.anyexceptcomma", () -> CsvValidator.validateAccount(",,"));
        // An ASCII space inside the value is refused as a blank, and so is an ideographic space
        // (U+3000), as the next line shows.
        refused("errors.csv.blank", () -> CsvValidator.validateAccount("a b"));
        refused("errors.csv.blank", () -> CsvValidator.validateAccount("a\u3000b"));
        CsvValidator.validateAccount(repeat('a', 100));
    }

    @Test
    public void password() throws Exception {
        refused("errors.csv.required", () -> CsvValidator.validatePassword(""));
        refused("errors.csv.length.min", () -> CsvValidator.validatePassword("abc"));
        refused("errors.csv.length.max", () -> CsvValidator.validatePassword(repeat('a', 17)));
        refused("errors.csv.alphanumeric", () -> CsvValidator.validatePassword("abc-1"));
        CsvValidator.validatePassword("Ab34");
    }

    @Test
    public void nicName() throws Exception {
        refused("errors.csv.required", () -> CsvValidator.validateNicName(" "));
        refused("errors.csv.length.max", () -> CsvValidator.validateNicName(repeat('x', 65)));
        // The unsupported character comes after two valid ones, well under the length cap, so only
        // that character can cause the refusal.
        refused("errors.csv.unsupported.character",
                () -> CsvValidator.validateNicName("ab" + CsvValidator.UNSUPPORTED_CHARACTER));
        // 64 copies of a CJK character must pass, so the test expects the cap to count characters
        // and not encoded bytes.
        CsvValidator.validateNicName(repeat('名', 64));
    }

    @Test
    public void emailsAreSplitIntoPcAndMobileByCarrierDomain() throws Exception {
        // 117 letters plus the 12-character domain gives 129, one value used against both address
        // checks.
        String tooLong = repeat('a', 117) + "@example.com"; // 129 chars
        refused("errors.csv.length.max", () -> CsvValidator.validatePcEmail(tooLong));
        refused("errors.csv.pcEmail.invalid", () -> CsvValidator.validatePcEmail("not-an-address"));
        refused("errors.csv.pcEmail.invalid", () -> CsvValidator.validatePcEmail("taro@docomo.ne.jp"));
        CsvValidator.validatePcEmail("taro@example.com");

        refused("errors.csv.length.max", () -> CsvValidator.validateMbEmail(tooLong));
        refused("errors.csv.mbEmail.invalid", () -> CsvValidator.validateMbEmail("not-an-address"));
        refused("errors.csv.mbEmail.invalid", () -> CsvValidator.validateMbEmail("taro@example.com"));
        for (String mobile : new String[] {"taro@docomo.ne.jp", "taro@EZweb.ne.jp",
                "taro@softbank.ne.jp", "taro@t.vodafone.ne.jp"}) {
            CsvValidator.validateMbEmail(mobile);
        }
    }

    @Test
    public void birthYearRunsFrom1900ToThisYear() throws Exception {
        // The upper bound moves with the system clock, so it is read at run time and not written
        // as a fixed number.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        refused("errors.csv.range.max", () -> CsvValidator.validateBirthYear(thisYear + 1));
        refused("errors.csv.range.min", () -> CsvValidator.validateBirthYear(1899));
        CsvValidator.validateBirthYear(thisYear);
        CsvValidator.validateBirthYear(1900);
    }

    @Test
    public void codedIntegers() throws Exception {
        refused("errors.csv.oneToTwelve", () -> CsvValidator.validateBirthMonth(0));
        refused("errors.csv.oneToTwelve", () -> CsvValidator.validateBirthMonth(13));
        CsvValidator.validateBirthMonth(12);
        refused("errors.csv.oneToFive", () -> CsvValidator.validateBloodType(0));
        refused("errors.csv.oneToFive", () -> CsvValidator.validateBloodType(6));
        CsvValidator.validateBloodType(5);
        refused("errors.csv.oneOrTwo", () -> CsvValidator.validateSex(3));
        CsvValidator.validateSex(1);
        CsvValidator.validateSex(2);
    }

    @Test
    public void prefectureMustMatchANameExactly() throws Exception {
        refused("errors.csv.pref.invalid", () -> CsvValidator.validatePref("東京"));
        // A leading space is not trimmed, so this otherwise exact name is refused.
        refused("errors.csv.pref.invalid", () -> CsvValidator.validatePref(" 東京都"));
        CsvValidator.validatePref("東京都");
    }

    @Test
    public void acceptFlagsAreTrueOrFalseIgnoringCase() throws Exception {
        refused("errors.csv.required", () -> CsvValidator.validateBlogReaderAcceptFlag(""));
        refused("errors.csv.trueOrFalse", () -> CsvValidator.validateBlogReaderAcceptFlag("yes"));
        CsvValidator.validateBlogReaderAcceptFlag("TRUE");
        refused("errors.csv.required", () -> CsvValidator.validateBlogRegistAcceptFlag(null));
        // Case is ignored (see "False" below), but surrounding spaces are not.
        refused("errors.csv.trueOrFalse", () -> CsvValidator.validateBlogRegistAcceptFlag(" false"));
        CsvValidator.validateBlogRegistAcceptFlag("False");
    }
}
