/*
 * Wraps a Beacon with the state the sync tasks fill in: the backend id and path, whether its
 * address was already reported, and a status copied from the beacon's sequence with a matching
 * timestamp.
 */
package io.rendazo.sync;

import io.rendazo.api.Beacon;
import io.rendazo.sync.spi.TrackedBeacon;

final class BeaconRecord implements TrackedBeacon {
  long beaconId;
  final Beacon beacon;
  TopicNode topicTree;
  boolean reported;
  byte status;
  long timestamp;
  String path;
  boolean synced;

  public BeaconRecord(Beacon beacon) {
    this.beaconId = 0;
    this.topicTree = null;
    this.reported = false;
    this.status = 0;
    this.timestamp = 0;
    this.path = null;
    this.synced = false;
    this.beacon = beacon;
    this.status = beacon.getSequence();
    // The constructor takes the last-seen time and only for a positive status, while refresh takes
    // the first-seen time for any non-zero status, including negative byte values.
    if (this.status > 0) {
      this.timestamp = beacon.getLastSeenTime();
    }
  }

  @Override
  public final Beacon getBeacon() {
    return this.beacon;
  }

  @Override
  public final long getBeaconId() {
    return this.beaconId;
  }

  public final void refresh() {
    this.status = this.beacon.getSequence();
    if (this.status != 0) {
      this.timestamp = this.beacon.getFirstSeenTime();
    }
  }

  /**
   * Clears the topic tree, if there is one.
   */
  public final void cancel() {
    // Does nothing when no topic tree has been attached.
    if (topicTree != null) {
      topicTree.clear();
    }
  }

  @Override
  public final String toString() {
    // The beacon part comes from the beacon's own toString.
    return String.format("id: %d, beacon: {%s}", beaconId, beacon);
  }
}
