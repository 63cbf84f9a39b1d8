package net.belmelix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.Queue;

/**
 * http 연결 스레드
 */
public final class ConnectionWorker implements Runnable {

	private Queue<HttpURLConnection> connectionQueue = new LinkedList<HttpURLConnection>();
	Thread thread = null;
	private Object lock = null;
	private final Object turn = new Object();
	private boolean ready;
	private boolean connected;

	public ConnectionWorker() {
		lock = new Object();
		thread = new Thread(this);
	}

	/**
	 * Blocks until a connection is queued. It returns null only if interrupted while the thread
	 * field is null, which ends run().
	 */
	private synchronized HttpURLConnection takeConnection() {
		HttpURLConnection conn;
		while (true) {
			conn = connectionQueue.poll();
			if (conn != null) {
				break;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				// 스레드가 살아 있으면 비정상 인터럽트로 보고 다시 대기한다.
				if (thread == null) {
					conn = null;
					break;
				}
			}
		}

		return conn;
	}

	private synchronized void offerConnection(HttpURLConnection http) {
		connectionQueue.add(http);
		// ready is cleared before the worker is woken, so connect() waits for this connection's
		// result.
		ready = false;
		notify();
	}

	/**
	 * Blocks the caller until the worker thread has tried to connect, then returns whether it
	 * succeeded. Callers take turns: one connection at a time is offered and waited for, so ready
	 * and connected tell of that one.
	 */
	public boolean connect(HttpURLConnection http) {
		synchronized (turn) {
			offerConnection(http);

			try {
				synchronized (lock) {
					// A wakeup without the result waits again.
					while (!ready) {
						lock.wait();
					}
				}
			} catch (InterruptedException e) {
				// 대기 중 중단되면 연결을 끊고 실패로 처리한다.
				http.disconnect();
				connected = false;
			}
			return connected;
		}
	}

	@Override
	public void run() {
		while (true) {
			final HttpURLConnection conn = takeConnection();
			if (conn == null) {
				break;
			}
			try {
				// The connect happens on the worker thread, and an IOException is reported as
				// false.
				conn.connect();
				connected = true;
			} catch (IOException e) {
				connected = false;
			}
			synchronized (lock) {
				// ready is set after connected is written, and under the lock the caller waits on.
				ready = true;
				lock.notify();
			}
		}
	}

}
