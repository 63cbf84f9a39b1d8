/*
 * Runs submitted tasks one at a time, in submission order, on its own thread, which the owner must
 * start. When the queue is empty, the thread waits on the queue's monitor until execute notifies
 * it.
 */
package net.belmelix;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Runnable, Executor {
	private Queue<Runnable> taskQueue = new LinkedList<Runnable>();
	Thread thread;

	public SerialExecutor() {
		thread = new Thread(this);
	}

	@Override
	public void execute(Runnable command) {
		synchronized (taskQueue) {
			taskQueue.add(command);
			taskQueue.notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			Runnable task;
			synchronized (taskQueue) {
				task = taskQueue.poll();
			}
			if (task == null) {
				// 인터럽트되어도 스레드가 살아 있으면 다시 대기한다.
				while (true) {
					try {
						synchronized (taskQueue) {
							// A task added since the poll above has already notified.
							if (taskQueue.isEmpty()) taskQueue.wait();
						}
						break;
					} catch (InterruptedException e) {
						if (thread != null) {
							e.printStackTrace();
						} else {
							return;
						}
					}
				}
			} else {
				task.run();
			}
			// An interrupt ends the loop only once thread has been set to null.
			if (Thread.interrupted()) {
				if (thread == null) break;
			}
		}
	}
}
