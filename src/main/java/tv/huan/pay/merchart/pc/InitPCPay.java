/*
 * Builds a signed PC payment-initialisation request, posts it to the platform, and reads errorInfo
 * and tokenId out of the XML reply. The request is serialised twice. The first pass has no sign,
 * and it is the string that gets signed. The second pass includes the sign and is the string that
 * is posted. Any failure is folded into errorInfo instead of being thrown.
 */
package tv.huan.pay.merchart.pc;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.ReqInitPCPay;
import tv.huan.pay.entity.RespInitPCPay;
import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

/**
 * pc初始化支付
 *
 */
public class InitPCPay {
	private final static Logger log = Logger.getLogger("InitPCPay");
	private String uri;
	public InitPCPay(){
		uri = "http://payment.example/huanTVPay/pcWebPayAction_initPay.action";
	}
	/**
	 * basePlatformUrl is joined to the path with no separator added, so it must end with a slash.
	 */
	public InitPCPay(String basePlatformUrl){
		uri = basePlatformUrl + "huanTVPay/pcWebPayAction_initPay.action";
	}
	public RespInitPCPay init(ReqInitPCPay req){
		RespInitPCPay resp = new RespInitPCPay();
		try {
			// Passing null as sign leaves out the sign parameter and skips URL-encoding, giving
			// the raw string that the signature covers.
			String signStr = CommonUtils.objectToStringByUrl(req, null);
			String sign = "";
			if("md5".equals(req.getSignType())){//md5签名
				String md5Key = MD5Encrypt.getInstance().encode(PayUtils.PC_MD5_KEY);//md5签名后的key
				sign = MD5Encrypt.getInstance().encode(signStr + md5Key);//原串+md5(key)的md5签名串
			}else if("md5n".equals(req.getSignType())){//MD5签名
				sign = MD5Encrypt.getInstance().encodeByCustom(signStr, PayUtils.PC_MD5_KEY);
			}else{//公钥匙签名
				sign = Signature.getInstance().sign(signStr);
			}
			//生成签名
			req.setSign(sign);
			//重新生成包含签名的参数串
			String paramsStr = CommonUtils.objectToStringByUrl(req, req.getSign());
			log.info("postContent:" + paramsStr);
			// doPost rethrows connection and read errors, so they land in the catch below, and
			// resp then carries only the generic errorInfo and no tokenId.
			String resultXmlStr = HttpOperation.doPost(uri, paramsStr);
			log.info("返回xml串：" + resultXmlStr);
			
			//封装返回对象
			resp.setErrorInfo(CommonUtils.getXmlValue(resultXmlStr, "errorInfo"));
			// getXmlValue returns an empty string when the tag is absent, so a missing token shows
			// up as "" rather than null.
			resp.setTokenId(CommonUtils.getXmlValue(resultXmlStr, "tokenId"));
		} catch (Exception e) {
			log.error("支付初始化请求失败", e);
			resp.setErrorInfo("支付初始化请求失败");
		}
		return resp;
	}
}
