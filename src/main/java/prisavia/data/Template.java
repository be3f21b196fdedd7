/*
 * Bean extending DataObject that holds nine values for a template, each with a plain getter and
 * setter and no checks.
 */
package prisavia.data;

import java.util.Date;

public class Template extends DataObject {
	private Integer blogNum;
	private Date createDate;
	/**
	 * fileData keeps the whole content as one String, held in memory with the bean; fileName is a
	 * separate field and nothing here ties the two together.
	 */
	private String fileData;
	private String fileName;
	private Date registDate;
	private Integer templateId;
	private String templateName;
	/**
	 * templateStatusId is a plain Integer with no allowed range enforced here.
	 */
	private Integer templateStatusId;
	private Date updateDate;

	public Integer getBlogNum() {
		return blogNum;
	}

	public void setBlogNum(Integer blogNum) {
		this.blogNum = blogNum;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public Integer getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Integer getTemplateStatusId() {
		return templateStatusId;
	}

	public void setTemplateStatusId(Integer templateStatusId) {
		this.templateStatusId = templateStatusId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
