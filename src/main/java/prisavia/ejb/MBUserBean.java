/*
 * Session-bean methods for the user features: login, member registration and address changes,
 * blog, entry, comment and favorite handling, paged list and count queries, image and mail-address
 * building, and confirmation or password mails. Each method creates its own DAO objects, and the
 * bean keeps no data between calls apart from the stored session context. Writes to blogs, entries
 * and favorites first pass the private actionPreCheck. That check tests member status, then blog
 * status, and then either the blog's public status or the caller's blog-member status. Database
 * failures are rethrown as the unchecked EJBException, while most mail failures are only logged,
 * so a stored change stays in place even when its notice is lost.
 */
package prisavia.ejb;

import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogMember;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Favorite;
import prisavia.data.Group;
import prisavia.data.Member;
import prisavia.data.Service;
import prisavia.ejb.dao.BlogCategoryDao;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.BlogListDao;
import prisavia.ejb.dao.CommonDao;
import prisavia.ejb.dao.GroupDao;
import prisavia.ejb.dao.MemberDao;
import prisavia.exception.AuthenticationException;
import prisavia.exception.DuplicationException;
import prisavia.exception.InvalidLoginException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.EJBUtil;
import prisavia.util.Encoder;
import prisavia.util.InternetAddressWrapper;
import prisavia.util.LDAPAuthenticator;
import prisavia.util.MailService;
import prisavia.util.PrisaviaDefine;
import prisavia.util.PropertyManager;
import prisavia.util.RandomPasswordGenerator;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Category;

/**
 * Implementing PrisaviaDefine lets the methods use its constants, such as DB_UNIQUE_ERROR in
 * addMember, without qualification.
 */
public class MBUserBean implements SessionBean, PrisaviaDefine {

    /**
     * This is the only place where mail and setup failures show up, because several methods log
     * them and then return normally.
     */
    private static final Category log =
        Category.getInstance(MBUserBean.class);
    /**
     * Set by the container through setSessionContext and kept for the bean's lifetime.
     */
    private SessionContext sc = null;
    /** メンバー状態のみチェックするモード */
    private static final int MODE_MEMBER_STAT = 1;
    /** ブログの公開状態をチェックするモード */
    private static final int MODE_PUBLIC_STAT = 2;
    /** ブログメンバーの状態をチェックするモード */
    private static final int MODE_UPDATE_STAT = 3;

    /**
     * The container calls this once before any business method, and the context is only stored.
     */
    public void setSessionContext(SessionContext sc) {
        this.sc = sc;
    }

    /**
     * The lifecycle callbacks have nothing to do, because every DAO, property set and mail service
     * is created inside the method that uses it and released when that method ends.
     */
    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * 登録アドレスを返します。
     *
     * @return 登録アドレス
     */
    public String getRegistToAddr() throws Exception {

        Properties prop = PropertyManager.getProperties();
        String domain = prop.getProperty("ib.service-domain");

        // The address is "reg@" followed by the ib.service-domain property. If the property is
        // absent, Java string concatenation writes the text null after the @.
        return "reg@" + domain;
    }

    /**
     * プロフィール画像送信アドレスを返します。
     * @return str 変換後文字列
     */
    public String getProfileImgToAddr(int member_id) throws Exception {

        Properties prop = PropertyManager.getProperties();
        String domain = prop.getProperty("ib.service-domain");

        String localPart = "-pr@";
        String memberStr = Encoder.encode(member_id);

        // The local part is the Encoder form of the member id followed by "-pr", so each member
        // gets a distinct address of the form <encoded id>-pr@<service domain>.
        return memberStr + localPart + domain;
    }

    /**
     * ログインします。
     * accountとpasswordが一致しない場合、ログイン失敗となりInvalidLoginExceptionを投げます。
     *
     * @param account アカウント
     * @param password パスワード
     * @exception InvalidLoginException ログインエラー
     */
    public Member login(String account, String password)
        throws InvalidLoginException {

        MemberDao memberDao = new MemberDao();
        Member member = null;

        // LDAP認証
        if (LDAPAuthenticator.isAvailable()) {
            LDAPAuthenticator authenticator = LDAPAuthenticator.getInstance();
            boolean result = authenticator.authenticate(account, password);
            if (result == false) {
                throw new InvalidLoginException();
            }
            // LDAP only vouches for the credentials. The local member row is still loaded so that
            // the null and status checks below apply to both branches. A lookup failure here
            // surfaces as EJBException, not as a failed login.
            member = getMemberByAccount(account);
            // ブログ認証
        } else {
            try {
                // Passwords are matched as the lower-case MD5 hex digest of the given text. Any
                // DAO error becomes EJBException instead of InvalidLoginException, so callers can
                // tell a database fault from a bad login.
                member = memberDao.getMember(account, DigestUtils.md5Hex(password));
            } catch (Exception e) {
                log.error("login Exception: ", e);
                throw new EJBException(e);
            }
        }

        // A null member covers an unknown account, a wrong password, or an LDAP user who has no
        // local member row, and all of these end as InvalidLoginException.
        if (member == null) {
            log.debug("member not found.");
            throw new InvalidLoginException();
        }
        // Only status 2 may log in. addMember assigns that status and existMember moves members to
        // 3, so a withdrawn member is refused here even with correct credentials.
        if (member.getMemberStatusId().intValue() != 2) {
            log.debug("member status invalid: "
                + member.getMemberStatusId().intValue());
            throw new InvalidLoginException();
        }

        return member;
    }

    /**
     * 入力されたメンバー情報をデータベースに登録します。
     *   但し、IDが重複している場合エラーとなります。
     *
     * @param member メンバー情報
     * @exception Exception 重複エラーもしくはその他のエラー
     */
    public void addMember(Member member) throws Exception {

        MemberDao dao = new MemberDao();
        GroupDao groupDao = new GroupDao();

        Properties prop = null;
        String tempPath = null;
        String systemAdd = null;
        String serverName = null;
        InternetAddressWrapper iaw = null;
        MailService mailService = null;
        // The registration date and status 2 are set before the insert, so a new member can log in
        // and passes actionPreCheck as soon as the row exists.
        member.setRegistDate(new java.util.Date());
        member.setMemberStatusId(new Integer(2));

        try {
            // The DAO returns the generated id. It must be stored on the member before
            // addBlogMemberByBlogGroup runs, because that call is given this member object.
            int member_id = dao.addMember(member);

            member.setMemberId(new Integer(member_id));
            // Blog memberships derived from the member's group are added right after the insert.
            // The member is then reloaded by account, so the confirmation mail works on the stored
            // row.
            groupDao.addBlogMemberByBlogGroup(member);

            /* 登録後のメンバー情報を取得しなおす。*/
            member = dao.getMemberByAccount(member.getAccount());
        } catch (Exception e) {
            // A SQLException whose SQLState equals DB_UNIQUE_ERROR as text becomes
            // DuplicationException. Every other failure, SQL or not, is wrapped in EJBException.
            if (e instanceof SQLException) {
                log.debug("SQL String:" + ((SQLException) e).getSQLState());
                if (String.valueOf(DB_UNIQUE_ERROR).equals(((SQLException) e).getSQLState())) {
                    throw new DuplicationException();
                }
                throw new EJBException(e);
            } else {
                throw new EJBException(e);
            }
        }
        // This runs only after a successful insert. Setup or mail failures inside it are logged
        // and swallowed, but a failing temp-password update throws EJBException even though the
        // member row has already been saved.
        sendMailAddressConfirm(member);

    }
    /**
     *  会員IDからメンバー情報をデータベースより取り出します。
     *
     * @param member_id 会員ＩＤ
     * @return メンバー情報
     */
    public Member getMember(int member_id) throws Exception {
        MemberDao dao = new MemberDao();
        return dao.getMember(member_id);
    }

