package prisavia.ejb;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBLocalObject;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Favorite;
import prisavia.data.Group;
import prisavia.data.Member;
import prisavia.data.PrisaviaCalendar;
import prisavia.data.Service;
import prisavia.data.Tag;
import prisavia.data.Template;
import prisavia.data.Trackback;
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
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

/**
 * Local view of the PCUser session bean, for callers in the same container. Its methods declare no
 * RemoteException, unlike the remote Util interface. Many list methods return a raw List, so the
 * element type is fixed only by the bean implementation; callers must cast each element.
 */
public interface PCUserLocal extends EJBLocalObject {
	/**
	 * ログイン IDとパスワードからmember情報を返す。
	 * 
	 * @param loginId
	 * @param password
	 */
	public Member login(String loginId, String password) throws InvalidLoginException;

	/**
	 * エントリーメールを送信する
	 * 
	 * @param member
	 * @param host
	 * @throws Exception
	 */
	public void sendEntryEmail(Member member, String host) throws Exception;

	/**
	 * 公開区分をチェックし、公開区分によって認証ができるかどうか判断する
	 * 
	 * @param blogId
	 * @param password
	 */
	public Blog authenticate(int blogId, String password) throws AuthenticationException, AuthorizationException, InvalidParameterException;

	/**
	 * ブログ情報を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public Blog getBlog(int blogId);

	/**
	 * ブログを登録する
	 * 
	 * @param blog
	 * @param member
	 */
	public int setBlog(Blog blog, BlogMember member);

	/**
	 * ブログを削除する
	 * 
	 * @param blogId
	 */
	public void deleteBlog(int blogId);

	/**
	 * マイブログ一覧を取得する
	 * 
	 * @param memberId
	 * @return
	 */
	public List getMyBlogList(int memberId);

	/**
	 * マイブログ一覧(ブログ選択表示)用 ブログの一覧を取得する
	 * 
	 * @param memberId
	 * @return
	 */
	public List getMyBlogListForSelectBlog(int memberId);

	/**
	 * 人気ブログ一覧を取得する
	 * 
	 * @param max
	 * @return
	 */
	public List getHotBlogList(int max);

	/**
	 * お知らせブログリストを取得する
	 * 
	 * @param memberId
	 * @param startIndex
	 * @param pageSize
	 * @param portalId
	 * @return List noticeBlogList
	 */
	public List getNoticeBlogList(int memberId, int startIndex, int pageSize, int portalId);

	/**
	 * お知らせブログのtotalValueを取得する
	 * 
	 * @return int noticeBlogCount
	 */
	public int getNoticeBlogCount();

	/**
	 * ブログランキング一覧を取得する
	 * 
	 * @param max
	 * @return
	 */
	public List getRankingBlogList(int max);

	/**
	 * 新着ブログ一覧を取得する
	 * 
	 * @param pageSize
	 * @param Index
	 * @param maxValue
	 * @return
	 */
	public List getNewBlogList(int pageSize, int Index, int maxValue);

	/**
	 * ブログ検索件数を取得する
	 * 
	 * @param memberId
	 * @param mode
	 * @param searchTarget
	 * @param keyword
	 * @return
	 */
	public int getBlogCountBySearch(int memberId, int mode, int searchTarget, String keyword);

	/**
	 * ブログ検索結果一覧を取得する
	 * 
	 * @param memberId
	 * @param mode
	 * @param searchTarget
	 * @param keyword
	 * @param pageno
	 * @param row
	 * @param order
	 * @return
	 */
	public List getBlogListBySearch(int memberId, int mode, int searchTarget, String keyword,
			int pageno, int row, int order);

	/**
	 * ブログのIDリストを取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public List getEntryIdList(int blogId);

	/**
	 * ブログのIDリストを取得する(降順)
	 * 
	 * @param blogId
	 * @return
	 */
	public List getEntryIdDescList(int blogId);

	/**
	 * 日記の情報を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public Entry getEntry(int entryId);

	/**
	 * 日記に登録する
	 * 
	 * @param entry
	 */
	public int setEntry(Entry entry);

	/**
	 * 日記を削除する
	 * 
	 * @param entryId
	 */
	public void deleteEntry(int entryId);

	/**
	 * 新着日記一覧を取得する
	 * 
	 * @param read
	 * @param startIndex
	 * @param maxCount
	 * @return
	 */
	public List getNewEntryList(int read, int startIndex, int maxCount);

	/**
	 * マイブログの日記数を取得する
	 * 
	 * @param memberId
	 * @param blogId
	 * @param calendar
	 * @return
	 */
	public int getMyEntryCount(int memberId, int blogId, PrisaviaCalendar calendar);

	/**
	 * マイブログの一覧を取得する
	 * 
	 * @param memberId
	 * @param blogId
	 * @param startIndex
	 * @param readCount
	 * @param calendar
	 * @return
	 */
	public List getMyEntryList(int memberId, int blogId, int startIndex, int readCount, PrisaviaCalendar calendar);

