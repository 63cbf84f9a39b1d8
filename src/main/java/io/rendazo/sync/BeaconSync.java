package io.rendazo.sync;

import com.google.a.a.a.a.a.a;

import io.rendazo.client.BeaconService;
import io.rendazo.client.ServiceBuilder;

import java.util.List;

/**
 * Queues the requests exchanged between a {@link BeaconTracker} and the backend service.
 */
public final class BeaconSync extends TaskQueue {
  BeaconService client = null;
  final BeaconTracker listener;

  public BeaconSync(BeaconTracker listener) {
    this.listener = listener;
    ServiceBuilder builder =
        new ServiceBuilder(com.google.a.a.a.a.a_2.a(9) ? new com.google.a.a.c.b.f() :
          new com.google.a.a.c.a.c(), new a());
    builder.setApplicationName("RendaZo/1.0.21");
    // The SDK's preferences may point the service at another root URL ("a" sets the root URL).
    String rootUrl = listener.prefs.getString("api_root", null);
    if (rootUrl != null) {
      builder.a(rootUrl);
    }
    this.client = new BeaconService(builder);
  }

  /**
   * These enqueue at the tail. The false return is ignored, so a request is silently dropped when
   * seven tasks already wait.
   */
  public final void authenticate() {
    enqueueLast(new AuthTask(this, new AuthCallback(this)));
  }

  public final void syncBeacons(List<BeaconRecord> beacons) {
    enqueueLast(new SyncBeaconsTask(this, beacons));
  }

  public final void fetchConfig() {
    enqueueLast(new ConfigTask(this));
  }

  @Override
  public final void clear() {
    super.clear();
  }
}
