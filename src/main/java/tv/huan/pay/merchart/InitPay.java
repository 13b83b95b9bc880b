/*
 * Starts a payment. It serialises the request, signs that text by the method named in signType,
 * and stores the signature back in the request. It then posts the signed form to the platform and
 * reads errorInfo and tokenId from the XML reply. The signing branch matches RechargeUtil.sign, so
 * both must change together.
 */
package tv.huan.pay.merchart;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqInitPay;
import tv.huan.pay.entity.RespInitPay;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

public class InitPay {

	private static final Logger log = Logger.getLogger("InitPay");
	private String uri;

	public InitPay() {
		this.uri = "http://payment.paygate.example/huanTVPay/consumptionAction_initPay.action";
	}
	
	/**平台基础地址
	 * @param baseUrl http://localhost:8080/
	 */
	public InitPay(String baseUrl) {
		// baseUrl must end with a slash, because the action path is appended directly to it.
		this.uri = baseUrl + "huanTVPay/consumptionAction_initPay.action";
	}

	public RespInitPay init(ReqInitPay req) {
		RespInitPay response = new RespInitPay();
		try {
			String signStr = CommonUtils.objectToStringByUrl(req, null);
			log.info("Demo消费请求签名原串：" + signStr);

			String sign;
			// For md5, the MD5 of MD5_KEY is appended to the text and the result is hashed again;
			// md5n uses encodeByCustom with MD5_KEY. Any other value, including null, uses the
			// certificate Signature.
			if ("md5".equals(req.getSignType())) {
				String md5Key = MD5Encrypt.getInstance().encode(PayUtils.MD5_KEY);
				sign = MD5Encrypt.getInstance().encode(signStr + md5Key);
			} else if ("md5n".equals(req.getSignType())) {
				sign = MD5Encrypt.getInstance().encodeByCustom(signStr, PayUtils.MD5_KEY);
			} else {
				sign = Signature.getInstance().sign(signStr);
			}

			// The order is required: the signature is computed over the serialisation made without
			// one (second argument null). Only then is the request serialised again with the
			// signature passed in.
			req.setSign(sign);
			String postContent = CommonUtils.objectToStringByUrl(req, req.getSign());
			log.info("postContent:" + postContent);
			
			String result = HttpOperation.doPost(uri, postContent);
			log.info("返回xml串：" + result);

			response.setErrorInfo(CommonUtils.getXmlValue(result, "errorInfo"));
			response.setTokenId(CommonUtils.getXmlValue(result, "tokenId"));
		} catch (Exception e) {
			log.error("支付初始化请求失败", e);
			// Any exception replaces errorInfo with a fixed message and leaves tokenId null, so
			// callers check errorInfo instead of catching.
			response.setErrorInfo("支付初始化请求失败");
		}

		return response;
	}

}
