/*
 * Holds the application's shared constants: the property key names and file name that
 * PropertyManager reads, integer status codes, paging sizes, string keys under which objects are
 * stored and looked up, CSV import column numbers and message keys, thumbnail widths, and
 * notification header names. Fields of an interface are implicitly public static final, and these
 * are all compile-time constants, so their values are copied into each class that uses them; after
 * changing one, recompile every user. A class implementing the interface can use the names
 * unqualified.
 */
package prisavia.util;

/**
 * Has no methods and computes nothing at run time, so every value below is fixed when the code is
 * compiled.
 */
public interface PrisaviaDefine {

  // for system property (ib-system.properties)
  static final String PRISAVIA_HOME                = "ib.home";
  /**
   * Only the file name: PropertyManager joins it to the directory from the ib.home system property
   * (PRISAVIA_HOME) and a conf folder, e.g. home /opt/ib gives /opt/ib/conf/ib-system.properties
   * where the separator is '/'.
   */
  static final String PRISAVIA_PROPERTY_FILE       = "ib-system.properties";
  /**
   * Keys ending in "path", like this one, get the base directory prepended to their value by
   * PropertyManager at load time; the docroot keys such as the next one are left as written.
   */
  static final String MEMBER_IMAGE_PATH         = "ib.member-img-path";
  static final String MEMBER_IMAGE_DOCROOT      = "ib.member-img-docroot";
  static final String LOGO_IMAGE_PATH          = "ib.logo-img-path";
  static final String BLOG_IMAGE_PATH          = "ib.blog-img-path";
  static final String BLOG_IMAGE_DOCROOT       = "ib.blog-img-docroot";
  static final String PREVIEW_IMAGE_PATH       = "ib.preview-img-path";
  static final String PREVIEW_IMAGE_DOCROOT    = "ib.preview-img-docroot";
  static final String APPENDING_FILE_PATH      = "ib.appending-path";
  static final String MAIL_TEMPLATE_PATH       = "ib.mail-template-path";
  /**
   * Ends in neither "path" nor "docroot", so its value is used exactly as written in the property
   * file.
   */
  static final String IB_SERVICE_DOMAIN         = "ib.service-domain";
  /**
   * These three are literal values, not property keys; each ends in "@" and holds no domain, and
   * the two starting with "-" hold nothing before the hyphen.
   */
  static final String IB_MEMBER_REGIST_LOCAL    = "reg@";                      // mail local part
  static final String IB_PROFILE_IMAGE_LOCAL    = "-pr@";
  static final String IB_BLOG_ENTRY_LOCAL       = "-en@";
  static final String CSS_PATH                 = "ib.css-path";                   // css path
  static final String CSS_DOCROOT              = "ib.css-docroot";                // css url
  static final String INDEX_PATH               = "ib.index-path";                 // index path
  /**
   * None of the LDAP keys ends in "path", so none of their values gets the base directory
   * prepended.
   */
  static final String LDAP_TYPE                 = "ib.ldap-type";               // ldap server type
  static final String LDAP_HOST                 = "ib.ldap-host";
  static final String LDAP_PORT                 = "ib.ldap-port";
  static final String LDAP_BASEDN               = "ib.ldap-basedn";
  static final String LDAP_DOMAIN               = "ib.ldap-domain";
  static final String LDAP_USERID               = "ib.ldap-userid";
  /**
   * The license, customer number and DLL keys do end in "path", and the base directory is joined
   * with no separator, so the value must begin with one: base /opt/ib with value lib/x.dll gives
   * /opt/iblib/x.dll.
   */
  static final String LICENSE_PATH              = "ib.license-path";
  static final String CUSTOMER_NUMBER_PATH      = "ib.customer-number-path";
  static final String CBCRYPT_DLL_PATH          = "ib.cbcrypt-dll-path";

  // for  paging
  static final int RANKING_START = 0;
  /**
   * RANKING_START is 0 while Page counts pages from 1; passed to Page as a page number with a view
   * size of 20 it would give a start record of (0-1)*20+1 = -19.
   */
  static final int RANKING_SIZE  = 20;

  // for  public flag
  static final boolean PUBLIC_FLAG_TRUE = true;
  /**
   * These boolean pairs only alias true and false and add no checks, so PUBLIC_FLAG_TRUE and
   * ENTRY_MAIL_PC_TRUE are interchangeable to the compiler.
   */
  static final boolean PUBLIC_FLAG_FALSE = false;

