/*
 * Keeps the client's hall-versus-table state in a few volatile fields, chiefly table, which is
 * null in the hall. These are shared between the reader thread, which calls onConnected, onLine
 * and onDisconnected, and the UI thread. Requests needing an answer block on Connection.request;
 * everything else goes through Connection.send without waiting. Table events pass through
 * atTable(), which drops them once the player has left. Leaving a table always ends in
 * backToHall(), which restarts the hall loop.
 */
package tvgame.net;

import java.util.Vector;

import com.valsaren.game.ddz3.R;

import tvgame.core.GameDialogType;
import tvgame.core.GameManager;
import tvgame.core.GameMessage;
import tvgame.core.RoomGroup;
import tvgame.core.RoomItem;
import tvgame.core.Session;
import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.GameMessageHandler;
import tvgame.gamebase.RoomListScreen;
import tvgame.lobby.GameRoom;

/**
 * The client of the game server: the hall's rooms, entering a room, the table the player sits at,
 * and the table's messages. What arrives is read on the connection's thread and reaches the screens
 * only through GameMIDletBase.mainHandler, on the UI thread.
 *
 * Wire format (both ways): one line a message, fields separated by tabs. Client to server: LOGIN oid
 * nickname coins, LIST, ENTER roomId mode(1 play, 2 watch) key(hex or -), READY, LEAVE, CHAT text,
 * STATUS a b, CMD command value, RESULT points(3) losses(3), MSG (see encode). Server to client:
 * ROOMS group..., ENTERED roomId tableId seat roomType mode round, REFUSED reason, TABLE seat0 seat1 seat2,
 * SIT seat, LEFT seat, OFFLINE seat 0|1, START, MSG, CHAT seat text, OVER seat0 seat1 seat2, RUN seat
 * points coins, BYE, ERR text.
 */
public final class RoomRules {
	/**
	 * Built with this as its client, so the reader thread calls back into onConnected, onLine and
	 * onDisconnected.
	 */
	public final Connection connection;
	public final ConnectionInfo connectionInfo = new ConnectionInfo();
	public final RoomList roomList = new RoomList();
	public final Crypto crypto = new Crypto();
	public final HallLoop hallLoop;
	/** The key of a locked room, filled from the key-entry view. */
	public final byte[] key = new byte[16];
	/** A key was entered and goes with the next entry. */
	public volatile boolean keyReady;
	/** The game server accepted the key of the room the player is in. */
	public volatile boolean keyGranted;
	/** True while the connection to the game server is lost. */
	public volatile boolean connectionLost;
	/** 2 when the next room is entered to watch a table, else 1. */
	public volatile int entryMode = 1;
	/**
	 * roomId and tableId are -1 in the hall; prepare() stamps them onto outgoing table messages.
	 */
	public RoomGroup currentGroup;
	public int roomId = -1;
	public int tableId = -1;
	/** The player's seat, or the watched seat for a watcher. */
	public int seat;

	private final Session session;
	/**
	 * Null in the hall. Whether it is null decides how a disconnect, an ENTERED line or a queued
	 * table event is handled.
	 */
	private volatile GameRoom table;
	/** LEAVE was sent: what the table still says before BYE is no longer for this player. */
	private volatile boolean leaving;
	private int roomType;
	/**
	 * Set by START or by ENTERED with round 1; cleared by OVER, RUN, LEFT, finishRound() and
	 * sendCommand(0, 2). exitGame() asks for confirmation only while it is set.
	 */
	private volatile boolean roundActive;
	/** The locked room that asked for a key, entered again by refresh(). */
	private RoomGroup lockedGroup;
	/**
	 * Paired with lockedGroup; -1 when no locked room is pending.
	 */
	private int lockedIndex = -1;
	/** Set when the server put this login back at its table. */
	private volatile boolean resumed;

	public RoomRules(Session session) {
		this.session = session;
		this.connection = new Connection(this, connectionInfo);
		this.hallLoop = new HallLoop(this);
	}