	/**
	 * 管理者が未承認分の日記数を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public int getWaitAdmitEntryCount(int blogId);

	/**
	 * 管理者が未承認の日記一覧を取得する
	 * 
	 * @param blogId
	 * @param startIndex
	 * @param readCount
	 * @return
	 */
	public List getWaitAdmitEntryList(int blogId, int startIndex, int readCount);

	/**
	 * 公開日記数を取得する
	 * 
	 * @param blogId
	 * @param calendar
	 * @return
	 */
	public int getPublicEntryCount(int blogId, PrisaviaCalendar calendar);

	/**
	 * 公開日記一覧を取得する
	 * 
	 * @param blogId
	 * @param startIndex
	 * @param readCount
	 * @param calendar
	 * @return
	 */
	public List getPublicEntryList(int blogId, int startIndex, int readCount, PrisaviaCalendar calendar);

	/**
	 * 日記に対するコメント一覧を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getCommentList(int entryId);

	/**
	 * 未承認のコメントの総件数を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public int getWaitAdmitCommentCount(int blogId);

	/**
	 * 未承認のコメント一覧を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public List getWaitAdmitCommentList(int blogId, int startIndex, int readCount);

	/**
	 * 新着コメント一覧を取得する
	 * 
	 * @param read
	 * @param startIndex
	 * @param maxCount
	 * @return
	 */
	public List getNewCommentList(int read, int startIndex, int maxCount);

	/**
	 * コメントを登録する
	 * 
	 * @param entryId
	 * @param entryOwnerId
	 * @param comment
	 */
	public int addComment(int entryId, int entryOwnerId, Comment comment) throws Exception;

	/**
	 * コメントを削除する
	 * 
	 * @param commentIds
	 */
	public void deleteComment(String[] commentIds);

	/**
	 * 日記に対するトラックバック一覧を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getTrackBackList(int entryId);

	/**
	 * 新着トラックバック一覧を取得する
	 * 
	 * @param read
	 * @param startIndex
	 * @param maxCount
	 * @return
	 */
	public List getNewTrackBackList(int read, int startIndex, int maxCount);

	/**
	 * 日記に対するトラックバックを取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getTrackBack(int entryId);

	/**
	 * トラックバック追加
	 * 
	 * @param trackback
	 */
	public void addTrackBack(Trackback trackback);

	/**
	 * トラックバック更新
	 * 
	 * @param trackback
	 */
	public void updateTrackBack(Trackback trackback);

	/**
	 * トラックバックを削除する
	 * 
	 * @param trackbackIds
	 */
	public void deleteTrackBack(String[] trackbackIds);

	/**
	 * メンバー情報を取得する
	 * 
	 * @param userId
	 * @return
	 */
	public Member getMember(int userId);

	/**
	 * アカウント名からメンバー情報を取得する
	 * 
	 * @param account
	 * @return
	 */
	public Member getMemberByAccount(String account);

	/**
	 * メンバーを登録する
	 * 
	 * @param member
	 */
	public void addMember(Member member) throws DuplicationException;	

	/**
	 * ＰＣエントリーメールアドレス（ＳＥＳＳＩＯＮ）の固定フラグを更新する
	 * 
	 * @param id
	 */
	public void fixationPcEmail(int id);
	
	
	/**
	 * メンバー情報を更新する
	 * 
	 * @param member
	 * @param mailaddress
	 */
	public void updateMember(Member member, List mailaddress);

	/**
	 * 解約対応：メンバー情報を更新する
	 * 
	 * @param memberId
	 * @param reason
	 */
	public void unsubscribeMember(int memberId,String reason);

	/**
	 * ペインのリンクを取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public List getLinkList(int blogId);

	/**
	 * ブログメンバーの件数を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public int getBlogMemberListCount(int blogId);

	/**
	 * ブログメンバーIDの一覧を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public List getBlogMemberList(int blogId);

	/**
	 * ブログメンバーIDの一覧を取得する
	 * 
	 * @param blogId
	 * @return
	 */
	public List getBlogMemberAndOwnerList(int blogId);

	/**
	 * ブログメンバーの一覧を取得する(マイブログメンバー一覧用)
	 * 
	 * @param blogId
	 * @param startIndex
	 * @param lastIndex
	 * @return
	 */
	public List getBlogMemberListLimit(int blogId, int startIndex, int lastIndex);

	/**
	 * ブログメンバー情報を取得する
	 * 
	 * @param blogId
	 * @param memberId
	 * @return
	 */
	public BlogMember getBlogMember(int blogId, int memberId);

	/**
	 * ブログメンバー情報を登録する
	 * 
	 * @param blogId
	 * @param memberIds
	 * @param role
	 * @param ownerName
	 */
	public boolean addBlogMember(int blogId, String[] memberIds, String role, String ownerName) throws DuplicationException;

	/**
	 * ブログ情報を複写する
	 * 
	 * @param srcBlogId
	 * @param destBlogIds
	 */
	public boolean copyBlogMember(int srcBlogId, List destBlogIds) throws DuplicationException;

