package io.rendazo.sync;

/**
 * Holds one run's outcome. The response is null on failure, and the error stays null when retries
 * for EOF or timeouts ran out.
 */
final class TaskResult<ResponseType> implements Response<ResponseType> {
  private final Request task;
  private final ResponseType response;
  private final String error;

  public TaskResult(Request task1, ResponseType response1, String error1) {
    this.task = task1;
    this.response = response1;
    this.error = error1;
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