	/** Connects to the game server named by the settings and logs in; the room list follows. */
	public final void connect() {
		// Connection.connect() also ignores a call while a connect is still under way.
		if (connection.connected) {
			return;
		}
		// a new login starts in the hall
		table = null;
		roundActive = false;
		hallLoop.atTable = false;
		entryMode = 1;
		keyReady = false;
		lockedGroup = null;
		String host = GameMIDletBase.serverHost;
		// An empty or null serverHost falls back to GameMIDletBase.domain.
		connectionInfo.host = (host == null || host.length() == 0) ? GameMIDletBase.domain : host;
		connectionInfo.port = Integer.parseInt(GameMIDletBase.activity.getString(R.string.game_port));
		GameManager.getInstance().nickname = GameMIDletBase.userName;
		// Cleared again by showRooms() or onDisconnected().
		GameManager.busy = true;
		session.setState(Session.CONNECTING);
		connection.connect();
	}

	/** 0 a room the player may enter, 1 full, 2 locked by a password. */
	public final int statusOf(RoomItem room) {
		// Locked takes precedence over full. For example, a locked room with players 3 and
		// capacity 3 gives 2, while an unlocked one gives 1.
		if (room.locked) {
			return 2;
		}
		return room.players >= room.capacity ? 1 : 0;
	}

	public final GameRoom getCurrentRoom() {
		return table;
	}

	/** The type of the room the player is in: 0 ordinary, 1 coin stakes, 5 nameless players. */
	public final int getRoomType() {
		return roomType;
	}

	/**
	 * Enters a room of a group: sits at a free seat, or watches a table when entryMode is 2. Waits for
	 * the server's answer; on success the table screen opens. A locked room opens the key-entry view
	 * and is entered again by refresh() once the key is given.
	 */
	public final boolean enterRoom(RoomGroup group, int index) {
		if (!connection.connected || index < 0 || index >= group.items.size()) {
			return false;
		}
		RoomItem room = (RoomItem) group.items.elementAt(index);
		// Any entryMode other than 2 enters to play.
		int mode = entryMode == 2 ? 2 : 1;
		String keyText = keyReady ? hex(key) : "-";
		boolean withKey = keyReady;
		// The key is used for one attempt only, so a refused key is not sent again unless the
		// player enters one anew.
		keyReady = false;
		// Blocks the calling thread for up to Connection.TIMEOUT ms until an ENTERED or REFUSED
		// line arrives; null covers both no answer and no connection.
		String reply = connection.request("ENTER\t" + room.id + "\t" + mode + "\t" + keyText, "ENTERED", "REFUSED");
		if (reply == null) {
			toast("进入房间失败，请稍后再试");
			return false;
		}
		// The -1 limit keeps trailing empty fields, so field indexes stay fixed.
		String[] f = reply.split("\t", -1);
		if (f[0].equals("REFUSED")) {
			if (f[1].equals("locked")) {
				lockedGroup = group;
				lockedIndex = index;
				// On a first try without a key the player is just asked for one; only a key that
				// was sent and refused counts as a wrong password.
				if (withKey) {
					keyGranted = false;
					toast("密码错误");
				}
				GameMIDletBase.mainHandler.sendAskRoomKey();
			} else if (f[1].equals("full")) {
				toast("房间已满");
			} else if (f[1].equals("empty")) {
				toast("没有可以观战的牌桌");
			} else {
				toast("不能进入该房间");
			}
			return false;
		}
		// keyGranted is true only when this entry carried a key.
		keyGranted = withKey;
		lockedGroup = null;
		lockedIndex = -1;
		seated(f);
		return true;
	}

	/**
	 * Enters again the locked room that asked for a key, now that one was given; otherwise asks the
	 * server for the room list again.
	 */
	public final void refresh() {
		if (keyReady && lockedGroup != null) {
			RoomGroup group = lockedGroup;
			int index = lockedIndex;
			// If the key is refused again, lockedGroup stays set and the key view opens again, so
			// the cycle repeats until the room is entered or left.
			if (enterRoom(group, index)) {
				RoomItem room = (RoomItem) group.items.elementAt(index);
				RoomListScreen.currentRoomName = room.name;
				GameMIDletBase.enteredRoomName = room.name;
			}
		} else {
			requestRooms();
		}
	}

	final void requestRooms() {
		connection.send("LIST");
	}

	public final void prepare(GameMessage msg, MessageChannel channel) {
		// Call before send(): encode() writes these stamped ids, so a message prepared in the hall
		// carries -1 for the room and table.
		msg.channel = channel;
		msg.roomId = roomId;
		msg.body.tableId = tableId;
		msg.body.seat = seat;
	}

	/** Sends a table message; the server hands it to everyone at the table, the sender too. */
	public final void send(GameMessage msg) {
		connection.send(encode(msg));
	}