	/**
	 * ブログメンバー情報を削除する
	 * 
	 * @param blogId
	 * @param memberIds
	 */
	public void deleteBlogMember(int blogId, String[] memberIds);

	/**
	 * 日記を公開する
	 * 
	 * @param blogId
	 * @param entryIds
	 */
	public void admitEntry(int blogId, String[] entryIds);

	/**
	 * 日記を非公開する
	 * 
	 * @param blogId
	 * @param entryIds
	 */
	public void nonAdmitEntry(int blogId, String[] entryIds);

	/**
	 * コメントを承認に変更する
	 * 
	 * @param blogId
	 * @param commentIds
	 */
	public void admitComment(int blogId, String[] commentIds);

	/**
	 * コメントを非公開に変更する
	 * 
	 * @param blogId
	 * @param commentIds
	 */
	public void nonAdmitComment(int blogId, String[] commentIds);

	/**
	 * お気に入りを取得する
	 * 
	 * @param memberId
	 * @return
	 */
	public Favorite getFavorite(int memberId);

	/**
	 * マイブログをお気に入りに登録しているかチェックする
	 * 
	 * @param blogId
	 * @return
	 */
	public Favorite getFavoriteBlog(int blogId);

	/**
	 * お気に入りを追加する
	 * 
	 * @param memberId
	 * @param blogId
	 */
	public boolean addFavorite(int memberId, int blogId) throws AuthorizationException,
			BlogExistsException;

	/**
	 * お気に入りを修正する
	 * 
	 * @param favorite
	 */
	public void updateFavorite(Favorite favorite);

	/**
	 * お気に入りを削除する
	 * 
	 * @param favoriteId
	 */
	public void deleteFavorite(int favoriteId);

	/**
	 * お気に入りブログ一覧を取得する
	 * 
	 * @param memberId
	 * @return
	 */
	public List getFavoriteBlogList(int memberId);

	/**
	 * カテゴリの一覧を取得する
	 * 
	 * @param categoryId
	 * @param entryCategory
	 * @param blogId
	 * @param member
	 * @param userId
	 * @return
	 */
	public List getCategoryList(int categoryId, int entryCategory, int blogId, Member member, int userId);

	/**
	 * カテゴリのパンくずリストを取得する
	 * 
	 * @param categoryId
	 * @return
	 */
	public List getCategoryBreadCrumbs(int categoryId);

	/**
	 * カテゴリ情報を取得する
	 * 
	 * @param categoryId
	 * @return
	 */
	public BlogCategory getCategory(int categoryId);

	/**
	 * アバターイメージをアップロードする
	 * 
	 * @param member
	 * @param file
	 */
	public void uploadMemberImage(Member member, byte[] file) throws ImageSizeException;

	/**
	 * サムネイルイメージを作成する
	 */
	public void makeThumbnailJPG(String filePath, String fileName, int img_size) throws IOException;

	/**
	 * 画像タイプからサムネイルイメージを作成する
	 */
	public String chgImgType(String filePath, String fileName, int img_size) throws IOException;

	/**
	 * プレビュー用の切ファイル用
	 */
	public String chgPreviewImgType(String filePath, String fileName, String fm_num) throws IOException;

	/**
	 * イメージをアップロードする
	 */
	public void uploadEntryImage(Entry entry, byte[] file, String entryType) throws ImageSizeException;

	/**
	 * プレビューイメージをアップロードする
	 * 
	 * @param blogId
	 * @param currentMillis
	 */
	public void uploadEntryPreviewImage(String blogId, long currentMillis, byte[] file,
			String fileName) throws ImageSizeException;

	/**
	 * ファイルがすでに存在するかチェックする
	 * 
	 * @param entry
	 * @param fileName
	 * @return
	 */
	public boolean existEntryFile(Entry entry, String fileName);

	/**
	 * ファイルをアップロードする
	 * 
	 * @param entry
	 * @param file
	 * @param fileName
	 */
	public void uploadEntryFile(Entry entry, byte[] file, String fileName);

	/**
	 * 添付ファイルを削除する
	 * 
	 * @param entry
	 * @param fileNames
	 */
	public void deleteEntryFiles(Entry entry, String[] fileNames);

	/**
	 * 添付ファイルリストを取得する
	 * 
	 * @param entry
	 * @return
	 */
	public List listEntryFiles(Entry entry);

	/**
	 * 画像を回転する
	 * 
	 * @param entry
	 * @param degree
	 */
	public void rotateEntryImage(Entry entry, int degree);

	/**
	 * アクティベーションメールを送信する
	 * 
	 * @param account
	 */
	public void sendRegistConfirmMail(String account);

	/**
	 * 登録・変更確認メールを送信する
	 * 
	 * @param member
	 */
	public void sendMailAddressConfirm(Member member);

	/**
	 * Takes both a blog ID and a member ID and returns a raw List. The element type and filter
	 * rule are set by the bean, not by this signature.
	 */
	public List getMemberBlogList(int blogId, int memberId);

