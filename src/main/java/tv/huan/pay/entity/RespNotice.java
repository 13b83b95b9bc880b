/*
 * Holds a payment result notification and rebuilds from it the exact string whose signature
 * NoitceVerify checks. getReqString joins the non-blank fields in a fixed order as key=value pairs
 * and URL-decodes respInfo, productName and extension. It leaves sign out, since sign is the value
 * being checked. Failures inside it are rethrown unchecked through sneakyThrow, so callers see the
 * original exception type without a throws clause.
 */
package tv.huan.pay.entity;

import java.net.URLDecoder;

import tv.huan.pay.util.CommonUtils;

public class RespNotice {//支付结果通知

	private String appSerialNo;//应用商编码--订单号
	private String createOrderTime;//创建订单时间
	private String extension;//扩展信息
	private String orderNum; //订单号
	private String productCount;//商品数量
	private String productName;//商品名称
	private String productPrice;//商品价格
	private String respCode; //响应码
	private String respInfo; //响应信息
	private String sign;//签名
	private String transDate;//支付发生的日期

	public String getAppSerialNo() {
		return appSerialNo;
	}

	public String getCreateOrderTime() {
		return createOrderTime;
	}

	public String getExtension() {
		return extension;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getProductCount() {
		return productCount;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	/**
	 * The order of the checks matters because the verifier digests this exact text; reordering
	 * them changes every signature. For example, respCode 0000 and orderNum 42 with all else blank
	 * give respCode=0000&orderNum=42 once the last & is cut.
	 */
	public String getReqString() {
		try {
			StringBuilder sb = new StringBuilder();

			if (!CommonUtils.isBlank(this.respCode)) {
				sb.append("respCode=").append(this.respCode).append("&");
			}

			if (!CommonUtils.isBlank(this.respInfo)) {
				// Only the three free-text fields are decoded; a '+' in them becomes a space, and
				// a malformed % escape throws IllegalArgumentException.
				sb.append("respInfo=").append(URLDecoder.decode(this.respInfo, "UTF-8")).append("&");
			}

			if (!CommonUtils.isBlank(this.orderNum)) {
				sb.append("orderNum=").append(this.orderNum).append("&");
			}

			if (!CommonUtils.isBlank(this.productName)) {
				sb.append("productName=").append(URLDecoder.decode(this.productName, "UTF-8")).append("&");
			}

			if (!CommonUtils.isBlank(this.productCount)) {
				sb.append("productCount=").append(this.productCount).append("&");
			}

			if (!CommonUtils.isBlank(this.productPrice)) {
				sb.append("productPrice=").append(this.productPrice).append("&");
			}

			if (!CommonUtils.isBlank(this.appSerialNo)) {
				sb.append("appSerialNo=").append(this.appSerialNo).append("&");
			}

			if (!CommonUtils.isBlank(this.createOrderTime)) {
				sb.append("createOrderTime=").append(this.createOrderTime).append("&");
			}

			if (!CommonUtils.isBlank(this.transDate)) {
				sb.append("transDate=").append(this.transDate).append("&");
			}

			if (!CommonUtils.isBlank(this.extension)) {
				sb.append("extension=").append(URLDecoder.decode(this.extension, "UTF-8")).append("&");
			}

			// When every field is blank nothing was appended, so an exception is raised instead of
			// returning an empty string to sign.
			if (CommonUtils.isBlank(sb.toString())) {
				throw new Exception("通知待签名串为空！");
			} else {
				// Drops the & left after the last pair; this runs only when the builder is
				// non-empty, so the new length is never negative.
				sb.setLength(sb.length() - 1);
			}

			return sb.toString();
		} catch (Throwable t) {
			// The Throwable leaves unwrapped, including the checked exception above or
			// UnsupportedEncodingException; the throw keyword only satisfies the compiler, since
			// sneakyThrow never returns.
			throw sneakyThrow(t);
		}
	}

	public String getRespCode() {
		return respCode;
	}

	public String getRespInfo() {
		return respInfo;
	}

	public String getSign() {
		return sign;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setAppSerialNo(String appSerialNo) {
		this.appSerialNo = appSerialNo;
	}

	public void setCreateOrderTime(String createOrderTime) {
		this.createOrderTime = createOrderTime;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
