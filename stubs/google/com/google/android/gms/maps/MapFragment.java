package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Maps' MapFragment: shows its map on a plain background and hands it to the
 * waiting callbacks once the fragment has its view.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map != null) {
			callback.onMapReady(map);
		} else {
			callbacks.add(callback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE5E3DF);
		map = new GoogleMap(inflater.getContext(), view);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only one-finger drags and taps are handled; pinch and double-tap zoom, which
				// Google Maps offers, do nothing here.
				return map.onTouch(event);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
		callbacks.clear();
	}
}