  // mail notification flag
  static final boolean ENTRY_MAIL_PC_TRUE = true;
  static final boolean ENTRY_MAIL_PC_FALSE = false;
  static final boolean ENTRY_MAIL_MB_TRUE = true;
  static final boolean ENTRY_MAIL_MB_FALSE = false;
  static final boolean COMMENT_MAIL_PC_TRUE = true;
  static final boolean COMMENT_MAIL_PC_FALSE = false;
  static final boolean COMMENT_MAIL_MB_TRUE = true;
  static final boolean COMMENT_MAIL_MB_FALSE = false;

  // for members sex
  static final int MEMBER_SEX_MALE = 1;
  static final int MEMBER_SEX_FEMALE = 2;
  static final int MEMBER_SEX_PRIVATE = 3;

  // for blog stat
  static final int BLOG_STAT_VALID =   1;
  /**
   * Status codes here and below start at 1 and reuse the same small numbers across groups, so 1
   * means BLOG_STAT_VALID, BLOGTYPE_STAT_NORMAL and PUBLIC_STAT_OPEN alike; all are plain int, so
   * the compiler won't flag a value compared against another group's constant.
   */
  static final int BLOG_STAT_INVALID = 2;
  static final int BLOG_STAT_DELETE =  3;

  // for blogtype stat
  static final int BLOGTYPE_STAT_NORMAL = 1;
  static final int BLOGTYPE_STAT_HOT    = 2;
  static final int BLOGTYPE_STAT_NOTICE = 3;

  // for  public stat
  static final int PUBLIC_STAT_OPEN  = 1;
  static final int PUBLIC_STAT_CLOSE = 2;
  /**
   * With three states, a check against PUBLIC_STAT_CLOSE alone does not match PUBLIC_STAT_AUTH
   * (3).
   */
  static final int PUBLIC_STAT_AUTH  = 3;


  // for  entry stat
  static final int ENTRY_STAT_VALID        = 1;
  static final int ENTRY_STAT_INVALID      = 2;
  static final int ENTRY_STAT_DELETE       = 3;
  /**
   * ENTRY_STAT_WAIT_ADMIT (4) comes after the delete code, so a range test such as stat <= 3
   * leaves out entries waiting for admission.
   */
  static final int ENTRY_STAT_WAIT_ADMIT   = 4;


  // for  comment stat
  static final int COMMENT_STAT_VALID              = 1;
  /**
   * Comments have two separate delete codes, 2 and 3, where entries have one.
   */
  static final int COMMENT_STAT_DEL_USER           = 2;
  static final int COMMENT_STAT_DEL_BACKEND        = 3;
  static final int COMMENT_STAT_WAIT_ADMIT         = 4;

  // for  trackback stat
  static final int TRACKBACK_STAT_VALID   = 1;
  static final int TRACKBACK_STAT_INVALID = 2;


  // for  picture position
  static final int PICTURE_POSITION_LEFT  = 1;
  static final int PICTURE_POSITION_RIGHT = 2;


  // for template stat
  static final int TEMPLATE_STAT_VALID   = 1;
  static final int TEMPLATE_STAT_INVALID = 2;


  // for blogmember stat
  static final int BLOGMEMBER_STAT_OWNER   = 1;        //blog owner
  static final int BLOGMEMBER_STAT_MEMBER  = 2;        //blog reader
  /**
   * Here the invalid code is 3, while in most groups invalid is 2.
   */
  static final int BLOGMEMBER_STAT_INVALID = 3;


  /**
   * Member codes run 1 through 5 and, unlike the other groups, have no constant named VALID.
   */
  static final int MEMBER_STAT_CONFIRM     = 1;        // Waiting mail reply
  static final int MEMBER_STAT_ENTRY       = 2;        // Member E-mail registration
  static final int MEMBER_STAT_CANCEL      = 3;        // Member E-mail registration cancel
  static final int MEMBER_STAT_STOP        = 4;        // Member stop (can't login)
  static final int MEMBER_STAT_DELETE      = 5;        // Member delete


  // for LINK_STAT
  static final int LINK_STAT_VALID = 1;
  /**
   * This and the next three status groups share the same two values: 1 valid, 2 invalid.
   */
  static final int LINK_STAT_INVALID = 2;


