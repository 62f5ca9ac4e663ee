// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree, optionally
// ordered by one child's value.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    // Also stops a listener added through an ordered query of this path
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
