package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stands in for Baidu's MapFragment: its MapView and map exist once the fragment has made its view. */
public class MapFragment extends Fragment {
	private volatile MapView mapView;
	private volatile BaiduMap baiduMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaiduMap map = new BaiduMap();
		MapView view = new MapView(inflater.getContext(), map);
		map.view = view;
		mapView = view;
		baiduMap = map;
		return view;
	}

	public MapView getMapView() {
		return mapView;
	}

	public BaiduMap getBaiduMap() {
		return baiduMap;
	}
}
