package prisavia.data;

import java.util.Date;

/**
 * Bean extending DataObject holding an id, a name, an orderNum and a createDate, with plain
 * getters and setters. Nothing here sorts by orderNum or checks that id is unique.
 */
public class StatusList extends DataObject {
	private Date createDate;
	private Integer id;
	private String name;
	private Integer orderNum;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
}
