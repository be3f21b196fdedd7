package prisavia.data;

import java.util.Date;

/**
 * ブログ
 */
public class Blog extends DataObject {
    /**
     * Every field uses a wrapper type, so null means "not set" and is distinct from zero or false;
     * unboxing an unset field throws NullPointerException.
     */
    private Integer blogId; //ブログID
    private Integer categoryId; //ブログカテゴリID
    private Integer publicStatusId; //公開ステータスID
    private String title; //ブログタイトル
    private String detail; //ブログ説明
    /**
     * Held as whatever string the setter received; this class neither hashes nor checks it.
     */
    private String password; //パスワード
    private Integer entryNum; //エントリー数
    /**
     * Count kept apart from entryNum; the accessors use the capitalised names getCEntryNum and
     * setCEntryNum.
     */
    private Integer cEntryNum; //コメント数
    private Integer accessNum; //アクセス件数
    private Integer templateId; //テンプレートID
    private Integer latestEntryId; //最新エントリーID
    /**
     * Kept beside latestEntryId so both the current and the earlier latest entry ID can be held at
     * once.
     */
    private Integer pLatestEntryId; //前回最新エントリーID
    private Boolean commentAcceptFlag; //コメント受付フラグ
    private Boolean trackbackAcceptFlag; //トラックバック受付フラグ
    private Integer blogTypeId; //ブログタイプID
    private Integer dataDir; //データ用ディレクトリ番号
    private Integer blogStatusId; //ブログステータス
    private Date registDate; //登録日
    private Date createDate; //作成日
    private Date updateDate; //更新日
    private String latestEntryTitle; //最新エントリータイトル
    private Date latestDispDate; //最新エントリー表示日時
    private String latestEntryWriter; //最新エントリー作成者
    private Integer latestEntryWriterId; //最新エントリー作成者ID
    private String nicName; //作成者
    private String account; //ユーザーアカウント名
    private String categoryName; //カテゴリー名
    private Integer entryDataDir; //エントリーデータ用ディレクトリ番号
    /**
     * The blogmember fields hold per-member values carried on the blog row; they sit apart from
     * the blog's own flags such as commentAcceptFlag.
     */
    private Integer blogmemberStatusId; //ブログーメンバーステータスID
    private Boolean blogmemberBlogRead; //ブログ閲覧フラグ
    private Boolean blogmemberEntryWrite; //エントリー作成フラグ
    private Boolean blogmemberEntryWriteAdmit; //エントリー承認フラグ
    private Boolean blogmemberCommentWrite; //コメント作成フラグ
    private Boolean blogmemberCommentWriteAdmit; //コメント承認フラグ	
    private Integer entryPictureSize; //エントリー画像サイズ
    private Integer memberId; //作成者
    private Integer memberStatusId; //ユーザーステータスID
    private String intro; //自己紹介
    private Integer introPictureSize; //自己紹介画像サイズ
    private String templateName; //テンプレート名
    private String templateFileName; //テンプレートファイル名
    private String latestEntryBody; //最新エントリー本文
    private String latestImgType; //最新エントリー画像種類
    private String groupName; //グループ名
    private String latestEntryWriterGroupName; //最新エントリー作成者グループ名
    private Integer latestEntryWriterStatusId; //最新エントリー作成者ステータス	
    /**
     * Admit counts are separate from entryNum and cEntryNum; nothing here keeps them in step.
     */
    private Integer entryAdmitNum; //エントリー承認数
    private Integer commentAdmitNum; //コメント承認数

    /**
     * Distinct from blogmemberBlogRead; each has its own accessors, and setting one leaves the
     * other unchanged.
     */
    private Boolean blogRead; //ブログ閲覧フラグ

    /**
     * Getter for commentAdmitNum
     * @return commentAdmitNum
     */
    public Integer getCommentAdmitNum() {
        return commentAdmitNum;
    }

    /**
     * Setter for commentAdmitNum
     * @param commentAdmitNum commentAdmitNum
     */
    public void setCommentAdmitNum(Integer commentAdmitNum) {
        this.commentAdmitNum = commentAdmitNum;
    }

    /**
     * Getter for entryAdmitNum
     * @return entryAdmitNum
     */
    public Integer getEntryAdmitNum() {
        return entryAdmitNum;
    }

    /**
     * Setter for entryAdmitNum
     * @param entryAdmitNum entryAdmitNum
     */
    public void setEntryAdmitNum(Integer entryAdmitNum) {
        this.entryAdmitNum = entryAdmitNum;
    }

    /**
     * Getter for accessNum
     * @return accessNum
     */
    public Integer getAccessNum() {
        return accessNum;
    }

    /**
     * Setter for accessNum
     * @param accessNum accessNum
     */
    public void setAccessNum(Integer accessNum) {
        this.accessNum = accessNum;
    }

