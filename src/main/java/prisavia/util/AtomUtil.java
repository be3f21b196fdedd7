/*
 * Converts between the blog's own records (blogs, entries, comments, files, trackbacks, tags) and
 * Atom objects for the Atom publishing endpoints, and classifies request paths by their segments.
 * Outbound, the toAtom* builders fill Atom entries, feeds and categories whose links and ids are
 * all built from the BASE_URL and ATOM_URL set once in the static block. Inbound, toBlog, toTag,
 * toEntry and toComment first fill defaults on a new record, then hand it to an overload that
 * trims, validates and copies Atom fields onto it. JDOM helpers wrap a single entry in a feed
 * document, extract an entry element or build an error document, and the text helpers trim,
 * normalize line breaks, summarize and classify content.
 */
package prisavia.util;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;
import com.sun.syndication.feed.atom.Person;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.ParsingFeedException;
import com.sun.syndication.io.WireFeedOutput;
import com.sun.syndication.io.impl.Base64;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import prisavia.data.AtomEntry;
import prisavia.data.Blog;
import prisavia.data.Comment;
import prisavia.data.Entrytag;
import prisavia.data.Member;
import prisavia.data.Tag;
import prisavia.data.Trackback;
import prisavia.exception.UnrecoverableException;
import prisavia.validator.AtomValidator;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Atomに関するユーティリティです。
 *
 */
public class AtomUtil implements PrisaviaDefine {

    /**
     * Static text patterns and limits shared by summarize, and the base URLs shared by every link
     * builder, are class-wide; none is set per call.
     */
    private final static Logger LOGGER = Logger.getLogger(AtomUtil.class);


    /** 改行文字 */
    private static String CRLF_PATTERN = "[\\r\\n]";

    /** HTMLパターン */
    private static String HTML_PATTERN = "<(.|\n)+?>";

    /** 省略記号  */
    private static String ELLIPSIS_STR = "\u2026";

    /** 概要テキストの最大文字列長  */
    private static int SUMMARY_MAX_LENGTH = 128;


    /** XMLバージョン */
    public static final String XML_VERSION =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /** PRISAVIA Atomフィードタイプ */
    public static final String FEED_TYPE_PRISAVIA = "prisavia_atom";

    /* -------------------- MediaType for Atom -------------------- */
    public static final String CONTENT_TYPE_ATOM = "application/atom+xml";
    public static final String CONTENT_TYPE_ATOMSERV = "application/atomserv+xml";
    public static final String CONTENT_TYPE_HTML = "text/html";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";

    /** システムプロパティ */
    public static final Properties PROPS;

    /** リクエストスキーム */
    public static final String REQ_SCHEME = "http";

    /** コンテキストURL */
    public static final String BASE_URL;

    /** ATOM URL */
    public static final String ATOM_URL;


    static {
        try {
            // Runs once at class load; each URL below depends on these properties, so a read
            // failure turns into an UnrecoverableException out of class initialization and leaves
            // the class unusable.
            PROPS = PropertyManager.getProperties();
        } catch(Exception e) {
            throw new UnrecoverableException("failed to read ib-system.properties.");
        }
        BASE_URL = REQ_SCHEME + "://" + PROPS.get("ib.service-domain") + "/";
        ATOM_URL = BASE_URL + "atom/";
    }