    /**
     * メールアドレスからメンバー情報をデータベースより取り出します。
     *
     * @param email メールアドレス
     * @return メンバー情報
     */
    public List getMember(String email) throws Exception {
        MemberDao dao = new MemberDao();
        return dao.getMember(email);
    }

    /**
     * アカウントからメンバー情報をデータベースより取り出します。
     *
     * @param account アカウント
     * @return メンバー情報（存在しない場合はnull）
     *
     */
    public Member getMemberByAccount(String account) {
        MemberDao memberDao = new MemberDao();
        Member member = null;

        // メンバー情報を取得
        try {
            // A DAO failure is logged and rethrown as EJBException. A null result is returned as
            // is, and login turns it into InvalidLoginException.
            member = memberDao.getMemberByAccount(account);
        } catch (Exception e) {
            log.error("getMemberByAccount Exception: ", e);
            throw new EJBException(e);
        }

        return member;
    }

    /**
     * メンバー情報を更新し、メールアドレスの変更がある場合は
     * 確認メールを送信します。
     *
     * @param member メンバー情報
     */
    public void changeMember(Member member) throws Exception {
        // The member row, including its pending change addresses, is saved first.
        // sendMailAddressConfirm then stores a fresh temp password on the same object and writes
        // it again.
        updateMember(member);

        //メール変更がある場合、メールを出す。
        if (!StringUtils.isEmpty(member.getChangeMbEmail())
            || !StringUtils.isEmpty(member.getChangePcEmail())) {
            sendMailAddressConfirm(member); //メールアドレス確認メールを送る
        }
    }