	/**
	 * 
	 * 仮パスワード送信メールを送信する
	 * 
	 * @param account
	 */
	public void sendPasswordRemind(String account);

	/**
	 * 仮パスワード送信メールを送信する
	 * 
	 * @param member
	 */
	public void sendPasswordMail(Member member);

	/**
	 * 日記カレンダー用の月単位のブログの一覧をリサーチする
	 * 
	 * @param blogId
	 * @param blogFlag
	 * @param calendar
	 * @return
	 */
	public List getPrisaviaCalendarList(int blogId, boolean blogFlag, PrisaviaCalendar calendar);

	/**
	 * すべての過去日記一覧を取得する
	 * 
	 * @param blogId
	 * @param howManyDays
	 *            表示件数
	 * @return
	 */
	public List getPastEntryList(int blogId, boolean howManyDays);

	/**
	 * アクセス数文加
	 * 
	 * @param entryId
	 */
	public void updateAccessNum(int entryId);

	/**
	 * トラックバック送信
	 * 
	 * @param entryId
	 *            日記ID
	 * @param entryURL
	 *            日記URL
	 */
	public int sendTrackback(int entryId, String entryURL);

	/**
	 * サービスのオプション情報を取得する
	 * 
	 * @return
	 */
	public Service getService();

	/**
	 * カスタムテンプレート一覧を取得する
	 * 
	 * @return
	 */
	public List getTemplateList();

	/**
	 * カスタムテンプレート情報を取得する
	 * 
	 * @return
	 */
	public Template getTemplate(int templateId);

	/**
	 * ＰＣメールニックネームの使用可否チェックを行う
	 * 
	 * @param pcEmail
	 * @return result true(使用可能) false(使用不可)
	 */
	public boolean checkMemberEmail(String pcEmail);

	/**
	 * 権限を登録・更新・削除する
	 * 
	 * @param addRoles
	 * @param updateRoles
	 * @param deleteRoles
	 * @param searchOptions
	 */
	public void updateRole(Map addRoles, Map updateRoles, Map deleteRoles, Map searchOptions);

	/**
	 * ブログ管理　ブログメンバー一覧　メンバー行追加用のメンバーの一覧を取得する
	 * 
	 * @param groupId
	 * @param blogId
	 * @param prisavia_id
	 * @param first_row
	 * @param row
	 * @return
	 */
	public List getMemberListBySearch(int groupId, int blogId, String prisavia_id, int first_row,
			int row);

	/**
	 * ブログ管理　ブログメンバー一覧　メンバー行追加用のグループの一覧を取得する
	 * 
	 * @param blogId
	 * @param findString
	 * @param first_row
	 * @param row
	 * @return
	 */
	public List getMemberGroupListBySearch(int blogId, String findString, int first_row, int row);

	/**
	 * Looks up members by blog ID alone. Unlike getMemberListBySearch, it takes no paging
	 * arguments.
	 */
	public List getMemberListByBlogId(int blogId);

	/**
	 * 日記の検索（パラメータは検索ボックスで入力した文字列）
	 * 
	 * @param memberId
	 * @param keyword
	 * @return
	 */
	public List getEntryListBySearch(int memberId, String keyword);

	/**
	 * 指定ブログ内の日記の検索（パラメータは検索ボックスで入力した文字列）
	 * 
	 * @param blogId
	 * @param memberId
	 * @param keyword
	 * @return
	 */
	public List getEntryListBySearchInBlog(int blogId, int memberId, String keyword);

	/**
	 * ライセンスチェック機能
	 * 
	 * @param license
	 * @param criteria
	 */
	public void checkLicense(License license, LicenseCriteria criteria)
			throws LicenseExpiredException, LicenseUserLimitExceededException;

	/**
	 * _getEntryListBySearchForPCUser 概 要:キーワードで検索し、ヒットした日記一覧を取得
	 *  
	 */
	List getEntryListBySearchForPCUser(int blogId, String keyword, int pageNo, int rows);

	/**
	 * Count that pairs with getEntryListBySearchForPCUser for the same blogId and keyword, so a
	 * caller can work out page totals. Both calls must use the same arguments or the page count
	 * will not match the list.
	 */
	int getEntryCountBySearchForPCUser(int blogId, String keyword);

	/**
	 * _getTagListForPCUser 概 要:ブログ内のタグ一覧を取得
	 *  
	 */
	List getTagListForPCUser(int blogId);

	/**
	 * ブログ内のタグを更新（タグの追加・更新・削除）
	 * 
	 * @param blogId
	 * @param addTagNames
	 * @param delTagIds
	 */
	public void updateTag(int blogId, Map addTagNames, Map delTagIds);

	/**
	 * _getTagIdListForPCUser 概 要:日記に設定しているタグＩＤ一覧を取得
	 *  
	 */
	String[] getTagIdArrayForPCUser(int blogId, int entryId);

