/*
 * Runs one Task on an AsyncTask thread. The background step sleeps through the task's backoff and
 * then tries execute up to three times. The main-thread completion step wraps the result and
 * error, calls the callback, removes the task when isValid approves, and starts the head of the
 * queue. A rejected task stays at the head, so it runs again with its larger backoff.
 */
package io.rendazo.sync;

import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Async task requests
 */
final class RequestRunner<ResponseType> extends AsyncTask<Task, Void, ResponseType> {
  private String errorMessage;
  private Thread worker;
  private boolean waiting;
  private final Task<ResponseType> task;
  final TaskQueue owner;

  @Override
  protected final void onPostExecute(ResponseType result) {
    // Process the request and evaluate its response.
    TaskResult<ResponseType> response =
        new TaskResult<>(task, result, errorMessage);

    if (task.callback != null) {
      task.callback.onResult(response);
    }
    // Runs after the callback, so state the callback writes is visible to isValid.
    if (task.isValid(response)) {
      owner.queue.remove(this.task);
    }
    // Runs even when the task was not removed, which restarts that same task.
    owner.runNext();
  }

  public RequestRunner(TaskQueue owner, Task<ResponseType> task) {
    super();
    this.errorMessage = null;
    this.worker = null;
    this.waiting = false;
    this.owner = owner;
    this.task = task;
  }

  /**
   * Shares the lock with cancel(), so an interrupt can only be sent while the waiting flag is set.
   */
  private synchronized void setWaiting(boolean waiting) {
    this.waiting = waiting;
  }

  private ResponseType runRequest() {
    this.worker = Thread.currentThread();
    long backoff = task.getBackoff();
    if (backoff > 0) {
      new StringBuilder("Waiting ").append(backoff).append(" seconds before attempting request...");
      setWaiting(true);
      try {
        Thread.sleep(backoff * 1000L);
      } catch (InterruptedException e) {
        // Ignore wake.
      }
    }
    // Clears any interrupt left by cancel() once cancel() can no longer interrupt, so it cannot
    // disturb the request below.
    setWaiting(false);
    Thread.interrupted();
    // EOF and socket timeouts are retried at once with no wait; three of them in a row return null
    // with no error message.
    for (int i = 0; i < 3; i++) {
      try {
        return task.execute();
      } catch (EOFException | SocketTimeoutException e) {
        // Transient failure; retry.
      } catch (IOException e) {
        // Any other IOException stops the retries and keeps its message for the completion step.
        errorMessage = e.getMessage();
        new StringBuilder("Error! ").append(this.errorMessage);
        return null;
      }
    }
    return null;
  }

  public final synchronized void cancel() {
    if (this.waiting) {
      this.worker.interrupt();
    }
  }

  @Override
  protected final ResponseType doInBackground(Task[] tasks) {
    return runRequest();
  }
}