	public final void sendReady() {
		connection.send("READY");
	}

	/** A chat line to the table. data carries nothing the server needs. */
	public final void sendChat(byte[] data, String text) {
		// clean() keeps the text within its one tab-separated field.
		connection.send("CHAT\t" + clean(text));
	}

	/** The player's play status (autoplay on: 0, 5; off: 1, 4). */
	public final void sendStatus(int a, int b) {
		connection.send("STATUS\t" + a + "\t" + b);
	}

	/** A command to the server; 0, 2 takes the player out after three timed-out turns. */
	public final void sendCommand(int command, int value) {
		// Command 0 with value 2 ends the round locally, so the later leave is not treated as
		// running away.
		if (command == 0 && value == 2) {
			roundActive = false;
		}
		connection.send("CMD\t" + command + "\t" + value);
	}

	/** The round is over at this table: leaving no longer counts as running away. */
	public final void finishRound() {
		roundActive = false;
	}

	/** Reports the round's points by seat; the server answers everyone with the game-over message. */
	public final void reportResult(int[] points, int[] losses, int[] extra) {
		// For example, points {10,-5,-5} and losses {0,1,1} give "RESULT\t10,-5,-5\t0,1,1"; extra
		// is not sent.
		connection.send("RESULT\t" + points[0] + "," + points[1] + "," + points[2] + "\t" + losses[0] + "," + losses[1] + ","
				+ losses[2]);
	}

	/** Leaving the table: during a round a player is asked first, since running away costs points. */
	public final void exitGame() {
		// Confirmation is asked only mid-round, when not watching (mode 2) and still connected;
		// otherwise the player leaves at once.
		if (roundActive && session.mode != 2 && connection.connected) {
			GameMessageHandler.confirmRunAway();
		} else {
			leaveRoom();
		}
	}

	/** Leaves the table for the hall (during a round this is running away). */
	public final void leaveRoom() {
		if (connection.connected && table != null) {
			// From here on, atTable() drops table events until BYE runs backToHall().
			leaving = true;
			connection.send("LEAVE");
		} else {
			// With no connection or no table, the return to the hall happens locally without the
			// server.
			backToHall();
		}
	}

	// ---- from the connection's thread ----

	final void onConnected() {
		// Reset so that an ENTERED arriving after this login marks a resumed table.
		resumed = false;
		connection.send("LOGIN\t" + GameMIDletBase.userOid + "\t" + clean(GameMIDletBase.userName) + "\t"
				+ GameMIDletBase.coinAmount);
	}

	final void onDisconnected(final boolean wasOpen) {
		// Read and cleared together, so each reconnect attempt is reported once.
		final boolean retry = connectionInfo.reconnecting;
		connectionInfo.reconnecting = false;
		connectionLost = true;
		GameManager.busy = false;
		// The state stays AT_TABLE while a table is held, so a reconnect can bring the player back
		// to it.
		session.setState(table != null ? Session.AT_TABLE : Session.OFFLINE);
		final boolean watching = session.mode == 2;
		// Captured before posting, because table can change before the UI thread runs the
		// runnable.
		final boolean atTable = table != null;
		ui(new Runnable() {
			public void run() {
				if (!atTable) {
					// the hall's connection dialog; its OK connects again
					if (wasOpen && !retry) {
						GameMIDletBase.mainHandler.sendSessionEnded();
					} else {
						GameMIDletBase.mainHandler.showErrorNow(true, 1);
					}
				} else if (watching) {
					GameMessageHandler.onWatchDisconnected();
				} else {
					// connectionLost: the table's connection-lost dialog (reconnect or return)
					GameMIDletBase.mainHandler.showConnectionError(true, 1);
				}
			}
		});
	}

