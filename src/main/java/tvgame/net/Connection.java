package tvgame.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TCP connection to the game server: one line of tab-separated fields a message, UTF-8. Lines
 * are read on the connection's own thread and handed to the client; lines are written by a writer
 * thread, so no screen ever touches the socket.
 */
public final class Connection {
	static final int TIMEOUT = 5000;
	private static final String CLOSE = "\u0000close";

	public volatile boolean connected;
	private final RoomRules client;
	private final ConnectionInfo info;
	private volatile Socket socket;
	private LinkedBlockingQueue<String> outbox;
	private boolean connecting;
	/** The reply a request waits for: the first line starting with one of these words. */
	private String[] expected;
	private String reply;

	Connection(RoomRules client, ConnectionInfo info) {
		this.client = client;
		this.info = info;
	}

	/** Connects on a new thread unless connected or connecting already. */
	public final synchronized void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, "gameClient");
		thread.setDaemon(true);
		thread.start();
	}

	private void readLoop() {
		Socket s = new Socket();
		LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		boolean opened = false;
		try {
			s.connect(new InetSocketAddress(info.host, info.port), TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			synchronized (this) {
				socket = s;
				outbox = queue;
				connected = true;
				connecting = false;
			}
			opened = true;
			startWriter(queue, out);
			client.onConnected();
			String line;
			while ((line = in.readLine()) != null) {
				if (!answer(line)) {
					client.onLine(line);
				}
			}
		} catch (IOException e) {
			// the connection failed or dropped: reported below
		} finally {
			synchronized (this) {
				connected = false;
				connecting = false;
				if (outbox == queue) {
					outbox = null;
				}
				queue.offer(CLOSE);
				answer(null);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
			client.onDisconnected(opened);
		}
	}

	private void startWriter(final LinkedBlockingQueue<String> queue, final Writer out) {
		Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					for (String line = queue.take(); line != CLOSE; line = queue.take()) {
						out.write(line);
						out.write('\n');
						out.flush();
					}
				} catch (Exception e) {
					close();
				}
			}
		}, "gameClientWriter");
		writer.setDaemon(true);
		writer.start();
	}

	/** Queues one line for the server; dropped when not connected. */
	final synchronized void send(String line) {
		if (outbox != null) {
			outbox.offer(line);
		}
	}

	/**
	 * Sends a line and waits for the server's reply to it (the first line starting with one of the
	 * given words), at most TIMEOUT ms. Returns null when none came.
	 */
	final synchronized String request(String line, String... replies) {
		if (outbox == null) {
			return null;
		}
		expected = replies;
		reply = null;
		outbox.offer(line);
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (expected != null && System.currentTimeMillis() < end) {
				wait(end - System.currentTimeMillis());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		expected = null;
		return reply;
	}

	/** Hands a line to a waiting request; null (connection gone) wakes it empty-handed. */
	private synchronized boolean answer(String line) {
		if (expected == null) {
			return false;
		}
		if (line != null) {
			boolean match = false;
			for (String word : expected) {
				match |= line.startsWith(word + "\t") || line.equals(word);
			}
			if (!match) {
				return false;
			}
		}
		reply = line;
		expected = null;
		notifyAll();
		return true;
	}

	/** Drops the connection; the read loop then reports it. */
	public final void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