    /**
     * リクエストURLからイントロスペクション用URLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isIntrospectionIRI(String[] pathInfo) {
        // An empty path array, with no blog segment at all, is the only case treated as the
        // introspection request.
        if(pathInfo.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからコレクションURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isCollectionIRI(String[] pathInfo) {
        // Segment 1 names the kind of resource under the blog or entry in segment 0; "entries",
        // "resources" and "categories" count as collections here, so a path such as {"x",
        // "categories"} matches both this and isCategoryCollectionIRI, and callers that test this
        // first also catch the narrower cases.
        if(pathInfo.length > 1 && pathInfo[1].equals("entries")) {
            return true;
        }
        if(pathInfo.length > 1 && pathInfo[1].equals("resources")) {
            return true;
        }
        if(pathInfo.length > 1 && pathInfo[1].equals("categories")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからブログURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isBlogIRI(String[] pathInfo) {
        // Exactly one segment, such as {"x"}, addresses the blog itself; adding a second segment
        // turns it into one of the kind-specific cases below.
        if(pathInfo.length == 1) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからカテゴリURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isCategoryIRI(String[] pathInfo) {
        // Singular "category" addresses one tag, unlike the plural "categories" collection test
        // further down.
        if(pathInfo.length > 1 && pathInfo[1].equals("category")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからエントリURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isEntryIRI(String[] pathInfo) {
        // Singular "entry" names a single entry; the edit link built in toAtomEntry(Entry, List)
        // has this same blog/entry/id shape.
        if(pathInfo.length > 1 && pathInfo[1].equals("entry")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからコメントURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isCommentIRI(String[] pathInfo) {
        // Singular "comment" matches the edit link shape produced for comments, where segment 0 is
        // the entry id.
        if(pathInfo.length > 1 && pathInfo[1].equals("comment")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからメディアURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isMediaIRI(String[] pathInfo) {
        // Singular "resource" matches the edit link produced for attached files, with the Base64
        // file name after it.
        if(pathInfo.length > 1 && pathInfo[1].equals("resource")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからカテゴリコレクションURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isCategoryCollectionIRI(String[] pathInfo) {
        // Only the plural "categories" matches; the singular form is handled by isCategoryIRI.
        if(pathInfo.length > 1 && pathInfo[1].equals("categories")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからエントリコレクションURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isEntryCollectionIRI(String[] pathInfo) {
        // Matches the same segment that isCollectionIRI also accepts, so it only narrows that
        // result.
        if(pathInfo.length > 1 && pathInfo[1].equals("entries")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからコメントコレクションURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isCommentCollectionIRI(String[] pathInfo) {
        // Plural "comments" matches the post link written on each entry, which uses the entry id
        // as segment 0.
        if(pathInfo.length > 1 && pathInfo[1].equals("comments")) {
            return true;
        }
        return false;
    }

    /**
     * リクエストURLからメディアコレクションURLを判定します。
     *
     * @param pathInfo リクエストURLパス情報
     * @return 判定結果（true:判定成功、false:判定失敗）
     */
    public static boolean isMediaCollectionIRI(String[] pathInfo) {
        // Plural "resources" matches the upload link written on each entry.
        if(pathInfo.length > 1 && pathInfo[1].equals("resources")) {
            return true;
        }
        return false;
    }

    /**
     * ブログからAtomフィードを作成します。
     *
     * @param blog ブログデータ
     * @param collection コレクションタイプ
     * @param offset オフセット
     * @return Atomフィード
     */
    public static Feed toAtomFeed(Blog blog, String collection, int offset) {
        // Builds only the feed header (title, self link, id, updated, author); entries are not
        // added here.
        Feed feed = new Feed();

        // Title
        feed.setTitle(blog.getTitle());

        // Link
        List otherLinks = new ArrayList();
        Link selfLink = new Link();
        selfLink.setRel("self");
        selfLink.setType(CONTENT_TYPE_ATOM);
        String encBlogId = Encoder.encode(blog.getBlogId());
        // Offset is appended only when positive; for encoded id "abc", collection "entries" and
        // offset 20 the href is ATOM_URL + "abc/entries/20", and with offset 0 it is ATOM_URL +
        // "abc/entries".
        selfLink.setHref(ATOM_URL + encBlogId + "/" + collection + ((offset > 0) ? "/" + offset : ""));
        otherLinks.add(selfLink);
        feed.setOtherLinks(otherLinks);

        // Id
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The id is a tag URI from the blog's registration day plus the same path as the self
        // link, so each page of a collection gets its own id.
        feed.setId("tag:feeds.example," + dateFormat.format(blog.getRegistDate())
                + ":/atom/" + encBlogId + "/" + collection + ((offset > 0) ? "/" + offset : ""));

        // Updated
        if(blog.getUpdateDate() != null) {
            // A blog that has never been updated falls back to its registration date, so updated
            // is set whenever the registration date is.
            feed.setUpdated(blog.getUpdateDate());
        } else {
            feed.setUpdated(blog.getRegistDate());
        }

        // Author
        List authors = new ArrayList();
        Person person = new Person();
        person.setName(blog.getNicName());
        authors.add(person);
        feed.setAuthors(authors);

        return feed;
    }


