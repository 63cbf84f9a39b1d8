package io.rendazo.sync;

import java.util.List;

/**
 * Proximity item that contains details about a proximity change of a
 * beacon, with the previous and new proximity ranges.
 */
final class ProximityItem {

    /** The id of the beacon record; only set when non-zero. */
    @com.google.a.a.f.y
    long id;

    /** The list of parameters associated with the proximity hit. */
    @com.google.a.a.f.y
    List<Metric> params;

    /** The metric data associated with the proximity hit. */
    @com.google.a.a.f.y
    List<Metric> metrics;

    /** The old proximity of the beacon hit, if known. */
    @com.google.a.a.f.y(a = "old")
    Byte oldRange = null;

    /** The new proximity of the beacon hit. */
    @com.google.a.a.f.y(a = "new")
    byte newRange;

    /** The number of seconds the beacon stayed in the old range, if known. */
    @com.google.a.a.f.y(a = "dur")
    Integer duration = null;
}
