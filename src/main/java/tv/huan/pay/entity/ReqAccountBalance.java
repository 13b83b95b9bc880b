/*
 * Holds the three strings of an account-balance request (validation type, account ID and huan ID)
 * as a JAXB schema type, reached only through plain getters and setters.
 */
package tv.huan.pay.entity;

import javax.xml.bind.annotation.XmlType;

/**
 * 账户余额
 */
@XmlType
public class ReqAccountBalance {
	private String validateType;
	private String accountID;
	private String huanID;
	
	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	public ReqAccountBalance(){}

	public String getAccountID() {
		return accountID;
	}

	public String getHuanID() {
		return huanID;
	}

	public String getValidateType() {
		return validateType;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public void setHuanID(String huanID) {
		this.huanID = huanID;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}
	
}
