/*
 * Plain holder for a payment-initialisation reply: an error message and a token id, both strings
 * set and read only through accessors.
 */
package tv.huan.pay.entity;

public class RespInitPCPay {
	private String errorInfo;
	private String tokenId;

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

}
