/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> lista;

    MetadataBuffer(List<Metadata> lista) {
        this.lista = lista;
    }

    public int getCount() {
        return lista.size();
    }

    public Iterator<Metadata> iterator() {
        return lista.iterator();
    }

    public void release() {
    }
}
