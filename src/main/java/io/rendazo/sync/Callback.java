package io.rendazo.sync;

/**
 * Used to receive the result of a {@link Request}.
 */
interface Callback<ResponseType> {

  /**
   * Called on the main thread after every run, before the task decides whether to retry.
   */
  void onResult(Response<ResponseType> response);
}
