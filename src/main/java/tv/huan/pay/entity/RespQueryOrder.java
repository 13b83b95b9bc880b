/*
 * Holds the reply of QueryOrder.queryOrder: the order number and query code read from the platform
 * XML, both left null if the query fails.
 */
package tv.huan.pay.entity;

public class RespQueryOrder {
	private String orderNum;
	private String queryCode;

	public String getOrderNum() {
		return orderNum;
	}

	public String getQueryCode() {
		return queryCode;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}

}
