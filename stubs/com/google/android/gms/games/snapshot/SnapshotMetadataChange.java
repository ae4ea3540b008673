// Stand-in for Play Games' SnapshotMetadataChange: the description and progress a commit records.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;
    private final long progressValue;

    private SnapshotMetadataChange(String description, long progressValue) {
        this.description = description;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public static final class Builder {
        private String description;
        private long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, progressValue);
        }
    }
}
