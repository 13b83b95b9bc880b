/*
 * Carries the fields of a payment-initialisation request as plain strings in a JAXB schema type,
 * with no logic beyond getters and setters. The fields fall into three groups by annotation: most
 * free-text and URL fields carry @UrlDecode, huanCount and sign carry @NonSign, and the
 * identifiers, types and date have no marker. Every value, counts and prices included, is kept as
 * text, so nothing is parsed or range-checked here. It has the same fields as ReqInitPay minus
 * huanID, token, requestType, termUnitParam and termUnitNo.
 */
package tv.huan.pay.entity;

import javax.xml.bind.annotation.XmlType;

import tv.huan.pay.util.NonSign;
import tv.huan.pay.util.UrlDecode;

/**
 * 初始化支付请求
 */
@XmlType
public class ReqInitPCPay {
	private String appPayKey;
	@UrlDecode
	private String productName;
	private String orderType;
	@NonSign
	private String huanCount;
	@UrlDecode
	private String productDescribe;
	@UrlDecode
	private String productCount;
	@UrlDecode
	private String productPrice;
	@UrlDecode
	private String extension;
	@UrlDecode
	private String productDetailURL;
	
	private String noticeType;
	@UrlDecode
	private String noticeUrl;
	@UrlDecode
	private String errBackURL;
	@UrlDecode
	private String backURL;
	@UrlDecode
	private String validateParam;
	/**
	 * Kept as a string; no date format is checked or enforced here.
	 */
	private String date;
	private String paymentType;
	private String accountID;
	private String validateType;
	private String appSerialNo;
	private String signType;
	@NonSign
	private String sign;
	
	/**
	 * JAXB needs this no-argument constructor to create instances.
	 */
	public ReqInitPCPay(){}

	public String getAccountID() {
		return accountID;
	}

	public String getAppPayKey() {
		return appPayKey;
	}

	public String getAppSerialNo() {
		return appSerialNo;
	}

	public String getBackURL() {
		return backURL;
	}

	public String getDate() {
		return date;
	}

	public String getErrBackURL() {
		return errBackURL;
	}

	public String getExtension() {
		return extension;
	}

	public String getHuanCount() {
		return huanCount;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getProductCount() {
		return productCount;
	}

	public String getProductDescribe() {
		return productDescribe;
	}

	public String getProductDetailURL() {
		return productDetailURL;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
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

	public void setAppSerialNo(String appSerialNo) {
		this.appSerialNo = appSerialNo;
	}

	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setErrBackURL(String errBackURL) {
		this.errBackURL = errBackURL;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setHuanCount(String huanCount) {
		this.huanCount = huanCount;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public void setProductDescribe(String productDescribe) {
		this.productDescribe = productDescribe;
	}

	public void setProductDetailURL(String productDetailURL) {
		this.productDetailURL = productDetailURL;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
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
