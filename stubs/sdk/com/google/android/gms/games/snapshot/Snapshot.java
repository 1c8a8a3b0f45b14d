package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for Play Games' Snapshot: an opened save game, its metadata and contents. */
public class Snapshot {
    public static class Metadata {
        final String name;
        final long lastModified;
        final String description;

        Metadata(String name, long lastModified, String description) {
            this.name = name;
            this.lastModified = lastModified;
            this.description = description;
        }

        public long getLastModifiedTimestamp() {
            return lastModified;
        }
    }

    public static class Contents {
        byte[] data;

        public byte[] readFully() throws IOException {
            return data.clone();
        }

        public boolean writeBytes(byte[] content) {
            data = content.clone();
            return true;
        }
    }

    final Metadata metadata;
    final Contents contents = new Contents();

    Snapshot(Metadata metadata, byte[] data) {
        this.metadata = metadata;
        contents.data = data;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Contents getSnapshotContents() {
        return contents;
    }
}
