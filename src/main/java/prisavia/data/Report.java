package prisavia.data;

import java.util.Date;

/**
 * Holds the counts for one report row, split by PC and mobile where both exist. Every field is a
 * boxed Integer or Date, so any getter returns null until its setter has been called.
 */
public class Report  extends DataObject{
    /**
     * Identifies this report. It stays null until set, so callers must not unbox it before a value
     * is assigned.
     */
    private Integer reportId;
    private Integer blogNum;
    private Integer entryNum;
    /**
     * pcEntryNum and mbEntryNum sit beside entryNum. No code here keeps entryNum equal to their
     * sum, so each of the three must be set on its own.
     */
    private Integer pcEntryNum;
    private Integer mbEntryNum;
    /**
     * Like every count here, this is an Integer and not an int, so an unset count reads as null
     * rather than 0.
     */
    private Integer memberNum;
    private Integer accessNum;
    private Date createDate;
    private Date updateDate;
    /**
     * The comment, access and login counts each come as a PC and mobile pair. No combined comment
     * or login total is stored, and accessNum is set separately from its pair.
     */
    private Integer pcCommentNum;
    private Integer mbCommentNum;
    private Integer pcAccessNum;
    private Integer mbAccessNum;
    private Integer pcLoginNum;
    private Integer mbLoginNum;
    /**
     * Free text with no check on its values. It is stored and returned exactly as given.
     */
    private String division;
    
    /**
     * アクセス件数取得
     * @return accessNum
     */
    public Integer getAccessNum() {
        // May return null. Unboxing it into an int would then throw NullPointerException.
        return accessNum;
    }
    
    /**
     * アクセス件数セット
     * @param accessNum
     */
    public void setAccessNum(Integer accessNum) {
        // Accepts null, which clears the count.
        this.accessNum = accessNum;
    }
    
    /**
     * blog件数取得
     * @return blogNum
     */
    public Integer getBlogNum() {
        return blogNum;
    }
    
    /**
     * blog件数セット
     * @param blogNum
     */
    public void setBlogNum(Integer blogNum) {
        this.blogNum = blogNum;
    }
    
    /**
     * 作成日取得
     * @return createDate
     */
    public Date getCreateDate() {
        return createDate;
    }
    
    /**
     * 作成日セット
     * @param createDate
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
    
    /**
     * Entryの件数を取得します。
     * @return
     */
    public Integer getEntryNum() {
        return entryNum;
    }
    
    /**
     * Entryの件数をセットします。
     * @param entryNum
     */
    public void setEntryNum(Integer entryNum) {
        this.entryNum = entryNum;
    }
    
    /**
     * モバイルのEntry件数を取得します。
     * @return
     */
    public Integer getMbEntryNum() {
        return mbEntryNum;
    }
    
    /**
     * モバイルのEntry件数をセットします。
     * @param mbEntryNum
     */
    public void setMbEntryNum(Integer mbEntryNum) {
        this.mbEntryNum = mbEntryNum;
    }
    
    /**
     * 会員件数取得
     * @return memberNum
     */
    public Integer getMemberNum() {
        return memberNum;
    }
    
    /**
     * 会員件数セット
     * @param memberNum
     */
    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
    }
    
    /**
     * PCのEntry件数を取得します。
     * @return
     */
    public Integer getPcEntryNum() {
        return pcEntryNum;
    }
    
    /**
     * PCのEntry件数をセットします。
     * @param pcEntryNum
     */
    public void setPcEntryNum(Integer pcEntryNum) {
        this.pcEntryNum = pcEntryNum;
    }
    
    /**
     * レポートID取得
     * @return reportId
     */
    public Integer getReportId() {
        return reportId;
    }
    
    /**
     * レポートIDセット
     * @param reportId
     */
    public void setReportId(Integer reportId) {
        this.reportId = reportId;
    }
    
    /**
     * 更新日取得
     * @return updateDate
     */
    public Date getUpdateDate() {
        return updateDate;
    }
    
    /**
     * 更新日セット
     * @param updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
    
    /**
     * @return Returns the mbAccessNum.
     */
    public Integer getMbAccessNum() {
        return mbAccessNum;
    }
    
    /**
     * @param mbAccessNum The mbAccessNum to set.
     */
    public void setMbAccessNum(Integer mbAccessNum) {
        this.mbAccessNum = mbAccessNum;
    }
    
    /**
     * @return Returns the mbCommentNum.
     */
    public Integer getMbCommentNum() {
        return mbCommentNum;
    }
    
    /**
     * @param mbCommentNum The mbCommentNum to set.
     */
    public void setMbCommentNum(Integer mbCommentNum) {
        this.mbCommentNum = mbCommentNum;
    }
    
    /**
     * @return Returns the mbLoginNum.
     */
    public Integer getMbLoginNum() {
        return mbLoginNum;
    }
    
    /**
     * @param mbLoginNum The mbLoginNum to set.
     */
    public void setMbLoginNum(Integer mbLoginNum) {
        this.mbLoginNum = mbLoginNum;
    }
    
    /**
     * @return Returns the pcAccessNum.
     */
    public Integer getPcAccessNum() {
        return pcAccessNum;
    }
    
    /**
     * @param pcAccessNum The pcAccessNum to set.
     */
    public void setPcAccessNum(Integer pcAccessNum) {
        this.pcAccessNum = pcAccessNum;
    }
    
    /**
     * @return Returns the pcCommentNum.
     */
    public Integer getPcCommentNum() {
        return pcCommentNum;
    }
    
    /**
     * @param pcCommentNum The pcCommentNum to set.
     */
    public void setPcCommentNum(Integer pcCommentNum) {
        this.pcCommentNum = pcCommentNum;
    }
    
    /**
     * @return Returns the pcLoginNum.
     */
    public Integer getPcLoginNum() {
        return pcLoginNum;
    }
    
    /**
     * @param pcLoginNum The pcLoginNum to set.
     */
    public void setPcLoginNum(Integer pcLoginNum) {
        this.pcLoginNum = pcLoginNum;
    }
    
    /**
     * @return Returns the division.
     */
    public String getDivision() {
        return division;
    }
    
    /**
     * @param division The division to set.
     */
    public void setDivision(String division) {
        this.division = division;
    }
}
