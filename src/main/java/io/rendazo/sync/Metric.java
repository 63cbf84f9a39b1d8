package io.rendazo.sync;

/**
 * Container object for addition metric data that is being synced
 * with the endpoint.  This class just houses high level metric
 * information that can then be attached to other changes.
 */
final class Metric {

    /** The key of the metric. */
    @com.google.a.a.f.y
    int id;

    /** The string-based representation of the value. */
    @com.google.a.a.f.y
    String value;
}
