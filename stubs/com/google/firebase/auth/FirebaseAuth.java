// Stand-in for Firebase Authentication (firebase-auth, not served by the registries): one process-wide
// instance whose current user is null until signInAnonymously signs in a user with a fresh uid.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The one way a run or a test signs a user in. */
    public FirebaseUser signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return currentUser;
    }
}
