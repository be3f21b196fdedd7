/*
 * Session bean behind the PC user screens. It logs members in, checks blog access, and creates or
 * edits blogs, entries, comments, trackbacks, favorites, tags, events and per-member or per-group
 * blog permissions. It also stores uploaded images and attachments on disk, sends confirmation,
 * password and notice mails, and searches a Lucene index. ejbCreate builds the six DAO fields that
 * most methods delegate to, so it must run before any business call. DAO failures are mostly
 * wrapped in EJBException, while mail failures are only logged. Methods that write permissions
 * also cap the guest row's (member id -1) comment right by the settings they write.
 */
package prisavia.ejb;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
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
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Entrytag;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Favorite;
import prisavia.data.Group;
import prisavia.data.Member;
import prisavia.data.MemberBlogMemberCompo;
import prisavia.data.PrisaviaCalendar;
import prisavia.data.Service;
import prisavia.data.Tag;
import prisavia.data.Template;
import prisavia.data.Trackback;
import prisavia.ejb.dao.BlogCategoryDao;
import prisavia.ejb.dao.BlogDao;
import prisavia.ejb.dao.BlogListDao;
import prisavia.ejb.dao.CommonDao;
import prisavia.ejb.dao.GroupDao;
import prisavia.ejb.dao.MemberDao;
import prisavia.exception.AuthenticationException;
import prisavia.exception.AuthorizationException;
import prisavia.exception.BlogExistsException;
import prisavia.exception.DuplicationException;
import prisavia.exception.ImageSizeException;
import prisavia.exception.InvalidLoginException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.TagExistsException;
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
import prisavia.util.SingleByteToJPNSyllabary;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Category;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;

/**
 * PCユーザ用のセッションBean。
 */
public class PCUserBean implements SessionBean, PrisaviaDefine {
    /**
     * Class-wide log4j category. Most methods log a DAO failure here before rethrowing it as
     * EJBException, and mail failures are logged here and then swallowed.
     */
    private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(PCUserBean.class);

    /**
     * セッションコンテキスト
     */
    private SessionContext ctx;

    /**
     * ブログ情報を操作するオブジェクト
     */
    private BlogDao blogDao;

    /**
     * カテゴリ情報を操作するオブジェクト
     */
    private BlogCategoryDao blogCategoryDao;

    /**
     * ブログリスト情報を操作するオブジェクト
     */
    private BlogListDao blogListDao;

    /**
     * サービス情報を操作するするオブジェクト
     */
    private CommonDao commonDao;

    /**
     * メンバ情報を操作するオブジェクト
     */
    private MemberDao memberDao;

    /**
     * グループ情報を操作するオブジェクト
     */
    private GroupDao groupDao;

    /**
     * Keeps the container's session context. ejbRemove clears it again; no business method shown
     * reads it.
     */
    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * No work on activation; the DAO fields are assigned only in ejbCreate.
     */
    public void ejbActivate(){
    }

    /**
     * No work on passivation; nothing is released or rebuilt here.
     */
    public void ejbPassivate(){
    }

    /**
     * Drops the session context reference when the container removes the bean.
     */
    public void ejbRemove(){
        ctx = null;
    }

    /**
     * Creates one instance of each DAO for this bean. Any exception from the constructors is
     * reported as CreateException with a fixed message, and the bean is not created.
     */
    public void ejbCreate() throws javax.ejb.CreateException{
        try {
			blogDao = new BlogDao();
			blogCategoryDao = new BlogCategoryDao(); 
			blogListDao = new BlogListDao(); 
			commonDao = new CommonDao(); 
			memberDao = new MemberDao(); 
            groupDao = new GroupDao();
        } catch (Exception e) {
            throw new CreateException("Failed at getting a Service En.");
        }
    }

    /**
     * PCユーザを取得する。
     * LDAPサーバ利用可能な場合はLDAPサーバにより認証を行う。
     * 
     * @param account アカウント
     * @param password パスワード
     * @return PCユーザ（利用可能状態）
     * @throws InvalidLoginException 認証に失敗した場合
     */
    public Member login(String account, String password) throws InvalidLoginException{
        // The credential check depends on LDAPAuthenticator.isAvailable(). With LDAP, the
        // directory verifies the password and the member row is then looked up by account alone.
        // Without it, the DAO matches the account together with the MD5 hex digest of the
        // password. Both paths end in the same null and status checks below.
        Member member = null;
        
        if (LDAPAuthenticator.isAvailable()) {
        	// LDAPサーバによる認証
        	LDAPAuthenticator authenticator = LDAPAuthenticator.getInstance();
        	// A false result ends the login at once, before any member lookup, so an account that
        	// exists only in the directory also fails later if it has no member row.
        	boolean result = authenticator.authenticate(account, password);
        	
        	if (!result) {
        		throw new InvalidLoginException();
        	}
        	
        	member = getMemberByAccount(account);
        } else {
        	// DBによる認証
	        try {
	            // DigestUtils.md5Hex turns the password into 32 lowercase hex characters, and that
	            // digest, not the raw password, goes to the DAO lookup. Any DAO exception becomes
	            // EJBException rather than InvalidLoginException.
	            member = memberDao.getMember(account,org.apache.commons.codec.digest.DigestUtils.md5Hex(password));			            
	        } catch (Exception e) {
	            log.error("login Exception: ", e);
	            throw new EJBException(e);
	        }
        }

        // Null covers both an unknown account and, on the DB path, a wrong password; both give the
        // same InvalidLoginException.
        if (member == null) {
            log.debug("member not found.");
            throw new InvalidLoginException();
        } 
        // Only status 2 may log in. Any other status is refused with the same exception as a bad
        // password, even when the credentials matched.
        if (member.getMemberStatusId().intValue() != 2) {
            log.debug("member status invalid: " + member.getMemberStatusId().intValue());
            throw new InvalidLoginException();
        }
        return member;
    }

    /* エントリ受付メールの送信
 	 * Member:メンバー情報  
	 * String：ブログＩＤ (暗号化済み)
	*/
    public void sendEntryEmail(Member member,String enc_blog_id) throws Exception{
        // Mails a member the address for posting to a blog by mail. The service row, domain
        // property, sender address and blog are all loaded first; if any of those fails, the error
        // is logged and the method returns without mailing. A failure while building or sending
        // the mail is handled the same way.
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
	        // Service Entityの取得    
 	        Service service = new CommonDao().getService();
 	        
 	        // システムからのメールアドレスの取得
             prop = PropertyManager.getProperties();
             // The ib.service-domain property is used both as the domain of the posting address
             // and as the host in the blog URL.
             serverName = prop.getProperty("ib.service-domain");

 	        systemAdd = service.getMailFrom();
             iaw = new InternetAddressWrapper(systemAdd);
             bdao = new BlogDao();
             // The encoded blog id is decoded only to load the blog; the address below uses the
             // encoded form as given.
             blog = bdao.getBlog(Encoder.decode(enc_blog_id));
             cdao = new CommonDao();
             // A second Service object is loaded here and passed to the mail template under the
             // key "svc".
             svc = cdao.getService();
         } catch (Exception e) {
             log.error("sendEntryEmail : Exception ", e);
             return;
         }
         
