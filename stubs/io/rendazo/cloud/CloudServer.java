package io.rendazo.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the beacon SDK's cloud API (the service under .../_ah/api/beacons/v3/), on the
 * JDK's HTTP server at 127.0.0.1. client/register stores the app and device and gives an auth
 * token; app/config checks that token and gives the heartbeat, the MQTT settings (the broker
 * address this server was given) and a fresh access token; identify checks the access token and
 * gives, item by item, the id and topic path of each beacon it knows and an error item for the
 * others. Request bodies may come gzip-compressed.
 */
public final class CloudServer {

  /** The path under which the service answers. */
  public static final String PATH = "/_ah/api/beacons/v3/";

  private final HttpServer server;
  private final String brokerUrl;
  private final Map<String, JSONObject> devices = new HashMap<>();
  private final Map<String, String> accessTokens = new HashMap<>();
  private final Map<String, Long> beacons = new HashMap<>();
  private long heartbeat = 60;

  /** Every request body received, in order, as JSON text. */
  public final List<String> requests = new ArrayList<>();

  /**
   * Starts the server on the given port (0 for a free one).
   *
   * @param brokerUrl the MQTT broker address handed out by app/config, e.g. tcp://127.0.0.1:1883
   */
  public CloudServer(int port, String brokerUrl) throws IOException {
    this.brokerUrl = brokerUrl;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, this::handle);
    server.start();
  }

  /** The root URL that the SDK's "api_root" setting takes. */
  public String rootUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/_ah/api/";
  }

  /** Sets the heartbeat, in seconds, that app/config hands out. */
  public synchronized void setHeartbeat(long seconds) {
    heartbeat = seconds;
  }

  /**
   * Makes a beacon known and returns its id. The key is "ib:" or "ab:" followed by the hex of the
   * 20 identifying bytes of an iBeacon or AltBeacon advertisement (UUID, major, minor), or "uri:"
   * and the URL of a URIBeacon.
   */
  public synchronized long addBeacon(String key) {
    Long id = beacons.get(key);
    if (id == null) {
      id = 101L + beacons.size();
      beacons.put(key, id);
    }
    return id;
  }

  /** Stops the server. */
  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JSONObject reply;
    try {
      InputStream in = exchange.getRequestBody();
      if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
        in = new GZIPInputStream(in);
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        body.write(buffer, 0, n);
      }
      String text = body.toString("UTF-8");
      JSONObject request = new JSONObject(text.isEmpty() ? "{}" : text);
      String call = exchange.getRequestURI().getPath().substring(PATH.length());
      synchronized (this) {
        requests.add(text);
        if (!"POST".equals(exchange.getRequestMethod())) {
          status = 405;
          reply = error("method not allowed");
        } else if (call.equals("client/register")) {
          reply = register(request);
        } else if (call.equals("app/config")) {
          reply = config(request);
        } else if (call.equals("identify")) {
          reply = identify(request);
        } else {
          status = 404;
          reply = error("not found");
        }
      }
      if (reply.has("error")) {
        status = status == 200 ? 401 : status;
      }
    } catch (JSONException | IOException | RuntimeException e) {
      status = 400;
      reply = error(String.valueOf(e.getMessage()));
    }
    byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, out.length);
    try (OutputStream body = exchange.getResponseBody()) {
      body.write(out);
    }
  }

  private JSONObject register(JSONObject request) throws JSONException {
    if (Long.parseLong(request.getString("app")) == 0 || !request.has("package")
        || !request.has("device")) {
      throw new JSONException("app, package and device are needed");
    }
    String auth = UUID.randomUUID().toString();
    JSONObject device = new JSONObject().put("app", request.getString("app"))
        .put("package", request.getString("package")).put("device", request.get("device"))
        .put("client_id", "dev-" + (devices.size() + 1));
    devices.put(auth, device);
    return new JSONObject().put("auth", auth);
  }

  private JSONObject config(JSONObject request) throws JSONException {
    JSONObject device = devices.get(request.optString("auth"));
    if (device == null) {
      return error("unknown auth token");
    }
    String clientId = device.getString("client_id");
    String accessToken = UUID.randomUUID().toString();
    // A new access token replaces the one the device had.
    accessTokens.values().remove(clientId);
    accessTokens.put(accessToken, clientId);
    JSONObject mq = new JSONObject().put("client_id", clientId)
        .put("range_path", "ranges/" + clientId).put("client_path", "clients/" + clientId)
        .put("tls_addr", brokerUrl).put("keep_alive", "30");
    return new JSONObject().put("heartbeat", String.valueOf(heartbeat)).put("mq", mq)
        .put("access_token", accessToken);
  }

  private JSONObject identify(JSONObject request) throws JSONException {
    if (!accessTokens.containsKey(request.optString("access_token"))) {
      return error("unknown access token");
    }
    JSONArray items = request.optJSONArray("items");
    JSONArray replies = new JSONArray();
    for (int i = 0; items != null && i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      Long id = beacons.get(keyOf(item));
      replies.put(id == null ? error("unknown beacon")
          : new JSONObject().put("id", String.valueOf(id)).put("path", "beacons/" + id));
    }
    return new JSONObject().put("items", replies);
  }

  /** The key of a beacon in an identify item; see {@link #addBeacon}. */
  private static String keyOf(JSONObject item) {
    if (item.has("uri")) {
      return "uri:" + item.optString("uri");
    }
    String type = item.has("ib") ? "ib" : item.has("ab") ? "ab" : null;
    if (type == null) {
      return null;
    }
    String data = item.optString(type).replace('-', '+').replace('_', '/');
    byte[] bytes = Base64.getMimeDecoder().decode(data);
    StringBuilder hex = new StringBuilder(type).append(':');
    for (int i = 0; i < Math.min(20, bytes.length); i++) {
      hex.append(String.format("%02x", bytes[i]));
    }
    return hex.toString();
  }

  private static JSONObject error(String message) {
    try {
      return new JSONObject().put("error", message);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
