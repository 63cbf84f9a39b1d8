/*
 * Serves as the service side of the messaging: clients send requests to messenger, and scan events
 * go out to every registered client messenger. Message 1 is the version handshake, which registers
 * the sender unless another package's service should take over. Message 2 creates the
 * BeaconScanner if none exists. broadcast sends each command to the remote clients and also
 * dispatches it in process when the service has a starter. stopScanning shuts the scanner down and
 * drops all clients.
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public final class ClientHub implements Handler.Callback {
  private List<Messenger> clients = new ArrayList<Messenger>();
  Messenger messenger = null;
  public BeaconScanner scanner = null;
  final BeaconsService service;

  public ClientHub(BeaconsService service) {
    this.service = service;
    messenger = new Messenger(new Handler(this));
  }

  final void stopScanning() {
    if (scanner != null) {
      if (!scanner.released) {
        // Setting released first means the receiver is unregistered at most once per scanner.
        scanner.released = true;
        scanner.hub.service.unregisterReceiver(scanner.adapterReceiver);
        // A plain stop (release 0) ends scanning without dropping the adapter or the trackers.
        scanner.scheduleScan(0);
      }
      scanner = null;
    }

    if (clients.size() > 0) {
      new StringBuilder("There are ").append(clients.size()).append(" stale clients");
    }
    clients.clear();
  }

  final void broadcast(ScanNotifier notifier) {
    // i only advances after a successful send; a client whose send fails is removed, and the next
    // client shifts into index i.
    for (int i = 0; i < clients.size();) {
      Messenger m = clients.get(i);
      // A fresh Message is built for each client, because a sent Message cannot be sent again.
      Message msg = notifier.createMessage();
      try {        
        m.send(msg);
        i++;
      }
      catch (RemoteException ex) {
        clients.remove(i);
      }
    }
    if (service.starter != null) {
      notifier.dispatch();
    }
  }
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 1: {
        if (msg.replyTo != null) {          
          Bundle bundle = msg.getData();
          if (bundle != null) {
            String packageName = bundle.getString("package");
            if (packageName != null && packageName.length() != 0) {
              int otherVersion = msg.arg1;
              // a newer or preferred service elsewhere takes over scanning
              boolean newUserFound = otherVersion > 1;
              // Example: the other side sends version 1 from "a.app" while this service runs in
              // "b.app"; "a.app" sorts first, so this service stops scanning.
              if (otherVersion == 1 && packageName.compareTo(service.getPackageName()) < 0) {
                newUserFound = true;
              }
              if (newUserFound) {                
                service.starter.unbind();
                if (service.binder != null) {
                  service.binder.stopScanning();
                  service.binder = null;
                }
              }
              // Requests from this service's own package are answered but never added as clients.
              if (!newUserFound && !packageName.equals(service.getPackageName())) {
                if (!clients.contains(msg.replyTo)) {
                  clients.add(msg.replyTo);
                }
              }
              try {
                // The reply always carries version 1, whether or not the sender was registered.
                msg.replyTo.send(Message.obtain(null, 1, 1, 0));
              } catch (RemoteException ex) {
                ex.getMessage();
              }
            }
          }
        }
        break;
      }
      case 2:
        if (msg.replyTo != null) {
          if (scanner == null) {
            scanner = new BeaconScanner(this, service.handler);
          }
        }
        break;

      default:
        break;
    }

    return true;
  }
}
