// Stand-in for Firebase's FirebaseOptions.
package com.google.firebase;

public final class FirebaseOptions {
    private String applicationId;
    private String databaseUrl;

    public String getApplicationId() {
        return applicationId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public static final class Builder {
        private final FirebaseOptions options = new FirebaseOptions();

        public Builder setApplicationId(String applicationId) {
            options.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            options.databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            FirebaseOptions built = new FirebaseOptions();
            built.applicationId = options.applicationId;
            built.databaseUrl = options.databaseUrl;
            return built;
        }
    }
}
