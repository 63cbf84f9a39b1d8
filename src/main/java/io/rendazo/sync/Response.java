package io.rendazo.sync;

/** The result of a particular {@link Request2} */
interface Response<ResponseType> {

  Request2 getTask();

  ResponseType getResponse();

  /**
   * Set only when execute threw an IOException other than EOF or timeout.
   */
  String getError();
}
