/*
 * Runs the payment library end to end against PayGateStub on port 18082, with fresh RSA keys
 * written to a temporary properties file that Signature finds through a system property. Each test
 * builds request entities, runs the library's clients and checks the parsed answers, or recomputes
 * signatures with the local md5 and rsaVerify helpers. The stub and the settings property are
 * shared by all tests, so the one test that clears the property restores it before returning.
 */
package tv.huan.pay.merchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import paygate.PayGateStub;
import tv.huan.pay.entity.*;
import tv.huan.pay.merchart.pc.InitPCPay;
import tv.huan.pay.merchart.pc.PCRechargeUtil;
import tv.huan.pay.util.PayUtils;
import tv.huan.pay.util.certificateSign.Signature;

/** The library's jobs against the payment platform stand-in; certificate keys are made per run. */
public class PayLibraryTest {
	private static final String BASE = "http://127.0.0.1:18082/";
	private static PayGateStub stub;
	private static KeyPair merchant;
	private static File settings;
	private static int serial;

	@BeforeClass
	public static void setUp() throws Exception {
		stub = PayGateStub.start(18082);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		merchant = gen.generateKeyPair();
		// Only the platform's public key is kept. With its private key dropped, no notice built
		// here can carry a valid platform signature.
		KeyPair platform = gen.generateKeyPair();
		settings = File.createTempFile("signature", ".properties");
		FileWriter w = new FileWriter(settings);
		// Both keys are written as Base64 of their standard encodings.
		w.write("merchant.privateKey=" + Base64.getEncoder().encodeToString(merchant.getPrivate().getEncoded())
				+ "\nplatform.publicKey=" + Base64.getEncoder().encodeToString(platform.getPublic().getEncoded()) + "\n");
		w.close();
		System.setProperty(Signature.SETTINGS_PROPERTY, settings.getPath());
		// Lets the stub check the RSA signatures the library makes with the merchant's private
		// key.
		stub.setMerchantKey(merchant.getPublic());
	}

	@AfterClass
	public static void tearDown() {
		stub.stop();
		System.clearProperty(Signature.SETTINGS_PROPERTY);
		settings.delete();
	}

	private static String nextSerial() {
		// The counter makes serials unique even within one millisecond.
		return "S" + System.currentTimeMillis() + "-" + (++serial);
	}

	private static ReqInitPay initReq(String signType, String appSerialNo) {
		ReqInitPay req = new ReqInitPay();
		req.setAppPayKey("YOUR_APP_PAY_KEY");
		req.setAppSerialNo(appSerialNo);
		// The space, the & and the non-ASCII text in the name, along with the query in the notice
		// URL, test the form encoding.
		req.setProductName("金币 100 & 礼包");
		req.setProductCount("1");
		req.setProductPrice("1.00");
		req.setHuanCount("7");
		req.setNoticeUrl("http://merchant.test/notice?a=1&b=2");
		req.setDate("20260101120000");
		req.setSignType(signType);
		return req;
	}

	@Test
	public void initPayAndInitPCPayAreSignedAndPostedForEachSignType() {
		// Each sign type must give an empty errorInfo and a 32-character token on both the TV and
		// the PC init paths.
		for (String type : new String[] { "md5", "md5n", "RSA" }) {
			RespInitPay tv = new InitPay(BASE).init(initReq(type, nextSerial()));
			assertEquals(type, "", tv.getErrorInfo());
			assertEquals(type, 32, tv.getTokenId().length());

			ReqInitPCPay pcReq = new ReqInitPCPay();
			pcReq.setAppPayKey("YOUR_APP_PAY_KEY");
			pcReq.setAppSerialNo(nextSerial());
			pcReq.setProductName("金币 & 礼包");
			pcReq.setProductPrice("5.00");
			pcReq.setBackURL("http://merchant.test/back?x=1");
			pcReq.setSignType(type);
			RespInitPCPay pc = new InitPCPay(BASE).init(pcReq);
			assertEquals(type, "", pc.getErrorInfo());
			assertEquals(type, 32, pc.getTokenId().length());
		}
	}

	@Test
	public void queryOrderBalanceAndTransactionDataComeBack() {
		String appSerialNo = nextSerial();
		// An order must exist before it can be queried.
		new InitPay(BASE).init(initReq("md5", appSerialNo));
		ReqQueryOrder query = new ReqQueryOrder();
		query.setAppPayKey("YOUR_APP_PAY_KEY");
		query.setAppSerialNo(appSerialNo);
		QueryOrder queryOrder = new QueryOrder(BASE);
		new QueryOrder("http://127.0.0.1:1/"); // another platform's client keeps to its own address
		RespQueryOrder order = queryOrder.queryOrder(query);
		// An unpaid order reports query code 0; after payForTest the same query reports 1.
		assertEquals("0", order.getQueryCode());
		assertTrue(order.getOrderNum().startsWith("P"));

		ReqAccountBalance balanceReq = new ReqAccountBalance();
		balanceReq.setHuanID("h42");
		RespAccountBalance balance = new AccountBalance(BASE).queryAccount(balanceReq);
		assertEquals("h42", balance.getHuanID());
		assertEquals("0.00", balance.getAccountBalance());
		assertEquals("10", balance.getRmbToHuan());

		TransactionDataReq data = new TransactionDataReq();
		data.setAppPayKey("YOUR_APP_PAY_KEY");
		data.setPageNo("1");
		// Transactions are listed by today's date, so the order made above falls within range.
		data.setPayDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		data.setSignType("md5n");
		// Before payment the listing is empty.
		assertTrue(new TransactionData(BASE).queryData(data).contains("<errorInfo></errorInfo><pageNo>1</pageNo><total>0</total>"));

		assertTrue(stub.payForTest(appSerialNo));
		assertEquals("1", new QueryOrder(BASE).queryOrder(query).getQueryCode());
		data.setSignType("RSA");
		String paid = new TransactionData(BASE).queryData(data);
		assertTrue(paid, paid.contains("<total>1</total>") && paid.contains("<appSerialNo>" + appSerialNo + "</appSerialNo>"));
	}

