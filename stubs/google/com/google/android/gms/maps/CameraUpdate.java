package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stands in for Google Maps' CameraUpdate: a move of the camera, worked out against the map it is given to. */
public abstract class CameraUpdate {
	abstract CameraPosition apply(GoogleMap map);
}
