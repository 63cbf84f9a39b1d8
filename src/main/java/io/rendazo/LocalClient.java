/*
 * Acts as the client side of the beacon service. It binds to every package that exposes
 * BeaconsService, meaning those holding the dispatcher's permission or else only its own package.
 * It keeps a cache of remote beacons keyed by id and forwards status to the BeaconDispatcher. Each
 * bind round creates a ClientGroup, whose ClientConnection replies elect one best connection;
 * sendToService talks to the chosen service through it. unbind drops the best connection and
 * starts a new round, and release detaches from the dispatcher and dismantles the tracker store
 * and all binds.
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import io.rendazo.sync.BeaconTracker;

import java.util.Collections;
import java.util.List;

public final class LocalClient {
  /**
   * Holds beacons received from the service, keyed by beaconId; ClientConnection fills and clears
   * it.
   */
  SparseArray<BaseBeacon> beacons = new SparseArray<BaseBeacon>();
  BeaconTracker store = null;
  ClientConnection serviceConnection = null;
  ClientGroup group = null;
  public final BeaconsService service;

  public LocalClient(BeaconsService service) {
    this.service = service;
    BeaconDispatcher.getInstance().attachStarter(this);
  }  
  
  static void notifyClients(int state, int detail) {
    BeaconDispatcher dispatcher = BeaconDispatcher.getInstance();
    boolean clientsExist = false;
    if (dispatcher.subscriptions.size() > 0) {
      clientsExist = true;                  
    }

    if (clientsExist) {
      // Status is posted to the dispatcher's handler as message 2 with state and detail, and only
      // while someone is subscribed.
      Message.obtain(dispatcher.handler, 2, state, detail).sendToTarget();
    }
  }

  final void unbind() {
    if (serviceConnection != null) {
      service.unbindService(serviceConnection);
      serviceConnection = null;
    }
    // A new bind round starts even when there was no best connection.
    bindToService();
  }

  final boolean sendToService(Message m) {
    boolean sentOk = false;
    if (serviceConnection != null && serviceConnection.serviceMessenger != null) {
      // Only messages with arg1 0 are sent, and others return false; replyTo is always overwritten
      // with the best connection's reply messenger.
      if (m.arg1 == 0) {
        m.replyTo = serviceConnection.replyMessenger;
        try {
          serviceConnection.serviceMessenger.send(m);
          sentOk = true;
        } catch (RemoteException ex) {
          new StringBuilder("LocalClient::sendToService exception: ").append(ex.getMessage());
          // A failed send drops the best connection without starting a new round.
          service.unbindService(serviceConnection);
          serviceConnection = null;
        }
      }
    }
    return sentOk;
  }

  @TargetApi(18)
  final boolean bindToService() {
    List<PackageInfo> packages;
    PackageManager manager;
    String permission;
    boolean status = false;

    new StringBuilder("Binding client to service! Thread: ").append(Thread.currentThread().getId());

    manager = service.getPackageManager();
    permission = BeaconDispatcher.getInstance().permission;
    if (permission != null) {
      // Any package holding the permission is a candidate; without a permission, only this app's
      // own package is searched.
      packages = manager.getPackagesHoldingPermissions(new String[]{permission}, PackageManager.GET_SERVICES);
    } else {
      try {
        packages = Collections.singletonList(manager.getPackageInfo(service.getPackageName(), PackageManager.GET_SERVICES));
      } catch (PackageManager.NameNotFoundException ex) {
        // When the own package is not found, false is returned and no new group is made.
        return status;
      }
    }

    String serviceClsName = BeaconsService.class.getName();
    // The new group replaces this.group, while connections from an earlier round keep their own
    // group.
    ClientGroup group = new ClientGroup(this);
    this.group = group;
    for (PackageInfo p : packages) {
      ServiceInfo[] infos = p.services;

      if (infos != null) {        
        ServiceInfo match = null;
        for (ServiceInfo info : infos) {
          // Per package, only the first service entry whose name equals BeaconsService's class
          // name is used.
          if (serviceClsName.equals(info.name)) {
            match = info;
            break;
          }
        }

        if (match != null) {
          new StringBuilder("LocalClient - found ").append(match.name).append(" in package ")
              .append(match.packageName);
          if (bindReceiver(match.packageName, group)) {
            status = true;
          }
        }
      }
    }

    // True if at least one bind succeeded.
    return status;
  }

  @TargetApi(18)
  final boolean bindReceiver(String packageName, ClientGroup group) {
    ClientConnection conn = new ClientConnection(group);
    conn.packageName = packageName;

    Intent intent;
    if (packageName != null) {
      intent = new Intent();
      intent.setClassName(packageName, BeaconsService.class.getName());
    }
    else {
      // A null packageName binds this app's own BeaconsService by class.
      intent = new Intent(service, BeaconsService.class);
    }
    boolean okay;
    if (service.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
      // Only successful binds join the group, so the round ends once each of them has answered,
      // failed or disconnected.
      group.connections.add(conn);
      okay = true;
    }
    else {
      new StringBuilder("Binding to ").append(packageName).append(" failed!");
      okay = false;
    }
    return okay;
  }

  /**
   * Detaches from the dispatcher first. Store listeners are stopped only if one was started, but
   * its collections are always cleared. Binds of the last round still awaiting their reply are
   * dropped, and their replies are then ignored.
   */
  public final void release() {
    BeaconDispatcher.getInstance().attachStarter(null);
    if (this.store != null) {
      if (store.listener != null) {
        store.handler = null;        
        service.unregisterReceiver(store.connectivityReceiver);
        store.listener.stop();
        store.listener = null;
        store.service.clear();
        store.service = null;
        if (store.mqtt != null) {
          store.mqtt.clear();
          store.mqtt = null;
        }        
      }
      store.sessions.clear();
      store.knownBeacons.clear();
      store.newBeacons.clear();
      store.pendingSessions.clear();
      this.store = null;
    }
    if (serviceConnection != null) {
      service.unbindService(serviceConnection);
      serviceConnection = null;
    }
    if (group != null && group.connections != null) {
      for (ClientConnection conn : group.connections) {
        service.unbindService(conn);
        conn.serviceMessenger = null;
      }
      group.connections = null;
    }
  }
}
