/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String titulo;

    private MetadataChangeSet(String titulo) {
        this.titulo = titulo;
    }

    public static class Builder {
        private String titulo;

        public Builder setTitle(String titulo) {
            this.titulo = titulo;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(titulo);
        }
    }
}
