/*
 * Represents one binding from a local client to a beacon service, possibly in another package. On
 * connect it sends a version handshake, message 1 with this app's package. The reply decides, by
 * version and then by package name, whether this connection becomes the client's best connection
 * or is unbound. Once every connection of the group has answered or failed, a message 2 goes out
 * through the best connection. Later messages carry scan status (2), beacon removal (3) and beacon
 * updates (4), which are merged into the client's beacon cache and dispatched locally.
 */
package io.rendazo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class ClientConnection implements ServiceConnection, Handler.Callback {   
  Messenger serviceMessenger;
  Messenger replyMessenger;
  private int version;
  String packageName;
  final ClientGroup group;
  
  ClientConnection(ClientGroup group) {
    this.group = group;
    serviceMessenger  = null;
    replyMessenger    = null;
    packageName       = null;
  }
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      // Version handshake reply. Without a current best connection, the bar is version 1 compared
      // against this app's package name. A connection no longer bound ignores it.
      case 1:
        if (serviceMessenger == null) {
          break;
        }
        version = msg.arg1;
        boolean newBest = false;
        int currentVersion = group.client.serviceConnection == null ? 1 : group.client.serviceConnection.version;
        // a higher version wins; on a tie the smaller package name wins
        if (version >= currentVersion) {
          if (version == currentVersion) {
            String otherPackage = group.client.serviceConnection != null
                ? group.client.serviceConnection.packageName
                : group.client.service.getPackageName()
                ;
            // Example: both sides at version 1 with packages "a.b" and "c.d";
            // "a.b".compareTo("c.d") is negative, so the "a.b" connection becomes best, and an
            // equal name also wins.
            if (packageName.compareTo(otherPackage) <= 0) {
              newBest = true;
            }
          }
          else {
            newBest = true;
          }
        }
        // A losing connection is unbound at once but still leaves the pending list below.
        if (!newBest) {
          group.client.service.unbindService(this);
        }
        if (newBest) {
          // The previous best is unbound before it is replaced, so the client holds only one best
          // binding.
          if (group.client.serviceConnection != null) {
            new StringBuilder("Unbinding from previous best service connection from ")
                    .append(group.client.serviceConnection.packageName);
            group.client.service.unbindService(group.client.serviceConnection);
          }
          group.client.serviceConnection = this;
          new StringBuilder("Updated best svc conn to v ")
                  .append(version).append(" in ").append(packageName);
        }
        // connections is null once the round has ended or the client was released, so later
        // replies skip this step; after the last pending reply, message 2 goes out through
        // sendToService, which sets replyTo itself.
        if (group.connections != null) {
          group.connections.remove(this);
          boolean release = group.connections.size() == 0;
          if (release) {
            Message releaseMsg = Message.obtain(null, 2);
            if (group.client.serviceConnection != null) {
              releaseMsg.replyTo = group.client.serviceConnection.replyMessenger;
            }
            group.client.sendToService(releaseMsg);
            group.connections = null;
          }
        }
        break;

      case 2:
        // Scan status from the service, with state in arg1 and detail in arg2, passed on to local
        // subscribers.
        LocalClient.notifyClients(msg.arg1, msg.arg2);
        break;

      case 3:
        LocalClient client = group.client;
        int beaconId = msg.arg1;
        // The service dropped the beacon with this id; it is dispatched with argument 4 and then
        // removed from the cache.
        BaseBeacon beacon  = client.beacons.get(beaconId);
        if (beacon != null) {
          BeaconDispatcher.getInstance().dispatchBeacon(beacon, 4);
          client.beacons.remove(beaconId);
        }
        break;

      case 4:
        boolean clientsExist = false;
        // Updates are ignored while nobody is subscribed, so the cache does not grow then.
        clientsExist = BeaconDispatcher.getInstance().subscriptions.size() > 0;
        if (clientsExist) {
          BaseBeacon received = (BaseBeacon)msg.obj;
          BaseBeacon stored  = group.client.beacons.get(received.beaconId);
          if (stored == null) {
            group.client.beacons.put(received.beaconId, received);
          }
          else {
            // The cached object is updated through copyFrom and dispatched in place of the
            // received one, so the same instance stays in the cache.
            stored.copyFrom(received);
            received = stored;
          }
          BeaconDispatcher.getInstance().dispatchBeacon(received, msg.arg1);
        }
        break;

      default:
        break;
    }
    return true;
  }
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    new StringBuilder("LocalClient::service from ").append(packageName).append(" connected");
    serviceMessenger = new Messenger(service);
    // Handler(this) uses the looper of the thread running this callback, so every reply is handled
    // on that thread.
    replyMessenger = new Messenger(new Handler(this));
    // The handshake carries what 1, arg1 1 as this side's version, and the own package name under
    // the bundle key "package"; ClientHub answers with what 1 and arg1 1.
    Message msg = Message.obtain(null, 1, 1, 0);
    msg.replyTo = replyMessenger;
    Bundle data = new Bundle();
    data.putString("package", group.client.service.getPackageName());
    msg.setData(data);
    try {
      serviceMessenger.send(msg);
    }
    catch (RemoteException ex) {
      new StringBuilder("LocalClient::sendToService exception: ").append(ex.getMessage());
      // A failed send counts as an answered connection: it is unbound and leaves the pending list,
      // with the same release step as a handshake reply.
      serviceMessenger = null;
      group.client.service.unbindService(this);
      if (group.connections != null) {
        group.connections.remove(this);
        boolean release = group.connections.size() == 0;
        if (release) {
          Message releaseMsg = Message.obtain(null, 2);
          if (group.client.serviceConnection != null) {
            releaseMsg.replyTo = group.client.serviceConnection.replyMessenger;
          }
          group.client.sendToService(releaseMsg);
          group.connections = null;
        }
      }
    }
  }
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    new StringBuilder("LocalClient::Service in ").append(packageName).append(" has disconnected from client!");
    serviceMessenger = null;
    // Before the cache is cleared, every cached beacon is dispatched with argument 4, the same
    // argument a removal uses.
    int discard = group.client.beacons.size();
    if (discard > 0) {
      for (int i = 0; i < discard; ++i) {
        BeaconDispatcher.getInstance().dispatchBeacon(group.client.beacons.valueAt(i), 4);
      }
      group.client.beacons.clear();
    }
    if (group.connections != null) {
      group.connections.remove(this);
      boolean release = group.connections.size() == 0;
      if (release) {
        Message releaseMsg = Message.obtain(null, 2);
        if (group.client.serviceConnection != null) {
          releaseMsg.replyTo = group.client.serviceConnection.replyMessenger;
        }
        group.client.sendToService(releaseMsg);
        group.connections = null;
      }
    }
    // Losing the best connection unbinds it and starts a new bind round through bindToService.
    if (this == group.client.serviceConnection) {
      group.client.unbind();
    }
  }
}
