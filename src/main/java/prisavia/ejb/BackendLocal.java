/*
 * Declares the local business interface of the Backend session bean, offering the same operations
 * as Backend to callers in the same container. Instances come from BackendLocalHome.create(),
 * whose home BackendUtil.getLocalHome() looks up and caches. As an EJBLocalObject it declares no
 * RemoteException, and local EJB calls pass arguments and results by reference. The caller and the
 * bean therefore share the same Member, Entry, List and Map objects rather than copies. The
 * checked application exceptions match those of the remote interface, so code can move between the
 * two views with only the RemoteException handling changed.
 */
package prisavia.ejb;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBLocalObject;

import prisavia.data.Blog;
import prisavia.data.BlogCategory;
import prisavia.data.BlogGroup;
import prisavia.data.BlogMember;
import prisavia.data.Entry;
import prisavia.data.Event;
import prisavia.data.EventDate;
import prisavia.data.EventMember;
import prisavia.data.Group;
import prisavia.data.Member;
import prisavia.data.Operator;
import prisavia.data.Report;
import prisavia.data.Service;
import prisavia.data.Template;
import prisavia.exception.BlogCategoryExistsException;
import prisavia.exception.DuplicationException;
import prisavia.exception.ImageSizeException;
import prisavia.exception.LimitUserException;
import prisavia.exception.TagExistsException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

/**
 * Kept in step with Backend method for method. A method added to one and not the other leaves the
 * two views offering different operations.
 */
public interface BackendLocal extends EJBLocalObject
{
	/**
	 * Without RemoteException, a system failure inside the bean reaches a local caller as an
	 * unchecked exception, typically the container's EJBException.
	 */
	public Operator login(String account, String password);

	public Report getServiceSummary();

	/**
	 * Still declares the broad Exception, so local callers must catch it just as remote ones do.
	 */
	public int getMemberCountUnderLicense() throws Exception;

	/**
	 * DuplicationException stays a checked application exception, so the caller receives it
	 * directly rather than wrapped by the container.
	 */
	public void addMember(Member member) throws DuplicationException;

	/**
	 * The raw list is handed over by reference, so the bean works on the caller's own list and its
	 * elements.
	 */
	public void addMemberList(List memberList) throws DuplicationException,
			LimitUserException;

	/**
	 * Same argument order as the remote version: page, serviceId, searchWord, searchKey,
	 * organizationType.
	 */
	public List getMemberListBySearch(int page, int serviceId,
			String searchWord, int searchKey, int organizationType);

	public List getMemberListBySearchForChangeBlogOwner(int page,
			int serviceId, String searchWord, int searchKey,
			int organizationType);