	/**
	 * Sets the tags of one entry from tag IDs passed as strings, the same form
	 * getTagIdArrayForPCUser returns. The IDs are strings, so each must parse as a tag ID the bean
	 * accepts.
	 */
	void updateEntrytag(int entryId, String[] tagKindIds);

	/**
	 * Takes entry IDs as an int array, unlike the String arrays used by deleteEntry-style bulk
	 * methods elsewhere in this interface.
	 */
	void deleteTag(int blogId, int[] entryIds);

	/**
	 * Adds a named tag to a blog. It declares TagExistsException, so a duplicate name is reported
	 * as a checked exception rather than a return value.
	 */
	void registTag(int blogId, String tagName) throws TagExistsException;

	/**
	 * Count that pairs with getEntryListByTagId. Pass the same blogId, tagId and memberId so the
	 * total matches the paged list.
	 */
	int getEntryCountByTagId(int blogId, int tagId, int memberId);

	/**
	 * Paged entry list for one tag. first_row is the start position and row is the page size, as
	 * in the other *BySearch methods. The trailing memberId must match the one given to
	 * getEntryCountByTagId.
	 */
	List getEntryListByTagId(int blogId, int tagId, int first_row, int row, int memberId);

	/**
	 * Count that pairs with getPublicEntryListByTagId. It takes no member ID, so it is the variant
	 * not tied to a viewing member.
	 */
	int getPublicEntryCountByTagId(int blogId, int tagId);

	/**
	 * Paged public entry list for one tag. Call it with the same blogId and tagId as
	 * getPublicEntryCountByTagId.
	 */
	List getPublicEntryListByTagId(int blogId, int tagId, int first_row, int row);

	/**
	 * Returns the tag rows linked to one entry. getTagIdArrayForPCUser returns only IDs, and needs
	 * a blog ID as well.
	 */
	List getEntrytagList(int entryId);

	/**
	 * ブログ内のタグ数量を取得
	 * 
	 * @param blogId
	 * @return
	 */
	int getTagCount(int blogId);

	/**
	 * タグ情報を取得
	 * 
	 * @param blogId
	 * @param tagKindId
	 * @return
	 */
	Tag getTag(int blogId, int tagKindId);

	/**
	 * 日記の閲覧情報
	 * 
	 * @param entryId
	 * @param entryMemberId
	 * @param entryBlogId
	 * @param entryFlag
	 * @param categoryFlag
	 */
	public void addBlogReader(int entryId, int entryMemberId, int entryBlogId, boolean entryFlag,
			boolean categoryFlag);

	/**
	 * アクセス数文加
	 * 
	 * @param entryId
	 */
	public void updateEntryAccessNum(int entryId);

	/**
	 * 新着日記総合一覧を取得する(モバイル用)
	 * 
	 * @return
	 */
	public List getPopularEntryList(int read, int startIndex, int maxCount);

	/**
	 * ランキングの総ページ数を取得する(モバイル用)
	 * 
	 * @param rankingKind
	 * @return
	 */
	public int getRankingPageCount(String rankingKind);

	/**
	 * ランキングの開始時間と終了時間を取得する(総合ランキング)
	 * 
	 * @param rankingData
	 *            ランキング情報
	 * @param next
	 *            次のランキング期間
	 * @return Date rankingTarget ランキング集計日
	 */
	public Date getRankingTarget(String rankingData, int next);

	/**
	 * 週間ランキング用の集計日取得
	 * 
	 * @param next
	 * @return
	 */
	public Date getRankingTargetMaxByWeek(int next);

	/**
	 * 超アツランキングを取得する(総合ランキング)
	 * 
	 * @param blogId
	 * @param rankingData
	 *            ランキングの期間
	 * @param startIndex
	 *            日記の表示開始
	 * @param readCount
	 *            一ページに表示する記事の件数
	 * @param pageNo
	 *            ページ数
	 * @return List veryHotEntryList アツ日記一覧
	 */
	public List getVeryHotEntryList(int blogId, String rankingData, int startIndex, int readCount, int pageNo);

	/**
	 * 新着ランキングを取得する(総合ランキング)
	 * 
	 * @param blogId
	 * @param rankingData
	 *            ランキングの期間
	 * @param startIndex
	 *            日記の表示開始
	 * @param readCount
	 *            一ページに表示する記事の件数
	 * @param pageNo
	 *            ページ数
	 * @return List newPopularityEntryList 新着ランキング一覧
	 */
	public List getNewPopularEntryList(int blogId, String rankingData, int startIndex, int readCount, int pageNo);

	/**
	 * コメ数ランキングを取得する(総合ランキング)
	 * 
	 * @param blogId
	 * @param rankingData
	 *            ランキングの期間
	 * @param startIndex
	 *            日記の表示開始
	 * @param readCount
	 *            一ページに表示する記事の件数
	 * @param pageNo
	 *            ページ数
	 * @return List hotCommentList コメ数ランキング一覧
	 */
	public List getHotCommentEntryList(int blogId, String rankingData, int startIndex, int readCount, int pageNo);

