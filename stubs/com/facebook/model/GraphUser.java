// Stand-in for the Facebook SDK's GraphUser (com.facebook.model.GraphUser): a user with id and name.
package com.facebook.model;

public final class GraphUser {

    private final String id;
    private final String name;

    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
