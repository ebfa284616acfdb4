// Stand-in for Firebase Realtime Database's DatabaseReference, written for this app: a path in
// the in-process tree kept by FirebaseDatabase; writes there and listens there.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : FirebaseDatabase.split(pathString)) {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(segment);
        }
        return new DatabaseReference(database, sb.toString());
    }

    public Task<Void> setValue(Object value) {
        // Already complete here; Firebase completes it when the server confirms.
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }
}
