/*
 * Bean extending DataObject that holds nine values for an operator, each with a plain getter and
 * setter and no validation.
 */
package prisavia.data;

import java.util.Date;

public class Operator extends DataObject {
	/**
	 * account is stored exactly as given; no trimming or case folding happens here.
	 */
	private String account;
	private Date createDate;
	private String detail;
	private String name;
	private Integer operatorId;
	private Integer operatorStatusId;
	/**
	 * setPassword stores the String exactly as passed and getPassword returns it unchanged; any
	 * encoding or comparison is up to the caller.
	 */
	private String password;
	/**
	 * createDate, registDate and updateDate are three separate fields, none set automatically.
	 */
	private Date registDate;
	private Date updateDate;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}

	public Integer getOperatorStatusId() {
		return operatorStatusId;
	}

	public void setOperatorStatusId(Integer operatorStatusId) {
		this.operatorStatusId = operatorStatusId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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
