/*
 * Holds the parameters of a transaction-data request: payer key, page number, pay date and
 * signature type. TransactionData.queryData serialises it with CommonUtils.objectToStringByUrl,
 * signs that text and sends the signed form as a GET query string. It has no sign field; the
 * signature is passed to the serializer separately.
 */
package tv.huan.pay.entity;

public class TransactionDataReq {

	private String appPayKey;
	private String pageNo;
	private String payDate;
	private String signType;

	public String getAppPayKey() {
		return appPayKey;
	}

	public String getPageNo() {
		return pageNo;
	}

	public String getPayDate() {
		return payDate;
	}

	public String getSignType() {
		return signType;
	}

	public void setAppPayKey(String appPayKey) {
		this.appPayKey = appPayKey;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

}
