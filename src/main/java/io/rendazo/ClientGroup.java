/*
 * Pairs a client with the binds of one round; connections is null once that round ends.
 */
package io.rendazo;

import java.util.ArrayList;
import java.util.List;

final class ClientGroup {
  final LocalClient client;
  List<ClientConnection> connections;
  
  ClientGroup(LocalClient client) {
    this.client = client;
    connections = new ArrayList<>();
  }
}
