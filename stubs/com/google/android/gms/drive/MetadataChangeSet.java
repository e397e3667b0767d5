/*
 * Stand-in for the metadata of a new Google Drive file (play-services-drive). The local app folder
 * keeps the title as the file name; MIME type and star are kept here only.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet {

    final String title;
    final String mimeType;
    final boolean starred;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
        starred = builder.starred;
    }

    public static class Builder {
        private String title;
        private String mimeType;
        private boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
