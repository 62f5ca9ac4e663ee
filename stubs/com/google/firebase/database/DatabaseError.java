// Stand-in for the Firebase Realtime Database client: a read that the server refused.
package com.google.firebase.database;

public class DatabaseError {
}