    /**
     * ブログからAtomエントリを作成します。
     *
     * @param blog ブログデータ
     * @param member 会員データ
     * @return Atomエントリ
     */
    public static Entry toAtomEntry(Blog blog, Member member) {
        // Describes the blog itself as one entry, with links a client can follow to edit it, read
        // its tags and post or list its entries.
        String encBlogId = Encoder.encode(blog.getBlogId());

        Entry atomEntry = new Entry();

        // Title
        atomEntry.setTitle(blog.getTitle());

        // Alternate Link
        Link altLink = new Link();
        altLink.setRel("alternate");
        altLink.setType(CONTENT_TYPE_HTML);
        altLink.setHref(BASE_URL + "pcuser/viewBlog.do?blogId=" + encBlogId);
        List altLinks = new ArrayList();
        altLinks.add(altLink);
        atomEntry.setAlternateLinks(altLinks);

        // Other Links
        Link editLink = new Link();
        editLink.setRel("edit");
        editLink.setType(CONTENT_TYPE_ATOM);
        editLink.setHref(ATOM_URL + encBlogId);

        Link categoriesLink = new Link();
        categoriesLink.setRel("categories");
        categoriesLink.setType(CONTENT_TYPE_ATOM);
        categoriesLink.setHref(ATOM_URL + encBlogId + "/categories");

        Link postLink = new Link();
        postLink.setRel("post");
        postLink.setType(CONTENT_TYPE_ATOM);
        // The post and feed links share the same entries URL; one is for creating entries, the
        // other for listing them.
        postLink.setHref(ATOM_URL + encBlogId + "/entries");

        Link feedLink = new Link();
        feedLink.setRel("feed");
        feedLink.setType(CONTENT_TYPE_ATOM);
        feedLink.setHref(ATOM_URL + encBlogId + "/entries");

        List otherLinks = new ArrayList();
        otherLinks.add(editLink);
        otherLinks.add(categoriesLink);
        otherLinks.add(postLink);
        otherLinks.add(feedLink);
        atomEntry.setOtherLinks(otherLinks);

        // Id
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The id uses only the blog id and registration day, without a collection segment, unlike
        // the feed id.
        atomEntry.setId("tag:feeds.example," + dateFormat.format(blog.getRegistDate())
                + ":/atom/" + encBlogId);

        // Updated
        if(blog.getUpdateDate() != null) {
            atomEntry.setUpdated(blog.getUpdateDate());
        } else {
            atomEntry.setUpdated(blog.getRegistDate());
        }

        // Published
        atomEntry.setPublished(blog.getRegistDate());

        // Author
        List authors = new ArrayList();
        Person person = new Person();
        person.setName(member.getNicName());
        // The member id is passed as an int to Encoder.encode, so getMemberId must not return null
        // here.
        person.setUri(BASE_URL + "pcuser/memberProfile.do?memberId="  + Encoder.encode(member.getMemberId().intValue()));
        // Email is written only when the member has a non-blank PC address; otherwise the person
        // has just name and uri.
        if(!GenericValidator.isBlankOrNull(member.getPcEmail())) {
            person.setEmail(member.getPcEmail());
        }
        authors.add(person);
        atomEntry.setAuthors(authors);

        // Content
        Content content = new Content();
        content.setType("text");
        // Blog detail is always sent as plain text, with CR and CRLF already turned into single
        // newlines.
        content.setValue(normalizeLineBreaks(blog.getDetail()));
        List contents = new ArrayList();
        contents.add(content);
        atomEntry.setContents(contents);

        return atomEntry;
    }


    /**
     * エントリからAtomエントリを作成します。
     *
     * @param entry エントリデータ
     * @param entryTags エントリタグリスト
     * @return Atomエントリ
     */
    public static Entry toAtomEntry(prisavia.data.Entry entry, List entryTags) {
        // Builds the summary form of an entry used in collection listings; the full form overload
        // below starts from this result.
        String encBlogId = Encoder.encode(entry.getBlogId());
        String encEntryId = Encoder.encode(entry.getEntryId());

        // An AtomEntry is created instead of a plain Entry so the full form overload can cast the
        // result back and set resources, comments and trackbacks on it.
        AtomEntry atomEntry = new AtomEntry();

        // Title
        atomEntry.setTitle(entry.getEntryTitle());

        // Alternate Link
        Link altLink = new Link();
        altLink.setRel("alternate");
        altLink.setType(CONTENT_TYPE_HTML);
        altLink.setHref(BASE_URL + "pcuser/viewEntry.do?entryId=" + encEntryId);
        List altLinks = new ArrayList();
        altLinks.add(altLink);
        atomEntry.setAlternateLinks(altLinks);

        // Other Links
        Link editLink = new Link();
        editLink.setRel("edit");
        editLink.setType(CONTENT_TYPE_ATOM);
        editLink.setHref(ATOM_URL + encBlogId + "/entry/"  + encEntryId);

        Link postLink = new Link();
        postLink.setRel("post");
        postLink.setType(CONTENT_TYPE_ATOM);
        // Comment and upload links use only the entry id as their first segment, not the blog id,
        // matching the comment and resource path checks above.
        postLink.setHref(ATOM_URL + encEntryId + "/comments");

        Link uploadLink = new Link();
        uploadLink.setRel("upload");
        uploadLink.setType(CONTENT_TYPE_ATOM);
        uploadLink.setHref(ATOM_URL + encEntryId + "/resources");

        List otherLinks = new ArrayList();
        otherLinks.add(editLink);
        otherLinks.add(postLink);
        otherLinks.add(uploadLink);
        atomEntry.setOtherLinks(otherLinks);

        // Id
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The display date, not a registration date, dates the tag id, so changing an entry's
        // display date changes its id.
        atomEntry.setId("tag:feeds.example," + dateFormat.format(entry.getDispDate())
                + ":/atom/" + encBlogId + "/entry/" + encEntryId);

        // Updated
        if(entry.getUpdateDate() != null) {
            atomEntry.setUpdated(entry.getUpdateDate());
        } else {
            atomEntry.setUpdated(entry.getDispDate());
        }

        // Published
        atomEntry.setPublished(entry.getDispDate());

        // Author
        List authors = new ArrayList();
        Person person = new Person();
        person.setName(entry.getNicName());
        authors.add(person);
        atomEntry.setAuthors(authors);

        // Category
        List categories = new ArrayList();
        // With a null tag list the categories are left unset on the entry; an empty list sets an
        // empty category list instead.
        if(entryTags != null) {
            Iterator iter = entryTags.iterator();
            while(iter.hasNext()) {
                Entrytag entryTag = (Entrytag)iter.next();
                categories.add(toAtomCategory(entryTag));
            }
            atomEntry.setCategories(categories);
        }

        // Summary
        Content content = new Content();
        // Summary text comes from summarize, so line breaks and tags are stripped and it is cut to
        // 128 characters plus an ellipsis.
        content.setValue(summarize(entry.getEntryBody()));
        atomEntry.setSummary(content);
        return atomEntry;
    }


