// Stand-in for firebase-firestore's CollectionReference: a path in the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /** The documents stored under this path, as a completed task. */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        synchronized (firestore) {
            for (Map<String, Object> data : firestore.documents(path)) {
                snapshots.add(new QueryDocumentSnapshot(new HashMap<>(data)));
            }
        }
        return Tasks.forResult(new QuerySnapshot(snapshots));
    }

    /** The one way a run or a test stores a document. */
    public void add(Map<String, Object> data) {
        synchronized (firestore) {
            firestore.documents(path).add(new HashMap<>(data));
        }
    }
}
