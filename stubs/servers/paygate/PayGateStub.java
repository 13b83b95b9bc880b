/*
 * Stand-in for the payment platform that the tv.huan.pay library calls (it is not the platform).
 * It serves the five addresses the library uses under huanTVPay/, keeps the orders it opened in
 * memory (tokenId, orderId, product, paid or not) and answers in the XML fields the library reads.
 * No order is ever paid and every balance is 0: only a test may mark an order paid (payForTest).
 * Signatures are checked with the shared placeholder keys of tv.huan.pay.util.PayUtils (md5, md5n),
 * and for the certificate type only when a test has handed in the merchant's public key.
 * A signature that does not match is reported in errorInfo and opens no order.
 */
package paygate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tv.huan.pay.util.PayUtils;

public class PayGateStub {
	/** Fields the library URL-encodes in a signed form (@UrlDecode); they are signed decoded. */
	private static final List<String> ENCODED = Arrays.asList("productName", "productDescribe", "productCount",
			"productPrice", "extension", "productDetailURL", "noticeUrl", "errBackURL", "backURL", "validateParam");
	private static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>(); // by appSerialNo
	private final java.util.Set<String> paidInAdvance = new java.util.HashSet<String>();
	private int lastOrderId;
	private volatile PublicKey merchantKey;

	private static final class Order {
		String tokenId, orderId, appPayKey, appSerialNo, productName, productCount, productPrice, paidDate;
	}