  // for FAVORITE_STAT
  static final int FAVORITE_STAT_VALID = 1;
  static final int FAVORITE_STAT_INVALID = 2;


  // for CATEGORY_STAT
  static final int CATEGORY_STAT_VALID = 1;
  static final int CATEGORY_STAT_INVALID = 2;


  // for HOTBLOG_STAT
  static final int HOTBLOG_STAT_VALID = 1;
  static final int HOTBLOG_STAT_INVALID = 2;

  // for OPERATOR_STAT
  static final int OPERATOR_STAT_VALID = 1;
  static final int OPERATOR_STAT_INVALID = 2;
  static final int OPERATOR_STAT_DELETE = 3;
  /**
   * ADMIN is numbered 4 in the same sequence as valid, invalid and delete, so a test for
   * OPERATOR_STAT_VALID alone does not match it.
   */
  static final int OPERATOR_STAT_ADMIN = 4;

  // for REC_TYPE
  static final int REC_TYPE_PC = 1;
  static final int REC_TYPE_MB = 2;

  // for tag
  static final int ENTRYTAG_STAT_VALID = 1;
  static final int ENTRYTAG_STAT_INVALID = 2;

  static final int TAG_STAT_VALID = 1;
  static final int TAG_STAT_INVALID = 2;

  //for group
  static final int GROUP_STAT_VALID = 1;
  static final int GROUP_STAT_INVALID = 2;
  /**
   * Groups have a delete code 3 besides valid and invalid; the blog group codes below have only
   * two.
   */
  static final int GROUP_STAT_DELETE = 3;

  //for kind of group
  static final int GROUP_TYPE_POST = 1;
  static final int GROUP_TYPE_ELSE = 2;

  // for blog group
  static final int BLOGGROUP_STAT_VALID =   1;
  static final int BLOGGROUP_STAT_INVALID = 2;

  // Error code from PostgreSQL
  static final int DB_UNIQUE_ERROR    = 23505;

  // ActionForward names
  static final String ACTION_FORWARD_SUCCESS = "success";
  /**
   * Matched as exact strings, so a misspelled name shows up only when it is looked up at run time.
   */
  static final String ACTION_FORWARD_FAILURE = "failure";

  // for session scope key
  static final String PCUSR_SERVICE_FACTORY_KEY = "pcuserServiceFactory";
  /**
   * The two factory keys have different values, so a PC user factory and a backend factory can be
   * stored in the same session side by side.
   */
  static final String BACKEND_SERVICE_FACTORY_KEY = "backendServiceFactory";

  // properties info. key
  static final String PRISAVIA_PROPERTIES_KEY = "prisaviaProperties";

  // for object key
  static final String MEMBER_KEY  = "member";
  /**
   * Object keys below are compared as exact, case-sensitive strings; two constants with the same
   * value address the same entry, so one object would replace the other.
   */
  static final String MODIFY_MEMBER_KEY = "modifyMember";

  static final String MEMBER_LIST_KEY  = "memberList";         // for BlogMember

  static final String SELECT_MEMBER_LIST_KEY  = "selectMemberList"; // for CategoryGroup

  static final String SEARCH_WORD_KEY  = "searchWord";
  static final String SEARCH_TYPE_KEY = "searchType";
  static final String MEMBER_GROUP_LIST_KEY = "memberGroupList";

