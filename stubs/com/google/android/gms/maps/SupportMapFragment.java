/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps is not served here): a plain
 * fragment that hands a GoogleMap stand-in to the callback.
 */
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
