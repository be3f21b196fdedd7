/*
 * Declares the remote business interface of the Backend session bean, through which administrative
 * clients log in operators and manage members, groups, blogs, categories, entries, tags, files,
 * templates, reports, licenses and events. A client gets an instance from BackendHome.create(),
 * usually after finding the home through BackendUtil, and then calls these methods over RMI.
 * Because it extends EJBObject, every method declares RemoteException, and arguments and results
 * cross the call by value. Edits to a returned object therefore stay on the caller's side until it
 * is passed back through an update or set method. Collections are raw List and Map types, so their
 * element types are an agreement between callers and the bean.
 */
package prisavia.ejb;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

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
 * As an EJBObject subtype this is the view a container stub serves to clients. BackendLocal
 * declares the same operations for callers in the same container, so a signature change here
 * normally needs the matching change there.
 */
public interface Backend extends EJBObject
{
	/**
	 * There is no dedicated checked exception for rejected credentials, so callers must inspect
	 * what comes back.
	 */
	public Operator login(String account, String password)
			throws RemoteException;

	public Report getServiceSummary() throws RemoteException;

	/**
	 * Declaring Exception makes callers handle every checked exception, so naming RemoteException
	 * beside it adds nothing to what must be caught.
	 */
	public int getMemberCountUnderLicense() throws Exception, RemoteException;

	/**
	 * DuplicationException is the one checked, non-transport failure declared here, kept apart
	 * from transport problems that arrive as RemoteException.
	 */
	public void addMember(Member member) throws DuplicationException,
			RemoteException;

	/**
	 * The raw List gives no element type, so callers must fill it with what the bean expects.
	 * LimitUserException is a second declared failure beyond those of addMember.
	 */
	public void addMemberList(List memberList) throws DuplicationException,
			LimitUserException, RemoteException;

	/**
	 * Parameter order is page, serviceId, searchWord, searchKey, organizationType. The compiler
	 * does not check int positions against each other, so swapping page and searchKey still
	 * compiles.
	 */
	public List getMemberListBySearch(int page, int serviceId,
			String searchWord, int searchKey, int organizationType)
			throws RemoteException;

	public List getMemberListBySearchForChangeBlogOwner(int page,
			int serviceId, String searchWord, int searchKey,
			int organizationType) throws RemoteException;

