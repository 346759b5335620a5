/* Stand-in for Google Maps (a renderer and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A plain fragment whose view lists the map's markers. */
public class MapFragment extends Fragment {
    private TextView vista;
    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista = new TextView(inflater.getContext());
        mapa = new GoogleMap(vista);
        return vista;
    }

    public GoogleMap getMap() {
        return mapa;
    }
}
