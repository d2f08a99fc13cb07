// Stand-in for Google Play services location (CurrentLocationRequest).
package com.google.android.gms.location;

public final class CurrentLocationRequest {
    private CurrentLocationRequest() {
    }

    public static final class Builder {
        /**
         * This stub drops the priority, which the real builder keeps.
         */
        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest();
        }
    }
}