    /**
     * エントリからAtomエントリを作成します。
     *
     * @param entry エントリデータ
     * @param entryTags エントリタグリスト
     * @param entryFiles ファイルリスト
     * @param comments コメントリスト
     * @param trackbacks トラックバックリスト
     *
     * @return Atomエントリ
     */
    public static Entry toAtomEntry(prisavia.data.Entry entry, List entryTags, List entryFiles, List comments, List trackbacks) {
        // Reuses the summary form, then drops its summary, because the full form carries the whole
        // body as content instead.
        AtomEntry atomEntry = (AtomEntry)toAtomEntry(entry, entryTags);
        atomEntry.setSummary(null);

        // Content
        Content content = new Content();
        String entryBody = entry.getEntryBody();
        // The body is labelled xhtml only when it parses as XML with a div root; anything else,
        // including null, is labelled html.
        content.setType(getContentType(entryBody));
        content.setValue(normalizeLineBreaks(entryBody));
        List contents = new ArrayList();
        contents.add(content);
        atomEntry.setContents(contents);

        // Resource
        List resources = new ArrayList();
        // entryFiles, comments and trackbacks are iterated directly, so each list must be
        // non-null; empty lists give empty child lists.
        Iterator iter = entryFiles.iterator();
        while(iter.hasNext()) {
            File file = (File)iter.next();
            Entry resource = toAtomEntry(entry, file);
            resources.add(resource);
        }
        atomEntry.setResources(resources);

        // Comment
        List atomComments = new ArrayList();
        Iterator iter2 = comments.iterator();
        while(iter2.hasNext()) {
            Comment comment = (Comment)iter2.next();
            // Comments nested in an entry use the abbreviated form, without title, id or updated.
            Entry atomComment = toAtomEntry(comment, true);
            atomComments.add(atomComment);
        }
        atomEntry.setComments(atomComments);

        // Trackback
        List atomTrackbacks = new ArrayList();
        Iterator iter3 = trackbacks.iterator();
        while(iter3.hasNext()) {
            Trackback trackback = (Trackback)iter3.next();
            Entry atomTrackback = toAtomEntry(trackback);
            atomTrackbacks.add(atomTrackback);
        }
        atomEntry.setTrackbacks(atomTrackbacks);

        return atomEntry;
    }


    /**
     * コメントからAtomエントリを作成します。
     *
     * @param comment コメントデータ
     * @param isAbbreviated 省略フラグ（true:コレクション形式）
     * @return Atomエントリ
     */
    public static Entry toAtomEntry(Comment comment, boolean isAbbreviated) {
        // In abbreviated form only the edit link, published date, author and content are written;
        // the full form adds a numbered title, a tag id and an updated date.
        String encEntryId = Encoder.encode(comment.getEntryId());
        String encCommentId = Encoder.encode(comment.getCommentId());

        Entry atomEntry = new Entry();

        // Title
        if(!isAbbreviated) {
            atomEntry.setTitle("Comment No." + comment.getDispNum());
        }

        // Other Link
        Link editLink = new Link();
        editLink.setRel("edit");
        editLink.setType(CONTENT_TYPE_ATOM);
        editLink.setHref(ATOM_URL + encEntryId + "/comment/"  + encCommentId);
        List otherLinks = new ArrayList();
        otherLinks.add(editLink);
        atomEntry.setOtherLinks(otherLinks);

        // Id
        if(!isAbbreviated) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The comment id is dated by the comment's registration day and carries the entry id,
            // not the blog id, matching the edit link.
            atomEntry.setId("tag:feeds.example," + dateFormat.format(comment.getRegistDate())
                    + ":/atom/" + encEntryId + "/comment/" + encCommentId);
        }

