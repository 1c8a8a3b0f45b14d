package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' Snapshots API (saved games). Saves live in memory and hold only what a
 * commit wrote; a client built without the Drive API gets DEVELOPER_ERROR, as the service gives.
 */
public interface Snapshots {
    int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    int DEVELOPER_ERROR = 10;

    interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound);

    PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot);

    PendingResult<Result> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change);

    void discardAndClose(GoogleApiClient client, Snapshot snapshot);

    /** The in-memory saves behind Games.Snapshots. */
    class Service implements Snapshots {
        private static final Map<String, Snapshot> saved = new HashMap<>();

        /** The contents last committed under the name, or null. */
        public static byte[] saved(String fileName) {
            Snapshot s = saved.get(fileName);
            return s == null ? null : s.contents.data.clone();
        }

        public static void reset() {
            saved.clear();
        }

        private static Status status(GoogleApiClient client) {
            Status status = Status.of(client);
            return status.isSuccess() && !client.apis.contains(Drive.API) ? new Status(DEVELOPER_ERROR) : status;
        }

        private static PendingResult<OpenSnapshotResult> opened(final Status status, final Snapshot snapshot) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
                public Status getStatus() {
                    return status;
                }

                public Snapshot getSnapshot() {
                    return snapshot;
                }

                public Snapshot getConflictingSnapshot() {
                    return null;
                }

                public String getConflictId() {
                    return null;
                }
            });
        }

        @Override
        public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
            Status status = status(client);
            Snapshot stored = saved.get(fileName);
            if (status.isSuccess() && stored == null && !createIfNotFound) {
                status = new Status(STATUS_SNAPSHOT_NOT_FOUND);
            }
            if (!status.isSuccess()) {
                return opened(status, null);
            }
            return opened(status, stored == null ? new Snapshot(new Snapshot.Metadata(fileName, 0, null), new byte[0])
                    : new Snapshot(stored.metadata, stored.contents.data.clone()));
        }

        @Override
        public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
            return opened(status(client), snapshot);
        }

        @Override
        public PendingResult<Result> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
            final Status status = status(client);
            if (status.isSuccess()) {
                String name = snapshot.metadata.name;
                saved.put(name, new Snapshot(new Snapshot.Metadata(name, System.currentTimeMillis(), change.description),
                        snapshot.contents.data.clone()));
            }
            return new PendingResult<Result>(() -> status);
        }

        /** Nothing is kept open here, so closing without a commit leaves the saves as they are. */
        @Override
        public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        }
    }
}
