/*
 * Plain bean extending DataObject that holds twelve values, each read and written only through its
 * own getter and setter, with no checks, defaults or derived values. Every field is a boxed or
 * reference type, so each one is null until its setter is called.
 */
package prisavia.data;

import java.util.Date;

public class BlogCategory extends DataObject {
	private Integer blogNum;
	private Integer categoryId;
	private String categoryName;
	private Integer categoryNum;
	private Integer categoryStatusId;
	private Date createDate;
	/**
	 * Boxed Boolean, so getDeletable can return null as well as true or false; code that unboxes
	 * it to boolean throws NullPointerException when it was never set.
	 */
	private Boolean deletable;
	private Integer entryNum;
	private Integer orderNum;
	private Integer parentId;
	private Date registDate;
	private Date updateDate;

	public Integer getBlogNum() {
		return blogNum;
	}

	public void setBlogNum(Integer blogNum) {
		this.blogNum = blogNum;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getCategoryNum() {
		return categoryNum;
	}

	public void setCategoryNum(Integer categoryNum) {
		this.categoryNum = categoryNum;
	}

	public Integer getCategoryStatusId() {
		return categoryStatusId;
	}

	public void setCategoryStatusId(Integer categoryStatusId) {
		this.categoryStatusId = categoryStatusId;
	}

	/**
	 * The Date getters and setters keep and return the same Date object, so changing a returned
	 * Date also changes this bean.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Boolean getDeletable() {
		return deletable;
	}

	public void setDeletable(Boolean deletable) {
		this.deletable = deletable;
	}

	public Integer getEntryNum() {
		return entryNum;
	}

	public void setEntryNum(Integer entryNum) {
		this.entryNum = entryNum;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Date getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
