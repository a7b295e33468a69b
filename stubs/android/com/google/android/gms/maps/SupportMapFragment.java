// Stand-in for Google Maps' SupportMapFragment. Play services' map renderer is absent on these machines:
// the fragment shows a plain coloured area, hands getMapAsync a GoogleMap that keeps markers, camera and
// listeners, and passes a tap on its view to that map (an open info window that the app listens to,
// else a map click).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        view.setOnClickListener(v -> map.tap());
        return view;
    }

    /** Calls back on the main thread, as the real fragment does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