	final void onLine(String line) {
		// The -1 limit keeps trailing empty fields, so field indexes stay fixed.
		final String[] f = line.split("\t", -1);
		String type = f[0];
		if (type.equals("ROOMS")) {
			final Vector groups = parseRooms(f);
			// A reconnect that has reached the room list while a table is still held, but with no
			// ENTERED during this login, means the seat is gone, so the player goes back to the
			// hall.
			final boolean back = connectionInfo.reconnecting && !resumed && table != null;
			// The connection was lost while in the hall and has come back.
			final boolean again = connectionLost && table == null;
			connectionInfo.reconnecting = false;
			connectionLost = false;
			if (table == null) {
				session.setState(Session.HALL);
			}
			ui(new Runnable() {
				public void run() {
					showRooms(groups);
					if (again) {
						// connected again in the hall: the connection dialog closes
						GameMIDletBase.mainHandler.showErrorNow(false, 1);
					}
				}
			});
			// Runs on the reader thread after showRooms has been posted.
			if (back) {
				backToHall();
			}
		} else if (type.equals("ENTERED")) {
			// the server kept the seat of a player who dropped: back at the table, unless the
			// player chose to return to the hall meanwhile
			if (table == null) {
				connection.send("LEAVE");
				return;
			}
			resumed = true;
			seated(f);
		} else if (type.equals("TABLE")) {
			// Seats are parsed on the UI thread and read table at run time; fields 1 to 3 are
			// seats 0 to 2.
			ui(new Runnable() {
				public void run() {
					GameRoom room = table;
					if (room != null) {
						for (int i = 0; i < 3; i++) {
							parsePlayer(room.playerAt(i), f[i + 1]);
						}
					}
				}
			});
		} else if (type.equals("SIT") || type.equals("LEFT") || type.equals("OFFLINE")) {
			final int s = Integer.parseInt(f[1]);
			// kind is 0 for SIT, 1 for LEFT and 2 for OFFLINE; only OFFLINE carries a flag, in
			// field 2.
			final int kind = type.equals("SIT") ? 0 : type.equals("LEFT") ? 1 : 2;
			final int flag = kind == 2 ? Integer.parseInt(f[2]) : 0;
			// A player leaving ends the round, so leaving afterwards is not counted as running
			// away.
			if (kind == 1 && roundActive) {
				roundActive = false;
			}
			atTable(new Runnable() {
				public void run() {
					if (kind == 0) {
						GameMessageHandler.onPlayerSat(s);
					} else if (kind == 1) {
						GameMessageHandler.onPlayerLeft(s);
					} else {
						GameMessageHandler.onPlayerOffline(s, flag);
					}
				}
			});
		} else if (type.equals("START")) {
			roundActive = true;
			atTable(new Runnable() {
				public void run() {
					GameMessageHandler.onGameStart();
				}
			});
		} else if (type.equals("MSG")) {
			// Decoded on the reader thread; only the hand-off waits for the UI thread.
			final GameMessage msg = decode(f);
			atTable(new Runnable() {
				public void run() {
					GameMessageHandler.onCommand(msg);
				}
			});
		} else if (type.equals("CHAT")) {
			final int s = Integer.parseInt(f[1]);
			atTable(new Runnable() {
				public void run() {
					GameMessageHandler.showChat(table.playerAt(s), f[2].replaceAll("\\{/?color[^}]*\\}", "")); // the sender's colour marks are not drawn
				}
			});
		} else if (type.equals("OVER")) {
			roundActive = false;
			final byte[][] ids = new byte[3][];
			final byte[][] coins = new byte[3][];
			final int[] points = new int[3];
			final int[] results = new int[3];
			final int[] levels = new int[3];
			// Each seat field holds five comma-separated ints: id, points, result, coins, level.
			// For example, "12,30,1,500,3" gives id 12, points 30, result 1, coins 500 and level
			// 3.
			for (int i = 0; i < 3; i++) {
				int[] v = ints(f[i + 1]);
				ids[i] = GameManager.intBytes(v[0]);
				points[i] = v[1];
				results[i] = v[2];
				coins[i] = GameManager.intBytes(v[3]);
				levels[i] = v[4];
			}
			atTable(new Runnable() {
				public void run() {
					GameMessageHandler.onGameOver(ids, points, results, coins, levels);
				}
			});
		} else if (type.equals("RUN")) {
			roundActive = false;
			final int s = Integer.parseInt(f[1]);
			// Field 2 holds three points and field 3 three coin amounts, one per seat.
			final int[] points = ints(f[2]);
			int[] c = ints(f[3]);
			final byte[][] coins = new byte[][] { GameManager.intBytes(c[0]), GameManager.intBytes(c[1]),
					GameManager.intBytes(c[2]) };
			atTable(new Runnable() {
				public void run() {
					GameMessageHandler.onRunAway(s, points, coins);
				}
			});
		} else if (type.equals("BYE")) {
			backToHall();
		} else if (type.equals("ERR")) {
			toast(f[1]);
		}
	}

