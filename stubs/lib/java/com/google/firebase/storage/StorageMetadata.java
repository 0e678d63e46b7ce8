// Stand-in for com.google.firebase.storage.StorageMetadata (Firebase Storage is not served).
package com.google.firebase.storage;

/**
 * Holds only cache control, unlike Firebase's fuller metadata.
 */
public class StorageMetadata {
    private final String cacheControl;

    StorageMetadata(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public static class Builder {
        private String cacheControl;

        public Builder setCacheControl(String cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(cacheControl);
        }
    }
}
