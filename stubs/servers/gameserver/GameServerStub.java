// A stand-in for the game server that the client in tvgame.net talks to (it is not the real one).
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import webservice.WebServiceStub;

/**
 * A stand-in for the game server (it is not the real one): groups of rooms with stakes, tables of
 * three seats, seating and watching, ready and round start, relaying table messages, chat, leaving,
 * players who drop offline or run away, and the game-over message from the reported result. It
 * speaks the client's line format (tvgame.net.RoomRules): one line a message, fields separated by
 * tabs. Accounts (gender, score, level) are kept while it runs; nickname and coins are those of the
 * web-service stand-in's account when it runs (its coins change there by the client's score upload,
 * and by this server for a runaway), else what the login reports, kept here.
 */
public final class GameServerStub {
	/** How long a player who dropped offline keeps the seat. */
	public static long offlineGraceMs = 60000L;
	/** Points a runaway loses; the other two each win half. */
	static final int RUN_PENALTY = 6;

	private final ServerSocket server;
	private final List<Group> groups = new ArrayList<Group>();
	private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private final List<Client> clients = new ArrayList<Client>();
	private final Timer timer = new Timer("gameServerStubTimer", true);

	static final class Account {
		int oid;
		String nickname;
		int gender;
		int score;
		int coins;
		int status;
	}

	static final class Group {
		String title;
		List<Room> rooms = new ArrayList<Room>();
	}

	static final class Room {
		int id;
		String name;
		int stake;
		int type;
		int multiplier;
		String keyHex;
		Table[] tables;
	}

	static final class Table {
		Room room;
		int id;
		Client[] seats = new Client[3];
		boolean[] ready = new boolean[3];
		boolean[] offline = new boolean[3];
		List<Client> watchers = new ArrayList<Client>();
		boolean round;
		Client restoreFor;
	}

	private GameServerStub(int port) throws IOException {
		server = new ServerSocket(port);
		group("欢乐场", room(1, "新手房", 80, 10, null, 4), room(2, "初级房", 150, 50, null, 4), room(3, "高级房", 300, 100, null, 4),
				room(4, "自由房", 200, 10, null, 4), room(5, "密码房", 120, 10, "1234", 4), room(6, "小桌房", 60, 10, null, 1),
				room(7, "大师房", 360, 10, null, 4));
		group("比赛场", room(8, "比赛一", 90, 10, null, 4), room(9, "比赛二", 320, 10, null, 4));
		group("休闲场", room(10, "休闲一", 0, 10, null, 4), room(11, "休闲二", 380, 10, null, 4));
		group("好友场", room(12, "好友房", 100, 10, "8888", 2));
	}

	public static GameServerStub start(int port) {
		try {
			final GameServerStub stub = new GameServerStub(port);
			Thread t = new Thread(new Runnable() {
				public void run() {
					stub.acceptLoop();
				}
			}, "gameServerStub");
			t.setDaemon(true);
			t.start();
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("game server stand-in cannot listen on " + port, e);
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		timer.cancel();
		List<Client> all;
		synchronized (this) {
			all = new ArrayList<Client>(clients);
		}
		for (Client c : all) {
			c.close();
		}
	}

	private void group(String title, Room... list) {
		Group g = new Group();
		g.title = title;
		for (Room r : list) {
			g.rooms.add(r);
			rooms.put(r.id, r);
		}
		groups.add(g);
	}

	private static Room room(int id, String name, int stake, int multiplier, String password, int tables) {
		Room r = new Room();
		r.id = id;
		r.name = name;
		r.stake = stake;
		r.multiplier = multiplier;
		r.keyHex = password == null ? null : md5Hex(password);
		r.tables = new Table[tables];
		for (int i = 0; i < tables; i++) {
			r.tables[i] = new Table();
			r.tables[i].room = r;
			r.tables[i].id = i + 1;
		}
		return r;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Client c = new Client(s);
				synchronized (this) {
					clients.add(c);
				}
				Thread t = new Thread(c, "gameServerStubClient");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	final class Client implements Runnable {
		final Socket socket;
		PrintWriter out;
		Account account;
		Table table;
		int seat = -1;
		boolean watching;

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					synchronized (GameServerStub.this) {
						handle(this, line.split("\t", -1));
					}
				}
			} catch (IOException e) {
				// dropped
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				close();
				synchronized (GameServerStub.this) {
					clients.remove(this);
					dropped(this);
				}
			}
		}

