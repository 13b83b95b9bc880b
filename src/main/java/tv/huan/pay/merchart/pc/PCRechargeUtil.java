/*
 * Computes the signature for a PC recharge request using the same three-way choice on signType as
 * the payment initialisation: "md5", "md5n", or certificate signing for anything else. It only
 * returns the sign and leaves attaching it to the caller.
 */
package tv.huan.pay.merchart.pc;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqPCRecharge;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

/**
 * PC充值签名
 *
 */
public class PCRechargeUtil {
	private final Logger log = Logger.getLogger("PCRechargeUtil");
	public String pcSign(ReqPCRecharge req){
		String sign = "";
		try {
			String signStr = CommonUtils.objectToStringByUrl(req, null);
			if("md5".equals(req.getSignType())){//md5签名
				String md5Key = MD5Encrypt.getInstance().encode(PayUtils.PC_MD5_KEY);//md5签名后的key
				sign = MD5Encrypt.getInstance().encode(signStr + md5Key);//原串+md5(key)的md5签名串
			}else if("md5n".equals(req.getSignType())){
				sign = MD5Encrypt.getInstance().encodeByCustom(signStr, PayUtils.PC_MD5_KEY);
			}else{//公钥匙签名
				sign = Signature.getInstance().sign(signStr);
			}
		} catch (Exception e) {
			log.error("充值签名失败", e);
		}
		// If serialising or signing throws, the error is logged and an empty string is returned,
		// so callers must treat "" as failure.
		return sign;
	}
}
