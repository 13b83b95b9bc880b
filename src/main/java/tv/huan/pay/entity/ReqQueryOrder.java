/*
 * Holds the two strings an order lookup carries, the app pay key and the app serial number, as a
 * JAXB schema type with plain getters and setters.
 */
package tv.huan.pay.entity;

import javax.xml.bind.annotation.XmlType;

/**
 * 查询订单
 */
@XmlType
public class ReqQueryOrder {
	private String appPayKey;
	private String appSerialNo;
	
	/**
	 * JAXB needs this no-argument constructor to create instances.
	 */
	public ReqQueryOrder(){}

	public String getAppPayKey() {
		return appPayKey;
	}

	public String getAppSerialNo() {
		return appSerialNo;
	}

	public void setAppPayKey(String appPayKey) {
		this.appPayKey = appPayKey;
	}

	public void setAppSerialNo(String appSerialNo) {
		this.appSerialNo = appSerialNo;
	}
	
}
