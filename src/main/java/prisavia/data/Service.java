package prisavia.data;

import java.util.Date;

/**
 * Holds service-wide settings such as sizes, mail values, flags and limits. The fields are public
 * and also have accessors, so a direct field write and a setter call change the same value.
 */
public class Service extends DataObject {
    /** 画像サイズ */
    public Integer imageSize;
    
    /** クリップサイズ */
    public Integer clipSize;
    
    /** メール件名 */
    public String mailSubject;
    
    /** メール差出人 */
    public String mailFrom;
    
    /** ログインページフラグ */
    public Boolean loginPageFlag;
    
    /** 登録ページフラグ */
    public Boolean memberRegFlag;
    
    /** 登録日 */
    public Date createDate;
    
    /** 更新日 */
    public Date updateDate;
    
    /** タグ上限数 */
    public Integer tagNum;

    /** ブログリーダーフラグ */
    public Boolean blogReaderFlag;
    
    /** ブログ削除期限 */
    public Integer deleteBlogReaderSpan;
    
    /** インデックスサイトパスワード  */
    public String cbCommonPassword;
    
    /** パートナーID */
    public String partnerId;
    
    /** ロゴ画像サイズ */
    public Integer logoPictureSize;
    
    /**
     * @return clipSize
     */
    public Integer getClipSize() {
        return clipSize;
    }

    /**
     * @param clipSize クリップサイズ
     */
    public void setClipSize(Integer clipSize) {
        this.clipSize = clipSize;
    }

    /**
     * @return createDate 登録日
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * @param createDate 登録日
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @return imageSize 画像サイズ
     */
    public Integer getImageSize() {
        return imageSize;
    }

    /**
     * @param imageSize 画像サイズ
     */
    public void setImageSize(Integer imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * @return updateDate 更新日
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * @param updateDate 更新日
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * @return mailFrom メール差出人
     */
    public String getMailFrom() {
        return mailFrom;
    }

    /**
     * @param mailFrom メール差出人
     */
    public void setMailFrom(String mailFrom) {
        this.mailFrom = mailFrom;
    }

    /**
     * @return mailSubject メール件名
     */
    public String getMailSubject() {
        return mailSubject;
    }

    /**
     * @param mailSubject メール件名
     */
    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }
    
    /**
     * @return loginPageFlag　ログインページフラグ
     */
    public Boolean getLoginPageFlag() {
        // Returns the field as it is, so the result may be null.
        return loginPageFlag;
    }
    
    /**
     * @param loginPageFlag　ログインページフラグ
     */
    public void setLoginPageFlag(Boolean loginPageFlag) {
        // Writes the same public field that callers can also assign directly.
        this.loginPageFlag = loginPageFlag;
    }
    
    /**
     * @return memberRegFlag　登録ページフラグ
     */
    public Boolean getMemberRegFlag() {
        return memberRegFlag;
    }
    
    /**
     * @param memberRegFlag　登録ページフラグ
     */
    public void setMemberRegFlag(Boolean memberRegFlag) {
        this.memberRegFlag = memberRegFlag;
    }

    /**
     * @return タグ上限数
     */
    public Integer getTagNum() {
        // May be null. This class makes no check that the value is positive.
        return tagNum;
    }

    /**
     * @param tagNum タグ上限数
     */
    public void setTagNum(Integer tagNum) {
        this.tagNum = tagNum;
    }

    /**
     * @return ブログ削除期限
     */
    public Integer getDeleteBlogReaderSpan() {
        return deleteBlogReaderSpan;
    }
    
    /**
     * @param deleteBlogReaderSpan ブログ削除期限
     */
    public void setDeleteBlogReaderSpan(Integer deleteBlogReaderSpan) {
        this.deleteBlogReaderSpan = deleteBlogReaderSpan;
    }

    /**
     * @return cbCommonPassword インデックスサイトパスワード
     */
    public String getCbCommonPassword() {
        return cbCommonPassword;
    }

    /**
     * @param cbCommonPassword インデックスサイトパスワード
     */
    public void setCbCommonPassword(String cbCommonPassword) {
        this.cbCommonPassword = cbCommonPassword;
    }

    /**
     * @return partnerId パートナーID
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * @param partnerId パートナーID
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * @return logoPictureSize ロゴ画像サイズ
     */
    public Integer getLogoPictureSize() {
        return logoPictureSize;
    }

    /**
     * @param logoPictureSize ロゴ画像サイズ
     */
    public void setLogoPictureSize(Integer logoPictureSize) {
        this.logoPictureSize = logoPictureSize;
    }

    /**
     * @return blogReaderFlag ブログリーダーフラグ
     */
    public Boolean getBlogReaderFlag() {
        return blogReaderFlag;
    }

    /**
     * @param blogReaderFlag ブログリーダーフラグ
     */
    public void setBlogReaderFlag(Boolean blogReaderFlag) {
        this.blogReaderFlag = blogReaderFlag;
    }
}
