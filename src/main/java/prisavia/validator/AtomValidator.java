/*
 * Checks text and date fields of an Atom blog feed before they are used. Each static method
 * returns quietly on valid input; otherwise it logs an error and throws ParsingFeedException. Blog
 * title, blog detail, entry tag and comment are required and have a length limit. Entry title and
 * entry body may be missing, but a present value is length-bounded. The entry display date must
 * fall between the start of 2004 and the present. The methods share only the logger and keep no
 * state, so they can be called in any order.
 */
package prisavia.validator;

import com.sun.syndication.io.ParsingFeedException;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

/**
 * AtomValidator class.
 */
public class AtomValidator {

    /** Log4j Logger. */
    private static final Logger LOGGER = Logger.getLogger(AtomValidator.class);

    /*===========================================================================
        Methods
     ===========================================================================*/
    /**
     * validader for blog title.
     *
     * @param title : blog title.
     *
     * @throws ParsingFeedException
     */
    public static void validateBlogTitle(final String title) throws ParsingFeedException {

        // isBlankOrNull also treats whitespace-only text as blank, so "   " is rejected here,
        // where the length check below would have let it through.
        if (GenericValidator.isBlankOrNull(title)) {
            LOGGER.error("blog title is blank.");
            throw new ParsingFeedException("Blog title is blank.");
        }

        // The limit counts UTF-16 chars, so 64 chars pass and 65 fail, and a character outside the
        // Basic Multilingual Plane counts as two.
        if (title.length() > 64) {
            LOGGER.error("blog title length is invalid: " + title.length());
            throw new ParsingFeedException("Blog title length is invalid.");
        }
    }

    /**
     * validader for blog detail.
     *
     * @param detail : blog detail.
     *
     * @throws ParsingFeedException
     */
    public static void validateBlogDetail(final String detail) throws ParsingFeedException {

        if (GenericValidator.isBlankOrNull(detail)) {
            LOGGER.error("blog detail is blank.");
            throw new ParsingFeedException("Blog detail is blank.");
        }

        // Detail allows up to 1024 chars, so 1024 passes and 1025 fails.
        if (detail.length() > 1024) {
            LOGGER.error("blog detail length is invalid: " + detail.length());
            throw new ParsingFeedException("Blog detail length is invalid.");
        }
    }

    /**
     * validader for entry tag.
     *
     * @param tag : entry tag.
     *
     * @throws ParsingFeedException
     */
    public static void validateTag(final String tag) throws ParsingFeedException {

        if (GenericValidator.isBlankOrNull(tag)) {
            LOGGER.error("entry tag is blank.");
            throw new ParsingFeedException("Entry tag is blank.");
        }

        if (tag.length() > 64) {
            LOGGER.error("entry tag length is invalid: " + tag.length());
            throw new ParsingFeedException("Entry tag length is invalid.");
        }
    }

    /**
     * validader for entry title.
     *
     * @param title : entry title.
     *
     * @throws ParsingFeedException
     */
    public static void validateEntryTitle(final String title) throws ParsingFeedException {

        // Unlike the blog title, an entry title may be null or blank, and only a present title is
        // held to the 64-char limit.
        if (!GenericValidator.isBlankOrNull(title)) {
            if (title.length() > 64) {
                LOGGER.error("entry title length is invalid: " + title.length());
                throw new ParsingFeedException("Entry title length is invalid.");
            }
        }
    }

    /**
     * validader for entry body.
     *
     * @param body : entry body.
     *
     * @throws ParsingFeedException
     */
    public static void validateEntryBody(final String body) throws ParsingFeedException {

        // A missing or blank body is accepted, and a present one may hold up to 4096 chars.
        if (!GenericValidator.isBlankOrNull(body)) {
            if (body.length() > 4096) {
                LOGGER.error("entry body length is invalid: " + body.length());
                throw new ParsingFeedException("Entry body length is invalid.");
            }
        }
    }

    /**
     * validader for entry dispdate.
     *
     * @param dispDate : entry dispdate.
     *
     * @throws ParsingFeedException
     */
    public static void validateDispDate(final Date dispDate) throws ParsingFeedException {

        Calendar cal = Calendar.getInstance();

        cal.clear();
        cal.setTime(dispDate);
        // The date is compared with the moment of this call, so a value even a few milliseconds
        // ahead of the clock is rejected.
        if (cal.after(Calendar.getInstance())) {
            LOGGER.error("entry date is newer than the current date.");
            throw new ParsingFeedException("Entry date is newer than the current date.");
        }

        Calendar entryStart = Calendar.getInstance();
        // Clearing first zeroes hour, minute, second and millisecond, so the lower bound is
        // midnight at the start of 1 January 2004 in the default time zone.
        entryStart.clear();
        entryStart.set(Calendar.YEAR, 2004);
        entryStart.set(Calendar.MONTH, Calendar.JANUARY);
        entryStart.set(Calendar.DAY_OF_MONTH, 1);
        // before is strict, so a date exactly at that midnight passes, while 23:59 on the previous
        // day fails.
        if (cal.before(entryStart)) {
            LOGGER.error("entry date is older than 2004/01/01.");
            throw new ParsingFeedException("Entry date is older than 2004/01/01.");

        }
     }

    /**
     * validader for blog entry comment.
     *
     * @param comment : blog entry comment.
     *
     * @throws ParsingFeedException
     */
    public static void validateComment(String comment) throws ParsingFeedException {

        // Comments are required, like blog titles, and up to 1024 chars are allowed.
        if (GenericValidator.isBlankOrNull(comment)) {
            LOGGER.error("comment is blank.");
            throw new ParsingFeedException("Comment is blank.");
        }

        if (comment.length() > 1024) {
            LOGGER.error("comment length is invalid: " + comment.length());
            throw new ParsingFeedException("Comment length is invalid.");
        }

    }
}
