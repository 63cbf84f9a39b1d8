package io.rendazo.sync;

import java.util.List;

/**
 * Report object mapping all of the related item changes to an overall
 * JSON object.  This contains high level batch details, such as reporting
 * location.
 */
final class ProximityReport {

    /** List of all of the different proximity items to be reported. */
    @com.google.a.a.f.y
    List<ProximityItem> items;

    /** The location associated with the given proximity hit. */
    @com.google.a.a.f.y
    String location;

    /** The list of parameters associated with the proximity hit. */
    @com.google.a.a.f.y
    List<Metric> params;

    /** The list of metrics associated with the proximity hit. */
    @com.google.a.a.f.y
    List<Metric> metrics;
}
