/*
 * Declares the remote business methods of the PCUser component. A client gets an instance from
 * PCUserHome.create(), and every call crosses the EJB container, so each method declares
 * java.rmi.RemoteException alongside any application exceptions. The methods cover logins, blogs
 * with their members and groups, entries, comments, trackbacks, tags, favorites, file and image
 * uploads, rankings, profiles and events. They are keyed by int ids or, for bulk operations, by
 * arrays of ids. Collections come back as raw java.util.List, so the element type is fixed only by
 * the implementation and callers must cast. Many queries exist as a count method and a list method
 * with matching filters, where the list method adds a start and a size so callers can page.
 */
package prisavia.ejb;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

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

public interface PCUser extends EJBObject {

	/**
	 * Login failure surfaces as the checked InvalidLoginException, which callers can catch apart
	 * from RemoteException, the remote-call failure.
	 */
	Member login(String accountId, String password)
		throws InvalidLoginException, RemoteException;
	/**
	 * Declares java.lang.Exception, so any caller must catch or rethrow Exception itself; that
	 * single catch also covers RemoteException, which is a subclass of it.
	 */
	void sendEntryEmail(Member p_member, String p_url)
		throws Exception, RemoteException;
	/**
	 * Three application exceptions besides RemoteException let a caller tell failure kinds apart
	 * by type; a Blog is returned only when none of them is thrown.
	 */
	Blog authenticate(int blogId, String blogPass)
		throws AuthenticationException, AuthorizationException, InvalidParameterException, RemoteException;
	Blog getBlog(int blogId)
		throws RemoteException;
	/**
	 * Sends the Blog and a BlogMember together in one remote call and returns an int whose meaning
	 * is set by the implementation.
	 */
	int setBlog(Blog blog, BlogMember blogMember)
		throws RemoteException;
	void deleteBlog(int blogId)
		throws RemoteException;
	/**
	 * The raw List return carries no element type, so the caller must cast each element to
	 * whatever the implementation puts in it.
	 */
	List getMyBlogList(int memberId)
		throws RemoteException;
	List getMyBlogListForSelectBlog(int memberId)
	throws RemoteException;
	List getHotBlogList(int memberId)
		throws RemoteException;
	/**
	 * Pages with start and range, but the matching getNoticeBlogCount takes no arguments, so that
	 * count cannot be narrowed by memberId or sorting the way this list call is.
	 */
	List getNoticeBlogList(int memberId, int sorting, int start, int range)
		throws RemoteException;
	int getNoticeBlogCount()
		throws RemoteException;
	List getRankingBlogList(int range)
		throws RemoteException;
	List getNewBlogList(int categoryId, int start, int range)
		throws RemoteException;
	/**
	 * Takes the same four filters, in the same order, as getBlogListBySearch; pass identical
	 * values to both so the total and the page describe one result set.
	 */
	int getBlogCountBySearch(int privacy, int categoryId1, int categoryId2, String keyword)
		throws RemoteException;
	/**
	 * Adds sorting, start and range to the filters of getBlogCountBySearch.
	 */
	List getBlogListBySearch(int privacy, int categoryId1, int categoryId2, String keyword, int sorting, int start, int range)
		throws RemoteException;
	List getEntryIdList(int blogId)
		throws RemoteException;
	List getEntryIdDescList(int blogId)
		throws RemoteException;
	Entry getEntry(int entryId)
		throws RemoteException;
	int setEntry(Entry entry)
		throws RemoteException;
	void deleteEntry(int entryId)
		throws RemoteException;
	List getNewEntryList(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
	/**
	 * Month filtering comes through a PrisaviaCalendar object rather than a date string;
	 * getMyEntryList takes the same blogId, categoryId and monthCal plus start and range.
	 */
	int getMyEntryCount(int blogId, int categoryId, PrisaviaCalendar monthCal)
		throws RemoteException;
	List getMyEntryList(int blogId, int categoryId, int start, int range, PrisaviaCalendar monthCal)
		throws RemoteException;
	int getWaitAdmitEntryCount(int blogId)
		throws RemoteException;
	List getWaitAdmitEntryList(int blogId, int start, int range)
		throws RemoteException;
	/**
	 * Pairs with getPublicEntryList, which takes the same blogId and monthCal plus start and
	 * range.
	 */
	int getPublicEntryCount(int blogId, PrisaviaCalendar monthCal)
		throws RemoteException;
	List getPublicEntryList(int blogId, int start, int range, PrisaviaCalendar monthCal)
		throws RemoteException;
	List getCommentList(int entryId)
		throws RemoteException;
	/**
	 * Counts by entryId while getWaitAdmitCommentList below selects by blogId, so these two do not
	 * form a count and page pair over one filter.
	 */
	int getWaitAdmitCommentCount(int entryId)
		throws RemoteException;
	List getWaitAdmitCommentList(int blogId, int start, int range)
		throws RemoteException;
	List getNewCommentList(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
	/**
	 * Declares java.lang.Exception as well as RemoteException, so callers need a catch for
	 * Exception; blogId and entryId are passed beside the Comment itself.
	 */
	int addComment(int blogId, int entryId, Comment comment)
		throws Exception, RemoteException;
	/**
	 * Ids arrive as a String array, so several comments go in one remote call and the caller
	 * supplies the ids as text; the admit, non-admit and member bulk methods use the same String[]
	 * style.
	 */
	void deleteComment(String[] numArray)
		throws RemoteException;
	List getTrackBackList(int entryId)
		throws RemoteException;
	List getNewTrackBackList(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
	/**
	 * Though keyed by a single trackbackId, this returns a List rather than a single Trackback.
	 */
	List getTrackBack(int trackbackId)
		throws RemoteException;
	void addTrackBack(Trackback trackback)
		throws RemoteException;
	void updateTrackBack(Trackback trackback)
		throws RemoteException;
	void deleteTrackBack(String[] urlNo)
		throws RemoteException;
	Member getMember(int memberId)
		throws RemoteException;
	Member getMemberByAccount(String accountId)
		throws RemoteException;
	/**
	 * A clash is reported through the checked DuplicationException, which callers must handle
	 * besides RemoteException.
	 */
	void addMember(Member member)
		throws DuplicationException, RemoteException;
	void fixationPcEmail(int memberId)
		throws RemoteException;
	/**
	 * Takes the email list separately from the Member, and both are sent in the same call.
	 */
	void updateMember(Member member, List pcEmailList)
		throws RemoteException;
	void unsubscribeMember(int memberId, String password)
		throws RemoteException;
	List getLinkList(int blogId)
		throws RemoteException;
	int getBlogMemberListCount(int blogId)
		throws RemoteException;
	List getBlogMemberList(int blogId)
		throws RemoteException;
	List getBlogMemberAndOwnerList(int blogId)
		throws RemoteException;
	/**
	 * Bounds the page with start and end instead of the start and range used by most paging
	 * methods here, so callers pass an end bound rather than a size.
	 */
	List getBlogMemberListLimit(int blogId, int start, int end)
		throws RemoteException;
	BlogMember getBlogMember(int blogId, int memberId)
		throws RemoteException;
	/**
	 * Reports through a boolean return and, separately, through DuplicationException; role and
	 * mailadd are single strings sent along with the whole id array.
	 */
	boolean addBlogMember(int blogId, String[] selectedMemberId, String role, String mailadd)
		throws DuplicationException, RemoteException;
	boolean copyBlogMember(int blogId, List selectedList)
		throws DuplicationException, RemoteException;
	void deleteBlogMember(int blogId, String[] selectedMemberId)
		throws RemoteException;
	void admitEntry(int blogId, String[] selectedEntry)
		throws RemoteException;
	void nonAdmitEntry(int blogId, String[] selectedEntry)
		throws RemoteException;
	void admitComment(int blogId, String[] selectedComment)
		throws RemoteException;
	void nonAdmitComment(int blogId, String[] selectedComment)
		throws RemoteException;
	Favorite getFavorite(int favoriteId)
		throws RemoteException;
	Favorite getFavoriteBlog(int blogId)
		throws RemoteException;
	/**
	 * Besides the boolean result, the call can end in AuthorizationException or
	 * BlogExistsException, so callers handle three outcomes plus RemoteException.
	 */
	boolean addFavorite(int memberId, int blogId)
		throws AuthorizationException, BlogExistsException, RemoteException;
	void updateFavorite(Favorite favorite)
		throws RemoteException;
	void deleteFavorite(int favoriteId)
		throws RemoteException;
	List getFavoriteBlogList(int memberId)
		throws RemoteException;
	List getCategoryList(int grade, int parentId, int memberSearchCategory, Member member, int blogId)
		throws RemoteException;
	List getCategoryBreadCrumbs(int categoryId)
		throws RemoteException;
	BlogCategory getCategory(int categoryId)
		throws RemoteException;
	/**
	 * The whole image travels as one byte array inside the remote call; ImageSizeException is the
	 * declared way a size problem comes back.
	 */
	void uploadMemberImage(Member member, byte[] byteData)
		throws ImageSizeException, RemoteException;
	/**
	 * Works on a file named by a String path and declares IOException, so file errors reach the
	 * caller as a checked exception distinct from RemoteException.
	 */
	void makeThumbnailJPG(String p_file, String p_type, int p_size)
		throws IOException, RemoteException;
	String chgImgType(String p_file, String p_type, int p_size)
		throws IOException, RemoteException;
	String chgPreviewImgType(String p_file, String p_type, String p_nowType)
		throws IOException, RemoteException;
	void uploadEntryImage(Entry entry, byte[] data, String filename)
		throws ImageSizeException, RemoteException;
	/**
	 * entryId is a long here while every other entry id in this interface is an int, so callers
	 * widen their int ids when calling.
	 */
	void uploadEntryPreviewImage(String entryImageUrl, long entryId, byte[] data, String previewImageType)
		throws ImageSizeException, RemoteException;
	boolean existEntryFile(Entry entry, String filename)
		throws RemoteException;
	void uploadEntryFile(Entry entry, byte[] byteData, String filename)
		throws RemoteException;
	void deleteEntryFiles(Entry entry, String[] fileList)
		throws RemoteException;
	List listEntryFiles(Entry entry)
		throws RemoteException;
	void rotateEntryImage(Entry entry, int angle)
		throws RemoteException;
	void sendRegistConfirmMail(String emailAddress)
		throws RemoteException;
	void sendMailAddressConfirm(Member member)
		throws RemoteException;
	List getMemberBlogList(int memberId, int blogListSize)
		throws RemoteException;
	void sendPasswordRemind(String emailAddress)
		throws RemoteException;
	void sendPasswordMail(Member member)
		throws RemoteException;
	List getPrisaviaCalendarList(int app, boolean forAdmin, PrisaviaCalendar monthCal)
		throws RemoteException;
	List getPastEntryList(int blogId, boolean forAdmin)
		throws RemoteException;
	void updateAccessNum(int entryId)
		throws RemoteException;
	int sendTrackback(int entryId, String trackbackUrl)
		throws RemoteException;
	Service getService()
		throws RemoteException;
	List getTemplateList()
		throws RemoteException;
	Template getTemplate(int templateNo)
		throws RemoteException;
	boolean checkMemberEmail(String mailaddress)
		throws RemoteException;
	/**
	 * All four arguments are raw Maps, so their key and value types are set only by the
	 * implementation; updateGroupRole takes the same four-map shape.
	 */
	void updateRole(Map mailFlagMap, Map maxEntryMap, Map entryAdminMap, Map commentAdminMap)
		throws RemoteException;
	List getMemberListBySearch(int groupId, int organizationId, String registerDate, int sort, int page)
		throws RemoteException;
	List getMemberGroupListBySearch(int organizationId, String keyWord, int categoryId, int sort)
		throws RemoteException;
	List getMemberListByBlogId(int blogId)
		throws RemoteException;
	List getEntryListBySearch(int memberId, String keyword)
		throws RemoteException;
	List getEntryListBySearchInBlog(int memberId, int blogId, String keyword)
		throws RemoteException;
	/**
	 * Returns nothing, so a passed check is signalled only by returning normally and a failed one
	 * by one of the two license exceptions.
	 */
	void checkLicense(License license, LicenseCriteria licenseCriteria)
		throws LicenseExpiredException, LicenseUserLimitExceededException, RemoteException;
	List getEntryListBySearchForPCUser(int blogId, String searchKeyword, int searchType, int displayType)
		throws RemoteException;
	int getEntryCountBySearchForPCUser(int blogId, String searchKeyword)
		throws RemoteException;
	List getTagListForPCUser(int blogId)
		throws RemoteException;
	/**
	 * A duplicate tag surfaces as the checked TagExistsException rather than through a return
	 * value.
	 */
	void registTag(int blogId, String tagName)
		throws TagExistsException, RemoteException;
	/**
	 * Takes a keyMap and a valueMap rather than a Tag object; updateEventDate uses the same pair
	 * of raw Maps.
	 */
	void updateTag(int tagId, Map keyMap, Map valueMap)
		throws RemoteException;
	/**
	 * Ids come as an int array here, unlike the String arrays taken by the comment, trackback and
	 * member bulk methods.
	 */
	void deleteTag(int blogId, int[] idList)
		throws RemoteException;
	String[] getTagIdArrayForPCUser(int blogId, int entryId)
		throws RemoteException;
	void updateEntrytag(int entryId, String[] tagIds)
		throws RemoteException;
	int getEntryCountByTagId(int blogId, int tagId, int displayType)
		throws RemoteException;
	/**
	 * Pages with start and span, alongside an entryId as well as the tagId.
	 */
	List getEntryListByTagId(int blogId, int entryId, int tagId, int start, int span)
		throws RemoteException;
	int getPublicEntryCountByTagId(int blogId, int tagId)
		throws RemoteException;
	List getPublicEntryListByTagId(int blogId, int tagId, int startIndex, int providedNum)
		throws RemoteException;
	List getEntrytagList(int blogId)
		throws RemoteException;
	int getTagCount(int blogId)
		throws RemoteException;
	Tag getTag(int blogId, int tagId)
		throws RemoteException;
	void addBlogReader(int memId, int blogId, int entId, boolean bPerson, boolean bentry)
		throws RemoteException;
	void updateEntryAccessNum(int entryId)
		throws RemoteException;
	List getPopularEntryList(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
	/**
	 * getRankingPageCount and getRankingTarget key on the same ranking String, the second adding a
	 * page number, so a caller can step through pages up to the count.
	 */
	int getRankingPageCount(String ranking)
		throws RemoteException;
	Date getRankingTarget(String ranking, int page)
		throws RemoteException;
	Date getRankingTargetMaxByWeek(int targetOrder)
		throws RemoteException;
	/**
	 * The target date is a String here and in the next two ranking list methods, whereas
	 * getNewBlogReaderList and getNewEntryReaderList take it as an int.
	 */
	List getVeryHotEntryList(int rnkPage, String rankingTargetDate, int blogNum, int categoryId1, int categoryId2)
		throws RemoteException;
	List getNewPopularEntryList(int rnkPage, String rankingTargetDate, int blogNum, int categoryId1, int categoryId2)
		throws RemoteException;
	List getHotCommentEntryList(int rnkPage, String rankingTargetDate, int blogNum, int categoryId1, int categoryId2)
		throws RemoteException;
	List getHotRatingEntryList(int rnkPage, String rankingTargetDate, int blogNum, int categoryId1, int categoryId2)
		throws RemoteException;
	List getNewBlogReaderList(int rnkPage, int rankingTargetDate, int categoryId1, int categoryId2)
		throws RemoteException;
	List getNewEntryReaderList(int rnkPage, int rankingTargetDate, int categoryId1, int categoryId2)
		throws RemoteException;
	int getMyCommentCount(int memberId)
		throws RemoteException;
	List getMyCommentList(int memberId, int start, int commentShowNum)
		throws RemoteException;
	int getEntryCommentNum(int entryId)
		throws RemoteException;
	List getCommentListOrderByRegistDate(int memberId, int start, int commentShowNum)
		throws RemoteException;
	List getMyCommentListOrderByRegistDate(int memberId, int commentShowNum)
		throws RemoteException;
	int getProfileCommentCount(int memberId, int myId)
		throws RemoteException;
	List getProfileCommentList(int memberId, int myId, int start, int commentShowNum)
		throws RemoteException;
	List getNewCommentListForPortal(int category, int memberId, int size)
		throws RemoteException;
	/**
	 * The date range is given as two Strings rather than Date objects.
	 */
	int getAccessCountByDate(int entryId, String startDate, String endDate)
		throws RemoteException;
	List getEntryRankingMember(String rankingTargetDate, int rnkPage, int myId, int rankingClassNum)
		throws RemoteException;
	List getCommentRankingMember(String rankingTargetDate, int rnkPage, int myId, int rankingClassNum)
		throws RemoteException;
	List getMostPopularEntryList(int blogId, int categoryId, int blogNum)
		throws RemoteException;
	Comment getComment(int commentId)
		throws RemoteException;
	void deleteMyComment(int commentId)
		throws RemoteException;
	void editMyComment(int comId, int entryId, Comment formComment)
		throws RemoteException;
	List getGroupListForPCUser()
		throws RemoteException;
	Group getGroup(int groupId)
		throws RemoteException;
	List getBlogGroupList(int blogId)
		throws RemoteException;
	BlogGroup getBlogGroup(int blogId, int groupId)
		throws RemoteException;
	BlogGroup getBlogGroupById(int id)
		throws RemoteException;
	boolean addBlogGroup(int blogId, String[] selectedGroupId, String role, String mailadd)
		throws DuplicationException, RemoteException;
	void deleteBlogGroup(int blogId, String[] selectedGroupId)
		throws RemoteException;
	void updateGroupRole(Map mailFlagMap, Map maxEntryMap, Map entryAdminMap, Map commentAdminMap)
		throws RemoteException;
	int getMemberCountByGroupId(int groupId)
		throws RemoteException;
	List getMemberListByGroupName(int groupId, String searchCategory, int sort, int page)
		throws RemoteException;
	boolean checkGroupId(int groupId)
		throws RemoteException;
	void addLoginData(int id)
		throws RemoteException;
	void addAccessData(int id)
		throws RemoteException;
	List getCommentFollowList(int blogId, int entryId, int startIndex)
		throws RemoteException;
	boolean existEntryCommentFile(Entry entry, String filename)
		throws RemoteException;
	void uploadEntryCommentFile(Comment comment, Entry entry, byte[] data, String filename)
		throws RemoteException;
	List listEntryCommentFiles(Entry entry, int commentNo)
		throws RemoteException;
	void deleteCommentFiles(Entry entry, Comment comment, String[] fileList)
		throws RemoteException;
	boolean existMyCommentFile(Entry entry, int commentNo, String filename)
		throws RemoteException;
	void uploadMyCommentFile(Comment comment, Entry entry, byte[] data, String filename)
		throws RemoteException;
	void addRating(int memberId, int entryId)
		throws RemoteException;
	int getRatingCount(int entryId)
		throws RemoteException;
	List getProfileSex()
		throws RemoteException;
	List getProfileBloodtype()
		throws RemoteException;
	List getProfileBirthMonth()
		throws RemoteException;
	List getProfilePref()
		throws RemoteException;
	List getProfileGroup()
		throws RemoteException;
	int getProfileMemberBySexCount(int sexNo)
		throws RemoteException;
	List getProfileMemberBySex(int sexNo, int startIndex, int range)
		throws RemoteException;
	int getProfileMemberByBloodTypeCount(int bloodNo)
		throws RemoteException;
	List getProfileMemberByBloodType(int bloodNo, int startIndex, int range)
		throws RemoteException;
	int getProfileMemberByBirthMonthCount(int month)
		throws RemoteException;
	List getProfileMemberByBirthMonth(int month, int startIndex, int range)
		throws RemoteException;
	int getProfileMemberByPrefCount(String pref)
		throws RemoteException;
	List getProfileMemberByPref(String pref, int startIndex, int range)
		throws RemoteException;
	int getProfileMemberByGroupCount(int groupNo)
		throws RemoteException;
	List getProfileMemberByGroup(int groupNo, int startIndex, int range)
		throws RemoteException;
	List getRatingEntryList(int myId, int categoryId1, int categoryId2)
		throws RemoteException;
	List getPortalMyEntryList(int blogNum, int entryNum, int memberId)
		throws RemoteException;
	/**
	 * Returns the member ids for one event as a plain String array, not as a List.
	 */
	String[] getEventMemberIdArray(int eventId)
		throws RemoteException;
	List getEventMemberListByEntryId(int entryId)
		throws RemoteException;
	Event getEventByEntryId(int entryId)
		throws RemoteException;
	Event getEvent(int eventId)
		throws RemoteException;
	/**
	 * setEvent, setEventDate and setEventMember each take one object and return an int whose
	 * meaning is set by the implementation.
	 */
	int setEvent(Event event)
		throws RemoteException;
	int setEventDate(EventDate eventDate)
		throws RemoteException;
	int setEventMember(EventMember eventMember)
		throws RemoteException;
	EventDate getEventDate(int eventDateId)
		throws RemoteException;
	List getEventDateList(int eventId)
		throws RemoteException;
	List getEventDateListByEntryId(int entryId)
		throws RemoteException;
	/**
	 * Declares java.lang.Exception, so callers need a general catch; the schedule is passed as a
	 * single String.
	 */
	int registEventDate(int eventId, String schedule)
		throws Exception, RemoteException;
	void updateEventDate(int eventId, Map keyMap, Map valueMap)
		throws RemoteException;
	/**
	 * Like deleteTag, takes the ids to delete as an int array scoped by an owning id.
	 */
	void deleteEventDate(int eventId, int[] idList)
		throws RemoteException;
	EventMember getEventMember(int eventId, int memberId)
		throws RemoteException;
	void updateEventMemberStatus(int eventId, int memberId, int sendStatus)
		throws RemoteException;
	void updateEventMemberStatusByEventId(int eventId, int sendStatus)
		throws RemoteException;
	List getEventMemberList(int eventId)
		throws RemoteException;
	void deleteEvent(int eventId)
		throws RemoteException;
	List getReaderList(int blogId, int blogNum, int minRows)
		throws RemoteException;
	/**
	 * These three take the same categoryId1 and categoryId2 pair used by the other portal list
	 * methods.
	 */
	List getNewCommentListForMyEntry(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
	List getRatingEntryListForMyEntry(int myId, int categoryId1, int categoryId2)
		throws RemoteException;
	List getPopularRatingEntryList(int categoryId1, int categoryId2, int blogNum)
		throws RemoteException;
}
