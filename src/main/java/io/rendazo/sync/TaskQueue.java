/*
 * Runs queued tasks one at a time. The head is the running task and stays in the list until its
 * runner removes it; the runner then starts the new head.
 */
package io.rendazo.sync;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

class TaskQueue {
  /** Queued tasks */
  List<Task> queue;
  /** The current ongoing request */
  Task current;

  protected final boolean enqueueLast(Task task) {
    return enqueue(task, false);
  }

  protected final boolean enqueue(Task task, boolean forceSend) {
    if (!forceSend) {
      // A normal enqueue refuses new tasks once seven are queued. A forced one skips that limit
      // and goes to the front.
      if (queue.size() >= 7) {
        return false;
      }
    }
    if (forceSend) {
      queue.add(0, task);
    } else {
      queue.add(task);
    }
    // A size of one means nothing was running, so this starts the new task; otherwise the runner
    // will reach it later.
    if (1 == queue.size()) {
        runNext();
    }
    return true;
  }

  {
    queue = new ArrayList<>();
    current = null;
  }
  protected void clear() {
    queue.clear();
    if (current != null) {
      if (current.asyncTask != null) {
        // AsyncTask's cancel with interrupt. A cancelled AsyncTask skips onPostExecute, so the
        // next task is not started from here.
        current.asyncTask.cancel(true);
        current.asyncTask = null;
      }
      current = null;
    }
  }
  /**
   * Starts the task at the head of the queue, if there is one.
   */
  final void runNext() {
    if (queue.size() != 0) {
      current = queue.get(0);
      Task task = current;
      task.asyncTask = new RequestRunner(task.queue, task);
      task.asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task[0]);
    }
  }
}