	// ---- helpers ----

	/**
	 * ENTERED roomId tableId seat roomType mode round(1 while a round is under way): the player is at
	 * a table; the table screen opens.
	 */
	private void seated(String[] f) {
		// For example, "ENTERED\t7\t3\t1\t0\t1\t0" gives room 7, table 3, seat 1, room type 0,
		// mode 1 and no round under way.
		roomId = Integer.parseInt(f[1]);
		tableId = Integer.parseInt(f[2]);
		seat = Integer.parseInt(f[3]);
		roomType = Integer.parseInt(f[4]);
		session.mode = Integer.parseInt(f[5]);
		roundActive = f[6].equals("1");
		// A resume at the same table keeps the existing GameRoom and does not reopen the table
		// screen.
		boolean sameTable = table != null && table.roomId == roomId && table.tableId == tableId;
		if (!sameTable) {
			table = new GameRoom(roomId, tableId);
		}
		leaving = false;
		session.setState(Session.AT_TABLE);
		// The hall stops polling while the player is at a table; backToHall() starts it again.
		hallLoop.atTable = true;
		hallLoop.stopRunning();
		if (!sameTable) {
			GameMIDletBase.mainHandler.sendShowTable();
		}
	}

	private void backToHall() {
		// Remembered so the hall screen is shown only when there really was a table to leave.
		boolean was = table != null;
		table = null;
		roundActive = false;
		roomId = -1;
		tableId = -1;
		hallLoop.atTable = false;
		entryMode = 1;
		// Disconnected, the hall state and polling wait for the ROOMS line that follows the next
		// login.
		if (connection.connected) {
			session.setState(Session.HALL);
			hallLoop.start();
			requestRooms();
		}
		if (was) {
			GameMIDletBase.mainHandler.sendShowHall();
		}
	}

	/** Fills the hall with the listed groups; while the group list is unchanged, rooms update in place. */
	private void showRooms(Vector groups) {
		GameManager.busy = false;
		RoomListScreen hall = GameMIDletBase.hallView;
		// With no hall view the groups are not shown, though parseRooms has already refreshed
		// roomList.
		if (hall == null) {
			return;
		}
		// With an unchanged layout, counts and locks are copied into the existing RoomItem
		// objects, so the hall keeps its items and only repaints.
		if (hall.rooms != null && sameShape(hall.rooms, groups)) {
			for (int g = 0; g < groups.size(); g++) {
				Vector now = ((RoomGroup) hall.rooms.elementAt(g)).items;
				Vector fresh = ((RoomGroup) groups.elementAt(g)).items;
				for (int i = 0; i < now.size(); i++) {
					RoomItem a = (RoomItem) now.elementAt(i);
					RoomItem b = (RoomItem) fresh.elementAt(i);
					a.players = b.players;
					a.locked = b.locked;
				}
			}
			GameMIDletBase.mainHandler.sendRepaintHall();
			return;
		}
		hall.rooms = groups;
		GameMIDletBase.mainHandler.sendShowRooms();
		// The hall loop is started only when the player is not at a table.
		if (hallLoop.atTable == false) {
			hallLoop.start();
		}
	}