	/**
	 * とレランキングを取得する(総合ランキング)
	 * 
	 * @param blogId
	 * @param rankingData
	 *            ランキングの期間
	 * @param startIndex
	 *            日記の表示開始
	 * @param readCount
	 *            一ページに表示する記事の件数
	 * @param pageNo
	 *            ページ数
	 * @return List hotRatingEntryList とレランキング一覧
	 */
	public List getHotRatingEntryList(int blogId, String rankingData, int startIndex, int readCount, int pageNo);

	/**
	 * 新着閲覧者一覧を取得する
	 * 
	 * @param blogId
	 * @param startIndex
	 * @param readCount
	 * @param pageNo
	 * @return List newBlogReaderList
	 */

	public List getNewBlogReaderList(int blogId, int startIndex, int readCount, int pageNo);

	/**
	 * Takes the same paging arguments as getNewBlogReaderList, but covers entry readers rather
	 * than blog readers.
	 */
	public List getNewEntryReaderList(int blogId, int startIndex, int readCount, int pageNo);

	/**
	 * ログインユーザが書き込んだコメント数を取得する
	 * 
	 * @param userId
	 * @return int myCommentCount
	 */
	int getMyCommentCount(int userId);

	/**
	 * ログインユーザが書き込んだコメント一覧を取得する
	 */
	List getMyCommentList(int blogId, int startIndex, int readCount);

	/**
	 * 指定日記のコメント数を取得する
	 * 
	 * @param entryId
	 * @return int CommentCount
	 */
	public int getEntryCommentNum(int entryId);

	/**
	 * 指定日記のコメント一覧を取得する
	 * 
	 * @param entryId
	 * @param startIndex
	 * @param readCount
	 * @return
	 */
	public List getCommentListOrderByRegistDate(int entryId, int startIndex, int readCount);

	/**
	 * 最近被コメント総数の一覧行数
	 * 
	 * @param entryId
	 * @param EntryTotal
	 * @return myCommentTotalList
	 */
	public List getMyCommentListOrderByRegistDate(int entryId, int EntryTotal);
	
	/**
	 * Count that pairs with getProfileCommentList. Pass the same page and id so the totals line
	 * up.
	 */
	public int getProfileCommentCount(int page,int id);
	
	/**
	 * Paged profile comment list. first_row is the start position and row is the page size. page
	 * and id must match the values passed to getProfileCommentCount.
	 */
	public List getProfileCommentList(int page,int id,int first_row,int row);

	/**
	 * Takes the same read, startIndex and maxCount arguments as getNewCommentList, in the same
	 * order.
	 */
	public List getNewCommentListForPortal(int read, int startIndex, int maxCount);

	/**
	 * アクセス解析 期間ごとのアクセス数を合計し、表示日数で除算する
	 * 
	 * @param blogId
	 * @param beginDateStr
	 * @param endDateStr
	 * @return
	 */
	public int getAccessCountByDate(int blogId, String beginDateStr, String endDateStr);

	/**
	 * 日記数ランキングのメンバー一覧を取得する
	 * 
	 * @param dateStr
	 * @param maxCount
	 * @param rankCounts
	 * @param portalId
	 * @return
	 */
	public List getEntryRankingMember(String dateStr, int maxCount, int rankCounts, int portalId);

	/**
	 * コメント数ランキングのメンバー一覧を取得する
	 * 
	 * @param dateStr
	 * @param maxCount
	 * @param rankCounts
	 * @param portalId
	 * @return
	 */
	public List getCommentRankingMember(String dateStr, int maxCount, int rankCounts, int portalId);

	/**
	 * 指定ブログのアツ記事一覧を表示
	 */
	public List getMostPopularEntryList(int blogId, int rankCounts, int misc);

	/**
	 * コメント情報を取得する
	 * 
	 * @param commentId
	 * @return
	 */
	public Comment getComment(int commentId);

	/**
	 * 自分が書いたコメントを削除する
	 * 
	 * @param commentId
	 */
	public void deleteMyComment(int commentId);

	/**
	 * 自分が書いたコメントを編集する
	 * 
	 * @param entryId
	 * @param commentId
	 * @param comment
	 */
	public void editMyComment(int entryId, int commentId, Comment comment);

	/**
	 * グループ一覧を取得する
	 * 
	 * @return Group情報
	 */
	public List getGroupListForPCUser();

	/**
	 * グループ情報を取得する
	 * 
	 * @param groupId
	 * @return
	 */
	public Group getGroup(int groupId);

	/**
	 * ブロググループ情報のリストを取得する
	 * 
	 * @param blogId
	 * @return 取得したブロググループ情報のリスト
	 */
	public List getBlogGroupList(int blogId);

	/**
	 * ブロググループ情報を取得する
	 * 
	 * @param blogId
	 * @param groupId
	 * @return 取得したブロググループ情報
	 */
	public BlogGroup getBlogGroup(int blogId, int groupId);

