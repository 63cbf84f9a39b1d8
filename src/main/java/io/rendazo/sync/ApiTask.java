/*
 * Base for tasks that get a request object from the subclass, send it over HTTP and decode the
 * body into the task's response type. A runner calls execute, which calls sendRequest, and
 * sendRequest calls buildRequest again on every attempt. A request with no upload takes the plain
 * send path, and one with an upload is sent through the uploader. After either path the content
 * length, status code and status message are copied onto the request, and the body is parsed only
 * when the method and status allow one.
 */
package io.rendazo.sync;

import com.google.a.a.b.b.a;
import com.google.a.a.d.b;
import com.google.a.a.f.ag;

import io.rendazo.client.BeaconRequest;

import java.io.IOException;

/**
 * A task that sends an API request and parses its JSON response.
 *
 * @param <RespType> the response type
 */
abstract class ApiTask<RespType extends b> extends Task<RespType> {
  final BeaconSync client;

  public ApiTask(BeaconSync client, int priority, Callback callback) {
    super(client, priority, callback);
    this.client = client;
  }

  /**
   * Called once per attempt, so a retry sends a newly built request that reflects any state
   * changed since the last attempt.
   */
  abstract BeaconRequest<RespType> buildRequest();

  private RespType sendRequest() throws IOException {
    BeaconRequest<RespType> request = buildRequest();

    new StringBuilder("Sending: ").append(request.content.toString());
    com.google.a.a.c.u response;
    if (request.upload == null) {
      ag.a(request.upload == null);
      ag.a(true);

      com.google.a.a.c.h url = request.buildContent();

      com.google.a.a.c.r httpRequest =
          request.getService().requestFactory
              .a(request.method, url, request.body);
      (new com.google.a.a.b.b_2()).b(httpRequest);
      httpRequest.m_2 = request.getService().getParser();
      if (request.body == null &&
          (request.method.equals("POST") || request.method.equals("PUT") || request.method.equals("PATCH"))) {
        httpRequest.f = new com.google.a.a.c.e();
      }
      httpRequest.b.putAll(request.headers);
      if (!request.gzip) {
        httpRequest.n = new com.google.a.a.c.f();
      }
      httpRequest.l = new com.google.a.a.b.c.d(request, httpRequest.l, httpRequest);

      response = httpRequest.a();
    } else {
      com.google.a.a.c.h url = request.buildContent();

      // Only a flag is kept from this factory-built request; at the end of the branch it decides
      // whether the check on the response throws the request's response exception.
      boolean throwExceptionOnExecuteError =
          request.getService().requestFactory
              .a(request.method, url, request.body).o;
      a uploader = request.upload;
      uploader.b_3 = request.headers;
      uploader.e = request.gzip;

      ag.a(uploader.a_3 == com.google.a.a.b.b.b.a);
      if (uploader.c) {
        response = uploader.a(url);
      } else {
        response = uploader.b(url);
      }

      response.e.m_2 = request.getService().getParser();
      if (throwExceptionOnExecuteError && !response.a()) {
        throw request.newResponseException(response);
      }
    }
    // Copies the response headers, status code and status message back onto the request for
    // callers.
    request.contentLength = response.e.c;
    request.statusCode = response.c;
    request.statusMessage = response.d;

    // Per HTTP, HEAD responses and 1xx, 204 and 304 statuses carry no body. For example, a 204
    // skips parsing, so result stays null.
    int statusCode = response.c;
    String reqMethod = response.e.h;
    boolean hasMessageBody = false;
    if (!(reqMethod.equals("HEAD") || statusCode / 100 == 1 || statusCode == 204 ||
        statusCode == 304)) {
      hasMessageBody = true;
    }

    if (!hasMessageBody) {
      response.c();
    }
    // Decoded with the parser assigned to the request earlier, into the request's responseClass.
    b result = (b) (hasMessageBody
        ? response.e.m_2
            .a(response.b(), response.f(), request.responseClass) : null);

    try {
      if (result != null) {
        new StringBuilder().append("Endpoints response").append("\n")
            .append(result.c());
      }
    } catch (IOException e) {
    }
    // A bodiless response returns null, so callbacks and isValid overrides have to accept a null
    // result.
    return (RespType) result;
  }

  @Override
  public final RespType execute() throws IOException {
    return sendRequest();
  }
}
