/*
 * Final holder passed to callbacks and isValid, pairing the finished task with its result (null
 * after failure or for an empty body) and its error message (null unless a non-transient
 * IOException occurred).
 */
package io.rendazo.sync;

final class TaskResult<ResponseType> implements Response<ResponseType> {
  private final Request task;
  private final ResponseType response;
  private final String error;

  public TaskResult(Request task, ResponseType response, String error) {
    this.task = task;
    this.response = response;
    this.error = error;
  }

  @Override
  public final Request getTask() {
    return task;
  }

  @Override
  public final ResponseType getResponse() {
    return response;
  }

  @Override
  public final String getError() {
    return error;
  }
}