         // Without a PC address nothing is sent and the method ends quietly.
         if(member.getPcEmail() != null) {
             // The posting address is the encoded id plus "-en@" plus the domain. For example, id
             // "aB3xY9kLmN0p" on domain d gives "aB3xY9kLmN0p-en@d".
             entry_address = enc_blog_id + "-en@" + serverName;
        	/*
        	 * 	ローカルパート（先頭12文字）に"."が存在する場合は""で括る。
        	 */
            if (enc_blog_id.substring(0,1).equals(".") || enc_blog_id.substring(1,2).equals(".") || 
            	enc_blog_id.substring(2,3).equals(".") || enc_blog_id.substring(3,4).equals(".") ||
            	enc_blog_id.substring(4,5).equals(".") || enc_blog_id.substring(5,6).equals(".") ||
            	enc_blog_id.substring(6,7).equals(".") || enc_blog_id.substring(7,8).equals(".") ||
                enc_blog_id.substring(8,9).equals(".") || enc_blog_id.substring(9,10).equals(".") ||
 	        	enc_blog_id.substring(10,11).equals(".") || enc_blog_id.substring(11,12).equals(".")
            ) 
        	{
        		// Reached when a '.' sits anywhere in the first twelve characters; the whole local
        		// part is then quoted. For example, "ab.cdefghijk" gives "\"ab.cdefghijk-en\"@d".
        		// The checks read positions 0 to 11 with substring, so the id needs at least 12
        		// characters; shorter ones throw StringIndexOutOfBoundsException, and this check
        		// lies outside both try blocks.
        		entry_address = "\"" + enc_blog_id + "-en" + "\"@" + serverName ;
        	}
             try {
                 mailService = new MailService();
                 // The map is the model for the EntryMailPc.txt template; the X-…-Notify-* keys
                 // added below travel in the same map.
                 Map map = new HashMap();
                 map.put("member", member);
                 map.put("blog", blog);
                 map.put("entry_address", entry_address);
                 map.put("serverName", serverName);
                 map.put("svc", svc);
                 log.debug("mail : " + member.getPcEmail());
                 log.debug("system mail : " + systemAdd);

    			// 通知用メールヘッダ
    			map.put("X-Cybozu-Notify-App-Name", "Sample Diary");
    			// The notify keys carry the app name, its version, a URL to the blog and a unique
    			// id "EntryMailPc_<blogId>". A digest of these values is added last.
    			map.put("X-Cybozu-Notify-App-Ver", "2.0.0");
    			// The blog id in the URL is re-encoded from the loaded blog rather than reusing
    			// enc_blog_id.
    			String blogurl = "http://" + serverName + "/pcuser/viewBlog.do?blogId=" + Encoder.encode(blog.getBlogId().intValue());
    			map.put("X-Cybozu-Notify-App-URL", blogurl);
    			String uniqueStr = "EntryMailPc_" + blog.getBlogId().toString();
    			map.put("X-Cybozu-Notify-App-UniqueID", uniqueStr);
     			// The digest input joins app name, version, URL, unique id and a fixed trailing
     			// string with "-"; the MD5 of that string is sent as the digest value.
     			String digest = "Sample Diary-2.0.0-" + blogurl + "-" + uniqueStr + "-" + "NOTIFY_DIGEST_SECRET_PLACEHOLDER";
     			// md5 is this class's static helper and returns 32 lowercase hex characters.
     			map.put("X-Cybozu-Notify-Digest", md5(digest));
     			
                // Sends the mail to the member's PC address with the template and subject; any
                // exception is logged and swallowed.
                mailService.send("EntryMailPc.txt", map, iaw, member.getPcEmail(), "投稿用アドレス通知");
             } catch (Exception e) {
                 log.error("sendEntryEmail : Exception ", e);
                 return;
             }
         }
    }
    
    /**
     * ブログを取得する。
     * ブログの公開可否並びにパスワード保護の有無に従って認証を行う。
     * 
     * @param blog_id ブログID
     * @param password パスワード
     * @return ブログ
     * @throws InvalidParameterException ブログが存在しない場合
     * @throws AuthenticationException パスワードが間違っている場合
     * @throws AuthorizationException アクセス権がない場合
     */
    public Blog authenticate(int blog_id, String password)
            throws AuthenticationException, AuthorizationException ,InvalidParameterException{
        // getBlog rethrows DAO failures as EJBException. A blog that is not found comes back as
        // null and is turned into InvalidParameterException here.
        Blog blog = getBlog(blog_id);
        
        if (blog == null) {
            log.error("blog not found.");
            throw new InvalidParameterException();
        } 
        // Public status 2 is always refused, whatever the password, and a blog in that state is
        // never returned from here.
        if (blog.getPublicStatusId().intValue() == 2) {
            log.error("not authorized to open private blog.");
            throw new AuthorizationException();
        } 
        // Public status 3 requires the MD5 hex of the given password to equal the stored value.
        // Every other status id passes with no password check.
        if (blog.getPublicStatusId().intValue() == 3) {
            log.debug("authentication required to access this blog.");
            if (!blog.getPassword().equals(org.apache.commons.codec.digest.DigestUtils.md5Hex(password))) {
                throw new AuthenticationException();
            }
        }
        return blog;
    }


   /**
    * ブログを取得する。
    * 
    * @param blog_id ブログID
    * @return ブログ
    */
   public Blog getBlog(int blog_id) {
   	// Returns the DAO result unchanged, which is null when no blog matches; callers such as
   	// authenticate and setEntry test for that.
   	Blog blog = null;
   	try{
		blog = blogDao.getBlog(blog_id);
   	}catch(Exception e){
	    log.error("getBlog Exception: ",e);
	    throw new EJBException(e);
   	}
   	return blog;
   }

   /**
    * ブログを作成/更新する。
    * 
    * @param blog ブログ
    * @param blogMember ブログユーザ（ブログオーナ権限）
    * @return ブログID
    */
   public int setBlog(Blog blog, BlogMember blogMember) {
   	// Returns 0 when any precondition fails (member missing or not status 2, blog missing or not
   	// status 1, blog member missing or status 3); in that case nothing is written. Otherwise it
   	// returns the saved blog's id.
   	int blogId = 0;
    try {
        // The acting member is taken from the BlogMember argument, not from the Blog.
        Member member = getMember(blogMember.getMemberId().intValue());
        if (member == null || member.getMemberStatusId().intValue() != 2) {
            log.error("member status invalid.");
            return blogId;
        }
        // A non-null blog id means update; a null id means insert.
        if (blog.getBlogId() != null) { //--- Update Blog ---
        	Blog currentBlog = getBlog(blog.getBlogId().intValue());
        	if (currentBlog == null || currentBlog.getBlogStatusId().intValue() != 1) {
	            log.error("blog status invalid.");
	            return blogId;
        	}
        	BlogMember currentBlogMember = getBlogMember(blogMember.getMemberId().intValue(), blog.getBlogId().intValue());
        	// A blog member in status 3 may not update the blog; statuses 1 and 2 both may.
        	if (currentBlogMember == null || currentBlogMember.getBlogmemberStatusId().intValue() == 3) {
	            log.error("blogmember status invalid.");
	            return blogId;
        	}
        	// Any public status other than 1 forces blog type 1 before the update is written.
        	if (blog.getPublicStatusId().intValue() != 1){
        		blog.setBlogTypeId(new Integer(1));	
        	}
        	blogDao.updateBlog(blog);
        	// The caller's BlogMember row is written together with the blog, so permission fields
        	// it carries are saved in the same call.
        	blogDao.updateBlogMember(blogMember);
        	blogId = blog.getBlogId().intValue();
        } else { //--- Add New Blog ---
            // New blogs start with type 1 and status 1. Status 1 is the value that the update path
            // here, setEntry and addFavorite require.
            blog.setBlogTypeId(new Integer(1));	
            blog.setBlogStatusId(new Integer(1));
        	// addBlog stores the blog together with its owner row and returns the new id.
        	blogId = blogDao.addBlog(blog, blogMember);
        	try{
        		/**
        		 * Blogの来訪者グループを追加する
        		 */
        		blog.setBlogStatusId(new Integer(1));
        		// The guest group is added only after addBlog has created the blog; a failure here
        		// is logged and rethrown as EJBException.
        		groupDao.addGuestBlogGroup(blog);
        	}catch(Exception e){
    		    log.error("setBlog Exception: ",e);
    		    throw new EJBException(e);
        	}
        }
    } catch (Exception e){
	    log.error("setBlog Exception: ",e);
	    throw new EJBException(e);
    }
    return blogId;
   }

   /**
    * ブログを削除する。
    * 
    * @param blog_id ブログID
    */
   public void deleteBlog(int blog_id) {
   	try{
		// Deletion is logical: the status becomes 2 and the row stays. Methods that require status
		// 1, such as setBlog, setEntry and addFavorite, then refuse this blog.
		blogDao.updateBlogStatus(blog_id, 2);
   	}catch(Exception e){
	    log.error("deleteBlog Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * ユーザが自分のブログリストを取得する。
    * 
    * @param member_id メンバID
    * @return ブログリスト
    */
   public List getMyBlogList(int member_id) {
   	List list = null;
   	try{
		// The member's own blog list, straight from the list DAO. Like most lookups here, it
		// converts any failure to EJBException after logging.
		list = blogListDao.getMyBlogList(member_id);
   	}catch(Exception e){
	    log.error("getMyBlogList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * ユーザが自分のブログリストを取得する。（投稿先ブログ選択用）
    * 
    * @param member_id メンバID
    * @return ブログリスト
    */
   public List getMyBlogListForSelectBlog(int member_id) {
   	List list = null;
   	try{
		// Variant of getMyBlogList that the DAO builds for choosing the blog an entry is posted
		// to.
		list = blogListDao.getMyBlogListForSelectBlog(member_id);
   	}catch(Exception e){
	    log.error("getMyBlogListForSelectBlog Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 注目のブログを取得する。
    * 
    * @param memberId メンバID
    * @return ブログリスト
    */
   public List getHotBlogList(int memberId) {
   	List list = null;
   	try{
		// The member id goes to the DAO, which can shape the list for that viewer.
		list = blogListDao.getHotBlogList(memberId);
   	}catch(Exception e){
	    log.error("getHotBlogList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 運営者からのお知らせブログを取得する。
    * 
    * @param memberId メンバID
    * @return ブログリスト
    */
   public List getNoticeBlogList(int memberId, int sort, int offset, int limit) {
   	List list = null;
   	try{
		// sort, offset and limit are passed through unchanged for paging; getNoticeBlogCount gives
		// the total for the pager.
		list = blogListDao.getNoticeBlogList(memberId, sort, offset, limit);
   	}catch(Exception e){
	    log.error("getNoticeBlogList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 運営者からのお知らせブログ数を取得する。
    * 
    * @return ブログ数
    */
   public int getNoticeBlogCount() {
   	int count = 0;
   	try{
		// Total matching getNoticeBlogList, for computing the number of pages.
		count = blogListDao.getNoticeBlogCount();
   	}catch(Exception e){
	    log.error("getNoticeBlogCount Exception: ",e);
	    throw new EJBException(e);
   	}
   	return count;
   }
   
   /**
    * ブログランキングを取得する。
    * 
    * @param memberId メンバID
    * @return ブログリスト
    */
   public List getRankingBlogList(int memberId) {
   	List list = null;
   	try{
		// Delegates ranking selection to the list DAO for the given viewer.
		list = blogListDao.getRankingBlogList(memberId);
   	}catch(Exception e){
	    log.error("getRankingBlogList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }
   /**
    * 新規ブログリストを取得する。
    * 
    * @param memberId メンバID
    * @return ブログリスト
    */
   public List getNewBlogList(int memberId, int offset, int limit) {
	List list = null;
   	try{
		// offset and limit page the list of new blogs in the DAO.
		list = blogListDao.getNewBlogList(memberId, offset, limit);
	}catch(Exception e){
		log.error("getNewBlogList Exception: ",e);
		throw new EJBException(e);
	}
	return list;
   }

   /**
    * 検索結果ブログ数を取得する。
    * 
    * @param memberId メンバID
    * @param categoryId カテゴリID
    * @param type 検索条件タイプ
    * @param word 検索条件ワード
    * @return ブログ数
    */
   public int getBlogCountBySearch(int memberId, int categoryId, int type, String word) {
   	int count = 0;
   	try{
   		// Count for the same criteria as getBlogListBySearch, so a pager can pair the two calls.
   		count = blogListDao.getBlogCountBySearch(memberId, categoryId, type, word);
   	}catch(Exception e){
	    log.error("getBlogCountBySearch Exception: ",e);
	    throw new EJBException(e);
   	}
   	return count;
   }

   /**
    * 検索結果ブログリストを取得する。
    * 
    * @param memberId メンバID
    * @param categoryId カテゴリID
    * @param type 検索条件タイプ
    * @param word 検索条件ワード
    * @param sort 並び替え
    * @return ブログリスト
    */
   public List getBlogListBySearch(int memberId, int categoryId, int type, String word, int sort, int offset, int limit) {
   	List list = null;
   	try{
   		// type selects the search condition and sort the order; both are interpreted only by the
   		// DAO.
   		list = blogListDao.getBlogListBySearch(memberId, categoryId, type, word, sort, offset, limit);
   	}catch(Exception e){
	    log.error("getBlogListBySearch Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

    public List getEntryIdList(int blogId) {
  	  // The empty list is replaced by the DAO result on success; on failure EJBException is
  	  // thrown, so the empty list is never returned.
  	  List entries = new ArrayList(); 
  	  try{
  		  entries = blogListDao.getEntryIdList(blogId);
  	  }catch(Exception e){
		  log.error("getEntryIdList Exception: ",e);
		  throw new EJBException(e);
  	  }
  	  return entries;
    }
    
    public List getEntryIdDescList(int blogId) {
    	  List entries = new ArrayList(); 
    	  try{
    		  // Same as getEntryIdList but in descending order. The log text reuses the name
    		  // getEntryIdList.
    		  entries = blogListDao.getEntryIdDescList(blogId);
    	  }catch(Exception e){
  		  log.error("getEntryIdList Exception: ",e);
  		  throw new EJBException(e);
    	  }
    	  return entries;
    }

   /**
    * エントリを取得する。
    * 
    * @param entry_id エントリID
    * @return エントリ
    */
   public Entry getEntry(int entry_id) {
   	Entry entry = null;
   	try{
		// Returns null when the DAO finds no entry; setEntry relies on this to load the previous
		// state before an update.
		entry = blogDao.getEntry(entry_id);
   	}catch(Exception e){
	    log.error("getEntry Exception: ",e);
	    throw new EJBException(e);
   	}
   	return entry;
   }

   /**
    * エントリを登録/更新する
    * 更新時は、非公開から公開に変わった場合に通知メールを送る。
    * そのためDBから、当該エントリを取り出してから更新する。
    * 
    * @param entry エントリ
    * @return エントリID（登録できない場合は-1）
    */
    public int setEntry(Entry entry) {
        // Checks the author, the blog and the author's blog membership, then picks the entry
        // status from the member's rights. It then inserts or updates the entry and sends notices.
        // Returns -1 when a check fails, without writing anything.
        log.debug("call setEntry");
        // The author must exist and be in status 2.
        Member member = getMember(entry.getMemberId().intValue());
        if (member == null || member.getMemberStatusId().intValue() != 2) {
            log.error("member status invalid.");
            return -1;
        }
        // The target blog must exist and be in status 1; a logically deleted blog (status 2) is
        // refused.
        Blog blog = getBlog(entry.getBlogId().intValue());
        if (blog == null || blog.getBlogStatusId().intValue() != 1) {
            log.error("blog status invalid.");
            return -1;
        }
        // A missing membership or membership status 3 blocks posting.
        BlogMember blogMember = getBlogMember(entry.getMemberId().intValue(), entry.getBlogId().intValue());
        if (blogMember == null || blogMember.getBlogmemberStatusId().intValue() == 3) {
            log.error("blogmember status invalid.");
            return -1;
        }

        // Examples of the status choice: entryWrite set gives status 1; admit-only with the public
        // flag gives 4, which triggers sendBlogOwnerForApproval below; admit-only without the
        // public flag gives 1; neither right returns -1.
        if (blogMember.getEntryWrite()) {
            entry.setEntryStatusId(new Integer(1));
        } else if (blogMember.getEntryWriteAdmit()) {
            if (entry.getPublicFlag()) {
                entry.setEntryStatusId(new Integer(4));
            } else {
                entry.setEntryStatusId(new Integer(1));
            }
        } else {
            // エントリ投稿権限なし
            log.info("No authority ... this Entry");
            return -1;
        }

   	    try {
            if (entry.getEntryId() != null) {
                // The previous entry is read before updateEntry overwrites it; this is the only
                // way to detect a change from private to public.
                Entry prevEntry = getEntry(entry.getEntryId().intValue());
                blogDao.updateEntry(entry);
                // Notices go out only on that transition with status 1, so saving an entry that
                // was already public sends nothing again.
                if (!prevEntry.getPublicFlag() && entry.getPublicFlag() && entry.getEntryStatusId().intValue() == 1) {
                    try {
                        MailManager mm = EJBUtil.getMailManager();
                		
                        mm.sendBlogMemberEntryNotice(entry, entry.getMemberId().intValue());
                        // ブログ配信先通知
                        if (blog.getBlogTypeId().intValue() != 3){
                            mm.sendFavoriteBlogEntryNotice(entry, entry.getMemberId().intValue());
                        }
                    } catch (Exception e) {
                        // Mail errors are only logged, so the entry update already made stands.
                        log.error("setEntry Exception: ", e);
                    }
                } else if ((entry.getEntryStatusId().intValue() == 4) && entry.getPublicFlag()) {
                    try {
                        MailManager mm = EJBUtil.getMailManager();
                        mm.sendBlogOwnerForApproval(entry);
                    } catch (Exception e) {
                        log.error("setEntry Exception: ", e);
                    }
                }
            } else {
                // The id comes from the DAO's sequence before the insert, so it is available for
                // the return value and for the mail calls. The record type is set to 1.
                entry.setEntryId(new Integer(blogDao.getNextEntryId()));
                entry.setRecType(new Integer(1));
                blogDao.addEntry(entry);
                // A new entry sends notices only when it is public and needs no approval (status
                // 1).
                if (entry.getEntryStatusId().intValue() == 1 && entry.getPublicFlag()) {
                    try {
                        MailManager mm = EJBUtil.getMailManager();
                        mm.sendBlogMemberEntryNotice(entry, entry.getMemberId().intValue());
                        // ブログ配信先通知
                        if (blog.getBlogTypeId().intValue() != 3) {
                            mm.sendFavoriteBlogEntryNotice(entry, entry.getMemberId().intValue());
                        }
                    } catch (Exception e) {
                        log.error("setEntry Exception: ", e);
                    }
                } else if ((entry.getEntryStatusId().intValue() == 4) && entry.getPublicFlag()) {
                    try {
                        MailManager mm = EJBUtil.getMailManager();
                        mm.sendBlogOwnerForApproval(entry);
                    } catch (Exception e) {
                        log.error("setEntry Exception: ", e);
                    }
                }
            }
        } catch (Exception e) {
            log.error("setEntry Exception: ", e);
            throw new EJBException(e);
        }
        
        // For inserts this is the id assigned above; for updates it is the caller's id.
        return entry.getEntryId().intValue();
    }

   /**
    * エントリを削除する。
    * 
    * @param entry_id エントリID
    */
   public void deleteEntry(int entry_id) {
   	try{
		// The entry is deleted first, then its comments, then trackbacks that point at it. All
		// three use the same entry id.
		blogDao.deleteEntry(entry_id);
		blogDao.deleteComment(entry_id);
		blogDao.deleteTrackBackForEntryId(entry_id);
   	}catch(Exception e){
	    log.error("deleteEntry Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * 新規エントリリストを取得する。
    * 
    * @param memberId メンバID
    * @return エントリリスト
    */
   public List getNewEntryList(int memberId, int start, int size) {
   	List list = null;
   	try{
		list = blogListDao.getNewEntryList(memberId, start, size);
   	}catch(Exception e){
	    log.error("getNewEntryList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /** ブログオーナーやブロガーが自分で投稿したエントリ数を取得する。
    * @param blogId ブログID
    * @param memberId メンバーID
    * @return エントリ数
    */
   public int getMyEntryCount(int blogId, int memberId, PrisaviaCalendar prisaviaCal) {
   	int count = 0;
   	try{
        // A null calendar counts across all dates; otherwise the DAO restricts the count to the
        // calendar's blog, year and month.
        if (prisaviaCal == null) {
            count = blogListDao.getMyEntryCount(blogId, memberId);
        } else {
            count = blogListDao.getMyEntryCount(blogId, memberId, prisaviaCal);
        }
   	}catch(Exception e){
	    log.error("getMyEntryCount Exception: ",e);
	    throw new EJBException(e);
   	}
    return count;
   }

   /** ブログオーナーやブロガーが自分で投稿したエントリリストを取得する。
    * @param blogId ブログID
    * @param memberId メンバーID
    * @param offset
    * @param limit
    * @param prisaviaCal PrisaviaCalendar日付情報
    * @return エントリリスト
    */
   public List getMyEntryList(int blogId, int memberId, int offset, int limit, PrisaviaCalendar prisaviaCal) {
   	List list = null;
   	try{
        // Same null-calendar switch as getMyEntryCount, so the two stay consistent for paging.
        if (prisaviaCal == null) {
            list = blogListDao.getMyEntryList(blogId, memberId, offset, limit);
        } else {
            list = blogListDao.getMyEntryList(blogId, memberId, offset, limit, prisaviaCal);
        }
   	}catch(Exception e){
	    log.error("getMyEntryList Exception: ",e);
	    throw new EJBException(e);
   	}
    return list;
   }

    /**
     * 管理者の承認待ち状態のエントリの件数を取得する。
     * @param blog_id ブログID
     * @return 件数
     */
    public int getWaitAdmitEntryCount(int blog_id) {
        int count = 0;
        try {
            // Counts entries that wait for approval; status 4 entries from setEntry are the ones
            // that reach this state.
            count = blogListDao.getWaitAdmitEntryCount(blog_id);
        } catch (Exception e) {
            log.error("getWaitAdmitEntryCount Exception: ", e);
            throw new EJBException(e);
        }
        return count;
    }

   /**
    * 管理者の承認待ち状態のエントリリストを取得する。
    * 
    * @param blog_id ブログID
    * @return エントリリスト
    */
    public List getWaitAdmitEntryList(int blog_id, int offset, int limit) {
        List list = null;
        try {
            // Paged list matching getWaitAdmitEntryCount.
            list = blogListDao.getWaitAdmitEntryList(blog_id, offset, limit);
        } catch (Exception e) {
            log.error("getWaitAdmitEntryList Exception: ", e);
            throw new EJBException(e);
        }
        return list;
    }

   /** ブログの公開済みのエントリ数を取得する。
    * エントリがある月のみ取得する場合はMobloCalendar型を引数にセットして利用する。
    * ない場合はnull値をセットして利用する。
    * @param blog_id ブログID
    * @param prisaviaCal PrisaviaCalendar型にブログ・投稿年・投稿月がセットされたもの
    * @return エントリ数
    */
   public int getPublicEntryCount(int blog_id, PrisaviaCalendar prisaviaCal) {
   	int count = 0;
   	try{
        // Null calendar: all published entries; otherwise only those in the calendar's month.
        if (prisaviaCal == null) {
            count = blogListDao.getPublicEntryCount(blog_id);
        } else {
            count = blogListDao.getPublicEntryCount(blog_id, prisaviaCal);
        }
   	}catch(Exception e){
	    log.error("getPublishEntryCount Exception: ",e);
	    throw new EJBException(e);
   	}
    return count;
   }

    /** ブログの公開済みのエントリリストを取得する。
     * エントリがある月のみ取得する場合はMobloCalendar型を引数にセットして利用する。
     * ない場合はnull値をセットして利用する。
     * 
     * @param blog_id ブログID
     * @param offset
     * @param limit
     * @param prisaviaCal prisaviaCalendar型にブログ・投稿年・投稿月がセットされたもの
     * @return エントリリスト
     */
    public List getPublicEntryList(int blog_id, int offset, int limit, PrisaviaCalendar prisaviaCal) {
        List list = null;
        try {
            // Same null switch as getPublicEntryCount so that the count and the list agree.
            if (prisaviaCal == null) {
                list = blogListDao.getPublicEntryList(blog_id, offset, limit);
            } else {
                list = blogListDao.getPublicEntryList(blog_id, offset, limit, prisaviaCal);
            }
        } catch (Exception e) {
            log.error("getPublishEntryList Exception: ", e);
            throw new EJBException(e);
        }
        return list;
    }

   /**
    * コメントリストを取得する。
    * 
    * @param entry_id エントリID
    * @return コメントリスト
    */
   public List getCommentList(int entry_id) {
   	List list = null;
   	try{
		// The fixed second argument 2 is passed to the DAO as given.
		list = blogDao.getCommentList(entry_id
		                             ,2);
   	}catch(Exception e){
	    log.error("getCommentList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

    /**
     * 管理者の承認待ち状態のコメントの件数を取得する。
     * @param blog_id ブログID
     * @return 件数
     */
    public int getWaitAdmitCommentCount(int blog_id) {
        int count = 0;
        try {
            // The counterpart of status-4 comments created by addComment and editMyComment.
            count = blogDao.getWaitAdmitCommentCount(blog_id);
        } catch (Exception e) {
            log.error("getWaitAdmitCommentCount Exception: ", e);
            throw new EJBException(e);
        }
        return count;
    }

    /**
     * 管理者の承認待ち状態のコメントリストを取得する。
     * @param blogId ブログID
     * @return コメントリスト
     */
    public List getWaitAdmitCommentList(int blogId, int offset, int limit) {
        List list = null;
        try {
            // Paged list matching getWaitAdmitCommentCount.
            list = blogDao.getWaitAdmitCommentList(blogId, offset, limit);
        } catch (Exception e) {
            log.error("getWaitAdmitCommentList Exception: ", e);
            throw new EJBException(e);
        }
        return list;
    }

   /**
    * 新着コメントリストを取得する。
    * 
    * @param blog_id ブログID
    * @return コメントリスト
    */
   public List getNewCommentList(int blog_id, int offset, int limit) {
   	List list = null;
   	try{
		// Passes the same fixed 2 as getCommentList, with offset and limit for paging.
		list = blogDao.getNewCommentList(blog_id,2,offset,limit);
   	}catch(Exception e){
	    log.error("getNewCommentList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * コメントを登録する。
    * 
    * @param member_id メンバID
    * @param blog_id ブログID
    * @param comment コメント
    * @return コメントID
	* @throws Exception
    */
   public int addComment(int member_id, int blog_id, Comment comment) throws Exception {
   	// Stores a comment with a status taken from the commenter's rights, then sends notices. The
   	// store step wraps failures in EJBException. The notice step only logs its failures, so the
   	// new comment id is returned even when mail fails.
   	BlogMember bMember = null;
   	MailManager mm = null;
   	Entry entry = null;
    Blog blog = null;
   	int commentId = 0;
   	try{
   		/* メンバのコメント投稿権限確認*/
	    bMember = blogDao.getBlogMember(member_id,blog_id);
	    
	    // commentWrite gives status 1 and commentWriteAdmit gives status 4. With neither right the
	    // caller's status is kept, and it must then be non-null, or the log line below throws
	    // NullPointerException, which is wrapped as EJBException.
	    if (bMember.getCommentWrite()) {
            comment.setCommentStatusId(new Integer(1));
	    } else if (bMember.getCommentWriteAdmit()) {
            comment.setCommentStatusId(new Integer(4));
	    } 
        log.debug("comment role : " + String.valueOf(comment.getCommentStatusId().intValue()));
                    
   		// The id is taken from the DAO sequence and set on the comment before the insert, so it
   		// can be returned.
   		commentId = blogDao.getNextCommentId();
		comment.setCommentId(new Integer(commentId));			   		
		// The second argument 1 is passed to the DAO as given.
		blogDao.addComment(comment,1);
   	}catch(Exception e){
	    log.error("addComment Exception: ",e);
	    throw new EJBException(e);
   	}
   	
   	try{
		// The entry is reloaded so the notice rules can check its status and public flag.
		entry = blogDao.getEntry(comment.getEntryId().intValue());
		blog = getBlog(entry.getBlogId().intValue());
   	    // A status-1 comment on a public status-1 entry notifies the blog members, and, unless the
   	    // blog is type 3, the favorite subscribers.
   	    if (comment.getCommentStatusId().intValue() == 1) {
   		   if ((entry.getEntryStatusId().intValue() == 1) && (entry.getPublicFlag())) {
   			   mm = EJBUtil.getMailManager();
   			   // ブログメンバーに通知する
   			   mm.sendBlogMemberCommentNotice(entry, comment, 0);
   			   // ブログ配信先通知
   			   if (blog.getBlogTypeId().intValue() != 3){
   				   mm.sendFavoriteBlogCommentNotice(entry, comment, 0);
   			   }     	  	   
    	   }
   	    } else if (comment.getCommentStatusId().intValue() == 4) {
   	    	if ((entry.getEntryStatusId().intValue() == 1) && (entry.getPublicFlag())) {
 			  //ブログオーナに対して、コメントが書き込まれたことを知らせる
    			mm = EJBUtil.getMailManager();
                mm.sendBlogOwnerForApprovalComment(entry,comment,0);
   			}
		   }
   	}catch(Exception e){
	    // Only logged: the comment is already stored at this point.
	    log.error("addComment Exception: ",e);
   	}
   	return commentId;
   }

   /**
    * コメントを削除する。
    * 
    * @param commentStr コメントID（暗号化済み）
    */
   public void deleteComment(String[] commentStr) {
   	try{
  	    // Decodes each encoded id into the same position. One bad id fails the whole call before
  	    // the DAO deletes anything.
  	    int[] comment_id = new int[commentStr.length];
	    for(int i = 0;i < commentStr.length;i++){
	        comment_id[i] = Encoder.decode(commentStr[i]);
	    }
	    blogDao.deleteComment(comment_id,2);
   	}catch(Exception e){
	    log.error("deleteComment Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * トラックバックリストを取得する。
    * 
    * @param entry_id エントリID
    * @return トラックバックリスト
    */
   public List getTrackBackList(int entry_id) {
   	List list = null;
   	try{
		// Trackbacks received by one entry, unfiltered; compare getNewTrackBackList.
		list = blogDao.getTrackBackList(entry_id);
   	}catch(Exception e){
	    log.error("getTrackBackList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 新着トラックバックリストを取得する。
    * 
    * @param blog_id ブログID
    * @return トラックバックリスト/settbList
    */
    public List getNewTrackBackList(int blog_id, int offset, int limit) {
        // Keeps only trackbacks whose source entry in this system has status 1. Each one gets that
        // status copied onto it.
        List tbList = null;
        List settbList = null;
        try {
            tbList = blogDao.getNewTrackBackList(blog_id, offset, limit);
            settbList = new ArrayList();
            
            // 送信元エントリが有効なトラックバックのみリストに入れる
            for (int i = 0; i < tbList.size(); i++) {
                Trackback tb = (Trackback)tbList.get(i);
                String url_str = tb.getUrl();
                String path_str = "";
                String id_str = "";
                try {
                     java.net.URL url = new java.net.URL(url_str);
                    // getQuery returns the text after '?', or null if there is none. A malformed
                    // URL only prints a stack trace and leaves path_str empty.
                    path_str = url.getQuery();
                } catch(java.net.MalformedURLException e) {
                    e.printStackTrace();
                }
                // The first 8 characters are the "entryId=" prefix. For example, the query
                // "entryId=Xy7Q" gives "Xy7Q". A null query, or one of 8 characters or fewer,
                // leaves id_str empty.
                if (path_str != null && path_str.length() > 8)
                    id_str = path_str.substring(8);    // "entryId="を除いた形でidを取得
                // The decoded id is looked up like any entry id; no source entry, or a status
                // other than 1, drops the trackback.
                int fromEntryId = Encoder.decode(id_str);
                Entry fromEntry = getEntry(fromEntryId);
                if (fromEntry != null && fromEntry.getEntryStatusId().intValue() == 1) {
                    // The source status travels with the trackback for the caller; it is always 1
                    // here.
                    tb.setFromEntryStatusId(fromEntry.getEntryStatusId());
                    settbList.add(tb);
                }
            }
        } catch (Exception e) {
            log.error("getNewTrackBackList Exception: ", e);
            throw new EJBException(e);
        }
        return settbList;
    }

   /**
    * トラックバックを取得する。
    * 
    * @param entry_id エントリID
    * @return トラックバックエントリ
    */
   public List getTrackBack(int entry_id) {
   	List list = null;
   	try{
		// Unlike getTrackBackList, the DAO's getTrackBack call is used here; both take an entry
		// id.
		list = blogDao.getTrackBack(entry_id);
   	}catch(Exception e){
	    log.error("getTrackBack Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * トラックバックを登録する。
    * 
    * @param trackBack トラックバック
    */
   public void addTrackBack(Trackback trackBack){
   	try{
		// Stores the trackback as given; no status or duplicate check happens in this bean.
		blogDao.addTrackBack(trackBack);
   	}catch(Exception e){
	    log.error("addTrackBack Exception: ",e);
	    throw new EJBException(e);
   	}
   }

    public void updateTrackBack(Trackback trackBack) {
        try {
            // Writes the changed trackback back through the DAO.
            blogDao.updateTrackBack(trackBack);
        } catch (Exception e) {
            log.error("updateTrackBack Exception: ", e);
            throw new EJBException(e);
        }
    }

   /**
    * トラックバックを削除する。
    * 
    * @param trackbackStr トラックバックID（暗号化済み）
    */
   public void deleteTrackBack(String[] trackbackStr) {
   	try{
  	    // Same decode-then-delete pattern as deleteComment: all ids are decoded before any delete.
  	    int[] trackback_id = new int[trackbackStr.length];
	    for(int i = 0;i < trackbackStr.length;i++){
	        trackback_id[i] = Encoder.decode(trackbackStr[i]);
	    }
		blogDao.deleteTrackBack(trackback_id);
   	}catch(Exception e){
	    log.error("deleteTrackBack Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * ユーザを取得する。
    * 
    * @param member_id メンバID
    * @return ユーザ
    */
   public Member getMember(int member_id){
   	Member member = null;
   	try{
		// Returns null for an unknown id; setBlog, setEntry and addFavorite treat that as an
		// invalid member.
		member = memberDao.getMember(member_id);
   	}catch(Exception e){
	    log.error("getMember Exception: ",e);
	    throw new EJBException(e);
   	}
   	return member;
   }

   /**
    * アカウントからユーザを取得する。
    * 
    * @param account アカウント
    * @return ユーザ
    */
   public Member getMemberByAccount(String account){
   	Member member = null;
   	try{
		// Used by the LDAP login path and by the member-import methods.
		member = memberDao.getMemberByAccount(account);
   	}catch(Exception e){
	    log.error("getMemberByAccount Exception: ",e);
	    throw new EJBException(e);
   	}
   	return member;
   }


   /**
    * ユーザを登録する。
    * 
    * @param member ユーザ
    * @throws DuplicationException ユーザが既に存在する場合
    */
   public void addMember(Member member) throws DuplicationException{
   	// New members always start in status 2, the status login accepts, with the current time as
   	// registration date.
   	member.setMemberStatusId(new Integer(2));
   	member.setRegistDate(new java.util.Date());

   	try{
		// The generated id is set on the object before addBlogMemberByBlogGroup runs, so that step
		// receives the new member's id.
		int member_id = memberDao.addMember(member);
        member.setMemberId(new Integer(member_id));
        
   		groupDao.addBlogMemberByBlogGroup(member);
        
   	} catch(SQLException e){
		// The SQL state is parsed as an integer and compared with DB_UNIQUE_ERROR from
		// PrisaviaDefine. A match means an account with the same name exists and becomes
		// DuplicationException; other SQL errors become EJBException. A non-numeric or null SQL
		// state makes parseInt throw NumberFormatException inside this handler.
		int errorCode = Integer.parseInt(e.getSQLState());
		log.debug("SQL String:" + e.getSQLState());
        if (errorCode == DB_UNIQUE_ERROR) {
            log.error("member with same account already exists.");
	        throw new DuplicationException();
        }
	    log.error("addMember Exception: ",e);
	    throw new EJBException(e);   		
   	}catch(Exception e){
	    log.error("addMember Exception: ",e);
	    throw new EJBException(e);   		
   	} 
   }

   /** 変更予定のPCメールアドレスを確定する。
    * @param member_id メンバID
    **/
   public void fixationPcEmail(int member_id) {
        try {
            // Promotes a pending PC address, typically after the confirmation link from
            // sendMailAddressConfirm is used.
            Member member = getMember(member_id);
        	
            String pcEmail = member.getChangePcEmail();
            // With no pending PC address, the member row is left untouched.
            if (pcEmail != null) {
                member.setPcEmail(pcEmail);
                member.setChangePcEmail(null);
                // The temporary password from sendMailAddressConfirm serves both pending
                // addresses. It is cleared only when no mobile change is still pending.
                if (GenericValidator.isBlankOrNull(member.getChangeMbEmail())) {
                    member.setTmpPassword(null);
                }
                member.setUpdateDate(new java.util.Date());
                memberDao.updateMember(member);
            }
        } catch(Exception e){
	        log.error("subscribeMember Exception: ",e);
	        throw new EJBException(e);
        }
   }


   /** ユーザ情報を変更する。
    * @param member ユーザ
    * @param linkList リンクリスト
    **/
   public void updateMember(Member member, List linkList) {
   	try{
   		// The update date is always set to now, whatever the caller put in it.
   		member.setUpdateDate(new java.util.Date());
		memberDao.updateMember(member);
        // Links are replaced, not merged: all existing ones are deleted first. A null list
        // therefore leaves the member with no links.
        memberDao.deleteLinkList(member.getMemberId());
        if (linkList != null) memberDao.setLinkList(linkList);
   	}catch(Exception e){
	    log.error("updateMember Exception: ",e);
	    throw new EJBException(e);   		
   	}
   }


   /**
    * ユーザの退会を行う。
    * 
    * @param member_id メンバID
    * @param reason 退会理由
    **/
   public void unsubscribeMember(int member_id, String reason) {
   	try{
		Member member = getMember(member_id);
		// Withdrawal is logical: status 3 keeps the row, and login then refuses the member because
		// only status 2 may log in.
		member.setMemberStatusId(new Integer(3));
		// A null reason keeps any earlier exit reason.
		if (reason != null) member.setExitReason(reason);
		memberDao.updateMember(member);
   	}catch(Exception e){
	    log.error("unsubscribeMember Exception: ",e);
	    throw new EJBException(e);
   	}
   }


   /** リンク先情報リストを取得する
     * @param member_id メンバID
     * @return リンク先情報リスト
     */
   public List getLinkList(int member_id){
   	List list = null;
   	try{
		// Returns the member's saved links, the ones updateMember replaces.
		list = memberDao.getLinkList(member_id);
   	}catch(Exception e){
	    log.error("getLinkList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 配信先ユーザ数を取得する。
    * 
    * @param blog_id ブログID
    * @return ユーザ数
    */
   public int getBlogMemberListCount(int blog_id) {
   	int count = 0;
   	try{
		// The fixed 2 is passed to the DAO as given, as in getBlogMemberList and
		// getBlogMemberListLimit.
		count = blogDao.getBlogMemberListCount(blog_id,2);
   	}catch(Exception e){
	    log.error("getBlogMemberListCount Exception: ",e);
	    throw new EJBException(e);
   	}
   	return count;
   }

   /**
    * 配信先ユーザリストを取得する。
    * 
    * @param blog_id ブログID
    * @return ユーザリスト
    */
   public List getBlogMemberList(int blog_id) {
   	List list = null;
   	try{
		list = blogDao.getBlogMemberList(blog_id,2);
   	}catch(Exception e){
	    log.error("getBlogMemberList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 配信先リスト＋ブログオーナーのリストを取得する。
    * 
    * @param blog_id ブログID
    * @return ユーザリスト
    */
   public List getBlogMemberAndOwnerList(int blog_id) {
   	List list = null;
   	try{
		// The DAO adds the owner to the member list; no fixed argument is passed here.
		list = blogDao.getBlogMemberAndOwnerList(blog_id);
   	}catch(Exception e){
	    log.error("getBlogMemberAndOwnerList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 配信先リストを取得する。
    * 
    * @param blog_id ブログID
    * @return ユーザリスト
    */
   public List getBlogMemberListLimit(int blog_id, int offset, int limit) {
   	List list = null;
   	try{
		// Paged form of getBlogMemberList with the same fixed 2.
		list = blogDao.getBlogMemberListLimit(blog_id,2,offset,limit);
   	}catch(Exception e){
	    log.error("getBlogMemberList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * 配信先ユーザを取得する。
    * 
    * @param member_id ユーザID
    * @param blog_id ブログID
    * @return BlogMember 配信先ユーザ
    */
   public BlogMember getBlogMember(int member_id, int blog_id) {
   	BlogMember blogMember = null;
   	try{
		// Lookup by member and blog; member id -1 addresses the blog's guest row.
		blogMember = blogDao.getBlogMember(member_id,blog_id);
   	}catch(Exception e){
	    log.error("getBlogMember Exception: ",e);
	    throw new EJBException(e);
   	}
   	return blogMember;
   }

    /** 
     * ブログ配信先への追加/BlogMember状態の更新を行う。
     * ブログ配信先にユーザがいないときはユーザを追加する。
     * 
     * @param blogId ブログID
     * @param account ユーザアカウント
     * @param entryWriteStr エントリ投稿権限
     * @param commentWriteStr コメント投稿権限
     * @return boolean 更新結果(true:成功 false:失敗)
     * @throws DuplicationException 既に登録されている場合
     */
    public boolean addBlogMember(int blogId, String[] account, String entryWriteStr, String commentWriteStr) throws DuplicationException {
        // Adds or reactivates several accounts as members of one blog with the same rights, then
        // caps the guest comment right. It returns false without writing anything when any account
        // is unknown or not in status 2, because the batch is written only after the loop.
        boolean result = false;
        
        // Each right string is mapped with Boolean.valueOf plus an "admit" test. For example,
        // "true" gives write=true, admit=false; "admit" gives write=false, admit=true; "false"
        // gives both false.
        Boolean entryWrite = Boolean.valueOf(entryWriteStr);
        Boolean entryWriteAdmit = Boolean.FALSE;
        if ("admit".equals(entryWriteStr)) {
            entryWriteAdmit = Boolean.TRUE;
        }
        Boolean commentWrite = Boolean.valueOf(commentWriteStr);
        Boolean commentWriteAdmit = Boolean.FALSE;
        if ("admit".equals(commentWriteStr)) {
            commentWriteAdmit = Boolean.TRUE;
        }

        List blogMemberList = new ArrayList();
        BlogMember blogMember = null;
        Member member = null;
        
        try {
            for (int i = 0; i < account.length; i++) {
                // Accounts are trimmed first, so " alice " finds "alice".
                member = memberDao.getMemberByAccount(account[i].trim());
                if (member == null) return result; //一人でもアカウントが登録されていないユーザがいたら
                if (member.getMemberStatusId().intValue() != 2) return result;
                blogMember = getBlogMember(member.getMemberId().intValue(), blogId);
                if (blogMember != null) {
                    // An existing row in status 1 or 2 throws DuplicationException and stops the
                    // whole batch. A row in any other status is reused and reactivated below.
                    if (blogMember.getBlogmemberStatusId().intValue() == 1 ||
                        blogMember.getBlogmemberStatusId().intValue() == 2) {
                        throw new DuplicationException();
                    }
                } else {
                    blogMember = new BlogMember();
                    blogMember.setMemberId(member.getMemberId());
                    blogMember.setBlogId(new Integer(blogId));
                }
                // Every added member gets all four mail flags on, status 2 and read access,
                // whatever they had before.
                blogMember.setEntryMailPc(new Boolean(true));
                blogMember.setEntryMailMb(new Boolean(true));
                blogMember.setCommentMailPc(new Boolean(true));
                blogMember.setCommentMailMb(new Boolean(true));
                blogMember.setBlogmemberStatusId(new Integer(2));
                
                // 投稿権限を設定する
                blogMember.setBlogRead(Boolean.TRUE);
                blogMember.setEntryWrite(entryWrite);
                blogMember.setEntryWriteAdmit(entryWriteAdmit);  //投稿承認
                blogMember.setCommentWrite(commentWrite);
                blogMember.setCommentWriteAdmit(commentWriteAdmit);  //コメント承認
                
                blogMemberList.add(blogMember);
            }
            // All rows are written in one DAO call, after every account has passed its checks.
            blogDao.addBlogMemberList(blogMemberList);
            
            // ブログゲストのコメント投稿権限をブログメンバーで最も弱いものに合わせる
            blogMember = getBlogMember(-1, blogId); // ブログゲストの権限：memberId == -1
            // A guest with full comment rights drops to admit-only when the new members got
            // "admit", and to none when they got "false". For example, guest write=true with
            // commentWriteStr "admit" gives write=false, admit=true. With "true" the guest is
            // unchanged.
            if (blogMember.getCommentWrite()) {
                if ("admit".equals(commentWriteStr)) {
                    // 承認制
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else if ("false".equals(commentWriteStr)) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            } else if (blogMember.getCommentWriteAdmit()) {
                if ("false".equals(commentWriteStr)) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            }
            blogDao.updateBlogMember(blogMember);
            
            result = true;
        } catch (DuplicationException e) {
            throw e;
        } catch (Exception e) {
            log.error("addBlogMember Exception: ", e);
            throw new EJBException(e);
        }
        return result;
    }

    /**
     * 名簿からのインポート
     * 
     * @param blogId ブログID
     * @param memberBlogmemberCompoList メンバと権限の組のリスト
     * @return boolean 更新結果(true:成功 false:失敗)
     * @throws DuplicationException 既に登録されている場合
     */
    public boolean copyBlogMember(int blogId, List memberBlogmemberCompoList) throws DuplicationException {
        // Imports members with rights copied from a roster; each pair holds a member (only its
        // account is used) and a template BlogMember. The guest comment right is then set to the
        // weakest imported comment right. Unknown or inactive accounts return false before
        // anything is written.
        boolean result = false;
        
        // ゲストの投稿できるコメント権限について（一番弱いもので設定する）
        boolean commentWriteAuthForGuest = true;
        // The guest starts from the strongest pair (write, admit). With an empty list it is
        // written back as write=true, admit=true.
        boolean commentWriteAdmitFlagForGuest = true;

        try {
            List blogMemberList = new ArrayList();
            
            // 投稿権限（権限、ステータスを含むBlogMember）のリストに変換する
            for (int i = 0; i < memberBlogmemberCompoList.size(); i++) {
                MemberBlogMemberCompo compo = (MemberBlogMemberCompo) memberBlogmemberCompoList.get(i);
                
                // Only the account of the supplied member is used; the stored member row decides
                // the id and status.
                Member member = memberDao.getMemberByAccount(compo.getMember().getAccount());
                
                if (member == null) return result; //一人でもアカウントが登録されていないユーザがいたら
                if (member.getMemberStatusId().intValue() != 2) return result;
                
                // 現在のBlogMember情報を取得する
                BlogMember blogMember = getBlogMember(member.getMemberId().intValue(), blogId);
                if (blogMember != null) {
                    // 現状：登録されている
                    if (blogMember.getBlogmemberStatusId().intValue() == 1 ||
                        blogMember.getBlogmemberStatusId().intValue() == 2) {
                        // Same duplicate rule as addBlogMember: existing status 1 or 2 stops the
                        // whole import.
                        throw new DuplicationException();
                    }

                } else {
                    // 現状：登録されていない
                    blogMember = new BlogMember();
                    blogMember.setMemberId(member.getMemberId());
                    blogMember.setBlogId(new Integer(blogId));
                }
                
                // 新しい権限をセットする
                BlogMember src = compo.getBlogMember();
                // Unlike addBlogMember, all flags and even the status are copied from the template
                // instead of fixed defaults.
                blogMember.setEntryMailPc(src.getEntryMailPc());
                blogMember.setEntryMailMb(src.getEntryMailMb());
                blogMember.setCommentMailPc(src.getCommentMailPc());
                blogMember.setCommentMailMb(src.getCommentMailMb());
                blogMember.setBlogmemberStatusId(src.getBlogmemberStatusId());
                
                blogMember.setBlogRead(src.getBlogRead());
                blogMember.setEntryWrite(src.getEntryWrite());
                blogMember.setEntryWriteAdmit(src.getEntryWriteAdmit());
                blogMember.setCommentWrite(src.getCommentWrite());
                blogMember.setCommentWriteAdmit(src.getCommentWriteAdmit());
                
                // 投稿権限リストに新しい権限設定を追加
                blogMemberList.add(blogMember);
                
                // ブログゲストにセットするコメント投稿権限を再設定
                int ret = -1;
                // Compares the member's comment right with the guest's current one; 2 means the
                // member is weaker. For example, member (false,true) against guest (true,true)
                // gives 2, so the guest becomes (false,true).
                ret = compareWriteAuth(src.getCommentWrite(), src.getCommentWriteAdmit(),
                                       commentWriteAuthForGuest, commentWriteAdmitFlagForGuest);
                if (ret == 2) { // メンバーの権限の方が弱いのでゲストをそちらに合わせる
                    commentWriteAuthForGuest = src.getCommentWrite();
                    commentWriteAdmitFlagForGuest = src.getCommentWriteAdmit();
                }
            }
            
            // 権限を設定する
            blogDao.addBlogMemberList(blogMemberList);            
            
            // ブログゲストのコメント投稿権限をブログメンバーで最も弱いものに合わせる
            BlogMember guest = getBlogMember(-1, blogId); // ブログゲストの権限：memberId == -1
            // The guest is overwritten with the computed pair, which can also raise it, not only
            // lower it.
            guest.setCommentWrite(commentWriteAuthForGuest);
            guest.setCommentWriteAdmit(commentWriteAdmitFlagForGuest);
            blogDao.updateBlogMember(guest);

            result = true;
        } catch (DuplicationException e) {
            throw e;
        } catch (Exception e) {
            log.error("copyBlogMember Exception: ", e);
            throw new EJBException(e);
        }
        
        return result;
    }

    private int compareWriteAuth(boolean writeAuthA, boolean writeAdmitFlagA,
        boolean writeAuthB, boolean writeAdmitFlagB) {
        
        // Order of comment rights: write > admit-only > none. When either write flag is set, the
        // admit flags are ignored; for example, (true,false) against (true,true) gives 0. The four
        // branches cover every input, so -1 is never returned.
        int result = -1;
        
        // AとBのコメント投稿権限を比較する（0:A=B 1:A>B 2:A<B）
        if (writeAuthA && writeAuthB) {
        	// A = B
            result = 0;
        } else if (writeAuthA && !writeAuthB) {
        	// A > B
            result = 1;
        } else if (!writeAuthA && writeAuthB) {
        	// A < B
            result = 2;
        } else if (!writeAuthA && !writeAuthB) {
        	// Both write flags are off, so the admit flags alone decide; for example, (false,true)
        	// against (false,false) gives 1.
        	if (writeAdmitFlagA && writeAdmitFlagB) {
                // A = B
            	result = 0;
        	} else if (!writeAdmitFlagA && !writeAdmitFlagB) {
                // A = B
            	result = 0;
			} else if (writeAdmitFlagA && !writeAdmitFlagB) {
                // A > B
        		result = 1;
			} else if (!writeAdmitFlagA && writeAdmitFlagB) {
                // A < B
        		result = 2;
			}
        }
        
        return result;
    }

   /**
    * ブログユーザを削除する。
    * 
    * @param blog_id ブログID
    * @param memberStr メンバID（暗号化済み）
    */
   public void deleteBlogMember(int blog_id,String[] memberStr) {
   	try{
  	    // Member ids arrive encoded and are all decoded before the DAO call; one bad id aborts the
  	    // delete.
  	    int[] member_id = new int[memberStr.length];
	    for(int i = 0;i < memberStr.length;i++){
	        member_id[i] = Encoder.decode(memberStr[i]);
	    }
		blogDao.deleteBlogMember(blog_id, member_id);
   	}catch(Exception e){
	    log.error("deleteBlogMember Exception: ",e);
	    throw new EJBException(e);
   	}
   }

    /**
     * エントリを承認する。
     */
    public void admitEntry(int memberId, String[] entryIds) {
        // Sets every listed entry to status 1, then sends notices. An empty array does nothing.
        Entry entry = null;
        Blog blog = null;

        if (entryIds.length == 0) {
            return;
        }
        
   	    try{
            for (int i = 0; i < entryIds.length; i++) {
                int entryId = Encoder.decode(entryIds[i]);
                // The status changes run in one try; the first failure stops the loop and is
                // rethrown as EJBException.
                blogDao.changeEntryStatus(entryId, 1);
           }
   	    } catch(Exception e) {
            log.error("admitEntry Exception: ", e);
            throw new EJBException(e);
   	    }

   	    try {
            // Notices are built from the first id only; the other approved entries produce no
            // mail.
            entry = blogDao.getEntry(Encoder.decode(entryIds[0]));
            blog = getBlog(entry.getBlogId().intValue());
   		    if ((entry.getEntryStatusId().intValue() == 1) && (entry.getPublicFlag())) {
               MailManager mm = EJBUtil.getMailManager();
               // memberId here is the caller's id passed to the notice methods, while setEntry
               // passes the entry's author id.
               mm.sendBlogMemberEntryNotice(entry, memberId);
               // ブログ配信先通知
               if (blog.getBlogTypeId().intValue() != 3){
                   mm.sendFavoriteBlogEntryNotice(entry, memberId);
               }               
            }
   	    } catch(Exception e) {
            // Mail failures after approval are only logged; the status changes already made stay.
            log.error("admitEntry Exception: ", e);
   	    }
    }

    /**
     * エントリを非承認にする。
     */
    public void nonAdmitEntry(int memberId, String[] entryIds) {
        Entry entry = null;

        if (entryIds.length == 0) {
            return;
        }

   	    try {
            for (int i = 0; i < entryIds.length; i++) {
                int entryId = Encoder.decode(entryIds[i]);
                // Rejected entries get status 2; no mail is sent.
                blogDao.changeEntryStatus(entryId, 2);
            }
        } catch (Exception e) {
            log.error("admitEntry Exception: ", e);
            throw new EJBException(e);
   	    }
    }

    /**
     * コメントを承認する。
     */
    public void admitComment(int memberId, String[] commentIds) {
    	Entry entry = null;
    	Comment comment = null;
        Blog blog = null;

   	    if (commentIds.length == 0) {
   	    	return;
		}

   	    try {
            for (int i = 0; i < commentIds.length; i++) {
                int commentId = Encoder.decode(commentIds[i]);
                // Approved comments get status 1.
                blogDao.changeCommentStatus(commentId, 1);
			}
   	    } catch(Exception e) {
	        log.error("admitEntry Exception: ",e);
	        throw new EJBException(e);
   	    }
   	    
        try {
			// Notices use the first comment only. Unlike addComment, the entry's public flag and
			// status are not checked before sending.
			comment = blogDao.getComment(Encoder.decode(commentIds[0]));
			entry = blogDao.getEntry(comment.getEntryId().intValue());
            blog = getBlog(entry.getBlogId().intValue());
			MailManager mm = EJBUtil.getMailManager();
	   	    // ブログメンバーに通知する
			mm = EJBUtil.getMailManager();
            mm.sendBlogMemberCommentNotice(entry, comment, 0);
            // ブログ配信先通知
            if (blog.getBlogTypeId().intValue() != 3){
            	mm.sendFavoriteBlogCommentNotice(entry, comment, 0);
            }
           	
        } catch(Exception e) {
            // Only logged, with the name setEntry in the message; the approvals already made stay.
            log.error("setEntry Exception: ", e);
        }
    }

    /**
     * コメントを非承認にする。
     */
    public void nonAdmitComment(int memberId, String[] commentIds) {
    	Entry entry = null;
        Comment comment = null;

   	    if (commentIds.length == 0){
            return;
   	    }

   	    try {
            for (int i = 0; i < commentIds.length; i++) {
                int commentId = Encoder.decode(commentIds[i]);
                // Rejected comments get status 3; no mail is sent.
                blogDao.changeCommentStatus(commentId, 3);
			}
   	    } catch (Exception e) {
	        log.error("admitEntry Exception: ",e);
	        throw new EJBException(e);
   	    }
    }

   /**
    * お気に入りを取得する。
    * 
    * @param favorite_id お気に入りID
    * @return お気に入り
    */
   public Favorite getFavorite(int favorite_id){
   	Favorite favorite = null;
   	try{
		// Loaded through memberDao; getFavoriteBlog loads the same kind of object through blogDao.
		favorite = memberDao.getFavorite(favorite_id);
   	}catch(Exception e){
	    log.error("getFavorite Exception: ",e);
	    throw new EJBException(e);
   	}
   	return favorite;
   }
    
   /**
    * お気に入りを取得する。
    *
    * @param favorite_id お気に入りID
    * @return お気に入り
    */
   public Favorite getFavoriteBlog(int favorite_id){
   	Favorite favorite = null;
   	try{
		   // deleteFavorite uses this lookup before writing through memberDao.
		   favorite = blogDao.getFavoriteBlog(favorite_id);
   	}catch(Exception e){
	    log.error("getFavorite Exception: ",e);
	    throw new EJBException(e);
   	}
   	return favorite;
   }

   /**
    * お気に入りを登録する。
    * 
    * @param blog_id ブログID
    * @param member_id メンバID
    * @return boolean 追加可否（true:可 false:否）
    * @throws AuthorizationException ブログが非公開の場合
    * @throws BlogExistsException 既にお気に入りに登録されている場合
    */
   public boolean addFavorite(int blog_id, int member_id) throws AuthorizationException, BlogExistsException {
       // Returns false (no exception) when the member is missing or not status 2, or the blog is
       // missing or not status 1.
       Member member = getMember(member_id);
       if (member == null || member.getMemberStatusId().intValue() != 2) {
           log.error("member status invalid.");
           return false;
       }
       Blog blog = getBlog(blog_id);
       if (blog == null || blog.getBlogStatusId().intValue() != 1) {
           log.error("blog status invalid.");
           return false;
       }
        // Only public status 2 is refused; password-protected blogs (status 3) may be added.
        if (blog.getPublicStatusId().intValue() == 2) {
            log.error("blog is private.");
            throw new AuthorizationException();
        }

        try {
            // An existing favorite for the pair throws BlogExistsException, which the catch below
            // rethrows unwrapped.
            if (memberDao.getFavorite(blog_id, member_id) != null) {
                log.error("blog already exists in favorite list.");
                throw new BlogExistsException();
            }
            Favorite favorite = new Favorite();
            favorite.setBlogId(new Integer(blog_id));
            favorite.setMemberId(new Integer(member_id));
            // New favorites get all four mail flags on and status 1.
            favorite.setEntryMailPc(new Boolean(true));
            favorite.setEntryMailMb(new Boolean(true));
            favorite.setCommentMailPc(new Boolean(true));
            favorite.setCommentMailMb(new Boolean(true));
            favorite.setFavoriteStatusId(new Integer(1));
            memberDao.addFavorite(favorite);
        } catch (BlogExistsException e) {
            throw e;
        } catch (Exception e) {
            log.error("addFavorite Exception: ", e);
            throw new EJBException(e);
        }
        return true;
    }

   /**
    * お気に入りを更新する
    * @param favorite お気に入り
    */
   public void updateFavorite(Favorite favorite){
   	try{
		// Writes the caller's favorite as given, for example the mail flags.
		memberDao.updateFavorite(favorite);
   	}catch(Exception e){
	    log.error("updateFavorite Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * お気に入りを削除する。
    * 
    * @param favoriteId お気に入りID
    */
    public void deleteFavorite(int favoriteId){
        try{
            // Deletion is logical: status 2 is set and the row stays.
            Favorite favorite = getFavoriteBlog(favoriteId);
            favorite.setFavoriteStatusId(new Integer(2));
            memberDao.updateFavorite(favorite);
        } catch (Exception e) {
            log.error("deleteFavorite Exception: ", e);
            throw new EJBException(e);
        }
    }

   /**
    * お気に入りリストを取得する。
    * 
    * @param member_id メンバID
    * @return お気に入りリスト
    */
   public List getFavoriteBlogList(int member_id){
   	List list = null;
   	try{
		// Lists the member's favorite blogs through the list DAO.
		list = blogListDao.getFavoriteBlogList(member_id);
   	}catch(Exception e){
	    log.error("getFavoriteBlogList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

   /**
    * カテゴリリストを取得する。
    * 
    * @param sort ソート
    * @param member メンバ（nullの場合はゲスト）
    * @param categoryId カテゴリID
    * @return カテゴリリスト
    */
   public List getCategoryList(int sort, int offset, int limit, Member member, int categoryId) {
   	List list = null;
	int memberId = 0;
   	try{
		// A null member is sent to the DAO as viewer id -1, the same id the guest row uses.
		if(member != null){
			memberId = member.getMemberId().intValue();
		}else{
			memberId = -1;
		}
		list = blogCategoryDao.getCategoryList(sort
		                                      ,offset
		                                      ,limit
		                                      ,memberId
		                                      ,categoryId);
   	}catch(Exception e){
	    log.error("getCategoryList Exception: ",e);
	    throw new EJBException(e);
   	}
   	return list;
   }

	/**
	 * カテゴリのパンくずを返す
	 * @param categoryId カテゴリID
	 * @return パンくずリスト
	 */
	public List getCategoryBreadCrumbs(int categoryId) {
		// Builds the category path; an empty DAO result gives an empty list.
		List result = new ArrayList();
		
		List tempList = null;
		try {
			tempList = blogCategoryDao.getCategoryBreadCrumbs(categoryId);
		} catch (Exception e) {
			// Rethrown without logging, unlike most methods here.
			throw new EJBException(e);
		}
		if (tempList.size() == 0) return result;

		// 逆順に並べ替える
		for (int i=tempList.size()-1; i>-1; i--){
			// Reverses the DAO's order; for example, DAO [A, B, C] comes back as [C, B, A].
			result.add(tempList.get(i));
			log.debug("category Id : " + ((BlogCategory)tempList.get(i)).getCategoryId().toString());
			log.debug("category breadcrumbs : " + ((BlogCategory)tempList.get(i)).getCategoryName());
		}
		return result;
	}

    public BlogCategory getCategory(int categoryId) {
        BlogCategory category = null;

        try {
            // Single category lookup by id, null when the DAO finds none.
            category = blogCategoryDao.getCategory(categoryId);
        } catch (Exception e) {
            log.error("getCategory Exception: ", e);
            throw new EJBException(e);
        }
        return category;
    }

   /**
    * ユーザ画像をアップロードする。
    * 
    * @param member ユーザ
    * @param imgData 画像バイナリデータ
    * @throws ImageSizeException 画像サイズが制限を超えている場合
    */
   public void uploadMemberImage(Member member, byte[] imgData) throws ImageSizeException {
   	// The size limit comes from the service row: imageSize × 1024 bytes. For example, imageSize
   	// 500 allows 512000 bytes and rejects 512001.
   	Service service = getService();
   	
   	if(imgData.length > (service.getImageSize().intValue()*1024)){
   		log.error("image size too large.");
   		throw new ImageSizeException();
   	}
   	
   	try{
   		Properties props = PropertyManager.getProperties();
		String imgDir = props.getProperty("ib.member-img-path");
		// The file is always named <encoded member id>.jpg, so a new upload overwrites the
		// previous picture.
		String imgName = Encoder.encode(member.getMemberId().intValue())+".jpg";
		uploadFile(imgData,imgDir,imgName);
		
		//サムネイルファイル格納ディレクトリを作成
		File thumbnaildir = new File(imgDir+"/"+"thumbnail");
		// mkdir (not mkdirs) is enough because uploadFile has already created imgDir.
		if(!thumbnaildir.exists()){ 
			thumbnaildir.mkdir();
		}
		// The 130-pixel-wide thumbnail and the 50-pixel icon are made from the same saved original
		// and keep its aspect ratio.
		makeThumbnailJPG(imgDir + "/" + imgName
	   	                ,imgDir+"/"+"thumbnail"+"/"+imgName
	   	                ,130);
	
		//アイコンファイル格納ディレクトリを作成
		File icondir = new File(imgDir+"/"+"icon");
		if(!icondir.exists()){ 
			icondir.mkdir();
		}
		makeThumbnailJPG(imgDir + "/" + imgName
	   	                ,imgDir+"/"+"icon"+"/"+imgName
	   	                ,50);
	
		// The stored size is the uploaded byte count, not the size of the resized files.
		member.setIntroPictureSize(new Integer(imgData.length));
		memberDao.updateMember(member);
   	}catch(Exception e){
	    log.error("uploadMemberImage Exception: ",e);
	    throw new EJBException(e);
   	}
   }

	/**
	 * 引数のファイル名でJPGのサムネイルを生成する
	 * @param target 編集前のファイル名(file import)
	 * @param to 生成後のファイル名(file export)
	 * @param wid サムネイルの横幅
	 * @throws IOException
	 */
	public void makeThumbnailJPG(String target, String to,int wid) throws IOException{
		// Reads the image at target, scales it to width wid with the same aspect ratio, and writes
		// a JPEG to `to`. An image that is not wider than wid is copied without scaling, so a
		// thumbnail is never enlarged.
		File orgImageFile = new File(target);
		
		//generate original image and get width and height
		BufferedImage orgImage = ImageIO.read(orgImageFile);
		
		//calculate transformation rate to resize
		int width = wid;
		// Height keeps the ratio and is truncated. For example, 400×300 at wid 130 gives 130 / 400
		// × 300 = 97.5, stored as 97.
		int height = (int)((double)width / orgImage.getWidth() * orgImage.getHeight());
		
		//create BufferedImage class object
		int imageType = orgImage.getType();
		// The BufferedImage constructor rejects TYPE_CUSTOM, so such images are drawn into
		// TYPE_INT_RGB.
		if (imageType == BufferedImage.TYPE_CUSTOM) {
			imageType = BufferedImage.TYPE_INT_RGB;
		}
		BufferedImage resizeImage = new BufferedImage(width, height, imageType);
		AffineTransformOp ato = null;
		
		//resize image
		ato = new AffineTransformOp(AffineTransform.getScaleInstance((double)width/orgImage.getWidth(), (double)height/orgImage.getHeight()), null);
		
		// The scale factors are width / original width and height / original height, so the affine
		// op fills exactly the new canvas.
		ato.filter(orgImage, resizeImage);
		
		//if size of input image is greater than resized image, write resized image
		if(orgImage.getWidth() > wid) {
			// The scaled image is written with the first "jpg" writer at explicit quality 1.0. The
			// non-scaling branch calls ImageIO.write with the original image instead.
			ImageOutputStream imageStream = ImageIO.createImageOutputStream(new File(to));
	    	ImageWriter writer = null;
	    	Iterator it = ImageIO.getImageWritersByFormatName("jpg");
	    	writer = (ImageWriter)it.next();
	    	writer.setOutput(imageStream);

	    	JPEGImageWriteParam jpgWriter = new JPEGImageWriteParam(null);

	    	jpgWriter.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
	    	jpgWriter.setCompressionQuality((float) 1.0); // 0 ... 1

        	writer.write(null, new IIOImage(resizeImage, null, null),jpgWriter);
	    	imageStream.flush();
        	writer.dispose();
        	imageStream.close();

        	
		}else{
		//else  input image to the newFile as is.
			ImageIO.write(orgImage, "jpg", new File(to));			
	    }
	}
	
	/**
	 * 引数ファイル画像を、JPEG形式に変換し出力
	 * 
	 * @param imgDir
	 * @param imgName
	 * @param entryId
	 * @throws IOException
	 */
	public String chgImgType(String imgDir, String imgName, int entryId) throws IOException {
			// Draws the image on an opaque RGB canvas of the same size and writes it as <encoded
			// entry id>.jpg. The returned name replaces the caller's; the source file is left in
			// place.
			BufferedImage image = ImageIO.read(new File(imgDir+"/"+imgName));
			BufferedImage image2 = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = image2.createGraphics();
			g.drawImage(image, 0, 0, null);
			imgName = Encoder.encode(entryId)+".jpg";
			ImageIO.write(image2, "JPG", new File(imgDir+"/"+imgName));
			
			return imgName;
	}
	
	/**
	 * 引数ファイル画像のタイプを、GIF形式からJPEG形式に変換する
	 * エントリプリビュー時に使用
	 * 
	 * @param imgDir
	 * @param imgName
	 * @param imgStr
	 * @throws IOException
	 */
	public String chgPreviewImgType(String imgDir, String imgName, String imgStr) throws IOException {
			// Same conversion for previews. The new name is imgStr + "jpg", so imgStr is expected
			// to end in "." (uploadEntryPreviewImage passes blogIdStr+time+".").
			BufferedImage image = ImageIO.read(new File(imgDir+"/"+imgName));
			BufferedImage image2 = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = image2.createGraphics();
			g.drawImage(image, 0, 0, null);
			imgName = imgStr+"jpg";
			ImageIO.write(image2, "JPG", new File(imgDir+"/"+imgName));
			
			return imgName;
	}

   /**
    * エントリ画像をアップロードする。
    * 
    * @param entry エントリ
    * @param imgData 画像バイナリデータ
    * @param type 画像形式
    * @throws ImageSizeException 画像サイズが制限を超えている場合
    */
   public void uploadEntryImage(Entry entry, byte[] imgData, String type) throws ImageSizeException {
   	Service service = getService();
   	
   	// Same byte limit as uploadMemberImage, taken from the service row.
   	if(imgData.length > (service.getImageSize().intValue()*1024)){
   		log.error("image size too large.");
   		throw new ImageSizeException();
   	}
   	
   	try{
   		Properties props = PropertyManager.getProperties();
		// Layout: <blog-img-path>/<blog data dir>/<encoded blog id>/<entry data dir>.
		// rotateEntryImage rebuilds the same path.
		String imgDir = props.getProperty("ib.blog-img-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + entry.getDataDir();
		// The file name comes from the encoded entry id plus the caller's type, for example
		// "Ab12.png".
		String imgName = Encoder.encode(entry.getEntryId().intValue())+"."+type;
		uploadFile(imgData,imgDir,imgName);		
		
		//サムネイルファイル格納ディレクトリを作成
		File thumbnaildir = new File(imgDir+"/"+"thumbnail");
		if(!thumbnaildir.exists()){ 
			thumbnaildir.mkdir();
		}

		// A GIF is converted to JPEG first, so the thumbnail and the stored image type refer to
		// the .jpg file.
		if (type.equals("gif")) {
			imgName = chgImgType(imgDir, imgName, entry.getEntryId().intValue());
			type = "jpg";
		}
	      
		// Entry thumbnails are 180 pixels wide and go into the thumbnail subfolder under the same
		// name.
		makeThumbnailJPG(imgDir + "/" + imgName
	   	                ,imgDir+"/"+"thumbnail"+"/"+imgName
	   	                ,180);

		// The picture size is the uploaded byte count, which for a GIF is the size before
		// conversion.
		entry.setPictureSize(new Integer(imgData.length));
		entry.setImgType("."+type);
		// The entry is saved through setEntry, so the author, blog and permission checks and the
		// notice rules apply again.
		setEntry(entry);
   	}catch(Exception e){
	    log.error("uploadEntryImage Exception: ",e);
	    throw new EJBException(e);
   	}
   }
   
   /**
    * エントリ画像(エントリプレビュー時用)をアップロードする。
    * 
    * @param blogIdStr ブログID文字列
    * @param time 時刻
    * @param imgData 画像バイナリデータ
    * @param type 画像形式
    * @throws ImageSizeException 画像サイズが制限を超えている場合
    */
   public void uploadEntryPreviewImage(String blogIdStr, long time, byte[] imgData, String type) throws ImageSizeException {
   	Service service = getService();
   	
   	// Previews use the same service byte limit as real uploads.
   	if(imgData.length > (service.getImageSize().intValue()*1024)){
   		log.error("image size too large.");
   		throw new ImageSizeException();
   	}
   	
   	try{
   		Properties props = PropertyManager.getProperties();
		String imgDir = props.getProperty("ib.preview-img-path");
		// The name is blog id string + time + "." + type, so uploads for the same blog at
		// different times get different files.
		String imgName = blogIdStr+time+"."+type;
		uploadFile(imgData,imgDir,imgName);		
		
		//サムネイルファイル格納ディレクトリを作成
		File thumbnaildir = new File(imgDir+"/"+"thumbnail");
		if(!thumbnaildir.exists()){ 
			thumbnaildir.mkdir();
		}

		if (type.equals("gif")) {
			// A GIF becomes blogIdStr+time+".jpg" in the same folder.
			imgName = chgPreviewImgType(imgDir, imgName, blogIdStr+time+".");
			type = "jpg";
		}
	      
		makeThumbnailJPG(imgDir + "/" + imgName
	   	                ,imgDir+"/"+"thumbnail"+"/"+imgName
	   	                ,180);
   	}catch(Exception e){
	    log.error("uploadEntryPreviewImage Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * エントリファイルの存在判定を行う
    * 
    * @param entry エントリ
    * @param fileName ファイル名
    */
	public boolean existEntryFile(Entry entry, String fileName) {
		boolean result = false;
  		try {
   			Properties props = PropertyManager.getProperties();
			// Attachments live in <appending-path>/<blog data dir>/<encoded blog id>/<encoded
			// entry id>; the file name is appended as given.
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue());
			File file = new File(fileDir+"/"+fileName);
			result = file.exists();
  		} catch(Exception e) {
	    	log.error("existEntryFile Exception: ",e);
	    	throw new EJBException(e);
  		}
  		
		return result;
	}   

   /**
    * エントリファイルをアップロードする。
    * 
    * @param entry エントリ
    * @param fileData ファイルバイナリデータ
    * @param fileName ファイル名
    */
   public void uploadEntryFile(Entry entry, byte[] fileData, String fileName){
   	try{
		Properties props = PropertyManager.getProperties();
		// Same folder as existEntryFile and listEntryFiles.
		String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue());
		
		// The name is passed through SingleByteToJPNSyllabary.hanToZen before writing, so the
		// stored name can differ from the one the caller sent.
		fileName = prisavia.util.SingleByteToJPNSyllabary.hanToZen(fileName);
		
		uploadFile(fileData,fileDir,fileName);
   		// After a successful write, the appending flag is set and the entry is saved through
   		// setEntry with all its checks.
   		entry.setAppendingFlag(Boolean.TRUE);
   		setEntry(entry);
   	}catch(Exception e){
	    log.error("uploadEntryFile Exception: ",e);
	    throw new EJBException(e);   		
   	}
   }

	/**
	* ファイルをディレクトリへ書き出す
	* 
	* @param data ファイルデータ
	* @param dataDir 出力先ディレクトリ
	* @param fileName ファイル名
	*/
	private void uploadFile(byte[] data, String dataDir, String fileName){
		try{
			File dir = new File(dataDir);
			
			// mkdirs creates every missing parent, which lets the callers later use plain mkdir
			// for subfolders.
			if(!dir.exists()){ 
				dir.mkdirs();
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BufferedInputStream bis = new BufferedInputStream(bais);
		
			// resolveInDir rejects names that leave dataDir, such as "../x", before any file is
			// created.
			FileOutputStream fos = new FileOutputStream(resolveInDir(dataDir, fileName));
			BufferedOutputStream bos = new BufferedOutputStream(fos);
		
			byte[] buffer = new byte[8192];
			int i = 0;
			// Copies in 8192-byte chunks until read returns -1; the output closes only after the
			// loop finishes.
			while((i = bis.read(buffer,0,8192)) != -1){
				bos.write(buffer,0,i);
			}
			bis.close();
			bos.close();
		}catch(Exception e){
			log.error("uploadFile Exception: ",e);
			throw new EJBException(e);
		}
	}

	/**
	* ディレクトリ配下のファイルを取得する（ディレクトリ外を指す名前は不可）
	* 
	* @param dataDir ディレクトリ
	* @param fileName ファイル名
	* @return ファイル
	*/
	private File resolveInDir(String dataDir, String fileName) throws IOException {
		File dir = new File(dataDir);
		File file = new File(dir, fileName);
		// Both paths are made canonical so that ".." parts and links resolve before the compare.
		String base = dir.getCanonicalPath();
		// A trailing separator makes the prefix test exact: base "/data/img/" accepts
		// "/data/img/a.jpg" but not "/data/img2/a.jpg", which a bare "/data/img" prefix would
		// pass.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// A canonical path outside the base throws IOException with the offending name.
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("invalid file name: " + fileName);
		}
		return file;
	}

   /** 
    * ファイルを削除する。（複数） 
    * @param entry エントリ
    * @param fileName ファイル名[]
    */
   public void deleteEntryFiles(Entry entry, String[] fileName) {
   	try{
		Properties props = PropertyManager.getProperties();
		String dataDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue());
		log.debug("data directory: "+dataDir);
		
		File file = null;
		for(int i=0;i<fileName.length;i++){
			// Each name is checked with resolveInDir before deletion; names that do not exist are
			// skipped.
			file = resolveInDir(dataDir, fileName[i]);
			if(file.exists()){file.delete();}
		}

		// After the deletes, an empty folder clears the appending flag, and the entry is saved
		// through setEntry.
		List fileList = listEntryFiles(entry);		
		if(fileList.size() == 0){
   			entry.setAppendingFlag(Boolean.FALSE);
   			setEntry(entry);
		}
   	}catch(Exception e){
	    log.error("deleteFiles Exception: ",e);
	    throw new EJBException(e);   		
   	}
   }

	/**
	 * ファイルリストを取得する  
	 * @param entry エントリ
	 * @return file ファイルリスト
	 */
	public List listEntryFiles(Entry entry) {
		try{
			Properties props = PropertyManager.getProperties();
			String dataDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue());
	
			log.debug("data directory: "+dataDir);
			
			File dir = new File(dataDir);
			// A missing folder, or a path that is not a folder, yields an empty list rather than
			// an error.
			if(dir.exists() && dir.isDirectory()){
				File[] files = dir.listFiles();
				List rList = new ArrayList();
				for(int i=0;i<files.length;i++){
					if(files[i].isFile()){rList.add(files[i]);}
				}
				// Only regular files are kept, sorted by path name in File's natural order.
				Collections.sort(rList);
				return rList;
			}
			return new ArrayList();
   		}catch(Exception e){
	    	log.error("listFiles Exception: ",e);
	    	throw new EJBException(e);   		
   		}
	}

	/**
	 * エントリに添付された画像を回転させる（サムネイルも）
	 */
	public void rotateEntryImage(Entry entry, int degrees) {
		// Only 90 and 270 degrees are handled; any other value returns without touching files.
		if(!(degrees == 90 || degrees == 270)) return;
		try {
   			Properties props = prisavia.util.PropertyManager.getProperties();
			String imgPath1 = props.getProperty("ib.blog-img-path") + "/"
							+ entry.getBlogDataDir() + "/"
							+ prisavia.util.Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ entry.getDataDir() + "/"
							+ "thumbnail" + "/"
							+ prisavia.util.Encoder.encode(entry.getEntryId().intValue()) + ".jpg";
			String imgPath2 = props.getProperty("ib.blog-img-path") + "/"
							+ entry.getBlogDataDir() + "/" 
							+ prisavia.util.Encoder.encode(entry.getBlogId().intValue()) + "/"
							+ entry.getDataDir() + "/"			
							+ prisavia.util.Encoder.encode(entry.getEntryId().intValue()) + ".jpg";
			// The thumbnail is rotated first, then the main image; both are expected to be .jpg
			// files named after the encoded entry id.
			String[] imgPaths = {imgPath1,imgPath2};
			for(int i = 0;i<imgPaths.length;i++){
				String imgPath = imgPaths[i];
				log.debug("degrees: "+degrees);
		    	log.debug("image path: "+imgPath);
		    	File img = new File(imgPath);
				BufferedImage bi = null;
		    	bi = ImageIO.read(img);
				double radians = Math.toRadians(degrees);
				// The rotation pivots on the origin, so a translate moves the result back into
				// view. For 90 degrees, a point (x, y) maps to (h − y, x); a 400×300 image becomes
				// 300 wide and 400 tall, starting at (0, 0).
				AffineTransform af = AffineTransform.getRotateInstance(radians);
				switch(degrees){
					case 90 :
						af.translate(0.0, bi.getHeight() * -1);
						break;
					case 270 :
						// For 270 degrees, a point (x, y) maps to (y, w − x), again inside a
						// canvas of height w and width h.
						af.translate(bi.getWidth() * -1, 0.0);
						break;
				}

				AffineTransformOp afOp = new AffineTransformOp(af, null);				
        		BufferedImage dstbi = afOp.filter(bi, null);
        		// The rotated image overwrites the same file.
        		ImageIO.write(dstbi, "jpg", img);
			}
		}catch(Exception e){
			// Errors, including a missing file, are only logged; if the thumbnail fails, the main
			// image is not rotated.
			log.error("rotateEntryImage Exception: ",e);
		}
	}

    /**
     * アカウントからユーザを取得しメールを送信する
     * 
     * @param account アカウント
     */
    public void sendRegistConfirmMail(String account) {
        Member member = null;
 	    // Uses its own MemberDao rather than the bean's field.
 	    MemberDao mdao = new MemberDao();	
 	    
        try {
    	    member = mdao.getMemberByAccount(account);
        } catch (Exception e) {
            throw new EJBException(e);
        }

        // An unknown account sends nothing and does not throw.
        if (member != null) {
        	sendMailAddressConfirm(member);
        }
    }
    
	/* アドレス確認メールの送信
 	 * Member:メンバー情報  
	*/
    public void sendMailAddressConfirm(Member member) {
        Properties prop = null;
        String systemAdd = null;
        String serverName = null;
        InternetAddressWrapper iaw = null;
        MailService mailService = null;
        Service service = null;
        
        // The sender address and domain come first. A failure there is logged and returns before
        // the temporary password is changed.
        try {
        	// Service Entityの取得    
	        service = new CommonDao().getService();

	        // システムからのメールアドレスの取得
	        prop = PropertyManager.getProperties();
	        serverName = prop.getProperty("ib.service-domain");
	
	        systemAdd = service.getMailFrom();
	        iaw = new InternetAddressWrapper(systemAdd);
        } catch (Exception e) {
	        log.error("confirmMail : Exception ", e);
	        return;
        }
    	
		// A new temporary password is saved before any mail is sent, because the confirmation link
		// carries it. A save failure throws EJBException, and no mail is sent.
		String passwordTmp = RandomPasswordGenerator.getNext();
		
		member.setTmpPassword(passwordTmp);
		try {
			memberDao.updateMember(member);		// 確認用の一時パスワードを保存する
		} catch (Exception e) {
			throw new EJBException(e);
		}
        
        // The PC confirmation goes to the pending PC address; blank or null pending addresses are
        // skipped.
        if (member.getChangePcEmail() != null && !member.getChangePcEmail().trim().equals("")) {
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                map.put("servicename", service.getMailSubject());
                log.debug("mail : " + member.getChangePcEmail());
                log.debug("system mail : " + systemAdd);

       			// 通知用メールヘッダ
       			map.put("X-Cybozu-Notify-App-Name", "Sample Diary");
       			map.put("X-Cybozu-Notify-App-Ver", "2.0.0");
       			// The link passes the encoded member id as i and the temporary password as p. The
       			// notify keys then repeat the same digest scheme as sendEntryEmail.
       			String blogurl = "http://" + serverName + "/pcuser/setPcEmailComplete.do?i=" + Encoder.encode(member.getMemberId().intValue()) + "&p=" + member.getTmpPassword();
       			map.put("X-Cybozu-Notify-App-URL", blogurl);
       			String uniqueStr = "ConfirmMailPc_" + member.getMemberId().toString();	
       			map.put("X-Cybozu-Notify-App-UniqueID", uniqueStr);
        		String digest = "Sample Diary-2.0.0-" + blogurl + "-" + uniqueStr + "-" + "NOTIFY_DIGEST_SECRET_PLACEHOLDER";
                map.put("X-Cybozu-Notify-Digest", md5(digest));
        		
                // A failure here returns at once, so the mobile confirmation below is not
                // attempted.
                mailService.send("ConfirmMailPc.txt", map, iaw, member.getChangePcEmail(), "アドレスの確認");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                return;
            }
        }
        // The mobile confirmation uses its own template and carries no notify keys.
        if (member.getChangeMbEmail() != null && !member.getChangeMbEmail().trim().equals("")) {
            try {
                mailService = new MailService();
                Map map = new HashMap();
                map.put("member", member);
                map.put("memberId", Encoder.encode(member.getMemberId()));
                map.put("serverName", serverName);
                map.put("servicename", service.getMailSubject());
                log.debug("mail : " + member.getChangeMbEmail());
                log.debug("system mail : " + systemAdd);
                mailService.send("ConfirmMailMb.txt", map, iaw, member.getChangeMbEmail(), "アドレスの確認");
            } catch (Exception e) {
                log.error("confirmMail : Exception ", e);
                return;
            }
        }
    }
    
   /**
    * アクセスしてきたブログオーナー(メンバー)の所持しているブログリストを取得
    * @param memberId
    * @param viewerId
    * @return blogList
    */
    public List getMemberBlogList(int memberId, int viewerId) {        
        List blogList = null;
        
        try{
            /**
            * 指定したmemberIdのブログリストを取得
            */
            blogList = blogListDao.getMemberBlogList(memberId, viewerId);           
        }catch(Exception e){
            throw new EJBException(e);
        }
        return blogList;
    }
    
   /**
    * パスワードリマインド
    * @param email
    */
    public void sendPasswordRemind(String email) {
        List memberList = null;
		Member member = null;
		
		try{
			// Every member with the given address is handled, so one address shared by several
			// accounts sends several mails.
			memberList = memberDao.getMemberByEmail(email);
			if(memberList != null){
				for(Iterator it= memberList.iterator(); it.hasNext();){
					member = (Member)it.next();
					// Each member gets a fresh temporary password, saved before mailing, because
					// the reset link carries it.
					String passwordTmp = RandomPasswordGenerator.getNext();
					member.setTmpPassword(passwordTmp);
					member.setUpdateDate(new java.util.Date());
					memberDao.updateMember(member);
					
					sendPasswordMail(member);
				}				
			}
		}catch(Exception e){
			throw new EJBException(e);
		}
    }

	/* パスワードメールの送信
	 * Member:メンバー情報  
	*/
	public void sendPasswordMail(Member member) {
	    Properties prop = null;
	    String systemAdd = null;
	    String serverName = null;
		InternetAddressWrapper iaw = null;
	    MailService mailService = null;
	
	    // The same setup pattern as sendMailAddressConfirm: a setup failure is logged and nothing
	    // is sent.
	    try {
			// Service Entityの取得    
			Service service = new CommonDao().getService();
	
			// システムからのメールアドレスの取得
	        prop = PropertyManager.getProperties();
	        serverName = prop.getProperty("ib.service-domain");
	
	        systemAdd = service.getMailFrom();
	        iaw = new InternetAddressWrapper(systemAdd);
		} catch (Exception e) {
	        log.error("confirmMail : Exception ", e);
	        return;
	    }
			
	    // The mail goes to the confirmed PC address, not to a pending one.
	    if (member.getPcEmail() != null && !member.getPcEmail().trim().equals("")) {
	        try {
	            mailService = new MailService();
	            Map map = new HashMap();
	            map.put("member", member);
	            map.put("memberId", Encoder.encode(member.getMemberId()));
	            map.put("serverName", serverName);
	            log.debug("mail : " + member.getPcEmail());
	            log.debug("system mail : " + systemAdd);

	    		// 通知用メールヘッダ
	    		map.put("X-Cybozu-Notify-App-Name", "Sample Diary");
	    		map.put("X-Cybozu-Notify-App-Ver", "2.0.0");
	    		// The reset link passes the encoded member id as i and the temporary password as
	    		// p.
	    		String blogurl = "http://" + serverName + "/pcuser/setPassword.do?i=" + Encoder.encode(member.getMemberId().intValue()) + "&p=" + member.getTmpPassword();
	    		map.put("X-Cybozu-Notify-App-URL", blogurl);
	    		String uniqueStr = "PasswordRemind_" + member.getMemberId().toString();	
	    		map.put("X-Cybozu-Notify-App-UniqueID", uniqueStr);
	     		String digest = "Sample Diary-2.0.0-" + blogurl + "-" + uniqueStr + "-" + "NOTIFY_DIGEST_SECRET_PLACEHOLDER";
	     		map.put("X-Cybozu-Notify-Digest", md5(digest));
	     		
	            mailService.send("PasswordRemind.txt", map, iaw, member.getPcEmail(), "パスワード変更");
	        } catch (Exception e) {
	            log.error("confirmMail : Exception ", e);
	            return;
	        }
	    }
	    // The mobile mail is sent only if the PC mail did not fail, since a PC failure returns
	    // earlier.
	    if (member.getMbEmail() != null && !member.getMbEmail().trim().equals("")) {
	        try {
	            mailService = new MailService();
	            Map map = new HashMap();
	            map.put("member", member);
	            map.put("memberId", Encoder.encode(member.getMemberId()));
	            map.put("serverName", serverName);
	            log.debug("mail : " + member.getMbEmail());
	            log.debug("system mail : " + systemAdd);
	            mailService.send("PasswordRemindMb.txt", map, iaw, member.getMbEmail(), "パスワード変更");
	        } catch (Exception e) {
	            log.error("confirmMail : Exception ", e);
	            return;
	        }
	    }
	}
    
    /**
   	 * カレンダーリストを取得する
   	 * @param blogId ブログID
   	 * @param publicFlag 公開フラグ
   	 * @param prisaviaCal カレンダー
   	 */
       public List getPrisaviaCalendarList(int blogId, boolean publicFlag, PrisaviaCalendar prisaviaCal){
       	List list = null;
       	try{
    		// The calendar argument and the public flag go to the DAO unchanged.
    		list = commonDao.getPrisaviaCalendarList(blogId, publicFlag, prisaviaCal);
       	}catch(Exception e){
    	    log.error("getPrisaviaCalendarList Exception: ",e);
    	    throw new EJBException(e);
       	}
       	return list;
       }
       
    	/**
       * 日付過去エントリリストを取得する
       * 
       * @param blogId ブログID
       * @param publicFlag 公開フラグ
       * @return 日付過去エントリリスト
       */
    	public List getPastEntryList(int blogId, boolean publicFlag) {
    		List list = null;
    		try{
    		// The public flag goes to the DAO unchanged.
    		list = commonDao.getPastEntryList(blogId, publicFlag);
    		}catch(Exception e){
    		log.error("getPastEntryList Exception: ",e);
    		throw new EJBException(e);
    		}
    		return list;
       }

    /**
     * 今までアクセスしてきた数を＋１する
     * 
     * @param blogId ブログID
     */
    public void updateAccessNum(int blogId) {
    	try {
    		// Raises the blog's access counter by one in the DAO.
    		blogDao.updateAccessNum(blogId);
    	} catch (Exception e) {
    		log.error("updateAccessNum Exception: ", e);
    		throw new EJBException(e);
    	}
    }

	/**
     * トラックバックの送信を行う
     * 
     * @param entryId 送信元エントリID
	 * @param tbUrl 送信先URL
     * @return 送信結果
     */
    public int sendTrackback(int entryId, String tbUrl) {
    	int result = 1;
    	// トラックバック送信はUtilに委譲する
	    try {
	    	// Sending is delegated to the Util bean obtained from EJBUtil; its result replaces the
	    	// initial value 1.
	    	Util util = EJBUtil.getUtil();
	    	result = util.sendTrackback(entryId, tbUrl);
	    } catch (Exception e) {
	    	log.error("sendTrackback Exception: ", e);
	    	throw new EJBException(e);
	    }
        return result;
    }
    
    /**
    * サービステーブルを取得する。
    * 
    * @return：サービステーブル
    */
    public Service getService() {
    	Service service = null;
    	try{
 		   // Upload methods read the image size limit from this row, and addBlogReader reads the
 		   // reader-deletion span.
 		   service = commonDao.getService();
    	}catch(Exception e){
    		log.error("getService() Exception: ",e);
 		   throw new EJBException(e);
    	}
    	return service;
    }

    /**
     * テンプレート情報リストを取得する
     * 
     * @return テンプレートリスト情報
     */
    public List getTemplateList() {
    	List list = null;
    	try{
    		// Returns the DAO's template list unchanged.
    		list = blogDao.getTemplateList();
    	}catch(Exception e){
    		log.error("getTemplateList Exception: ",e);
    		throw new EJBException(e);
    	}
       return list;
    }
    
    /**
     * テンプレート情報を取得する
     * 
     * @param templateId テンプレートID
     * @return テンプレート
     */
    public Template getTemplate(int templateId) {
        Template template = null;
        try{
        	// Single template lookup by id.
        	template = blogDao.getTemplate(templateId);
        }catch(Exception e){
        	log.error("getTemplate Exception: ",e);
        	throw new EJBException(e);
        }
       return template;
    }
    
    public boolean checkMemberEmail(String email) {
    	boolean flg = false;
    	List list = null;

    	try{
    		// getMember(String) on the DAO returns a list; any match means the address is already
    		// in use.
    		list = memberDao.getMember(email);
    		if(list.size() > 0){
    			flg = true;
    		}
    	   
    	}catch(Exception e){
    		log.error("checkMemberEmail Exception: ",e);
    		throw new EJBException(e);
    	}
    return flg;
    }

    public void updateRole(Map blogmemberId, Map blogRead, Map entryWrite, Map commentWrite) {
        try {
            // Keys "1" to size−1 are member rows and key "0" is the guest row. Values are encoded
            // blog-member ids and right strings. The guest comment right is capped afterwards by
            // the weakest member setting.
            int guestCommentWriteMax = 3; // ゲストのコメント書き込み最大：3=ON 2=承認制 1=拒否
            BlogMember blogMember = null;
            
            // size counts the guest key too, which is why the loop starts at 1.
            int size = blogmemberId.size();

            // ブログメンバー権限を変更する（キー"0"はブログゲスト）
            for (int i = 1; i < size; i++) {
                String key = String.valueOf(i); 
                // The private overload looks up the row by its own blog-member id, not by member
                // and blog.
                blogMember = getBlogMember(Encoder.decode((String) blogmemberId.get(key)));
                
                blogMember.setBlogRead(Boolean.valueOf((String) blogRead.get(key)));
                
                // The same mapping as addBlogMember: "admit" turns write off and admit on.
                String entryWriteStr = (String) entryWrite.get(key);
                blogMember.setEntryWrite(Boolean.valueOf(entryWriteStr));
                if ("admit".equals(entryWriteStr)) {
                    blogMember.setEntryWriteAdmit(Boolean.TRUE);
                } else {
                    blogMember.setEntryWriteAdmit(Boolean.FALSE);
                }
                
                String commentWriteStr = (String) commentWrite.get(key);
                blogMember.setCommentWrite(Boolean.valueOf(commentWriteStr));
                if ("admit".equals(commentWriteStr)) {
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else {
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }

                // The member row is saved first. Then guestCommentWriteMax drops to 2 on the first
                // "admit" and to 1 on any "false", and never rises. For example, "true", "admit",
                // "true" gives 2; adding one "false" gives 1.
                blogDao.updateBlogMember(blogMember);

                // ゲストのコメント書き込み最大を計算する
                // 一人でも弱いやつがいたら、ブログ来訪者はそっちに合わせる
                if (guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
                    // Guest：承認制
                    guestCommentWriteMax = 2;
                } else if (guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
                    // Guest：拒否
                    guestCommentWriteMax = 1;
                }
            }
            
            // ブログゲストの権限を変更する
            blogMember = getBlogMember(Encoder.decode((String) blogmemberId.get("0")));
            // The guest may read or not; guests never get entry rights when reading is allowed.
            blogMember.setBlogRead(Boolean.valueOf((String) blogRead.get("0")));
            // Comment rights follow the form only for a guest who may read; otherwise both comment
            // flags are off.
            if (blogMember.getBlogRead()) {
                // ブログゲストはエントリを投稿できない
                blogMember.setEntryWrite(Boolean.FALSE);
                
                String commentWriteStr = (String) commentWrite.get("0");
                blogMember.setCommentWrite(Boolean.valueOf(commentWriteStr));
                if ("admit".equals(commentWriteStr)) {
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else {
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }

            } else {
                // 閲覧不可の場合はコメントも書けない
                blogMember.setCommentWrite(Boolean.FALSE);
                blogMember.setCommentWriteAdmit(Boolean.FALSE);
            }

            // ブログゲストのコメント投稿権限を補正する
            if (blogMember.getCommentWrite()) {
                // A guest with full write drops to admit-only at max 2 and to none at max 1; max 3
                // leaves it.
                if (guestCommentWriteMax == 2) {
                    // 承認制
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else if (guestCommentWriteMax == 1) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            } else {
                // An admit-only guest drops to none only at max 1.
                if (blogMember.getCommentWriteAdmit()) {
                    if (guestCommentWriteMax == 1) {
                        // 拒否
                        blogMember.setCommentWrite(Boolean.FALSE);
                        blogMember.setCommentWriteAdmit(Boolean.FALSE);
                    }
                }
            }

            blogDao.updateBlogMember(blogMember);

        } catch (Exception e) {
        	throw new EJBException(e);
        }
    }

       public List getMemberListBySearch(int blogId, int type, String word, int offset, int limit) {
       	List list = null;
       	try{
    		   // Type 1 searches by account and type 2 by nickname; any other value lists all
    		   // members for the blog and ignores word.
    		   switch(type) {
    		   	case 1 :
    		   		list = memberDao.getMemberListByAccount(blogId, word, offset, limit);
    		   		break;
    		   	case 2 :
    		   		list = memberDao.getMemberListByNicname(blogId, word, offset, limit);
    		   		break;
                default :
                    list = memberDao.getMemberList(blogId, offset, limit);
                    break;
    		   }
       	}catch(Exception e){
    		   log.error("getMemberListBySearch Exception: ",e);
    		   throw new EJBException(e);
       	}
       	return list;
       }

    public List getMemberGroupListBySearch(int blogId, String word, int offset, int limit) {
        List list = null;
        try{
            list = blogListDao.getMemberGroupListBySearch(blogId, word, offset, limit);
        }catch(Exception e){
            log.error("getMemberGroupListBySearch Exception: ",e);
            throw new EJBException(e);
        }
        return list;
    }

    public List getMemberListByBlogId(int blogId) {
        List list = null;
        try{
            list = memberDao.getMemberListByBlogId(blogId);
        }catch(Exception e){
            log.error("getMemberListByBlogId Exception:", e);
            throw new EJBException(e);
        }
        return list;
    }


    public List getEntryListBySearch(int memberId, String word) {
        List entries = new ArrayList();
        
        // A null or blank query returns an empty list without opening the index.
        if (StringUtils.isBlank(word)) {
        	return entries;
        }

        org.apache.lucene.search.IndexSearcher searcher = null;
        try {
        Properties props = prisavia.util.PropertyManager.getProperties();
        String indexDir = props.getProperty("ib.index-path");
        
        // The searcher opens the index directory named by ib.index-path on each call and is closed
        // in finally.
        searcher = new org.apache.lucene.search.IndexSearcher(indexDir);
        
        // Full-width spaces become ASCII spaces so that the parser splits terms the same way.
        word = word.replaceAll("　", " ");
        String[] fields = new String[]{"entryTitle", "entryBody", "comments"};
        Analyzer analyzer = new CJKAnalyzer();

        Query query = null;
        try {
            // The query runs over title, body and comments with CJKAnalyzer, which splits CJK text
            // into character pairs.
            query = org.apache.lucene.queryParser.MultiFieldQueryParser.parse(word, fields, analyzer);
        } catch (ParseException e) {
            log.error("failed to parse query terms: " + word);
            // On a parse error, Lucene special characters are escaped and the parse is tried once
            // more; a second failure returns an empty list.
            word = org.apache.lucene.queryParser.QueryParser.escape(word);
            try {
            	query = org.apache.lucene.queryParser.MultiFieldQueryParser.parse(word, fields, analyzer);
            } catch (ParseException pe) {
                log.error("failed to parse query terms: " + word);
                return entries;
            }
        }

        // Sorted by dispDate with reverse=true, newest first.
        Sort sort = new Sort("dispDate", true);
        
        log.debug("query: " + query);
        
        Hits hits = searcher.search(query, sort);
        
        // The blog ids this member may view are loaded once and checked for every hit.
        List viewableBlogIds = blogListDao.getViewableBlogIds(memberId);
        
        int length = hits.length();
        for (int i = 0; i < length; i++) {
        	Document doc = hits.doc(i);
        	// A hit is kept only if its blog is viewable and it is either public ("true") or
        	// written by this member. The Entry is rebuilt from stored index fields, without a
        	// database read.
        	Integer blogId = Integer.valueOf(doc.get("blogId"));
        	Integer entryMemberId = Integer.valueOf(doc.get("memberId"));
        	String publicFlag = doc.get("publicFlag");

        	//アクセス権のないブログや他人の非公開の投稿は除外
        	if (viewableBlogIds.contains(blogId)
        			&& (publicFlag.equals("true") || entryMemberId.equals(new Integer(memberId)))) {
        		Entry entry = new Entry();
            	entry.setBlogId(blogId);
            	entry.setBlogTitle(doc.get("blogTitle"));
            	entry.setEntryId(Integer.valueOf(doc.get("entryId")));
            	entry.setEntryTitle(doc.get("entryTitle"));
            	entry.setEntryBody(doc.get("entryBody"));
            	// dispDate is stored in DateField's string form and turned back into a Date here.
            	entry.setDispDate(org.apache.lucene.document.DateField.stringToDate(doc.get("dispDate")));
            	entry.setMemberId(entryMemberId);
            	entry.setGroupName(doc.get("groupName"));
            	entry.setNicName(doc.get("nicName"));
            	entry.setMemberStatusId(new Integer(doc.get("memberStatusId")));
            	entry.setPublicFlag(Boolean.valueOf(publicFlag));
            	entry.setComments(doc.get("comments"));
            	
            	entries.add(entry);
        	}
        }
        
        } catch (IOException e) {
            // An index that cannot be opened gives an empty list; other failures become
            // EJBException. The searcher still closes in finally in both cases.
            log.error("failed to open search index: ", e);
        	return entries;
        } catch(Exception e){
		   log.error("getEntryListBySearch Exception: ",e);
		   throw new EJBException(e);
        } finally {
            if (searcher != null) {
                try {
                    searcher.close();
                } catch (IOException e) {
                    log.error("closing searcher failed: ", e);
                }
            }
        }
        
        return entries;
    }

    public List getEntryListBySearchInBlog(int memberId, int blogId, String word) {
        List entries = new ArrayList();
        
        if (StringUtils.isBlank(word)) {
            return entries;
        }
        
        org.apache.lucene.search.IndexSearcher searcher = null;
    	try {
            Properties props = prisavia.util.PropertyManager.getProperties();
            String indexDir = props.getProperty("ib.index-path");
    
            searcher = new org.apache.lucene.search.IndexSearcher(indexDir);
    
        	// A term query on blogId limits the hits to this blog.
        	Term term = new Term("blogId", String.valueOf(blogId));
        	Query query1 = new TermQuery(term);        	
            
    		word = word.replaceAll("　", " ");
            String[] fields = new String[]{"entryTitle", "entryBody", "comments"};
            Analyzer analyzer = new CJKAnalyzer();
            Query query2 = null;
            try {
                query2 = org.apache.lucene.queryParser.MultiFieldQueryParser.parse(word, fields, analyzer);
            } catch (ParseException e) {
                log.error("failed to parse query terms: " + word);
                word = org.apache.lucene.queryParser.QueryParser.escape(word);
                try {
                	query2 = org.apache.lucene.queryParser.MultiFieldQueryParser.parse(word, fields, analyzer);
                } catch (ParseException pe) {
                    log.error("failed to parse query terms: " + word);
                    return entries;
                }
            }
            
            BooleanQuery query = new BooleanQuery();
            // In this Lucene API, add(query, true, false) marks a clause as required and not
            // prohibited, so both the blog term and the text query must match.
            query.add(query1, true, false);
            query.add(query2, true, false);
            
			log.debug("query: " + query);
			
			Sort sort = new Sort("dispDate", true);
        	Hits hits = searcher.search(query, sort);
        	
            int length = hits.length();
            for (int i = 0; i < length; i++) {
            	Document doc = hits.doc(i);
            	// Unlike getEntryListBySearch, hits are not checked against viewable blog ids;
            	// only the public or own-entry rule applies.
            	Integer entryMemberId = Integer.valueOf(doc.get("memberId"));
            	String publicFlag = doc.get("publicFlag");

            	//他人の非公開の投稿は除外
            	if (publicFlag.equals("true") || entryMemberId.equals(new Integer(memberId))) {
            		Entry entry = new Entry();
                	entry.setBlogId(new Integer(blogId));
                	entry.setBlogTitle(doc.get("blogTitle"));
                	entry.setEntryId(Integer.valueOf(doc.get("entryId")));
                	entry.setEntryTitle(doc.get("entryTitle"));
                	entry.setEntryBody(doc.get("entryBody"));
                	entry.setDispDate(org.apache.lucene.document.DateField.stringToDate(doc.get("dispDate")));
                	entry.setMemberId(entryMemberId);
                	entry.setGroupName(doc.get("groupName"));
                	entry.setNicName(doc.get("nicName"));
                	entry.setMemberStatusId(Integer.valueOf(doc.get("memberStatusId")));
                	entry.setPublicFlag(Boolean.valueOf(publicFlag));
                	entry.setComments(doc.get("comments"));
                	
                	entries.add(entry);
            	}
            }
        } catch (IOException e) {
            log.error("failed to open search index: ", e);
        	return entries;
       	} catch(Exception e){
		   log.error("getEntryListBySearchInBlog Exception: ",e);
		   throw new EJBException(e);
      	} finally {
            if (searcher != null) {
                try {
                    searcher.close();
                } catch (IOException e) {
                    log.error("closing searcher failed: ", e);
                }
            }
        }
        
        return entries;
    }


    public void checkLicense(License license, LicenseCriteria licenseCriteria) throws LicenseExpiredException, LicenseUserLimitExceededException {
        try {
            // Delegates to the Util bean. The two license exceptions pass through to the caller;
            // RemoteException becomes EJBException.
            Util util = EJBUtil.getUtil();
            util.checkLicense(license, licenseCriteria);
        } catch (RemoteException e) {
            log.error("checkLicense Exception: ", e);
            throw new EJBException(e);
        }
    }
    
    
   /**
    * 指定した配信先ユーザを取得する。
    * 
    * @param blogmemberId ブログメンバID
    * @return BlogMember 配信先ユーザ
    */
    private BlogMember getBlogMember(int blogmemberId) {
    	BlogMember blogMember = null;
    	try{
            // Lookup by the blog-member row id, used by updateRole with decoded ids from the form.
            blogMember = blogDao.getBlogMember(blogmemberId);
    	}catch(Exception e){
    	    log.error("getBlogMember Exception: ",e);
    	    throw new EJBException(e);
    	}
    	return blogMember;
    }
    
    
   /**
    * 与えられた検索語に対してエントリを検索する
    * @param blogId ブログID
    * @param word 検索ワード
    * @return エントリリスト
    */
    public List getEntryListBySearchForPCUser(int blogId, String word, int offset, int limit) {
    	List list = null;
    	try{
    		// Searches entries through the database DAO, not the Lucene index, with paging.
    		list = blogListDao.getEntryListBySearchForBackend(blogId, word, offset, limit);
    	}catch(Exception e){
    		log.error("PCUserBean.getEntryListBySearchForPCUser : Exception ", e);
    		throw new EJBException(e);
    	}
    	return list;
       	
    }
    
   /**
    * 与えられた検索語に対してエントリ数を検索する
    * @param blogId ブログID
    * @param word 検索ワード
    * @return エントリ数
    */
    public int getEntryCountBySearchForPCUser(int blogId, String word) {
    	int entryNum = 0;
    	try{
    		// Count that pairs with getEntryListBySearchForPCUser; failures are rethrown without
    		// logging.
    		entryNum = blogListDao.getEntryCountBySearchForBackend(blogId, word);
    	}catch(Exception e){
    	    throw new EJBException(e);
    	}
    	return entryNum;
    }

   /**
    * タグリストを取得する。
    * @param blogId ブログID
    * @return タグリスト
    */
    public List getTagListForPCUser(int blogId) {
    	List list = null;
    	try{
    		// Returns the blog's tags as the backend DAO gives them.
    		list = blogListDao.getTagListForBackend(blogId);
    	}catch(Exception e){
    		log.error("PCUserBean.getTagListForPCUser : Exception ", e);
    		throw new EJBException(e);
    	}
    	return list;
    }

   /**
    * タグ登録処理を行う
    * @param blogId ブログID
    * @param tagName タグ名
    * @throws TagExistsException すでにタグが登録されている場合
    */
    public void registTag(int blogId, String tagName) throws TagExistsException {
        try {
            // The duplicate check compares names with equals against every tag the DAO returns, so
            // it is case-sensitive.
            List tagList = blogListDao.getTagListForBackend(blogId);
            Iterator iter = tagList.iterator();
            while (iter.hasNext()) {
                Tag tag = (Tag)iter.next();
	            if (tag.getTagName().equals(tagName)) {
	            	throw new TagExistsException();            	
	            }
            }
            
        	// New tags start in status 1 and belong to the given blog.
        	Tag tag = new Tag();
        	tag.setTagName(tagName);
        	tag.setTagStatusId(new Integer(1));
        	tag.setBlogId(new Integer(blogId));
        	log.debug("registTag blog_id : " + String.valueOf(blogId));
        	blogDao.addTag(tag);
        } catch (Exception e) {
            // The duplicate exception is caught by the generic handler, so it is rethrown here
            // unwrapped.
            if( e instanceof TagExistsException){
                throw (TagExistsException)e;
            }
            log.error("BackendBean.registTag : Exception ", e);
            throw new EJBException(e);
        }
    }
    
   /**
    * タグ更新処理を行う
    * @param blogId
    * @param tagIdMap
    * @param tagNameMap
    */
    public void updateTag(int blogId, Map tagIdMap, Map tagNameMap) {
    	log.debug("in updateTag");
    	try{
    		// The id and name maps go to the DAO together; this bean does not pair them up.
    		blogDao.updateTag(blogId, tagIdMap, tagNameMap);
    	}catch(Exception e){
    		throw new EJBException(e);
    	}
    }

   /**
    * タグ削除処理を行う
    * @param blogId ブログID
    * @param tagId タグID
    */
    public void deleteTag(int blogId, int[] tagId) {
        Tag tag = null;
        for (int i=0; i<tagId.length; i++) {
        	try{
        		// Deletion is logical: status 2. Ids that return no tag are skipped, and the first
        		// failure stops the remaining ids.
        		tag = blogListDao.getTag(blogId, tagId[i]);
        		if (tag != null) {
        			tag.setTagStatusId(new Integer(2));
        			blogDao.updateTag(tag);
        		}
        	}catch(Exception e){
        		log.error("BackendBean.deleteTag : Exception ", e);
        		throw new EJBException(e);
        	}
        }
    }

   /**
    * エントリからタグIDを取得する
    * @param blogId ブログID
    * @param entryId エントリID
    * @return String エントリに設定しているタグのタグID配列
    */
    public String[] getTagIdArrayForPCUser(int blogId, int entryId) {
    	try{
            // Returns the ids of the tags set on the entry, as the DAO returns them.
            String[] tagId = blogListDao.getTagIdArrayForBackend(blogId, entryId);
    		return tagId;
    	}catch(Exception e){
    		log.error("PCUserBean.getTagIdArrayForPCUser : Exception ", e);
	    	throw new EJBException(e);
    	}
    }

   /**
    * エントリタグ更新処理を行う
    * @param entryId エントリID
    * @param tagId タグID（暗号化済み）
    */
    public void updateEntrytag(int entryId, String[] tagId) {
        log.debug("in updateEntrytag");
        Entrytag entrytag = null;
        boolean isNewEntrytag = true;
        int tagIdNum = 0;
        try{
        	// Loads the entry's tag links that are in the invalid status; listed tags are revived
        	// from these or appended.
        	List entrytagList = blogListDao.getEntrytagListInStatusInvalidForBackend(entryId);
            for (int i=0; i<tagId.length; i++) {
                // Empty strings in the array are ignored.
                if (!tagId[i].equals("")) {
                    isNewEntrytag = true;
	                tagIdNum = Encoder.decode(tagId[i]);
	                Iterator it = entrytagList.iterator();
	                while (it.hasNext()) {
	                    entrytag = (Entrytag)it.next();
	                	// A matching link is reactivated to status 1. A tag id repeated in the
	                	// array finds the link appended on its first pass, so no second link is
	                	// added.
	                	if (entrytag.getTagId().intValue() == tagIdNum){
	                	    entrytag.setEntrytagStatusId(new Integer(1));
	                	    isNewEntrytag = false;
                            log.debug("update tagId : " + tagIdNum);
	                	}
	                }
                    // A tag with no existing link gets a new status-1 link appended to the same
                    // list.
                    if (isNewEntrytag) {
                        log.debug("insert tagId : " + tagIdNum);
			    		entrytag = new Entrytag();
		        	    entrytag.setTagId(new Integer(tagIdNum));
		        	    entrytag.setEntryId(new Integer(entryId));
			            entrytag.setEntrytagStatusId(new Integer(1));
		        	    entrytagList.add(entrytag);
                    }
                }
            }
	        // The whole list, revived links, new links and untouched invalid ones, is handed to
	        // the DAO in one call.
	        blogDao.updateEntrytagList(entrytagList);
        }catch(Exception e){
        	throw new EJBException(e);
        }
    }

   /**
    * タグIDからエントリ数を取得する。
    * 
    * @param blogId ブログID
    * @param memberId メンバID
    * @param tagId タグID
    * @return エントリ数
    */
    public int getEntryCountByTagId(int blogId, int memberId, int tagId){
   	int entryNum = 0;
   	try{
   		// Counts an entry set chosen by blog, member and tag; failures are rethrown without
   		// logging.
   		entryNum = blogListDao.getEntryCountByTagId(blogId, memberId, tagId);
   	}catch(Exception e){
   	    throw new EJBException(e);
   	}
   	return entryNum;
    }
    
   /**
    * タグIDからエントリリストを取得する。
    * 
    * @param blogId ブログID
    * @param memberId メンバID
    * @param tagId タグID
    * @param offset
    * @param limit
    * @return エントリリスト
    */
    public List getEntryListByTagId(int blogId, int memberId, int tagId, int offset, int limit){
   	List list = null;
   	try{
   		// Paged list for the same criteria as getEntryCountByTagId.
   		list = blogListDao.getEntryListByTagId(blogId, memberId, tagId, offset, limit);
   	}catch(Exception e){
   		log.error("PCUserBean.getEntryListByTagId : Exception ", e);
	    throw new EJBException(e);   		
   	} 
   	return list;
    }

   /**
    * タグIDから公開対象のエントリ数を取得する。
    * 
    * @param blogId ブログID
    * @param tagId タグID
    * @return エントリ数
    */
    public int getPublicEntryCountByTagId(int blogId, int tagId){
   	int entryNum = 0;
   	try{
   		// Count of the entries under a tag that the DAO treats as public.
   		entryNum = blogListDao.getPublicEntryCountByTagId(blogId, tagId);
   	}catch(Exception e){
   	    throw new EJBException(e);
   	}
   	return entryNum;
    }

   /**
    * タグIDから公開対象のエントリリストを取得する。
    * 
    * @param blogId ブログID
    * @param tagId タグID
    * @param offset
    * @param limit
    * @return エントリリスト
    */
   public List getPublicEntryListByTagId(int blogId, int tagId, int offset, int limit){
      	List list = null;
      	try{
      		// Paged list that matches getPublicEntryCountByTagId.
      		list = blogListDao.getPublicEntryListByTagId(blogId, tagId, offset, limit);
      	}catch(Exception e){
            log.error("PCUserBean.getPublicEntryListByTagId : Exception ", e);
	       	throw new EJBException(e);   		
      	} 
       	return list;
    }

    /**
     * エントリに設定されているタグを取得する
     * @param entryId エントリID
     * @return エントリに設定されているタグ情報
     */
    public List getEntrytagList(int entryId) {
    	try{
            // The tags attached to one entry.
            List tagList = blogListDao.getEntrytagList(entryId);
            return tagList;
        }catch(Exception e){
        	log.error("PCUserBean.getEntrytagList : Exception ", e);
        	throw new EJBException(e);
        }
    }

    /**
     * ブログ内全てのタグ数を取得する
     * @return タグ数
     */
    public int getTagCount(int blogId) {
    	try{
    		// Number of tags in the blog, from the list DAO.
    		int count = blogListDao.getTagCount(blogId);
    		return count;
    	}catch(Exception e){
    		log.error("PCUserBean.getTagCount : Exception ", e);
    		throw new EJBException(e);
    	}
       
    }

    /**
     * タグ情報を取得する。
     * @param blogId ブログID
     * @param tagId タグID
     * @return ブログIDとタグIDから取得できたタグ情報
     */
    public Tag getTag(int blogId, int tagId) {
        Tag tag = null;
        
    	try{
    		// Null when the tag does not belong to the blog or does not exist; deleteTag relies on
    		// this to skip ids.
    		tag = blogListDao.getTag(blogId, tagId);
    		return tag;
    	}catch(Exception e){
    		log.error("PCUserBean.getTag : Exception ", e);
    		throw new EJBException(e);
    	}
    }
    
   /**
    * いままで閲読してきたブログを追加する
    * @param blog_id
    * @param entry_id
    * @param blogMember_id
    * @param entry_flag
    * @param blogreader_accept_flag
    */
    public void addBlogReader(int blog_id, int entry_id,int blogMember_id , boolean entry_flag, boolean blogreader_accept_flag) {
    	try{
    		// The service's reader-deletion span is passed to the DAO with the read record.
    		Service s = getService();	
    		blogDao.addBlogReader(blog_id,entry_id,blogMember_id , s.getDeleteBlogReaderSpan(),entry_flag,blogreader_accept_flag);
    	}catch(Exception e){
    		log.error("addBlogReader Exception: ",e);
    		throw new EJBException(e);
    	}
    }
    
    /**
     * エントリのアクセス数を更新する
     * @param entry_id
     */
     public void updateEntryAccessNum(int entry_id) {
     	try{ 	
     		getService();	
     		// Raises the entry's access counter in the DAO.
     		blogDao.updateEntryAccessNum(entry_id);
     	}catch(Exception e){
     		log.error("updateEntryAccessNum Exception: ",e);
     		throw new EJBException(e);
     	}
     }
      
      
    /**
     *　指定したブログのアクセス数が多いエントリを取得する。 
     * @param blog_id
     * @param offset
     * @param limit
     * @return　人気エントリリスト
     */
     public List getPopularEntryList(int blog_id, int offset, int limit) {
    	 List popularEntryList = null;
    	 
    	 try {
    		 // Paged list of the blog's most accessed entries.
    		 popularEntryList = blogDao.getPopularEntryList(blog_id, offset, limit);
    		 
    		 return popularEntryList;

    	 } catch(Exception e){
    		 log.error("PCUserBean.getPopularEntryList : Exception ", e);
    		 throw new EJBException(e);
    	 }

     }

    /**
     * ランキングのページ数を取得する
     * @param target 集計期間
     * @return ページ数
     */
     public int getRankingPageCount(String target){
     	try{
			int count;
			// "week" uses the weekly DAO method; any other target string is passed through as the
			// period.
			if(target.equals("week")){
			 	count = blogDao.getRankingPageCountByWeek();
			}
			else{
				count = blogDao.getRankingPageCount(target);
			}
			return count;
     	}catch(Exception e){
    		 log.error("PCUserBean.getRankingPageCount : Exception ", e);
    		 throw new EJBException(e);
 		}
     }
     
     
     /**
      * ランキングの対象期間を取得する。
      * 
      * @param target 日付単位
      * @param page_offset 何ページ目か
      * @return 期間中の最終日
      */
     public Date getRankingTarget(String target, int page_offset){
     	 Date targetDate = null;
     	 try{
     		 // Same "week" switch as getRankingPageCount; page_offset selects how many periods
     		 // back.
     		 if(target.equals("week")){
     		 	targetDate = blogDao.getRankingTargetByWeek(page_offset);	
     		 }else{
     			targetDate = blogDao.getRankingTarget(target, page_offset); 
     		 }
     	}catch(Exception e){
			 log.error("PCUserBean.getRankingTarget : Exception ", e);
			 throw new EJBException(e);
		}
		return targetDate;
     }
 
     /**
      * 週間ランキングの最終日を取得する。
      * 
      * @param page_offset 何ページ目か
      * @return 最終日
      */
     public Date getRankingTargetMaxByWeek(int page_offset){
     	 Date targetDate = null;
     	 try{
     	  // Weekly-only variant with no target switch.
     	  targetDate = blogDao.getRankingTargetMaxByWeek(page_offset);
     	}catch(Exception e){
			 log.error("PCUserBean.getRankingTargetMaxByWeek : Exception ", e);
			 throw new EJBException(e);
		}
		return targetDate;
     }
     
     /**
      * 与えられた期間に基づき指定した件数のエントリを取得
      * @param member_id
      * @param target
      * @param page_offset
      * @param offset
      * @param limit
      * @return エントリリスト
      */
     public List getVeryHotEntryList(int member_id, String target, int page_offset, int offset, int limit){
     	 List entryList = null;
     	 try{
     		 // Same "week" switch; offset and limit page within the chosen period.
     		 if(target.equals("week")){
     		 	entryList = blogDao.getVeryHotEntryListByWeek(member_id, page_offset, offset, limit);
     		 }else{
     		 	entryList = blogDao.getVeryHotEntryList(member_id, target, page_offset, offset, limit);		
     		 }
       	}catch(Exception e){
			 log.error("PCUserBean.getVeryHotEntryList : Exception ", e);
			 throw new EJBException(e);
		}
		return entryList;
     }
     
     /**
      * 新着人気エントリ情報を取得する
      * @param member_id メンバID
      * @param target 集計期間
      * @param page_offset ページオフセット
      * @param offset コンテンツオフセット
      * @param limit コンテンツ数リミット
      * @return 人気エントリリスト
      */
     public List getNewPopularEntryList(int member_id, String target, int page_offset, int offset, int limit){
     	List newPopularEntryList = null;
     	try{
     		// The same "week" dispatch as the other ranking lists.
     		if(target.equals("week")){
     			newPopularEntryList = blogDao.getNewPopularEntryListByWeek(member_id, page_offset, offset, limit);
     		}else{
     			newPopularEntryList = blogDao.getNewPopularEntryList(member_id, target, page_offset, offset, limit);   			
     		}
     	return newPopularEntryList;
     	}catch(Exception e){
     		log.error("PCUserBean.getNewPopularEntryList : Exception ", e);
     		throw new EJBException(e);
     	}
         
         
     }
     
     /**
	  * 対象期間中にコメントを多くもらったエントリを取得する。
	  * 
	  * @param member_id 対象メンバID
	  * @param target 集計期間
	  * @param page_offset ページ進み度合
	  * @param offset コンテンツオフセット
	  * @param limit コンテンツリミット数
	  * @return エントリリスト
	  */
     public List getHotCommentEntryList(int member_id, String target, int page_offset, int offset, int limit){
     	List list = null;
     	try{
     		// Same switch, for entries ranked by comments received.
     		if(target.equals("week")){
     			list = blogDao.getHotCommentEntryListByWeek(member_id, page_offset, offset, limit);
     		}else{
     			list = blogDao.getHotCommentEntryList(member_id, target, page_offset,  offset, limit);     			
     		}
     		return list;
		 }catch(Exception e){
			 log.error("PCUserBean.getHotCommentEntryList : Exception ", e);
			 throw new EJBException(e);
		 }
     	
     }
     
     
		/**
		 * 与えられた期間に対し、評価の高いエントリを取得する
		 * @param member_id 自分のメンバIDを渡す
		 * @param target 集計期間
		 * @param page_offset ページオフセット
		 * @param offset スタートするコンテンツ番号=１ページ目は０
		 * @param limit　コンテントのリミット数
		 * @return　取得結果エントリリスト
		 */
		public List getHotRatingEntryList(int member_id, String target, int page_offset, int offset, int limit){
			List entryList = null;
			try{
				// Same switch, for entries ranked by ratings.
				if(target.equals("week")){
				entryList = blogDao.getHotRatingEntryListByWeek(member_id, page_offset, offset, limit);
				}else{
				entryList = blogDao.getHotRatingEntryList(member_id, target, page_offset, offset, limit);
				}
				return entryList;
			}catch(Exception e){
				log.error("PCUserBean.getHotRatingEntryList : Exception ", e);
				throw new EJBException(e);   		
			}
			
		}

    /**
     * 最新ブログ来訪者情報を取得する(自分のブログ用)
     * @param blog_id ブログID
     * @param member_id メンバID
     * @return 最新ブログ来訪者リスト
     */
    public List getNewBlogReaderList(int blog_id, int member_id, int offset, int limit) {
       	List newBlogReaderList = null;
    	
       	try {
            // Paged reader list for the blog, passed through with the member id.
            newBlogReaderList = blogDao.getNewBlogReaderList(blog_id, member_id, offset, limit);
                
            return newBlogReaderList;

    	} catch(Exception e) {
    		log.error("PCUserBean.getNewBlogReaderList : Exception ", e);
    	    throw new EJBException(e);   		
    	} 
    }
    

    /**
     * 最新エントリアクセス情報を取得する(自分のブログ用)
     * @param entry_id エントリID
     * @param member_id メンバID
     * @return 最新エントリ来訪者リスト
     */
    public List getNewEntryReaderList(int entry_id ,int member_id, int offset, int limit) {
       	List newBlogReaderList = null;
    	
       	try {
            // Per-entry counterpart of getNewBlogReaderList.
            newBlogReaderList = blogDao.getNewEntryReaderList(entry_id, member_id, offset, limit);
            return newBlogReaderList;

    	} catch(Exception e) {
    		log.error("PCUserBean.getNewEntryReaderList : Exception ", e);
    	    throw new EJBException(e);   		
    	} 
    }
    
    /**
     * 自分の投稿数を取得する
     * @param memberId
     * @return 投稿数
     */
    public int getMyCommentCount(int memberId) {
    	try{
    		// Counts the comments the member has posted.
    		int myCommentCount = blogDao.getMyCommentCount(memberId);
    		return myCommentCount;
    	}catch(Exception e){
    		log.error("PCUserBean.getMyCommentCount : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    /**
     * 自分の投稿を取得する
     * 
     * @param memberId
     * @param offset
     * @param limit
     * @return 投稿リスト
     */
    public List getMyCommentList(int memberId, int offset, int limit) {
    	try{
    		// Paged list of the member's own comments.
    		List myCommentList = blogDao.getMyCommentList(memberId, offset, limit);
    		return myCommentList;
    	}catch(Exception e){
    		log.error("PCUserBean.getMyCommentList : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    
    
   /**
    * エントリのコメント数を取得する
    * 
    * @param entry_id エントリID
    * @return コメント数
    */

   public int getEntryCommentNum(int entry_id) {
	int commentNum = 0;
	
	try{
		// Uses a new BlogListDao instead of the bean's field.
		BlogListDao dao = new BlogListDao(); 	    			
		commentNum = dao.getEntryCommentNum(entry_id);

	}catch(Exception e){
    		log.error("PCUserBean.getEntryCommentNum : Exception ", e);
    		throw new EJBException(e);		
	}
        
	return commentNum;
   }
   
   /**
    * コメントリスト取得
    * 
    * @param entry_id エントリID
    * @return コメントリスト
    */
   public List getCommentListOrderByRegistDate(int entry_id , int offset ,int limit) {
   	List commentList = null;

   	try {
		// Failures are logged and printed, and the method returns null rather than throwing.
		commentList = blogDao.getCommentListOrderByRegistDate(entry_id, offset, limit);	   		
   	} catch(Exception e) {
    		log.error("PCUserBean.getCommentListOrderByRegistDate : Exception ", e);
   		e.printStackTrace();
   	}

   	return commentList;
   }
    
   /**
    * コメントリスト取得
    * 
    * @param entry_id エントリID
    * @return コメントリスト
    */
   public List getMyCommentListOrderByRegistDate(int entry_id, int member_id) {
   	List commentList = null;

   	try {
		// Same failure handling: logs and returns null.
		commentList = blogDao.getMyCommentListOrderByRegistDate(entry_id, member_id);	   		
   	} catch(Exception e) {
		log.error("PCUserBean.getMyCommentListOrderByRegistDate : Exception ", e);
   		e.printStackTrace();
   	}

   	return commentList;
   }

    /**
     * プロフィールの投稿数を取得する
     * @param memberId
     * @return 投稿数
     */
    public int getProfileCommentCount(int memberId, int viewerId) {
    	try{
    		// The viewer id lets the DAO decide which of the member's comments to count.
    		int myCommentCount = blogDao.getProfileCommentCount(memberId, viewerId);
    		return myCommentCount;
    	}catch(Exception e){
    		log.error("PCUserBean.getProfileCommentCount : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    /**
     * プロフィールの投稿を取得する
     * 
     * @param memberId
     * @param offset
     * @param limit
     * @return 投稿リスト
     */
    public List getProfileCommentList(int memberId, int viewerId, int offset, int limit) {
    	try{
    		// Paged list for the same member and viewer pair as getProfileCommentCount.
    		List myCommentList = blogDao.getProfileCommentList(memberId, viewerId, offset, limit);
    		return myCommentList;
    	}catch(Exception e){
    		log.error("PCUserBean.getProfileCommentList : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    /**
     * ポータル用の最新投稿を取得する
     * 
     * @param viewerId
     * @param offset
     * @param limit
     * @return 投稿リスト
     */
    public List getNewCommentListForPortal(int viewerId, int offset, int limit) {
    	try{
    		// Paged list of new comments for the viewer's portal.
    		List myCommentList = blogDao.getNewCommentListForPortal(viewerId, offset, limit);
    		return myCommentList;
    	}catch(Exception e){
    		log.error("PCUserBean.getNewCommentListForPortal : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    /**
     * ブログ来訪者のアクセス数を取得する
     * @param blogId
     * @param start_day, end_dayで始まりと終わりを指定
     * @return アクセス数
     */
    public int getAccessCountByDate(int blogId, String start_day, String end_day) {
    	try{
    		// The start and end day strings go to the DAO unchanged.
    		int accessCount = blogDao.getAccessCountByDate(blogId, start_day, end_day);
    		return accessCount;
    	}catch(Exception e){
    		log.error("PCUserBean.getAccessCountByDate : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

    /**
     * エントリ数ランキング取得処理
     * 
     * @param target
     * @param page_offset
     * @param offset
     * @param limit
     * @return メンバのリスト
     */
	public List getEntryRankingMember(String target, int page_offset, int offset, int limit){
		List memberList = null;
		try{
			// "week" uses the weekly method. On failure the error is logged and null is returned.
			if (target.equals("week")) {
				memberList = blogDao.getEntryRankingMemberByWeek(page_offset, offset, limit);
			}else{
				memberList = blogDao.getEntryRankingMember(target, page_offset, offset, limit);   			
			}
		}catch(Exception e){
			log.error("PCUserBean.getEntryRankingMember : Exception ", e);
			e.printStackTrace();
		}
		return memberList;
	}

	public List getCommentRankingMember(String target, int page_offset, int offset, int limit){
		List memberList = null;
		try{
			// Same "week" switch and the same null-on-failure behavior as getEntryRankingMember.
			if (target.equals("week")) {
				memberList = blogDao.getCommentRankingMemberByWeek(page_offset, offset, limit);
			}else{
				memberList = blogDao.getCommentRankingMember(target, page_offset, offset, limit);   			
			}
		}catch(Exception e){
			log.error("PCUserBean.getCommentRankingMember : Exception ", e);
			e.printStackTrace();
		}
		return memberList;
	}
	
	/**
	 * 人気エントリのリストを取得する
	 * 
	 * @param viewerId
	 * @param offset
	 * @param limit
	 * @return エントリリスト
	 */
	public List getMostPopularEntryList(int viewerId, int offset, int limit){
		List entryList = null;
		try{
			// Returns null on failure instead of throwing.
			entryList = blogDao.getMostPopularEntryList(viewerId, offset, limit);   			
		}catch(Exception e){
			log.error("PCUserBean.getMostPopularEntryList : Exception ", e);
			e.printStackTrace();
		}
		return entryList;
	}

    /**
     * コメントを取得する
     * @param commentId
     * @return 該当コメント
     * 
     */
    public Comment getComment(int commentId){
		Comment comment = null;
    	try {
			// Returns null both for a missing comment and for a DAO failure.
			comment = blogDao.getComment(commentId);
		} catch(Exception e) {
			log.error("PCUserBean.getComment : Exception ", e);
			e.printStackTrace();
		}
		return comment;
    }

   /**
    * コメントを削除する。
    * @param commentId コメントID
    */
   public void deleteMyComment(int commentId) {
   	try{
  	    // Deletes a single comment by its plain id, passing the same fixed 2 as deleteComment.
  	    blogDao.deleteComment(commentId,2);
   	}catch(Exception e){
	    log.error("deleteComment Exception: ",e);
	    throw new EJBException(e);
   	}
   }

   /**
    * コメントを編集する。
    * 
    * @param member_id メンバID
    * @param blog_id ブログID
    * @param comment コメント
    */
   public void editMyComment(int member_id, int blog_id, Comment comment) {
   	BlogMember bMember = null;
   	MailManager mm = null;
   	Entry entry = null;
   	Blog blog = null;
   	int commentId = 0;
   	try{
		/* メンバのコメント投稿権限確認*/
	    bMember = blogDao.getBlogMember(member_id,blog_id);
	    
	    // The status is recomputed from the member's current rights on every edit, so an
	    // admit-only member's edited comment returns to status 4.
	    if(bMember.getCommentWrite()){
			comment.setCommentStatusId(new Integer(1));
		}else if(bMember.getCommentWriteAdmit()){
			comment.setCommentStatusId(new Integer(4));
	    }
		// Written with updateComment; no notice mail is sent for edits.
		blogDao.updateComment(comment);			   		
   	}catch(Exception e){
	    log.error("editMyComment Exception: ",e);
	    throw new EJBException(e);
   	}
   }


   /**
    * グループ一覧を取得する
    * @return　グループ一覧
    */
    public List getGroupListForPCUser() {
    	List list = null;
    	try {
    		// Lists all groups through the backend DAO method.
    		list = groupDao.getGroupListForBackend();
    	} catch (Exception e) {
    		log.error("getGroupListForPCUser Exception: ",e);
    		throw new EJBException(e);
    	}

    	return list;
    }
    
    /**
     *　グループ情報を取得する
     * @param group_id グループID
     * @return 引数から取得されたグループ情報
     */
     public Group getGroup(int group_id) {
    	 Group group = null;
     	
     	try{
     		// Single group lookup by id.
     		group = groupDao.getGroup(group_id);
     	} catch(Exception e) {
     		log.error("PCUserBean.getGroup : Exception ", e);
     	    throw new EJBException(e);   		
     	} 
     	
     	return group;
     }
     
     /**
      * ブログにアクセス権を与えているグループの一覧を取得
      * @param blog_id
      * @return 該当ブログのグループ一覧
      */
      public List getBlogGroupList(int blog_id) {
      	List list = null;
      	
      	try{
      		// The fixed 1 is passed to the DAO as given.
      		list = groupDao.getBlogGroupList(blog_id, 1);
      	} catch(Exception e) {
      		log.error("BackendBean.getBlogGroupList : Exception ", e);
      	    throw new EJBException(e);   		
      	} 
      	
      	return list;
      }

    /**
     * グループ情報を取得する
     * @param group_id
     * @param blog_id
     * @return　該当ブログのグループ情報
     */
     public BlogGroup getBlogGroup(int group_id, int blog_id) {
     	BlogGroup blogGroup = null;
     	try{
     		// Lookup by group and blog; addBlogGroup uses it to find existing links.
     		blogGroup = groupDao.getBlogGroup(group_id, blog_id);
     	}catch(Exception e){
     	    log.error("getBlogGroup Exception: ",e);
     	    throw new EJBException(e);
     	}
     	return blogGroup;
     }

    /**
     * グループ情報を取得する
     * @param bloggroup_id ブロググループ
     * @return　該当ブログのグループ情報
     */
     public BlogGroup getBlogGroupById(int bloggroup_id) {
     	BlogGroup blogGroup = null;
     	try{
     		// Lookup by the link's own id, used by updateGroupRole with decoded form ids.
     		blogGroup = groupDao.getBlogGroupById(bloggroup_id);
     	}catch(Exception e){
     	    log.error("getBlogGroup Exception: ",e);
     	    throw new EJBException(e);
     	}
     	return blogGroup;
     }





    /** 
     * ブログ配信先へのグループの追加/BlogGroup状態の更新を行う。
     * ブログ配信先にグループがいないときはグループを追加する。
     * 
     * @param blogId ブログID
     * @param group_id グループID
     * @param entryWriteStr エントリ投稿権限
     * @param commentWriteStr コメント投稿権限
     * @return boolean 更新結果(true:成功 false:失敗)
     * @throws DuplicationException 既に登録されている場合
     */
    public boolean addBlogGroup(int blogId, String[] group_id, String entryWriteStr, String commentWriteStr) throws DuplicationException {
        boolean result = false;
        
        // The right strings map to flags exactly as in addBlogMember.
        Boolean entryWrite = Boolean.valueOf(entryWriteStr);
        Boolean entryWriteAdmit = Boolean.FALSE;
        if ("admit".equals(entryWriteStr)) {
            entryWriteAdmit = Boolean.TRUE;
        }
        Boolean commentWrite = Boolean.valueOf(commentWriteStr);
        Boolean commentWriteAdmit = Boolean.FALSE;
        if ("admit".equals(commentWriteStr)) {
            commentWriteAdmit = Boolean.TRUE;
        }

        List blogGroupList = new ArrayList();
        BlogGroup blogGroup = null;
        Group group = null;
        int guestCommentWriteMax = 3; // ゲストのコメント書き込み最大：3=ON 2=承認制 1=拒否
        
        try {
            for (int i = 0; i < group_id.length; i++) {
            	// Group ids arrive as plain decimal strings and are parsed with Integer.parseInt,
            	// not decoded.
            	group = groupDao.getGroup(Integer.parseInt(group_id[i]));
                if (group == null) return result; //一つでも登録されていないグループがあったら
                // An unknown group, or one not in status 1, returns false; no link is written
                // because the batch is written after the loop.
                if (group.getGroupStatusId().intValue() != 1) return result;
                blogGroup = getBlogGroup(group.getGroupId(), blogId);
                // Only an active link (status 1) counts as a duplicate; links in other statuses
                // are reused and reactivated.
                if (blogGroup != null && blogGroup.getBlogGroupStatusId().intValue() == 1) {
                		throw new DuplicationException();
                }
                if (blogGroup == null) {
                    blogGroup = new BlogGroup();
                    blogGroup.setGroupId(group.getGroupId());
                    blogGroup.setBlogId(new Integer(blogId));
                }
                // Every linked group gets all mail flags on, status 1 and read access.
                blogGroup.setEntryMailPc(new Boolean(true));
                blogGroup.setEntryMailMb(new Boolean(true));
                blogGroup.setCommentMailPc(new Boolean(true));
                blogGroup.setCommentMailMb(new Boolean(true));
                blogGroup.setBlogGroupStatusId(new Integer(1));
                
                // 投稿権限を設定する
                blogGroup.setBlogRead(Boolean.TRUE);
                blogGroup.setEntryWrite(entryWrite);
                blogGroup.setEntryWriteAdmit(entryWriteAdmit);
                blogGroup.setCommentWrite(commentWrite);
                blogGroup.setCommentWriteAdmit(commentWriteAdmit);
                
                blogGroupList.add(blogGroup);
                
            }
            // All links are written at once. All groups share one commentWriteStr, so the guest
            // cap is computed once: "admit" gives 2, "false" gives 1, anything else leaves 3.
            groupDao.addBlogGroupList(blogGroupList);
            
            // ブログゲストの最大書き込み権限を計算する
            // 一人でも弱いやつがいたら、ブログ来訪者はそっちに合わせる
            if (guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
                // Guest：承認制
                guestCommentWriteMax = 2;
            } else if (guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
                // Guest：拒否
                guestCommentWriteMax = 1;
            }

            // ブログゲストのコメント投稿権限を最も弱いものに合わせる
            BlogMember blogMember = blogDao.getBlogMember(-1, blogId);
            // Same cap as updateRole: full write drops to admit-only at 2 or to none at 1;
            // admit-only drops only at 1.
            if (blogMember.getCommentWrite()) {
                if (guestCommentWriteMax == 2) {
                    // 承認制
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else if (guestCommentWriteMax == 1) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            } else if (blogMember.getCommentWriteAdmit()) {
                if (guestCommentWriteMax == 1) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            }
            blogDao.updateBlogMember(blogMember);
            
            result = true;
        } catch (DuplicationException e) {
            throw e;
        } catch (Exception e) {
            log.error("addBlogGroup Exception: ", e);
            throw new EJBException(e);
        }
        return result;
    }

   /**
    * ブロググループを削除する。
    * 
    * @param blog_id ブログID
    * @param groupStr グループID（暗号化済み）
    */
   public void deleteBlogGroup(int blog_id,String[] groupStr) {
   	try{
  	    // Decodes every encoded group id before calling the DAO.
  	    int[] group_id = new int[groupStr.length];
	    for(int i = 0;i < groupStr.length;i++){
	        group_id[i] = Encoder.decode(groupStr[i]);
	    }
		groupDao.deleteBlogGroup(blog_id, group_id);
   	}catch(Exception e){
	    log.error("deleteBlogGroup Exception: ",e);
	    throw new EJBException(e);
   	}
   }


    public void updateGroupRole(Map bloggroupId, Map blogRead, Map entryWrite, Map commentWrite) {
        try {
            int guestCommentWriteMax = 3; // ゲストのコメント書き込み最大：3=ON 2=承認制 1=拒否
            BlogGroup blogGroup = null;
            
            int blogId = 0;
            // Keys run from "0" to size−1, all group links; there is no guest key here.
            int size = bloggroupId.size();

            // ブロググループ権限を変更する
            for (int i = 0; i < size; i++) {
                String key = String.valueOf(i); 
                blogGroup = getBlogGroupById(Encoder.decode((String) bloggroupId.get(key)));
                
                blogGroup.setBlogRead(Boolean.valueOf((String) blogRead.get(key)));
                
                // blogId is taken from each link in turn, so the last one decides which guest row
                // is capped; all links in the maps are expected to belong to one blog.
                blogId = blogGroup.getBlogId();
                
                String entryWriteStr = (String) entryWrite.get(key);
                blogGroup.setEntryWrite(Boolean.valueOf(entryWriteStr));
                if ("admit".equals(entryWriteStr)) {
                    blogGroup.setEntryWriteAdmit(Boolean.TRUE);
                } else {
                    blogGroup.setEntryWriteAdmit(Boolean.FALSE);
                }
                
                String commentWriteStr = (String) commentWrite.get(key);
                blogGroup.setCommentWrite(Boolean.valueOf(commentWriteStr));
                if ("admit".equals(commentWriteStr)) {
                    blogGroup.setCommentWriteAdmit(Boolean.TRUE);
                } else {
                    blogGroup.setCommentWriteAdmit(Boolean.FALSE);
                }

                // Each link is saved before its comment string lowers guestCommentWriteMax.
                groupDao.updateBlogGroup(blogGroup);

                // ゲストのコメント書き込み最大を計算する
                // 一つでも弱いものがあったら、ブログ来訪者はそっちに合わせる
                if (guestCommentWriteMax > 2 && "admit".equals(commentWriteStr)) {
                    // Guest：承認制
                    guestCommentWriteMax = 2;
                } else if (guestCommentWriteMax > 1 && "false".equals(commentWriteStr)) {
                    // Guest：拒否
                    guestCommentWriteMax = 1;
                }
            }
            
            // ブログゲストのコメント投稿権限を補正する
            BlogMember blogMember = blogDao.getBlogMember(-1, blogId);
            // The same guest capping as updateRole.
            if (blogMember.getCommentWrite()) {
                if (guestCommentWriteMax == 2) {
                    // 承認制
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.TRUE);
                } else if (guestCommentWriteMax == 1) {
                    // 拒否
                    blogMember.setCommentWrite(Boolean.FALSE);
                    blogMember.setCommentWriteAdmit(Boolean.FALSE);
                }
            } else {
                if (blogMember.getCommentWriteAdmit()) {
                    if (guestCommentWriteMax == 1) {
                        // 拒否
                        blogMember.setCommentWrite(Boolean.FALSE);
                        blogMember.setCommentWriteAdmit(Boolean.FALSE);
                    }
                }
            }

            blogDao.updateBlogMember(blogMember);

        } catch (Exception e) {
        	throw new EJBException(e);
        }
    }


    /**
      * グループIDからメンバー数を取得
      * @param groupid グループID
      * @return メンバー数
      */
     public int getMemberCountByGroupId(int groupid) {
     	int count = 0;
     	try{
     		// Counts the members of one group.
     		count = groupDao.getMemberCountByGroupId(groupid);
     	}catch(Exception e){
     	    log.error("getMemberCountByGroupId Exception: ",e);
     	    throw new EJBException(e);
     	}
     	return count;
     }
     
     /**
      *　グループ名で検索してメンバー情報を取得
      * @param blog_id ブログID
      * @param groupname グループ名
      * @param offset
      * @param limit
      * @return メンバーリスト
      */
       public List getMemberListByGroupName(int blog_id, String groupname, int offset, int limit) {
       	List list = null;
       	try{
       		// Group name search within a blog, with paging.
       		list = groupDao.getMemberListByGroupName(blog_id, groupname, offset, limit);
       	}catch(Exception e){
       	    log.error("getMemberListByGroupName Exception: ",e);
       	    throw new EJBException(e);
       	}
       	return list;
       }
       

       public boolean checkGroupId(int groupId) {
    	 Group g = null; 
    	 try{
    	 	// A DAO failure only prints its stack trace and leaves g null.
    	 	g = groupDao.getValidGroup(groupId);
    	 }catch(Exception e){
    	 	e.printStackTrace();
    	 }
    	 // A missing or failed group throws EJBException, so this method returns true or throws
    	 // and never returns false.
    	 if(g == null){
    	 	throw new EJBException();
    	 }
    	 return true;
       }
       /**
        * ログインの接続ログを加える
        * @param memberId メンバーID
        */
        public void addLoginData(int memberId) {
            try {
                // Records a login row; the second argument 1 is passed as given.
                commonDao.addLoginData(memberId, 1);
            } catch (Exception e) {
                log.error("addLoginData Exception: ", e);
                throw new EJBException(e);
            }
        }
        
        public void addAccessData(int memberId) {
            try {
                // Records an access row with the same fixed 1.
                commonDao.addAccessData(memberId, 1);
            } catch (Exception e) {
                log.error("addAccessData Exception: ", e);
                throw new EJBException(e);
            }
        }

        public static String md5(String data) throws Exception{
        	// Uses the platform default charset for the bytes, so the same text can digest
        	// differently under other defaults.
        	byte bytes[] = data.getBytes();
        	
        	MessageDigest md = MessageDigest.getInstance("MD5");
        	md.update(bytes);
        	
        	byte digest[] = md.digest();
        	
        	StringBuffer buffer = new StringBuffer(32); 
        	
        	
        	
        	for(int i=0; i<digest.length; i++){
        	  int d = digest[i];
        	  // Java bytes are signed, so 256 is added to negatives. Values below 16 get a leading
        	  // "0", which keeps each byte at two hex digits. For example, -1 gives "ff" and 10
        	  // gives "0a", for 32 characters in all.
        	  if(d < 0) d += 256;
        	  if(d < 16) buffer.append("0");
        	  buffer.append(Integer.toString(d, 16));
        	}
        	
        	return buffer.toString();
        }
        
   /**
    * 自分のコメントがフォローされたコメント一覧を取得する
    * @param memberId メンバＩＤ
    * @param offset
    * @param limit
    * @return コメントフォローリスト
    */
    public List getCommentFollowList(int memberId, int offset, int limit) {
    	try{
    		List commentFollowList = blogDao.getCommentFollowList(memberId, offset, limit);
    		return commentFollowList;
    	}catch(Exception e){
    		log.error("PCUserBean.getCommentFollowList : Exception ", e);
    		throw new EJBException(e);   		
    	}
    }

   /**
    * エントリコメントファイルの存在判定を行う
    * 
    * @param entry エントリ
    * @param fileName ファイル名
    */
    public boolean existEntryCommentFile(Entry entry, String fileName) {
    	boolean result = false;
    	try {
     		// The sub-folder is the entry's comment sequence number, under the entry's attachment
     		// folder.
     		int comseq = entry.getCommentSeq();
    		
    		Properties props = PropertyManager.getProperties();
 			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + comseq;
 			
 			File file = new File(fileDir+"/"+fileName);
 			result = file.exists();
    	} catch(Exception e) {
     		log.error("existEntryCommentFile Exception: ",e);
     		throw new EJBException(e);
    	}
    		
        return result;
    }   
    
   /**
    * エントリコメントファイルをアップロードする。
    * 　コメントの連番はエントリのコメントシーケンスを使う
    * 
    * @param comment コメント
    * @param entry エントリ
    * @param fileData ファイルバイナリデータ
    * @param fileName ファイル名
    */
    public void uploadEntryCommentFile(Comment comment, Entry entry, byte[] fileData, String fileName) {
    	try{
    		// New comment files go under the entry's comment sequence number.
    		// listEntryCommentFiles and deleteCommentFiles use the comment's display number
    		// instead, so they find these files only where the two numbers are equal.
    		int comseq = entry.getCommentSeq();
    		
			Properties props = PropertyManager.getProperties();
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + comseq;
			
			// The name goes through hanToZen, as for entry attachments.
			fileName = prisavia.util.SingleByteToJPNSyllabary.hanToZen(fileName);
			
			uploadFile(fileData,fileDir,fileName);
	   		comment.setAppendingFlag(Boolean.TRUE);
	   		// Only the comment's appending flag is written back; the rest of the comment is not
	   		// saved.
	   		blogDao.updateCommentAppendingFlag(comment);
    	} catch(Exception e) {
		    log.error("uploadEntryCommentFile Exception: ",e);
		    throw new EJBException(e);   		
    	}
    }
    
	/**
	 * コメントの添付画像リストを取得する
	 * @param entry
	 * @param disp_num コメント表示番号
	 * @return file ファイルリスト
	 */
	public List listEntryCommentFiles(Entry entry, int disp_num) {
		try{
			Properties props = PropertyManager.getProperties();
			// The folder is addressed by the display number; a missing folder gives an empty list.
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + disp_num;
			
			File dir = new File(fileDir);
			if(dir.exists() && dir.isDirectory()){
				File[] files = dir.listFiles();
				List rList = new ArrayList();
				for(int i=0;i<files.length;i++){
					if(files[i].isFile()){rList.add(files[i]);}
				}
				// Files are sorted by path name, as in listEntryFiles.
				Collections.sort(rList);
				return rList;
			}
			return new ArrayList();
   		}catch(Exception e){
	    	throw new EJBException(e);   		
   		}
	}   

   /** 
    * コメントの添付画像を削除する
 	* @param entry エントリ
    * @param comment コメント
    * @param fileName ファイル名[]
    */
	public void deleteCommentFiles(
		Entry entry,
		Comment comment,
		String[] fileName) 
	{
		try {
			Properties props = PropertyManager.getProperties();
			// The folder uses the comment's display number.
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + comment.getDispNum().intValue();
			
			File file = null;
			for (int i = 0; i < fileName.length; i++) {
				// Each name passes resolveInDir before deletion, so names outside the folder throw
				// IOException.
				file = resolveInDir(fileDir, fileName[i]);
				if (file.exists()) {
					file.delete();
				}
			}

			// When no file is left, the comment's appending flag is cleared.
			List fileList = listEntryCommentFiles(entry, comment.getDispNum());		
			if (fileList.size() == 0){
	   			comment.setAppendingFlag(Boolean.FALSE);
	   			blogDao.updateCommentAppendingFlag(comment);
			}
		} catch (Exception e) {
			log.error("deleteCommentFiles Exception: ", e);
			throw new EJBException(e);
		}
	}
	
	/**
	 * Myコメントファイルの存在判定を行う
	 * 
	 * @param entry エントリ
	 * @param comseq コメント連番
	 * @param fileName ファイル名
	 */
	public boolean existMyCommentFile(Entry entry, int comseq, String fileName) {
		boolean result = false;
  		try {
   			Properties props = PropertyManager.getProperties();
			// Same layout as existEntryCommentFile, but the sequence comes from the caller.
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + comseq;
			File file = new File(fileDir+"/"+fileName);
			result = file.exists();
  		} catch(Exception e) {
	    	log.error("existEntryCommentFile Exception: ",e);
	    	throw new EJBException(e);
  		}
  		
		return result;
	}

	/**
	 * Myコメントファイルをアップロードする。
	 * コメントの連番はコメントの表示番号を使う
	 * @param comment コメント
	 * @param entry エントリ
	 * @param fileData ファイルバイナリデータ
	 * @param fileName ファイル名
	 */
	public void uploadMyCommentFile(Comment comment, Entry entry, byte[] fileData, String fileName){
   		try{
    		// Edits place files under the comment's display number, matching the listing and
    		// delete methods.
    		int comseq = comment.getDispNum();
    		
			Properties props = PropertyManager.getProperties();
			String fileDir = props.getProperty("ib.appending-path") + "/" + entry.getBlogDataDir() + "/" + Encoder.encode(entry.getBlogId().intValue()) + "/" + Encoder.encode(entry.getEntryId().intValue()) + "/" + comseq;
			
			fileName = prisavia.util.SingleByteToJPNSyllabary.hanToZen(fileName);
			
			uploadFile(fileData,fileDir,fileName);
	   		comment.setAppendingFlag(Boolean.TRUE);
	   		blogDao.updateCommentAppendingFlag(comment);
   		}catch(Exception e){
		    log.error("uploadEntryCommentFile Exception: ",e);
		    throw new EJBException(e);   		
   		}
   	}

   /**
    * エントリの評価を追加する。
    * @param entry_id エントリID
    * @param member_id メンバID
    */
   public void addRating(int entry_id, int member_id){
   	try{
		// Records one rating by the member for the entry.
		blogDao.addRating(entry_id, member_id);
   	}catch(Exception e){
	    log.error("addRating Exception: ",e);
	    throw new EJBException(e);
   	}
   }	
   
   /**
    * エントリの評価件数を取得する。
    * @param entry_id エントリID
    * @return 評価件数
    */
   public int getRatingCount(int entry_id){
   	int count = 0;
   	try{
		// Number of ratings the entry has.
		count = blogDao.getRatingCount(entry_id);
   	}catch(Exception e){
	    log.error("getRatingCount Exception: ",e);
	    throw new EJBException(e);
   	}
   	return count;
   }	
   
   /**
    * プロフィール検索用の性別リスト
    *@return List
    */
	public List getProfileSex() {
		List list = null;
		try {
			// Value lists for the profile search form.
			list = memberDao.getProfileSex();
		} catch (Exception e) {
			log.error("getProfileSex Exception: ", e);
			throw new EJBException(e);
		}
		return list;
	}

	/**
	 * 血液型取得メソッド（プロフィール検索用）
	 *@return List
	 */
	public List getProfileBloodtype() {
		List list = null;

		try {
			// Blood type values for the profile search form.
			list = memberDao.getProfileBloodType();
		} catch (Exception e) {
			log.error("getProfileBloodtype Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}
	
	/**
    * 誕生月取得メソッド（プロフィール検索用）
    *@return List
    */
   public List getProfileBirthMonth() {
   	List list = null;
   	try {
   			// Birth month values for the profile search form.
   			list = memberDao.getProfileBirthMonth();
   	} catch (Exception e) {
   		  log.error("getProfileBirthMonth Exception: ",e);
   	    throw new EJBException(e);
   	}

   	return list;
   }

   /**
    * 都道府県メソッド（プロフィール検索用）
    *@return List
    */
   public List getProfilePref() {
   	List list = null;
   	try{
   		// Prefecture values for the profile search form.
   		list = memberDao.getProfilePref();
   	}catch(Exception e){
 	    log.error("getProfilePref Exception: ",e);
 	    throw new EJBException(e);   		
   	}
   	return list;
   }

	/**
	 * 所属メソッド（プロフィール検索用）
	 *@return List
	 */
	public List getProfileGroup() {
		List list = null;
		try {
			// Affiliation values for the profile search form.
			list = memberDao.getProfileGroup();
		} catch (Exception e) {
			log.error("getProfileGroup Exception: ", e);
			throw new EJBException(e);
		}
		
		return list;
	}
	
	/**
	 * プロフィールの性別で検索している人数を取得する
	 *@return count
	 */
	public int getProfileMemberBySexCount(int key) {
		int count = 0;
		try {
			// The key selects the value; the DAO counts matching members.
			count = memberDao.getProfileMemberBySexCount(key);
		} catch (Exception e) {
			log.error("getProfileMemberBySexCount Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}
	
   public List getProfileMemberBySex(int key, int offset, int limit) {
   	List list = null;
   	try{
   		// Paged list for the same key as getProfileMemberBySexCount.
   		list = memberDao.getProfileMemberBySex(key, offset, limit);
   	}catch(Exception e){
   		log.error("getProfileMemberBySex Exception: ", e);
   		throw new EJBException(e);
   	}
   	return list;
   }

	/**
	 * プロフィールの血液型で検索している人数を取得する
	 *@return count
	 */
	public int getProfileMemberByBloodTypeCount(int key) {
		int count = 0;
		try {
			// The count that goes with getProfileMemberByBloodType.
			count = memberDao.getProfileMemberByBloodTypeCount(key);
		} catch (Exception e) {
			log.error("getProfileMemberByBloodTypeCount Exception: ", e);
			throw new EJBException(e);
		}
		 
		return count;
	}
	
   public List getProfileMemberByBloodType(int key, int offset, int limit) {
   	List list = null;
   	try{
   		// Paged members for the blood type key.
   		list = memberDao.getProfileMemberByBloodType(key, offset, limit);
   	}catch(Exception e){
   		log.error("getProfileMemberByBloodType Exception: ", e);
   		throw new EJBException(e);
   	}
   	return list;
   }

	/**
	 * プロフィールの誕生月で検索している人数を取得する
	 *@return count
	 */
	public int getProfileMemberByBirthMonthCount(int key) {
		int count = 0;
		try {
			// The count that goes with getProfileMemberByBirthMonth.
			count = memberDao.getProfileMemberByBirthMonthCount(key);
		} catch (Exception e) {
			log.error("getProfileMemberByBirthMonthCount Exception: ", e);
			throw new EJBException(e);
		}

		return count;
	}

   public List getProfileMemberByBirthMonth(int key, int offset, int limit) {
   	List list = null;
   	try{
   		// Paged members for the birth month key.
   		list = memberDao.getProfileMemberByBirthMonth(key, offset, limit);
   	}catch(Exception e){
   		log.error("getProfileMemberByBirthMonth Exception: ", e);
   		throw new EJBException(e);
   	}
   	return list;
   }

	/**
	 * プロフィールの都道府県で検索している人数を取得する
	 *@return count
	 */
	public int getProfileMemberByPrefCount(String key) {
		int count = 0;
		try {
			// Unlike the other profile searches, the prefecture key is a String.
			count = memberDao.getProfileMemberByPrefCount(key);
		} catch (Exception e) {
			log.error("getProfileMemberByPrefCount Exception: ", e);
			throw new EJBException(e);
		}
		
		return count;
	}
	
	public List getProfileMemberByPref(String key, int offset, int limit) {
		List list = null;
		try {
			// Paged members for the prefecture string key.
			list = memberDao.getProfileMemberByPref(key, offset, limit);
		} catch (Exception e) {
			log.error("getProfileMemberByPref Exception: ", e);
			throw new EJBException(e);
		}
		
		return list;
	}
   
	/**
    * プロフィールの所属で検索している人数を取得する
    *@return count
    */
   public int getProfileMemberByGroupCount(int key) {
   	int count = 0;
   	try{
			// The count that goes with getProfileMemberByGroup.
			count = memberDao.getProfileMemberByGroupCount(key);
   	}catch(Exception e){
   		  log.error("getProfileMemberByGroupCount Exception: ",e);
   	    throw new EJBException(e);
   	}
   	
   	return count;
   }
   
	public List getProfileMemberByGroup(int key, int offset, int limit) {
		List list = null;
		try {
			// Paged members for the group key.
			list = memberDao.getProfileMemberByGroup(key, offset, limit);
		} catch (Exception e) {
			log.error("getProfileMemberByGroup Exception: ", e);
			throw new EJBException(e);
		}

		return list;
	}


   /**
    * 指定したメンバが高評価をつけたエントリの一覧を取得する
    * @param memberId メンバID
    * @param offset
    * @param limit
    * @return 高評価をつけたエントリ一覧
    */
   public List getRatingEntryList(int memberId, int offset, int limit) {
	 	try{
	 		// Entries the member rated, paged by the list DAO.
	 		List ratingEntryList = blogListDao.getRatingEntryList(memberId, offset, limit);
			return ratingEntryList;
		}catch(Exception e){
			log.error("PCUserBean.getRatingEntryList : Exception ", e);
			throw new EJBException(e);
		}
	}


    /**
      * 　ポータル用の自分の新着エントリーを取得する
      * 
      * @param memberId メンバーID
      * @param offset
      * @param limit
      * @return エントリーリスト
      */
    public List getPortalMyEntryList(int memberId, int offset, int limit) {
	 	try{
	 		// The member's own recent entries for the portal.
	 		List myEntryList = blogListDao.getPortalMyEntryList(memberId, offset, limit);
			return myEntryList;
		}catch(Exception e){
			log.error("PCUserBean.getPortalMyEntryList : Exception ", e);
			throw new EJBException(e);
		}
	}
    
    
    /**
     * エントリに関連付けられているイベントに属するメンバIDの配列を取得する
     * @param entryId
     * @return メンバIDの配列
     */
    public String[] getEventMemberIdArray(int entryId) {
    	try {
    		// Member ids of the entry's event, as strings from the DAO.
    		String[] eventMemberId = blogListDao.getEventMemberIdArray(entryId);
    		return eventMemberId;
    	}catch(Exception e){
    		log.error("PCUserBean.getEventMemberIdArray : Exception ", e);
    		throw new EJBException(e);
    	}
    }

    
    /**
     * エントリに関連付けられているイベントメンバ一覧を取得する
     * @param entryId
     * @return メンバ一覧
     */
     public List getEventMemberListByEntryId(int entryId) {
     	try{
     		// Full event member rows for the entry.
     		List eventMemberList = blogListDao.getEventMemberListByEntryId(entryId);
     		return eventMemberList;
     	}catch(Exception e){
     		log.error("PCUserBean.getEventMemberListByEntryId : Exception ", e);
     		throw new EJBException(e);
     	}

     }
    /**
     * エントリIDに関連付けられているイベント情報を取得する
     * @param entryId
     * @return イベント情報
     */
     public Event getEventByEntryId(int entryId) {
     	try{
     		// The event attached to an entry; registEventDate depends on this lookup.
     		Event event = blogListDao.getEventByEntryId(entryId);
     		return event;
     	}catch(Exception e){
     		log.error("PCUserBean.getEventByEntryId : Exception ", e);
     		throw new EJBException(e);
     	} 

     }
 
    /**
     * イベント情報を取得する　
     * @param eventId
     * @return イベント情報
     */
     public Event getEvent(int eventId) {
     	try{
     		// Event lookup by its own id.
     		Event event = blogListDao.getEvent(eventId);
     		return event;
     	}catch(Exception e){
     		log.error("PCUserBean.getEvent : Exception ", e);
     		throw new EJBException(e);
     	}

     }

    /** イベント情報を設定する
     * @param event イベント情報
     **/
    public int setEvent(Event event) {
         try{
             // A non-null id updates; otherwise a new id is taken from the DAO sequence and the
             // event is inserted. Either way the id is returned.
             if (event.getEventId() != null) {
                 blogDao.updateEvent(event);
             } else {
                 event.setEventId(new Integer(blogDao.getNextEventId()));
                 blogDao.addEvent(event);
             }
         }catch(Exception e){
 	    log.error("setEvent Exception: ",e);
	    throw new EJBException(e);   		
         }
         
         return event.getEventId().intValue();
     }

    /** イベント日程情報を設定する
      * @param eventdate イベント日程情報
      **/
    public int setEventDate(EventDate eventdate) {
         try{
             // Same insert-or-update rule for event dates.
             if (eventdate.getEventDateId() != null) {
                 blogDao.updateEventDate(eventdate);
             } else {
                 eventdate.setEventDateId(new Integer(blogDao.getNextEventDateId()));
                 blogDao.addEventDate(eventdate);
             }
         }catch(Exception e){
 	    log.error("setEventDate Exception: ",e);
	    throw new EJBException(e);   		
         }
         
         return eventdate.getEventDateId().intValue();
     }

    /** イベント出欠情報を設定する
      * @param eventmember イベント出欠情報
      **/
    public int setEventMember(EventMember eventmember) {
         try{
             // Same insert-or-update rule for attendance rows.
             if (eventmember.getEventMemberId() != null) {
                 blogDao.updateEventMember(eventmember);
             } else {
                 eventmember.setEventMemberId(new Integer(blogDao.getNextEventMemberId()));
                 blogDao.addEventMember(eventmember);
             }
         }catch(Exception e){
 	    log.error("setEventMember Exception: ",e);
	    throw new EJBException(e);   		
         }
         
         return eventmember.getEventMemberId().intValue();
     }
    /**
    *  イベント日程情報を取得する　
    * @param eventdateId
    * @return イベント日程情報
    */
    public EventDate getEventDate(int eventdateId) {
    	try{
    		// Lookup by event date id; deleteEventDate uses it to skip unknown ids.
    		EventDate eventdate = blogListDao.getEventDate(eventdateId);
    		return eventdate;
    	}catch(Exception e){
    		log.error("PCUserBean.getEventDate : Exception ", e);
    		throw new EJBException(e);
    	}

    }
    
    /**
     *  指定したイベントに属するイベント日程のリスト取得する　
     * @param eventId
     * @return イベント日程のリスト 
     */
     public List getEventDateList(int eventId) {
    	 List edlist = null;
    	 try{
    	 	// Dates that belong to one event.
    	 	edlist = blogListDao.getEventDateList(eventId);
    	 	return edlist;
    	 }catch(Exception e){
    	 	log.error("PCUserBean.getEventDate : Exception ", e);
    	 	throw new EJBException(e);
    	 }
     }

    /**
     * 指定したエントリーに属するイベント日程のリストを取得する
     * @param entryId
     * @return イベント日程リスト
     */
     public List getEventDateListByEntryId(int entryId) {
    	 List edlist = null;
    	 try{
    	 	// Dates found through the entry instead of the event.
    	 	edlist = blogListDao.getEventDateListByEntryId(entryId);
    	 	return edlist;
    	 }catch(Exception e){
    	 	log.error("PCUserBean.getEventDateListByEntryId : Exception ", e);
    	 	throw new EJBException(e);
    	 }
     }

    /**
     * イベント日程を登録する
     * @param entryId エントリーID
     * @param entryDateTitle イベント日程タイトル
     * @return イベント日程ID
     */
     public int registEventDate(int entryId, String entryDateTitle) throws Exception {
    	 // The id is taken before the try, so a failure here reaches the caller as the raw
    	 // exception instead of EJBException.
    	 int nextId = blogDao.getNextEventDateId();
    	 
    	 try{
    		// The new date is tied to the event attached to the entry and starts in status 1.
    		Event e = blogListDao.getEventByEntryId(entryId);
    		EventDate ed = new EventDate();
    		ed.setEventDateStatusId(new Integer("1"));
    		ed.setEntryId(entryId);
    		ed.setEventDateTitle(entryDateTitle);
    		ed.setEventId(e.getEventId());
    		ed.setEventDateId(new Integer(nextId));
    		blogDao.addEventDate(ed);
     		
    		return nextId;
       	}catch(Exception e){
       		log.error("PCUserBean.registEventDate : Exception ", e);
       		throw new EJBException(e);
       	}
     }

     /**
      * 列挙した日程のIDで日程名を更新する
      * @param entryId
      * @param eventDateIdMap
      * @param eventDateTitleMap
      */
     public void updateEventDate(int entryId, Map eventDateIdMap, Map eventDateTitleMap){
     	try{
     		// The id and title maps go to the DAO as a pair.
     		blogDao.updateEventDate(entryId, eventDateIdMap, eventDateTitleMap);
     	}catch(Exception e){
     		throw new EJBException(e);
     	}
     }

    /**
      * 列挙した日程のIDで日程を削除する
      * @param entryId
      * @param eventDateId
      */
      public void deleteEventDate(int entryId, int[] eventDateId){
      	 EventDate ed = null;
      	 
      	 for(int i=0; i<eventDateId.length; i++){
      	 	try{
      	 		// Unknown ids are skipped; the first failure stops the remaining ids.
      	 		ed = blogListDao.getEventDate(eventDateId[i]);
      	 		
      	 		if(ed != null){
      	 			// Deletion is logical: the date and its attendance rows both get status 2.
      	 			ed.setEventDateStatusId(new Integer("2"));
      	 			blogDao.updateEventDate(ed);
      	 			blogDao.updateEventMemberStatusByDate(ed.getEventDateId(), 2);
      	 		}
      	 		
      	 	}catch(Exception e){
      	 		log.error("deleteEventDate : Exception ", e);
      	 		throw new EJBException(e);
      	 	}

      	 }
      	 
      }



     /**
     * イベント出欠情報を取得する　
     * @param eventdateId
     * @param memberId
     * @return イベント出欠情報
     */
      public EventMember getEventMember(int eventdateId, int memberId) {
      	try{
      		EventMember em = blogListDao.getEventMember(eventdateId, memberId);
      		return em;
      	}catch(Exception e){
      		log.error("PCUserBean.getEventMember : Exception ", e);
      		throw new EJBException(e);
      	}

      }

      
      /**
       *  イベント出欠のステータスを変更する
       * @param memberId メンバーID
       * @param eventdateId イベント日程ID
       * @param status ステータス
       */
       public void updateEventMemberStatus(int memberId, int eventdateId, int status){

       	  try{
       		  // Sets one member's attendance status for one date.
       		  blogDao.updateEventMemberStatus(memberId, eventdateId, status);
       	  }catch(Exception e){
       		  throw new EJBException(e);
       	  }

        }

      /**
       * イベントIDを指定してイベント出欠情報のステータスを更新する
       * @param eventId
       * @param status
       */
       public void updateEventMemberStatusByEventId(int eventId, int status){
       	try{
       		// Sets the status of every attendance row of the event.
       		blogDao.updateEventMemberStatusByEventId(eventId, status);
       	}catch(Exception e){
       		throw new EJBException(e);
       	} 
       }



      
      
      /**
       *　指定した日程に属するイベント出欠情報のリスト取得する　
       * @param eventdateId
       * @return イベント出欠情報のリスト 
       */
       public List getEventMemberList(int eventdateId) {
       	 List emlist = null;
       	 try{
       	 	// Attendance rows for one date.
       	 	emlist = blogListDao.getEventMemberList(eventdateId);
       	 	return emlist;
       	 }catch(Exception e){
       		 log.error("PCUserBean.getEventMemberList : Exception ", e);
       	     throw new EJBException(e);
       	 }
        }

      /**
       * エントリに対応するイベント情報とイベント日程、イベント出欠情報を削除する
       * @param entry_id
       */
       public void deleteEvent(int entry_id) {
       	try{
    		// Deletes attendance rows, then dates, then the event, and finally updates the entry's
    		// event edit flag.
    		blogDao.deleteEventMember(entry_id);
    		blogDao.deleteEventDate(entry_id);
    		blogDao.deleteEvent(entry_id);
    		blogDao.updateEventEditFlag(entry_id);
       	}catch(Exception e){
    	    log.error("deleteEvent Exception: ",e);
    	    throw new EJBException(e);
       	}
       }

       
    /**
    * 来訪者情報を取得する
    * @param member_id メンバーID
    * @return 来訪者リスト
    */
    public List getReaderList(int member_id, int offset, int limit) {
    	try{
            // Paged reader list for the member.
            List newReaderList = blogDao.getReaderList(member_id, offset, limit);
                
            return newReaderList;

    	} catch(Exception e) {
    		log.error("PCUserBean.getReaderList : Exception ", e);
    	    throw new EJBException(e);   		
    	} 
    }

    
    /**
	 * 自分のエントリへの新着コメントを取得する
	 * 
	 * @param memberId
	 * @param offset
	 * @param limit
	 * @return 投稿リスト
	 */
	public List getNewCommentListForMyEntry(int memberId, int offset, int limit){
		try{
			// Paged new comments on the member's entries.
			List myCommentList = blogDao.getNewCommentListForMyEntry(memberId, offset, limit);
			return myCommentList;
		}catch(Exception e){
			log.error("PCUserBean.getNewCommentListForMyEntry : Exception ", e);
			throw new EJBException(e);
		}
	}
	
	/**
	 * 　指定したメンバが高評価をつけたエントリを取得（自分の投稿したエントリにつけた評価のみ）
	 * @param memberId メンバID
	 * @param offset
	 * @param limit
	 * @return 高評価エントリ一覧
	 */
	public List getRatingEntryListForMyEntry(int memberId, int offset, int limit) {
		try {
			// Ratings on the member's own entries, paged.
			List ratingEntryList = blogListDao.getRatingEntryListForMyEntry(memberId, offset, limit);
			return ratingEntryList;
		} catch(Exception e) {
			log.error("PCUserBean.getRatingEntryListForMyEntry : Exception ", e);
			throw new EJBException(e);
		}
	}

		/**
		 * 指定したブログ内エントリの中で評価が多いエントリを取得する。
		 * @param blog_id
		 * @param offset
		 * @param limit
		 * @return　人気エントリリスト
		 */
		public List getPopularRatingEntryList(int blog_id, int offset, int limit) {
			List popularEntryList = null;
   	 
			try {
				// The blog's entries ordered by rating count, paged.
				popularEntryList = blogDao.getPopularRatingEntryList(blog_id, offset, limit);
				return popularEntryList;
			} catch(Exception e) {
				log.error("PCUserBean.getPopularRatingEntryList : Exception ", e);
				throw new EJBException(e);
			}
		}
	
}
