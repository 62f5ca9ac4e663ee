// Stand-in for the Firebase Realtime Database client, which no reachable registry serves.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
