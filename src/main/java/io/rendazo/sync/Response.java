package io.rendazo.sync;

/** The result of a particular {@link Request} */
interface Response<ResponseType> {

  Request getTask();

  ResponseType getResponse();

  /**
   * Set only when execute threw an IOException other than EOF or timeout.
   */
  String getError();
}
