// Stand-in for Firebase's DatabaseError for this app's build and tests: the stand-in database
// never cancels a listener, so it never creates one.
package com.google.firebase.database;

public abstract class DatabaseError {
    public abstract String getMessage();
}