  static final String BLOG_KEY = "blog";
  /**
   * ENTRY_BLOG_KEY and EDIT_BLOG_KEY are all lower case, unlike most keys here, so writing
   * "entryBlog" would look up a different key.
   */
  static final String ENTRY_BLOG_KEY = "entryblog";
  static final String EDIT_BLOG_KEY = "editblog";
  static final String MODIFY_BLOG_KEY = "modifyBlog";
  static final String BLOG_LIST_KEY = "blogList";
  static final String BLOG_MEMBER_KEY = "blogMember";
  static final String BLOG_MEMBER_LIST_KEY  = "blogMemberList";
  static final String BLOG_GROUP_LIST_KEY  = "blogGroupList";
  static final String MODIFY_BLOG_MEMBER_KEY  = "modifyBlogMember";
  static final String ENTRY_KEY  = "entry";
  static final String MODIFY_ENTRY_KEY  = "modifyEntry";
  static final String ENTRY_LIST_KEY  = "entryList";
  static final String ENTRY_ID_LIST_KEY  = "entryIdList";
  static final String PREV_ENTRY_ID_KEY  = "prevEntryId";
  static final String NEXT_ENTRY_ID_KEY  = "nextEntryId";
  static final String CATEGORY_LIST_KEY = "categoryList";
  static final String ALL_CATEGORY_LIST_KEY = "allCategoryList";
  static final String FAVORITE_KEY = "favorite";
  static final String FAVORITE_LIST_KEY = "favoriteList";
  static final String FILE_LIST_KEY = "fileList";
  static final String EDIT_FILE_LIST_KEY = "editfileList";
  static final String COMMENT_LIST_KEY = "commentList";
  static final String EDIT_COMMENT_LIST_KEY = "editcommentList";
  static final String TRACKBACK_LIST_KEY = "trackbackList";
  static final String EDIT_TRACKBACK_LIST_KEY = "edittrackbackList";
  static final String LINK_LIST_KEY = "linkList";
  static final String HOT_BLOG_LIST_KEY  = "hotBlogList";
  static final String NOTICE_BLOG_LIST_KEY  = "noticeBlogList";
  static final String NEW_ENTRY_LIST_KEY  = "newEntryList";
  static final String NEW_BLOG_LIST_KEY  = "newBlogList";
  static final String NEW_COMMENT_LIST_KEY  = "newCommentList";
  static final String NEW_TRACKBACK_LIST_KEY  = "newTrackbackList";
  static final String RANKING_BLOG_LIST_KEY  = "rankingBlogList";
  static final String PAGER_KEY  = "pager";
  static final String PRISAVIA_CALENDAR_KEY  = "calendar";
  static final String PRISAVIA_CALENDAR_LIST_KEY  = "prisaviaCalList";
  static final String PAST_ENTRY_LIST_KEY  = "pastEntryList";
  static final String PREV_BLOG_ID_KEY  = "prevBlogId";
  static final String PICTURE_KEY  = "picture";
  static final String REPORT_LIST_KEY  = "reportList";          //for access report
  static final String OPERATOR_KEY  = "operator";
  static final String OPERATOR_LIST_KEY = "operatorList";
  static final String TEMPLATE_KEY  = "template";
  static final String TEMPLATE_LIST_KEY  = "templateList";
  static final String SERVICE_KEY = "service";
  static final String TIME_KEY = "time";
  static final String IMAGE_TYPE_KEY = "imgType";
  static final String TAG_LIST_KEY  = "tagList";
  static final String EDIT_TAG_LIST_KEY  = "edittagList";
  static final String ENTRYTAG_LIST_KEY  = "entrytagList";
  static final String TAG_ID_ALLAY_KEY = "tagIdArray";
  static final String EDIT_TAG_ID_ALLAY_KEY = "edittagIdArray";
  static final String PARAMETER_TAG_ID = "tagId";
  static final String PARAMETER_BLOG_ID = "blogId";
  static final String TAG_COUNT = "tagCount";
  static final String TAG_NAME = "tagName";
  static final String ENTRY_LIST_SIZE = "entryListSize";
  /**
   * TAG_ID has the same value as PARAMETER_TAG_ID, "tagId", so both constants address one and the
   * same key.
   */
  static final String TAG_ID = "tagId";


