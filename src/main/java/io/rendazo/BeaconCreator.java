package io.rendazo;

import android.os.Parcel;
import android.os.Parcelable;

import io.rendazo.spec.SimpleAltBeacon;
import io.rendazo.spec.SimpleAppleBeacon;
import io.rendazo.spec.SimpleGenericBeacon;
import io.rendazo.spec.SimpleSamsungBeacon;
import io.rendazo.spec.SimpleWebBeacon;

/**
 * Reads the leading type byte written by writeToParcel: 1 to 4 map to fixed subclasses, and
 * any other value builds a generic beacon that receives the type.
 */
final class BeaconCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        BaseBeacon result;
        byte type = in.readByte();
        switch (type) {
            case 1:
                result = new SimpleAppleBeacon(in);
                break;
            case 2:
                result = new SimpleWebBeacon(in);
                break;
            case 3:
                result = new SimpleAltBeacon(in);
                break;
            case 4:
                result = new SimpleSamsungBeacon(in);
                break;
            default:
                result = new SimpleGenericBeacon(in, type);
        }
        return result;
    }

    @Override
    public final Object[] newArray(int size) {
        return new BaseBeacon[size];
    }
}