		void send(String line) {
			if (out != null) {
				out.println(line);
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Client c, String[] f) {
		String type = f[0];
		if (type.equals("LOGIN")) {
			login(c, Integer.parseInt(f[1]), f[2], parseInt(f[3]));
			return;
		}
		if (c.account == null) {
			c.send("ERR\t请先登录");
			return;
		}
		if (type.equals("LIST")) {
			c.send(roomList());
		} else if (type.equals("ENTER")) {
			enter(c, Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]);
		} else if (type.equals("READY")) {
			ready(c);
		} else if (type.equals("MSG")) {
			relay(c, f);
		} else if (type.equals("CHAT")) {
			if (c.table != null && !c.watching) {
				broadcast(c.table, "CHAT\t" + c.seat + "\t" + f[1], null);
			}
		} else if (type.equals("STATUS")) {
			c.account.status = Integer.parseInt(f[2]);
		} else if (type.equals("CMD")) {
			if (Integer.parseInt(f[1]) == 0 && Integer.parseInt(f[2]) == 2) {
				leave(c);
			}
		} else if (type.equals("RESULT")) {
			result(c, ints(f[1]));
		} else if (type.equals("LEAVE")) {
			leave(c);
		}
	}

	private void login(Client c, int oid, String nickname, int coins) {
		Account a = accounts.get(oid);
		if (a == null) {
			a = new Account();
			a.oid = oid;
			a.gender = accounts.size() % 2 == 0 ? 1 : 0;
			accounts.put(oid, a);
		}
		String known = WebServiceStub.nickname(String.valueOf(oid));
		a.nickname = (known != null ? known : nickname).replace(',', '，');
		a.coins = coins;
		c.account = a;
		// A player who dropped offline gets the seat back.
		for (Room r : rooms.values()) {
			for (Table t : r.tables) {
				for (int s = 0; s < 3; s++) {
					if (t.offline[s] && t.seats[s] != null && t.seats[s].account == a) {
						t.seats[s] = c;
						t.offline[s] = false;
						c.table = t;
						c.seat = s;
						c.send("ENTERED\t" + r.id + "\t" + t.id + "\t" + s + "\t" + r.type + "\t1\t" + (t.round ? 1 : 0));
						c.send(tableLine(t));
						broadcast(t, tableLine(t), c);
						broadcast(t, "OFFLINE\t" + s + "\t1", c);
						if (t.round) {
							askState(t, c, 2);
						}
					}
				}
			}
		}
		c.send(roomList());
	}

	/** Asks a player at the table for the table's state; value 1 for a watcher, 2 for a returning player. */
	private void askState(Table t, Client forWhom, int value) {
		for (int s = 0; s < 3; s++) {
			Client p = t.seats[s];
			if (p != null && p != forWhom && !t.offline[s]) {
				if (value == 2) {
					t.restoreFor = forWhom;
				} else if (forWhom.seat != s) {
					continue;
				}
				p.send("MSG\tGAME\t" + t.room.id + "\t" + t.id + "\t10824\t" + value + "\t" + s + "\t0\t0\t-");
				return;
			}
		}
	}