        // Updated
        if(!isAbbreviated) {
            // As with blogs and entries, updated falls back to the registration date when the
            // comment has no update date.
            if(comment.getUpdateDate() != null) {
                atomEntry.setUpdated(comment.getUpdateDate());
            } else {
                atomEntry.setUpdated(comment.getRegistDate());
            }
        }

        // Published
        atomEntry.setPublished(comment.getRegistDate());

        // Author
        List authors = new ArrayList();
        Person person = new Person();
        person.setName(comment.getWriterName());
        authors.add(person);
        atomEntry.setAuthors(authors);

        // Content
        Content content = new Content();
        content.setType("text");
        content.setValue(normalizeLineBreaks(comment.getComment()));
        List contents = new ArrayList();
        contents.add(content);
        atomEntry.setContents(contents);

        return atomEntry;
    }


    /**
     * ファイルからAtomエントリを作成します。
     *
     * @param entry エントリデータ
     * @param fileName ファイル名
     * @param fileData バイナリデータ
     * @param lastModified 最終更新日付
     * @return atomEntry Atomエントリ
     */
    public static Entry toAtomEntry(prisavia.data.Entry entry,
            String fileName, byte[] fileData, Date lastModified) {

        // Describes one attached file with its bytes as content; the lighter overload below omits
        // data and dates.
        String encEntryId = Encoder.encode(entry.getEntryId());
        // The file name is Base64 encoded for the edit link and id path, so the resource path
        // check sees the encoded form.
        String encFileName = Base64.encode(fileName);

        LOGGER.debug("fileName: " + fileName);

        Entry atomEntry = new Entry();

        // Title
        atomEntry.setTitle(fileName);

        // Alternate Link
        Link altLink = new Link();
        altLink.setRel("alternate");
        altLink.setType(CONTENT_TYPE_HTML);
        // This link carries the raw file name in its query string, unlike the edit link below.
        altLink.setHref(BASE_URL + "pcuser/attachmentFile.do?entryId=" + encEntryId + "&fileName=" + fileName);
        List altLinks = new ArrayList();
        altLinks.add(altLink);
        atomEntry.setAlternateLinks(altLinks);

        // Other Links
        Link editLink = new Link();
        editLink.setRel("edit");
        editLink.setType(CONTENT_TYPE_ATOM);
        editLink.setHref(ATOM_URL + encEntryId + "/resource/" + encFileName);

        List otherLinks = new ArrayList();
        otherLinks.add(editLink);
        atomEntry.setOtherLinks(otherLinks);

        // Id
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        atomEntry.setId("tag:feeds.example," + dateFormat.format(lastModified)
                + ":/atom/" + encEntryId + "/resource/" + encFileName);

        // Updated
        atomEntry.setUpdated(lastModified);

        // Author
        List authors = new ArrayList();
        Person person = new Person();
        person.setName(entry.getNicName());
        authors.add(person);
        atomEntry.setAuthors(authors);

        // Content
        Content content = new Content();
        content.setType(CONTENT_TYPE_BINARY);
        // The bytes are turned into a String with the platform default charset before line breaks
        // are normalized, and the content type is set to octet-stream.
        content.setValue(normalizeLineBreaks(new String(fileData)));
        List contents = new ArrayList();
        contents.add(content);
        atomEntry.setContents(contents);

        // Summary
        Content summary = new Content();
        summary.setValue(fileName);
        atomEntry.setSummary(summary);

        return atomEntry;
    }


    /**
     * ファイルからAtomエントリを作成します。
     *
     * @param entry エントリデータ
     * @param file ファイル
     * @return atomEntry Atomエントリ
     */
    public static Entry toAtomEntry(prisavia.data.Entry entry, File file) {
        // Only the title and edit link are set; this is the per-file child used inside the full
        // entry form.
        String encEntryId = Encoder.encode(entry.getEntryId());

        Entry atomEntry = new Entry();

        // Title
        atomEntry.setTitle(file.getName());

        // Other Links
        Link editLink = new Link();
        editLink.setRel("edit");
        editLink.setType(CONTENT_TYPE_ATOM);
        editLink.setHref(
                ATOM_URL + encEntryId + "/resource/" + Base64.encode(file.getName()));

        List otherLinks = new ArrayList();
        otherLinks.add(editLink);
        atomEntry.setOtherLinks(otherLinks);

        return atomEntry;
    }


    /**
     * トラックバックからAtomエントリを作成します。
     *
     * @param trackback トラックバックデータ
     * @return Atomエントリ
     */
    public static Entry toAtomEntry(Trackback trackback) {
        // A trackback has no id, updated or author here; it points to the linking page's URL and
        // summarizes its excerpt.
        Entry atomEntry = new Entry();

        // Title
        atomEntry.setTitle(trackback.getTitle());

        // Alternate Link
        Link altLink = new Link();
        altLink.setRel("alternate");
        altLink.setType(CONTENT_TYPE_HTML);
        altLink.setHref(trackback.getUrl());
        List altLinks = new ArrayList();
        altLinks.add(altLink);
        atomEntry.setAlternateLinks(altLinks);

        // Published
        atomEntry.setPublished(trackback.getRegistDate());

        // Content
        Content content = new Content();
        content.setValue(summarize(trackback.getExcerpt()));
        atomEntry.setSummary(content);

        return atomEntry;
    }


    /**
     * タグからAtomカテゴリを作成します。
     *
     * @param tag タグデータ
     * @return Atomカテゴリ
     */
    public static Category toAtomCategory(Tag tag) {
        // The term is the encoded tag id, which toEntrytagList later reads back through
        // Encoder.decode, and the scheme points at the tag's own category URL.
        String encBlogId = Encoder.encode(tag.getBlogId());
        String encTagId = Encoder.encode(tag.getTagId());

        Category atomCategory = new Category();
        atomCategory.setTerm(encTagId);
        atomCategory.setLabel(tag.getTagName());
        atomCategory.setScheme(
                ATOM_URL + encBlogId + "/category/" + encTagId);

        return atomCategory;
    }


    /**
     * エントリタグからAtomカテゴリを作成します。
     *
     * @param entryTag エントリタグデータ
     * @return Atomカテゴリ
     */
    public static Category toAtomCategory(Entrytag entryTag) {
        // Unlike the Tag overload, no scheme is set, since an entry tag is used here without its
        // blog id.
        String encTagId = Encoder.encode(entryTag.getTagId());

        Category atomCategory = new Category();
        atomCategory.setTerm(encTagId);
        atomCategory.setLabel(entryTag.getTagName());

        return atomCategory;
    }


    /**
     * Atomエントリからブログを作成します。
     *
     * @param entry Atomエントリ
     * @return ブログデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Blog toBlog(Entry entry) throws ParsingFeedException {
        // Sets creation defaults for a new blog before the shared overload copies title and detail
        // from the Atom entry.
        Blog blog = new Blog();
        blog.setCategoryId(new Integer(1));
        blog.setPublicStatusId(new Integer(1));
        blog.setTemplateId(new Integer(0));
        blog.setCommentAcceptFlag(Boolean.TRUE);
        blog.setTrackbackAcceptFlag(Boolean.TRUE);
        blog.setBlogTypeId(new Integer(1));
        blog.setBlogStatusId(new Integer(1));
        return toBlog(blog, entry);
    }


    /**
     * Atomエントリからブログを作成します。
     *
     * @param blog ブログ登録情報
     * @param entry Atomエントリ
     * @return ブログ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Blog toBlog(Blog blog, Entry entry) throws ParsingFeedException {

        // Title
        String title = trim(entry.getTitle());
        // Validation happens before the setter, so if the validator throws, the blog keeps its
        // previous title; a trimmed null title is passed to the validator as null.
        AtomValidator.validateBlogTitle(title);
        blog.setTitle(title);

        // Content
        if(entry.getContents() != null && entry.getContents().size() > 0) {
            // Only the first content element is read; when there is none, the blog's existing
            // detail is kept, which lets an update leave it unchanged.
            Content content = (Content)entry.getContents().get(0);
            String detail = content.getValue();
            AtomValidator.validateBlogDetail(detail);
            blog.setDetail(detail);
        }
        return blog;
    }


    /**
     * ブログからタグを作成します。
     *
     * @param blog ブログデータ
     * @param tagName タグ名
     * @return タグデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Tag toTag(Blog blog, String tagName) throws ParsingFeedException {
        // A new tag takes its blog id from the blog and a status of 1; the name is set and checked
        // by the shared overload.
        Tag tag = new Tag();
        tag.setBlogId(blog.getBlogId());
        tag.setTagStatusId(new Integer(1));
        return toTag(tag, tagName);
    }


    /**
     * タグ登録データにタグ名を設定します。
     *
     * @param tag タグ登録データ
     * @param tagName タグ名
     * @return タグデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Tag toTag(Tag tag, String tagName) throws ParsingFeedException {
        tagName = trim(tagName);
        AtomValidator.validateTag(tagName);
        tag.setTagName(tagName);
        return tag;
    }


    /**
     * Atomエントリからエントリを作成します。
     *
     * @param blog ブログデータ
     * @param entry Atomエントリ
     * @return エントリデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static prisavia.data.Entry toEntry(Blog blog, Entry entry) throws ParsingFeedException {
        // Creation defaults copy the blog's comment and trackback flags and set the display date
        // to now, which the shared overload replaces when the Atom entry has a published date.
        prisavia.data.Entry prisaviaEntry = new prisavia.data.Entry();
        prisaviaEntry.setBlogId(blog.getBlogId());
        prisaviaEntry.setPicturePositionId(new Integer(1));
        prisaviaEntry.setPictureSize(new Integer(0));
        prisaviaEntry.setAppendingFlag(Boolean.FALSE);
        prisaviaEntry.setCommentAcceptFlag(blog.getCommentAcceptFlag());
        prisaviaEntry.setTrackbackAcceptFlag(blog.getTrackbackAcceptFlag());
        prisaviaEntry.setPublicFlag(Boolean.TRUE);
        prisaviaEntry.setDispDate(Calendar.getInstance().getTime());
        return toEntry(prisaviaEntry, entry);
    }


    /**
     * Atomエントリからエントリを作成します。
     *
     * @param prisaviaEntry エントリ登録データ
     * @param entry Atomエントリ
     * @return エントリデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static prisavia.data.Entry toEntry(prisavia.data.Entry prisaviaEntry, Entry entry)
        throws ParsingFeedException {

        // Title
        String title = trim(entry.getTitle());
        // Title is validated before it is stored; the body is set only from the first content
        // element when one exists.
        AtomValidator.validateEntryTitle(title);
        prisaviaEntry.setEntryTitle(title);

        // Content
        if(entry.getContents() != null && entry.getContents().size() > 0) {
            Content content = (Content)entry.getContents().get(0);
            String body = content.getValue();
            AtomValidator.validateEntryBody(body);
            prisaviaEntry.setEntryBody(body);
        }

        // DispDate
        if(entry.getPublished() != null) {
            // A client-supplied published date overrides the display date, either the creation
            // default or the one already stored.
            prisaviaEntry.setDispDate(entry.getPublished());
        }

        return prisaviaEntry;
    }


    /**
     * Atomエントリからエントリタグリストを作成します。
     *
     * @param prisaviaEntry エントリ登録データ
     * @param entry Atomエントリ
     * @return エントリタグリスト
     */
    public static List toEntrytagList(prisavia.data.Entry prisaviaEntry, Entry entry) {
        // Returns an empty, non-null list when the Atom entry has no categories.
        List entrytags = new ArrayList();

        List categories = entry.getCategories();
        if(categories == null) {
            return entrytags;
        }

        Integer entryId = prisaviaEntry.getEntryId();
        Set tagIds = new HashSet();
        Iterator iter = categories.iterator();
        while(iter.hasNext()) {
            Category category = (Category)iter.next();
            Entrytag entrytag = new Entrytag();
            // Each category term is decoded back to a tag id; the set keeps only the first
            // occurrence, so terms decoding to 5, 7, 5 give two entry tags, 5 then 7, in input
            // order.
            Integer tagId = new Integer(Encoder.decode(category.getTerm()));
            entrytag.setTagId(tagId);
            entrytag.setEntryId(entryId);
            if(tagIds.add(tagId)) {
                entrytags.add(entrytag);
            }
        }
        return entrytags;
    }


    /**
     * Atomエントリからコメントを作成します。
     *
     * @param member 会員データ
     * @param prisaviaEntry エントリデータ
     * @param entry Atomエントリ
     * @return コメントデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Comment toComment(Member member, prisavia.data.Entry prisaviaEntry, Entry entry)
        throws ParsingFeedException {

        // The commenter is taken from the member, and resCommentId 0 marks a comment that replies
        // to no other comment.
        Comment comment = new Comment();
        comment.setEntryId(prisaviaEntry.getEntryId());
        comment.setMemberId(member.getMemberId());
        comment.setWriterName(member.getNicName());
        comment.setResCommentId(new Integer(0));
        return toComment(comment, entry);
    }


    /**
     * Atomエントリからコメントを作成します。
     *
     * @param comment コメントデータ登録データ
     * @param entry Atomエントリ
     * @return コメントデータ
     * @throws ParsingFeedException Atomパースエラー
     */
    public static Comment toComment(Comment comment, Entry entry)
        throws ParsingFeedException {

        // Content
        if(entry.getContents() != null && entry.getContents().size() > 0) {
            // As with entries, only the first content element is read, validated and stored;
            // without content the comment text is left unchanged.
            Content content = (Content)entry.getContents().get(0);
            String body = content.getValue();
            AtomValidator.validateComment(body);
            comment.setComment(body);
        }
        return comment;
    }


    /**
     * Atomエントリドキュメントからフィードドキュメントを作成します。
     *
     * @param entryDoc Atomエントリドキュメント
     * @throws FeedException Atomフィード生成エラー
     */
    public static Document toFeedDocument(Document entryDoc) throws FeedException {
        // Detaching is required because a JDOM element still attached to its document cannot be
        // added to another parent.
        Element entryElement = entryDoc.getRootElement();
        entryElement.detach();

        Feed feed = new Feed();
        feed.setFeedType(FEED_TYPE_PRISAVIA);
        WireFeedOutput wireFeedOutput = new WireFeedOutput();
        Document feedDoc = wireFeedOutput.outputJDom(feed);

        // The entry becomes a child of an otherwise empty feed element produced by the prisavia_atom
        // generator.
        feedDoc.getRootElement().addContent(entryElement);

        return feedDoc;
    }


    /**
     * Atomエントリからエントリエレメントを作成します。
     *
     * @param entry Atomエントリ
     * @throws FeedException Atomフィード生成エラー
     */
    public static Element toEntryElement(Entry entry) throws FeedException {
        // The entry is wrapped in a one-entry feed so the prisavia_atom generator can render it,
        // and the entry element is then taken back out.
        List entries = new ArrayList();
        entries.add(entry);

        Feed feed = new Feed();
        feed.setFeedType(FEED_TYPE_PRISAVIA);
        feed.setEntries(entries);

        WireFeedOutput wireFeedOutput = new WireFeedOutput();
        Document feedDoc = wireFeedOutput.outputJDom(feed);

        // The generated feed carries no title, link or other field, so its first child is taken to
        // be the single entry added above. This depends on the prisavia_atom generator writing
        // nothing before the entries.
        Element entryElement = (Element)((feedDoc.getRootElement()).getChildren()).get(0);

        return entryElement;
    }


    /**
     * エラードキュメントを作成します。
     *
     * @param sc ステータスコード
     * @param msg メッセージ
     */
    public static Document toErrorDocument(int sc, String msg) {
        // Produces a document of the form response containing error with the status code as text
        // and message with the given message.
        Document doc = new Document();
        Element response = new Element("response");
        doc.setRootElement(response);

        Element error = new Element("error");
        error.addContent(String.valueOf(sc));
        Element message = new Element("message");
        message.addContent(msg);

        response.addContent(error);
        response.addContent(message);

        return doc;
    }


    /**
     * 全角/半角スペースをトリムします。
     *
     * @param text テキスト
     * @return テキスト
     */
    public static String trim(String text) {
        // Strips ASCII spaces and U+3000 full-width spaces from both ends only; tabs and newlines
        // are kept.
        if(text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();

        if(end == 0) {
            return "";
        }
        // The leading loop returns "" as soon as every character is a space, so the trailing loop
        // below always stops at a non-space and never passes start.
        do {
            if(!(text.charAt(start) == ' ' || text.charAt(start) == '　')) {
                break;
            }
            if(++start == end) {
                return "";
            }
        } while(true);
        while(text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '　') {
            end--;
        }

        return text.substring(start, end);
    }


    /**
     * 改行コードを統一します。
     *
     * @param text テキスト
     * @return テキスト
     */
    public static String normalizeLineBreaks(String text) {
        // Null passes through unchanged.
        if(text != null) {
            // A CRLF pair and a lone CR each become a single newline. For example, "a\r\nb"
            // becomes "a\nb".
            text = text.replaceAll("\\r\\n|\\r", "\n");
        }
        return text;
    }


    /**
     * コンテントを概要に変換します。
     * (1)改行と(2)HTMLタグを削除して、128文字に切り詰めたテキストがサマリです。
     *
     * @param text テキスト
     * @return テキスト
     */
    public static String summarize(String text) {
        if(text != null) {
            // Line breaks are removed first, then tags, so a tag split over lines is still removed
            // in one match.
            text = text.replaceAll(CRLF_PATTERN, "");
            text = text.replaceAll(HTML_PATTERN, "");
            // The length check runs on the stripped text; a 200 character result becomes its first
            // 128 characters plus the ellipsis, 129 in all, while 128 or fewer are kept whole.
            if(text.length() > SUMMARY_MAX_LENGTH) {
                text = text.substring(0, SUMMARY_MAX_LENGTH) + ELLIPSIS_STR;
            }
        }
        return text;
    }


    /**
     * コンテントが<div>ブロックかを判定します。
     *
     * @param text コンテント
     * @return タイプ
     */
    public static String getContentType(String text) {
        // Returns the Atom content type label: "xhtml" only when the text is well-formed XML whose
        // root is div, else "html".
        if(text == null) {
            return "html";
        }
        StringReader reader = new StringReader(text);
        SAXBuilder saxBuilder = new SAXBuilder();
        // DOCTYPE宣言（外部エンティティ）を拒否する
        saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try {
            // Text that is not well-formed XML, such as "a<br>", and any input with a DOCTYPE,
            // fail to build and fall to the html result; "<p>a</p>" builds but has the wrong root.
            Document doc = saxBuilder.build(reader);
            if(!doc.getRootElement().getName().equals("div")) {
                return "html";
            }
        } catch(Exception e) {
            LOGGER.debug("failed to build document from input.");
            return "html";
        }
        return "xhtml";
    }
}
