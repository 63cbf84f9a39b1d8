/*
 * Keeps the URL taken from a UrlRecord and reports type 2. parseFrom replaces the stored URL when
 * it differs from the record's, and copyFrom takes another beacon's URL. The URL is parcelled as a
 * string after the base fields.
 */
package io.rendazo.spec;

import android.os.Parcel;

import io.rendazo.BaseBeacon;
import io.rendazo.ParseResult;
import io.rendazo.api.spec.URIBeacon;

/**
 * A straightforward implementation of the {@link URIBeacon} interface.
 */
public class SimpleWebBeacon extends BaseBeacon implements URIBeacon {
    private String url;

    public SimpleWebBeacon(final int beaconId, final UrlRecord record, final String address, final String name) {
        super(beaconId, name, address);
        this.url = record.url;
    }

    @Override
    public final void copyFrom(final BaseBeacon from) {
        super.copyFrom(from);
        this.url = ((SimpleWebBeacon)from).url;
    }

    @Override
    public final boolean parseFrom(final ParseResult pr) {
        boolean changed = false;
        UrlRecord rec = pr.urlData;
        // Null counts as a value here. A null URL becoming non-null counts as a change, and so
        // does a non-null URL becoming a different string or null. Null to null does not count.
        if ((url == null && rec.url != null) ||
            (url != null && !url.equals(rec.url))) {
            this.url = rec.url;
            changed = true;
        }
        return changed;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public String toString() {
        return String.format("url='%s', %s", url, super.toString());
    }

    //
    // Parcelable
    //

    public SimpleWebBeacon(final Parcel in) {
        super(in);

        this.url = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }
}