	/**
	 * Here searchKey comes first and page third. Its count partner
	 * getMemberCountBySearchForBackend receives only searchKey and searchWord, so that total
	 * cannot take organizationType into account.
	 */
	public List getMemberListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType)
			throws RemoteException;

	public List getMemberListByBlogIdForBackend(int blogId)
			throws RemoteException;

	public List getMemberGroupListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType)
			throws RemoteException;

	public int getMemberCountBySearchForBackend(int searchKey, String searchWord)
			throws RemoteException;

	public List getMemberListForBackend() throws RemoteException;

	public List getMemberListByAccountForBackend(String account)
			throws RemoteException;

	public List getMemberListByNicnameForBackend(String searchNicname)
			throws RemoteException;

	public Member getMember(int memberId) throws RemoteException;

	public Member getMemberByAccount(String account) throws RemoteException;

	public int getMemberCountForBackend(String searchWord)
			throws RemoteException;

	/**
	 * Takes a whole Member rather than an id. Remotely the bean gets a serialized copy, so it sees
	 * the caller's field values as they were at the moment of the call.
	 */
	public void deleteMember(Member member) throws RemoteException;

	public void updateMember(Member member, List blogMemberList,
			int organizationType) throws RemoteException;

	/**
	 * Status changes travel as a raw Map whose key and value types are agreed between caller and
	 * bean. updateEntryStatus, updateBlogStatus and updateGroupStatus use the same shape.
	 */
	public void updateMemberStatus(Map memberIdMap) throws RemoteException;

	/**
	 * Arguments are page, status, searchWord, searchKey, pageSize, while getBlogCountBySearch
	 * takes status, searchKey, searchWord. Pass the same filters to both so the count matches the
	 * listed blogs.
	 */
	public List getBlogListBySearch(int page, int status, String searchWord,
			int searchKey, int pageSize) throws RemoteException;

	public int getBlogCountBySearch(int status, int searchKey, String searchWord)
			throws RemoteException;

	public List getCategoryList(int serviceId) throws RemoteException;

	public BlogCategory getCategory(int categoryId) throws RemoteException;

	/**
	 * BlogCategoryExistsException is its one declared checked failure besides RemoteException.
	 */
	public void registBlogCategory(String categoryName, int serviceId)
			throws BlogCategoryExistsException, RemoteException;

	public void deleteBlogCategory(int[] categoryIdArray)
			throws RemoteException;

	/**
	 * Two raw maps, one of names and one of ids, are passed together. updateTag and
	 * updateEventDate take the same pair.
	 */
	public void updateCategory(Map NameMap, Map IdMap) throws RemoteException;

	public int getBlogCategoryCount(int serviceId) throws RemoteException;

	public List getLinkList(int blogId) throws RemoteException;

	public List getReportList(int serviceId, int year, int month)
			throws RemoteException;

	public List getBlogMemberList(int blogId) throws RemoteException;

	public BlogMember getBlogMember(int id, int blogId) throws RemoteException;

	/**
	 * Member ids are passed as String values, and role and edit mode as strings. The call can
	 * report its outcome both through the boolean result and through DuplicationException, so
	 * callers need to check both.
	 */
	public boolean addBlogMember(int blogId, String[] idArray,
			String selectedRole, String selectedEditMode)
			throws DuplicationException, RemoteException;

	public void deleteBlogMember(int blogId, String[] idArray)
			throws RemoteException;

	/**
	 * The caller does the page arithmetic from a total. For example, with getEntryCount at 45 and
	 * pageSize 20, the entries span 3 pages, the last holding 5.
	 */
	public List getEntryList(int page, int blogId, int pageSize)
			throws RemoteException;

	public int getEntryCount(int blogId) throws RemoteException;

	public Entry getEntry(int entryId) throws RemoteException;

	/**
	 * Returns an int instead of the saved Entry. setBlog, setEvent, setEventDate, setEventMember
	 * and registEventDate follow the same int-returning pattern.
	 */
	public int setEntry(Entry entry) throws RemoteException;

	public void updateEntryStatus(Map entryIdMap) throws RemoteException;

	public void updateBlogStatus(Map blogIdMap) throws RemoteException;

	/**
	 * ブログを取得する。
	 */
	public Blog getBlog(int blogId) throws RemoteException;

	/**
	 * ブログを登録する。
	 */
	public int setBlog(Blog blog, BlogMember blogMember) throws RemoteException;

	/**
	 * 画像サムネイルの作成
	 */
	public void makeThumbnailJPG(String sourceFileName, String destFileName,
			int thumbnailRatio) throws IOException, RemoteException;

	/**
	 * 画像フォーマットの変換
	 */
	public String chgImgType(String sourceFileName, String destFormat,
			int thumbnailRatio) throws IOException, RemoteException;

	/**
	 * The whole image is sent as one byte array, so the full file is held in memory and serialized
	 * across the call. ImageSizeException is the declared checked failure.
	 */
	public void uploadMemberImage(Member member, byte[] fileContent)
			throws ImageSizeException, RemoteException;

	/**
	 * The extension is passed separately because a byte array carries no file name.
	 */
	public void uploadEntryImage(Entry entry, byte[] fileContent, String fileExt)
			throws ImageSizeException, RemoteException;

	/**
	 * Unlike the two image uploads, this one declares no ImageSizeException.
	 */
	public void uploadEntryFile(Entry entry, byte[] fileContent, String fileName)
			throws RemoteException;

	/**
	 * Checking existence and then uploading are two separate remote calls, so nothing here keeps
	 * the file set fixed between them.
	 */
	public boolean existEntryFile(Entry entry, String fileName)
			throws RemoteException;

	/**
	 * File names, not ids, identify what to remove, matching the fileName used by uploadEntryFile
	 * and existEntryFile.
	 */
	public void deleteEntryFiles(Entry entry, String[] fileNameArray)
			throws RemoteException;

	public List listEntryFiles(Entry entry) throws RemoteException;

	public void rotateEntryImage(Entry entry, int degree)
			throws RemoteException;

	public List getCommentList(int entryId) throws RemoteException;

	/**
	 * Comment and trackback ids arrive as String arrays, while deleteBlogCategory takes int ids,
	 * so callers must supply the type each method declares.
	 */
	public void deleteComment(String[] idArray) throws RemoteException;

	public List getTrackBackList(int entryId) throws RemoteException;

	public void deleteTrackBack(String[] idArray) throws RemoteException;

	public List getHotBlogList() throws RemoteException;

	public void setHotBlogList(List hotBlogList) throws RemoteException;

	public void setBlogCategoryList(List categoryList) throws RemoteException;

	public List getNoticeBlogList() throws RemoteException;

	public int sendTrackback(int categoryId, String serverName)
			throws RemoteException;

	public Service getService() throws RemoteException;

	public void updateService(Service service) throws RemoteException;

	public List getOperatorList() throws RemoteException;

	/**
	 * As with addMember, DuplicationException is the declared checked failure.
	 */
	public void addOperator(Operator operator) throws DuplicationException,
			RemoteException;

	public Operator getOperator(int id) throws RemoteException;

	public Operator getOperatorByAccount(String account) throws RemoteException;

	public void updateOperator(Operator operator) throws RemoteException;

	public void deleteOperator(Operator operator) throws RemoteException;

	public List getTemplateList() throws RemoteException;

	public Template getTemplate(int templateId) throws RemoteException;

	public void setTemplate(Template template) throws RemoteException;

	public void deleteTemplate(String[] idArray) throws RemoteException;

	/**
	 * 権限更新
	 */
	public void updateRole(Map formerRoleMap, Map formerRecieveMap,
			Map latterRoleMap, Map latterRecieveMap) throws RemoteException;

	/**
	 * そのカテゴリに所属するブログ数を返す。
	 */
	public int getCategoryBlogNum(int categoryId) throws RemoteException;

	/**
	 * 一括会員登録
	 */
	public void registerMemberByCsv(byte[] csvByte, License license)
			throws Exception, RemoteException;

	/**
	 * カテゴリの階層レベルを返す。
	 */
	public int getCategoryLevel(int parentId) throws RemoteException;

	public List getCategoryBreadCrumbs(int categoryId) throws RemoteException;

	/**
	 * Problems are signalled only through the two checked license exceptions, so a normal return
	 * means neither was thrown. Callers must handle both.
	 */
	public void checkLicense(License license, LicenseCriteria licenseCriteria)
			throws LicenseExpiredException, LicenseUserLimitExceededException,
			RemoteException;

	/**
	 * ブログメンバーコピー
	 * 
	 * @param blogMemberList
	 *            コピー先ブログ
	 */
	public boolean copyBlogMember(int blogId, List blogMemberList)
			throws DuplicationException, RemoteException;

	/**
	 * The search key is an int here but a String in getEntryCountBySearchForBackend, and the count
	 * takes no status. Callers must convert and match the filters themselves so the list and the
	 * count agree.
	 */
	public List getEntryListBySearchForBackend(int selectedBlogId,
			String selectedStatus, int selectedSearchKey, int page)
			throws RemoteException;

	public int getEntryCountBySearchForBackend(int selectedBlogId,
			String selectedSearchKey) throws RemoteException;

	public List getTagListForBackend(int blogId) throws RemoteException;

	public int getTagCount(int blogId) throws RemoteException;

	public void registTag(int blogId, String tag) throws TagExistsException,
			RemoteException;

	public void updateTag(int blogId, Map nameMap, Map idMap)
			throws RemoteException;

	/**
	 * Ids to remove come as an int array named categoryIdArray, the same form deleteBlogCategory
	 * uses.
	 */
	public void deleteTag(int blogId, int[] categoryIdArray)
			throws RemoteException;

	/**
	 * Returns tag ids as strings, the form updateEntrytag accepts, so a result can be edited and
	 * sent back.
	 */
	public String[] getTagIdArrayForBackend(int blogId, int selectedEntryId)
			throws RemoteException;

	public void updateEntrytag(int entryId, String[] tag)
			throws RemoteException;

	public List getMemberListForChangeBlogOwner(int organizationType)
			throws RemoteException;

	/**
	 * Declares the broad Exception, so any checked failure can surface and callers must catch
	 * Exception.
	 */
	public void changeBlogOwner(int selectedMemberId, int selectedBlogId)
			throws Exception, RemoteException;

	public void addGroup(Group group) throws DuplicationException,
			RemoteException;

	public int getGroupCountBySearchForBackend(int searchKey,
			String searchWord) throws RemoteException;

	public List getGroupListBySearchForBackend(int searchKey,
			String searchWord, int page, int organizationType)
			throws RemoteException;

	public void updateGroupStatus(Map groupIdMap) throws RemoteException;

	public Group getGroup(int groupId) throws RemoteException;

	public void updateGroup(Group group) throws DuplicationException,
			RemoteException;

	public void deleteGroup(Group group) throws RemoteException;

	public int getMemberCountByGroupId(int groupId) throws RemoteException;

	/**
	 * Takes page and organizationType, but getMemberCountByGroupId takes only groupId, so that
	 * total cannot reflect organizationType.
	 */
	public List getMemberListByGroupId(int page, int groupId,
			int organizationType) throws RemoteException;

	public List getMemberListByGroupName(int selectedSearchKey,
			String searchWord, int groupId, int organizationType)
			throws RemoteException;

	public List getMemberListByGroupNameForChangeBlogOwner(
			int selectedSearchKey, String searchWord, int groupId,
			int organizationType) throws RemoteException;

	public void updateMemberGroupId(int groupId) throws RemoteException;

	public int getNoGroupMemberCount() throws RemoteException;

	public List getNoGroupMemberList(int page, int organizationType)
			throws RemoteException;

	public List getNoGroupMemberAll(int page, String searchWord,
			int searchKey, int organizationType) throws RemoteException;

	public List getGroupListForBackend() throws RemoteException;

	public void addGroupMember(List groupMemberIdList) throws RemoteException;

	public List getBlogGroupList(int groupId) throws RemoteException;

	public BlogGroup getBlogGroup(int id, int groupId) throws RemoteException;

	public BlogGroup getBlogGroupById(int id) throws RemoteException;

	/**
	 * Same shape as addBlogMember, with groupId where that method takes blogId.
	 */
	public boolean addBlogGroup(int groupId, String[] idArray,
			String selectedRole, String selectedEditMode)
			throws DuplicationException, RemoteException;

	public void deleteBlogGroup(int blogId, String[] idArray)
			throws RemoteException;

	/**
	 * グループ権限更新
	 */
	public void updateGroupRole(Map formerRoleMap, Map formerRecieveMap,
			Map latterRoleMap, Map latterRecieveMap) throws RemoteException;

	public List getMyBlogList(int memberId) throws RemoteException;

	public boolean checkGroupId(int groupId) throws RemoteException;

	public boolean checkGroupIdNotDelete(int groupId) throws RemoteException;

	/**
	 * 画像フォーマットの変換
	 */
	public String chgImgType(String sourceFileName, String destFormat,
			String ext) throws IOException, RemoteException;

	/**
	 * The caller chooses the destination path string as well as supplying the bytes.
	 */
	public void uploadLogoImage(String filePath, byte[] bb)
			throws RemoteException;

	/**
	 * getReportByMonthCount and getReportByWeekCount take no year, month or week, so their counts
	 * are not narrowed to the period passed here.
	 */
	public List getReportByMonth(int year, int month) throws RemoteException;

	public List getReportByWeek(int year, int week) throws RemoteException;

	public void updateMemberBlogReaderAcceptFlag(boolean blogReaderAcceptFlag)
			throws RemoteException;

	public List getReportListForBackend() throws RemoteException;

	public int getReportByMonthCount() throws RemoteException;

	public int getReportByWeekCount() throws RemoteException;

	public List getBlogMemberAndOwnerList(int blogId) throws RemoteException;

	/**
	 * イベントを登録する。
	 */
	public int setEvent(Event event) throws RemoteException;

	/**
	 * イベント情報を取得する。
	 */
	public Event getEvent(int eventId) throws RemoteException;

	/**
	 * イベント日付リストを取得する。
	 */
	public List getEventDateList(int eventId) throws RemoteException;

	/**
	 * イベント日付を登録する。
	 */
	public int setEventDate(EventDate eventDate) throws RemoteException;

	/**
	 * イベントIdメンバーのステータスを更新する。
	 */
	public void updateEventMemberStatusByEventId(int eventId, int status)
			throws RemoteException;

	/**
	 * イベントに参加希望のユーザー情報を取得
	 */
	public EventMember getEventMember(int memberId, int eventDateId)
			throws RemoteException;

	/**
	 * イベント参加者を登録する
	 */
	public int setEventMember(EventMember eventMember) throws RemoteException;

	/**
	 * entryIdよりイベントのデータを取得する。
	 */
	public Event getEventByEntryId(int entryId) throws RemoteException;

	/**
	 * イベントの参加者のordarレコードを配列で取得する。
	 */
	public String[] getEventMemberIdArray(int eventId) throws RemoteException;

	/**
	 * イベントを削除する
	 */
	public void deleteEvent(int eventId) throws RemoteException;

	/**
	 * イベント日程を削除する
	 */
	public void deleteEventDate(int entryId, int[] eventDateIdArray)
			throws RemoteException;

	/**
	 * イベント日程を更新する
	 */
	public void updateEventDate(int entryId, Map nameMap, Map idMap)
			throws RemoteException;

	/**
	 * イベント日程情報を登録する。
	 */
	public int registEventDate(int entryId, String date) throws Exception,
			RemoteException;

	/**
	 * Looks up a single EventDate by its own id, whereas getEventDateList fetches dates by
	 * eventId.
	 */
	public EventDate getEventDate(int eventDateId) throws RemoteException;


}