  //for caution alert
  static final String POPULAR_ENTRY_LIST_KEY  = "popularEntryList";
  static final String POPULAR_RATING_ENTRY_LIST_KEY  = "popularRatingEntryList";
  /**
   * Each of these six families has four variants whose values end in DAY, WEEK, MONTH or YEAR in
   * capitals, 24 keys in all; a new period needs a key in each family.
   */
  static final String VERY_HOT_ENTRY_LIST_DAY_KEY  = "veryHotEntryListDAY";
  static final String VERY_HOT_ENTRY_LIST_WEEK_KEY  = "veryHotEntryListWEEK";
  static final String VERY_HOT_ENTRY_LIST_MONTH_KEY  = "veryHotEntryListMONTH";
  static final String VERY_HOT_ENTRY_LIST_YEAR_KEY  = "veryHotEntryListYEAR";
  static final String NEW_POPULAR_ENTRY_LIST_DAY_KEY  = "newPopularEntryListDAY";
  static final String NEW_POPULAR_ENTRY_LIST_WEEK_KEY  = "newPopularEntryListWEEK";
  static final String NEW_POPULAR_ENTRY_LIST_MONTH_KEY  = "newPopularEntryListMONTH";
  static final String NEW_POPULAR_ENTRY_LIST_YEAR_KEY  = "newPopularEntryListYEAR";
  static final String HOT_COMMENT_ENTRY_LIST_DAY_KEY  = "hotCommentEntryListDAY";
  static final String HOT_COMMENT_ENTRY_LIST_WEEK_KEY  = "hotCommentEntryListWEEK";
  static final String HOT_COMMENT_ENTRY_LIST_MONTH_KEY  = "hotCommentEntryListMONTH";
  static final String HOT_COMMENT_ENTRY_LIST_YEAR_KEY  = "hotCommentEntryListYEAR";
  static final String HOT_RATING_ENTRY_LIST_DAY_KEY  = "hotRatingEntryListDAY";
  static final String HOT_RATING_ENTRY_LIST_WEEK_KEY  = "hotRatingEntryListWEEK";
  static final String HOT_RATING_ENTRY_LIST_MONTH_KEY  = "hotRatingEntryListMONTH";
  static final String HOT_RATING_ENTRY_LIST_YEAR_KEY  = "hotRatingEntryListYEAR";
  static final String ENTRY_RANKING_MEMBER_LIST_DAY_KEY = "entryRankingMemberListDAY";
  static final String ENTRY_RANKING_MEMBER_LIST_WEEK_KEY = "entryRankingMemberListWEEK";
  static final String ENTRY_RANKING_MEMBER_LIST_MONTH_KEY = "entryRankingMemberListMONTH";
  static final String ENTRY_RANKING_MEMBER_LIST_YEAR_KEY = "entryRankingMemberListYEAR";
  static final String COMMENT_RANKING_MEMBER_LIST_DAY_KEY = "commentRankingMemberListDAY";
  static final String COMMENT_RANKING_MEMBER_LIST_WEEK_KEY = "commentRankingMemberListWEEK";
  static final String COMMENT_RANKING_MEMBER_LIST_MONTH_KEY = "commentRankingMemberListMONTH";
  static final String COMMENT_RANKING_MEMBER_LIST_YEAR_KEY = "commentRankingMemberListYEAR";

  //for caution alert
  static final String NEW_BLOG_READER_LIST_KEY  = "newBlogReaderList";
  static final String MOST_POPULAR_ENTRY_LIST_KEY  = "mostPopularEntryList";

  //for detect alert
  static final String UPDATE_KEY  = "updateKey";

  //for my corner
  static final String PORTAL_NEW_COMMENT_LIST_KEY  = "portalNewCommentList";
  static final String ACCESS_COUNT_KEY1 = "access_count_key1";
  static final String ACCESS_COUNT_KEY2 = "access_count_key2";
  static final String CHG_BLOGID        = "chgblogId";                      //by chgblog
  /**
   * MEMBER_LIST is "memberlist" while MEMBER_LIST_KEY is "memberList"; since keys are
   * case-sensitive these name two different entries.
   */
  static final String MEMBER_LIST       = "memberlist";                      //by chgblog
  static final String NEW_OWNER         = "newowner";

  //for comment
  static final String COMMENT         = "comment";
  static final String MYCOMMENT_LIST_KEY = "myCommentList";

//for new blog group
  static final String GROUP_LIST_KEY = "groupList";
  static final String GROUP_KEY = "group";
  static final String SELECT_GROUP_KEY = "selectgroup";
  static final String PARAMETER_GROUP_ID = "groupId";
  static final String CURRENT_GROUP_KEY = "currentgroup";

  //for trackback
  static final String TRACKBACK_KEY = "trackbackId";

  //for blog category
  static final String BLOGCATEGORY_KEY = "blogCategory";

  // for pager pc user
  static final int PCUSER_LIST_SIZE = 10;
  /**
   * Used as Page's viewSize, a list size of 10 with 95 records gives (95-1)/10+1 = 10 pages, and
   * page 3 shows records 21 to 30.
   */
  static final int PCUSER_PAGE_MAX = 10;

  static final int MBUSER_LIST_SIZE = 10;
  static final int MBUSER_PAGE_MAX = 5;

//  for pager backend
  static final int BACKEND_LIST_SIZE = 20;
  /**
   * With BACKEND_LIST_SIZE 20 as a viewSize, page 2 starts at (2-1)*20+1 = 21 and ends at 40, or
   * at the total record count if that is smaller, e.g. 33.
   */
  static final int BACKEND_PAGE_MAX = 10;

