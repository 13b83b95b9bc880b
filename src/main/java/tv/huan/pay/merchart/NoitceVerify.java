/*
 * Checks the signature of a payment notification in one of three ways, each recomputing it over
 * RespNotice.getReqString. md5Verify and md5nVerify use NOTICE_MD5_KEY, and verify uses the
 * certificate Signature. Each method returns false instead of throwing when the string cannot be
 * built or signed.
 */
package tv.huan.pay.merchart;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

import tv.huan.pay.entity.RespNotice;
import tv.huan.pay.util.MD5Encrypt;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

public class NoitceVerify {

	private static final Logger log = Logger.getLogger("NoitceVerify");

	/**
	 * 功能描述：按md5方式校验支付结果通知的签名
	 * 
	 * @param req
	 * @return 签名是否一致
	 */
	public static boolean md5Verify(RespNotice req) {
		String md5Key;
		String sign;
		try {
			md5Key = MD5Encrypt.getInstance().encode(PayUtils.NOTICE_MD5_KEY);
			sign = MD5Encrypt.getInstance().encode(req.getReqString() + md5Key);

		} catch (Exception e) {
			log.info("md5签名失败！");
			return false;
		}

		// Compares through signEquals rather than String.equals; a notice with no sign fails.
		return signEquals(sign, req.getSign());
	}

	public static boolean md5nVerify(RespNotice req) {
		String sign;
		try {
			sign = MD5Encrypt.getInstance().encodeByCustom(req.getReqString(), PayUtils.NOTICE_MD5_KEY);

		} catch (Exception e) {
			log.info("md5签名失败！");
			return false;
		}

		return signEquals(sign, req.getSign());
	}

	/**
	 * MessageDigest.isEqual compares the bytes in time that does not depend on where they first
	 * differ; a null on either side counts as a mismatch.
	 */
	private static boolean signEquals(String expected, String actual) {
		if (expected == null || actual == null) {
			return false;
		}
		Charset utf8 = Charset.forName("UTF-8");
		return MessageDigest.isEqual(expected.getBytes(utf8), actual.getBytes(utf8));
	}

	public static boolean verify(RespNotice req) {
		boolean isPassVerify = false;
		try {
			// An exception, for example from getReqString on an all-blank notice, is swallowed and
			// leaves the result false.
			isPassVerify = Signature.getInstance().verify(req.getReqString(), req.getSign());
		} catch (Exception e) {
		}
		return isPassVerify;
	}

}
