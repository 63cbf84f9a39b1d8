/*
 * Holds a queued request's owner queue, fixed priority, optional callback, current runner and
 * backoff in seconds, which the runner sleeps before executing; by default isValid accepts any
 * result, so the task leaves after one run.
 */
package io.rendazo.sync;

/**
 * Base class for service requests
 */
public abstract class Task<ResponseType> implements Request<ResponseType> {
  protected int backoff;
  protected final int priority;
  final TaskQueue queue;
  RequestRunner<ResponseType> asyncTask;
  Callback<ResponseType> callback;

  public Task(TaskQueue queue, int priority, Callback callback) {
    this.queue = queue;
    this.callback = null;
    this.backoff = 0;
    this.asyncTask = null;
    this.priority = priority;
    this.callback = callback;
  }

  public boolean isValid(Response<ResponseType> response) {
    return true;
  }

  public final long getBackoff() {
    return this.backoff;
  }
}
