/*
 * Computes the signature for a recharge request from its fields, choosing MD5, md5n or certificate
 * signing by signType. It returns the signature for the caller to store with ReqRecharge.setSign
 * before building the request string.
 */
package tv.huan.pay.merchart;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqRecharge;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

public class RechargeUtil {

	private final Logger log = Logger.getLogger("RechargeUtil");

	/**
	 * 功能描述：充值 <br> 根据signType加签
	 * 
	 * @param req
	 * @return 签名，失败时为空串<br>
	 *         注意事项：<br> signType为md5时，对signStr加MD5_KEY的摘要后取md5;<br> signType为md5n时，用encodeByCustom;<br> 其他情况使用证书签名<br>
	 */
	public String sign(ReqRecharge req) {
		String sign = "";
		try {
			// The text signed is the request serialised without any signature, the same form the
			// platform recomputes.
			String signStr = CommonUtils.objectToStringByUrl(req, null);
			log.info("Demo充值请求签名原串：" + signStr);

			if ("md5".equals(req.getSignType())) {
				String md5Key = MD5Encrypt.getInstance().encode(PayUtils.MD5_KEY);
				sign = MD5Encrypt.getInstance().encode(signStr + md5Key);
			} else if ("md5n".equals(req.getSignType())) {
				sign = MD5Encrypt.getInstance().encodeByCustom(signStr, PayUtils.MD5_KEY);
			} else {
				sign = Signature.getInstance().sign(signStr);
			}
		} catch (Exception e) {
			log.error("充值签名失败", e);
		}

		// Returns an empty string on failure; it should be checked before use, since
		// getRechargeStr would otherwise send sign= with no value.
		return sign;
	}

}