	private void enter(Client c, int roomId, int mode, String key) {
		Room r = rooms.get(roomId);
		if (r == null || c.table != null) {
			c.send("REFUSED\tnone");
			return;
		}
		if (r.keyHex != null && !r.keyHex.equals(key)) {
			c.send("REFUSED\tlocked");
			return;
		}
		if (mode == 2) {
			Table best = null;
			for (Table t : r.tables) {
				if (occupied(t) > 0 && (best == null || (t.round && !best.round))) {
					best = t;
				}
			}
			if (best == null) {
				c.send("REFUSED\tempty");
				return;
			}
			int s = 0;
			while (best.seats[s] == null) {
				s++;
			}
			best.watchers.add(c);
			c.table = best;
			c.seat = s;
			c.watching = true;
			c.send("ENTERED\t" + r.id + "\t" + best.id + "\t" + s + "\t" + r.type + "\t2\t" + (best.round ? 1 : 0));
			c.send(tableLine(best));
			if (best.round) {
				askState(best, c, 1);
			}
			return;
		}
		// Sit at the fullest table that has a free seat and no round under way.
		Table best = null;
		for (Table t : r.tables) {
			if (!t.round && occupied(t) < 3 && (best == null || occupied(t) > occupied(best))) {
				best = t;
			}
		}
		if (best == null) {
			c.send("REFUSED\tfull");
			return;
		}
		int s = 0;
		while (best.seats[s] != null) {
			s++;
		}
		best.seats[s] = c;
		best.ready[s] = false;
		best.offline[s] = false;
		c.table = best;
		c.seat = s;
		c.watching = false;
		c.send("ENTERED\t" + r.id + "\t" + best.id + "\t" + s + "\t" + r.type + "\t1\t0");
		broadcast(best, tableLine(best), null);
		broadcast(best, "SIT\t" + s, c);
	}

	private void ready(Client c) {
		Table t = c.table;
		if (t == null || c.watching || t.round) {
			return;
		}
		t.ready[c.seat] = true;
		boolean all = true;
		for (int s = 0; s < 3; s++) {
			all &= t.seats[s] != null && t.ready[s] && !t.offline[s];
		}
		if (all) {
			t.round = true;
			t.ready = new boolean[3];
		}
		broadcast(t, tableLine(t), null);
		if (all) {
			broadcast(t, "START", null);
		}
	}

	private void relay(Client c, String[] f) {
		Table t = c.table;
		if (t == null) {
			return;
		}
		String line = String.join("\t", f);
		// The table's state asked for a returning player goes to that player alone.
		if (f[4].equals("10825") && f[5].equals("2") && t.restoreFor != null) {
			t.restoreFor.send(line);
			t.restoreFor = null;
			return;
		}
		broadcast(t, line, null);
	}

	private void result(Client c, int[] points) {
		Table t = c.table;
		if (t == null || c.watching || !t.round) {
			return;
		}
		t.round = false;
		StringBuilder over = new StringBuilder("OVER");
		for (int s = 0; s < 3; s++) {
			Client p = t.seats[s];
			Account a = p == null ? null : p.account;
			int coins = points[s] * t.room.multiplier;
			if (a != null) {
				a.score += points[s];
				// with the web service running, the client's score upload changes its coins
				if (WebServiceStub.coins(String.valueOf(a.oid)) < 0) {
					a.coins = Math.max(0, a.coins + coins);
				}
			}
			over.append('\t').append(a == null ? 0 : a.oid).append(',').append(points[s]).append(',')
					.append(points[s] > 0 ? 1 : 0).append(',').append(coins).append(',').append(level(a));
		}
		broadcast(t, over.toString(), null);
		broadcast(t, tableLine(t), null);
	}

	private void leave(Client c) {
		Table t = c.table;
		if (t == null) {
			return;
		}
		if (c.watching) {
			t.watchers.remove(c);
		} else {
			vacate(t, c.seat);
		}
		c.table = null;
		c.seat = -1;
		c.watching = false;
		c.send("BYE");
	}

