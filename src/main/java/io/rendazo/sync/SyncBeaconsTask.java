/*
 * Sends one batch of beacon records for identification and matches the returned items back to the
 * records by position. The payload is built once in the constructor, and only the access token is
 * filled in at send time. isValid stores ids and paths, hands newly identified beacons that have
 * no session to the tracker, and marks unidentified pending beacons as known. Whatever the
 * outcome, it then removes the whole batch from the tracker's pending sessions.
 */
package io.rendazo.sync;

import com.google.a.a.e.b.a.a.a.a.a;

import io.rendazo.api.Beacon;
import io.rendazo.api.spec.URIBeacon;
import io.rendazo.spec.SimpleAltBeacon;
import io.rendazo.spec.SimpleAppleBeacon;
import io.rendazo.client.BeaconRequest;
import io.rendazo.client.model.BeaconEntry;
import io.rendazo.client.model.ErrorInfo;
import io.rendazo.client.model.ItemList;
import io.rendazo.client.model.SyncResponse;
import io.rendazo.sync.spi.TrackedBeacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the given beacons to the backend to have them identified.
 */
final class SyncBeaconsTask extends ApiTask<ItemList> {
  final BeaconSync manager;
  final List<BeaconRecord> beacons;
  private final SyncResponse request;

  public SyncBeaconsTask(BeaconSync manager, List<BeaconRecord> beacons) {
    super(manager, 1, null);
    this.manager = manager;
    this.beacons = beacons;

    ArrayList<BeaconEntry> entries = new ArrayList<>();
    for (BeaconRecord record : beacons) {
      Beacon beacon = record.beacon;
      BeaconEntry entry = new BeaconEntry();
      // Types 1 to 3 fill exactly one beacon field. Any other type still adds an empty entry,
      // which keeps list positions matched to records.
      switch (beacon.getType()) {
        case 1:
          entry.ib =
              a.a(((SimpleAppleBeacon) beacon).advertisement);
          break;
        case 2:
          entry.uri =
              ((URIBeacon) beacon).getUrl();
          break;
        case 3:
          entry.ab =
              a.a(((SimpleAltBeacon) beacon).advertisement);
          break;
        default:
          break;
      }
      String address;
      // The flag is set while the payload is built, not after success, so an address goes into at
      // most one payload even if that send fails.
      if (!record.reported &&
          (address = beacon.getAddress()) != null) {
        entry.name = address;
        record.reported = true;
      }
      entries.add(entry);
    }
    SyncResponse payload = new SyncResponse();
    payload.items = entries;
    this.request = payload;
  }

  @Override
  public final boolean isValid(Response<ItemList> response) {
    boolean success = false;
    // A null result, whether from an error or an empty body, adds five seconds before any retry.
    if (response.getResponse() == null) {
      this.backoff += 5;
    }
    // Reads the batch from the task carried by the response, which for this task is the batch that
    // was sent.
    List<BeaconRecord> syncedBeacons = ((SyncBeaconsTask) response.getTask()).beacons;
    String error = response.getError();

    if (error == null) {
      ItemList itemList = response.getResponse();
      if (itemList != null) {
        List<ErrorInfo> items;
        if ((items = itemList.items) != null) {
          List<TrackedBeacon> newBeacons = new ArrayList<>();
          int i = 0;
          for (ErrorInfo errorInfo : items) {
            // The i-th item belongs to the i-th record; more items than records throws. For
            // records [A, B] and items [{id 7}, {no id}], A gets id 7 and B is marked known if it
            // is still pending.
            BeaconRecord beaconRecord = syncedBeacons.get(i++);
            Beacon beacon = beaconRecord.beacon;
            Long beaconId = errorInfo.id;
            if (beaconId != null) {
              beaconRecord.beaconId = beaconId;
              String path = errorInfo.path;
              if (path != null) {
                beaconRecord.path = path;
              }
              if (manager.listener.sessions.get(beacon) == null) {
                new StringBuilder("new APP beacon: ").append(beacon);
                newBeacons.add(beaconRecord);
              }
            } else {
              BeaconTracker tracker = manager.listener;
              // Only beacons still in the pending map are added to the known set.
              if (tracker.pendingSessions.containsKey(beacon)) {
                new StringBuilder("beacon added to IGNORED ").append(beacon);

                tracker.knownBeacons.add(beacon);
              }
            }
          }
          if (newBeacons.size() > 0) {
            manager.listener.addSessions(newBeacons);
          }
        }
        // Counts as success whenever a response body arrived, even if its item list is null.
        success = true;
      }
    }
    // Removes every pending entry whose value is a record of this batch, on failure as well as
    // success.
    manager.listener.pendingSessions.values().removeAll(syncedBeacons);
    return success;
  }

  @Override
  final BeaconRequest<ItemList> buildRequest() {
    // Read at build time, so a token refreshed by a later config response is used on retry.
    request.accessToken = this.manager.listener.config.accessToken;
    return this.manager.client.identify(request);
  }
}
