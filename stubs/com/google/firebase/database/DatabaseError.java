/* Stand-in for Firebase Realtime Database, which no registry here serves: a small working replacement that reads its data from the JSON file named by the system property firebase.database.file (none means an empty database). */
package com.google.firebase.database;

public class DatabaseError {
}
