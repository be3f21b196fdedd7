/*
 * Prepares user text for an HTML page by escaping special characters, turning plain text into
 * line-broken HTML, and stripping or renaming chosen tags. Each method returns a null or empty
 * string unchanged.
 */
package prisavia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil
{
    /**
     * The ampersand row must stay first, or the & in entities made by later rows would be escaped
     * again, turning < into &amp;lt;.
     */
    private static final String[][] SANITIZE_STRING = {
        {"&", "&amp;"},
        {"<", "&lt;"},
        {">", "&gt;"},
        {"\"", "&quot;"},
        {"'", "&#39;"}};

    private static final String[] FORBIDDEN_HTML_TAGS = {
        "!doctype", "html", "head", "title", "base", "meta", "link",
        "noscript", "style",
        "body", "frameset", "frame", "noframes", "iframe", "layer", "ilayer", "nolayer",
        "form", "input", "select", "optgroup", "option", "textarea", "legend", "fieldset", "label",
        "isindex"
        };


    public static String sanitize(String str)
    {
        if (str != null && str.length() > 0)
        {
            Pattern psCom;
            Matcher mrCom;

            for (int i=0; i<SANITIZE_STRING.length; i++)
            {
                // Each key is compiled as a regex, which matches it literally since none of these
                // characters is special in a pattern.
                psCom= Pattern.compile(SANITIZE_STRING[i][0]);
                mrCom= psCom.matcher(str);
                str=mrCom.replaceAll(SANITIZE_STRING[i][1]);
            }
        }
        return str;
    }

    public static String textToHtml(String str)
    {
        // Escaping runs before the <br> tags are added, so those tags are not themselves escaped;
        // U+FFFD replacement characters are then dropped.
        str = HtmlUtil.sanitize(str);
        if (str != null && str.length() > 0)
        {
            str = str.replaceAll("\n", "<br>");
            str = str.replaceAll("\uFFFD", "");
        }

        return str;
    }

    public static String removeForbiddenHtmlTags(String str)
    {
        if (str != null && str.length() > 0)
        {
            for (int i=0; i<FORBIDDEN_HTML_TAGS.length; i++)
            {
                // Matches an opening or closing tag of this name up to the first '>', across line
                // breaks and ignoring case; the name is not bounded, so a tag that starts with a
                // listed word, such as <frameset> for frame, matches as well. Only the tag itself
                // is removed, not the text between tags.
                Pattern ps= Pattern.compile("</??" + FORBIDDEN_HTML_TAGS[i] + "(.|\r|\n)*?>", Pattern.CASE_INSENSITIVE);
                Matcher mr= ps.matcher(str);
                str = mr.replaceAll("");
            }
        }
        return str;
    }

    public static String replaceScriptTag(String str)
    {
        if (str != null && str.length() > 0)
        {
            // Opening and closing script tags become noscript tags; the character after the name
            // is kept through $1, and names that merely begin with script are left alone.
            str = str.replaceAll("(?i)<script>", "<noscript>");
            str = str.replaceAll("(?i)<script([\\s/])", "<noscript$1");
            str = str.replaceAll("(?i)</script([\\s/>])", "</noscript$1");

        }
        return str;
    }

}
