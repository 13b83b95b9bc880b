/*
 * Checks how CommonUtils builds a form from a request entity and how it reads single values out of
 * XML text.
 */
package tv.huan.pay.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv.huan.pay.entity.ReqInitPay;

public class CommonUtilsTest {

	@Test
	public void formKeepsFieldOrderLeavesOutNonSignAndEncodesOnlyWhenSigned() throws Exception {
		ReqInitPay req = new ReqInitPay();
		req.setDate("20260101");
		req.setProductName("金币 A&B");
		req.setAppPayKey("K");
		req.setHuanCount("3");
		req.setSign("old");
		// Unsigned: huanCount and the old sign are left out, the fields follow the class's order
		// rather than the order they were set in (date comes last), and values stay raw.
		assertEquals("appPayKey=K&productName=金币 A&B&date=20260101", CommonUtils.objectToStringByUrl(req, null));
		// Signed: values are form-encoded, with space becoming + and & becoming %26, and the given
		// sign is appended.
		assertEquals("appPayKey=K&productName=%E9%87%91%E5%B8%81+A%26B&date=20260101&sign=s1",
				CommonUtils.objectToStringByUrl(req, "s1"));
	}

	@Test
	public void getXmlValueOfAMissingOrEmptyTagIsEmpty() {
		String xml = "<response><errorInfo></errorInfo><tokenId>t1</tokenId></response>";
		assertEquals("t1", CommonUtils.getXmlValue(xml, "tokenId"));
		assertEquals("", CommonUtils.getXmlValue(xml, "errorInfo"));
		// A missing tag, an empty tag and null text all give an empty string, never null.
		assertEquals("", CommonUtils.getXmlValue(xml, "queryCode"));
		assertEquals("", CommonUtils.getXmlValue(null, "tokenId"));
	}
}
