// A stand-in for the game's web service (the /gameapi/*.php pages under the setting base_url):
// accounts, coins, daily gifts, scores, notices, ads, the info pages and the update file, kept in
// memory while it runs. Only the JDK is used.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WebServiceStub {
	/** The coins of a new account and of a daily gift. */
	public static final int START_COINS = 1000;
	public static final int GIFT_COINS = 1000;

	/** An account: login name, e-mail, password, the device it was made on, coins, history. */
	static final class Account {
		String id, name, email, password, device, channel;
		int coins;
		LocalDate giftDay;
		final List<String> history = new ArrayList<String>();
	}

	private static volatile WebServiceStub running;

	private final HttpServer server;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private int nextId = 10001;
	private boolean ads;
	private int updateVersion;
	private byte[] updateFile;

	private WebServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gameapi/", this::handle);
	}

	public static WebServiceStub start(int port) {
		try {
			WebServiceStub stub = new WebServiceStub(port);
			stub.server.start();
			running = stub;
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("web service stand-in cannot listen on " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		if (running == this) {
			running = null;
		}
	}

	// ---- for the game server stand-in, tests and the start command ----

	/** The nickname (login name) of an account of the running stand-in, or null. */
	public static String nickname(String userOid) {
		WebServiceStub stub = running;
		if (stub == null) {
			return null;
		}
		synchronized (stub) {
			Account a = stub.accounts.get(userOid);
			return a == null ? null : a.name;
		}
	}

	/** The coins of an account of the running stand-in, or -1 when there is none. */
	public static int coins(String userOid) {
		WebServiceStub stub = running;
		if (stub == null) {
			return -1;
		}
		synchronized (stub) {
			Account a = stub.accounts.get(userOid);
			return a == null ? -1 : a.coins;
		}
	}

	/** Adds delta coins (a game's result; never below 0); the new coins, or -1 with no account. */
	public static int changeCoins(String userOid, int delta, String why) {
		WebServiceStub stub = running;
		if (stub == null) {
			return -1;
		}
		synchronized (stub) {
			Account a = stub.accounts.get(userOid);
			return a == null ? -1 : stub.add(a, delta, why);
		}
	}

	/** Makes an account as registering would; its id. */
	public synchronized String addAccount(String name, String email, String password, String device, int coins) {
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.name = name;
		a.email = email;
		a.password = password;
		a.device = device;
		a.channel = "";
		a.coins = coins;
		accounts.put(a.id, a);
		return a.id;
	}

	/** Whether getAdState.php allows ads. */
	public synchronized void setAds(boolean on) {
		ads = on;
	}

	/** Publishes an update: version.php answers version, the update file is file. */
	public synchronized void publishUpdate(int version, byte[] file) {
		updateVersion = version;
		updateFile = file;
	}

	// ---- the pages ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String page = ex.getRequestURI().getPath().substring("/gameapi/".length());
			Map<String, String> p = params(ex);
			String answer;
			synchronized (this) {
				answer = answer(page, p);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			} else if (page.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", updateFile);
			} else {
				send(ex, 200, page.endsWith(".php") && answer.startsWith("<") ? "text/html; charset=utf-8"
						: "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer to a page, or null when there is no such page. */
	private String answer(String page, Map<String, String> p) {
		Account me = accounts.get(p.containsKey("userOid") ? p.get("userOid") : p.get("oid"));
		switch (page) {
		case "getLoginNameEmail.php": { // name or e-mail, and password
			String name = twice(p.get("userName"));
			for (Account a : accounts.values()) {
				if ((a.name.equals(name) || a.email.equals(name)) && a.password.equals(p.get("userPwd"))) {
					return login(a);
				}
			}
			return "{\"state\":false}";
		}
		case "getLoginNew.php": { // this device's identity
			String device = twice(p.get("userName"));
			for (Account a : accounts.values()) {
				if (device.length() > 0 && a.device.equals(device)) {
					return login(a);
				}
			}
			return "{\"state\":false}";
		}
		case "check_reg_addnick_email_channel.php": {
			String name = twice(p.get("userName"));
			String email = nz(p.get("userEmail"));
			String device = twice(p.get("nick"));
			if (name.isEmpty() || email.isEmpty() || nz(p.get("userPwd")).isEmpty()) {
				return reg(false, "用户名、邮箱和密码都要填写");
			}
			for (Account a : accounts.values()) {
				if (a.name.equals(name) || a.email.equals(name)) {
					return reg(false, "此用户名已被使用，请换一个用户名");
				}
				if (a.email.equals(email) || a.name.equals(email)) {
					return reg(false, "此邮箱已被注册，请换一个邮箱");
				}
			}
			Account a = accounts.get(addAccount(name, email, p.get("userPwd"), device, START_COINS));
			a.channel = nz(p.get("sentChannel"));
			a.history.add(LocalDate.now() + " 注册，获得 " + START_COINS + " 金币");
			return reg(true, "");
		}
		case "get_score_ddz.php":
			return me == null ? "{\"state\":false}" : "{\"state\":true,\"myscore\":\"" + me.coins + "\"}";
		case "date_notice_ddz.php":
			return me == null ? "{\"state\":false}"
					: "{\"state\":true,\"sendMsg\":" + q(me.name + (LocalDate.now().equals(me.giftDay)
							? "，今天的赠送金币已经领过了" : "，今天的赠送金币还没有领取")) + "}";
		case "getAdState.php":
			return "{\"state\":true,\"data\":\"" + (ads ? "yes" : "no") + "\"}";
		case "date_get_money_ddz.php": { // once a day
			if (me == null) {
				return "{\"state\":false}";
			}
			int given = 0;
			String text = "今天已经领取过赠送金币了，明天再来吧";
			if (!LocalDate.now().equals(me.giftDay)) {
				me.giftDay = LocalDate.now();
				given = GIFT_COINS;
				add(me, given, "每日赠送");
				text = "领取成功，获得 " + given + " 金币";
			}
			return "{\"state\":true,\"sentScore\":\"" + given + "\",\"totalScore\":\"" + me.coins
					+ "\",\"sendMsg\":" + q(text) + "}";
		}
		case "update_score_all_ddz.php": // a game's result
		case "cash_to_money_ddz.php": { // coins bought
			if (me == null || p.get("userScore") == null) {
				return "{\"state\":false}";
			}
			add(me, Integer.parseInt(p.get("userScore").trim()),
					page.startsWith("cash") ? "充值" : "游戏结果");
			return "{\"state\":true,\"myscore\":\"" + me.coins + "\"}";
		}
		case "myinfo.php":
			return me == null ? html("信息中心", "<p>没有这个用户</p>")
					: html("信息中心", "<p>用户名：" + h(me.name) + "</p><p>邮箱：" + h(me.email) + "</p><p>编号："
							+ me.id + "</p><p>金币：" + me.coins + "</p><p>今天的赠送："
							+ (LocalDate.now().equals(me.giftDay) ? "已领取" : "未领取") + "</p>");
		case "moreinfo.php": {
			if (me == null) {
				return html("更多信息", "<p>没有这个用户</p>");
			}
			StringBuilder b = new StringBuilder("<p>" + h(me.name) + " 的金币记录</p><ul>");
			for (String line : me.history) {
				b.append("<li>").append(h(line)).append("</li>");
			}
			return html("更多信息", b.append("</ul>").toString());
		}
		case "scorelist.php": {
			List<Account> list = new ArrayList<Account>(accounts.values());
			list.sort((a, b) -> b.coins - a.coins);
			StringBuilder b = new StringBuilder("<table><tr><th>名次</th><th>用户</th><th>金币</th></tr>");
			for (int i = 0; i < list.size(); i++) {
				Account a = list.get(i);
				b.append(a == me ? "<tr style=\"color:red\">" : "<tr>").append("<td>").append(i + 1)
						.append("</td><td>").append(h(a.name)).append("</td><td>").append(a.coins)
						.append("</td></tr>");
			}
			return html("积分榜", b.append("</table>").toString());
		}
		case "version.php":
			return "{\"version\":" + updateVersion + "}";
		case "ylgame_xiangqi.apk":
			return updateFile == null ? null : "";
		default:
			return null;
		}
	}

	private int add(Account a, int delta, String why) {
		a.coins = Math.max(0, a.coins + delta);
		a.history.add(LocalDate.now() + " " + why + " " + (delta >= 0 ? "+" : "") + delta + "，共 " + a.coins + " 金币");
		return a.coins;
	}

	private static String login(Account a) {
		return "{\"state\":true,\"name\":" + q(a.email) + ",\"nick\":" + q(a.name) + ",\"nickOther\":" + q(a.device)
				+ ",\"id\":\"" + a.id + "\"}";
	}

	private static String reg(boolean ok, String error) {
		return "{\"state\":" + ok + ",\"errorInfo\":" + q(error) + "}";
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2>" + body + "</body></html>";
	}

	/** The game sends user names URL-encoded inside the form: decode once more. */
	private static String twice(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String h(String s) {
		return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : nz(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** The query's and the form's parameters. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("ISO-8859-1"), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