	/** Frees a seat; during a round that is running away, and the others are told the penalty. */
	private void vacate(Table t, int seat) {
		if (t.round) {
			t.round = false;
			t.ready = new boolean[3];
			int[] points = new int[3];
			int[] coins = new int[3];
			for (int s = 0; s < 3; s++) {
				Client p = t.seats[s];
				points[s] = s == seat ? RUN_PENALTY : RUN_PENALTY / 2;
				coins[s] = points[s] * t.room.multiplier;
				if (p != null) {
					int sign = s == seat ? -1 : 1;
					p.account.score += sign * points[s];
					if (WebServiceStub.changeCoins(String.valueOf(p.account.oid), sign * coins[s], "run away") < 0) {
						p.account.coins = Math.max(0, p.account.coins + sign * coins[s]);
					}
				}
			}
			broadcast(t, "RUN\t" + seat + "\t" + points[0] + "," + points[1] + "," + points[2] + "\t" + coins[0] + ","
					+ coins[1] + "," + coins[2], t.seats[seat]);
		}
		Client gone = t.seats[seat];
		t.seats[seat] = null;
		t.ready[seat] = false;
		t.offline[seat] = false;
		broadcast(t, tableLine(t), gone);
		broadcast(t, "LEFT\t" + seat, gone);
		if (occupied(t) == 0) {
			for (Client w : t.watchers) {
				w.table = null;
				w.watching = false;
				w.send("BYE");
			}
			t.watchers.clear();
		}
	}

	private void dropped(Client c) {
		final Table t = c.table;
		if (t == null) {
			return;
		}
		if (c.watching) {
			t.watchers.remove(c);
			return;
		}
		final int seat = c.seat;
		final Client held = c;
		t.offline[seat] = true;
		t.ready[seat] = false;
		broadcast(t, tableLine(t), c);
		broadcast(t, "OFFLINE\t" + seat + "\t0", c);
		try {
			timer.schedule(new TimerTask() {
				public void run() {
					synchronized (GameServerStub.this) {
						if (t.offline[seat] && t.seats[seat] == held) {
							vacate(t, seat);
						}
					}
				}
			}, offlineGraceMs);
		} catch (IllegalStateException e) {
			// stopped
		}
	}

	/** Sends a line to everyone at the table who is online (players and watchers), except one. */
	private void broadcast(Table t, String line, Client except) {
		for (int s = 0; s < 3; s++) {
			if (t.seats[s] != null && !t.offline[s] && t.seats[s] != except) {
				t.seats[s].send(line);
			}
		}
		for (Client w : t.watchers) {
			if (w != except) {
				w.send(line);
			}
		}
	}

	private String tableLine(Table t) {
		StringBuilder sb = new StringBuilder("TABLE");
		for (int s = 0; s < 3; s++) {
			Client p = t.seats[s];
			if (p == null) {
				sb.append("\t-");
			} else {
				Account a = p.account;
				sb.append('\t').append(a.oid).append(',').append(a.nickname).append(',').append(a.gender).append(',')
						.append(level(a)).append(',').append(a.score).append(',').append(coins(a)).append(',')
						.append(t.ready[s] ? 1 : 0).append(',').append(t.offline[s] ? 1 : 0);
			}
		}
		return sb.toString();
	}

	private String roomList() {
		StringBuilder sb = new StringBuilder("ROOMS");
		for (Group g : groups) {
			sb.append('\t').append(g.title).append('|');
			for (int i = 0; i < g.rooms.size(); i++) {
				Room r = g.rooms.get(i);
				int players = 0;
				for (Table t : r.tables) {
					players += occupied(t);
				}
				sb.append(i == 0 ? "" : ";").append(r.id).append(':').append(r.name).append(':').append(r.stake).append(':')
						.append(r.type).append(':').append(players).append(':').append(r.tables.length * 3).append(':')
						.append(r.keyHex != null ? 1 : 0);
			}
		}
		return sb.toString();
	}

	private static int occupied(Table t) {
		int n = 0;
		for (Client c : t.seats) {
			n += c == null ? 0 : 1;
		}
		return n;
	}

	private static int coins(Account a) {
		int known = WebServiceStub.coins(String.valueOf(a.oid));
		return known >= 0 ? known : a.coins;
	}

	/** Level 1 from score 0, one more for each 20 points, at least 1. */
	private static int level(Account a) {
		return a == null ? 1 : Math.max(1, 1 + a.score / 20);
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int[] ints(String text) {
		String[] parts = text.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = Integer.parseInt(parts[i].trim());
		}
		return v;
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