	/**
	 * Here searchKey comes first and page third, unlike getMemberListBySearch. The compiler does
	 * not check int positions against each other.
	 */
	public List getMemberListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType);

	public List getMemberListByBlogIdForBackend(int blogId);

	public List getMemberGroupListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType);

	public int getMemberCountBySearchForBackend(int searchKey, String searchWord);

	public List getMemberListForBackend();

	public List getMemberListByAccountForBackend(String account);

	public List getMemberListByNicnameForBackend(String searchNicname);

	public Member getMember(int memberId);

	public Member getMemberByAccount(String account);

	public int getMemberCountForBackend(String searchWord);

	/**
	 * Receives the caller's Member object itself rather than a serialized copy.
	 */
	public void deleteMember(Member member);

	/**
	 * member and blogMemberList are shared with the caller, so any change the bean makes to them
	 * stays visible after the call returns.
	 */
	public void updateMember(Member member, List blogMemberList,
			int organizationType);

	/**
	 * A raw Map with agreed key and value types, shared by reference with the caller.
	 */
	public void updateMemberStatus(Map memberIdMap);

	public List getBlogListBySearch(int page, int status, String searchWord,
			int searchKey, int pageSize);

	public int getBlogCountBySearch(int status, int searchKey, String searchWord);

	public List getCategoryList(int serviceId);

	public BlogCategory getCategory(int categoryId);

	public void registBlogCategory(String categoryName, int serviceId)
			throws BlogCategoryExistsException;

	/**
	 * The parameter is named categoryId here but holds an array of ids, as in the remote version.
	 */
	public void deleteBlogCategory(int[] categoryId);

	public void updateCategory(Map NameMap, Map IdMap);

	public int getBlogCategoryCount(int serviceId);

	public List getLinkList(int blogId);

	public List getReportList(int serviceId, int year, int month);

	public List getBlogMemberList(int blogId);

	public BlogMember getBlogMember(int id, int blogId);

	/**
	 * Returns a boolean and can also throw DuplicationException, so callers need to check both.
	 */
	public boolean addBlogMember(int blogId, String[] idArray,
			String selectedRole, String selectedEditMode)
			throws DuplicationException;

	public void deleteBlogMember(int blogId, String[] idArray);

	public List getEntryList(int page, int blogId, int pageSize);

	public int getEntryCount(int blogId);

	public Entry getEntry(int entryId);

	/**
	 * Like the other set methods, returns an int rather than the stored Entry.
	 */
	public int setEntry(Entry entry);

	public void updateEntryStatus(Map entryIdMap);

	public void updateBlogStatus(Map blogIdMap);

	/**
	 * ブログを取得する。
	 */
	public Blog getBlog(int blogId);

	/**
	 * ブログを登録する。
	 */
	public int setBlog(Blog blog, BlogMember blogMember);

	/**
	 * 画像サムネイルの作成
	 */
	public void makeThumbnailJPG(String sourceFileName, String destFileName,
			int thumbnailRatio) throws IOException;

	/**
	 * 画像フォーマットの変換
	 */
	public String chgImgType(String sourceFileName, String destFormat,
			int thumbnailRatio) throws IOException;

	/**
	 * The byte array is shared with the bean rather than copied, so a large image is not
	 * serialized on each call.
	 */
	public void uploadMemberImage(Member member, byte[] fileContent)
			throws ImageSizeException;

	public void uploadEntryImage(Entry entry, byte[] fileContent, String fileExt)
			throws ImageSizeException;

	/**
	 * Declares no ImageSizeException, unlike the image uploads above.
	 */
	public void uploadEntryFile(Entry entry, byte[] fileContent, String fileName);

	/**
	 * This check and a later uploadEntryFile are separate calls, so the answer can be out of date
	 * by the time the upload runs.
	 */
	public boolean existEntryFile(Entry entry, String fileName);

	public void deleteEntryFiles(Entry entry, String[] fileNameArray);

	public List listEntryFiles(Entry entry);

	public void rotateEntryImage(Entry entry, int degree);

	public List getCommentList(int entryId);

	public void deleteComment(String[] idArray);

	public List getTrackBackList(int entryId);

	public void deleteTrackBack(String[] idArray);

	public List getHotBlogList();

	public void setHotBlogList(List hotBlogList);

	public void setBlogCategoryList(List categoryList);

	public List getNoticeBlogList();

	public int sendTrackback(int categoryId, String serverName);

	public Service getService();

	public void updateService(Service service);

	public List getOperatorList();

	public void addOperator(Operator operator) throws DuplicationException;

	public Operator getOperator(int id);

	public Operator getOperatorByAccount(String account);

	public void updateOperator(Operator operator);

	public void deleteOperator(Operator operator);

	public List getTemplateList();

	public Template getTemplate(int templateId);

	public void setTemplate(Template template);

	public void deleteTemplate(String[] idArray);

	/**
	 * 権限更新
	 */
	public void updateRole(Map formerRoleMap, Map formerRecieveMap,
			Map latterRoleMap, Map latterRecieveMap);

	/**
	 * そのカテゴリに所属するブログ数を返す。
	 */
	public int getCategoryBlogNum(int categoryId);

	/**
	 * 一括会員登録
	 */
	public void registerMemberByCsv(byte[] csvByte, License license)
			throws Exception;

	/**
	 * カテゴリの階層レベルを返す。
	 */
	public int getCategoryLevel(int parentId);

	public List getCategoryBreadCrumbs(int categoryId);

	/**
	 * Returns normally only when neither license exception is thrown. Both are checked and must be
	 * handled.
	 */
	public void checkLicense(License license, LicenseCriteria licenseCriteria)
			throws LicenseExpiredException, LicenseUserLimitExceededException;

	/**
	 * ブログメンバーコピー
	 * 
	 * @param blogMemberList
	 *            コピー先ブログ
	 */
	public boolean copyBlogMember(int blogId, List blogMemberList)
			throws DuplicationException;

	public List getEntryListBySearchForBackend(int selectedBlogId,
			String selectedStatus, int selectedSearchKey, int page);

	/**
	 * The search key is a String here, while the list method takes an int, and no status is
	 * passed.
	 */
	public int getEntryCountBySearchForBackend(int selectedBlogId,
			String selectedSearchKey);

	public List getTagListForBackend(int blogId);

	public int getTagCount(int blogId);

	public void registTag(int blogId, String tag) throws TagExistsException;

	public void updateTag(int blogId, Map nameMap, Map idMap);

	public void deleteTag(int blogId, int[] categoryIdArray);

	/**
	 * Returns String ids, the same form updateEntrytag takes.
	 */
	public String[] getTagIdArrayForBackend(int blogId, int selectedEntryId);

	public void updateEntrytag(int entryId, String[] tag);

	public List getMemberListForChangeBlogOwner(int organizationType);

	/**
	 * Declares Exception, so local callers must catch broadly as well.
	 */
	public void changeBlogOwner(int selectedMemberId, int selectedBlogId)
			throws Exception;

	public void addGroup(Group group) throws DuplicationException;

	public int getGroupCountBySearchForBackend(int searchKey, String searchWord);

	public List getGroupListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType);

	public void updateGroupStatus(Map groupIdMap);

	public Group getGroup(int groupId);

	/**
	 * Declares DuplicationException on update as well as on addGroup.
	 */
	public void updateGroup(Group group) throws DuplicationException;

	public void deleteGroup(Group group);

	public int getMemberCountByGroupId(int groupId);

	public List getMemberListByGroupId(int page, int groupId,
			int organizationType);

	public List getMemberListByGroupName(int selectedSearchKey,
			String searchWord, int groupId, int organizationType);

	public List getMemberListByGroupNameForChangeBlogOwner(
			int selectedSearchKey, String searchWord, int groupId,
			int organizationType);

	public void updateMemberGroupId(int groupId);

	public int getNoGroupMemberCount();

	/**
	 * page and organizationType have no counterpart in getNoGroupMemberCount, which takes no
	 * arguments.
	 */
	public List getNoGroupMemberList(int page, int organizationType);

	public List getNoGroupMemberAll(int page, String searchWord,
			int searchKey, int organizationType);

	public List getGroupListForBackend();

	public void addGroupMember(List groupMemberIdList);

	public List getBlogGroupList(int groupId);

	public BlogGroup getBlogGroup(int id, int groupId);

	public BlogGroup getBlogGroupById(int id);

	/**
	 * Mirrors addBlogMember, with groupId in place of blogId.
	 */
	public boolean addBlogGroup(int groupId, String[] idArray,
			String selectedRole, String selectedEditMode)
			throws DuplicationException;

	public void deleteBlogGroup(int blogId, String[] idArray);

	/**
	 * グループ権限更新
	 */
	public void updateGroupRole(Map formerRoleMap, Map formerRecieveMap,
			Map latterRoleMap, Map latterRecieveMap);

	public List getMyBlogList(int memberId);

	public boolean checkGroupId(int groupId);

	public boolean checkGroupIdNotDelete(int groupId);

	/**
	 * 画像フォーマットの変換
	 */
	public String chgImgType(String sourceFileName, String destFormat,
			String ext) throws IOException;

	/**
	 * The caller supplies both the target path and the image bytes.
	 */
	public void uploadLogoImage(String filePath, byte[] bb);

	public List getReportByMonth(int year, int month);

	public List getReportByWeek(int year, int week);

	public void updateMemberBlogReaderAcceptFlag(boolean blogReaderAcceptFlag);

	public List getReportListForBackend();

	/**
	 * Takes no period, unlike getReportByMonth.
	 */
	public int getReportByMonthCount();

	public int getReportByWeekCount();

	public List getBlogMemberAndOwnerList(int blogId);

	/**
	 * イベントを登録する。
	 */
	public int setEvent(Event event);

	/**
	 * イベント情報を取得する。
	 */
	public Event getEvent(int eventId);

	/**
	 * イベント日付リストを取得する。
	 */
	public List getEventDateList(int eventId);

	/**
	 * イベント日付を登録する。
	 */
	public int setEventDate(EventDate eventDate);

	/**
	 * イベントIdメンバーのステータスを更新する。
	 */
	public void updateEventMemberStatusByEventId(int eventId, int status);

	/**
	 * イベントに参加希望のユーザー情報を取得
	 */
	public EventMember getEventMember(int memberId, int eventDateId);

	/**
	 * イベント参加者を登録する
	 */
	public int setEventMember(EventMember eventMember);

	/**
	 * entryIdよりイベントのデータを取得する。
	 */
	public Event getEventByEntryId(int entryId);

	/**
	 * イベントの参加者の ordarレコードを配列で取得する。
	 */
	public String[] getEventMemberIdArray(int eventId);

	/**
	 * イベントを削除する
	 */
	public void deleteEvent(int eventId);

	/**
	 * イベント日程を削除する
	 */
	public void deleteEventDate(int entryId, int[] eventDateIdArray);

	/**
	 * イベント日程を更新する
	 */
	public void updateEventDate(int entryId, Map nameMap, Map idMap);

	/**
	 * イベント日程情報を登録する。
	 */
	public int registEventDate(int entryId, String date) throws Exception;

	/**
	 * Fetched by its own id, not by eventId as getEventDateList is.
	 */
	public EventDate getEventDate(int eventDateId);


}