    /**
     * 携帯アドレス変更時に変更後のアドレスを固定化します。
     * 1.データベースより該当ユーザを取得
     * 2.変更後のメールアドレスをmbEmailへ移行し、ChangeMbEmailをnullに変更
     *   PCアドレスの変更待ちがなければ仮パスワードをnullに。
     *
     * @param member_id   ユーザID
     */
    public void fixationMbEmail(int member_id) {
        MemberDao dao = new MemberDao();
        try {
            // If no member is returned, the next line dereferences null. The catch below turns
            // that, like any DAO failure, into EJBException.
            Member member = getMember(member_id);
            String mbEmail = member.getChangeMbEmail();
            //携帯変更アドレスが存在したら固定化処理。
            if (mbEmail != null) {
                member.setMbEmail(mbEmail);
                member.setChangeMbEmail(null);
                // The temp password is kept while a PC change is still pending because the PC
                // confirmation link built in sendMailAddressConfirm carries it as the p parameter.
                // It is cleared only once neither change is waiting.
                if (GenericValidator
                    .isBlankOrNull(member.getChangePcEmail())) {
                    member.setTmpPassword(null);
                }
                // The DAO is called directly here rather than through updateMember, so the update
                // date has to be stamped by hand.
                member.setUpdateDate(new java.util.Date());
                dao.updateMember(member);
            }
        } catch (Exception e) {
            log.error("subscribeMember Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * メンバーのステータスを3に変更し、
     * PC、携帯の変更アドレスをnullにして更新します。
     *
     * @param member   メンバー情報
     */
    public void existMember(Member member) throws EJBException {
        MemberDao dao = new MemberDao();

        // Status 3 makes login and actionPreCheck refuse this member from now on. Clearing both
        // change addresses leaves fixationMbEmail nothing to move.
        member.setMemberStatusId(new Integer(3));
        member.setChangePcEmail(null);
        member.setChangeMbEmail(null);

        updateMember(member);
    }

    /**
     * 紹介画像サイズを1に設定して更新します。
     *
     * @param member   メンバー情報
     */
    public void changeMyPicture(Member member) throws EJBException {
        MemberDao dao = new MemberDao();

        // The whole object is written back through updateMember, so every other field the caller
        // holds on the member is saved as well.
        member.setIntroPictureSize(new Integer(1));
        updateMember(member);
    }

    /**
     * メンバー画像のリンクを取得します。
     *
     * @return メンバー画像のドキュメントルート
     */
    public String getMemberImgLink() throws Exception {

        Properties prop = PropertyManager.getProperties();
        // Returns the raw ib.member-img-docroot property, or null when it is not configured.
        return prop.getProperty("ib.member-img-docroot");
    }

    /**
     * 各メンバーの仮パスワードを生成して保存し、パスワード変更メールを送信します。
     *
     * @param list   MemberのList
     */
    public void sendPasswordEmail(List list) throws Exception {

        Member member = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            member = (Member) it.next();
            // パスワードを新しく生成し、memberテーブルに格納。
            String passwordTmp = RandomPasswordGenerator.getNext();
            member.setTmpPassword(passwordTmp);
            updateMember(member);
            sendPasswordMail(member); //メール送信
        }
    }

    /**
     * 更新日時を設定してメンバー情報を更新します。
     *
     * @param member   メンバー情報
     */
    private void updateMember(Member member) throws EJBException {
        MemberDao dao = new MemberDao();
        // Every save through this helper stamps the update date. Failures are wrapped in the
        // unchecked EJBException, so callers declaring only EJBException still compile.
        member.setUpdateDate(new java.util.Date());
        try {
            dao.updateMember(member);
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * ブログIDがない場合はブログを新規登録し、
     * ある場合はブログとブログメンバーを更新します。
     */
    public boolean setBlog(Blog blog, BlogMember blogMember)
        throws EJBException {

        BlogDao dao = new BlogDao();

        try {
            // A null blog id means the caller wants a new blog rather than an update.
            if (blog.getBlogId() == null) {
                // The literal 1 equals MODE_MEMBER_STAT, so only the member's status is checked
                // and the blog id -1 is never read.
                if (actionPreCheck(blogMember.getMemberId(), -1, 1) == false) {
                    return false;
                }
                // A new blog starts with type 1, blog status 1 (the status actionPreCheck requires
                // for later updates), trackbacks accepted and template 0. The creating blog member
                // starts at status 1.
                blog.setBlogTypeId(new Integer(1));
                blog.setBlogStatusId(new Integer(1));
                blog.setTrackbackAcceptFlag(new Boolean(true));
                blog.setTemplateId(new Integer(0));
                blogMember.setBlogmemberStatusId(new Integer(1));
                // The blog and its first blog member are passed to the DAO in one call.
                dao.addBlog(blog, blogMember);
                return true;
            }

            // For an existing blog, the update check requires member status 2, blog status 1 and a
            // blog-member row for this member whose status is not 3.
            if (actionPreCheck(blogMember.getMemberId(),
                    blog.getBlogId().intValue(), MODE_UPDATE_STAT) == false) {
                return false;
            }

            // The blog is written first, then the blog member. Both writes happen only after the
            // check passes, and a failure in either becomes EJBException.
            dao.updateBlog(blog);
            dao.updateBlogMember(blogMember);

            return true;

        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    private void updateBlog(Blog blog) throws EJBException {
        // Wraps DAO failures as EJBException, and does no permission check, unlike setBlog.
        BlogDao dao = new BlogDao();
        try {
            dao.updateBlog(blog);
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * ブログを削除します。(status=2に設定)
     * 該当ブログのブログ状態IDを2とします。
     *
     * @param member_id メンバーID
     * @param blog ブログ
     */
    public boolean deleteBlog(int member_id, Blog blog) throws EJBException {

        BlogDao dao = new BlogDao();

        try {
            // The blog id must be set on the passed blog. If it is null, the resulting
            // NullPointerException is wrapped in EJBException.
            if (actionPreCheck(member_id, blog.getBlogId().intValue(),
                    MODE_UPDATE_STAT) == false) {
                return false;
            }
            // This is a soft delete: status 2 keeps the row. Because actionPreCheck requires blog
            // status 1, later updates, entry edits and favorites on this blog return false.
            dao.updateBlogStatus(blog.getBlogId().intValue(), 2);
            return true;
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * ブログIDに関連するブログ情報をよび出します。
     * 該当データがなければnullを返します。
     *
     * @param blog_id ブログID
     * @return ブログ情報
     */
    public Blog getBlog(int blog_id) throws EJBException {

        Blog blog = null;
        BlogDao dao = new BlogDao();

        try {
            // A missing blog yields null, and only DAO failures become EJBException. authenticate
            // and actionPreCheck both rely on that null.
            blog = dao.getBlog(blog_id);
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return blog;
    }

    /**
     * メンバーが管理するブログ数を取得します。
     * 
     * @param member_id メンバーID
     * @return ブログ数
     */
    public int getMyBlogCount(int member_id) throws Exception {
        // The count and list methods come in pairs for paging. The count gives the total, and the
        // matching list call fetches one slice for the same ids.
        BlogListDao dao = new BlogListDao();
        return dao.getMyBlogCount(member_id);
    }

    /**
     * メンバーが管理するブログを取得します。
     * 
     * @param member_id メンバＩＤ
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return ブログリスト
     */
    public List getMyBlogList(int member_id, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getMyBlogList(member_id, start, size);
    }
    /**
     * メンバーのブログ数を取得します。
     * 
     * @param member_id メンバーＩＤ
     * @return ブログ数
     */
    public int getMemberBlogCount(int member_id) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getMemberBlogCount(member_id);
    }

    /**
     * メンバーのブログリストを取得します。
     * 
     * @param memberId メンバーＩＤ
     * @param viewerId 閲覧者ＩＤ
     * @return ブログリスト
     */
    public List getMemberBlogList(int memberId, int viewerId)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getMemberBlogList(memberId, viewerId);
    }

    /**
     * 注目ブログ数を取得します。
     * 
     * @return ブログ数
     */
    public int getHotBlogCount() throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getHotBlogCount();
    }

    /**
     * 注目ブログを取得します。
     * 
     * @param memberId メンバーID
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return 注目ブログリスト
     */
    public List getHotBlogList(int memberId, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getHotBlogList(memberId, start, size);
    }

    /**
     * 新着お知らせブログ数を取得します。
     * 
     * @return ブログ数
     */
    public int getNoticeBlogCount() throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getNoticeBlogCount();
    }

    /**
     * 新着お知らせブログを取得します。
     * 
     * @param memberId メンバーID
     * @param sort ソート指定
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return 新着お知らせブログリスト
     */
    public List getNoticeBlogList(int memberId, int sort, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getNoticeBlogList(memberId, sort, start, size);
    }

    /**
     * ランキングブログを取得します。
     * 
     * @param memberId メンバーID
     * @return ランキングブログリスト
     */
    public List getRankingBlogList(int memberId) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getRankingBlogList(memberId);
    }

    /**
     * 新着ブログを取得します。
     * 
     * @param memberId メンバーID
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return 新着ブログリスト
     */
    public List getNewBlogList(int memberId, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getNewBlogList(memberId, start, size);
    }

    /**
     * ブログサーチ結果を取得します。
     * 
     * @param memberId メンバーID
     * @param category_id カテゴリーID
     * @param type サーチタイプ
     * @param key サーチキーワード
     * @param sort ソート指定
     * @param start 取得開始位置
     * @param size 取得数
     * @return 検索結果ブログリスト
     */
    public List getBlogListBySearch(int memberId, int category_id, int type,
        String key, int sort, int start, int size) throws Exception {
        BlogListDao dao = new BlogListDao();
        // All seven arguments go straight to the DAO. getBlogCountBySearch takes the same first
        // four, so a caller can compute the page count with matching filters.
        return dao.getBlogListBySearch(
            memberId,
            category_id,
            type,
            key,
            sort,
            start,
            size);
    }

    /**
     * ブログのサーチ結果数を取得します。
     * 
     * @param memberId メンバーID
     * @param category_id カテゴリーID
     * @param type サーチタイプ
     * @param key サーチキーワード
     * @return ブログサーチ結果数
     */
    public int getBlogCountBySearch(
        int memberId,
        int category_id,
        int type,
        String key)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getBlogCountBySearch(memberId, category_id, type, key);
    }

    /**
     * ブログメンバーを取得します。
     * 
     * @param member_id メンバーID
     * @param blog_id ブログＩＤ
     * @return ブログメンバー
     */
    public BlogMember getBlogMember(int member_id, int blog_id)
        throws Exception {
        BlogDao dao = new BlogDao();
        return dao.getBlogMember(member_id, blog_id);
    }

    /**
     * ブログの投稿用アドレスを携帯メールアドレスへ通知します。
     */
    public void sendEntryEmail(Member member, String enc_blog_id)
        throws Exception {

        Properties prop = null;
        String systemAdd = null;
        String serverName = null;
        InternetAddressWrapper iaw = null;
        MailService mailService = null;
        Blog blog = null;
        BlogDao bdao = null;
        String entry_address = null;
        Service svc = null;
        CommonDao cdao = null;

        try {
            // The service row is loaded here for the sender address, and again below as svc for
            // the mail template.
            CommonDao commonDao = new CommonDao();
            Service service = commonDao.getService();
            prop = PropertyManager.getProperties();
            serverName = prop.getProperty("ib.service-domain");
            systemAdd = service.getMailFrom();
            iaw = new InternetAddressWrapper(systemAdd);

            // ブログの取得
            bdao = new BlogDao();
            // The encoded blog id is decoded to the numeric id for the lookup. The encoded form
            // itself is reused unchanged in the entry address.
            blog = bdao.getBlog(Encoder.decode(enc_blog_id));

            // サービスの取得
            cdao = new CommonDao();
            svc = cdao.getService();

        } catch (Exception e) {
            log.error("sendEntryEmail : Exception ", e);
            // Any setup failure is logged and the method returns normally, so callers cannot tell
            // that no mail was sent.
            return;
        }
        // Only members with a mobile address get the mail. Without one, the method ends silently
        // after the lookups.
        if (member.getMbEmail() != null) { //携帯へ送る
            // The posting address is the encoded blog id, then "-en@", then the service domain,
            // matching the "-pr@" form used in getProfileImgToAddr.
            entry_address = enc_blog_id + "-en@" + serverName;
            try {
                mailService = new MailService();
                Map map = new HashMap();
                // These five keys are the values handed to the EntryMail.txt template.
                map.put("member", member);
                map.put("blog", blog);
                map.put("entry_address", entry_address);
                map.put("serverName", serverName);
                map.put("svc", svc);
                log.debug("mail : " + member.getMbEmail());
                log.debug("system mail : " + systemAdd);
                mailService.send(
                    "EntryMail.txt",
                    map,
                    iaw,
                    member.getMbEmail(),
                    "投稿用アドレス通知");
            } catch (Exception e) {
                log.error("sendEntryEmail : Exception ", e);
                return;
            }
        }
    }

    /**
     * ブログを認証します。
     * 
     * @param blog_id ブログID
     * @param password パスワード
     * @return ブログ
     */
    public Blog authenticate(int blog_id, String password)
        throws AuthenticationException, InvalidParameterException {

        // getBlog throws EJBException on a DAO failure. Only a missing blog is reported as
        // InvalidParameterException.
        Blog blog = getBlog(blog_id);

        // ブログが存在しない場合はエラー
        if (blog == null) {
            log.error("blog not found.");
            throw new InvalidParameterException();
        }

        // プライベートの場合もエラー
        if (blog.getPublicStatusId().intValue() == 2) {
            log.error("not authorized to open private blog.");
            throw new InvalidParameterException();
        }

        // Only status 3 asks for a password, which is compared as the MD5 hex digest against the
        // stored value. Any other status returns the blog with no password check.
        if (blog.getPublicStatusId().intValue() == 3) {
            // 認証が必要な場合
            log.debug("authentication required to access this blog.");

            /* パスワードはMD5で比較 */
            if (!blog.getPassword().equals(DigestUtils.md5Hex(password))) {

                throw new AuthenticationException();
            }
        }

        return blog;
    }

    /**
     * エントリをデータベースに追加します。
     * 
     * @param entry エントリ
     */
    public void addEntry(Entry entry) throws EJBException {

        BlogDao dao = new BlogDao();
        // The blog is loaded before the insert, so its type is known when the notices are chosen.
        Blog blog = getBlog(entry.getBlogId().intValue());

        try {
            // If the insert fails, the method throws before any notice is attempted.
            dao.addEntry(entry);
        } catch (Exception e) {
            throw new EJBException(e);
        }
        try {
            // Notices are best effort. The entry is already stored, so mail-manager failures are
            // only logged.
            MailManager mm = EJBUtil.getMailManager();
            mm.sendBlogMemberEntryNotice(entry, entry.getMemberId());

            // Blog type 3 still notifies blog members but never sends favorite-reader notices.
            if (blog.getBlogTypeId().intValue() != 3) {
                mm.sendFavoriteBlogEntryNotice(entry, entry.getMemberId());
            }
        } catch (Exception e) {
            log.error("addEntry Exception: ", e);
        }
    }

    /**
     * エントリIDに関連するエントリをよび出します。
     * 該当データがなければnullを返します。
     * 
     * @param entry_id エントリID
     * @return エントリ
     */
    public Entry getEntry(int entry_id) throws EJBException {

        BlogDao dao = new BlogDao();
        Entry entry = null;

        try {
            entry = dao.getEntry(entry_id);
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return entry;
    }

    /**
     * エントリを更新します。
     * 新しく公開された場合は通知メールを送信します。
     * 
     * @param entry エントリ
     * @return 更新した場合true、権限がない場合false
     */
    public boolean updateEntry(Entry entry) throws Exception {

        BlogDao dao = new BlogDao();
        Blog blog = getBlog(entry.getBlogId().intValue());

        try {
            // The update check runs before any read of permissions. A false result returns without
            // saving anything.
            if (actionPreCheck(
                entry.getMemberId().intValue(),
                entry.getBlogId().intValue(),
                MODE_UPDATE_STAT) == false) {
                return false;
            }
            // actionPreCheck in update mode already rejected a missing blog-member row for this
            // member and blog, so blog_member is present here.
            BlogMember blog_member =
                dao.getBlogMember(
                    entry.getMemberId().intValue(),
                    entry.getBlogId().intValue());
            // entryWrite wins over entryWriteAdmit. Direct writers get entry status 1, members
            // with only the admit right get 4, and members with neither get false with nothing
            // saved.
            if (blog_member.getEntryWrite()) {
                entry.setEntryStatusId(new Integer(1));
            } else if (blog_member.getEntryWriteAdmit()) {
                entry.setEntryStatusId(new Integer(4));
            } else {
                log.info("member has no permission to post entry.");
                return false;
            }
            // The stored entry is read before the update, so its old public flag can be compared
            // with the new one.
            Entry prevEntry = getEntry(entry.getEntryId().intValue());
            dao.updateEntry(entry);
            // Notices go out only on a change from non-public to public with status 1. Example:
            // old flag false, new flag true, member with entryWrite, so mail is sent. The same
            // edit by an admit-only member gets status 4 and sends nothing, and re-saving an
            // already public entry also sends nothing.
            if (prevEntry.getPublicFlag() == false
                && entry.getPublicFlag() == true
                && entry.getEntryStatusId().intValue()
                    == 1) {
                try {
                    MailManager mm = EJBUtil.getMailManager();
                    mm.sendBlogMemberEntryNotice(entry, entry.getMemberId());

                    if (blog.getBlogTypeId().intValue() != 3) {
                        mm.sendFavoriteBlogEntryNotice(
                            entry,
                            entry.getMemberId());
                    }
                } catch (Exception e) {
                    // A notice failure is logged but does not undo the update, and the method
                    // still returns true.
                    log.error("setEntry Exception: ", e);
                }
            }
        } catch (Exception e) {
            throw new EJBException(e);
        }

        return true;
    }

    /**
     * エントリを削除します。
     * 
     * @param entry エントリ
     */
    public boolean deleteEntry(Entry entry) throws EJBException {

        BlogDao dao = new BlogDao();

        try {
            // The member and blog ids come from the entry object, which must carry them. The same
            // update-mode check as in updateEntry then applies.
            if (actionPreCheck(
                entry.getMemberId(),
                entry.getBlogId(),
                MODE_UPDATE_STAT)
                == false) {
                return false;
            }
            // The entry is removed by id only after the check passes. Any DAO failure becomes
            // EJBException.
            dao.deleteEntry(entry.getEntryId());
        } catch (Exception e) {
            throw new EJBException(e);
        }

        return true;
    }

    /**
     * メンバーが登録しているエントリの合計を取得します。
     * 
     * @param blogId ブログＩＤ
     * @param memberId メンバーＩＤ
     * @return エントリ合計
     */
    public int getMyEntryCount(int blogId, int memberId) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getMyEntryCount(blogId, memberId);
    }

    /**
     * 個人モードのブログトップで表示するエントリを取得します。
     * 
     * @param blogId ブログＩＤ
     * @param memberId メンバーＩＤ
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return エントリリスト
     */
    public List getMyEntryList(int blogId, int memberId, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getMyEntryList(blogId, memberId, start, size);
    }

    /**
     * エントリの合計を取得します。
     * 
     * @param blog_id ブログＩＤ
     * @return エントリ合計
     */
    public int getPublicEntryCount(int blog_id) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getPublicEntryCount(blog_id);
    }

    /**
     * 共用モードのブログトップで表示するエントリを取得します。
     * 
     * @param blog_id ブログＩＤ
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return エントリリスト
     */
    public List getPublicEntryList(int blog_id, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getPublicEntryList(blog_id, start, size);
    }

    /**
     * 新着エントリの合計を取得します。
     * 
     * @param memberId メンバＩＤ
     * @return エントリ合計
     */
    public int getNewEntryCount(int memberId) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getNewEntryCount(memberId);
    }

    /**
     * 新着エントリを取得します。
     * 
     * @param memberId メンバＩＤ
     * @param start 取得開始ページ
     * @param size 取得エントリ数（１ページ分のエントリ数）
     * @return エントリリスト
     */
    public List getNewEntryList(int memberId, int start, int size)
        throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getNewEntryList(memberId, start, size);
    }

    /**
     * エントリ用の画像パスを取得する
     *
     * @return エントリ画像パス
     */
    public String getEntryImgLink() throws Exception {
        Properties prop = PropertyManager.getProperties();
        return prop.getProperty("ib.blog-img-docroot");
    }

    /**
     * コメントの合計を取得します。
     * 
     * @param entry_id エントリＩＤ
     * @return コメント合計
     */
    public int getEntryCommentNum(int entry_id) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getEntryCommentNum(entry_id);
    }

    /**
     * コメントを取得します。
     * 
     * @param entry_id entry id
     * @param offset offset
     * @param limit number
     * @return コメントリスト
     */
    public List getCommentList(int entry_id, int offset, int limit)
        throws Exception {

        BlogDao dao = new BlogDao();
        return dao.getCommentList(entry_id, offset, limit);
    }

    /**
     * コメントを取得します。
     * 
     * @param entry_id entry id
     * @param comment_no comment number
     * @return コメント
     */
    public Comment getComment(int entry_id, int comment_no) throws Exception {

        BlogDao dao = new BlogDao();
        return dao.getComment(entry_id, comment_no);
    }

    /**
     * コメントを追加します。
     * 
     * @param comment コメント
     */
    public void addComment(Comment comment) throws EJBException {

        BlogDao dao = new BlogDao();
        Entry entry = null;
        BlogMember blog_member = null;
        Blog blog = null;

        try {
            // The entry and its blog are read first, because the blog id for the permission lookup
            // comes from the entry.
            entry = getEntry(comment.getEntryId());
            blog = getBlog(entry.getBlogId());

            blog_member =
                dao.getBlogMember(
                    comment.getMemberId().intValue(),
                    entry.getBlogId().intValue());
            // When the commenter has no blog-member row for this blog, the row stored under member
            // id -1 supplies the permissions instead.
            if (blog_member == null) {
                blog_member =
                    dao.getBlogMember(-1, entry.getBlogId().intValue());
            }
        } catch (Exception e) {
            throw new EJBException(e);
        }

        // commentWrite gives status 1, and commentWriteAdmit alone gives 4. With neither, the
        // method returns without saving and without raising an error.
        if (blog_member.getCommentWrite()) {
            comment.setCommentStatusId(new Integer(1));
        } else if (blog_member.getCommentWriteAdmit()) {
            comment.setCommentStatusId(new Integer(4));
        } else {
            return;
        }

        try {
            // The id is taken from the DAO before the insert and set on the comment, so the
            // caller's object carries the new id afterwards.
            int commentId = dao.getNextCommentId();
            comment.setCommentId(new Integer(commentId));
            dao.addComment(comment, 2);
        } catch (Exception e) {
            throw new EJBException(e);
        }
        // Notices need a status-1, public entry and a status-1 comment, so comments held at status
        // 4 send nothing until handled elsewhere.
        if (entry != null
            && entry.getEntryStatusId().intValue() == 1
            && entry.getPublicFlag() == true
            && comment.getCommentStatusId().intValue()
                == 1) {
            try {
                MailManager mm = EJBUtil.getMailManager();
                mm.sendBlogMemberCommentNotice(entry, comment, 0);

                // As with entries, blog type 3 skips the favorite-reader notice.
                if (blog.getBlogTypeId().intValue() != 3) {
                    mm.sendFavoriteBlogCommentNotice(entry, comment, 0);
                }
            } catch (Exception e) {
                log.error("addComment Exception: ", e);
            }
        }
    }

    /**
     * コメントを削除します。
     * 
     * @param comment_id コメントＩＤ
     */
    public void deleteComment(int comment_id) throws EJBException {

        BlogDao dao = new BlogDao();

        try {
            dao.deleteComment(comment_id, 2);
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * お気に入りブログを追加します。
     * 
     * @param blog_id ブログＩＤ
     * @param member_id メンバーＩＤ
     */
    public boolean addFavorite(int blog_id, int member_id)
        throws Exception {
            try {
                // Public mode requires member status 2, blog status 1 and a blog whose public
                // status is not 2.
                if (actionPreCheck(
                    member_id,
                    blog_id,
                    MODE_PUBLIC_STAT)
                    == false) {
                    return false;
                }

                MemberDao dao = new MemberDao();

                // An existing favorite for the same blog and member is refused. The lookup and the
                // insert are separate DAO calls.
                if(dao.getFavorite(blog_id,member_id)!=null){
                            throw new DuplicationException();
                }
                
                Favorite favorite = new Favorite();

                favorite.setBlogId(new Integer(blog_id));
                favorite.setMemberId(new Integer(member_id));
                // A new favorite turns on all four mail flags (entry and comment, PC and mobile)
                // and starts at status 1.
                favorite.setEntryMailPc(new Boolean(true));
                favorite.setEntryMailMb(new Boolean(true));
                favorite.setCommentMailPc(new Boolean(true));
                favorite.setCommentMailMb(new Boolean(true));
                favorite.setFavoriteStatusId(
                    new Integer(1));

                dao.addFavorite(favorite);

            } catch (DuplicationException e) {
                // This clause comes before the general catch, so a duplicate reaches the caller as
                // DuplicationException instead of being wrapped in EJBException.
                log.error("addFavorite :already appeded blog.");
                throw new DuplicationException();
            } catch (Exception e) {
                log.error("addFavorite Exception: ", e);
                throw new EJBException(e);
            }
            return true;
        }

    /**
     * お気に入りブログ情報を返します。
     * 
     * @param favoriteId お気に入りＩＤ
     */
    public Favorite getFavorite(int favoriteId) throws Exception {

        MemberDao dao = new MemberDao();
        return dao.getFavorite(favoriteId);
    }

    /**
     * お気に入りブログを削除します。
     * 
     * @param favoriteId お気に入りＩＤ
     */
    public void deleteFavorite(int favoriteId) throws EJBException {

        MemberDao dao = new MemberDao();
        Favorite favorite = null;

        try {
            // This is a soft delete: status 2 keeps the row. If no favorite has this id, the null
            // dereference ends as EJBException.
            favorite = dao.getFavorite(favoriteId);
            favorite.setFavoriteStatusId(
                new Integer(2));
            dao.updateFavorite(favorite);
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * お気に入りブログを更新します。
     * 
     * @param favorite Favoriteオブジェクト
     */
    public boolean updateFavorite(Favorite favorite)
        throws Exception {

        MemberDao dao = new MemberDao();

        try {
            // Only the ids on the passed favorite are checked. The whole object, including its
            // mail flags and status, is then written.
            if (actionPreCheck(
                favorite.getMemberId(),
                favorite.getBlogId(),
                MODE_PUBLIC_STAT)
                == false) {
                return false;
            }
            dao.updateFavorite(favorite);
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return true;
    }

    /**
     * お気に入りブログを取得します。
     * 
     * @param member_id メンバーID
     * @return お気に入りブログリスト
     */
    public List getFavoriteBlogList(int member_id, int start, int size)
        throws Exception {

        BlogListDao dao = new BlogListDao();
        return dao.getFavoriteBlogList(member_id, start, size);
    }

    /**
     * お気に入りブログ数を取得します。
     * 
     * @param member_id メンバーID
     * @return お気に入りブログ数
     */
    public int getFavoriteBlogCount(int member_id) throws Exception {
        BlogListDao dao = new BlogListDao();
        return dao.getFavoriteBlogCount(member_id);
    }

    /**
     * カテゴリ合計を取得します。
     * 
     * @param categoryId カテゴリID
     * @return カテゴリ合計
     */
    public int getCategoryCount(int categoryId) throws Exception {
        BlogCategoryDao dao = new BlogCategoryDao();
        return dao.getCategoryCount(categoryId);
    }

    /**
     * カテゴリごとのブログリストを取得します。
     * 
     * @param sort ソート方法
     * @param offset リストの取得開始ページ
     * @param limit リストの取得合計
     * @param member ログインユーザMemberオブジェクト
     * @param categoryId カテゴリID
     * @return ブログリスト
     */
    public List getCategoryList(
        int sort,
        int offset,
        int limit,
        Member member,
        int categoryId) {
        BlogCategoryDao dao = new BlogCategoryDao();
        List list = null;
        int memberId = 0;

        try {
            // A viewer who is not logged in is passed to the DAO as member id -1.
            if (member != null) {
                memberId = member.getMemberId();
            } else {
                memberId = -1;
            }

            list = dao.getCategoryList(sort, offset, limit, memberId, categoryId);
        } catch (Exception e) {
            log.error("getCategoryList Exception: ", e);
            throw new EJBException(e);
        }
        return list;
    }

    /**
     * 画像パスを作成します。
     * 
     * @param type 画像種別（1=メンバー画像、それ以外=エントリ画像）
     * @param id メンバーIDもしくはエントリ画像ID
     * @return 画像パス
     */
    public String createImageURL(int type, int id) throws EJBException {

        CommonDao dao = null;
        String url = null;
        int path[] = null;
        String root_path = null;
        Properties prop = null;

        try {
            prop = PropertyManager.getProperties();

            if (type == 1) { //member

                // For a member image the path is the member image root, a slash, the encoded
                // member id and ".jpg".
                url = prop.getProperty("ib.member-img-docroot")
                    + "/"
                    + Encoder.encode(id)
                    + ".jpg";

            } else { //entry
                dao = new CommonDao();
                // The DAO returns four numbers for an entry image. Positions 0 and 2 are written
                // as plain decimal, and positions 1 and 3 go through Encoder. For example, {3, 15,
                // 7, 42} gives <root>/3/<encoded 15>/7/<encoded 42>.jpg.
                path = dao.getEntryImageDir(id);

                url = prop.getProperty("ib.blog-img-docroot")
                    + "/"
                    + String.valueOf(path[0])
                    + "/"
                    + Encoder.encode(path[1])
                    + "/"
                    + String.valueOf(path[2])
                    + "/"
                    + Encoder.encode(path[3])
                    + ".jpg";

            }
        } catch (Exception e) {
            log.error("MBUserBean.getCategoryList : Exception ", e);
            throw new EJBException(e);
        }
        return url;
    }

    /**
     * ブログの閲覧数を1カウントアップします。
     * 
     * @param blog_id ブログID
     */
    public void updateAccessNum(int blog_id) throws EJBException {
        BlogDao dao = new BlogDao();
        try {
            // The increment itself happens in the DAO, and failures are logged and rethrown as
            // EJBException.
            dao.updateAccessNum(blog_id);
        } catch (Exception e) {
            log.error("MBUserBean.updateAccessNum : Exception ", e);
            throw new EJBException(e);
        }
    }

    /**
     * 仮パスワードを生成して保存し、変更後のPC・携帯アドレスへ確認メールを送信します。
     *
     * @param member メンバー情報
     */
    public void sendMailAddressConfirm(Member member) {

        Properties prop = null;
        String systemAdd = null;
        String serverName = null;
        InternetAddressWrapper iaw = null;
        MailService mailService = null;
        Service service = null;
        
        try {
            // If the service or the properties cannot be loaded, the method logs and returns
            // before any temp password is written, and its callers get no error.
            CommonDao commonDao = new CommonDao();
            service = commonDao.getService();

            prop = PropertyManager.getProperties();
            serverName = prop.getProperty("ib.service-domain");
            systemAdd = service.getMailFrom();
            iaw = new InternetAddressWrapper(systemAdd);
        } catch (Exception e) {
            log.error("confirmMail : Exception ", e);
            return;
        }

        // パスワードを新しく生成し、memberテーブルに格納。
        String passwordTmp = RandomPasswordGenerator.getNext();
        // A fresh temp password replaces any earlier one, so only the link in the latest mail
        // matches. The DAO is called directly, so the update date is not stamped here, and a save
        // failure throws EJBException before any mail goes out.
        member.setTmpPassword(passwordTmp);

        try {
            MemberDao memberDao = new MemberDao();
            memberDao.updateMember(member);
        } catch (Exception e) {
            throw new EJBException(e);
        }

        // Null, empty and whitespace-only PC change addresses are skipped.
        if (member.getChangePcEmail() != null
            && !member.getChangePcEmail().trim().equals("")) {
            // PC宛て送信
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                // The servicename key is filled from the service's mail subject.
                map.put("servicename", service.getMailSubject());
                log.debug("mail : " + member.getChangePcEmail());
                log.debug("system mail : " + systemAdd);

                //Cybozu Notify
                map.put("X-Cybozu-Notify-App-Name", "Cybozu Blog");
                // The notification entries carry a fixed application name and version, the
                // confirmation link, a unique id and a digest, all put into the same template map.
                map.put("X-Cybozu-Notify-App-Ver", "2.0.0");

                // The completion link carries the encoded member id as i and the temp password as
                // p. That is why fixationMbEmail keeps the temp password while a PC change is
                // pending.
                String blogurl = "http://" + serverName + "/pcuser/setPcEmailComplete.do?i=" + Encoder.encode(member.getMemberId().intValue()) + "&p=" + member.getTmpPassword();
                map.put("X-Cybozu-Notify-App-URL", blogurl);

                // The unique id uses the raw member id. For example, member 12 gives
                // ConfirmMailPc_12.
                String uniqueStr = "ConfirmMailPc_" + member.getMemberId().toString();
                map.put("X-Cybozu-Notify-App-UniqueID", uniqueStr);

                // The digest is this class's md5 over the name, version, link and unique id,
                // joined with hyphens and followed by a fixed literal.
                String digest = "Cybozu Blog" + "-2.0.0-" + blogurl + "-" + uniqueStr + "-" + "NOTIFY_DIGEST_SECRET";
                map.put("X-Cybozu-Notify-Digest", md5(digest));

                mailService.send(
                    "ConfirmMailPc.txt",
                    map,
                    iaw,
                    member.getChangePcEmail(),
                    "アドレスの確認");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                // A PC mail failure returns here, so the mobile confirmation is not attempted in
                // that call.
                return;
            }
        }
        // The mobile confirmation uses the same map keys but no notification entries, and goes to
        // the pending mobile address.
        if (member.getChangeMbEmail() != null
            && !member.getChangeMbEmail().trim().equals("")) {
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                map.put("servicename", service.getMailSubject());
                log.debug("mail : " + member.getChangeMbEmail());
                log.debug("system mail : " + systemAdd);
                mailService.send(
                    "ConfirmMailMb.txt",
                    map,
                    iaw,
                    member.getChangeMbEmail(),
                    "アドレスの確認");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                return;
            }
        }
    }

    /**
     * PC・携帯アドレスへパスワード変更メールを送信します。
     *
     * @param member メンバー情報
     */
    public void sendPasswordMail(Member member) {

        Properties prop = null;
        String systemAdd = null;
        String serverName = null;
        InternetAddressWrapper iaw = null;
        MailService mailService = null;
        Service service = null;

        try {
            CommonDao commonDao = new CommonDao();
            // This method writes nothing to the database. It mails the member's current PC and
            // mobile addresses, using the temp password the caller has already stored.
            service = commonDao.getService();

            prop = PropertyManager.getProperties();
            serverName = prop.getProperty("ib.service-domain");
            systemAdd = service.getMailFrom();
            iaw = new InternetAddressWrapper(systemAdd);
        } catch (Exception e) {
            log.error("confirmMail : Exception ", e);
            return;
        }

        if (member.getPcEmail() != null
            && !member.getPcEmail().trim().equals("")) {
            // PC宛て送信
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                log.debug("mail : " + member.getPcEmail());
                log.debug("system mail : " + systemAdd);

                //Cybozu Notify
                map.put("X-Cybozu-Notify-App-Name", "Cybozu Blog");
                map.put("X-Cybozu-Notify-App-Ver", "2.0.0");

                // The reset link carries the encoded member id as i and the temp password set by
                // sendPasswordEmail as p.
                String blogurl = "http://" + serverName + "/pcuser/setPassword.do?i=" + Encoder.encode(member.getMemberId().intValue()) + "&p=" + member.getTmpPassword();
                map.put("X-Cybozu-Notify-App-URL", blogurl);

                // For example, member 12 gives the unique id PasswordRemind_12, which differs from
                // the ConfirmMailPc_ id used by the address confirmation.
                String uniqueStr = "PasswordRemind_" + member.getMemberId().toString();
                map.put("X-Cybozu-Notify-App-UniqueID", uniqueStr);

                String digest = "Cybozu Blog" + "-2.0.0-" + blogurl + "-" + uniqueStr + "-" + "NOTIFY_DIGEST_SECRET";
                map.put("X-Cybozu-Notify-Digest", md5(digest));

                mailService.send(
                    "PasswordRemind.txt",
                    map,
                    iaw,
                    member.getPcEmail(),
                    "パスワード変更");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                // As in sendMailAddressConfirm, a PC mail failure ends the method, so the mobile
                // mail is skipped.
                return;
            }
        }
        // The mobile reminder goes to the current mobile address and carries no servicename or
        // notification entries.
        if (member.getMbEmail() != null
            && !member.getMbEmail().trim().equals("")) {
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                log.debug("mail : " + member.getMbEmail());
                log.debug("system mail : " + systemAdd);
                mailService.send(
                    "PasswordRemindMb.txt",
                    map,
                    iaw,
                    member.getMbEmail(),
                    "パスワード変更");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                return;
            }
        }
    }
    /**
     * ライセンスを検証します。
     * 
     * @param license ライセンス情報
     * @param licenseCriteria ライセンス基準情報 
     */
    public void checkLicense(License license, LicenseCriteria licenseCriteria)
        throws LicenseExpiredException, LicenseUserLimitExceededException {

        try {
            // The check is delegated to the Util bean. Its license exceptions reach the caller
            // unchanged, while RemoteException is wrapped in EJBException.
            Util util = EJBUtil.getUtil();
            util.checkLicense(license, licenseCriteria);
        } catch (RemoteException e) {
            log.error("checkLicense Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * Serviceを取得します。
     *
     * @return サービス
     */
    public Service getService() {

        Service service = null;
        try {
            CommonDao dao = new CommonDao();
            // Any failure is logged and rethrown as EJBException. addBlogReader and
            // updateEntryAccessNum rely on this.
            service = dao.getService();
        } catch (Exception e) {
            log.error("getService() Exception: ", e);
            throw new EJBException(e);
        }
        return service;
    }
    /**
     * ブログへのアクセス権限を確認します。
     * 
     * @param memberId チェックするメンバID
     * @param blog_id ブログID
     * @param mode チェックモード
     *             MODE_MEMBER_STAT =メンバー状態チェック
     *             MODE_PUBLIC_STAT =ブログ公開状態チェック
     *             MODE_UPDATE_STAT =ブログメンバー状態チェック
     * @return 権限がある場合true
     */
    private boolean actionPreCheck(int memberId, int blog_id, int mode)
        throws Exception {

        // Every mode requires the member to exist with status 2, the same rule login applies.
        Member member = getMember(memberId);

        if (member == null || member.getMemberStatusId().intValue() != 2) {
            log.error("member status invalid.");
            return false;
        } else {
            // Member mode stops here, so the blog id is never used in that mode.
            if (mode == MODE_MEMBER_STAT) {
                return true;
            }

            // Public mode requires the blog to exist with status 1 and rejects public status 2.
            // Blog-member rows are not consulted.
            if (mode == MODE_PUBLIC_STAT) {
                Blog blog = getBlog(blog_id);
                if (blog == null || blog.getBlogStatusId().intValue() != 1) {
                    log.error("blog status invalid.");
                    return false;
                }
                if (blog.getPublicStatusId().intValue() == 2) {
                    log.error("blog is private.");
                    return false;
                }
            } else if (mode == MODE_UPDATE_STAT) {
                // Update mode does not look at the public status, so a blog member can still
                // change a blog with public status 2.
                Blog blog = getBlog(blog_id);
                if (blog == null || blog.getBlogStatusId().intValue() != 1) {
                    log.error("blog status invalid.");
                    return false;
                }
                BlogMember blog_member = getBlogMember(memberId, blog_id);
                // A missing blog-member row, or one at status 3, fails. Example: member status 2,
                // blog status 1 and blog-member status 3 gives false, while blog-member status 1
                // gives true.
                if (blog_member == null
                    || blog_member.getBlogmemberStatusId().intValue() == 3) {
                    log.error("blogmember status invalid.");
                    return false;
                }
            }
        }

        // Any other mode value also ends here with true once the member check has passed.
        return true;
    }
    /**
     * 読者を追加します。
     *
     * @param blog_id ブログＩＤ
     * @param entry_id 記事ＩＤ
     * @param blogMember_id メンバＩＤ
     */
    public void addBlogReader(
        int blog_id,
        int entry_id,
        int blogMember_id,
        boolean entry_flag,
        boolean blogreader_accept_flag) {

        BlogDao blogDao = new BlogDao();
        Service s = null;
        try {
            // The service's delete-blog-reader span is passed to the DAO with the reader data. Any
            // failure, including one from getService, becomes EJBException.
            s = getService();

            blogDao.addBlogReader(
                blog_id,
                entry_id,
                blogMember_id,
                s.getDeleteBlogReaderSpan(),
                entry_flag,
                blogreader_accept_flag);

        } catch (Exception e) {
            log.error("addBlogReader Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * 記事の閲覧数を1カウントアップします。
     *
     * @param entry_id 記事ID
     */
    public void updateEntryAccessNum(int entry_id) {

        BlogDao blogDao = new BlogDao();
        Service s = null;
        try {
            // A failure in getService ends the method with EJBException before the entry count is
            // touched.
            s = getService();

            blogDao.updateEntryAccessNum(entry_id);

        } catch (Exception e) {
            log.error("updateEntryAccessNum Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * MB用グループリストを取得します。
     */
    public List getGroupListForMBUser() {

        List list = null;
        GroupDao groupDao = new GroupDao();
        try {

            // The list comes from the DAO's backend group query and is returned unchanged.
            list = groupDao.getGroupListForBackend();

        } catch (Exception e) {
            log.error("getGroupListForPCUser Exception: ", e);
            throw new EJBException(e);
        }
        return list;
    }

    /**
     * グループＩＤが有効か確認します。
     * 有効なグループがない場合はEJBExceptionを投げます。
     */
    public boolean checkGroupId(int groupId) {

        Group g = null;
        GroupDao groupDao = new GroupDao();
        try {
            // DAO failures are printed and swallowed, leaving g null, so they end in the same
            // cause-less EJBException as an invalid id. The method therefore returns only true or
            // throws.
            g = groupDao.getValidGroup(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (g == null) {
            throw new EJBException();
        }
        return true;
    }

    /**
     * ブログカテゴリを取得します。
     */
    public BlogCategory getCategory(int categoryId) {

        BlogCategory category = null;
        BlogCategoryDao blogCategoryDao = new BlogCategoryDao();
        try {
            category = blogCategoryDao.getCategory(categoryId);
        } catch (Exception e) {
            log.error("getCategory Exception: ", e);
            throw new EJBException(e);
        }
        return category;
    }

    /**
     * グループを取得します。
     */
    public Group getGroup(int group_id) {

        Group group = null;
        GroupDao groupDao = new GroupDao();
        try {
            group = groupDao.getGroup(group_id);
        } catch (Exception e) {
            log.error("getGroup : Exception ", e);
            throw new EJBException(e);
        }
        return group;
    }

    /**
     * ログインデータを登録します。
     */
    public void addLoginData(int memberId) {

        CommonDao commonDao = new CommonDao();
        try {
            // A failure to record the login is not swallowed. It is logged and rethrown as
            // EJBException.
            commonDao.addLoginData(memberId, 2);
        } catch (Exception e) {
            log.error("addLoginData Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * アクセスデータを登録します。
     */
    public void addAccessData(int memberId) {

        CommonDao commonDao = new CommonDao();
        try {
            // As with addLoginData, the record is written through CommonDao, and failures reach
            // the caller as EJBException.
            commonDao.addAccessData(memberId, 2);
        } catch (Exception e) {
            log.error("addAccessData Exception: ", e);
            throw new EJBException(e);
        }
    }

    /**
     * 文字列のMD5ダイジェストを16進文字列で返します。
     */
    public static String md5(String data) throws Exception {
        // getBytes uses the platform default charset, so non-ASCII input can hash differently on
        // hosts with a different default.
        byte[] bytes = data.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer buffer = new StringBuffer(32);
        for (int i = 0; i < digest.length; i++) {
            int d = digest[i];
            // Java bytes are signed, and adding 256 maps -1 through -128 to 255 through 128.
            if (d < 0) {
                d += 256;
            }
            // Values below 16 get a leading zero so each byte becomes two hex digits, giving 32
            // characters in all. For example, byte 10 gives 0a and byte -1 gives ff.
            if (d < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toString(d, 16));
        }
        return buffer.toString();

    }
    /**
     * エントリの評価を追加します。
     * 
     * @param entry_id エントリＩＤ
     * @param member_id メンバーＩＤ
     */
    public void addRating(int entry_id, int member_id) {
        BlogDao blogDao = new BlogDao();
        try {
            // Any DAO failure is logged and rethrown as EJBException.
            blogDao.addRating(entry_id, member_id);
        } catch (Exception e) {
            log.error("addRating Exception: ", e);
            throw new EJBException(e);
        }

    }

    /**
     * エントリの評価数を取得します。
     * 
     * @param entry_id entry id
     * @return 評価数
     */
    public int getRatingCount(int entry_id) {
        BlogDao blogDao = new BlogDao();
        int count = 0;
        try {
        // The count comes straight from the DAO, and the initial 0 is never returned, because a
        // failure throws instead.
        count = blogDao.getRatingCount(entry_id);
        } catch (Exception e) {
            log.error("getRatingCount Exception: ", e);
            throw new EJBException(e);
        }
        return count;

    }

}
