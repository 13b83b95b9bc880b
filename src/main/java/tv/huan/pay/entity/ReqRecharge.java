/*
 * Holds the fields of a recharge request and renders them as the parameter string sent to the
 * payment platform. Callers fill it through setters and have a signature computed over its fields;
 * RechargeUtil.sign does this through CommonUtils.objectToStringByUrl. They store that signature
 * with setSign and only then call getRechargeStr. The NonSign and UrlDecode annotations mark
 * fields for that generic serializer: sign and the two callback addresses.
 */
package tv.huan.pay.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.bind.annotation.XmlType;

import tv.huan.pay.util.NonSign;
import tv.huan.pay.util.UrlDecode;

@XmlType
public class ReqRecharge {

	private String accountID; // 用户账户

	private String appPayKey; // 支付商身份key

	@UrlDecode
	private String backURL; // 前台通知地址

	@UrlDecode
	private String errBackURL; // 支付失败通知地址

	private String huanID; // 用户标识

	private String paymentType; // 支付方式

	private String requestType; // 请求类型

	/**
	 * getRechargeStr always appends this last, so setSign must run before that call or the string
	 * ends in sign=null.
	 */
	@NonSign
	private String sign; // 签名

	private String signType; // 签名方式

	private String termUnitNo; // 支付终端编号

	private String termUnitParam; // 支付终端标识

	private String token; // 用户令牌

	private String validateParam; // 鉴权码

	private String validateType; // 鉴权类型

	public String getAccountID() {
		return accountID;
	}

	public String getAppPayKey() {
		return appPayKey;
	}

	public String getBackURL() {
		return backURL;
	}

	public String getErrBackURL() {
		return errBackURL;
	}

	public String getHuanID() {
		return huanID;
	}

	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * Builds the string in a fixed order: requestType and appPayKey first. Then either huanID and
	 * token (when validateType is null or empty) or validateType, accountID and validateParam.
	 * Then termUnitNo, termUnitParam, the optional paymentType, backURL and errBackURL, and
	 * finally signType and sign. Mandatory fields are appended even when null, giving text such as
	 * token=null.
	 */
	public String getRechargeStr() throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();

		// 请求类型
		sb.append("requestType=").append(requestType).append("&");

		// 支付商身份key
		sb.append("appPayKey=").append(appPayKey).append("&");

		// 鉴权类型为空时使用huanID和token
		if (validateType == null || "".equals(validateType)) {
			// With no validateType, identity is given by huanID and token; for example,
			// validateType "" yields huanID=...&token=... and accountID is left out entirely.
			sb.append("huanID=").append(huanID).append("&");
			sb.append("token=").append(token).append("&");
		} else {
			// 鉴权类型
			sb.append("validateType=").append(validateType).append("&");

			// 用户账号
			sb.append("accountID=").append(accountID).append("&");

			// 鉴权码
			sb.append("validateParam=").append(validateParam).append("&");
		}

		// 支付终端编号
		sb.append("termUnitNo=").append(termUnitNo).append("&");

		// 支付终端标识
		sb.append("termUnitParam=").append(termUnitParam).append("&");

		// 支付方式
		if (paymentType != null && !"".equals(paymentType)) {
			// Appended only when non-empty, so the key disappears rather than showing up as an
			// empty paymentType= pair.
			sb.append("paymentType=").append(paymentType).append("&");
		}

		// 前台通知地址
		if (backURL != null && !"".equals(backURL)) {
			// Only the callback addresses are URL-encoded as UTF-8, because their own ? and &
			// would otherwise split the outer string; for example, a/b?x=1 becomes a%2Fb%3Fx%3D1.
			sb.append("backURL=").append(URLEncoder.encode(backURL, "UTF-8")).append("&");
		}

		// 支付失败通知地址
		if (errBackURL != null && !"".equals(errBackURL)) {
			sb.append("errBackURL=").append(URLEncoder.encode(errBackURL, "UTF-8")).append("&");
		}

		// 签名方式
		sb.append("signType=").append(signType).append("&");

		// 签名
		sb.append("sign=").append(sign);

		// No trailing & needs stripping, because sign was appended last without one.
		return sb.toString();
	}

	public String getRequestType() {
		return requestType;
	}

	public String getSign() {
		return sign;
	}

	public String getSignType() {
		return signType;
	}

	public String getTermUnitNo() {
		return termUnitNo;
	}

	public String getTermUnitParam() {
		return termUnitParam;
	}

	public String getToken() {
		return token;
	}

	public String getValidateParam() {
		return validateParam;
	}

	public String getValidateType() {
		return validateType;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public void setAppPayKey(String appPayKey) {
		this.appPayKey = appPayKey;
	}

	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}

	public void setErrBackURL(String errBackURL) {
		this.errBackURL = errBackURL;
	}

	public void setHuanID(String huanID) {
		this.huanID = huanID;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setTermUnitNo(String termUnitNo) {
		this.termUnitNo = termUnitNo;
	}

	public void setTermUnitParam(String termUnitParam) {
		this.termUnitParam = termUnitParam;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setValidateParam(String validateParam) {
		this.validateParam = validateParam;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}

}