    /**
     * Getter for blogId
     * @return blogId
     */
    public Integer getBlogId() {
        return blogId;
    }

    /**
     * Setter for blogId
     * @param blogId blogId
     */
    public void setBlogId(Integer blogId) {
        this.blogId = blogId;
    }

    /**
     * Getter for blogStatusId
     * @return blogStatusId
     */
    public Integer getBlogStatusId() {
        return blogStatusId;
    }

    /**
     * Setter for blogStatusId
     * @param blogStatusId blogStatusId
     */
    public void setBlogStatusId(Integer blogStatusId) {
        this.blogStatusId = blogStatusId;
    }

    /**
     * Getter for blogTypeId
     * @return blogTypeId
     */
    public Integer getBlogTypeId() {
        return blogTypeId;
    }

    /**
     * Setter for blogTypeId
     * @param blogTypeId blogTypeId
     */
    public void setBlogTypeId(Integer blogTypeId) {
        this.blogTypeId = blogTypeId;
    }

    /**
     * Getter for categoryId;
     * @return categoryId
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Setter for categoryId;
     * @param categoryId categoryId
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Getter for categoryName
     * @return categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Setter for categoryName
     * @param categoryName categoryName
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Getter for cEntryNum
     * @return cEntryNum
     */
    public Integer getCEntryNum() {
        return cEntryNum;
    }

    /**
     * Setter for cEntryNum
     * @param entryNum cEntryNum
     */
    public void setCEntryNum(Integer entryNum) {
        this.cEntryNum = entryNum;
    }

    /**
     * Getter for commentAcceptFlag
     * @return commentAcceptFlag
     */
    public Boolean getCommentAcceptFlag() {
        return commentAcceptFlag;
    }

    /**
     * Setter for commentAcceptFlag
     * @param commentAcceptFlag commentAcceptFlag
     */
    public void setCommentAcceptFlag(Boolean commentAcceptFlag) {
        this.commentAcceptFlag = commentAcceptFlag;
    }

    /**
     * Getter for createDate
     * @return createDate
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Setter for createDate
     * @param createDate createDate
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Getter for dataDir
     * @return dataDir
     */
    public Integer getDataDir() {
        return dataDir;
    }

