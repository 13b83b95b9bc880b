/*
 * Holds a recharge request's nine string fields and, through getRechargeStr, joins them into one
 * ampersand-separated key=value string in a fixed order ending with sign. Only backURL and
 * errBackURL are URL-encoded in that string, which matches the two fields marked @UrlDecode.
 * Unlike the payment-initialisation types, validateParam carries no @UrlDecode marker here.
 */
package tv.huan.pay.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.bind.annotation.XmlType;

import tv.huan.pay.util.NonSign;
import tv.huan.pay.util.UrlDecode;

/**
 * 余额充值
 */
@XmlType
public class ReqPCRecharge {
	private String appPayKey;
	private String accountID;
	private String validateType;
	private String validateParam;
	private String paymentType;
	@UrlDecode
	private String backURL;
	@UrlDecode
	private String errBackURL;
	private String signType;
	@NonSign
	private String sign;
	
	public ReqPCRecharge(){}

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

	public String getPaymentType() {
		return paymentType;
	}

	public String getRechargeStr() throws UnsupportedEncodingException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("appPayKey=");
		strBuf.append(appPayKey);
		strBuf.append("&");
		// validateType is the only optional pair: it is left out when null or empty, and every
		// other key is always written.
		if(validateType!=null && !"".equals(validateType)){
			strBuf.append("validateType=");
			strBuf.append(validateType);
			strBuf.append("&");
		}
		strBuf.append("accountID=");
		// StringBuffer.append writes a null String as the text "null", so an unset field here
		// appears as accountID=null rather than failing.
		strBuf.append(accountID);
		strBuf.append("&");
		strBuf.append("validateParam=");
		strBuf.append(validateParam);
		strBuf.append("&");
		strBuf.append("paymentType=");
		strBuf.append(paymentType);
		strBuf.append("&");
		strBuf.append("backURL=");
		// URLEncoder.encode throws NullPointerException on a null URL, so backURL and errBackURL
		// must be set before calling. The Java platform always supports UTF-8, so the declared
		// UnsupportedEncodingException does not arise here.
		strBuf.append(URLEncoder.encode(backURL,"UTF-8"));
		strBuf.append("&");
		strBuf.append("errBackURL=");
		strBuf.append(URLEncoder.encode(errBackURL,"UTF-8"));
		strBuf.append("&");
		strBuf.append("signType=");
		strBuf.append(signType);
		strBuf.append("&");
		// sign is appended last and unencoded, after all the fields it accompanies.
		strBuf.append("sign=");
		strBuf.append(sign);
		
		return strBuf.toString();
	} 
	
	public String getSign() {
		return sign;
	}

	public String getSignType() {
		return signType;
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

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setValidateParam(String validateParam) {
		this.validateParam = validateParam;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}
	
}