	/**
	 * ブロググループ情報を取得する
	 * 
	 * @param blogGroupId
	 * @return 取得したブロググループ情報
	 */
	public BlogGroup getBlogGroupById(int blogGroupId);

	/**
	 * ブロググループ情報を登録する
	 * 
	 * @param blogId
	 * @param groupId
	 * @param groupName
	 * @param bnRole
	 */
	public boolean addBlogGroup(int blogId, String[] groupId, String groupName, String bnRole)
			throws DuplicationException;

	/**
	 * ブロググループ情報を削除する
	 * 
	 * @param blogId
	 * @param groupIds
	 */
	public void deleteBlogGroup(int blogId, String[] groupIds);

	/**
	 * 権限を登録・更新・削除する(グループ用)
	 * 
	 * @param addRoles
	 * @param updateRoles
	 * @param deleteRoles
	 * @param memberRoles
	 */
	public void updateGroupRole(Map addRoles, Map updateRoles, Map deleteRoles, Map memberRoles);

	/**
	 * Member count for one group, used to page results such as getMemberListByGroupName.
	 */
	public int getMemberCountByGroupId(int targetGroupId);

	/**
	 * Here readCount comes before startIndex. That is the reverse of most paged methods in this
	 * interface, so pass the arguments in this order.
	 */
	public List getMemberListByGroupName(int blogId, String myGroup, int readCount, int startIndex);

	/**
	 * グループIDをチェックする
	 * 
	 * @param groupId
	 * @return boolean result
	 */
	public boolean checkGroupId(int groupId);
	
	/**
	 * ログイン履歴データを追加する
	 * 
	 * @param myId
	 */
	public void addLoginData(int myId);

	/**
	 * アクセス履歴データを追加する
	 * 
	 * @param myId
	 */
	public void addAccessData(int myId);

	/**
	 * コメントに対する返信一覧を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getCommentFollowList(int entryId, int maxCount, int commentTotal);

	/**
	 * ファイルがすでに存在するかチェックする
	 * 
	 * @param entry
	 * @param fileName
	 * @return
	 */
	public boolean existEntryCommentFile(Entry entry, String fileName);

	/**
	 * ファイルをアップロードする
	 * 
	 * @param comment
	 * @param entry
	 * @param file
	 * @param fileName
	 */
	public void uploadEntryCommentFile(Comment comment, Entry entry, byte[] file, String fileName);

	/**
	 * 添付ファイルリストを取得する
	 * 
	 * @param entry
	 * @param commentKind
	 * @return
	 */
	public List listEntryCommentFiles(Entry entry, int commentKind);

	/**
	 * コメントの添付ファイルを削除する
	 * 
	 * @param entry
	 * @param comment
	 * @param fileNames
	 */
	public void deleteCommentFiles(Entry entry, Comment comment, String[] fileNames);

	/**
	 * 自分のコメントの添付ファイルがすでに存在するかチェックする
	 * 
	 * @param entry
	 * @param entryId
	 * @param fileName
	 * @return
	 */
	public boolean existMyCommentFile(Entry entry, int entryId, String fileName);

	/**
	 * 自分のコメントの添付ファイルをアップロードする
	 * 
	 * @param comment
	 * @param entry
	 * @param file
	 * @param fileName
	 */
	public void uploadMyCommentFile(Comment comment, Entry entry, byte[] file, String fileName);

	/**
	 * とレの追加
	 * 
	 * @param entrytId
	 *            とレの対象の日記ID
	 * @param userId
	 */
	public void addRating(int entrytId, int userId);

	/**
	 * Rating count for one entry, the figure addRating adds to.
	 */
	public int getRatingCount(int entryId);

	/**
	 * 性別カテゴリリストを取得する
	 * 
	 * @return List sex
	 */
	public List getProfileSex();

	/**
	 * 血液型カテゴリリストを取得する
	 * 
	 * @return List bloodType
	 */

	public List getProfileBloodtype();

	/**
	 * 都道府県カテゴリリストを取得する
	 * 
	 * @return List pref
	 */
	public List getProfilePref();

	/**
	 * グループカテゴリリストを取得する
	 * 
	 * @return List group
	 */
	public List getProfileGroup();

	/**
	 * 誕生月カテゴリリストを取得する
	 * 
	 * @return List birthMonth
	 */
	public List getProfileBirthMonth();

	/** 性別検索リストを取得する */
	public int getProfileMemberBySexCount(int searchTarget);

	/** 性別検索リストを取得する */
	public List getProfileMemberBySex(int searchTarget, int read, int PageNo);

	/** 血液型検索リストを取得する */
	public int getProfileMemberByBloodTypeCount(int searchTarget);

	/** 血液型検索リストを取得する */
	public List getProfileMemberByBloodType(int searchTarget, int read, int PageNo);

	/** 誕生月検索リストを取得する */
	public int getProfileMemberByBirthMonthCount(int searchTarget);

	/** 誕生月検索リストを取得する */
	public List getProfileMemberByBirthMonth(int searchTarget, int read, int PageNo);