    /**
     * Setter for dataDir
     * @param dataDir dataDir
     */
    public void setDataDir(Integer dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Getter for detail
     * @return detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Setter for detail
     * @param detail detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Getter for entryDataDir
     * @return entryDataDir
     */
    public Integer getEntryDataDir() {
        return entryDataDir;
    }

    /**
     * Setter for entryDataDir
     * @param entryDataDir entryDataDir
     */
    public void setEntryDataDir(Integer entryDataDir) {
        this.entryDataDir = entryDataDir;
    }

    /**
     * Getter for entryNum
     * @return entryNum
     */
    public Integer getEntryNum() {
        return entryNum;
    }

    /**
     * Setter for entryNum
     * @param entryNum entryNum
     */
    public void setEntryNum(Integer entryNum) {
        this.entryNum = entryNum;
    }

    /**
     * Getter for latestDispDate
     * @return latestDispDate
     */
    public Date getLatestDispDate() {
        return latestDispDate;
    }

    /**
     * Setter for latestDispDate
     * @param latestDispDate latestDispDate
     */
    public void setLatestDispDate(Date latestDispDate) {
        this.latestDispDate = latestDispDate;
    }

    /**
     * Getter for latestEntryId
     * @return latestEntryId
     */
    public Integer getLatestEntryId() {
        return latestEntryId;
    }

    /**
     * Setter for latestEntryId
     * @param latestEntryId latestEntryId
     */
    public void setLatestEntryId(Integer latestEntryId) {
        this.latestEntryId = latestEntryId;
    }

    /**
     * Getter for latestEntryTitle
     * @return latestEntryTitle
     */
    public String getLatestEntryTitle() {
        return latestEntryTitle;
    }

    /**
     * Setter for latestEntryTitle
     * @param latestEntryTitle latestEntryTitle
     */
    public void setLatestEntryTitle(String latestEntryTitle) {
        this.latestEntryTitle = latestEntryTitle;
    }

    /**
     * Getter for nicName
     * @return nicName
     */
    public String getNicName() {
        return nicName;
    }

    /**
     * Setter for nicName
     * @param nicName nicName
     */
    public void setNicName(String nicName) {
        this.nicName = nicName;
    }

    /**
     * Getter for password
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Setter for password
     * @param password password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Getter for pLatestEntryId
     * @return pLatestEntryId
     */
    public Integer getPLatestEntryId() {
        return pLatestEntryId;
    }

    /**
     * Setter for pLatestEntryId
     * @param latestEntryId pLatestEntryId
     */
    public void setPLatestEntryId(Integer latestEntryId) {
        this.pLatestEntryId = latestEntryId;
    }

    /**
     * Getter for publicStatusId
     * @return publicStatusId
     */
    public Integer getPublicStatusId() {
        return publicStatusId;
    }

    /**
     * Setter for publicStatusId
     * @param publicStatusId publicStatusId
     */
    public void setPublicStatusId(Integer publicStatusId) {
        this.publicStatusId = publicStatusId;
    }

    /**
     * Getter for registDate
     * @return registDate
     */
    public Date getRegistDate() {
        return registDate;
    }

    /**
     * Setter for registDate
     * @param registDate registDate
     */
    public void setRegistDate(Date registDate) {
        this.registDate = registDate;
    }

    /**
     * Getter for templateId
     * @return templateId
     */
    public Integer getTemplateId() {
        return templateId;
    }

    /**
     * Setter for templateId
     * @param templateId templateId
     */
    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    /**
     * Getter for title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for title
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for trackbackAcceptFlag
     * @return trackbackAcceptFlag
     */
    public Boolean getTrackbackAcceptFlag() {
        return trackbackAcceptFlag;
    }

    /**
     * Setter for trackbackAcceptFlag
     * @param trackbackAcceptFlag trackbackAcceptFlag
     */
    public void setTrackbackAcceptFlag(Boolean trackbackAcceptFlag) {
        this.trackbackAcceptFlag = trackbackAcceptFlag;
    }

    /**
     * Getter for updateDate
     * @return updateDate
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Setter for updateDate
     * @param updateDate updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Getter for blogmemberStatusId
     * @return blogmemberStatusId
     */
    public Integer getBlogmemberStatusId() {
        return blogmemberStatusId;
    }

    /**
     * Setter for blogmemberStatusId
     * @param blogmemberStatusId blogmemberStatusId
     */
    public void setBlogmemberStatusId(Integer blogmemberStatusId) {
        this.blogmemberStatusId = blogmemberStatusId;
    }

    /**
     * Getter for latestEntryWriter
     * @return latestEntryWriter
     */
    public String getLatestEntryWriter() {
        return latestEntryWriter;
    }

    /**
     * Setter for latestEntryWriter
     * @param latestEntryWriter latestEntryWriter
     */
    public void setLatestEntryWriter(String latestEntryWriter) {
        this.latestEntryWriter = latestEntryWriter;
    }

    /**
     * Getter for account
     * @return account
     */
    public String getAccount() {
        return account;
    }

    /**
     * Setter for account
     * @param account account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Getter for entryPictureSize
     * @return entryPictureSize
     */
    public Integer getEntryPictureSize() {
        return entryPictureSize;
    }

    /**
     * Setter for entryPictureSize
     * @param entryPictureSize entryPictureSize
     */
    public void setEntryPictureSize(Integer entryPictureSize) {
        this.entryPictureSize = entryPictureSize;
    }

    /**
     * Getter for memberId
     * @return memberId
     */
    public Integer getMemberId() {
        return memberId;
    }

    /**
     * Setter for memberId
     * @param memberId memberId
     */
    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    /**
     * Getter for memberStatusId
     * @return memberStatusId
     */
    public Integer getMemberStatusId() {
        return memberStatusId;
    }

    /**
     * Setter for memberStatusId
     * @param memberStatusId memberStatusId
     */
    public void setMemberStatusId(Integer memberStatusId) {
        this.memberStatusId = memberStatusId;
    }

    /**
     * Getter for intro
     * @return intro
     */
    public String getIntro() {
        return intro;
    }

    /**
     * Setter for intro
     * @param intro intro
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Getter for introPictureSize
     * @return introPictureSize
     */
    public Integer getIntroPictureSize() {
        return introPictureSize;
    }

    /**
     * Setter for introPictureSize
     * @param introPictureSize introPictureSize
     */
    public void setIntroPictureSize(Integer introPictureSize) {
        this.introPictureSize = introPictureSize;
    }

    /**
     * Getter for latestEntryWriterId
     * @return latestEntryWriterId
     */
    public Integer getLatestEntryWriterId() {
        return latestEntryWriterId;
    }

    /**
     * Setter for latestEntryWriterId
     * @param latestEntryWriterId latestEntryWriterId
     */
    public void setLatestEntryWriterId(Integer latestEntryWriterId) {
        this.latestEntryWriterId = latestEntryWriterId;
    }

    /**
     * Getter for templateName
     * @return templateName
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * Setter for templateName
     * @param templateName templateName
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Getter for latestEntryBody
     * @return latestEntryBody
     */
    public String getLatestEntryBody() {
        return latestEntryBody;
    }

    /**
     * Setter for latestEntryBody
     * @param latestEntryBody latestEntryBody
     */
    public void setLatestEntryBody(String latestEntryBody) {
        this.latestEntryBody = latestEntryBody;
    }

    /**
     * Getter for latestImgType
     * @return latestImgType
     */
    public String getLatestImgType() {
        return latestImgType;
    }

    /**
     * Setter for latestImgType
     * @param latestImgType latestImgType
     */
    public void setLatestImgType(String latestImgType) {
        this.latestImgType = latestImgType;
    }

    /**
     * Getter for blogmemberBlogRead
     * @return blogmemberBlogRead
     */
    public Boolean getBlogmemberBlogRead() {
        return blogmemberBlogRead;
    }

    /**
     * Setter for blogmemberBlogRead
     * @param blogmemberBlogRead blogmemberBlogRead
     */
    public void setBlogmemberBlogRead(Boolean blogmemberBlogRead) {
        this.blogmemberBlogRead = blogmemberBlogRead;
    }

    /**
     * Getter for blogmemberCommentWrite
     * @return blogmemberCommentWrite
     */
    public Boolean getBlogmemberCommentWrite() {
        return blogmemberCommentWrite;
    }

    /**
     * Setter for blogmemberCommentWrite
     * @param blogmemberCommentWrite blogmemberCommentWrite
     */
    public void setBlogmemberCommentWrite(
    Boolean blogmemberCommentWrite) {
        this.blogmemberCommentWrite = blogmemberCommentWrite;
    }

    /**
     * Getter for blogmemberCommentWriteAdmit
     * @return blogmemberCommentWriteAdmit
     */
    public Boolean getBlogmemberCommentWriteAdmit() {
        return blogmemberCommentWriteAdmit;
    }

    /**
     * Setter for blogmemberCommentWriteAdmit
     * @param blogmemberCommentWriteAdmit blogmemberCommentWriteAdmit
     */
    public void setBlogmemberCommentWriteAdmit(
    Boolean blogmemberCommentWriteAdmit) {
        this.blogmemberCommentWriteAdmit = blogmemberCommentWriteAdmit;
    }

    /**
     * Getter for blogmemberEntryWrite
     * @return blogmemberEntryWrite
     */
    public Boolean getBlogmemberEntryWrite() {
        return blogmemberEntryWrite;
    }

    /**
     * Setter for blogmemberEntryWrite
     * @param blogmemberEntryWrite blogmemberEntryWrite
     */
    public void setBlogmemberEntryWrite(Boolean blogmemberEntryWrite) {
        this.blogmemberEntryWrite = blogmemberEntryWrite;
    }

    /**
     * Getter for blogmemberEntryWriteAdmit
     * @return blogmemberEntryWriteAdmit
     */
    public Boolean getBlogmemberEntryWriteAdmit() {
        return blogmemberEntryWriteAdmit;
    }

    /**
     * Setter for blogmemberEntryWriteAdmit
     * @param blogmemberEntryWriteAdmit blogmemberEntryWriteAdmit
     */
    public void setBlogmemberEntryWriteAdmit(
    Boolean blogmemberEntryWriteAdmit) {
        this.blogmemberEntryWriteAdmit = blogmemberEntryWriteAdmit;
    }

    /**
     * Getter for templateFileName
     * @return templateFileName
     */
    public String getTemplateFileName() {
        return templateFileName;
    }

    /**
     * Setter for templateFileName
     * @param templateFileName templateFileName
     */
    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    /**
     * Getter for groupName
     * @return groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Setter for groupName
     * @param groupName groupName
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Getter for blogRead
     * @return blogRead
     */
    public Boolean getBlogRead() {
        return blogRead;
    }

    /**
     * Setter for blogRead
     * @param blogRead blogRead
     */
    public void setBlogRead(Boolean blogRead) {
        this.blogRead = blogRead;
    }

    /**
     * Getter for latestEntryWriterGroupName
     * @return latestEntryWriterGroupName
     */
    public String getLatestEntryWriterGroupName() {
        return latestEntryWriterGroupName;
    }

    /**
     * Setter for latestEntryWriterGroupName
     * @param latestEntryWriterGroupName latestEntryWriterGroupName
     */
    public void setLatestEntryWriterGroupName(String latestEntryWriterGroupName) {
        this.latestEntryWriterGroupName = latestEntryWriterGroupName;
    }

    /**
     * Getter for latestEntryWriterStatusId
     * @return latestEntryWriterStatusId
     */
    public Integer getLatestEntryWriterStatusId() {
        return latestEntryWriterStatusId;
    }

    /**
     * Setter for latestEntryWriterStatusId
     * @param latestEntryWriterStatusId latestEntryWriterStatusId
     */
    public void setLatestEntryWriterStatusId(
    Integer latestEntryWriterStatusId) {
        this.latestEntryWriterStatusId = latestEntryWriterStatusId;
    }
}
