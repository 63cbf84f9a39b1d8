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

  public ApiTask(BeaconSync client1, int priority, Callback callback) {
    super(client1, priority, callback);
    this.client = client1;
  }

  abstract BeaconRequest<RespType> buildRequest();

  /**
   * Sends the built request and parses the body into responseClass. The result is null when the
   * response has no message body.
   */
  private RespType sendRequest() throws IOException {
    BeaconRequest<RespType> request = buildRequest();

    new StringBuilder("Sending: ").append(request.content.toString());
    com.google.a.a.c.u _response;
    if (request.upload == null) {
      // This branch is taken only when there is no upload.
      ag.a(request.upload == null);
      ag.a(true);

      String method = request.method;
      com.google.a.a.c.h _content = request.buildContent();
      BeaconRequest<?> httpRequest = request;

      com.google.a.a.c.r _httpRequest =
          httpRequest.getService().requestFactory
              .a(method, _content, httpRequest.body);
      (new com.google.a.a.b.b_2()).b(_httpRequest);
      _httpRequest.m_2 = httpRequest.getService().getParser();
      // Applies only to POST, PUT and PATCH requests built with no body.
      if (httpRequest.body == null &&
          (httpRequest.method.equals("POST") || httpRequest.method.equals("PUT") || httpRequest.method.equals("PATCH"))) {
        _httpRequest.f = new com.google.a.a.c.e();
      }
      _httpRequest.b.putAll(httpRequest.headers);
      if (!httpRequest.gzip) {
        _httpRequest.n = new com.google.a.a.c.f();
      }
      _httpRequest.l = new com.google.a.a.b.c.d(httpRequest, _httpRequest.l, _httpRequest);

      _response = _httpRequest.a();
    } else {
      com.google.a.a.c.h content = request.buildContent();
      BeaconRequest<?> httpRequest = request;

      boolean throwExceptionOnExecuteError =
          httpRequest.getService().requestFactory
              .a(httpRequest.method, content, httpRequest.body).o;
      a media_uploader = request.upload;
      media_uploader.b_3 = request.headers;
      media_uploader.e = request.gzip;

      ag.a(media_uploader.a_3 == com.google.a.a.b.b.b.a);
      if (media_uploader.c) {
        _response = media_uploader.a(content);
      } else {
        _response = media_uploader.b(content);
      }

      _response.e.m_2 = request.getService().getParser();
      // In the upload path, the request's response exception is thrown only when
      // throwExceptionOnExecuteError is set and the check on the response fails.
      if (throwExceptionOnExecuteError && !_response.a()) {
        throw request.newResponseException(_response);
      }
    }
    // Copies length, status code and status message back onto the request for callers.
    request.contentLength = _response.e.c;
    request.statusCode = _response.c;
    request.statusMessage = _response.d;

    Class responseClass = request.responseClass;
    int stCode = _response.c;
    String reqMethod = _response.e.h;
    boolean hasMessageBody = false;
    // HEAD responses and 1xx, 204 and 304 statuses carry no message body. A 204, for example,
    // returns null without parsing.
    if (!(reqMethod.equals("HEAD") || stCode / 100 == 1 || stCode == 204 ||
        stCode == 304)) {
      hasMessageBody = true;
    }

    if (!hasMessageBody) {
      _response.c();
    }
    b result = (b) (hasMessageBody
        ? _response.e.m_2
            .a(_response.b(), _response.f(), responseClass) : null);

    try {
      if (result != null) {
        new StringBuilder().append("Endpoints response").append("\n")
            .append(result.c());
      }
    } catch (IOException e) {
    }
    return (RespType) result;
  }

  /**
   * IOExceptions propagate to RequestRunner, which retries only EOF and timeouts.
   */
  @Override
  public final RespType execute() throws IOException {
    return sendRequest();
  }
}
