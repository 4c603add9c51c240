/* Replacement for a Firebase Realtime Database read error; the in-memory tree raises none. */
package com.google.firebase.database;

public class DatabaseError {
}
