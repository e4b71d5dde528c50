// Stand-in for firebase-firestore's QueryDocumentSnapshot: one document's fields.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * Only top-level keys resolve here, while Firestore's get also follows dot-separated field
     * paths.
     */
    public Object get(String field) {
        return data.get(field);
    }
}
