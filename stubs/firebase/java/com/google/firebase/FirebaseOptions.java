// Stand-in for Firebase's FirebaseOptions. The stand-in has one database per JVM, so the options are
// taken and not kept.
package com.google.firebase;

public final class FirebaseOptions {

    public static final class Builder {

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
