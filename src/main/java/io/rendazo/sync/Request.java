package io.rendazo.sync;

import java.io.IOException;

/**
 * This is a request, with potentially variable type.
 */
interface Request<ResponseType> {

  /**
   * Throw IOException on failure. EOFException and SocketTimeoutException are retried.
   */
  ResponseType execute() throws IOException;
}