	private PayGateStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/huanTVPay/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	public static PayGateStub start(int port) throws IOException {
		PayGateStub stub = new PayGateStub(port);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** The merchant's public key, so that certificate signatures are checked too. */
	public void setMerchantKey(PublicKey key) {
		merchantKey = key;
	}

	/**
	 * For tests only: marks the order of this appSerialNo paid, or the order that will be opened
	 * under it; true when the order was open already.
	 */
	public synchronized boolean payForTest(String appSerialNo) {
		Order order = orders.get(appSerialNo);
		if (order == null) {
			paidInAdvance.add(appSerialNo);
			return false;
		}
		order.paidDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return true;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : readBody(ex.getRequestBody());
		List<String[]> fields = parse(form);
		String xml;
		if (path.endsWith("/consumptionAction_initPay.action")) {
			xml = initPay(fields, PayUtils.MD5_KEY);
		} else if (path.endsWith("/pcWebPayAction_initPay.action")) {
			xml = initPay(fields, PayUtils.PC_MD5_KEY);
		} else if (path.endsWith("/queryPayOrderAction.action")) {
			xml = queryOrder(fields);
		} else if (path.endsWith("/queryAccountBalanceAction.action")) {
			xml = "<huanID>" + esc(value(fields, "huanID")) + "</huanID><accountBalance>0.00</accountBalance>"
					+ "<rmbToHuan>10</rmbToHuan>";
		} else if (path.endsWith("/transactionDataAction.action")) {
			xml = transactions(fields);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + xml + "</response>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String initPay(List<String[]> fields, String md5Key) {
		String error = checkSign(fields, md5Key);
		String appPayKey = value(fields, "appPayKey");
		String appSerialNo = value(fields, "appSerialNo");
		if (error == null && (appPayKey.length() == 0 || appSerialNo.length() == 0)) {
			error = "appPayKey and appSerialNo are required";
		} else if (error == null && orders.containsKey(appSerialNo)) {
			error = "appSerialNo " + appSerialNo + " is already used";
		}
		if (error != null) {
			return "<errorInfo>" + esc(error) + "</errorInfo>";
		}
		Order order = new Order();
		order.tokenId = UUID.randomUUID().toString().replace("-", "");
		order.orderId = String.format("P%08d", ++lastOrderId);
		order.appPayKey = appPayKey;
		order.appSerialNo = appSerialNo;
		order.productName = value(fields, "productName");
		order.productCount = value(fields, "productCount");
		order.productPrice = value(fields, "productPrice");
		orders.put(appSerialNo, order);
		if (paidInAdvance.remove(appSerialNo)) {
			payForTest(appSerialNo);
		}
		return "<errorInfo></errorInfo><tokenId>" + order.tokenId + "</tokenId><orderId>" + order.orderId + "</orderId>";
	}

	/** queryCode: 1 paid, 0 not paid, 2 no such order of this merchant. */
	private synchronized String queryOrder(List<String[]> fields) {
		Order order = orders.get(value(fields, "appSerialNo"));
		if (order == null || !order.appPayKey.equals(value(fields, "appPayKey"))) {
			return "<queryCode>2</queryCode>";
		}
		return "<queryCode>" + (order.paidDate != null ? "1" : "0") + "</queryCode><orderNum>" + order.orderId + "</orderNum>";
	}

	/** The merchant's paid orders, of one day (payDate yyyyMMdd) if given, PAGE_SIZE a page. */
	private synchronized String transactions(List<String[]> fields) {
		String error = checkSign(fields, PayUtils.MD5_KEY);
		if (error != null) {
			return "<errorInfo>" + esc(error) + "</errorInfo>";
		}
		String payDate = value(fields, "payDate");
		int pageNo = 1;
		try {
			pageNo = Math.max(1, Integer.parseInt(value(fields, "pageNo")));
		} catch (NumberFormatException e) {
			// first page
		}
		List<Order> paid = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.paidDate != null && o.appPayKey.equals(value(fields, "appPayKey")) && o.paidDate.startsWith(payDate)) {
				paid.add(o);
			}
		}
		StringBuilder xml = new StringBuilder("<errorInfo></errorInfo><pageNo>" + pageNo + "</pageNo><total>" + paid.size() + "</total><orders>");
		for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(paid.size(), pageNo * PAGE_SIZE); i++) {
			Order o = paid.get(i);
			xml.append("<order><orderNum>").append(o.orderId).append("</orderNum><appSerialNo>").append(esc(o.appSerialNo))
					.append("</appSerialNo><productName>").append(esc(o.productName)).append("</productName><productCount>")
					.append(esc(o.productCount)).append("</productCount><productPrice>").append(esc(o.productPrice))
					.append("</productPrice><transDate>").append(o.paidDate).append("</transDate></order>");
		}
		return xml.append("</orders>").toString();
	}

	/** null when the sign matches or cannot be checked, else what is wrong. */
	private String checkSign(List<String[]> fields, String md5Key) {
		StringBuilder signed = new StringBuilder();
		for (String[] f : fields) {
			if (!"sign".equals(f[0])) {
				signed.append(signed.length() > 0 ? "&" : "").append(f[0]).append('=').append(ENCODED.contains(f[0]) ? decode(f[1]) : f[1]);
			}
		}
		String sign = value(fields, "sign");
		String signType = value(fields, "signType");
		if (sign.length() == 0) {
			return "sign is missing";
		}
		boolean ok;
		if ("md5".equals(signType)) {
			ok = sign.equals(md5(signed + md5(md5Key)));
		} else if ("md5n".equals(signType)) {
			ok = sign.equals(md5(signed + md5Key));
		} else {
			PublicKey key = merchantKey;
			if (key == null) {
				return null;
			}
			try {
				java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
				verifier.initVerify(key);
				verifier.update(signed.toString().getBytes("UTF-8"));
				ok = verifier.verify(hex(sign));
			} catch (Exception e) {
				ok = false;
			}
		}
		return ok ? null : "sign does not match (" + signType + ")";
	}

	private static List<String[]> parse(String form) {
		List<String[]> fields = new ArrayList<String[]>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.add(eq < 0 ? new String[] { pair, "" } : new String[] { pair.substring(0, eq), pair.substring(eq + 1) });
			}
		}
		return fields;
	}

	private static String value(List<String[]> fields, String name) {
		for (String[] f : fields) {
			if (f[0].equals(name)) {
				return ENCODED.contains(name) ? decode(f[1]) : f[1];
			}
		}
		return "";
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
