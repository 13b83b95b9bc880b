package tv.huan.pay.util;

/**
 * The merchant's keys, given by the payment platform when the merchant signs up.
 * These are placeholders only: put the merchant's own keys here.
 */
public class PayUtils {
	/** Key for md5 / md5n signatures of TV payment requests (InitPay, RechargeUtil, TransactionData). */
	public static final String MD5_KEY = "YOUR_MD5_KEY";
	/** Key for md5 / md5n signatures of PC payment requests (InitPCPay, PCRechargeUtil). */
	public static final String PC_MD5_KEY = "YOUR_PC_MD5_KEY";
	/** Key the platform signs its payment notices with (NoitceVerify). */
	public static final String NOTICE_MD5_KEY = "YOUR_NOTICE_MD5_KEY";
}