  // for logopicture
  static final String LOGO_PICTURE_KEY = "logopicture";

  // for export comment
  static final String PORTAL_COMMENT_FOLLOW_LIST_KEY  = "portalCommentFollowList";

  /**
   * Distinct from PREV_ENTRY_ID_KEY ("prevEntryId"), though the names are close.
   */
  static final String PREV_VIEW_ENTRY_ID_KEY  = "prevViewEntryId";

  // for profile
  static final String PROFILE_SEX_LIST_KEY  = "profileSexList";
  static final String PROFILE_BLOODTYPE_LIST_KEY = "profileBloodTypeList";
  static final String PROFILE_BIRTHMONTH_LIST_KEY  = "profileBirthMonthList";
  static final String PROFILE_PREF_LIST_KEY  = "profilePrefList";
  static final String PROFILE_GROUP_LIST_KEY  = "profileGroupList";
  static final String PROFILE_LIST_KEY  = "profileList";
  static final String PROFILE_MEMBER_TYPE_KEY  = "profileMemberType";
  static final String PROFILE_MEMBER_KEY = "profileMemberKey";
  static final String PROFILE_SELECTGROUP_NAME_KEY = "profileSelectGroupName";

  static final String NEW_ENTRY_READER_TITLE_KEY = "newEntryReaderTitle";

  //for Alert  NEW_ENTRY
  static final String PORTAL_RATING_ENTRY_LIST_KEY  = "portalRatingEntryList";
  static final String PORTAL_MY_ENTRY_LIST_KEY  = "portalMyEntryList";

  // for event
  static final String EVENT_MEMBER_ID_ALLAY_KEY = "eventMemberIdArray";
  static final String MODIFY_EVENT_KEY = "modifyEvent";
  static final String EVENT_DATE_LIST_KEY = "eventDateList";
  static final String PARAMETER_ENTRY_ID = "entryId";
  static final String EVENT_DATE_ID_KEY = "eventDateId";

  static final String EVENT_MEMBER_LIST_KEY  = "eventMemberList";
  static final String EVENT_MEMBER_STATUS_MAP_LIST_KEY     = "eventMemberStatusMapList";

  // for multi blog flag and select blog id
  static final String SELECT_BLOG_ID_KEY         = "selectBlogId";
  static final String ENTRY_FLAG          = "entryFlag";
  static final String EVENT_FLAG          = "eventFlag";
  static final String COMMENT_FLAG        = "commentFlag";

  // for blog member count
  static final String BLOG_MEMBER_COUNT_KEY  = "blogMemberCount";

  // for blogregist flag
  static final String REGIST_BLOG_KEY = "registBlog";
  static final String REGIST_BLOG_MEMBER_KEY = "registBlogMember";

  // for entry registration
  static final String REGISTENTRY_BLOG_KEY       = "registentryblog";
  static final String REGISTENTRY_TAG_LIST_KEY  = "registentrytagList";
  static final String REGIST_ENTRY_FLAG = "registentryFlag";

  // for member info
  /**
   * CSV ファイルの最大サイズ。
   * ここでは、5M バイトとする。
   */
  static final int CSV_MAX_FILE_SIZE = 5 * 1024 * 1024;

  /** ユーザのカラム数 */
  static final int CSV_COLUMNS_MEMBER     = 13;

  /** CSV カラムの情報 */
  static final int CSV_COLUMN_ACCOUNT                = 1;
  /**
   * Column numbers run 1 to 13 without gaps, so the last equals CSV_COLUMNS_MEMBER, and a new
   * column needs both its own constant and a higher count; CSV_MAX_FILE_SIZE above works out to
   * 5,242,880 bytes.
   */
  static final int CSV_COLUMN_PASSWORD               = 2;
  static final int CSV_COLUMN_NIC_NAME               = 3;
  static final int CSV_COLUMN_GROUP_ID               = 4;
  static final int CSV_COLUMN_BLOGREADER_ACCEPT_FLAG = 5;
  static final int CSV_COLUMN_BLOGREGIST_ACCEPT_FLAG = 6;
  static final int CSV_COLUMN_PC_EMAIL               = 7;
  static final int CSV_COLUMN_MB_EMAIL               = 8;
  static final int CSV_COLUMN_BIRTH_YEAR             = 9;
  static final int CSV_COLUMN_BIRTH_MONTH            = 10;
  static final int CSV_COLUMN_BLOOD_TYPE             = 11;
  static final int CSV_COLUMN_SEX                    = 12;
  static final int CSV_COLUMN_PREF                   = 13;