	/** 出身地検索リストを取得する */
	public int getProfileMemberByPrefCount(String searchTarget);

	/** 出身地検索リストを取得する */
	public List getProfileMemberByPref(String searchTarget, int read, int PageNo);

	/** グループ検索リストを取得する */
	public int getProfileMemberByGroupCount(int searchTarget);

	/** グループ検索リストを取得する */
	public List getProfileMemberByGroup(int searchTarget, int read, int PageNo);

	/**
	 * Argument order is portalId, misc, rankCounts, the same order as getPopularRatingEntryList.
	 */
	public List getRatingEntryList(int portalId, int misc, int rankCounts);

	/**
	 * [Portal User対応] マイブログ日記一覧表示用データ取得
	 * 
	 * @param portalId
	 * @param portalRow
	 * @param noticePageId
	 */
	public List getPortalMyEntryList(int portalId, int portalRow, int noticePageId);

	/**
	 * Returns the participant IDs of one event as strings, not as the EventMember objects
	 * getEventMemberList returns.
	 */
	public String[] getEventMemberIdArray(int eventId);

	/**
	 * イベント参加者リストを取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getEventMemberListByEntryId(int entryId);

	/**
	 * イベント情報を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public Event getEventByEntryId(int entryId);

	/**
	 * イベント情報を取得する
	 * 
	 * @param eventId
	 * @return
	 */
	public Event getEvent(int eventId);

	/**
	 * イベントの登録・更新
	 * 
	 * @param event
	 * @return
	 */
	public int setEvent(Event event);

	/**
	 * イベント日時の登録・更新
	 * 
	 * @param eventDate
	 * @return
	 */
	public int setEventDate(EventDate eventDate);

	/**
	 * イベント参加者の登録・更新
	 * 
	 * @param eventMember
	 * @return
	 */
	public int setEventMember(EventMember eventMember);

	/**
	 * イベント日程情報を取得する
	 * 
	 * @param eventDateId
	 * @return
	 */
	public EventDate getEventDate(int eventDateId);

	/**
	 * イベントに登録した日時を取得する
	 * 
	 * @param eventId
	 * @return
	 */
	public List getEventDateList(int eventId);

	/**
	 * 日記IDからイベント日時の一覧を取得する
	 * 
	 * @param entryId
	 * @return
	 */
	public List getEventDateListByEntryId(int entryId);

	/**
	 * イベント日程を登録する
	 * 
	 * @param eventId
	 * @param date
	 * @return
	 */
	public int registEventDate(int eventId, String date) throws Exception;

	/**
	 * イベントを更新する
	 * 
	 * @param eventId
	 * @param addDates
	 * @param deleteDates
	 */
	public void updateEventDate(int eventId, Map addDates, Map deleteDates);

	/**
	 * イベント日程を削除する
	 * 
	 * @param eventId
	 * @param eventDates
	 */
	public void deleteEventDate(int eventId, int[] eventDates);

	/**
	 * イベント参加情報を取得する
	 * 
	 * @param eventId
	 * @param memberId
	 * @return
	 */
	public EventMember getEventMember(int eventId, int memberId);

	/**
	 * イベント参加者のステータスを更新する
	 * 
	 * @param eventId
	 * @param memberId
	 * @param atndStatus
	 */
	public void updateEventMemberStatus(int eventId, int memberId, int atndStatus);

	/**
	 * イベント参加者のステータスをアップデートする
	 * 
	 * @param eventId
	 * @param atndStatus
	 */
	public void updateEventMemberStatusByEventId(int eventId, int atndStatus);

	/**
	 * イベントの参加者リストを取得する
	 * 
	 * @param eventId
	 * @return
	 */
	public List getEventMemberList(int eventId);

	/**
	 * イベントを削除する
	 * 
	 * @param eventId
	 */

	public void deleteEvent(int eventId);

	/**
	 * お気に入り読者に表示のため最近ログインしたモブログ一覧を取得する
	 * 
	 * @param myId
	 * @param max
	 * @param forRank
	 * @return
	 */
	public List getReaderList(int myId, int max, int forRank);

	/**
	 * 自分の日記のコメント一覧を取得する
	 * 
	 * @param portalId
	 * @param portalRow
	 * @param noticePageId
	 * @return
	 */
	public List getNewCommentListForMyEntry(int portalId, int portalRow, int noticePageId);

	/**
	 * マイページー自分の日記のとレ一覧を表示
	 * 
	 * @param portalId
	 * @param portalRow
	 * @param noticePageId
	 * @return
	 */
	public List getRatingEntryListForMyEntry(int portalId, int portalRow, int noticePageId);

	/**
	 * [ポータルユーザ対応] 人気のとレ上位10件の一覧を取得するSP記述を行う(取得するデーター：作者・タイトル）
	 * 
	 * @param portalId
	 * @param misc
	 * @param rankCounts
	 * @return
	 */
	public List getPopularRatingEntryList(int portalId, int misc, int rankCounts);

}