	/**
	 * Same group count, same item count per group, and the same room ids in the same order; group
	 * titles are not compared.
	 */
	private static boolean sameShape(Vector a, Vector b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int g = 0; g < a.size(); g++) {
			Vector x = ((RoomGroup) a.elementAt(g)).items;
			Vector y = ((RoomGroup) b.elementAt(g)).items;
			if (x.size() != y.size()) {
				return false;
			}
			for (int i = 0; i < x.size(); i++) {
				if (((RoomItem) x.elementAt(i)).id != ((RoomItem) y.elementAt(i)).id) {
					return false;
				}
			}
		}
		return true;
	}

	/** ROOMS title|id:name:stake:type:players:capacity:locked;... (one field a group; type is ENTERED's too). */
	private Vector parseRooms(String[] f) {
		Vector groups = new Vector();
		Vector all = new Vector();
		for (int g = 1; g < f.length; g++) {
			// For example, "Rooms|4:A:100:0:2:3:0;5:B:200:1:3:3:1" gives group "Rooms" with room 4
			// (2 of 3 seats, open) and room 5 (full, locked).
			String[] parts = f[g].split("\\|", -1);
			RoomGroup group = new RoomGroup();
			group.title = parts[0];
			// A group field with nothing after the bar is a group without rooms.
			if (parts.length > 1 && parts[1].length() > 0) {
				for (String r : parts[1].split(";")) {
					String[] v = r.split(":", -1);
					RoomItem room = new RoomItem();
					room.id = Integer.parseInt(v[0]);
					room.name = v[1];
					room.stake = Integer.parseInt(v[2]);
					room.players = Integer.parseInt(v[4]);
					room.capacity = Integer.parseInt(v[5]);
					room.locked = v[6].equals("1");
					group.items.addElement(room);
					all.addElement(room);
				}
			}
			groups.addElement(group);
		}
		// Flattened across all groups in order.
		roomList.rooms = all;
		return groups;
	}

	/** A seat: - when vacant, else oid,nickname,gender,level,score,coins,ready,offline. */
	private static void parsePlayer(GameDialogType p, String text) {
		// A vacant seat clears only userId, ready and offline; the other fields keep their last
		// values.
		if (text.equals("-")) {
			p.userId = null;
			p.ready = false;
			p.offline = 0;
			return;
		}
		// For example, "12,p1,1,3,250,500,1,0" gives userId from 12, gender 1, level 3, score 250,
		// coins 500, ready and online.
		String[] v = text.split(",", -1);
		p.userId = GameManager.intBytes(Integer.parseInt(v[0]));
		p.nickname = v[1];
		p.gender = Integer.parseInt(v[2]);
		p.level = Integer.parseInt(v[3]);
		p.score = Integer.parseInt(v[4]);
		p.coins = GameManager.intBytes(Integer.parseInt(v[5]));
		p.ready = v[6].equals("1");
		p.offline = Integer.parseInt(v[7]);
	}

	/** MSG channel roomId tableId command value seat flag count data(comma-separated or -). */
	static String encode(GameMessage msg) {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < msg.body.data.size(); i++) {
			// For example, data [4, 9] becomes "4,9"; empty data is sent as "-".
			data.append(i == 0 ? "" : ",").append(msg.body.data.elementAt(i));
		}
		GameMessage.Body b = msg.body;
		// A null channel is sent as GAME.
		return "MSG\t" + (msg.channel == null ? MessageChannel.GAME : msg.channel) + "\t" + msg.roomId + "\t" + b.tableId
				+ "\t" + b.command + "\t" + b.value + "\t" + b.seat + "\t" + b.flag + "\t" + b.count + "\t"
				+ (data.length() == 0 ? "-" : data.toString());
	}

	static GameMessage decode(String[] f) {
		GameMessage msg = new GameMessage();
		// valueOf throws for a channel name that MessageChannel lacks.
		msg.channel = MessageChannel.valueOf(f[1]);
		msg.roomId = Integer.parseInt(f[2]);
		GameMessage.Body b = msg.body;
		b.tableId = Integer.parseInt(f[3]);
		b.command = Integer.parseInt(f[4]);
		b.value = Integer.parseInt(f[5]);
		b.seat = Integer.parseInt(f[6]);
		b.flag = Integer.parseInt(f[7]);
		b.count = Integer.parseInt(f[8]);
		if (!f[9].equals("-")) {
			for (int v : ints(f[9])) {
				b.data.addElement(Integer.valueOf(v));
			}
		}
		return msg;
	}

	private static int[] ints(String text) {
		String[] parts = text.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Each part is trimmed before parsing, so "1, 2" reads as 1 and 2.
			v[i] = Integer.parseInt(parts[i].trim());
		}
		return v;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 15 keeps negative bytes right: byte -1 gives "ff", and 0x3A gives "3a".
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		}
		return sb.toString();
	}

	/** Text travels inside one field: no tabs or line breaks. */
	private static String clean(String text) {
		return text == null ? "" : text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	private static void ui(Runnable r) {
		// Posts to the UI thread through the main handler.
		GameMIDletBase.mainHandler.post(r);
	}

	/** Runs on the UI thread while the player is still at a table. */
	private void atTable(final Runnable r) {
		ui(new Runnable() {
			public void run() {
				// Checked when the runnable runs, not when it is posted, so events queued before
				// LEAVE or BYE are dropped.
				if (table != null && !leaving) {
					r.run();
				}
			}
		});
	}

	private static void toast(String text) {
		// Goes through the handler, so it can be called from the reader thread.
		GameMIDletBase.mainHandler.sendTextMessage(text);
	}
}