  /** CSV ファイルのユーザに対応したリソースキー */
  static final String CSV_ERROR_UNSUPPORTED_ENCODING  = "errors.csv.unsupported.encoding";
  /**
   * These are message resource keys, not the messages; each key needs a matching entry in the
   * resource bundle for its text to show.
   */
  static final String CSV_ERROR_INVALID_COLUMNS       = "errors.csv.invalid.columns";
  static final String CSV_ERROR_REQUIRED              = "errors.csv.required";
  static final String CSV_ERROR_LENGTH_MIN            = "errors.csv.length.min";
  static final String CSV_ERROR_LENGTH_MAX            = "errors.csv.length.max";
  static final String CSV_ERROR_RANGE_MIN             = "errors.csv.range.min";
  static final String CSV_ERROR_RANGE_MAX             = "errors.csv.range.max";
  static final String CSV_ERROR_NUMERIC               = "errors.csv.numeric";
  static final String CSV_ERROR_ALPHANUMERIC          = "errors.csv.alphanumeric";
  static final String CSV_ERROR_SINGLEBYTE            = "errors.csv.singlebyte";
  static final String CSV_ERROR_UNSUPPORTED_CHARACTER = "errors.csv.unsupported.character";
  static final String CSV_ERROR_ONE_OR_TWO            = "errors.csv.oneOrTwo";
  static final String CSV_ERROR_PC_EMAIL_INVALID      = "errors.csv.pcEmail.invalid";
  static final String CSV_ERROR_MB_EMAIL_INVALID      = "errors.csv.mbEmail.invalid";
  static final String CSV_ERROR_PREF_INVALID          = "errors.csv.pref.invalid";
  static final String CSV_ERROR_GROUPID               = "errors.csv.groupid";

  static final String CSV_ERROR_TRUE_OR_FALSE         = "errors.csv.trueOrFalse";
  static final String CSV_ERROR_BLANK                 = "errors.csv.blank";
  static final String CSV_ERROR_ONE_TO_TWELVE         = "errors.csv.oneToTwelve";
  static final String CSV_ERROR_ONE_TO_FIVE           = "errors.csv.oneToFive";
  /**
   * Uses the errors.mask prefix rather than errors.csv, unlike its neighbours.
   */
  static final String CSV_ERROR_ANYEXCEPTCOMMA        = "errors.mask.anyexceptcomma";
  static final String CSV_ERROR_ACCOUNT_NOT_UNIQUE    = "errors.csv.account.notUnique";

  // for thumbnail
  static final int MEMBER_THUMBNAIL_WIDTH = 130;
  static final int MEMBER_ICON_WIDTH_SIZE = 50;     //メンバーアイコン
  static final int ENTRY_THUMBNAIL_WIDTH_SIZE = 180 ;
  static final int LOGO_THUMBNAIL_WIDTH_SIZE = 267; //PC
  static final int MBLOGO_THUMBNAIL_WIDTH_SIZE = 89; //MB

//for blog move notification
      static final String CYBOZE_NOTIFY_APP_NAME    = "X-Cybozu-Notify-App-Name";
      /**
       * Header names for the move notification; a lookup must use these exact strings.
       */
      static final String CYBOZE_NOTIFY_APP_VER     = "X-Cybozu-Notify-App-Ver";
      static final String CYBOZE_NOTIFY_APP_URL     = "X-Cybozu-Notify-App-URL";
      static final String CYBOZE_NOTIFY_APP_UNIQUEID  = "X-Cybozu-Notify-App-UniqueID";
      /**
       * The name ends in APP_DIGEST, but the header value has no App segment, unlike the four
       * above.
       */
      static final String CYBOZE_NOTIFY_APP_DIGEST  = "X-Cybozu-Notify-Digest";

      static final String CYBOZE_NOTIFY_APP_NAME_VALUE = "Cybozu Blog";
      static final String CYBOZE_NOTIFY_APP_VERSION_VALUE = "2.0.0";

      static final String CYBOZE_NOTIFY_SECRET_KEY = "NOTIFY_SECRET_KEY_PLACEHOLDER";

      }