	@Test
	public void rechargeSignsForEachSignType() throws Exception {
		ReqRecharge tv = new ReqRecharge();
		tv.setAppPayKey("K");
		tv.setBackURL("http://merchant.test/back?x=1");
		// The old sign value must not enter the signed string.
		tv.setSign("old");
		ReqPCRecharge pc = new ReqPCRecharge();
		pc.setAppPayKey("K");
		pc.setErrBackURL("http://merchant.test/err?x=1");
		pc.setSign("old");
		for (String type : new String[] { "md5", "md5n", "RSA" }) {
			tv.setSignType(type);
			pc.setSignType(type);
			// Expected signed strings: fields in order, unencoded, without sign and with signType.
			String tvSigned = "appPayKey=K&backURL=http://merchant.test/back?x=1&signType=" + type;
			String pcSigned = "appPayKey=K&errBackURL=http://merchant.test/err?x=1&signType=" + type;
			String tvSign = new RechargeUtil().sign(tv);
			String pcSign = new PCRechargeUtil().pcSign(pc);
			// md5 appends the hex md5 of the key, while md5n appends the key itself; RSA is
			// checked as SHA1withRSA over the same string.
			if ("md5".equals(type)) {
				assertEquals(md5(tvSigned + md5(PayUtils.MD5_KEY)), tvSign);
				assertEquals(md5(pcSigned + md5(PayUtils.PC_MD5_KEY)), pcSign);
			} else if ("md5n".equals(type)) {
				assertEquals(md5(tvSigned + PayUtils.MD5_KEY), tvSign);
				assertEquals(md5(pcSigned + PayUtils.PC_MD5_KEY), pcSign);
			} else {
				assertTrue(rsaVerify(merchant.getPublic(), tvSigned, tvSign));
				assertTrue(rsaVerify(merchant.getPublic(), pcSigned, pcSign));
			}
		}
	}

	@Test
	public void noticeWithAWrongSignatureIsRefused() throws Exception {
		RespNotice notice = new RespNotice();
		notice.setRespCode("1");
		notice.setOrderNum("P00000001");
		notice.setProductName("%E9%87%91%E5%B8%81");
		notice.setProductPrice("1.00");
		notice.setAppSerialNo("S1");
		// Each sign is built the library's way but with a key that is not the notice key, so every
		// check must refuse it.
		notice.setSign(md5(notice.getReqString() + md5("NOT_THE_NOTICE_KEY")));
		assertFalse(NoitceVerify.md5Verify(notice));
		notice.setSign(md5(notice.getReqString() + "NOT_THE_NOTICE_KEY"));
		assertFalse(NoitceVerify.md5nVerify(notice));
		// signed by the merchant's key, not the platform's
		notice.setSign(Signature.getInstance().sign(notice.getReqString()));
		assertFalse(NoitceVerify.verify(notice));
		notice.setSign(null);
		// A missing sign is refused by all three checks instead of throwing.
		assertFalse(NoitceVerify.md5Verify(notice) || NoitceVerify.md5nVerify(notice) || NoitceVerify.verify(notice));
	}

	@Test
	public void certificateSignWithoutKeysSendsNothing() {
		System.clearProperty(Signature.SETTINGS_PROPERTY); // the shipped settings: no keys
		try {
			String appSerialNo = nextSerial();
			// With no keys, the RSA init sends nothing: no token comes back and the stub has no
			// order to pay.
			RespInitPay resp = new InitPay(BASE).init(initReq("RSA", appSerialNo));
			assertNull(resp.getTokenId());
			assertFalse(stub.payForTest(appSerialNo));
			ReqRecharge recharge = new ReqRecharge();
			recharge.setAppPayKey("K");
			// Signing without keys gives an empty string.
			assertEquals("", new RechargeUtil().sign(recharge));
		} finally {
			// Restored whatever happens, since the other tests need the keys.
			System.setProperty(Signature.SETTINGS_PROPERTY, settings.getPath());
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			// Lowercase hex, two digits per byte, matching the form of the expected signs.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static boolean rsaVerify(PublicKey key, String data, String hexSign) throws Exception {
		java.security.Signature v = java.security.Signature.getInstance("SHA1withRSA");
		v.initVerify(key);
		v.update(data.getBytes("UTF-8"));
		// Signatures are hex strings, not Base64.
		return v.verify(HexFormat.of().parseHex(hexSign));
	}
}
