/*
 * One scan hit: the device, RSSI narrowed to a byte, the raw scan record and its arrival time on
 * SystemClock.elapsedRealtime, the clock that BeaconBase.update prunes against.
 */
package io.rendazo;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

/**
 * Bluetooth device sample.
 */
final class BeaconSample {

    BluetoothDevice device;
    byte rssi;
    byte[] scanRecord;
    long timestamp;

    public BeaconSample(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = (byte) rssi;
        this.scanRecord = scanRecord;
        this.timestamp = SystemClock.elapsedRealtime();
    }
}
