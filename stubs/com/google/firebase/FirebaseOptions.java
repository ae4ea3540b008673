// Stand-in for Firebase's FirebaseOptions, written for this project: the options the database reads.
package com.google.firebase;

public final class FirebaseOptions {
    private final String databaseUrl;
    private final String projectId;

    FirebaseOptions(String databaseUrl, String projectId) {
        this.databaseUrl = databaseUrl;
        this.projectId = projectId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getProjectId() {
        return projectId;
    }
}
