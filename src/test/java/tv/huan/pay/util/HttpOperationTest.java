/*
 * Runs HttpOperation against a local HttpServer on a free port to check how answer bodies are
 * decoded. It also runs against a closed port, where the connection error reaches callers of
 * doPost while QueryOrder and AccountBalance return empty results instead of throwing.
 */
package tv.huan.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tv.huan.pay.entity.ReqAccountBalance;
import tv.huan.pay.entity.ReqQueryOrder;
import tv.huan.pay.merchart.AccountBalance;
import tv.huan.pay.merchart.QueryOrder;

public class HttpOperationTest {

	@Test
	public void answerIsReadInTheCharsetOfItsContentType() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// /gbk answers with GBK-encoded text and names the charset; any other path answers
				// in UTF-8 with no charset, so both decoding cases are hit.
				boolean gbk = ex.getRequestURI().getPath().equals("/gbk");
				byte[] body = "<errorInfo>余额不足</errorInfo>".getBytes(gbk ? "GBK" : "UTF-8");
				ex.getResponseHeaders().set("Content-Type", gbk ? "text/xml;charset=GBK" : "text/xml");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("余额不足", CommonUtils.getXmlValue(HttpOperation.doPost(base + "/gbk", "a=1"), "errorInfo"));
			// Without a charset in Content-Type, the body is still read correctly as UTF-8.
			assertEquals("余额不足", CommonUtils.getXmlValue(HttpOperation.doGet(base + "/plain"), "errorInfo"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void connectionErrorIsThrownAndTheLibraryAnswersEmpty() throws Exception {
		// Binding port 0 and then closing the socket leaves a port that nothing listens on.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Exception thrown = null;
		try {
			HttpOperation.doPost("http://127.0.0.1:" + port + "/", "a=1");
		} catch (Exception e) {
			thrown = e;
		}
		assertTrue(String.valueOf(thrown), thrown instanceof ConnectException);
		ReqQueryOrder req = new ReqQueryOrder();
		req.setAppSerialNo("S1");
		// The library's clients return responses whose fields are null.
		assertNull(new QueryOrder("http://127.0.0.1:" + port + "/").queryOrder(req).getQueryCode());
		// no balance is made up when the platform can't be reached
		assertNull(new AccountBalance("http://127.0.0.1:" + port + "/").queryAccount(new ReqAccountBalance()).getAccountBalance());
	}
}
